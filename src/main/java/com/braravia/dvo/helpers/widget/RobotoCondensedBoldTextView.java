/*
 * Text view that loads the bold condensed font from the app's assets when inflated from a layout
 * and applies it through setTypeFace.
 */
package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoCondensedBoldTextView extends AppCompatTextView {

    public RobotoCondensedBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        setTypeFace(mFont);
    }

    /**
     * Forwards unchanged to the platform setTypeface.
     */
    public void setTypeFace(Typeface typeFace) {
        super.setTypeface(typeFace);
    }

}
