package com.shizhefei.view.indicator.morph;

import android.view.View;

/**
 * Replacement for the ViewPagerIndicator library's slide bar (not served): a view that measures
 * itself from the tab's size and follows the page scroll.
 */
public interface SlideIndicator {

    enum Gravity {
        CENTENT_BACKGROUND
    }

    int measureWidth(int width);

    int measureHeight(int height);

    Gravity getGravity();

    void onPageScrolled(int position, float percent, int positionOffsetPixels);

    View getSlideView();
}
