package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ParallaxTransformer implements ViewPager.PageTransformer {

    // Last vertical translation applied to a page
    private float lastPosition;

    @Override
    public void transformPage(View page, float position) {
        // Cancel the pager's horizontal scroll and slide the page vertically instead
        page.setTranslationX(page.getWidth() * -position);
        // Position is 0 for the centered page and ±1 one page away, so 0.5 on an 800px page shifts
        // it 400px down.
        float yPosition = position * page.getHeight();
        lastPosition = yPosition;
        page.setTranslationY(yPosition);
    }
}
