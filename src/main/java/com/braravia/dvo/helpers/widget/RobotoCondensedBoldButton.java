/*
 * AppCompat button whose three constructors all apply the condensed bold font from the app's
 * assets, so XML-inflated and code-created buttons look the same.
 */
package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class RobotoCondensedBoldButton extends AppCompatButton {

    public RobotoCondensedBoldButton(Context context) {
        super(context);
        setFontType(context);
    }

    public RobotoCondensedBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontType(context);
    }

    public RobotoCondensedBoldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFontType(context);
    }

    private void setFontType(Context context) {
        // The font asset is read again for every button that is created.
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/RobotoCondensed-Bold.ttf");
        setTypeface(font);
    }

}
