/*
 * Shows the user's favourite devotions in a grid by merging a server load with the favourites
 * DataController already holds. onCreateView binds the views and hands them and the adapter to the
 * DataController singleton, then starts the load. The RequestListener either merges and shows the
 * results or shows an error. Each show method makes one of the loading, error, grid or empty
 * panels visible and hides the rest. onDestroyView clears what was handed to DataController.
 */
package com.braravia.dvo.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.data.FavouriteAdapter;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.Favourite;
import com.braravia.dvo.viewmodels.request.FavouriteLoadRequest;
import com.braravia.dvo.views.activity.BaseActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavouriteFragment extends Fragment {

    /**
     * Host context stored in onAttach. It is cast to BaseActivity for the request manager and for
     * logout, so the host must be a BaseActivity.
     */
    private Context context;
    private GridView favouriteGridView;
    private RelativeLayout emptyFavouriteView;
    private TextView errorTxtView;
    private LinearLayout errorPanel;
    private Button reloadBtn;
    private FavouriteAdapter favouriteAdapter;
    private LinearLayout dataLoadingLayout;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment, container, false);

        // Views must be bound before the load starts, because loading first calls
        // showDataLoadingView on these fields.
        initializeComponents(rootView);
        loadFavouriteDevotionRequest();

        return rootView;
    }

    public void showDataFoundView() {
        errorPanel.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
        dataLoadingLayout.setVisibility(View.GONE);
        favouriteGridView.setVisibility(View.VISIBLE);
        emptyFavouriteView.setVisibility(View.GONE);
    }

    /**
     * Used for any request failure except an unauthorized status; the message text comes from the
     * failure itself.
     */
    public void showErrorView(String errorMsg) {
        dataLoadingLayout.setVisibility(View.GONE);
        favouriteGridView.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.VISIBLE);
        errorTxtView.setText(errorMsg);
        errorPanel.setVisibility(View.VISIBLE);
        emptyFavouriteView.setVisibility(View.GONE);
    }

    public void showDataLoadingView() {
        dataLoadingLayout.setVisibility(View.VISIBLE);
        favouriteGridView.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        emptyFavouriteView.setVisibility(View.GONE);
    }

    public void showEmptyFavouriteView() {
        dataLoadingLayout.setVisibility(View.GONE);
        favouriteGridView.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        emptyFavouriteView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the adapter's data and notifies it, so the grid redraws with the merged favourites.
     */
    private void populateFavouriteListing(GridView gridView, List<Devotion> listings) {
        favouriteAdapter.setAdapterData(listings);
        favouriteAdapter.notifyDataSetChanged();
    }

    private void initializeComponents(View rootView) {
        favouriteGridView = (GridView) rootView.findViewById(R.id.gridview_favourite);
        emptyFavouriteView = (RelativeLayout) rootView.findViewById(R.id.empty_favourite_listing_panel);
        errorTxtView = (TextView) rootView.findViewById(R.id.txt_error_msg);
        errorPanel = (LinearLayout) rootView.findViewById(R.id.panel_error);
        reloadBtn = (Button) rootView.findViewById(R.id.btn_reload);
        dataLoadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_data_loading);

        // pass the views to data controller for global control
        DataController dataController = DataController.getInstance();
        // DataController keeps these view references until onDestroyView sets them back to null.
        dataController.setEmptyFavouriteView(emptyFavouriteView);
        dataController.setFavouriteGridView(favouriteGridView);

        // init data adapter for this grid view
        this.favouriteAdapter = new FavouriteAdapter(this.context, null);
        favouriteGridView.setAdapter(this.favouriteAdapter);
        favouriteAdapter.notifyDataSetChanged();

        // pass adapter to data controller
        dataController.setFavouriteAdapter(this.favouriteAdapter);

        // Reload repeats the whole request, so the loading panel shows again until the new
        // callback arrives.
        reloadBtn.setOnClickListener(view -> loadFavouriteDevotionRequest());
    }

    public void loadFavouriteDevotionRequest() {
        showDataLoadingView();

        // The request gets the context and the app's retry policy; its result arrives in
        // FavouriteLoadRequestListener.
        FavouriteLoadRequest request = new FavouriteLoadRequest(this.context);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // no cache key, cache duration -1
        ((BaseActivity) this.context).getSpiceManager((BaseActivity) this.context).execute(request, null, -1L, new FavouriteLoadRequestListener());
    }

    /**
     * callback listener for devotion load request
     */
    private class FavouriteLoadRequestListener implements RequestListener<Favourite[]> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The callback can arrive after the fragment has left its activity. getString and the
            // view updates need it attached, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            String error = AppUtil.getSpiceRequestExceptionMsg(context, spiceException);
            // Only an exact match of the uppercased message with the status_unauthorized string
            // logs the user out instead of showing the error; any other message goes to the error
            // panel.
            if (error.toUpperCase().equals(getString(R.string.status_unauthorized))) {
                ((BaseActivity)context).sessionExpiredLogoutUser();
                return;
            }
            showErrorView(error);
        }

        @Override
        public void onRequestSuccess(Favourite[] favourite) {
            if (!isAdded()) {
                return;
            }

            // A null or empty array still merges the local favourites, so the grid can show
            // without server data.
            populateFavouriteData(favourite);
        }
    }

    private void populateFavouriteData(Favourite[] favourite) {

        // load the local cache of favourite list of devotions
        List<Devotion> localFavouriteDevotionList = loadLocalFavouriteList();

        // check if this user has any favourite list
        HashMap<String, Devotion> favouriteDevotionMap = new HashMap<>();
        // Server favourites are keyed by their devotion id as a string, e.g. id 42 gives key "42".
        if (favourite != null && favourite.length > 0) {
            // loop this favourite devotion list for map population
            for (int i=0; i< favourite.length; i++) {
                favouriteDevotionMap.put(
                        String.valueOf(favourite[i].getDevotion().getId()), favourite[i].getDevotion());
            }
        }

        // add all local cache of devotions, replacing loaded entries with the same key
        if (localFavouriteDevotionList != null && localFavouriteDevotionList.size() > 0) {
            for (Devotion d : localFavouriteDevotionList) {

                // Local entries are keyed by objectId, falling back to the id. A local devotion
                // with an empty objectId and id 42 takes key "42" and replaces the server entry.
                // One with a non-empty objectId gets its own key, even if its id is also 42.
                String objectIdKey = d.getObjectId();
                if (StringUtil.isNullOrEmpty(objectIdKey)) {
                    objectIdKey = String.valueOf(d.getId());
                }
                favouriteDevotionMap.put(objectIdKey, d);
            }
        }

        // set this favourite list for global controller for later usage
        DataController.getInstance().favouriteListMap = favouriteDevotionMap;
        // The favourite checks and toggles read the controller's favourite map: it takes the merged
        // entries too, as a copy, since the grid's map above is toggled on its own.
        DataController.getInstance().setFavouriteDevotionMap(new HashMap<>(favouriteDevotionMap));

        // convert the map values into a list
        ArrayList<Devotion> arrayList = new ArrayList<>(favouriteDevotionMap.values());
        // Grid order follows HashMap iteration, not the server's order. An empty merge shows the
        // empty panel and leaves the stored cache as it was.
        if (arrayList.size() > 0) {
            // populate all cache list of devotions into grid view
            populateFavouriteListing(favouriteGridView, arrayList);

            // show data found view
            showDataFoundView();

            // re-cache this devotion loaded list data again from server for later loading
            CacheManager.cacheDevotionFavouriteMap(this.context, favouriteDevotionMap);
        } else {
            // otherwise, show empty view here
            showEmptyFavouriteView();
        }
    }

    /**
     * Copies the values of DataController's favourite map for this context into a new list. It
     * returns an empty list, not null, when that map is null or empty.
     */
    private List<Devotion> loadLocalFavouriteList() {
        List<Devotion> localDevotionList = new ArrayList<Devotion>();

        Map<String, Devotion> favouriteDevotionMap = DataController.getInstance().getFavouriteDevotionMap(this.context);
        if (favouriteDevotionMap != null && !favouriteDevotionMap.isEmpty()) {

            for (Map.Entry<String, Devotion> entry : favouriteDevotionMap.entrySet()) {
                localDevotionList.add(entry.getValue());
            }

        }
        return localDevotionList;
    }

    // keep the host context
    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView, so the context is set when the adapter and request use it.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the references handed out in initializeComponents, so the singleton holds no
        // views or adapter from the destroyed layout.
        DataController dataController = DataController.getInstance();
        dataController.setFavouriteAdapter(null);
        dataController.setFavouriteGridView(null);
        dataController.setEmptyFavouriteView(null);
    }

}
