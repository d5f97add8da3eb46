package com.braravia.dvo.helpers.widget;

import android.view.View;

/**
 * Set as a pager page's tag, it names the view that ParallaxTransform shifts while the page
 * scrolls.
 */
public class ParallaxViewHolder {
    private final View parallaxView;

    public ParallaxViewHolder(View parallaxView) {
        this.parallaxView = parallaxView;
    }

    public View getParallaxView() {
        return parallaxView;
    }
}
