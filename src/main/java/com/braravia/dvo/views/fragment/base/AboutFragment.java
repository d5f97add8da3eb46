/*
 * Builds the About screen. It requires a DashboardMainActivity host: it sets that activity's
 * toolbar title, records itself as the active fragment and refreshes the options menu. It then
 * fills a list with seven fixed title-and-icon entries and shows the app version below them.
 */
package com.braravia.dvo.views.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.ToolbarOffsetHelper;
import com.braravia.dvo.viewmodels.data.AboutAdapter;
import com.braravia.dvo.viewmodels.model.About;
import com.braravia.dvo.views.activity.DashboardMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * To load about section view
 *
 */
public class AboutFragment extends Fragment {
	/**
	 * Stored in onAttach and then cast to DashboardMainActivity in onCreateView, so the fragment
	 * only works when attached to that activity.
	 */
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View v = inflater.inflate(R.layout.about_fragment, container,
				false);

		((DashboardMainActivity)context).setupToolbar(getString(R.string.nav_menu_about).toUpperCase(),false);
		/*
		 * save fragment reference
		 */
		((DashboardMainActivity)context).currentActiveFragment = this;
		((DashboardMainActivity)context).invalidateOptionsMenu();
		// Runs after setupToolbar so the offset is applied to the inflated root once the toolbar
		// has been configured for this screen.
		ToolbarOffsetHelper.applyToolbarOffset(v, context);

		initializeComponents(v);

		return v;
	}

	private void initializeComponents(View v) {

		ListView aboutListView = (ListView) v
				.findViewById(R.id.listview_about_options);

		// The entries are passed to the adapter in the order they are added here, so the add order
		// sets the order of the rows.
		List<About> aboutDataList = new ArrayList<About>();

		aboutDataList.add(new About(
				getString(R.string.menu_about_dvo), // title
				R.drawable.img_icon_about)); // icon id
		aboutDataList.add(new About(
				getString(R.string.menu_about_tell_your_friends),
				R.drawable.img_icon_friends));
		aboutDataList.add(new About(
				getString(R.string.menu_about_rate_us_in_google_play),
				R.drawable.img_icon_review));
		aboutDataList.add(new About(
				getString(R.string.menu_about_report_an_issue),
				R.drawable.img_icon_issue));
		aboutDataList.add(new About(
				getString(R.string.menu_about_acknowledgements),
				R.drawable.img_icon_credits));
		aboutDataList.add(new About(
				getString(R.string.menu_about_privacy_policy),
				R.drawable.img_icon_privacy));
		aboutDataList.add(new About(
				getString(R.string.menu_about_terms_of_use),
				R.drawable.img_icon_terms));

		AboutAdapter myAdapter = new AboutAdapter(context, aboutDataList);
		aboutListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();

		setVersionInfo(v);
	}

	/**
	 * Displays app version info
	 */
	private void setVersionInfo(View v) {
		TextView versionTxtView = (TextView) v
				.findViewById(R.id.textview_version_info);
		// AppUtil builds the version text from the context captured in onAttach.
		versionTxtView.setText(AppUtil.getVersionInfo(context));
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.context = context;
	}
}
