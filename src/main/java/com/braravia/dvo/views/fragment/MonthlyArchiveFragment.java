package com.braravia.dvo.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.data.MonthlyArchiveAdapter;
import com.braravia.dvo.viewmodels.model.AnnualList;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.MonthlyArchive;
import com.braravia.dvo.viewmodels.request.AnnuallyArchiveListingRequest;
import com.braravia.dvo.views.activity.BaseActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lb.library.PinnedHeaderListView;

/**
 * This fragment displays yearly listing of all devotions
 * It allows user to view devotions by year
 *
 */
public class MonthlyArchiveFragment extends Fragment {
	/** fragment name */
	private static final String TAG = "MonthlyArchiveFragment";

	private Context context;
	private MonthlyArchiveAdapter monthlyArchiveAdapter;
	private PinnedHeaderListView monthlyArchiveListView;
	private TextView errorTxtView;
	private LinearLayout errorPanel;
	private Button reloadBtn;
	private LinearLayout dataLoadingLayout;

	private LayoutInflater layoutInflater;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.monthly_archive_fragment, container, false);
		layoutInflater = inflater;

		initializeComponents(v);

		loadMonthlyArchiveListing();
		
		return v;
	}

	/**
	 * Builds a new adapter on every call, so a reload replaces the list instead of adding to it.
	 */
	private void loadMonthlyArchiveListingData(ArrayList<MonthlyArchive> archiveList) {
		/*
		 * need to sort data by descending order by 
		 * year value (latest year on top) 
		 */
		// sort by Yearly order
		Collections.sort(archiveList, new Comparator<MonthlyArchive>() {
			@Override
			public int compare(MonthlyArchive o1, MonthlyArchive o2) {
				// Larger year first. For example, year 5 against year 3 gives -2, so year 5 sorts
				// ahead. Collections.sort is stable, so entries in the same year keep the order
				// getYearListing produced.
				return o2.getYear() - o1.getYear();
			}
		});

		// initialize yearly listing adapter
		monthlyArchiveAdapter = new MonthlyArchiveAdapter(context, archiveList);

		// create pinned/sticky header layout
		View pinnedHeaderView = layoutInflater.inflate(R.layout.pinned_header_listview_side_header,
				monthlyArchiveListView, false);
		// set pinned view to the list
		monthlyArchiveListView.setPinnedHeaderView(pinnedHeaderView);
		// set adapter to the custom pinned list view
		monthlyArchiveListView.setAdapter(monthlyArchiveAdapter);
		// The adapter also receives the list's scroll events.
		monthlyArchiveListView.setOnScrollListener(monthlyArchiveAdapter);
		// override default do not fade out the view behind pinned header
		monthlyArchiveListView.setEnableHeaderTransparencyChanges(false);

		monthlyArchiveAdapter.notifyDataSetChanged();
	}

	 /**
     * Shows archive list view, and hides error and loading views
     **/
    private void showDataFoundView() {
        errorPanel.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
        dataLoadingLayout.setVisibility(View.GONE);
        monthlyArchiveListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows Server error on failure response of request
     **/
    private void showErrorView(String errorDetails) {
        dataLoadingLayout.setVisibility(View.GONE);
        monthlyArchiveListView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
        errorTxtView.setVisibility(View.VISIBLE);
        errorTxtView.setText(errorDetails);
        /*
         * For no record found scenario, hides 'reload btn' as well
         */
        if(!StringUtil.isNullOrEmpty(errorDetails) && 
        		errorDetails.equals(getString(R.string.msg_no_records_found))) {
        	// This method never makes the reload button visible again.
        	reloadBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows Data loading progress Bar
     */
    private void showDataLoadingView() {
        dataLoadingLayout.setVisibility(View.VISIBLE);
        monthlyArchiveListView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
    }
    
    private void initializeComponents(View v) {
    	monthlyArchiveListView = (PinnedHeaderListView) v.findViewById(R.id.list);
    	errorTxtView = (TextView) v.findViewById(R.id.txt_error_msg);
    	errorPanel = (LinearLayout) v.findViewById(R.id.panel_error);
    	reloadBtn = (Button) v.findViewById(R.id.btn_reload);
    	dataLoadingLayout = (LinearLayout) v.findViewById(R.id.layout_data_loading);
    	
    	reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMonthlyArchiveListing();
			}
		});
    	
    	// The list is visible at first. The request started in onCreateView switches straight to
    	// the loading view.
    	showDataFoundView();
    }
    
    /**
     * Also called by the reload button. The host must be a BaseActivity, and context must already
     * be set by onAttach.
     */
    public void loadMonthlyArchiveListing() {
    	showDataLoadingView();
    	
    	AnnuallyArchiveListingRequest request = 
    			new AnnuallyArchiveListingRequest(context);
		request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        ((BaseActivity)context).getSpiceManager((BaseActivity)context).
        	execute(request, null, 
        			-1L, 
        			new MonthlyArchiveListingRequestListener());
    }
    
	private class MonthlyArchiveListingRequestListener implements RequestListener<AnnualList[]> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			/*
			 * ignore the result if fragment is not currently in an Activity
			 * i.e. detached or not added to an activity
			 */
			if(!isAdded()) return;
			
			String msg = AppUtil.getSpiceRequestExceptionMsg(
					context, spiceException);
			
			/*
			 * if session has expired, logout current user
			 */
			if (msg.toUpperCase().equals(
					getString(R.string.status_unauthorized))) {
				((BaseActivity)context).sessionExpiredLogoutUser();
				// After logout, no error view is shown.
				return;
			}
			
			showErrorView(msg);
		}

		@Override
		public void onRequestSuccess(AnnualList[] annualListArray) {
			/*
			 * ignore the result if fragment is not currently in an Activity
			 * i.e. detached or not added to an activity
			 */
			if(!isAdded()) return;
			
			showDataFoundView();
			
			// A non-null but empty array gives an empty list, not the no-records message. Only
			// null switches to the error view, replacing the list view shown above.
			if(annualListArray!=null) {
				loadMonthlyArchiveListingData(
						getYearListing(annualListArray));
			} else {
				showErrorView(getString(R.string.msg_no_records_found));
			}
		}
	}

	/**
	 * Flattens the response into one MonthlyArchive per devotion, each tagged with its year. Two
	 * years holding 3 and 2 devotions give 5 entries. Integer.valueOf throws NumberFormatException
	 * if a year is not numeric.
	 */
	private ArrayList<MonthlyArchive> getYearListing(AnnualList[] annualListArray) {
		showDataFoundView();
		ArrayList<MonthlyArchive> listData = new ArrayList<MonthlyArchive>();
		
		for(AnnualList curList : annualListArray) {
			
			for(Devotion curDevotion: curList.getDevotions()) {
				
				MonthlyArchive archiveEntry = new MonthlyArchive();
				archiveEntry.setYear(Integer.valueOf(curList.getYear()));
				
				// If parsing fails, the entry is still added with no month set, and the failure is
				// only logged.
				try {
					archiveEntry.setMonth(DateTimeHelper.getMonthDisplay(curDevotion.getDate()));
				} catch (ParseException e) {
					Log.e(TAG, "Failed to parse month for archive entry", e);
				}
				
				archiveEntry.setDevotion(curDevotion);
				archiveEntry.setTrack(curDevotion.getTrack());
				
				listData.add(archiveEntry);
			}
		}
		
		return listData;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.context = context;
	}
}
