/*
 * Backs a list of devotion categories, each row showing the trimmed, capitalized category type
 * over a background drawable looked up by name from that type. Tapping a row logs an analytics
 * event with the title. It then hands an intent for DevotionsUnderCategoryActivity, carrying the
 * category id and display name, to the hosting BaseActivity's launchProductPurchaseInfo. Row views
 * are recycled through a ViewHolder kept in each row's tag. The Context is cast without checks to
 * BaseActivity, and its application to DVOApplication.
 */
package com.braravia.dvo.viewmodels.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.Category;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.DevotionsUnderCategoryActivity;

import java.util.HashMap;
import java.util.Map;

public class CategoryAdapter  extends BaseAdapter {
    private static final String TAG = "CategoryAdapter";
    private final Context context;
    /**
     * May be null, in which case getCount reports 0 and the list never asks for a view.
     */
    private final Category[] devotionCategoryList;

	public CategoryAdapter(Context context, Category[] mDevotionCategoryList) {
		this.context = context;

		this.devotionCategoryList = mDevotionCategoryList;
	}

	@Override
	public int getCount() {
		if (this.devotionCategoryList != null) {
			return this.devotionCategoryList.length;
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		if (this.devotionCategoryList != null) {
			return this.devotionCategoryList[position];
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		ViewHolder viewHolder = null;

		// Inflate and look up children only for a new row; a recycled row reuses the ViewHolder in
		// its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.category_listing_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.categoryTitleTextView = (TextView) convertView.findViewById(R.id.txt_devotion_category_title);
			viewHolder.categoryRL = (RelativeLayout) convertView.findViewById(R.id.devotion_category_RL);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Category category = this.devotionCategoryList[position];
		// getType must be non-null here, since it is trimmed directly. The same type string also
		// builds the background drawable name below.
		String title = StringUtil.capitalizeFirstLetter(category.getType().trim());
		viewHolder.categoryTitleTextView.setText(title);
        //Create the drawable resource name
        String backgroundResName = "img_bg_" + category.getType().trim();
        //Try to convert the BG name to an actual drawable
        try {
            // getIdentifier returns 0 when no drawable named like "img_bg_<type>" exists.
            // getDrawable then throws, and the catch below gives the row the plain grey of its
            // layout instead of the previous background.
            @SuppressLint("DiscouragedApi") int id = context.getResources().getIdentifier(backgroundResName, "drawable", context.getPackageName());
            viewHolder.categoryRL.setBackground(ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme()));
        } catch (Exception ex) {
            Log.e(TAG, "Failed to set category background: " + backgroundResName, ex);
            viewHolder.categoryRL.setBackgroundColor(0xFF555555);
        }

	    // The listener captures this bind's title. That string is used as the event label, as the
	    // Category property, and as the category name extra.
	    convertView.setOnClickListener(v -> {
			// Log analytic event
			Map<String, String> properties = new HashMap<>();
			properties.put("Category", title);
			((DVOApplication) context.getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_CATEGORY, Constant.CATEGORIES_VIEW, title, properties);
			
			// Launch devotion entries
			Intent intent = new Intent(context, DevotionsUnderCategoryActivity.class);
			intent.putExtra("category_id", category.getId());
			// The name extra's key is read from a string resource, so the receiving screen must
			// use the same resource to read it.
			intent.putExtra(context.getString(R.string.bundle_key_category_name), title);
			((BaseActivity)context).launchProductPurchaseInfo(intent);
			((BaseActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);
		});

		return convertView;
	}


	/**
	 * Caches the row's background layout and title view so getView looks them up once per inflated
	 * row.
	 */
	static class ViewHolder {
		private RelativeLayout categoryRL;
		private TextView categoryTitleTextView;
	}
}
