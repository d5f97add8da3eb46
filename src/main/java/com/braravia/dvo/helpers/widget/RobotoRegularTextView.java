/*
 * Text view that applies the regular font from the app's assets, whether it is built in code or
 * inflated from a layout.
 */
package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoRegularTextView extends AppCompatTextView {

    /**
     * Constructor for creating the view in code. The two-argument one below serves layout
     * inflation.
     */
    public RobotoRegularTextView(Context context) {
        super(context);
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeFace(mFont);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeFace(mFont);
    }

    /**
     * Forwards unchanged to the platform setTypeface.
     */
    public void setTypeFace(Typeface typeFace) {
        super.setTypeface(typeFace);
    }

}
