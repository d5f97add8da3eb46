/*
 * Loads the series that belong to one collection and shows them in a grid, switching between
 * loading, error and data views. The collection id and title come from intent extras. The id
 * drives a cached spice request, and its listener shows the series of the first returned
 * collection. When the server returns nothing, the listener falls back to the cached copy, and on
 * an unauthorized error it logs the user out. A result launcher registered at creation lets a
 * devotion listing started through launchDevotionListing pass its result data back through this
 * screen to its caller.
 */
package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.data.SeriesAdapter;
import com.braravia.dvo.viewmodels.model.Collection;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.viewmodels.model.Series;
import com.braravia.dvo.viewmodels.request.CollectionContentRequest;
import com.facebook.login.LoginManager;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.ExecutionException;

public class SeriesUnderCollectionActivity extends BaseActivity {

    private static final String TAG = "SeriesUnderCollection";

    private GridView gridView;
    private LinearLayout dataLoadingLayout;
    private LinearLayout errorPanel;
    private TextView errorTxtView;
    private Button reloadBtn;

    /**
     * Registered in onCreate, since the activity result API requires registration before the
     * screen starts; launchDevotionListing throws while this is still null.
     */
    private ActivityResultLauncher<Intent> devotionListingLauncher;

    /**
     * Stays 0 when the extras are missing, and the reload button reuses this field as it stands.
     */
    private int collectionId;
    private PurchaseInfo purchaseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        devotionListingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A result without data leaves this screen open. A result with data is
                    // forwarded unchanged to this screen's caller, and then this screen closes.
                    Intent data = result.getData();
                    if (data != null) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });

        setContentView(R.layout.devotion_series_listing_activity);

        initializeComponents();
        setupBackMenu();

        // All three conditions must hold; if either key is missing, no title is set and no request
        // starts.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("collection_id")
                && getIntent().getExtras().containsKey("collection_title")){
            collectionId = getIntent().getExtras().getInt("collection_id");
            // The title is shown upper-cased.
            setupToolbar(getIntent().getExtras().getString("collection_title").toUpperCase(), false);

            loadSeriesUnderCollectionRequest(collectionId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Press the back button in the ActionBar
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeComponents(){
        gridView = findViewById(R.id.gridview_series);
        errorTxtView = findViewById(R.id.txt_error_msg);
        dataLoadingLayout = findViewById(R.id.layout_data_loading);
        errorPanel = findViewById(R.id.panel_error);

        // setup reload layout
        reloadBtn = findViewById(R.id.btn_reload);
        reloadBtn.setOnClickListener(v -> loadSeriesUnderCollectionRequest(collectionId));
    }

    /**
     * show data view
     */
    private void showDataFoundView(){
        errorPanel.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
        dataLoadingLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    /**
     * show error view
     */
    private void showErrorView(String message){
        dataLoadingLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
        errorTxtView.setVisibility(View.VISIBLE);
        errorTxtView.setText(message);
        // Only the no-records message hides the reload button. No method shown here makes it
        // visible again, so it stays hidden for the rest of this screen's life.
        if (!StringUtil.isNullOrEmpty(message) && message.equals(getString(R.string.msg_no_records_found))){
            reloadBtn.setVisibility(View.GONE);
        }
    }

    private void showDataLoadingView(){
        dataLoadingLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
    }

    public void loadSeriesUnderCollectionRequest(int collectionId){
        showDataLoadingView();

        CollectionContentRequest collectionContentRequest = new CollectionContentRequest(this, collectionId);
        collectionContentRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // The same key is handed to the listener so it can write and read the cache entry for this
        // collection.
        String cacheKey = collectionContentRequest.createCacheKey();
        getSpiceManager(this).execute(collectionContentRequest, cacheKey, -1L, new LoadSeriesUnderCollectionRequestListener(cacheKey));
    }

    private class LoadSeriesUnderCollectionRequestListener implements RequestListener<Collection[]> {
        private final String key;

        public LoadSeriesUnderCollectionRequestListener(String key) {
            this.key = key;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            String errMsg = AppUtil.getSpiceRequestExceptionMsg(SeriesUnderCollectionActivity.this, spiceException);
            // Compared ignoring case, so "Unauthorized" and "UNAUTHORIZED" both sign the user out.
            // The Facebook login session is ended and the cached login user is cleared before the
            // redirect to the launch screen.
            if (errMsg.equalsIgnoreCase("UNAUTHORIZED")){
                LoginManager.getInstance().logOut();
                CacheManager.cacheLoginUser(SeriesUnderCollectionActivity.this, null);

                // redirect to Launch Screen
                Intent intent = new Intent(SeriesUnderCollectionActivity.this, LaunchScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Marks this redirect to the launch screen as a session expiry through the
                // "is_expired" extra.
                intent.putExtra("is_expired", true);
                finish();
                startActivity(intent);
            }
            else {
                showErrorView(errMsg);
            }
        }

        @Override
        public void onRequestSuccess(Collection[] collections) {
            // Only the first collection is shown, but the whole array is cached under the key so
            // that a later empty response can still show it.
            if (collections != null && collections.length > 0){
                Collection collectionResponse = collections[0];
                // save to cache
                getSpiceManager(SeriesUnderCollectionActivity.this).putInCache(key, collections);
                Series[] series = collectionResponse.getSeries();
                loadSeriesUnderCollections(series);
            }
            else{
                // if no records fetched from server, load from cache
                try {
                    // Waits on the cache future for the stored array. A missing or empty entry, a
                    // cache load failure, or an interrupted or failed wait all end in the
                    // no-records view.
                    Collection[] cached = getSpiceManager(SeriesUnderCollectionActivity.this).getDataFromCache(Collection[].class, key).get();
                    if (cached == null || cached.length == 0) {
                        showErrorView(getString(R.string.msg_no_records_found));
                        return;
                    }
                    Collection collectionResponse = cached[0];
                    Series[] series = collectionResponse.getSeries();
                    loadSeriesUnderCollections(series);
                } catch (CacheLoadingException e){
                    showErrorView(getString(R.string.msg_no_records_found));
                }
                catch (InterruptedException | ExecutionException e) {
                    Log.e(TAG, "Collection cache retrieval interrupted", e);
                    showErrorView(getString(R.string.msg_no_records_found));
                }
            }
        }
    }

    /**
     * load series under selected collection
     */
    private void loadSeriesUnderCollections(Series[] seriesList){
        // A null or empty series list is treated the same as no records.
        if (seriesList != null && seriesList.length > 0){

            SeriesAdapter seriesAdapter = new SeriesAdapter(this, seriesList);
            gridView.setAdapter(seriesAdapter);
            seriesAdapter.notifyDataSetChanged();
            showDataFoundView();
        }
        else{
            showErrorView(getString(R.string.msg_no_records_found));
        }
    }

    /**
     * Throws IllegalStateException if called before onCreate has registered the launcher.
     */
    public void launchDevotionListing(Intent devotionIntent) {
        if (devotionListingLauncher == null) {
            throw new IllegalStateException("Devotion listing launcher not initialized");
        }
        devotionListingLauncher.launch(devotionIntent);
    }
}
