/*
 * Holds process-wide app state behind one lazily created instance: the selected devotion, the
 * cached free-devotion list, the favourites maps, purchase listings and weak references to
 * side-menu and favourites-screen views. A favourite toggle goes through saveDevotionToFavourite.
 * It updates the on-screen favourites adapter and its empty or grid view, then flips the entry in
 * the favourites map and tells the BaseActivity. Finally it queues a copy of the map to be cached
 * on one background thread. Views are held weakly, so each view getter can return null once a view
 * is collected or was never set.
 */
package com.braravia.dvo.helpers.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.data.DevotionDataSource;
import com.braravia.dvo.viewmodels.data.FavouriteAdapter;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.ProductInfo;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataController {

    private static final String TAG = "DataController";

    private static DataController dataController = null;
    public static final int FREE_TRIALS_COLLECTION = 333333;
    /**
     * Keyed by the same id rule as the favourites map; saveDevotionToFavourite toggles entries
     * here only to drive the on-screen adapter, apart from the favouriteDevotionMap that is
     * cached.
     */
    public HashMap<String, Devotion> favouriteListMap = new HashMap<>();
    public List<Devotion> homeDevotionList;
    private Devotion selectedDevotion;
    private List<Devotion> freeDevotionList;
    /**
     * Loaded from CacheManager on first use; after each toggle a copy of this map is what gets
     * written back to cache.
     */
    private Map<String, Devotion> favouriteDevotionMap;
    private Map<String, ProductInfo[]> halfYearArchiveMapping;
    private List<ProductInfo> collectionProductListing;
    private PurchaseInfo selectedPurchaseableProduct;
    public File capturedPhoto;
    private Uri bitmapUri;
    /**
     * One worker thread, so cache writes run one at a time in the order they were queued.
     */
    private final ExecutorService favouriteCacheExecutor = Executors.newSingleThreadExecutor();
    /**
     * Views and the adapter are held weakly so this long-lived instance does not keep a finished
     * screen in memory.
     */
    private WeakReference<TextView> sideMenuTitleTextViewRef;
    private WeakReference<TextView> sideMenuPlanDescRef;
    private WeakReference<ImageView> sideMenuCoverPhotoImageViewRef;
    private WeakReference<ImageView> sideMenuProfilePhotoImgViewRef;
    private WeakReference<FavouriteAdapter> favouriteAdapterRef;
    private WeakReference<RelativeLayout> emptyFavouriteViewRef;
    private WeakReference<GridView> favouriteGridViewRef;

    private DataController() {
    }

    /**
     * The instance is made on the first call and every later call gets the same one; the null
     * check has no locking.
     */
    public static DataController getInstance() {
        if (dataController == null) {
            dataController = new DataController();
        }

        return dataController;
    }

    public Uri getBitmapUri() {
        return bitmapUri;
    }

    public void setBitmapUri(Uri bitmapUri) {
        this.bitmapUri = bitmapUri;
    }

    public void saveSelectedDevotion(Devotion devotion) {
        selectedDevotion = devotion;
    }

    public Devotion getSelectedDevotion() {
        return (selectedDevotion);
    }

    /**
     * Loaded on the first call and then returned as the same list for the life of the instance, so
     * later changes in the data source are not seen here.
     */
    public List<Devotion> getFreeDevotionList(Context context) {
        if (freeDevotionList == null)
            freeDevotionList = DevotionDataSource.loadFreeDevotions(context);

        return freeDevotionList;
    }

    /**
     * Builds a new list from the favourites map's values in HashMap iteration order, which is
     * unsorted; a null or empty map gives an empty list. Going through getFavouriteDevotionMap
     * means this call may load the map from cache.
     */
    public List<Devotion> loadLocalFavouriteList(Context context) {
        List<Devotion> list = new ArrayList<>();
        Map<String, Devotion> devotionList = DataController.getInstance().getFavouriteDevotionMap(context);
        if (devotionList != null && !devotionList.isEmpty()) {
            for (Map.Entry<String, Devotion> entry : devotionList.entrySet()) {
                Devotion devotion = entry.getValue();
                list.add(devotion);
            }
        }
        return list;
    }

    /**
     * Toggles a devotion's favourite state: an id not yet in the favourites map is added,
     * otherwise it is removed. The id is the object id, or the numeric id as text when the object
     * id is null; an empty id or "0" makes the call do nothing. The context must be a
     * BaseActivity, since the add and remove paths cast it.
     */
    public void saveDevotionToFavourite(Context context, Devotion devotion) {
        if (devotion != null) {

            String id = devotion.getObjectId();
            if (id == null) {
                id = String.valueOf(devotion.getId());
            }

            if (StringUtil.isNullOrEmpty(id) || id.equals("0"))
                return;

            // Runs only while a favourites adapter is registered, and keeps the grid and the
            // empty-state view in step with the toggle.
            FavouriteAdapter adapter = DataController.getInstance().getFavouriteAdapter();
            if (adapter != null) {
                HashMap<String, Devotion> list = DataController.getInstance().favouriteListMap;
                if (list == null) {
                    list = new HashMap<>();
                }
                // Item not present previously
                if (!list.containsKey(id)) {
                    list.put(id, devotion);
                } else {
                    list.remove(id);
                }
                // The adapter gets a fresh list copied from the map values, so it does not see
                // later map changes until the next toggle.
                adapter.setAdapterData(new ArrayList<Devotion>(list.values()));
                adapter.notifyDataSetChanged();
                // An empty map shows the empty-state layout and hides the grid; a non-empty one
                // does the reverse.
                boolean listIsEmpty = list.isEmpty();

                RelativeLayout emptyFavView = DataController.getInstance().getEmptyFavouriteView();
                if (emptyFavView != null) {
                    emptyFavView.setVisibility(listIsEmpty ? View.VISIBLE : View.GONE);
                }

                GridView gridView = DataController.getInstance().getFavouriteGridView();
                if (gridView != null) {
                    gridView.setVisibility(listIsEmpty ? View.GONE : View.VISIBLE);
                }
            }

            // Item not present previously
            if (!getFavouriteDevotionMap(context).containsKey(id)) {
                DataController.getInstance().addDevotionToFavourite(context, devotion);

                Toast.makeText(context, context.getString(R.string.msg_added_to_favourites), Toast.LENGTH_SHORT).show();

                String formattedDate = DateTimeHelper.getddMMyyyyDateDisplay(devotion.getDate());

                Map<String, String> eventAttr = new HashMap<>();
                eventAttr.put("Devotion", formattedDate);

                ((DVOApplication) context.getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_HOME, String.format(Constant.EVENT_NAME, Constant.CATEGORY_HOME, Constant.HOME_ADD_FAVOURITE), formattedDate, eventAttr);
            } else {

                DataController.getInstance().removeDevotionFromFavourite(context, devotion);

                Toast.makeText(context, context.getString(R.string.msg_removed_from_favourites), Toast.LENGTH_SHORT).show();
                ((DVOApplication) context.getApplicationContext()).trackEvent(Constant.CATEGORY_HOME, String.format(Constant.EVENT_NAME, Constant.CATEGORY_HOME, Constant.HOME_REMOVE_FAVOURITE), DateTimeHelper.getddMMyyyyDateDisplay(devotion.getDate()));
            }
        }
    }

    /**
     * Loads the map from cache if needed, stores the devotion under the same id rule, asks the
     * BaseActivity to send the add request, then queues the cache write. If the cache gives back
     * null, nothing happens.
     */
    private void addDevotionToFavourite(Context context, Devotion devotion) {
        if (favouriteDevotionMap == null) {
            favouriteDevotionMap = loadCachedDevotionFavouriteList(context);
        }
        if (devotion != null && favouriteDevotionMap != null) {
            String id = devotion.getObjectId();
            if (devotion.getObjectId() == null) {
                id = String.valueOf(devotion.getId());
            }
            favouriteDevotionMap.put(id, devotion);

            ((BaseActivity) context).favouriteAddRequest(context, id);

            executeUpdateDevotionFavouriteTask(context, favouriteDevotionMap);
        }
    }

    /**
     * Same steps as addDevotionToFavourite; removing an absent id leaves the map as it was, but
     * the remove request and the cache write still go out.
     */
    private void removeDevotionFromFavourite(Context context, Devotion devotion) {
        if (favouriteDevotionMap == null) {
            favouriteDevotionMap = loadCachedDevotionFavouriteList(context);
        }
        if (devotion != null && favouriteDevotionMap != null) {
            String id = devotion.getObjectId();
            if (devotion.getObjectId() == null) {
                id = String.valueOf(devotion.getId());
            }
            favouriteDevotionMap.remove(id);

            ((BaseActivity) context).favouriteRemoveRequest(context, id);

            executeUpdateDevotionFavouriteTask(context, favouriteDevotionMap);
        }
    }

    /**
     * Returns the live map, not a copy, so a caller that changes it changes this controller's
     * state.
     */
    public Map<String, Devotion> getFavouriteDevotionMap(Context context) {
        if (favouriteDevotionMap == null) {
            favouriteDevotionMap = CacheManager.getCachedDevotionFavouriteMap(context);
        }
        return favouriteDevotionMap;
    }

    /**
     * Setting null makes the next getFavouriteDevotionMap call reload the map from cache.
     */
    public void setFavouriteDevotionMap(Map<String, Devotion> favouriteDevotionMap) {
        this.favouriteDevotionMap = favouriteDevotionMap;

    }

    /**
     * Reloads the free devotions on every call, unlike getFreeDevotionList. The last entry counts
     * as today's. When it is trial content or its trial has ended and there are at least two
     * entries, the one before it is returned. With three entries and trial content last, the
     * second is returned; a single entry is returned whatever its trial state. An empty list gives
     * null.
     */
    public Devotion getTodayFreeDevotion(Context context) {
        List<Devotion> freeDevotionList = DevotionDataSource.loadFreeDevotions(context);
        if (!freeDevotionList.isEmpty()) {
            Devotion todaysDevotion = freeDevotionList.get(freeDevotionList.size() - 1);

            if (freeDevotionList.size() >= 2) {
                Devotion secondLastDevotion = freeDevotionList.get(freeDevotionList.size() - 2);

                if (todaysDevotion.isOnTrialContent() || todaysDevotion.isTrialEnded()) {
                    return secondLastDevotion;
                }
            }

            return todaysDevotion;
        }

        return null;
    }

    /**
     * Only the application context is captured, so the queued task does not hold an activity. A
     * null context turns the task into a no-op. Failures are logged, not rethrown. The task writes
     * a copy, as the caller's map goes on changing on the UI thread.
     */
    public void executeUpdateDevotionFavouriteTask(Context context, final Map<String, Devotion> favouriteMap) {
        final Context appContext = context != null ? context.getApplicationContext() : null;
        final Map<String, Devotion> favouriteCopy = new HashMap<>(favouriteMap);
        // With one worker thread, copies queued by quick successive toggles are written in order,
        // so the last one queued is what stays cached.
        favouriteCacheExecutor.execute(() -> {
            if (appContext != null) {
                try {
                    CacheManager.cacheDevotionFavouriteMap(appContext, favouriteCopy);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to cache favourite map", e);
                }
            }
        });
    }

    /**
     * Reads the same cache as getFavouriteDevotionMap but leaves assigning the field to its
     * callers.
     */
    private Map<String, Devotion> loadCachedDevotionFavouriteList(Context context) {
        return CacheManager.getCachedDevotionFavouriteMap(context);
    }

    public Map<String, ProductInfo[]> getHalfYearArchiveMapping() {
        return halfYearArchiveMapping;
    }

    public void setHalfYearArchiveMapping(Map<String, ProductInfo[]> halfYearArchiveMapping) {
        this.halfYearArchiveMapping = halfYearArchiveMapping;
    }

    public List<ProductInfo> getCollectionProductListing() {
        return collectionProductListing;
    }

    public void setCollectionProductListing(List<ProductInfo> collectionProductListing) {
        this.collectionProductListing = collectionProductListing;
    }

    public PurchaseInfo getSelectedPurchaseableProduct() {
        return selectedPurchaseableProduct;
    }

    public void setSelectedPurchaseableProduct(PurchaseInfo selectedPurchaseableProduct) {
        this.selectedPurchaseableProduct = selectedPurchaseableProduct;
    }

    public void setSideMenuTitleTextView(TextView view) {
        // Passing null clears the reference; every view and adapter setter below follows the same
        // pattern.
        this.sideMenuTitleTextViewRef = view != null ? new WeakReference<>(view) : null;
    }

    public TextView getSideMenuTitleTextView() {
        // Gives null when nothing was set or the view has since been garbage-collected, so callers
        // must check.
        return sideMenuTitleTextViewRef != null ? sideMenuTitleTextViewRef.get() : null;
    }

    public void setSideMenuPlanDesc(TextView view) {
        this.sideMenuPlanDescRef = view != null ? new WeakReference<>(view) : null;
    }

    public TextView getSideMenuPlanDesc() {
        return sideMenuPlanDescRef != null ? sideMenuPlanDescRef.get() : null;
    }

    public void setSideMenuCoverPhotoImageView(ImageView view) {
        this.sideMenuCoverPhotoImageViewRef = view != null ? new WeakReference<>(view) : null;
    }

    public ImageView getSideMenuCoverPhotoImageView() {
        return sideMenuCoverPhotoImageViewRef != null ? sideMenuCoverPhotoImageViewRef.get() : null;
    }

    public void setSideMenuProfilePhotoImgView(ImageView view) {
        this.sideMenuProfilePhotoImgViewRef = view != null ? new WeakReference<>(view) : null;
    }

    public ImageView getSideMenuProfilePhotoImgView() {
        return sideMenuProfilePhotoImgViewRef != null ? sideMenuProfilePhotoImgViewRef.get() : null;
    }

    public void setFavouriteAdapter(FavouriteAdapter adapter) {
        favouriteAdapterRef = adapter != null ? new WeakReference<>(adapter) : null;
    }

    public FavouriteAdapter getFavouriteAdapter() {
        return favouriteAdapterRef != null ? favouriteAdapterRef.get() : null;
    }

    public void setEmptyFavouriteView(RelativeLayout view) {
        emptyFavouriteViewRef = view != null ? new WeakReference<>(view) : null;
    }

    public RelativeLayout getEmptyFavouriteView() {
        return emptyFavouriteViewRef != null ? emptyFavouriteViewRef.get() : null;
    }

    public void setFavouriteGridView(GridView gridView) {
        favouriteGridViewRef = gridView != null ? new WeakReference<>(gridView) : null;
    }

    public GridView getFavouriteGridView() {
        return favouriteGridViewRef != null ? favouriteGridViewRef.get() : null;
    }
}
