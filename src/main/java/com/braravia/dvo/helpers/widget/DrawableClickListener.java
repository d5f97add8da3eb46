/*
 * Callback receiving which side of four (top, bottom, left, right) was clicked.
 */
package com.braravia.dvo.helpers.widget;

public interface DrawableClickListener {

    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
    public void onClick(DrawablePosition target);
}
