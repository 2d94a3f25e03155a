/*
 * A dialog that shows one text message and closes when tv_ok is tapped. The message is kept in a
 * field, so it can be set before or after the layout is bound; onCreate copies it into the text
 * view.
 */
package com.norsalix.box.widgets.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norsalix.box.base.BaseDialog;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class MessageDialog extends BaseDialog {

    @BindView(R.id.tv_msg)
    TextView mTvMsg;

    private String message;

    public MessageDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        this.message = message;
        // The view may not be bound yet; onCreate applies the stored message then
        if (mTvMsg != null) {
            mTvMsg.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs mTvMsg to be bound by super.onCreate; a message set before this point is applied
        // here.
        mTvMsg.setText(message);
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_message;
    }

    /**
     * The binding attaches this to tv_ok.
     */
    @OnClick(R.id.tv_ok)
    public void onViewClicked() {
        // Closes the dialog without calling any cancel listener.
        dismiss();
    }
}
