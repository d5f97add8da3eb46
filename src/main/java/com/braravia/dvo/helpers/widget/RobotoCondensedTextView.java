/*
 * Text view that applies the regular condensed font from the app's assets, whether it is built in
 * code or inflated from a layout. Both constructors load the same asset.
 */
package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoCondensedTextView extends AppCompatTextView {

    /**
     * Constructor for creating the view in code. The two-argument constructor below is the one
     * layout inflation uses.
     */
    public RobotoCondensedTextView(Context context) {
        super(context);
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        setTypeFace(mFont);
    }

    public RobotoCondensedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        setTypeFace(mFont);
    }

    /**
     * Forwards unchanged to the platform setTypeface.
     */
    public void setTypeFace(Typeface typeFace) {
        super.setTypeface(typeFace);
    }

}
