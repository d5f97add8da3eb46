/*
 * An image view that always measures itself square: it measures with the parent's width spec
 * passed for both axes, then sets its height equal to the width that results, ignoring the height
 * spec.
 */
package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int parentWidthSpec, int heightSpec) {
		// Force the height to be the same as the measured width
		super.onMeasure(parentWidthSpec, parentWidthSpec);
		int measuredWidth = getMeasuredWidth();
		// Setting both dimensions from the measured width keeps the view square even if the
		// superclass measured a different height.
		setMeasuredDimension(measuredWidth, measuredWidth);
	}
}
