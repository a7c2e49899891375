// Stand-in for the page-slider library's view: only its page-change listener type is used.
package com.extra.slider.library.view;

public interface PageSlider {

    interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageChanged(int position);

        void onPageScrollStateChanged(int state);
    }
}
