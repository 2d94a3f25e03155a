/*
 * A two-label segmented switch with two independent states: which label is checked (leftChecked)
 * and which position the pair is slid to (leftPosition). selectLeft and selectRight restyle the
 * labels and report through onSwitched. slideLeft and slideRight translate both labels by the
 * view's width, optionally animated, and report through onSlideLeft or onSlideRight. Label clicks
 * reach the select methods through onViewClicked, and a right start is applied by a one-shot
 * layout listener once the width is known.
 */
package com.norsalix.box.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norsalix.box.util.DensityUtils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class SwitchButton extends LinearLayout {
    /**
     * The backgrounds come in selected and unselected pairs for each side. A missing attribute
     * leaves that label with no background in that state.
     */
    private Drawable leftSelectedBackground;
    private Drawable leftUnselectedBackground;
    private Drawable rightSelectedBackground;
    private Drawable rightUnselectedBackground;
    private String leftText;
    private String rightText;
    private int selectedTextColor;
    private int unselectedTextColor;
    /**
     * Read in pixels with a default of 16, then passed through DensityUtils.pxToDp before
     * setTextSize, whose one-argument form takes sp.
     */
    private float textSize;
    private boolean leftChecked;
    private SwitchListener listener;
    private AnimatorSet toRightAnimator;
    private AnimatorSet toLeftAnimator;
    @BindView(R.id.tv_left)
    TextView mTvLeft;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    private boolean leftPosition;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The checked side always starts on the left, because no attribute sets it, even when
        // swPosition starts the pair on the right.
        leftChecked = true;
        // Inflation and binding come before the attributes are read, because initViews, run last,
        // styles the bound mTvLeft and mTvRight.
        LayoutInflater.from(context).inflate(R.layout.view_switch_button, this);
        ButterKnife.bind(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppSwitchButton);
        // swPosition set to 0, or absent, means the left position. Any other value means right.
        leftPosition = (typedArray.getInt(R.styleable.AppSwitchButton_swPosition, 0) == 0);
        leftSelectedBackground = typedArray.getDrawable(R.styleable.AppSwitchButton_swBgLeftSelected);
        leftUnselectedBackground = typedArray.getDrawable(R.styleable.AppSwitchButton_swBgLeftUnselected);
        rightSelectedBackground = typedArray.getDrawable(R.styleable.AppSwitchButton_swBgRightSelected);
        rightUnselectedBackground = typedArray.getDrawable(R.styleable.AppSwitchButton_swBgRightUnselected);
        leftText = typedArray.getString(R.styleable.AppSwitchButton_swTextLeft);
        rightText = typedArray.getString(R.styleable.AppSwitchButton_swTextRight);
        selectedTextColor = typedArray.getColor(R.styleable.AppSwitchButton_swTextColorSelected, Color.WHITE);
        unselectedTextColor = typedArray.getColor(R.styleable.AppSwitchButton_swTextColorUnselected, 0xFF653C00);
        textSize = typedArray.getDimensionPixelSize(R.styleable.AppSwitchButton_swTextSize, 16);
        typedArray.recycle();
        initViews();
    }

    private void initViews() {
        // The initial styling matches leftChecked being true: left uses the selected look and
        // right the unselected one.
        mTvLeft.setBackgroundDrawable(leftSelectedBackground);
        mTvRight.setBackgroundDrawable(rightUnselectedBackground);
        mTvLeft.setText(leftText);
        mTvRight.setText(rightText);
        mTvLeft.setTextColor(selectedTextColor);
        mTvRight.setTextColor(unselectedTextColor);
        mTvLeft.setTextSize(DensityUtils.pxToDp(textSize));
        mTvRight.setTextSize(DensityUtils.pxToDp(textSize));
        if (!leftPosition) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes with zero width leave the listener registered. It removes
                    // itself after the first layout with a width, and shifts the labels only if
                    // no slide to the left came before it.
                    if (getWidth() > 0) {
                        if (!leftPosition) {
                            // Both labels move together by the full width, which is the same
                            // target slideRight uses, so a later slideRight finds translationX
                            // equal to the width and returns at once.
                            mTvLeft.setTranslationX(getWidth());
                            mTvRight.setTranslationX(getWidth());
                        }
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    public void setOnSwitchListener(SwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when left is already checked, so the listener fires only on a real change. The
     * second listener argument is the current slide position, not the checked side.
     */
    public void selectLeft(boolean clicked) {
        if (!leftChecked) {
            leftChecked = true;
            mTvLeft.setBackgroundDrawable(leftSelectedBackground);
            mTvLeft.setTextColor(selectedTextColor);
            mTvRight.setBackgroundDrawable(rightUnselectedBackground);
            mTvRight.setTextColor(unselectedTextColor);
            if (listener != null) {
                listener.onSwitched(true, leftPosition, clicked);
            }
        }
    }

    /**
     * The mirror of selectLeft, likewise a no-op when right is already checked.
     */
    public void selectRight(boolean clicked) {
        if (leftChecked) {
            leftChecked = false;
            mTvLeft.setBackgroundDrawable(leftUnselectedBackground);
            mTvLeft.setTextColor(unselectedTextColor);
            mTvRight.setBackgroundDrawable(rightSelectedBackground);
            mTvRight.setTextColor(selectedTextColor);
            if (listener != null) {
                listener.onSwitched(false, leftPosition, clicked);
            }
        }
    }

    public void slideLeft(boolean animate, boolean triggerListener) {
        // The labels are already fully left, so it returns without calling the listener. Before
        // the first layout a right start is still at 0 but not yet left.
        if (leftPosition && mTvLeft.getTranslationX() == 0) {
            return;
        }
        if (animate) {
            // While a left slide is running, a new call is ignored, including its triggerListener
            // value.
            if (toLeftAnimator != null && toLeftAnimator.isRunning()) {
                return;
            }
            // Each animation starts from the label's current translation, so a slide begun from a
            // partial position continues from there.
            ObjectAnimator leftViewAnimator = ObjectAnimator.ofFloat(mTvLeft, "translationX",
                    mTvLeft.getTranslationX(), 0);
            ObjectAnimator rightViewAnimator = ObjectAnimator.ofFloat(mTvRight, "translationX",
                    mTvRight.getTranslationX(), 0);
            toLeftAnimator = new AnimatorSet();
            toLeftAnimator.playTogether(leftViewAnimator, rightViewAnimator);
            toLeftAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // leftPosition changes only when the animation ends, so isLeftPosition reports
                    // the old position during the slide. AnimatorSet also calls onAnimationEnd
                    // after a cancel, so a cancelled slide still updates it and calls the
                    // listener.
                    leftPosition = true;
                    if (listener != null) {
                        // triggerListener is only forwarded as the flag; the listener is called
                        // whichever value it has.
                        listener.onSlideLeft(leftChecked, triggerListener);
                    }
                }
            });
            toLeftAnimator.start();
        } else {
            leftPosition = true;
            mTvLeft.setTranslationX(0);
            mTvRight.setTranslationX(0);
            if (listener != null) {
                listener.onSlideLeft(leftChecked, triggerListener);
            }
        }
    }

    public void slideRight(boolean animate, boolean triggerListener) {
        // Exact float-to-int equality decides the early return. Before layout the width and
        // translation are both 0, so slideRight does nothing. A label left partway by a cancelled
        // slide is animated again.
        if (mTvLeft.getTranslationX() == getWidth()) {
            return;
        }
        if (animate) {
            if (toRightAnimator != null && toRightAnimator.isRunning()) {
                return;
            }
            ObjectAnimator leftViewAnimator = ObjectAnimator.ofFloat(mTvLeft, "translationX",
                    mTvLeft.getTranslationX(), getWidth());
            ObjectAnimator rightViewAnimator = ObjectAnimator.ofFloat(mTvRight, "translationX",
                    mTvRight.getTranslationX(), getWidth());
            toRightAnimator = new AnimatorSet();
            toRightAnimator.playTogether(leftViewAnimator, rightViewAnimator);
            toRightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    leftPosition = false;
                    if (listener != null) {
                        listener.onSlideRight(leftChecked, triggerListener);
                    }
                }
            });
            toRightAnimator.start();
        } else {
            leftPosition = false;
            mTvLeft.setTranslationX(getWidth());
            mTvRight.setTranslationX(getWidth());
            if (listener != null) {
                listener.onSlideRight(leftChecked, triggerListener);
            }
        }
    }

    /**
     * Reports the last completed slide, not one still in progress.
     */
    public boolean isLeftPosition() {
        return leftPosition;
    }

    /**
     * Clicks only change the checked label; sliding is driven only by callers.
     */
    @OnClick({R.id.tv_left, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                selectLeft(true);
                break;
            case R.id.tv_right:
                selectRight(true);
                break;
        }
    }

    /**
     * onSwitched receives leftPosition as moveFromLeft. The slide callbacks receive the caller's
     * triggerListener value as triggeredByUserClick, and leftChecked as isLeft.
     */
    public interface SwitchListener {
        void onSwitched(boolean isLeft, boolean moveFromLeft, boolean triggeredByUserClick);

        void onSlideLeft(boolean isLeft, boolean triggeredByUserClick);

        void onSlideRight(boolean isLeft, boolean triggeredByUserClick);
    }
}
