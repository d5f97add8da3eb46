/*
 * Renders one devotion page for a ViewPager whose host activity the code casts to BaseActivity and
 * DashboardMainActivity. The devotion arrives directly or as JSON in the arguments. onCreateView
 * applies the first matching layout from its flags, checked in this order: trial ended, trial
 * content, subscription ended, subscription active, then a default image page. Purchase clicks
 * store a PurchaseInfo in the DataController singleton before the host launches the purchase
 * screen. Two Runnables share one Handler to sweep and then tick a countdown ring, and onDestroy
 * removes their pending posts.
 */
package com.braravia.dvo.views.fragment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.task.BasicImageDownloader;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.util.InsetsUtil;
import com.braravia.dvo.helpers.util.PhotoUtils;
import com.braravia.dvo.helpers.util.VolleyHelper;
import com.braravia.dvo.helpers.widget.DialogPermissionSetting;
import com.braravia.dvo.helpers.widget.DialogShare;
import com.braravia.dvo.helpers.widget.ParallaxViewHolder;
import com.braravia.dvo.helpers.widget.TextureVideoView;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.IOException;
import java.util.List;

public class DevotionFragment extends Fragment {
    private static final String TAG = "DevotionFragment";
    /**
     * Arguments key holding the Gson JSON of the devotion.
     */
    private static final String ARG_DEVOTION = "devotion";
    /**
     * Null until newInstance sets it or onCreate rebuilds it from JSON; when still null,
     * onCreateView returns the inflated layout with no state or listeners applied.
     */
    private Devotion devotion;
    /**
     * Host context from onAttach, null after onDetach. Click handlers, purchase builders and the
     * download code dereference or cast it, so they assume the fragment is attached and the host
     * is a BaseActivity or DashboardMainActivity.
     */
    private Context context;
    /**
     * Ring and label written by both timer runnables and shown or hidden per state in
     * onCreateView.
     */
    private ProgressBar devotionTimer;
    private TextView devotionTimerText;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_CODE = 1000;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Built with the constructing thread's Looper; both runnables post through it, so they run on
     * that thread and update views from there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Milliseconds per progress step: 86,400 × 10 = 864,000, so a full day of 86,400,000 ms
     * divides into 100 steps.
     */
    private final int dayInSecondsMultiTen = 86400 * 10;
    /**
     * One day in milliseconds, 86,400,000; the int product fits before widening, so subtractions
     * from it stay floating point until cast.
     */
    private final double dayInMillisSeconds = 86400 * 1000;
    /**
     * Delay in ms between sweep animation ticks.
     */
    private final int animFreq = 10;
    /**
     * Delay in ms between countdown refreshes, once per second.
     */
    private final int textFreq = 1000;
    private long startClickTime;
    private static final int MAX_CLICK_DURATION = 200;

    /**
     * The devotion is also kept in the arguments Bundle, as JSON, so that a fragment recreated by
     * the system gets it back in onCreate.
     */
    public static DevotionFragment newInstance(Devotion devotion) {
        DevotionFragment fragment = new DevotionFragment();
        fragment.devotion = devotion;
        Bundle args = new Bundle();
        args.putString(ARG_DEVOTION, new Gson().toJson(devotion));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reference set by newInstance wins; only a recreated fragment, whose field is null,
        // parses the JSON. Without arguments the devotion stays null.
        if (devotion == null && getArguments() != null) {
            devotion = new Gson().fromJson(getArguments().getString(ARG_DEVOTION), Devotion.class);
        }
    }

    /**
     * Asks for camera permission on every API level, and on API 30 and below also for external
     * storage read and write; Dexter reports the combined result to the given listener.
     */
    public void requestImageAndStoragePermissions(Activity activityContext, MultiplePermissionsListener permissionsListener){
        int deviceApiLevel = Build.VERSION.SDK_INT;
        if (deviceApiLevel <= Build.VERSION_CODES.R){
            Dexter.withContext(activityContext)
                    .withPermissions(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(permissionsListener).check();
        }else{
            Dexter.withContext(activityContext)
                    .withPermissions(Manifest.permission.CAMERA)
                    .withListener(permissionsListener).check();
        }
    }

    private Uri videoUri;
    private MediaController mediaController;
    private TextureVideoView videoView;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.devotion_fragment, container, false);
        // Does nothing once every permission is granted; otherwise it opens the settings dialog,
        // but only while the context is an Activity that is not finishing, since a dialog needs a
        // live window.
        MultiplePermissionsListener multiplePermissionsListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    return;
                }
                if (DevotionFragment.this.context instanceof Activity && !((Activity) DevotionFragment.this.context).isFinishing()) {
                    new DialogPermissionSetting(DevotionFragment.this.context).show();
                } else {
                    Log.e(TAG, "Context is not valid. Unable to show DialogPermissionSetting.");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continuing without showing a rationale lets the system prompt appear straight
                // away.
                permissionToken.continuePermissionRequest();
            }
        };
        // Runs on every view creation of every page; context is already set because onAttach
        // precedes onCreateView.
        requestImageAndStoragePermissions((Activity)context, multiplePermissionsListener);

        NetworkImageView devotionImage = (NetworkImageView) view.findViewById(R.id.devotion_img);
        FrameLayout parallaxContent = (FrameLayout) view.findViewById(R.id.parallaxContent);
        ProgressBar progressLoading = (ProgressBar) view.findViewById(R.id.progress_loading);

        LinearLayout subscriptionStatusPanel = view.findViewById(R.id.panel_subscription_status);
        TextView endedTitle = view.findViewById(R.id.txt_ended_title);
        TextView endedDesc = view.findViewById(R.id.txt_ended_desc);
        Button annualPlanButton = view.findViewById(R.id.btn_buy_annual_plan);
        Button monthlyPlanButton = view.findViewById(R.id.btn_buy_monthly_plan);
        ImageView  subsStatusImage = view.findViewById(R.id.img_subs_status);
        TextView nextDayTitle = view.findViewById(R.id.next_day_title);
        LinearLayout trialBuyMonthlyPanel = view.findViewById(R.id.panel_trial_buy_monthly_plan);
        TextView trialBuyMonthlyText = view.findViewById(R.id.txt_trial_buy_monthly);
        ImageView backPrevView = view.findViewById(R.id.img_back_prev_view);
        ImageView closeDialogView = view.findViewById(R.id.img_close_dialog);

        // Back button gets top system-bar spacing as padding, close button as margin; the posted
        // block below checks whether that margin ended up non-zero.
        InsetsUtil.applySystemBarSpacing(backPrevView, InsetsUtil.Edge.TOP, InsetsUtil.SpacingType.PADDING);
        InsetsUtil.applySystemBarSpacing(closeDialogView, InsetsUtil.Edge.TOP, InsetsUtil.SpacingType.MARGIN);
        // This runs after the view is laid out. It adds half the status bar height only when no
        // top margin is set, so a margin already applied is not added to. The page may have left
        // the pager by then (context cleared), so the view's own activity is asked.
        closeDialogView.post(() -> {
            ViewGroup.LayoutParams lp = closeDialogView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                if (mp.topMargin == 0) {
                    mp.topMargin += ((BaseActivity)closeDialogView.getContext()).getStatusBarHeight()/2;
                    closeDialogView.setLayoutParams(mp);
                }
            }
        });


        // Kept in fields rather than locals because the timer runnables update them after this
        // method returns.
        devotionTimer = (ProgressBar) view.findViewById(R.id.circularProgressbar);
        devotionTimerText = (TextView) view.findViewById(R.id.timerText);


        // Field shared with launchVideo, onResume and onPause.
        videoView = (TextureVideoView) view.findViewById(R.id.dvo_video_view);

        // With no devotion, every listener and state step is skipped and the layout is returned as
        // inflated.
        if (devotion != null) {
            // Underline the trial purchase text
            trialBuyMonthlyText.setPaintFlags(trialBuyMonthlyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // Moves the host's ViewPager one page back with smooth scrolling; nothing happens when
            // the host has no pager set.
            backPrevView.setOnClickListener(v -> {
                ViewPager viewPager = ((BaseActivity)context).devotionViewPager;
                if (viewPager != null) {
                    int newPosition = viewPager.getCurrentItem() - 1;

                    if (newPosition <= viewPager.getAdapter().getCount() - 1) {
                        viewPager.setCurrentItem(newPosition, true);
                    }
                }
            });


            // One button, two jobs: in the active-subscription state, where its text is replaced
            // below, it opens an email chooser with a share message; in every other state it
            // starts the annual purchase.
            annualPlanButton.setOnClickListener(v -> {
                if (devotion.isSubscriptionActive()) {
                    // Send friend a link for the app by email
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.dvo_tell_friends_email_title));
                    // The HTML body from resources is converted to styled text before being
                    // attached.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(context.getString(R.string.dvo_tell_friends_email_body), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } else {
                    // Buy Annual Plan
                    Intent intent = new Intent(context, ProductPurchaseActivity.class);
                    // Purchase-type extra, with key and value both taken from string resources.
                    intent.putExtra(context.getString(R.string.bundle_key_purchase_type), context.getString(R.string.bundle_value_home));
                    // The chosen product is stored in the shared DataController before the host
                    // launches the purchase screen, so it is already set when that screen starts.
                    DataController.getInstance().setSelectedPurchaseableProduct(getAnnualPlanPurchaseInfo());
                    ((DashboardMainActivity) context).launchProductPurchaseFromHome(intent);
                    ((DashboardMainActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });

            // This button and the trial panel below run the same monthly purchase flow.
            monthlyPlanButton.setOnClickListener(v -> {
                // Buy Monthly Plan
                Intent intent = new Intent(context, ProductPurchaseActivity.class);
                intent.putExtra(context.getString(R.string.bundle_key_purchase_type), context.getString(R.string.bundle_value_home));
                DataController.getInstance().setSelectedPurchaseableProduct(getMonthlyPlanPurchaseInfo());
                ((DashboardMainActivity) context).launchProductPurchaseFromHome(intent);
                ((DashboardMainActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
            });

            trialBuyMonthlyPanel.setOnClickListener(v -> {
                // Buy Monthly Plan
                Intent intent = new Intent(context, ProductPurchaseActivity.class);
                intent.putExtra(context.getString(R.string.bundle_key_purchase_type), context.getString(R.string.bundle_value_home));
                DataController.getInstance().setSelectedPurchaseableProduct(getMonthlyPlanPurchaseInfo());
                ((DashboardMainActivity) context).launchProductPurchaseFromHome(intent);
                ((DashboardMainActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
            });

            // TRIAL ENDED UI FOR NON SUBSCRIBERS
            if (devotion.isTrialEnded()) {
                // Trial ended: status image, ended texts and the monthly trial panel are shown,
                // while the devotion image, parallax area and timer ring are hidden.
                backPrevView.setVisibility(VISIBLE);
                // The image URL is first looked up as a drawable name; only a positive id is
                // applied, otherwise the image set in the layout stays.
                int resId = AppUtil.getResourseId(devotion.getImageUrl(), "drawable", context.getPackageName(), context);
                if (resId > 0) {
                    subsStatusImage.setImageResource(resId);
                }
                // The title goes through HtmlCompat so markup in the string resource renders; this
                // description is set as plain text.
                endedTitle.setText(HtmlCompat.fromHtml(getString(R.string.msg_trial_ended_title), HtmlCompat.FROM_HTML_MODE_LEGACY));
                endedDesc.setText(getString(R.string.msg_trial_ended_desc));

                progressLoading.setVisibility(GONE);
                parallaxContent.setVisibility(GONE);
                devotionImage.setVisibility(GONE);
                devotionTimer.setVisibility(GONE);
                trialBuyMonthlyPanel.setVisibility(View.VISIBLE);
                monthlyPlanButton.setVisibility(GONE);
                subscriptionStatusPanel.setVisibility(VISIBLE);
            }
            // TRIAL CONTENT ACTIVE UI FOR NON SUBSCRIBERS
            else if (devotion.isOnTrialContent()) {
                // Same as trial ended but with active-trial texts, and the timer ring keeps
                // whatever visibility the layout gives it.
                backPrevView.setVisibility(VISIBLE);
                int resId = AppUtil.getResourseId(devotion.getImageUrl(), "drawable", context.getPackageName(), context);
                if (resId > 0) {
                    subsStatusImage.setImageResource(resId);
                }
                endedTitle.setText(HtmlCompat.fromHtml(getString(R.string.msg_trial_active_title), HtmlCompat.FROM_HTML_MODE_LEGACY));
                endedDesc.setText(HtmlCompat.fromHtml(getString(R.string.msg_trial_active_desc), HtmlCompat.FROM_HTML_MODE_LEGACY));

                progressLoading.setVisibility(GONE);
                parallaxContent.setVisibility(GONE);
                devotionImage.setVisibility(GONE);

                trialBuyMonthlyPanel.setVisibility(View.VISIBLE);
                monthlyPlanButton.setVisibility(GONE);
                subscriptionStatusPanel.setVisibility(VISIBLE);
            }
            // SUBSCRIPTION ENDED UI
            else if (devotion.isSubscriptionEnded()) {
                // Subscription ended swaps the trial panel for the monthly plan button.
                backPrevView.setVisibility(VISIBLE);
                int resId = AppUtil.getResourseId(devotion.getImageUrl(), "drawable", context.getPackageName(), context);
                if (resId > 0) {
                    subsStatusImage.setImageResource(resId);
                }
                endedTitle.setText(HtmlCompat.fromHtml(getString(R.string.msg_subscription_ended_title), HtmlCompat.FROM_HTML_MODE_LEGACY));
                endedDesc.setText(HtmlCompat.fromHtml(getString(R.string.msg_subcsription_ended_desc), HtmlCompat.FROM_HTML_MODE_LEGACY));

                progressLoading.setVisibility(GONE);
                parallaxContent.setVisibility(GONE);
                devotionImage.setVisibility(GONE);

                trialBuyMonthlyPanel.setVisibility(GONE);
                monthlyPlanButton.setVisibility(View.VISIBLE);
                subscriptionStatusPanel.setVisibility(VISIBLE);
            }
            else if (devotion.isSubscriptionActive()) {
                // Active subscription: no status image, the timer ring and text are shown, the
                // annual button is relabelled for the email flow, a title comes from
                // DateTimeHelper.getNextday, and the video view is shown.
                backPrevView.setVisibility(VISIBLE);
                endedTitle.setText(HtmlCompat.fromHtml(getString(R.string.msg_Subscription_active_title), HtmlCompat.FROM_HTML_MODE_LEGACY));
                endedDesc.setText(HtmlCompat.fromHtml(getString(R.string.msg_Subscription_active_desc), HtmlCompat.FROM_HTML_MODE_LEGACY));

                progressLoading.setVisibility(GONE);
                parallaxContent.setVisibility(GONE);
                devotionImage.setVisibility(GONE);
                subsStatusImage.setVisibility(GONE);
                devotionTimer.setVisibility(VISIBLE);
                devotionTimerText.setVisibility(VISIBLE);

                trialBuyMonthlyPanel.setVisibility(View.GONE);
                monthlyPlanButton.setVisibility(View.GONE);
                annualPlanButton.setVisibility(VISIBLE);
                nextDayTitle.setVisibility(VISIBLE);
                annualPlanButton.setText(context.getString(R.string.msg_Subscription_active_annual_plan));
                nextDayTitle.setText(DateTimeHelper.getNextday());
                subscriptionStatusPanel.setVisibility(VISIBLE);
                trialBuyMonthlyPanel.setVisibility(View.GONE);
                videoView.setVisibility(VISIBLE);
                // Only this state starts the video; onPause pauses it and onResume plays it again
                // under the same condition.
                launchVideo();
            }
            // DEFAULT UI FOR TRIAL AND SUBSCRIBERS
            else {
                // Default page: only the devotion image inside the parallax area; every status
                // panel, purchase control, the timer and the back button are hidden.
                backPrevView.setVisibility(GONE);
                progressLoading.setVisibility(GONE);
                parallaxContent.setVisibility(VISIBLE);
                devotionImage.setVisibility(VISIBLE);
                devotionTimer.setVisibility(GONE);
                trialBuyMonthlyPanel.setVisibility(View.GONE);
                monthlyPlanButton.setVisibility(View.GONE);
                annualPlanButton.setVisibility(GONE);
                subscriptionStatusPanel.setVisibility(GONE);
                trialBuyMonthlyPanel.setVisibility(GONE);

                // A bundled drawable matching the image name becomes the NetworkImageView's
                // default image with no URL set; otherwise Volley's shared ImageLoader fetches the
                // URL.
                int resId = AppUtil.getResourseId(devotion.getImageUrl(), "drawable", context.getPackageName(), context);
                if (resId > 0) {
                    devotionImage.setDefaultImageResId(resId);
                } else {
                    devotionImage.setImageUrl(devotion.getImageUrl(),
                            VolleyHelper.getInstance(getActivity()).getImageLoader());
                }
                // Tags the page view with a ParallaxViewHolder wrapping its image.
                view.setTag(new ParallaxViewHolder(devotionImage));

                // A tap asks the host to toggle the system UI.
                view.setOnClickListener(v -> ((DashboardMainActivity) context).toggleSystemUI());
                view.setOnLongClickListener(v -> {
                    // Shares the host's current active devotion, which need not be this page's.
                    // The link is the base share URL plus objectId for a free devotion or id
                    // otherwise, and the date is formatted by DateTimeHelper.
                    Devotion currentActiveDevotion = ((DashboardMainActivity) context).getCurrentActiveDevotion();
                    if (currentActiveDevotion != null) {
                        DialogShare dialogShare = new DialogShare(
                                (DashboardMainActivity) context,
                                getString(R.string.base_share_url) + (currentActiveDevotion.isFreeDevotion() ? currentActiveDevotion.getObjectId() : currentActiveDevotion.getId()),
                                DateTimeHelper.getddMMyyyyDateDisplay(currentActiveDevotion.getDate()), currentActiveDevotion.getImageUrl());
                        dialogShare.show();
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                });
            }
        }
        return view;
    }


    /**
     * Download callback handed to BasicImageDownloader by downloadImageToLocal; only completion
     * has a body.
     */
    public BasicImageDownloader.OnImageLoaderListener imageDownloadedListener = new BasicImageDownloader.OnImageLoaderListener() {
        @Override
        public void onError(BasicImageDownloader.ImageError error) {
        }

        @Override
        public void onProgressChange(int percent) {
        }

        @Override
        public void onComplete(Bitmap result) {
            // Saves the bitmap through PhotoUtils with fixed title and description, then closes
            // the host's progress dialog opened for the download and confirms with a toast.
            PhotoUtils.insertImage(context.getContentResolver(), result, "abc", "abc");
            ((DashboardMainActivity) context).dismissProgressDialog();
            Toast.makeText(context, context.getString(R.string.download_img_success), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Opens the host's progress dialog first. A bundled drawable with this name is copied to the
     * gallery at once; any other name goes to the downloader, whose listener closes the dialog on
     * completion.
     */
    private void downloadImageToLocal(String imageName) {
        ((DashboardMainActivity) context).showProgressDialog();
        BasicImageDownloader downloader = new BasicImageDownloader(imageDownloadedListener);
        int resId = AppUtil.getResourseId(imageName, "drawable", context.getPackageName(), context);
        if (resId > 0) {
            Uri uri = PhotoUtils.ResourceToUri(context, resId);
            try {
                // Decodes the drawable through MediaStore from the resource Uri built by
                // PhotoUtils; an IOException is only logged.
                Bitmap result = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                PhotoUtils.insertImage(context.getContentResolver(), result, "abc", "abc");
                ((DashboardMainActivity) context).dismissProgressDialog();
                Toast.makeText(context, context.getString(R.string.download_img_success), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Log.e(TAG, "Failed to copy devotion image to gallery", e);
            }
        } else {
            downloader.download(imageName, false);
        }
    }

    /**
     * Lets the host read which devotion this page shows.
     */
    public Devotion getDevotion() {
        return devotion;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so code that runs after onCreateView, such as click listeners and runnables, can
        // reach the host.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops holding the activity; code using context after this sees
        // null.
        this.context = null;
    }

    /**
     * Builds the annual product from string resources and marks it as a subscription; both
     * getString forms need the fragment attached.
     */
    private PurchaseInfo getAnnualPlanPurchaseInfo() {
        PurchaseInfo pInfo = new PurchaseInfo();
        pInfo.setTitle(context.getString(R.string.product_annual_plan_title));
        pInfo.setSubtitle(context.getString(R.string.product_annual_plan_subtitle));
        pInfo.setDescription(context.getString(R.string.product_annual_plan_desc));
        pInfo.setBundleId(getString(R.string.product_annaul_bundle_id));
        pInfo.setPrice(getString(R.string.product_annual_plan_price));
        pInfo.setImageResourceName(getString(R.string.product_annual_image_resource_name));
        pInfo.setIsSubscriptionType(true);
        return pInfo;
    }

    /**
     * Monthly counterpart of the annual builder, filling the same fields from the monthly
     * resources.
     */
    private PurchaseInfo getMonthlyPlanPurchaseInfo() {
        PurchaseInfo pInfo = new PurchaseInfo();
        pInfo.setTitle(context.getString(R.string.product_monthly_plan_title));
        pInfo.setSubtitle(context.getString(R.string.product_monthly_plan_subtitle));
        pInfo.setDescription(context.getString(R.string.product_monthly_plan_desc));
        pInfo.setBundleId(getString(R.string.product_monthly_bundle_id));
        pInfo.setPrice(getString(R.string.product_monthly_plan_price));
        pInfo.setImageResourceName(getString(R.string.product_monthly_image_resource_name));
        pInfo.setIsSubscriptionType(true);
        return pInfo;
    }

    /**
     * Needs the fragment attached, since getActivity supplies the controller context, the package
     * name for the resource URI and the data source context.
     */
    private void launchVideo() {
        mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        // Build a uri for the bundled promo video
        videoUri = Uri.parse("android.resource://" + getActivity().getPackageName()+ "/" + R.raw.dvo_promo_video);

        // Center-crop scaling fills the view, looping restarts the clip at its end, and play
        // starts it right away.
        videoView.setDataSource(getActivity(), videoUri);
        videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        videoView.setLooping(true);
        videoView.play();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending posts of either runnable from the shared Handler so they stop touching
        // views, then resets both flags.
        if(isDevotionBackgndTimerRun)
            mHandler.removeCallbacks(devotionBackgndTimer);
        isDevotionBackgndTimerRun = false;
        if(isDevotionBackgndTimerAnimationRun)
            mHandler.removeCallbacks(devotionBackgndTimerAnimation);
        isDevotionBackgndTimerAnimationRun = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback only in the state that started it; videoView is assigned in
        // onCreateView, so this relies on the view having been created.
        if (devotion != null && devotion.isSubscriptionActive()) {
            videoView.play();
        }
    }

    @Override
    public void onPause() {
        if (context == null) {
            return;
        }
        super.onPause();
        // Pauses only in the active-subscription state, matching onResume.
        if (devotion != null && devotion.isSubscriptionActive()) {
            videoView.pause();
        }
    }

    /**
     * Boolean objects shared by the runnables and onDestroy: isDevotionBackgndTimerRun is set on
     * the first countdown tick and cleared only in onDestroy, while
     * isDevotionBackgndTimerAnimationRun marks a sweep in progress.
     */
    public Boolean toggle = false, isDevotionBackgndTimerRun = false, isDevotionBackgndTimerAnimationRun = false;
    /**
     * Each run reads AppUtil.getToNextDayRaw, shows a day minus that value as three colon-joined
     * fields, and sets the ring to the value over 864,000. Example: 43,200,000 gives progress 50
     * and formats 43,200,000 ms.
     */
    public Runnable devotionBackgndTimer = new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            isDevotionBackgndTimerRun = true;
            String[] components = AppUtil.splitToComponentTimes((long) (dayInMillisSeconds - AppUtil.getToNextDayRaw()));
            String hms = components[0] + ":" + components[1] + ":" + components[2];
            devotionTimer.setProgress((int) (AppUtil.getToNextDayRaw() / dayInSecondsMultiTen));
            devotionTimerText.setText(hms);

            // Reposting itself keeps the loop running until onDestroy removes it.
            mHandler.postDelayed(this, textFreq);
        }
    };

    /**
     * Sweep shown before the countdown: every 10 ms it advances the ring from 0 and counts the
     * text up toward the current value, then hands over to devotionBackgndTimer.
     */
    public Runnable devotionBackgndTimerAnimation = new Runnable() {
        @SuppressLint("DefaultLocale")
        int i = 0;int nextday = 0;
        @Override
        public void run() {
            // First tick of a sweep: removes any pending countdown post so the two loops do not
            // both write the views, and snapshots the raw value as an int so the sweep has a fixed
            // target.
            if(!isDevotionBackgndTimerAnimationRun){
                mHandler.removeCallbacks(devotionBackgndTimer);
                i = 0;nextday = (int) AppUtil.getToNextDayRaw();
            }
            isDevotionBackgndTimerAnimationRun = true;
            // Step count is the integer quotient by 864,000; a raw value under 864,000 gives 0
            // steps and goes straight to the countdown.
            int divider = nextday / dayInSecondsMultiTen;

            if (i < divider) {
                devotionTimer.setProgress(i);
                // Text at step i is i times the gap to a full day over the step count. Example:
                // nextday 43,200,000 gives 50 steps; step 1 shows 864,000 ms and step 50 shows
                // 43,200,000 ms. The ring reaches 49 here, and the countdown then sets it to about
                // 50.
                long timeVal = (long) (++i * (dayInMillisSeconds - nextday)/ divider);

                String[] components = AppUtil.splitToComponentTimes(timeVal);
                String hms = components[0] + ":" + components[1] + ":" + components[2];
                devotionTimerText.setText(hms);
                mHandler.postDelayed(this, animFreq);
                // On API 30 only, each tick also hides the host's devotion action button and
                // action bar, which needs a BaseActivity host with a support action bar.
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    ((BaseActivity) context).viewDevotionActionBtn.setVisibility(View.GONE);
                    ((BaseActivity)context).getSupportActionBar().hide();
                }
            }else{
                // Clearing the flag makes the next run start a fresh sweep; calling the countdown
                // directly shows its first value without a one-second gap.
                mHandler.removeCallbacks(this);
                isDevotionBackgndTimerAnimationRun = false;
                devotionBackgndTimer.run();
            }
        }
    };



}
