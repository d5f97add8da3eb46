package com.braravia.dvo.views.shopify_ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Look of the product details screen: a light or dark style, an accent colour, and whether the
 * product image gets a background. Parcelable so it travels in the ProductDetailsConfig bundle.
 */
public class ProductDetailsTheme implements Parcelable {

	public enum Style {
		LIGHT, DARK
	}

	private final Style style;
	private final int accentColor;
	private final boolean showProductImageBackground;

	public ProductDetailsTheme(Style style, int accentColor, boolean showProductImageBackground) {
		this.style = style;
		this.accentColor = accentColor;
		this.showProductImageBackground = showProductImageBackground;
	}

	protected ProductDetailsTheme(Parcel in) {
		style = Style.valueOf(in.readString());
		accentColor = in.readInt();
		showProductImageBackground = in.readByte() != 0;
	}

	public static final Creator<ProductDetailsTheme> CREATOR = new Creator<ProductDetailsTheme>() {
		@Override
		public ProductDetailsTheme createFromParcel(Parcel in) {
			return new ProductDetailsTheme(in);
		}

		@Override
		public ProductDetailsTheme[] newArray(int size) {
			return new ProductDetailsTheme[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(style.name());
		dest.writeInt(accentColor);
		dest.writeByte((byte) (showProductImageBackground ? 1 : 0));
	}
}
