/*
 * Drives a product detail screen with a parallax header and a loading/error panel. onCreate binds
 * the views, shows the loading panel, reads the flexible header height and action bar size, and
 * registers itself as the scroll callback. Nothing moves until the first global layout sets
 * mReady. After that, each scroll event goes through updateViews: the image scrolls at half speed,
 * the header follows the scroll but is clamped, and the description is placed once. updateViews
 * computes the header offset before the description offset because getTextTranslationY reads the
 * value that getHeaderTranslationY stores.
 */
package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.braravia.dvo.R;
import com.braravia.dvo.views.shopify_ui.ProductDetailsTheme;
import com.braravia.dvo.views.shopify_ui.ProductDetailsVariantOptionView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import java.text.NumberFormat;

public class ShopifyDetailActivity extends BaseActivity implements ObservableScrollViewCallbacks {
    /**
     * Last header offset written by getHeaderTranslationY and read by getTextTranslationY, so it
     * must be refreshed first.
     */
    int headerTranslationY;
    protected View mHeader;
    protected View mHeaderBar;
    private ImageView mImage;
    private ProductDetailsTheme theme;
    private NumberFormat currencyFormat;
    private final LongSparseArray<ProductDetailsVariantOptionView> visibleOptionViews = new LongSparseArray<>();
    private Button checkoutButton;

    protected View mProductContainer;
    private TextView textViewDescription;

    protected int mActionBarSize;
    protected int mFlexibleSpaceImageHeight;
    /**
     * Stays false until the first layout pass, so scroll callbacks that arrive before the views
     * have heights do nothing.
     */
    private boolean mReady;
    private LinearLayout dataLoadingLayout,errorLayout;
    private TextView errorTxtView;
    private Button reloadBtn;


    /**
     * Makes sure the description is positioned only on the first ready update, not on every
     * scroll.
     */
    private boolean isFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillgapscrollview);
        mImage = findViewById(R.id.image);
        mHeader = findViewById(R.id.header);
        mHeaderBar = findViewById(R.id.header_bar);
        mProductContainer = findViewById(R.id.product_title_container);
        textViewDescription = findViewById(R.id.container);
        errorTxtView = findViewById(R.id.txt_error_msg);
        checkoutButton = findViewById(R.id.checkout_button);
        dataLoadingLayout = findViewById(R.id.layout_data_loading);
        errorLayout = findViewById(R.id.panel_error);
        reloadBtn = findViewById(R.id.btn_reload);

        // Runs before the scroll setup, so the loading panel is visible from the first frame.
        fetchShop();

        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.observer_240);


        mActionBarSize = getActionBarSize();

        final ObservableScrollView scrollView = findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);

        // Position the views once the scroll view has been laid out
        ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
            @Override
            public void run() {
                // Set ready
                mReady = true;

                // Update
                updateViews(scrollView.getCurrentScrollY(), false);
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateViews(scrollY, true);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    protected void updateViews(int scrollY, boolean animated) {
        if (!mReady) {
            return;
        }

        // Moves the image at half the scroll speed for the parallax effect; integer division
        // truncates, e.g. scrollY 5 gives -2.
        ViewHelper.setTranslationY(mImage, -scrollY/2);
        ViewHelper.setTranslationY(mHeader, getHeaderTranslationY(scrollY));
        // Depends on the assignment inside getHeaderTranslationY on the line above having already
        // run.
        if (isFirstTime) {
            isFirstTime = false;
            ViewHelper.setTranslationY(textViewDescription, getTextTranslationY());
        }
    }

    protected float getHeaderTranslationY(int scrollY) {
        // Follows the scroll downward from the flexible space but never goes above minus the
        // product container height. With a 600 px space and a 150 px container, scrollY 0 gives
        // 600 and scrollY 800 gives max(-150, -200) = -150. The result is also stored in
        // headerTranslationY.
        return  headerTranslationY = Math.max(-mProductContainer.getHeight(), -scrollY + mFlexibleSpaceImageHeight);
    }

    protected float getTextTranslationY() {
        final int headerBarHeight = mHeaderBar.getHeight();
        final int productContainerHeight = mProductContainer.getHeight();

        // Places the text just below the header: for example 600 + 150 + a 56 px bar gives 806.
        return headerTranslationY + productContainerHeight + headerBarHeight;
    }


    private void fetchShop() {
        showDataLoadingView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returning OK passes OK to this screen's caller and then closes this
        // screen through the back dispatcher.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    private void showDataLoadingView() {
        dataLoadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    public void showDataFoundView() {
        dataLoadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * The reload button is hidden, so this error panel offers no retry.
     */
    private void showErrorView() {
        dataLoadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorTxtView.setText(getString(R.string.msg_no_records_found));
        reloadBtn.setVisibility(View.GONE);
    }

    private void setupProductDetail() {
    }

}
