/*
 * Button that applies the regular condensed font from the app's assets, whichever of its three
 * constructors creates it. Each constructor calls setFontType only after the superclass
 * constructor has returned.
 */
package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class RobotoCondensedButton extends AppCompatButton {

    public RobotoCondensedButton(Context context) {
        super(context);
        setFontType(context);
    }

    public RobotoCondensedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontType(context);
    }

    public RobotoCondensedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFontType(context);
    }

    /**
     * Reads the asset again on every call. Because it runs after the superclass has applied the
     * layout attributes, it replaces any typeface those attributes set.
     */
    private void setFontType(Context context) {
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        this.setTypeface(mFont);
    }

}
