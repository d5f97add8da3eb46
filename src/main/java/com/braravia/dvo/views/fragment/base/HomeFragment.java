/*
 * Builds the home screen's devotion pager inside DashboardMainActivity. On view creation it sets
 * up the host toolbar, resets and reconfigures reminders, and then fills the pager. The devotions
 * come either from a list already held by DataController or from a dashboard network request. The
 * pager, adapter, current list and scrolled devotion are all kept in fields of the host activity,
 * so the activity and this fragment share that state. Cached, fetched and local fallback lists all
 * end in loadDevotionContent. The action button opens the content screen through a launcher
 * registered in onCreate.
 */
package com.braravia.dvo.views.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.util.NotificationHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.widget.DialogSubscriptionStatus;
import com.braravia.dvo.helpers.widget.ParallaxTransform;
import com.braravia.dvo.viewmodels.data.DevotionAdapter;
import com.braravia.dvo.viewmodels.data.DevotionDataSource;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.DashboardContentRequest;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.DevotionContentActivity;
import com.braravia.dvo.views.fragment.DevotionFragment;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class {@link HomeFragment} extends {@link BaseFragment}
 */
public class HomeFragment extends BaseFragment {

    private final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Host captured in onAttach and cast to DashboardMainActivity or BaseActivity throughout, so
     * the fragment only works when attached to a DashboardMainActivity; it stays null before
     * onAttach.
     */
    private Context context;
    /**
     * Launcher for the devotion content screen; its result is routed to
     * handleDevotionContentResult.
     */
    private ActivityResultLauncher<Intent> devotionContentLauncher;

    /**
     * Registers the launcher used to open the devotion content screen.
     *
     * @param savedInstanceState Saved states before rotation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen here, before the fragment is started, because the androidx
        // result API rejects registering a launcher once the lifecycle has reached STARTED.
        devotionContentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleDevotionContentResult);
    }

    /**
     * @param inflater The {@code LayoutInflater} used to inflate the fragment's {@link View}s
     * @param container The {@link ViewGroup} which will become the parent of this {@link View}
     * @param savedInstanceState The information in the bundle will be sent back to the controller
     * @return The created {@link View}
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        ((DashboardMainActivity)context).setupToolbar("", true);

        ((DashboardMainActivity)context).setToolbarTitle(((DashboardMainActivity)context).toolbar, "");

        ((DashboardMainActivity)context).currentActiveFragment = this;

        // Updates toolbar menu options
        ((DashboardMainActivity)context).invalidateOptionsMenu();

        DataController.getInstance().getTodayFreeDevotion(context);

        // Must run before loadDevotionContent, which reads the pager that this call stores into
        // the host activity.
        initializeComponents(view);
        ((DashboardMainActivity) context).toggleSystemUI();

        // Reset all reminders
        CacheManager.setDailyAppNotOpenReminder(context, 0);
        // Both reminder counters are set back to zero before the branch below schedules exactly
        // one of the two reminder kinds.
        CacheManager.setTrialExpiredReminderDays(context, 0);

        // Configure reminders depending on whether the user is active
        User user = CacheManager.getCachedLoginUser(context);
        // A user counts as active only if the cached user exists and its active flag equals "true"
        // ignoring case; a null user or any other value takes the trial-expired branch.
        if(user != null && "true".equalsIgnoreCase(user.getActiveUser())) {
            // For active users the app-open reminder is configured and the trial-expired one
            // cancelled; the else branch does the reverse, so the two never stay scheduled
            // together from here.
            NotificationHelper.getInstance().configureAppOpenReminder(context, null);
            NotificationHelper.getInstance().cancelTrialExpiredReminder(context);
        } else {
            NotificationHelper.getInstance().configureTrialExpiredReminder(context, null);
            NotificationHelper.getInstance().cancelAppOpenReminder(context);
        }

        // Use the cached home devotions if present, else request them
        List<Devotion> devotions = DataController.getInstance().homeDevotionList;
        // A non-empty list already held in DataController is shown directly without a network
        // call.
        if(devotions != null && !devotions.isEmpty()) {
            loadDevotionContent(devotions);
            ((BaseActivity)context).invalidateOptionsMenu();
            // The last entry is treated as the status item, which onRequestSuccess appends after
            // the real devotions; the subscription dialog opens only when that item marks the
            // subscription or trial as ended.
            Devotion lastDevotion = devotions.get(devotions.size()-1);
            if (lastDevotion.isSubscriptionEnded() || lastDevotion.isTrialEnded()) {
                new DialogSubscriptionStatus((DashboardMainActivity) context, lastDevotion);
            }
            // Clearing the shared list makes the cached path a one-time shortcut, so the next view
            // creation goes back to the network request.
            DataController.getInstance().homeDevotionList = null;
        } else {
            // A null or empty cached list falls through to the dashboard request, whose listener
            // calls loadDevotionContent later.
            getDashboardDevotionContentRequest();
        }

        return view;
    }

    /**
     * Shared sink for every devotion source: it stores the list on the host, builds a
     * DevotionAdapter on the child fragment manager, positions the pager and attaches a page
     * listener that keeps the host's title, menu and scrolled item in step with the visible page.
     */
    private void loadDevotionContent(List<Devotion> devotions) {
        // Network callbacks can arrive after the fragment is detached; without this guard
        // getChildFragmentManager would fail.
        if(!isAdded()) {
            return;
        }
        ((BaseActivity) context).freeDevotionList = devotions;
        // After storing the list, an empty or null list leaves the pager without an adapter and
        // adds no page listener.
        if(((DashboardMainActivity) context).freeDevotionList == null
                || ((DashboardMainActivity) context).freeDevotionList.isEmpty()) {
            return;
        }

        // setup adapter and add devotion
        ((DashboardMainActivity) context).devotionImageAdapter = new DevotionAdapter(
                getChildFragmentManager(), ((DashboardMainActivity) context).freeDevotionList);
        ((DashboardMainActivity) context).devotionViewPager.setAdapter(((DashboardMainActivity) context).devotionImageAdapter);
        ((DashboardMainActivity) context).devotionImageAdapter.notifyDataSetChanged();

        // start on the second to last page, the last page being the status item
        int size = ((BaseActivity) context).freeDevotionList.size();
        // With 5 items (4 devotions plus the status item) the pager opens on index 3 and the final
        // index is 4; with 1 item both clamp to 0 instead of going negative.
        final int lastDevotionIndex = Math.max(0, size - 2);
        final int finalPageIndex = Math.max(0, size - 1);
        ((DashboardMainActivity) context).scrolledDevotionItem = ((BaseActivity) context).freeDevotionList.get(lastDevotionIndex);

        ((DashboardMainActivity) context).devotionViewPager.setCurrentItem(lastDevotionIndex);

        // A null or empty label is passed through unchanged so toUpperCase is never called on
        // null.
        String upperString = StringUtil.isNullOrEmpty(((DashboardMainActivity) context).scrolledDevotionItem.getSermonLabel0())
                ? ((DashboardMainActivity) context).scrolledDevotionItem.getSermonLabel0()
                : ((DashboardMainActivity) context).scrolledDevotionItem.getSermonLabel0().toUpperCase();
        ((DashboardMainActivity) context).setToolbarTitle(((DashboardMainActivity) context).toolbar, upperString);

        ((DashboardMainActivity) context).devotionViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    // Records the selected page on the host and refreshes the toolbar title and
                    // options menu for that page's devotion.
                    @Override
                    public void onPageSelected(int position) {
                        ((DashboardMainActivity) context).fragmentPosition = position;
                        ((DashboardMainActivity) context).scrolledDevotionItem = ((DashboardMainActivity) context).freeDevotionList.get(position);

                        // Same null-safe uppercasing as in loadDevotionContent, applied to the
                        // newly selected page.
                        String upperString = StringUtil.isNullOrEmpty(((DashboardMainActivity) context).scrolledDevotionItem.getSermonLabel0())
                                ? ((DashboardMainActivity) context).scrolledDevotionItem.getSermonLabel0()
                                : ((DashboardMainActivity) context).scrolledDevotionItem.getSermonLabel0().toUpperCase();
                        ((DashboardMainActivity) context).setToolbarTitle(((DashboardMainActivity) context).toolbar, upperString);
                        ((DashboardMainActivity) context).invalidateOptionsMenu();

                        // Targets the page right after the starting one, capped at the last index:
                        // with 5 items that is page 4; with 1 item min(0, 1) gives page 0.
                        if (position == Math.min(finalPageIndex, lastDevotionIndex + 1)) {
                            // Run the wallpaper animation of the fragment on this page if it has not run yet
                            DevotionAdapter adapter = (DevotionAdapter)((DashboardMainActivity) context).devotionViewPager.getAdapter();
                            // The adapter is read back from the pager and may be null, so it is
                            // checked before looking up the page's fragment.
                            if (adapter != null) {
                                DevotionFragment fragment = adapter.getFragmentAtPosition(position);
                                // The fragment may not exist yet, and the flag keeps the wallpaper
                                // animation from being started again once it has run.
                                if (fragment != null && !fragment.isDevotionBackgndTimerAnimationRun) {
                                    fragment.devotionBackgndTimerAnimation.run();
                                }
                            }
                        }
                    }

                    // Uses the pager's current item rather than the scrolled position argument, so
                    // during a drag the scrolled devotion stays on the selected page until the
                    // selection changes.
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Keep the scrolled devotion in sync with the current page
                        int currentPagePosition = ((DashboardMainActivity) context).devotionViewPager.getCurrentItem();
                        DevotionAdapter adapter = (DevotionAdapter)((DashboardMainActivity) context).devotionViewPager.getAdapter();
                        // Scroll callbacks can fire before an adapter is set; returning here
                        // leaves the previous scrolled item in place.
                        if (adapter == null) {
                            return;
                        }
                        ((DashboardMainActivity) context).scrolledDevotionItem = adapter.getItemAtPosition(currentPagePosition);
                    }

                    // Re-hides the system bars on every scroll state change, since dragging can
                    // bring them back.
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        ((DashboardMainActivity) context).hideNavigationBarAndStatusBar();
                    }
                });
    }

    /**
     * Method to initialize all the component in view given in onCreateMethod
     * @param view View
     */
    private void initializeComponents(View view) {
        // Instantiate ViewPager and Adapter.
        ((DashboardMainActivity)context).devotionViewPager = view.findViewById(R.id.devotion_view_pager);
        ((DashboardMainActivity)context).viewDevotionActionBtn = view.findViewById(R.id.action_btn);
        ((DashboardMainActivity)context).viewDevotionActionBtn.setOnClickListener(clickedView -> {
            // The intent carries no extras; the chosen devotion reaches the content screen only
            // through DataController.saveSelectedDevotion below.
            Intent intent = new Intent(context, DevotionContentActivity.class);
            Devotion currentActiveDevotion = ((DashboardMainActivity)context).getCurrentActiveDevotion();
            // Nothing opens when no devotion is active or when the active page is the
            // subscription-ended, trial-ended or trial-content item.
            if(currentActiveDevotion == null
                    || currentActiveDevotion.isSubscriptionEnded()
                    || currentActiveDevotion.isTrialEnded()
                    || currentActiveDevotion.isOnTrialContent()) {
                return;
            }
            // Save the devotion object to data controller
            DataController.getInstance().saveSelectedDevotion(currentActiveDevotion);

            // Track the event, then launch devotion content activity
            String devotionDate = DateTimeHelper.getddMMyyyyDateDisplay(currentActiveDevotion.getDate());

            // The tracked event carries the devotion's display date, stored under the key
            // "Devotion" and also passed as the event label.
            Map<String, String> properties = new HashMap<>();
            properties.put("Devotion", devotionDate);
            DVOApplication application = ((DVOApplication)context.getApplicationContext());
            application.trackEventWithProperties(Constant.CATEGORY_HOME,
                    String.format(Constant.EVENT_NAME, Constant.CATEGORY_HOME, Constant.HOME_READ_DEVOTIONAL),
                    devotionDate, properties);
            // Opening through the launcher lets handleDevotionContentResult refresh the menu when
            // the content screen returns.
            devotionContentLauncher.launch(intent);
        });
        ((DashboardMainActivity)context).devotionViewPager.setPageTransformer(false, new ParallaxTransform());
    }

    /**
     * Method to send request for dashboard API to fetch the devotions
     */
    public void getDashboardDevotionContentRequest() {
        // Show progress while fetching the devotions
        showProgressDialog();

        // The request is built with the host context and run on the host activity's SpiceManager;
        // GetDashboardContentRequestListener handles its outcome.
        DashboardContentRequest request = new DashboardContentRequest(context);
        // Retry behaviour comes from the shared AppUtil policy rather than the request's default.
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        ((BaseActivity) context).getSpiceManager((BaseActivity) context).execute(
                request, null,-1L, new GetDashboardContentRequestListener());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The menu is refreshed only for RESULT_OK while the fragment is still added; the host is
     * re-read from getActivity instead of the stored context.
     */
    private void handleDevotionContentResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && isAdded()) {
            Activity activity = getActivity();
            if (activity instanceof DashboardMainActivity) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Class {@link GetDashboardContentRequestListener} implements {@link RequestListener<Devotion[]>}
     */
    private class GetDashboardContentRequestListener implements RequestListener<Devotion[]> {

        /**
         * Method call if network request {@link DashboardContentRequest} fails
         * @param spiceException SpiceException
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Guards against a late failure callback after detach, when getString and dialogs
            // would fail.
            if(!isAdded()) {
                return;
            }
            dismissProgressDialog();
            // The error text is uppercased and compared with the unauthorized status string; a
            // match ends the session, and any other failure shows an alert and falls back to local
            // free devotions.
            if((AppUtil.getSpiceRequestExceptionMsg(context, spiceException).toUpperCase()).equals(getString(R.string.status_unauthorized))) {
                ((BaseActivity)context).sessionExpiredLogoutUser();
            } else {
                String errorMsg = AppUtil.getSpiceRequestExceptionMsg(context, spiceException);
                createAlertDialog(context, errorMsg);
                // The pager is still filled with the locally loaded free devotions, so the screen
                // is not left empty when the request fails.
                List<Devotion> freeDevotions = DevotionDataSource.loadFreeDevotions(context);
                loadDevotionContent(freeDevotions);
            }
        }

        /**
         * Method call if network request {@link DashboardContentRequest} Success
         * @param devotionListResponse Devotion list response
         */
        @Override
        public void onRequestSuccess(Devotion[] devotionListResponse) {
            // Guards against a late success callback after detach, as in onRequestFailure.
            if(!isAdded()) {
                return;
            }
            dismissProgressDialog();
            List<Devotion> homeDevotionList;
            // A null or empty response, or one whose first element carries an error message, is
            // replaced by the local free devotions, and no status item is appended in that case.
            if (devotionListResponse == null || devotionListResponse.length <= 0
                    || !StringUtil.isNullOrEmpty(devotionListResponse[0].getErrorMsg())) {
                homeDevotionList = DevotionDataSource.loadFreeDevotions(context);
            } else {
                homeDevotionList = new ArrayList<>(Arrays.asList(devotionListResponse));
                // Exactly one status item is appended after the real devotions: code 0 adds the
                // subscription-ended item, 2 adds the trial-ended item, and any other value adds
                // the active-subscription item.
                int subscriptionStatus = AppUtil.isSubscriptionExpires(context);
                if(subscriptionStatus == 0) {
                    Devotion subscriptionEndedItem = new Devotion();
                    subscriptionEndedItem.setIsSubscriptionEnded(true);
                    subscriptionEndedItem.setImageUrl(context.getString(R.string.product_subscription_ended_img_resource_name));
                    homeDevotionList.add(subscriptionEndedItem);
                } else if (subscriptionStatus == 2) {
                    Devotion trialEndedItem = new Devotion();
                    trialEndedItem.setIsTrialEnded(true);
                    trialEndedItem.setImageUrl(context.getString(R.string.product_trial_ended_img_resource_name));
                    homeDevotionList.add(trialEndedItem);
                } else {
                    Devotion subscribedItem = new Devotion();
                    subscribedItem.setIsSubscriptionActive(true);
                    subscribedItem.setImageUrl(context.getString(R.string.product_trial_ended_img_resource_name));
                    homeDevotionList.add(subscribedItem);
                }
            }
            // The finished list goes through loadDevotionContent, which opens on the page before
            // the appended status item.
            loadDevotionContent(homeDevotionList);
            ((BaseActivity)context).invalidateOptionsMenu();
        }
    }
}
