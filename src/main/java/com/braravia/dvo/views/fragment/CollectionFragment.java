/*
 * Shows a grid of collections fetched with a RoboSpice request, switching one layout between
 * loading, error and grid states. onCreateView binds the views and starts loadCollectionListing,
 * which shows the loading state and runs the request through the host activity's SpiceManager. The
 * listener keeps the request's cache key: on success it caches a fresh result or, when the result
 * is null, reads the cached array under that key. populateCollectionListing then adds a free-trial
 * entry and the grid is shown, while failures either log the user out or show the error panel.
 */
package com.braravia.dvo.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.data.CollectionAdapter;
import com.braravia.dvo.viewmodels.model.Collection;
import com.braravia.dvo.viewmodels.model.ProductBundle;
import com.braravia.dvo.viewmodels.request.CollectionRequest;
import com.braravia.dvo.views.activity.BaseActivity;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.ExecutionException;

/**
 * Collection screen.
 *
 */
public class CollectionFragment extends Fragment {

	private static final String TAG = "CollectionFragment";

	private TextView errorTxtView;
	private LinearLayout errorPanel;
	private Button reloadBtn;
	private GridView seriesGridView;
	private LinearLayout dataLoadingLayout;
	/**
	 * Set in onAttach and cast to BaseActivity for the SpiceManager and logout, so the host
	 * activity must be a BaseActivity.
	 */
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView;

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.collection_fragment, container, false);
		// Must run before loadCollectionListing, since the show*View methods use the fields bound
		// here.
		initializeComponents(rootView);

		loadCollectionListing();

		return rootView;
	}

	private void showDataFoundView() {
		errorPanel.setVisibility(View.GONE);
		errorTxtView.setVisibility(View.GONE);
		dataLoadingLayout.setVisibility(View.GONE);
		seriesGridView.setVisibility(View.VISIBLE);
	}

	private void showErrorView(final String errorMessage) {
		dataLoadingLayout.setVisibility(View.GONE);
		seriesGridView.setVisibility(View.GONE);
		errorPanel.setVisibility(View.VISIBLE);
		errorTxtView.setVisibility(View.VISIBLE);
		errorTxtView.setText(errorMessage);

		// The reload button is hidden only for the no-records message; a null or empty message
		// leaves it as it was.
		if (!StringUtil.isNullOrEmpty(errorMessage))
			if (errorMessage.equals(getString(R.string.msg_no_records_found)))
				reloadBtn.setVisibility(View.GONE);
	}

	private void showDataLoadingView() {
		dataLoadingLayout.setVisibility(View.VISIBLE);
		seriesGridView.setVisibility(View.GONE);
		errorPanel.setVisibility(View.GONE);
		errorTxtView.setVisibility(View.GONE);
	}

	private void initializeComponents(View rootView) {
		errorTxtView = (TextView) rootView.findViewById(R.id.txt_error_msg);
		errorPanel = (LinearLayout) rootView.findViewById(R.id.panel_error);
		reloadBtn = (Button) rootView.findViewById(R.id.btn_reload);
		seriesGridView = (GridView) rootView.findViewById(R.id.gridview_series);
		dataLoadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_data_loading);
		RelativeLayout emptyListingPanel = (RelativeLayout) rootView.findViewById(R.id.empty_series_listing_panel);
		// The empty-listing panel is hidden here and no other code in this class shows it.
		emptyListingPanel.setVisibility(View.GONE);

		// Reload repeats the whole request, including the loading view.
		reloadBtn.setOnClickListener(v -> CollectionFragment.this.loadCollectionListing());
	}

	public void loadCollectionListing() {
		showDataLoadingView();
		CollectionRequest collectionRequest = new CollectionRequest(context);
		collectionRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
		// The key comes from the same request object and goes to the listener, so the success path
		// writes and reads the cache under the key this request uses.
		String key = collectionRequest.createCacheKey();
		((BaseActivity) context).getSpiceManager((BaseActivity) context).execute(collectionRequest, null,
				-1L, new CollectionListingRequestListener(key));
	}

	private void populateCollectionListing(Collection[] collections, final String key) {
		int totalCollections;
		Collection trialCollection;
		ProductBundle trialProductBundle;

		trialCollection = new Collection();
		trialProductBundle = new ProductBundle();
		trialProductBundle.setTrack("true");
		trialCollection.setName(getString(R.string.product_type_free_trial));
		trialCollection.setId(DataController.FREE_TRIALS_COLLECTION);
		trialCollection.setImagePath("http://files.example/welcome.jpg");
		trialCollection.setProductBundle(trialProductBundle);

		// A null or empty array counts as 0, so the trial entry still has a slot.
		totalCollections = collections != null && collections.length > 0 ? collections.length : 0;

		// One extra slot for the trial entry: 3 collections give a 4-element array with the trial
		// at index 3, and null gives a 1-element array with it at index 0.
		Collection[] adapterCollections = new Collection[totalCollections + 1];

		if (collections != null && collections.length > 0) {
			System.arraycopy(collections, 0, adapterCollections, 0, collections.length);
		}

		// The trial entry is always placed last, after every fetched collection.
		adapterCollections[totalCollections] = trialCollection;

		if (adapterCollections.length > 0) {
			CollectionAdapter collectionAdapter = new CollectionAdapter(context, adapterCollections);
			seriesGridView.setAdapter(collectionAdapter);
			collectionAdapter.notifyDataSetChanged();
		} else {
			showErrorView(getString(R.string.msg_no_records_found));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreateView, so context is set before the first load.
		this.context = context;
	}

	private class CollectionListingRequestListener implements RequestListener<Collection[]> {

		private final String key;

		public CollectionListingRequestListener(String key) {
			this.key = key;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Results can arrive after the fragment is detached; calls such as getString need an
			// attached fragment.
			if (!isAdded()) {
				return;
			}

			String message = AppUtil.getSpiceRequestExceptionMsg(context, spiceException);

			// A case-insensitive "UNAUTHORIZED" message logs the user out instead of showing the
			// error panel.
			if (message.equalsIgnoreCase("UNAUTHORIZED")) {
				((BaseActivity) context).sessionExpiredLogoutUser();
			} else {
				showErrorView(message);
			}
		}

		@Override
		public void onRequestSuccess(Collection[] collections) {
			if (!isAdded()) {
				return;
			}

			// A null success result falls back to the cache; get() blocks this thread until the
			// cache read finishes.
			if (collections == null) {
				try {
					collections = ((BaseActivity) context).getSpiceManager(getActivity()).getDataFromCache(Collection[].class, key).get();
				} catch (CacheLoadingException e) {
					Log.e(TAG, "Failed to load cached collections", e);
					showErrorView(getString(R.string.msg_no_records_found));
					return;
				} catch (InterruptedException | ExecutionException e) {
					Log.e(TAG, "Cache retrieval interrupted for collection listing", e);
					if (e instanceof InterruptedException) {
						// Restores the interrupt flag that catching InterruptedException cleared.
						Thread.currentThread().interrupt();
					}
					showErrorView(getString(R.string.msg_no_records_found));
					return;
				}
			} else {
				((BaseActivity) context).getSpiceManager(getActivity()).putInCache(key, collections);
			}

			populateCollectionListing(collections, key);
			// The grid is revealed only after its adapter has been set.
			showDataFoundView();
		}
	}
}
