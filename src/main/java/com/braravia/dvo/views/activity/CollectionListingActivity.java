/*
 * Fills a grid with collection products already held in the shared DataController and shows it at
 * once, with the error and loading panels hidden. When a screen started from here returns data,
 * this activity passes that data back to its own caller and closes.
 */
package com.braravia.dvo.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.viewmodels.data.CollectionAdapter;
import com.braravia.dvo.viewmodels.model.ProductInfo;

import java.util.List;

/**
 * - To showcase list of purchased collections/series using 2 column grid
 */
public class CollectionListingActivity extends BaseActivity {
    /**
     * Taken as it stands from DataController; no network load happens in this activity.
     */
    private List<ProductInfo> collectionProductListing;
    private Context context;
    private LinearLayout errorPanel,dataLoadingLayout;
    private TextView errorTxtView;
    private GridView seriesGridView;
    private View toolbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list_collections_fragment);

        initializeView();
        setupToolbar("Collections".toUpperCase(), false);

        //show back arrow on toolbar
        setupBackMenu();

        //Load static data here
        collectionProductListing = DataController.getInstance().getCollectionProductListing();

        // Kept as a field only for building the adapter.
        context = this;

        CollectionAdapter collectionAdapter = new CollectionAdapter(context, collectionProductListing);
        seriesGridView.setAdapter(collectionAdapter);
        // The adapter already received the list in its constructor, so this call only requests a
        // refresh.
        collectionAdapter.notifyDataSetChanged();

        // The grid shows even for an empty list, because the error panel is always hidden here.
        showDataFoundView();
    }

    /**
     * To get View references throughout the activity
     */
    private void initializeView(){

        seriesGridView = (GridView) findViewById(R.id.gridview_series);
        toolbarView = findViewById(R.id.tool_bar);
        errorTxtView = (TextView) findViewById(R.id.txt_error_msg);
        errorPanel = (LinearLayout) findViewById(R.id.panel_error);
        dataLoadingLayout = (LinearLayout) findViewById(R.id.layout_data_loading);
    }

    /**
     * To show data loaded content view
     */
    private void showDataFoundView(){
        errorTxtView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        dataLoadingLayout.setVisibility(View.GONE);

        seriesGridView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result intent is forwarded with RESULT_OK and closes this screen, whatever
        // the request or result code. A null intent keeps the screen open.
        if(data!=null){
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

}
