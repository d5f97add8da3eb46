package com.braravia.dvo.views.shopify_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of the product details screen for one variant option, inflated from a layout.
 */
public class ProductDetailsVariantOptionView extends LinearLayout {

	public ProductDetailsVariantOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
