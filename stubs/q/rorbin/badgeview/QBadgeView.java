// Stand-in for q.rorbin BadgeView 1.1.x QBadgeView: bindTarget puts the target and this view into a container at the target's place, and this view draws the badge text in a corner of it.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    protected TextPaint mBadgeTextPaint;
    protected Paint mBadgeBackgroundPaint;
    protected Drawable mBadgeBackground;
    protected View mTargetView;
    protected String mBadgeText;
    protected float mBadgePadding;
    protected float mGravityOffsetX;
    protected float mGravityOffsetY;
    protected int mBadgeGravity = Gravity.END | Gravity.TOP;
    private final Rect mTextBounds = new Rect();
    private final RectF mBadgeRect = new RectF();

    public QBadgeView(Context context) {
        super(context);
        mBadgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mBadgeTextPaint.setColor(Color.WHITE);
        mBadgeTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        mBadgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgeBackgroundPaint.setColor(0xFFE84E40);
        mBadgePadding = dp(5);
        mGravityOffsetX = dp(1);
        mGravityOffsetY = dp(1);
        setShowShadow(true);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public Badge bindTarget(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeView(view);
            FrameLayout container = new FrameLayout(getContext());
            // the container takes the target's id so layout rules that name it still hold
            container.setId(view.getId());
            container.addView(view, new FrameLayout.LayoutParams(
                    params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? params.width : ViewGroup.LayoutParams.MATCH_PARENT,
                    params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? params.height : ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(container, index, params);
        }
        mTargetView = view;
        return this;
    }

    @Override
    public View getTargetView() {
        return mTargetView;
    }

    @Override
    public Badge setBadgeText(String text) {
        mBadgeText = text;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mBadgeTextPaint.setTextSize(isSpValue ? size * getResources().getDisplayMetrics().scaledDensity : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mBadgePadding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mBadgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offset, boolean isDpValue) {
        return setGravityOffset(offset, offset, isDpValue);
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mGravityOffsetX = isDpValue ? dp(offsetX) : offsetX;
        mGravityOffsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable) {
        mBadgeBackground = drawable;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        mBadgeBackgroundPaint.setShadowLayer(showShadow ? dp(1) : 0, 0, showShadow ? dp(1) : 0, 0x33000000);
        invalidate();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        setBadgeText(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBadgeText == null) {
            return;
        }
        mBadgeTextPaint.getTextBounds(mBadgeText, 0, mBadgeText.length(), mTextBounds);
        float textWidth = mBadgeTextPaint.measureText(mBadgeText);
        float height = mTextBounds.height() + mBadgePadding * 2;
        float width = Math.max(height, textWidth + mBadgePadding * 2);
        int gravity = Gravity.getAbsoluteGravity(mBadgeGravity, getLayoutDirection());
        float left;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                left = mGravityOffsetX;
                break;
            case Gravity.RIGHT:
                left = getWidth() - width - mGravityOffsetX;
                break;
            default:
                left = (getWidth() - width) / 2f;
                break;
        }
        float top;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                top = mGravityOffsetY;
                break;
            case Gravity.BOTTOM:
                top = getHeight() - height - mGravityOffsetY;
                break;
            default:
                top = (getHeight() - height) / 2f;
                break;
        }
        mBadgeRect.set(left, top, left + width, top + height);
        if (mBadgeBackground != null) {
            mBadgeBackground.setBounds((int) mBadgeRect.left, (int) mBadgeRect.top, (int) mBadgeRect.right, (int) mBadgeRect.bottom);
            mBadgeBackground.draw(canvas);
        } else {
            canvas.drawRoundRect(mBadgeRect, height / 2f, height / 2f, mBadgeBackgroundPaint);
        }
        canvas.drawText(mBadgeText, mBadgeRect.centerX() - textWidth / 2f,
                mBadgeRect.centerY() - (mTextBounds.top + mTextBounds.bottom) / 2f, mBadgeTextPaint);
    }
}
