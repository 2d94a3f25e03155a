/*
 * Asks the user for a star rating and sends them either to an email feedback draft or to the app's
 * store page. onCreate sets a full-size background. On submit, HAS_RATED is stored in PrefsStore,
 * the rating decides the path, and the dialog closes in every branch. openStore tries the store
 * app first, then any handler for the web page, and shows a toast when neither is available.
 */
package com.norsalix.box.widgets.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRatingBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.util.PrefsStore;

import java.util.List;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class StarDialog extends BaseDialog {
    @BindView(R.id.cl_bg)
    View mClBg;
    @BindView(R.id.iv_cancel)
    ImageView mIvCancel;
    @BindView(R.id.rating_bar)
    AppCompatRatingBar mRatingBar;

    /**
     * The theme id is passed straight to BaseDialog.
     */
    public StarDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_star;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupBackground();
    }

    private void setupBackground() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 1 decodes the background at full resolution, unlike the halved sign-in
        // background.
        options.inSampleSize = 1;
        Bitmap bg = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bg_star_dialog, options);
        BitmapDrawable drawable = new BitmapDrawable(bg);
        mClBg.setBackground(drawable);
    }

    private void openStore(String packageName) {
        String url = "market://details?id=" + packageName;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Restricting the intent to the store app's package makes queryIntentActivities report
        // whether that app is installed and can open the link.
        i.setPackage("com.android.vending");
        PackageManager manager = getContext().getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(i, PackageManager.GET_META_DATA);
        if (list.size() > 0) {
            getContext().startActivity(i);
        } else {
            // Fallback: the same page as an https link with no package set, so any browser may
            // handle it.
            url = "https://play.google.com/store/apps/details?id=" + packageName;
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            list = manager.queryIntentActivities(i, PackageManager.GET_META_DATA);
            if (list.size() > 0) {
                getContext().startActivity(i);
            } else {
                Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick({R.id.iv_cancel, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // Uses dismiss rather than cancel, so closing with the X does not invoke a cancel
                // listener.
                dismiss();
                break;
            case R.id.btn_submit:
                // Stored before branching, so any submit counts as rated, whatever happens next.
                PrefsStore.putBoolean("HAS_RATED", true);
                // Any rating under five stars, for example 4.5, opens a mail draft whose subject
                // is the app name plus the feedback label. Exactly 5 opens the store instead.
                if (mRatingBar.getRating() < 5) {
                    try {
                        Uri uri = Uri.parse("mailto:" + "feedback@mail.example");
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.putExtra(Intent.EXTRA_SUBJECT,
                                getContext().getString(R.string.app_name) + " " + getContext().getString(R.string.side_menu_feedback));
                        getContext().startActivity(it);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), R.string.thanks_for_rating, Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                } else {
                    openStore(getContext().getPackageName());
                    dismiss();
                }
                break;
        }
    }
}
