/*
 * Intent extra keys for a checkout and for an error code and message, with codes 1 and 2 for a
 * failed shop or product fetch.
 */
package com.braravia.dvo.views.shopify_ui;

class ProductDetailsConstants {
	public static final String EXTRA_CHECKOUT = "com.shopify.buy.ui.CHECKOUT";
	public static final String EXTRA_ERROR_CODE = "com.shopify.buy.ui.ERROR_CODE";
	public static final String EXTRA_ERROR_MESSAGE = "com.shopify.buy.ui.ERROR_MESSAGE";
	public static final int ERROR_GET_SHOP_FAILED = 1;
	public static final int ERROR_GET_PRODUCT_FAILED = 2;
}
