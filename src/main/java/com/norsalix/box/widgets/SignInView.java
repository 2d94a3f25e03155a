/*
 * A sign-in reward tile that inflates one of two layouts, chosen by the sivType attribute. It
 * fills the layout with a coin count, an optional tool reward and, for type 0, a day label.
 * ButterKnife binds the background, coin text and divider that both layouts share, and initViews
 * finds the rest by id, with the fields it fills depending on the type. showToday, showTomorrow
 * and showSignedIn restyle type-0 tiles and do nothing for any other type.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class SignInView extends FrameLayout {

    @BindView(R.id.cl_bg)
    ConstraintLayout mClBg;
    @BindView(R.id.tv_coin)
    TextView mTvCoin;
    @BindView(R.id.iv_divider)
    ImageView mIvDivider;
    /**
     * 0 selects view_sign_in, which has a day label and a cover. Any other value selects
     * view_sign_in_2, which has three tool slots.
     */
    private int variant;
    private int coinCount;
    private String dayLabel;
    private Drawable toolDrawable;
    private int toolCountValue;
    /**
     * dayView and coverView are set only for type 0, and the second and third tool slots only for
     * other types. The fields of the other group stay null.
     */
    private TextView dayView;
    private ImageView coverView;
    private FrameLayout toolContainer1;
    private ImageView toolIcon1;
    private TextView toolCountView1;
    private FrameLayout toolContainer2;
    private ImageView toolIcon2;
    private TextView toolCountView2;
    private FrameLayout toolContainer3;
    private ImageView toolIcon3;
    private TextView toolCountView3;

    public SignInView(Context context) {
        this(context, null);
    }

    public SignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignInView);
        variant = typedArray.getInt(R.styleable.SignInView_sivType, 0);
        coinCount = typedArray.getInt(R.styleable.SignInView_sivCoin, 0);
        toolDrawable = typedArray.getDrawable(R.styleable.SignInView_sivTool);
        toolCountValue = typedArray.getInt(R.styleable.SignInView_sivToolCount, 0);
        dayLabel = typedArray.getString(R.styleable.SignInView_sivDay);
        typedArray.recycle();
        if (variant == 0) {
            LayoutInflater.from(context).inflate(R.layout.view_sign_in, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_sign_in_2, this);
        }
        // bind must follow inflation, because the bound ids live in whichever layout was just
        // inflated.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
        mTvCoin.setTypeface(typeface);

        // The first tool slot is looked up in both layouts, so both must contain these ids, or the
        // setTypeface call below throws.
        toolContainer1 = (FrameLayout) findViewById(R.id.fl_tool_container_1);
        toolIcon1 = (ImageView) findViewById(R.id.iv_tool_1);
        toolCountView1 = (TextView) findViewById(R.id.tv_tool_count_1);
        toolCountView1.setTypeface(typeface);

        if (variant == 0) {
            dayView = (TextView) findViewById(R.id.tv_day);
            dayView.setText(dayLabel);
            coverView = (ImageView) findViewById(R.id.iv_cover);
        } else {
            toolContainer2 = (FrameLayout) findViewById(R.id.fl_tool_container_2);
            toolIcon2 = (ImageView) findViewById(R.id.iv_tool_2);
            toolCountView2 = (TextView) findViewById(R.id.tv_tool_count_2);
            toolCountView2.setTypeface(typeface);

            toolContainer3 = (FrameLayout) findViewById(R.id.fl_tool_container_3);
            toolIcon3 = (ImageView) findViewById(R.id.iv_tool_3);
            toolCountView3 = (TextView) findViewById(R.id.tv_tool_count_3);
            toolCountView3.setTypeface(typeface);
            // Type-1 tiles start every slot at "3". The sivTool attribute below can then overwrite
            // slot one's icon and count.
            toolCountView1.setText("3");
            toolCountView2.setText("3");
            toolCountView3.setText("3");
        }
        mTvCoin.setText("" + coinCount);
        // Without sivTool, the first container keeps the visibility declared in the layout and its
        // count keeps the value set above.
        if (toolDrawable != null) {
            toolContainer1.setVisibility(VISIBLE);
            toolIcon1.setImageDrawable(toolDrawable);
            toolCountView1.setText("" + toolCountValue);
        }
    }

    /**
     * showToday and showTomorrow differ only in the label string. Both switch to the second
     * background, turn the label white and hide the divider.
     */
    public void showToday() {
        if (variant == 0) {
            mClBg.setBackgroundResource(R.mipmap.bg_sign_in_view_2);
            dayView.setTextColor(Color.WHITE);
            dayView.setText(R.string.sign_in_dialog_today);
            mIvDivider.setVisibility(GONE);
        }
    }

    public void showTomorrow() {
        if (variant == 0) {
            mClBg.setBackgroundResource(R.mipmap.bg_sign_in_view_2);
            dayView.setTextColor(Color.WHITE);
            dayView.setText(R.string.sign_in_dialog_tomorrow);
            mIvDivider.setVisibility(GONE);
        }
    }

    /**
     * Reverts the highlight: shows the cover, restores the first background, the attribute day
     * label in a fixed ARGB colour, and the divider.
     */
    public void showSignedIn() {
        if (variant == 0) {
            coverView.setVisibility(VISIBLE);
            mClBg.setBackgroundResource(R.mipmap.bg_sign_in_view);
            dayView.setTextColor(0xFF3E73AF);
            dayView.setText(dayLabel);
            mIvDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the displayed text changes; the coinCount field read from the attribute keeps its
     * original value.
     */
    public void setCoinCount(int coinCount) {
        mTvCoin.setText("" + coinCount);
    }
}
