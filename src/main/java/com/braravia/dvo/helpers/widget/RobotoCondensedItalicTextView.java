/*
 * Text view that loads the italic condensed font from the app's assets when inflated from a layout
 * and applies it through setTypeFace.
 */
package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoCondensedItalicTextView extends AppCompatTextView {

    public RobotoCondensedItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Italic.ttf");
        setTypeFace(mFont);
    }

    /**
     * Forwards unchanged to the platform setTypeface.
     */
    public void setTypeFace(Typeface typeFace) {
        super.setTypeface(typeFace);
    }

}
