package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.data.DevotionDataSource;
import com.braravia.dvo.viewmodels.data.DevotionListingAdapter;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.request.MonthlyArchiveListingRequest;
import com.braravia.dvo.viewmodels.request.SeriesDetailsRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Devotions of one series ("series_id") or of one archive month ("archive" with
 * "epoch_start_date" and "epoch_end_date"), titled by "devotion_title". The free-trial collection
 * (series id DataController.FREE_TRIALS_COLLECTION) lists the free devotions unlocked so far.
 */
public class DevotionListingActivity extends BaseActivity {

    private ListView listView;
    private LinearLayout dataLoadingLayout;
    private LinearLayout errorPanel;
    private TextView errorTxtView;
    private Button reloadBtn;

    private boolean isArchiveListing;
    private int seriesId;
    private long epochStartDate;
    private long epochEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inflate the layout for this activity
        setContentView(R.layout.devotion_listing_activity);

        Bundle extras = getIntent().getExtras();
        // A series id or an archive month is required. Otherwise there is nothing to list.
        if (extras == null || (!extras.containsKey("series_id") && !extras.containsKey("archive"))) {
            finish();
            return;
        }

        setupToolbar(extras.getString("devotion_title").toUpperCase(), false);
        setupBackMenu();

        initializeComponents();

        isArchiveListing = extras.containsKey("archive");
        if (isArchiveListing) {
            epochStartDate = extras.getLong("epoch_start_date");
            epochEndDate = extras.getLong("epoch_end_date");
        } else {
            seriesId = extras.getInt("series_id");
        }

        loadDevotionListing();
    }

    private void initializeComponents() {
        listView = findViewById(R.id.listview_devotion_listing);
        errorTxtView = findViewById(R.id.txt_error_msg);
        dataLoadingLayout = findViewById(R.id.layout_data_loading);
        errorPanel = findViewById(R.id.panel_error);
        reloadBtn = findViewById(R.id.btn_reload);

        reloadBtn.setOnClickListener(v -> loadDevotionListing());
    }

    private void showDataFoundView() {
        errorPanel.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
        dataLoadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showErrorView(String msg) {
        dataLoadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
        errorTxtView.setVisibility(View.VISIBLE);
        errorTxtView.setText(msg);
        // Reloading cannot help when there are no records.
        if (!StringUtil.isNullOrEmpty(msg) && msg.equals(getString(R.string.msg_no_records_found))) {
            reloadBtn.setVisibility(View.GONE);
        }
    }

    private void showDataLoadingView() {
        dataLoadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
    }

    private void loadDevotionListing() {
        showDataLoadingView();

        if (isArchiveListing) {
            MonthlyArchiveListingRequest request = new MonthlyArchiveListingRequest(this, epochStartDate, epochEndDate);
            request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
            getSpiceManager(this).execute(request, null, -1L, new LoadDevotionListingRequestListener());
        } else if (seriesId == DataController.FREE_TRIALS_COLLECTION) {
            // The free devotions are bundled with the app. The trial status page that ends the
            // list is left out: it is not a devotion.
            List<Devotion> freeDevotions = new ArrayList<>();
            for (Devotion devotion : DevotionDataSource.loadFreeDevotions(this)) {
                if (!devotion.isOnTrialContent() && !devotion.isTrialEnded()) {
                    freeDevotions.add(devotion);
                }
            }
            populateDevotions(freeDevotions);
        } else {
            SeriesDetailsRequest request = new SeriesDetailsRequest(this, seriesId);
            request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
            getSpiceManager(this).execute(request, null, -1L, new LoadDevotionListingRequestListener());
        }
    }

    /**
     * An empty list shows "no records". The adapter's listing type tells its rows and the purchase
     * dialog whether they belong to a series or to the archive.
     */
    private void populateDevotions(List<Devotion> devotions) {
        if (devotions.isEmpty()) {
            showErrorView(getString(R.string.msg_no_records_found));
            return;
        }
        String devotionListingType = getString(isArchiveListing ? R.string.devotion_listing_under_archive : R.string.devotion_listing_under_series);
        DevotionListingAdapter adapter = new DevotionListingAdapter(this, devotions,
                DataController.getInstance().getSelectedPurchaseableProduct(), devotionListingType);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        showDataFoundView();
    }

    private class LoadDevotionListingRequestListener implements RequestListener<Devotion[]> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            String errorMsg = AppUtil.getSpiceRequestExceptionMsg(DevotionListingActivity.this, spiceException);
            if (errorMsg.equalsIgnoreCase("UNAUTHORIZED")) {
                sessionExpiredLogoutUser();
            } else {
                showErrorView(errorMsg);
            }
        }

        @Override
        public void onRequestSuccess(Devotion[] result) {
            populateDevotions(result != null ? Arrays.asList(result) : new ArrayList<>());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A purchase started from this list returns its data. It is passed back and this screen
        // closes.
        if (data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
