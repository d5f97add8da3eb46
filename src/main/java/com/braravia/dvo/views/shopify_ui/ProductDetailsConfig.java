/*
 * Holds the shop and product settings for a product-details screen and packs them into a Bundle
 * under the EXTRA_* keys. Setters fill the fields, and toBundle copies only those that are
 * non-null.
 */
package com.braravia.dvo.views.shopify_ui;

import android.os.Bundle;

class ProductDetailsConfig {
	public static final String EXTRA_SHOP_DOMAIN = "com.shopify.buy.ui.SHOP_DOMAIN";
	public static final String EXTRA_SHOP_API_KEY = "com.shopify.buy.ui.API_KEY";
	public static final String EXTRA_SHOP_APP_ID = "com.shopify.buy.ui.APP_ID";
	public static final String EXTRA_SHOP_APPLICATION_NAME = "com.shopify.buy.ui.SHOP_APPLICATION_NAME";
	public static final String EXTRA_SHOP_SHOP = "com.shopify.buy.ui.SHOP";
	public static final String EXTRA_SHOP_PRODUCT = "com.shopify.buy.ui.PRODUCT";
	public static final String EXTRA_SHOP_PRODUCT_ID = "com.shopify.buy.ui.PRODUCT_ID";
	public static final String EXTRA_THEME = "com.shopify.buy.ui.THEME";

	private String shopDomain;
	private String apiKey;
	private String appId;
	private String applicationName;
	private Long productId;
	private ProductDetailsTheme theme;

	/**
	 * Read side of setShopDomain; the value is written under EXTRA_SHOP_DOMAIN.
	 */
	public String getShopShopDomain() {
		return shopDomain;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public ProductDetailsTheme getTheme() {
		return theme;
	}

	public void setTheme(ProductDetailsTheme theme) {
		this.theme = theme;
	}

	public void setShopDomain(String domain) {
		this.shopDomain = domain;
	}

	/**
	 * Null fields get no key at all, so a reader of the bundle must treat a missing key as unset.
	 * The productId is stored as a primitive long, and the theme as a Parcelable.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();

		if (shopDomain != null) {
			bundle.putString(EXTRA_SHOP_DOMAIN, shopDomain);
		}

		if (apiKey != null) {
			bundle.putString(EXTRA_SHOP_API_KEY, apiKey);
		}

		if (appId != null) {
			bundle.putString(EXTRA_SHOP_APP_ID, appId);
		}

		if (applicationName != null) {
			bundle.putString(EXTRA_SHOP_APPLICATION_NAME, applicationName);
		}

		if (productId != null) {
			bundle.putLong(EXTRA_SHOP_PRODUCT_ID, productId);
		}

		if (theme != null) {
			bundle.putParcelable(EXTRA_THEME, theme);
		}

		return bundle;
	}

}
