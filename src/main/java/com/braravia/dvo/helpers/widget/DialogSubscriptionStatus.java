/*
 * Full-screen subscription status screen that reuses the devotion layout. It hides the devotion
 * content and shows a panel matching the devotion's trial or subscription state, with buttons that
 * open the purchase screen for an annual or monthly plan. The constructor builds and shows an
 * inner fullscreen Dialog right away and then fills it. Every view lookup, listener and dismissal
 * goes through that inner dialog. A purchase click builds a PurchaseInfo from string resources,
 * stores it in the DataController singleton, starts ProductPurchaseActivity through the host
 * activity and then dismisses the dialog.
 */
package com.braravia.dvo.helpers.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.InsetsUtil;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.android.volley.toolbox.NetworkImageView;

public class DialogSubscriptionStatus extends Dialog {
    /**
     * Host activity, used for strings, resources, launching the purchase screen and the transition
     * animations.
     */
    private final Activity context;
    /**
     * The dialog that is actually displayed, built with a no-title fullscreen theme.
     */
    private final Dialog dialog;
    /**
     * Supplies the state flags that choose the panel and the image name used for the status
     * picture.
     */
    private final Devotion devotion;

    public DialogSubscriptionStatus(Activity context, Devotion devotion) {
        super(context);
        this.context = context;
        this.devotion = devotion;
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.devotion_fragment);
        // The layout is set before initializeDialogContent runs so that its findViewById calls
        // find the views; the dialog is shown before it is filled.
        dialog.show();
        initializeDialogContent();
    }

    private void initializeDialogContent() {
        NetworkImageView devotionImage = dialog.findViewById(R.id.devotion_img);
        FrameLayout parallaxContent = dialog.findViewById(R.id.parallaxContent);
        ProgressBar progressLoading = dialog.findViewById(R.id.progress_loading);
        LinearLayout panelSubscriptionStatus = dialog.findViewById(R.id.panel_subscription_status);
        TextView txtTitle = dialog.findViewById(R.id.txt_ended_title);
        TextView txtMessage = dialog.findViewById(R.id.txt_ended_desc);
        Button btnBuyAnnualyPlan = dialog.findViewById(R.id.btn_buy_annual_plan);
        Button btnBuyMonthlyPlan = dialog.findViewById(R.id.btn_buy_monthly_plan);
        ImageView imgSubsStatus = dialog.findViewById(R.id.img_subs_status);
        LinearLayout panelTrialBuyMonthlyPlan = dialog.findViewById(R.id.panel_trial_buy_monthly_plan);
        // Looked up by the same id as btnBuyMonthlyPlan, so it is the same view; the visibility
        // set on it below applies to the monthly button that gets a click listener.
        Button btnBuyMonthlyPlan2 = dialog.findViewById(R.id.btn_buy_monthly_plan);
        TextView txtTrialBuyMonthly = dialog.findViewById(R.id.txt_trial_buy_monthly);
        ImageView imgCloseDialog = dialog.findViewById(R.id.img_close_dialog);

        InsetsUtil.applySystemBarSpacing(imgCloseDialog, InsetsUtil.Edge.TOP, InsetsUtil.SpacingType.MARGIN);

        // Posted so it runs after the spacing call above and the first layout pass. Only if the
        // top margin is still 0 at that point is half the status bar height added; for example, a
        // 48px bar gives a 24px margin.
        imgCloseDialog.post(() -> {
            ViewGroup.LayoutParams lp = imgCloseDialog.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                int statusBarHeight = getStatusBarHeight();
                if (mlp.topMargin == 0) {
                    mlp.topMargin += statusBarHeight / 2;
                    imgCloseDialog.setLayoutParams(mlp);
                }
            }
        });

        // ORs in the underline flag so that any paint flags already set are kept.
        txtTrialBuyMonthly.setPaintFlags(txtTrialBuyMonthly.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The three states are tested in this order and the first true one wins; if none holds,
        // every view keeps the visibility from the layout.
        if (devotion.isTrialEnded()) {
            // The devotion's image URL is looked up as a drawable resource name, and only a
            // positive id is applied, so an unknown name leaves the layout's default image.
            int drawableResId = AppUtil.getResourseId(devotion.getImageUrl(), "drawable", context.getPackageName(), context);
            if (drawableResId > 0){
                imgSubsStatus.setImageResource(drawableResId);
            }

            txtTitle.setText(HtmlCompat.fromHtml(context.getString(R.string.msg_trial_ended_title), HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtMessage.setText(context.getString(R.string.msg_trial_ended_desc));

            progressLoading.setVisibility(View.GONE);
            parallaxContent.setVisibility(View.GONE);
            devotionImage.setVisibility(View.GONE);
            // Both trial states show the underlined monthly-plan panel and hide the separate
            // monthly button.
            panelTrialBuyMonthlyPlan.setVisibility(View.VISIBLE);
            btnBuyMonthlyPlan2.setVisibility(View.GONE);
            panelSubscriptionStatus.setVisibility(View.VISIBLE);
        } else if (devotion.isOnTrialContent()) {
            int drawableResId = AppUtil.getResourseId(devotion.getImageUrl(), "drawable", context.getPackageName(), context);
            if (drawableResId > 0){
                imgSubsStatus.setImageResource(drawableResId);
            }

            txtTitle.setText(HtmlCompat.fromHtml(context.getString(R.string.msg_trial_active_title), HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtMessage.setText(HtmlCompat.fromHtml(context.getString(R.string.msg_trial_active_desc), HtmlCompat.FROM_HTML_MODE_LEGACY));

            progressLoading.setVisibility(View.GONE);
            parallaxContent.setVisibility(View.GONE);
            devotionImage.setVisibility(View.GONE);
            panelTrialBuyMonthlyPlan.setVisibility(View.VISIBLE);
            btnBuyMonthlyPlan2.setVisibility(View.GONE);
            panelSubscriptionStatus.setVisibility(View.VISIBLE);
        } else if (devotion.isSubscriptionEnded()) {
            int drawableResId = AppUtil.getResourseId(devotion.getImageUrl(), "drawable", context.getPackageName(), context);
            if (drawableResId > 0){
                imgSubsStatus.setImageResource(drawableResId);
            }

            txtTitle.setText(HtmlCompat.fromHtml(context.getString(R.string.msg_subscription_ended_title), HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtMessage.setText(HtmlCompat.fromHtml(context.getString(R.string.msg_subcsription_ended_desc), HtmlCompat.FROM_HTML_MODE_LEGACY));

            progressLoading.setVisibility(View.GONE);
            parallaxContent.setVisibility(View.GONE);
            devotionImage.setVisibility(View.GONE);
            // An ended subscription reverses that: the monthly button is shown and the trial panel
            // is hidden.
            panelTrialBuyMonthlyPlan.setVisibility(View.GONE);
            btnBuyMonthlyPlan2.setVisibility(View.VISIBLE);
            panelSubscriptionStatus.setVisibility(View.VISIBLE);
        }

        btnBuyAnnualyPlan.setOnClickListener(view -> launchPurchaseFlow(getAnnualPlanPurchaseInfo()));
        btnBuyMonthlyPlan.setOnClickListener(view -> launchPurchaseFlow(getMonthlyPlanPurchaseInfo()));
        // The trial panel and the monthly button both lead to the same monthly plan.
        panelTrialBuyMonthlyPlan.setOnClickListener(view -> launchPurchaseFlow(getMonthlyPlanPurchaseInfo()));

        imgCloseDialog.setVisibility(View.VISIBLE);
        imgCloseDialog.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Stores the chosen plan in the DataController singleton before launching
     * ProductPurchaseActivity. The launch path depends on the host's type, and any other Activity
     * gets a plain startActivity. The transition animation is then applied and this dialog
     * dismissed, so it does not stay over the host.
     */
    private void launchPurchaseFlow(PurchaseInfo purchaseInfo) {
        Intent intentPurchase = new Intent(context, ProductPurchaseActivity.class);
        DataController.getInstance().setSelectedPurchaseableProduct(purchaseInfo);
        if (context instanceof DashboardMainActivity) {
            ((DashboardMainActivity) context).launchProductPurchaseFromHome(intentPurchase);
        } else if (context instanceof BaseActivity) {
            ((BaseActivity) context).launchProductPurchaseFromHome(intentPurchase);
        } else {
            context.startActivity(intentPurchase);
        }

        context.overridePendingTransition(R.anim.enter, R.anim.exit);
        dialog.dismiss();
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when the id lookup fails.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds the annual plan's title, texts, product id, price and image name from string
     * resources, and flags it as a subscription.
     */
    private PurchaseInfo getAnnualPlanPurchaseInfo() {
        // Get generic product purchase information
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setTitle(context.getString(R.string.product_annual_plan_title));
        purchaseInfo.setSubtitle(context.getString(R.string.product_annual_plan_subtitle));
        purchaseInfo.setDescription(context.getString(R.string.product_annual_plan_desc));
        purchaseInfo.setBundleId(context.getString(R.string.product_annaul_bundle_id));
        purchaseInfo.setPrice(context.getString(R.string.product_annual_plan_price));
        purchaseInfo.setImageResourceName(context.getString(R.string.product_annual_image_resource_name));
        purchaseInfo.setIsSubscriptionType(true);

        return purchaseInfo;
    }

    /**
     * Works like the annual builder, but reads the monthly string resources.
     */
    private PurchaseInfo getMonthlyPlanPurchaseInfo() {
        // Get generic product purchase information
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setTitle(context.getString(R.string.product_monthly_plan_title));
        purchaseInfo.setSubtitle(context.getString(R.string.product_monthly_plan_subtitle));
        purchaseInfo.setDescription(context.getString(R.string.product_monthly_plan_desc));
        purchaseInfo.setBundleId(context.getString(R.string.product_monthly_bundle_id));
        purchaseInfo.setPrice(context.getString(R.string.product_monthly_plan_price));
        purchaseInfo.setImageResourceName(context.getString(R.string.product_monthly_image_resource_name));
        purchaseInfo.setIsSubscriptionType(true);

        return purchaseInfo;
    }

}
