package com.braravia.dvo.views.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.viewmodels.data.HalfYearArchiveListAdapter;
import com.braravia.dvo.viewmodels.model.ProductInfo;
import com.braravia.dvo.views.fragment.base.BaseFragment;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.Arrays;

/**
 * One grid page of half-year archive products for a single year. It hooks into the host's scroll
 * callbacks when the host supports them.
 */
public class HalfYearArchiveGridListingFragment extends BaseFragment {

    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";

    private static final String DEVOTION_CATEGORY_KEY = "devotion_category";
    private static final String ARG_YEAR = "ARG_YEAR";
    private String year;

    /**
     * Create the fragment through this factory. The year is also kept in the arguments bundle, so
     * that a fragment recreated by the system gets it back in onCreateView.
     */
    public static HalfYearArchiveGridListingFragment newInstance(String year) {
        HalfYearArchiveGridListingFragment f = new HalfYearArchiveGridListingFragment();

        f.year = year;
        Bundle args = new Bundle();
        args.putString(ARG_YEAR, year);
        f.setArguments(args);

        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (year == null && getArguments() != null) {
            year = getArguments().getString(ARG_YEAR);
        }
        // get the rootview of layout
        View rootView = inflater.inflate(R.layout.half_year_archive_grid_list_fragment, container, false);
        Activity parentActivity = getActivity();

        ObservableGridView observableGridView = (ObservableGridView) rootView.findViewById(R.id.half_year_archive_list_gridview);

        // padding view for the grid
        View paddingView = inflater.inflate(R.layout.padding, observableGridView, false);

        // initialize panel controls
        populateHalfYearArchiveListData(rootView, paddingView);

        // Scroll to the specified position after layout
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            Bundle args = getArguments();
            // setSelection is deferred until the grid's first layout. The position comes only from
            // ARG_INITIAL_POSITION, defaulting to 0.
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
                ScrollUtils.addOnGlobalLayoutListener(observableGridView, new Runnable() {
                    @Override
                    public void run() {
                        observableGridView.setSelection(initialPosition);
                    }
                });
            }

            // let the activity's root view intercept touches and receive scroll callbacks
            observableGridView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));
            observableGridView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }

        return rootView;
    }

    private void populateHalfYearArchiveListData(View rootView, View paddingView) {
        // A new process no longer holds the archives; the activity then sets up no pager either.
        if (DataController.getInstance().getHalfYearArchiveMapping() == null) {
            return;
        }
        // The mapping must hold a ProductInfo[] for this year. A missing entry makes Arrays.asList
        // throw NullPointerException.
        ProductInfo[] productInfos = DataController.getInstance().getHalfYearArchiveMapping().get(this.year);

        GridView gridView = (GridView) rootView.findViewById(R.id.half_year_archive_list_gridview);

        final HalfYearArchiveListAdapter adapter = new HalfYearArchiveListAdapter(getActivity(),
                Arrays.asList(productInfos));
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
