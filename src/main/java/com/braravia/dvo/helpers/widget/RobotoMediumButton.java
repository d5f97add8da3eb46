/*
 * Button that applies the medium font from the app's assets, whichever of its three constructors
 * creates it. Each constructor calls setFontType after the superclass constructor returns.
 */
package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class RobotoMediumButton extends AppCompatButton {

    public RobotoMediumButton(Context context) {
        super(context);
        setFontType(context);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontType(context);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFontType(context);
    }

    /**
     * Runs after the layout attributes are applied, so it replaces any typeface they set.
     */
    private void setFontType(Context context) {
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        this.setTypeface(mFont);
    }

}
