/*
 * Loads the products of the user's country shop with a RoboSpice request and switches the screen
 * between three states: loading, the product grid, or an error panel with a message.
 * loadShopifyProducts runs at start and again from the reload button, each time showing the
 * loading state first. Its listener then either fills the grid through a new adapter or shows the
 * error panel. Each show method sets the visibility of every view, so exactly one state is visible
 * at a time.
 */
package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.data.PurchaseShopifyAdapter;
import com.braravia.dvo.viewmodels.request.CountryShopRequest;
import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;

/**
 * 2-column grid of the Shopify products offered in the user's country. The server answers the
 * country shop request with a JSON array of product strings; a tap opens the product's details.
 */
public class PurchaseShopifyActivity extends BaseActivity {

    private GridView productGridView;
    private LinearLayout dataLoadingLayout;
    private LinearLayout errorPanel;
    private TextView errorTxtView;
    private Button reloadBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inflate the layout for this activity
        setContentView(R.layout.purchase_shopify_activity);

        setupToolbar(getString(R.string.title_shopify_purchase_name).toUpperCase(), false);
        setupBackMenu();

        initializeComponents();
        loadShopifyProducts();
    }

    private void initializeComponents() {
        productGridView = findViewById(R.id.gridview_shopify_products);
        errorTxtView = findViewById(R.id.txt_error_msg);
        dataLoadingLayout = findViewById(R.id.layout_data_loading);
        errorPanel = findViewById(R.id.panel_error);
        reloadBtn = findViewById(R.id.btn_reload);

        // Reload runs the whole request again and starts from the loading state, replacing any
        // error still on screen.
        reloadBtn.setOnClickListener(v -> loadShopifyProducts());

        productGridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(PurchaseShopifyActivity.this, ShopifyDetailActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });
    }

    private void showDataFoundView() {
        errorPanel.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
        dataLoadingLayout.setVisibility(View.GONE);
        productGridView.setVisibility(View.VISIBLE);
    }

    /**
     * The message comes from either the request failure text or the no-records string; in both
     * cases the grid is hidden, so no stale products stay visible behind the error.
     */
    private void showErrorView(String msg) {
        dataLoadingLayout.setVisibility(View.GONE);
        productGridView.setVisibility(View.GONE);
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
        productGridView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
    }

    private void loadShopifyProducts() {
        showDataLoadingView();

        CountryShopRequest request = new CountryShopRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // A null cache key with no expiry makes each load fetch a fresh answer rather than reuse a
        // cached one; the listener then runs with either the JSON body or the exception.
        getSpiceManager(this).execute(request, null, -1L, new CountryShopRequestListener());
    }

    private class CountryShopRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // AppUtil turns the exception into a readable message for the error panel; the reload
            // button stays available, so the user can retry.
            showErrorView(AppUtil.getSpiceRequestExceptionMsg(PurchaseShopifyActivity.this, spiceException));
        }

        @Override
        public void onRequestSuccess(String result) {
            // Gson gives null for an empty body, which means the country has no shop products.
            String[] products = new Gson().fromJson(result, String[].class);
            // A body of "[]" gives a zero-length array and lands here as well, just as an empty
            // body that Gson reads as null does.
            if (products == null || products.length == 0) {
                showErrorView(getString(R.string.msg_no_records_found));
                return;
            }
            // The adapter is rebuilt on each success, so a reload replaces the previous list
            // instead of adding to it.
            PurchaseShopifyAdapter adapter = new PurchaseShopifyAdapter(PurchaseShopifyActivity.this, Arrays.asList(products));
            productGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            showDataFoundView();
        }
    }
}
