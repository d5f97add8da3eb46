/*
 * ViewPager page transformer that shifts each page's parallax view against the swipe, for pages
 * tagged with a ParallaxViewHolder.
 */
package com.braravia.dvo.helpers.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ParallaxTransform implements ViewPager.PageTransformer {
    private float parallaxSpeed = 0.3f; // Fraction of the page width the parallax view is shifted

    @Override
    public void transformPage(View view, float position) {
        if (view.getTag() != null && view.getTag() instanceof ParallaxViewHolder) {
            ParallaxViewHolder parallaxViewHolder = (ParallaxViewHolder) view.getTag();
            View vParallax = parallaxViewHolder.getParallaxView();

            // Only pages partly on screen (position strictly between -1 and 1) move; for example,
            // position 0.5, speed 0.3 and width 1000 give a translation of -150px.
            if (vParallax != null && !(position <= -1.0F) && !(position >= 1.0F)) {
                vParallax.setTranslationX(-position * parallaxSpeed * view.getWidth());
            }
        }
    }

    public void setParallaxSpeed(float speed) {
        this.parallaxSpeed = speed;
    }
}
