package com.braravia.dvo.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.data.DevotionUnderCategoryAdapter;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.request.DevotionUnderCategoryRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Paged list of devotions for the "category_id" extra. Page 1 loads on start, and each stop at the
 * bottom of the list requests the next page, unless one is loading or the last was reached.
 */
public class DevotionsUnderCategoryActivity extends BaseActivity{

	private int categoryId;
    /**
     * 1-based number of the page last requested.
     */
    private int pagination = 1;
	
	//UI components
	private ListView listView;
	private LinearLayout dataLoadingLayout;
	private TextView errorTxtView;
	private LinearLayout errorPanel;
	private View footerView;
	private Button reloadBtn;
	
	//Categories
	private DevotionUnderCategoryAdapter adapter;
	
	/**
	 * With 0, the next page is requested only once the last row is visible. getCount includes the
	 * footer, so 20 rows plus the footer give 21 and loading starts at position 20.
	 */
	private static final int THRESHOLD = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Inflate the layout for this activity
		setContentView(R.layout.devotion_category_second_level_listing_activity);
		

		Bundle extras = getIntent().getExtras();

		if(extras!=null && extras.containsKey(getString(R.string.bundle_key_category_name))){

            String categoryNameStr =  extras.getString(getString(R.string.bundle_key_category_name));

            //Initialize toolbar title
            setupToolbar(categoryNameStr.toUpperCase(), false);
            setupBackMenu();
        }

		//Process to retrieve devotions
		if(extras!=null && extras.containsKey("category_id")){
			// Views are only set up when a category id exists. Otherwise the activity finishes.
			initializeComponents();
			categoryId = extras.getInt("category_id");
			loadDevotionListingForCatgory(categoryId, pagination);
		}
		else{
			//Close current activity if no category id set
			finish();
		}
	}
	
	private void initializeComponents(){
		
		//UI Components
        listView = (ListView)findViewById(R.id.listview_devotion_category_option_listing);
        errorTxtView =(TextView)findViewById(R.id.txt_error_msg);
        dataLoadingLayout = (LinearLayout)findViewById(R.id.layout_data_loading);
        errorPanel = (LinearLayout)findViewById(R.id.panel_error);
        reloadBtn = (Button)findViewById(R.id.btn_reload);
        
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showDataLoadingView();
				// Reload asks for page 1 again.
				loadDevotionListingForCatgory(categoryId, 1);
				
			}
		});
		showDataLoadingView();
		
		//Listview scroll event listener
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	        
	        @Override
	        public void onScrollStateChanged(AbsListView view,
	                int scrollState) {

					// The footer shows while a page loads and is removed after the last one.
					if (scrollState == SCROLL_STATE_IDLE && footerView.getVisibility() != View.VISIBLE && listView.getFooterViewsCount() > 0){
						if (listView.getLastVisiblePosition() >= listView.getCount() - 1 - THRESHOLD){
							//Show loading footer
							footerView.setVisibility(View.VISIBLE);
							// An idle stop at the bottom increments the page and sends a request.
							pagination+=1;
							
							//Execute to retrieve data
							loadDevotionListingForCatgory(categoryId, pagination);
						}

	            	
	            }
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount) {
	        }
		});
		
		//Option listview footer
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    //Initiate view
	    footerView =  inflater.inflate(R.layout.list_view_loading_footer, listView, false);
	    
	    // The footer is added before any adapter is set. Before API 19, adding a footer after
	    // setAdapter throws.
	    listView.addFooterView(footerView);
	    footerView.setVisibility(View.GONE);
	}
	
	private void showDataFoundView(){
		errorPanel.setVisibility(View.GONE);
		errorTxtView.setVisibility(View.GONE);
		dataLoadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	private void showErrorView(String msg){
		
		//Setup views
		dataLoadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		
		//Show error view
		errorPanel.setVisibility(View.VISIBLE);
		errorTxtView.setVisibility(View.VISIBLE);
		errorTxtView.setText(msg);
		
		//Modify elements if no records found
		if(!StringUtil.isNullOrEmpty(msg) && msg.equals(getString(R.string.msg_no_records_found))){
			// The reload button is hidden only for the no-records message, and nothing here shows
			// it again.
			reloadBtn.setVisibility(View.GONE);	
		}
	}
	
	private void showDataLoadingView(){
		dataLoadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		errorPanel.setVisibility(View.GONE);
		errorTxtView.setVisibility(View.GONE);
	}
	
	public void loadDevotionListingForCatgory(final int categoryId, final int pagination){

		DevotionUnderCategoryRequest restRequest = new DevotionUnderCategoryRequest(this, categoryId, pagination);
		restRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
		getSpiceManager(this).execute(restRequest, null,  -1L, new LoadDevotionListingForCategoryRequestListener());
	}

    /**
     * An empty page 1 shows "no records". An empty later page removes the footer, which marks the
     * end of the list.
     */
    private void populateDevotions(Devotion[] devotions) {
        //If no result is returned on the first page -> show no data found view
        if (this.pagination == 1 && (devotions == null || devotions.length == 0)) {
            showErrorView(getString(R.string.msg_no_records_found));
            return;
        }
        //If no result is returned or the last record -> remove footer from view
        if (devotions == null || devotions.length == 0) {
            //Remove footer after retrieved all records
            listView.removeFooterView(footerView);
            return;
        }


        LinkedList<Devotion> devotionList = new LinkedList<Devotion>(Arrays.asList(devotions));

        //Initialize adpater for the first page
        if (adapter != null) {

            //append data to existing data set in adapter
            this.adapter.addAllItems(devotionList);
        } else {
            adapter = new DevotionUnderCategoryAdapter(this, devotionList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
        	
        	
    	
    private class LoadDevotionListingForCategoryRequestListener implements RequestListener<Devotion[]>{

		@Override
		public void onRequestFailure(SpiceException spiceException){
			
			//Produce proper error message depending on network connection and call
			String errorMsg = AppUtil.getSpiceRequestExceptionMsg(DevotionsUnderCategoryActivity.this, spiceException);
			// Compared ignoring case, and it logs the user out instead of showing an error.
			if(errorMsg.equalsIgnoreCase("UNAUTHORIZED")){
				sessionExpiredLogoutUser();
			}
			else{
				// A failure on page 1 replaces the list with the error view. A failure on a later
				// page only hides the footer and keeps the rows loaded so far; the next stop at the
				// bottom asks for that page again.
				if(DevotionsUnderCategoryActivity.this.pagination==1)
				{
					//Inform error to user
					showErrorView(errorMsg);
				}
				else{
					//Hide loading footer
					footerView.setVisibility(View.GONE);
					pagination-=1;
				}
			}
		}

		@Override
		public void onRequestSuccess(final Devotion[] result){
            // Shown first, because populateDevotions may still switch to the error view.
            showDataFoundView();
            footerView.setVisibility(View.GONE);
			if(result!=null) {
				populateDevotions(result);
			}
			else
			{
				if(DevotionsUnderCategoryActivity.this.pagination==1){
					showErrorView("Error, Please Reload Screen");
				}
				else{
					//Remove loading footer
					listView.removeFooterView(footerView);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//Pass the returned data back and close
		if(data!=null){
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
