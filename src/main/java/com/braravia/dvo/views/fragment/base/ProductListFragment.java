/*
 * Shows the shop screen: it asks the host activity's RoboSpice manager for the product list and
 * switches between loading, error and list views while the request runs. On success,
 * generatePurchaseListing runs twice on the same response, once for the subscription listing and
 * once for the collection-only listing. The collection listing is stored in DataController, and
 * the other listing goes to a ProductAdapter on the ListView. The email-verification launcher is
 * registered in onCreate; its result starts the monthly subscription purchase using
 * monthlySubscribeInfo, which is captured while the listing is built. The context set in onAttach
 * is cast to DashboardMainActivity and BaseActivity, so the host must be both.
 */
package com.braravia.dvo.views.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.data.ProductAdapter;
import com.braravia.dvo.viewmodels.model.ProductArray;
import com.braravia.dvo.viewmodels.model.ProductInfo;
import com.braravia.dvo.viewmodels.request.ProductListingRequest;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductListFragment extends Fragment {

    /**
     * Track value that marks a product as already bought; checks against it ignore case, so "TRUE"
     * also counts as purchased.
     */
    private final String PRODUCT_STATE_PURCHASED = "true";
    private TextView errorTxtView;
    private ListView listView;
    private LinearLayout dataLoadingLayout;
    private LinearLayout errorPanel;
    private Button reloadBtn;
    private Context context;
    private ProductAdapter adapter;
    /**
     * Set by generatePurchaseListing when a monthly subscription is listed, and read by the
     * email-verification callback; it stays null if no unpurchased monthly plan was seen.
     */
    private ProductInfo monthlySubscribeInfo;
    private ActivityResultLauncher<Intent> emailVerificationLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // registerForActivityResult must run before the fragment is started, which is why the
        // launcher is created here and not when verification is requested.
        emailVerificationLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // The purchase screen opens only when every check passes: the result is
                        // OK, the extras hold isEmailConfirmed set to true, and a monthly product
                        // was listed. Otherwise the result is silently dropped.
                        if (data != null && data.getExtras() != null
                                && data.getExtras().containsKey("isEmailConfirmed")
                                && data.getExtras().getBoolean("isEmailConfirmed")
                                && monthlySubscribeInfo != null) {
                            ((DashboardMainActivity) context).launchSubscriptionPurchaseScreen(this, monthlySubscribeInfo.getBundleName());
                        }

                    }
                });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.product_list_fragment, container, false);
        ((DashboardMainActivity) context).setupToolbar(getString(R.string.nav_menu_shop).toUpperCase(), false);
        ((DashboardMainActivity) context).currentActiveFragment = this;
        ((DashboardMainActivity) context).invalidateOptionsMenu();
        // Views must be bound before loadProductListing, because that call immediately toggles
        // their visibility.
        initializeComponents(view);
        loadProductListing();

        return view;
    }


    private void showDataFoundView() {
        errorTxtView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        dataLoadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading layout and the list, and shows the panel with the given message.
     */
    private void showErrorView(final String errorMsg) {
        dataLoadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
        errorTxtView.setVisibility(View.VISIBLE);
        errorTxtView.setText(errorMsg);
        // The reload button is hidden only when the message is exactly the no-records string;
        // other errors leave its visibility unchanged.
        if (!StringUtil.isNullOrEmpty(errorMsg) && errorMsg.equals(getString(R.string.msg_no_records_found))) {
            reloadBtn.setVisibility(View.GONE);
        }
    }

    private void showDataLoadingView() {
        dataLoadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
    }

    private void initializeComponents(final View view) {
        listView = (ListView) view.findViewById(R.id.listview_product_listing);
        errorTxtView = (TextView) view.findViewById(R.id.txt_error_msg);
        dataLoadingLayout = (LinearLayout) view.findViewById(R.id.layout_data_loading);
        errorPanel = (LinearLayout) view.findViewById(R.id.panel_error);
        reloadBtn = (Button) view.findViewById(R.id.btn_reload);
        // Reload repeats the full request, starting again from the loading view.
        reloadBtn.setOnClickListener(v -> ProductListFragment.this.loadProductListing());

        View toolBar = ((DashboardMainActivity) context).findViewById(R.id.tool_bar);
        if (toolBar != null) {
            // Posting runs this after layout, so getHeight returns the measured toolbar height
            // rather than 0. That height is added to the list's top padding.
            toolBar.post(() -> {
                listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop() + toolBar.getHeight(),
                        listView.getPaddingRight(), listView.getPaddingBottom());
            });
        }
    }

    /**
     * Public so other code can refresh the screen, as unlockSubscribe does. The request is passed
     * no cache key, and its result arrives in ProductListingRequestListener.
     */
    public void loadProductListing() {
        showDataLoadingView();
        ProductListingRequest productRequest = new ProductListingRequest(this.context);
        productRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        ((BaseActivity) context).getSpiceManager((BaseActivity) this.context).execute(productRequest,
                null, -1L, new ProductListingRequestListener());

    }
    private class ProductListingRequestListener implements RequestListener<ProductArray> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Callbacks can arrive after the fragment is detached; getString and the views would
            // then fail, so the result is ignored.
            if (!isAdded()) {
                //Fragment not added to activity so it does not show data;
                return;
            }
            String errorMsg;
            errorMsg = AppUtil.getSpiceRequestExceptionMsg(context, exception);
            // The error text is upper-cased before it is compared with the unauthorized status
            // string. On a match the user is logged out instead of seeing an error.
            if (errorMsg.toUpperCase().equals(getString(R.string.status_unauthorized))) {
                ((BaseActivity) context).sessionExpiredLogoutUser();
                return;
            }
            showErrorView(errorMsg);

        }

        @Override
        public void onRequestSuccess(final ProductArray productArray) {
            if (!isAdded()) {
                //Fragment not added to activity so it does not show data;
                return;
            }
            showDataFoundView();
            if (productArray != null) {
                // The false pass gives subscriptions, the half-year archive and the master
                // collection entry; the true pass gives only the unpurchased collection items.
                List<ProductInfo> subscriptionListing = generatePurchaseListing(productArray, false);
                List<ProductInfo> shopifyProductListing = generatePurchaseListing(productArray, true);
                populatePurchaseListing(subscriptionListing, shopifyProductListing);
            } else {
                // A null response is shown as no records, which also hides the reload button.
                showErrorView(getString(R.string.msg_no_records_found));
            }
        }
    }

    /**
     * The collection-only list goes to the DataController singleton; only the subscription listing
     * backs the adapter here.
     */
    private void populatePurchaseListing(List<ProductInfo> subscriptionListing, List<ProductInfo> shopifyProductListing) {
        //populate shopify products listing
        DataController.getInstance().setCollectionProductListing(shopifyProductListing);
        ProductInfo productInfo = new ProductInfo();
        productInfo.setName(getString(R.string.title_shopify_purchase_name));
        productInfo.setDescription(getString(R.string.title_shopify_purchase_desc));
        productInfo.setProductType(getString(R.string.product_shopify_id));
        productInfo.setImageResourceName(getString(R.string.title_shopify_purchase_img)); //shopify collection thumbnail
        //Populate subscription listing
        adapter = new ProductAdapter(context, this, subscriptionListing);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        showDataFoundView();
    }

    /**
     * Returns null when detached, an empty list for a null array, and otherwise a new list built
     * from the array's three mappings. The flag selects either the collection mapping or the
     * subscription and half-year mappings. The ProductInfo objects in the response are changed in
     * place: their product type and image name are set.
     */
    private List<ProductInfo> generatePurchaseListing(ProductArray productArray, boolean isCollectionOnly) {
        if (!isAdded()) {
            return null;
        }
        final List<ProductInfo> productList = new ArrayList<ProductInfo>();
        if (productArray == null) {
            return productList;
        }
        Map<String, ProductInfo[]> halfYearListing = productArray.getHalfYearArchiveMapping();
        List<ProductInfo> shopifyPurchaseListing = productArray.getCollectionMapping();
        Map<String, ProductInfo> subscriptionListing = productArray.getSubscriptionMapping();

        //Check if this method called for collection Only, if yes then null other listing to show query listing
        if (isCollectionOnly) {
            halfYearListing = null;
            subscriptionListing = null;
        } else {
            shopifyPurchaseListing = null;
        }
        if (subscriptionListing != null && !subscriptionListing.isEmpty()) {
            for (Map.Entry<String, ProductInfo> entry : subscriptionListing.entrySet()) {
                ProductInfo mProductInfo = entry.getValue();
                String key = entry.getKey();
                //Check for whether the current product subscription is purchased or not
                if (!StringUtil.isNullOrEmpty(mProductInfo.getTrack()) && !mProductInfo.getTrack().equalsIgnoreCase(PRODUCT_STATE_PURCHASED)) {
                    mProductInfo.setProductType(key);
                    if (key.toLowerCase().equals(getString(R.string.product_subscription_monthly_id))) {
                        mProductInfo.setImageResourceName(getString(R.string.product_monthly_image_resource_name));
                        monthlySubscribeInfo = mProductInfo;
                        // Monthly goes at index 1 when the list has items, else at 0. Annual-type
                        // entries are put at 0 and weekly is appended. Example: the order annual,
                        // weekly, monthly gives [annual], then [annual, weekly], then [annual,
                        // monthly, weekly].
                        productList.add(Math.min(1, productList.size()), mProductInfo);
                    } else if (key.toLowerCase().equals(getString(R.string.product_subscription_week_id))) {
                        mProductInfo.setImageResourceName(null);
                        productList.add(mProductInfo);
                    } else {
                        mProductInfo.setImageResourceName(getString(R.string.product_annual_image_resource_name));
                        productList.add(0, mProductInfo);
                    }
                }
            }
        }

        //Half Year Listing
        if (halfYearListing != null && !halfYearListing.isEmpty()) {
            ProductInfo halfYearProductInfo = new ProductInfo();
            halfYearProductInfo.setProductType(getString(R.string.product_half_year_archive_id));
            halfYearProductInfo.setName(getString(R.string.product_type_half_year_archive));
            halfYearProductInfo.setDescription(getString(R.string.product_type_half_year_archive));
            halfYearProductInfo.setImageResourceName(getString(R.string.title_half_year_archive_image_resource_name)); //Half year archive collection thumnail
            halfYearProductInfo.setHalfYearArchiveMapping(halfYearListing);
            // The description is reset to empty here. It is refilled below only if the first
            // archive entry has a non-empty array.
            halfYearProductInfo.setDescription("");

            if (halfYearListing != null && !halfYearListing.isEmpty()) {
                // Takes the first entry from the map's iterator, so which archive supplies the
                // text depends on the map's iteration order.
                ProductInfo[] mProductInfoArray = halfYearListing.entrySet().iterator().next().getValue();
                if (mProductInfoArray != null && mProductInfoArray.length > 0) {
                    ProductInfo mProductInfo = mProductInfoArray[0];
                    halfYearProductInfo.setDescription(mProductInfo.getDescription());
                    halfYearProductInfo.setDescription2(mProductInfo.getDescription2());
                    halfYearProductInfo.setDescription3(mProductInfo.getDescription3());
                }
            }
            productList.add(halfYearProductInfo);
        }
        if (shopifyPurchaseListing != null && !shopifyPurchaseListing.isEmpty()) {
            for (ProductInfo productInfo : shopifyPurchaseListing) {
                // Unlike subscriptions, a collection item with an empty but non-null track is
                // still listed.
                if (productInfo.getTrack() != null && !productInfo.getTrack().equalsIgnoreCase(PRODUCT_STATE_PURCHASED)) {
                    productInfo.setProductType(getString(R.string.product_collection_id));
                    productList.add(productInfo);
                }

            }
        }

        // Only the subscription pass gets the master collection entry. Its text is read from
        // productArray directly, because shopifyPurchaseListing was nulled for this pass.
        if (!isCollectionOnly) {
            ProductInfo mainProductInfo = new ProductInfo();
            mainProductInfo.setProductType(getString(R.string.product_collection_master_id));
            mainProductInfo.setName(getString(R.string.product_type_collections));
            mainProductInfo.setImageResourceName(getString(R.string.title_beseries_image_resource_name)); //Main shopify collection thumbnail
            //Prepare description from first item of be-series
            if (productArray.getCollectionMapping() != null && productArray.getCollectionMapping().size() > 0) {
                ProductInfo collectionInfo = productArray.getCollectionMapping().get(0);
                mainProductInfo.setDescription(collectionInfo.getDescription());
                mainProductInfo.setDescription2(collectionInfo.getDescription2());
                mainProductInfo.setDescription3(collectionInfo.getDescription3());
            }
            productList.add(mainProductInfo);
        }

        return productList;
    }

    /**
     * Reloads the whole listing, so a product that is now purchased drops out on the next build.
     */
    public void unlockSubscribe() {
        loadProductListing();
    }

    public void launchEmailVerification(Intent intent) {
        // The launcher is null only before onCreate has run; a call made before then does nothing.
        if (emailVerificationLauncher != null) {
            emailVerificationLauncher.launch(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the whole attachment and used for every cast to the host activity and for the
        // request's constructor.
        this.context = context;
    }
}
