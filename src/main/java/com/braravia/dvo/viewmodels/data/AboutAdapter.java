/*
 * Backs a list of About menu rows, each showing an item's title and icon, and picks an action on
 * tap by comparing the title with localized menu strings. Matching titles open in-app content
 * screens, an email composer, a share chooser, an FAQ web view or the app's store page, and
 * several of these first record an analytics event through the application object. The Context is
 * cast without checks to BaseActivity for screen transitions, and its application to
 * DVOApplication. Rows are recycled through a ViewHolder stored in each row view's tag.
 */
package com.braravia.dvo.viewmodels.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.viewmodels.model.About;
import com.braravia.dvo.views.activity.AboutContentActivity;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.StayUpdatedActivity;
import com.braravia.dvo.views.activity.WebviewContentActivity;

import java.util.List;

public class AboutAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * May be null, in which case getCount reports 0 and getItem returns null rather than failing.
	 */
	private final List<About> aboutList;

	public AboutAdapter(Context context, List<About> mAboutList) {
		this.context = context;
		this.aboutList = mAboutList;
	}

	@Override
	public int getCount() {
		if (this.aboutList != null) {
			return this.aboutList.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		if (this.aboutList != null) {
			return this.aboutList.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Ids do not tell rows apart, since every position reports 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		ViewHolder viewHolder = null;

		// Only a brand-new row is inflated and has its child lookups done. A recycled convertView
		// already carries its ViewHolder in its tag, which saves a findViewById call on every
		// bind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.about_options_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.categoryTitleTextView = (TextView) convertView.findViewById(R.id.txt_devotion_category_title);
			viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.img_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final About about = this.aboutList.get(position);
		// A null entry is skipped, so the row keeps the text, icon and listener it was last bound
		// with.
		if (about != null) {
			viewHolder.categoryTitleTextView.setText(about.getTitle());
			viewHolder.iconImageView.setImageResource(about.getIconImgResourceId());

	        // The listener is set again on every bind so that a recycled row acts on its current
	        // item.
	        convertView.setOnClickListener(v -> {
				// Dispatch is by title text, so an item's title must equal one of these string
				// resources exactly. These four titles share one content screen, which tells them
				// apart by the upper-cased title extra.
				if (about.getTitle().equals(context.getString(R.string.menu_about_privacy_policy)) ||
						about.getTitle().equals(context.getString(R.string.menu_about_dvo)) ||
						about.getTitle().equals(context.getString(R.string.menu_about_acknowledgements)) ||
						about.getTitle().equals(context.getString(R.string.menu_about_terms_of_use))) {
					Intent intent = new Intent(context, AboutContentActivity.class);
					intent.putExtra("title", about.getTitle().toUpperCase());
					context.startActivity(intent);
					((BaseActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);
				} else if (about.getTitle().equals(context.getString(R.string.menu_about_stay_update))) {
					Intent intent = new Intent(context, StayUpdatedActivity.class);
					context.startActivity(intent);
					((BaseActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);
				} else if (about.getTitle().equals(context.getString(R.string.menu_about_report_an_issue))) {
					// Log event in analytic
					((DVOApplication)context.getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT, Constant.ABOUT_REPORT_AN_ISSUE, null);
					// Create mailto intent
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
							Uri.fromParts("mailto", "", null));

					// The SENDTO intent uses a mailto URI with an empty address, so only email
					// apps are offered and the user fills in the recipient. The subject comes from
					// resources and the body from AppUtil.getEmailTemplate.
					intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject_report_an_issue));
					intent.putExtra(Intent.EXTRA_TEXT, AppUtil.getEmailTemplate(context));
					context.startActivity(Intent.createChooser(intent, "Send email..."));
				} else if (about.getTitle().equals(context.getString(R.string.menu_about_tell_your_friends))) {
					// Log event in analytic
					((DVOApplication)context.getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT, Constant.ABOUT_TELL_YOUR_FRIEND, null);
					// Create email intent
					Intent intent = new Intent(Intent.ACTION_SEND);
					// With ACTION_SEND the MIME type decides which apps the chooser lists.
					intent.setType("text/html");
					intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.dvo_tell_friends_email_title));
					String htmlContent = context.getString(R.string.dvo_tell_friends_email_body);
					// Legacy mode turns the HTML string resource into styled text before it is
					// handed to the receiving app.
					intent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(htmlContent, HtmlCompat.FROM_HTML_MODE_LEGACY));
					context.startActivity(Intent.createChooser(intent, "Send email..."));
				} else if (about.getTitle().equals(context.getString(R.string.menu_about_faq))) {
					
					// Log event in analytic
					((DVOApplication)context.getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT, Constant.ABOUT_FAQ, null);
					// Display the FAQs
					Intent intent = new Intent(context, WebviewContentActivity.class);

					// Pass the title and URL to the next activity
					Bundle bundle = new Bundle();
					// The web view screen receives its title and page address as the title and url
					// entries of this bundle.
					bundle.putString("title", about.getTitle());
					bundle.putString("url", context.getString(R.string.dvo_faqs_url));
					intent.putExtras(bundle);
					context.startActivity(intent);
					((BaseActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);
				} else if (about.getTitle().equals(context.getString(R.string.menu_about_rate_us_in_google_play))) {
					// Log event in analytic
					((DVOApplication)context.getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT, Constant.ABOUT_RATE_US_IN_GOOGLE_PLAY, null);
					// Display app page in Google Play Store for users to rate the app and post comment
					Uri uri = Uri.parse("market://details?id=" +
					context.getPackageName());
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);

					// NO_HISTORY keeps the store page off the back stack once the user leaves it.
					// MULTIPLE_TASK together with NEW_DOCUMENT opens it as its own task rather
					// than inside this app's task.
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
					Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
					// If no app handles market URIs, startActivity throws
					// ActivityNotFoundException. The catch then opens this package's Play Store
					// web page in a browser, without the custom transition.
					try {
					context.startActivity(marketIntent);
					((BaseActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);
					} catch (ActivityNotFoundException e) {
					// If Google Play is not installed, open DVO's page on Google Play Store
					// in your browser.
					context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/" +
								"details?id=" + context.getPackageName())));
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds a row's child views so they are looked up once per inflated row.
	 */
	static class ViewHolder {
		private TextView categoryTitleTextView;
		private ImageView iconImageView;
	}
}
