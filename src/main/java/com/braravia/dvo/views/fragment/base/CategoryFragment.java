/*
 * Lists categories fetched by a RoboSpice request. onCreateView sets the host activity's toolbar,
 * marks this fragment as active, binds the views and starts loadCategoryListing, which shows the
 * loading view before sending the request; CategoryRequestListener then switches to the list or
 * the error view. The context stored in onAttach must be set before onCreateView, and it is cast
 * to both DashboardMainActivity and BaseActivity.
 */
package com.braravia.dvo.views.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.util.ToolbarOffsetHelper;
import com.braravia.dvo.viewmodels.data.CategoryAdapter;
import com.braravia.dvo.viewmodels.model.Category;
import com.braravia.dvo.viewmodels.request.CategoryRequest;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CategoryFragment extends Fragment
{

   // ===========================================================
   // Fields
   // ===========================================================
   private Context context;
   /**
    * The list, loading layout and error panel are toggled so that exactly one is visible; the
    * error text is shown and hidden together with the error panel.
    */
   private ListView categoryListView;
   private Button reloadBtn;
   private TextView errorTxtView;
   private LinearLayout errorPanel, dataLoadingLayout;

   // ===========================================================
   // Methods For/From SuperClass/Interfaces
   // ===========================================================
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState)
   {

      super.onCreate(savedInstanceState);
      View rootView = inflater.inflate(R.layout.category_fragment, container, false);

      ((DashboardMainActivity) context).setupToolbar(getString(R.string.nav_menu_categories).toUpperCase(), Boolean.FALSE);
      //Mark this fragment as the active one and refresh the options menu
      ((DashboardMainActivity) context).currentActiveFragment = this;
      ((DashboardMainActivity) context).invalidateOptionsMenu();

      ToolbarOffsetHelper.applyToolbarOffset(rootView, this.context);

      // Views must be bound before loadCategoryListing, because it changes their visibility
      // straight away.
      initializeComponents(rootView);

      loadCategoryListing();
      return rootView;
   }

   private void initializeComponents(View rootView){

      categoryListView = (ListView)rootView.findViewById(R.id.listview_category);
      errorTxtView = (TextView) rootView.findViewById(R.id.txt_error_msg);
      dataLoadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_data_loading);
      errorPanel = (LinearLayout) rootView.findViewById(R.id.panel_error);
      reloadBtn = (Button) rootView.findViewById(R.id.btn_reload);
      // Reload sends a fresh request and returns the screen to the loading view.
      reloadBtn.setOnClickListener(v -> loadCategoryListing());
   }

   private void showDataFoundView()
   {
      errorTxtView.setVisibility(View.GONE);
      errorPanel.setVisibility(View.GONE);
      dataLoadingLayout.setVisibility(View.GONE);
      categoryListView.setVisibility(View.VISIBLE);
   }

   private void showErrorView(String msg)
   {
      dataLoadingLayout.setVisibility(View.GONE);
      categoryListView.setVisibility(View.GONE);
      errorPanel.setVisibility(View.VISIBLE);
      errorTxtView.setVisibility(View.VISIBLE);
      errorTxtView.setText(msg);

      // Only the "no records" message hides the reload button, since reloading would not change
      // that result. No method here makes the button visible again, so it stays hidden for the
      // life of this view.
      if(!StringUtil.isNullOrEmpty(msg)
              && msg.equals(getString(R.string.msg_no_records_found)))
      {
         reloadBtn.setVisibility(View.GONE);
      }
   }

   private void showDataLoadingView()
   {
      dataLoadingLayout.setVisibility(View.VISIBLE);
      categoryListView.setVisibility(View.GONE);
      errorTxtView.setVisibility(View.GONE);
      errorPanel.setVisibility(View.GONE);
   }

   public void loadCategoryListing()
   {
      // The previous list or error is hidden while the new request is in flight.
      showDataLoadingView();
      CategoryRequest request = new CategoryRequest(this.context);
      // The retry policy comes from AppUtil, and each call creates a new listener for its result.
      request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
      ((BaseActivity) this.context).getSpiceManager(
              (BaseActivity) this.context).execute(
              request, null, -1L, new CategoryRequestListener());
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.context = context;
   }

   // ===========================================================
   // Inner and Anonymous Classes
   // ===========================================================

   /**
    * Handles the result of the category listing request.
    */
   private class CategoryRequestListener implements RequestListener<Category[]>
   {

      @Override
      public void onRequestFailure(SpiceException exception)
      {
         // The result can arrive after the fragment is detached, when getString and the views are
         // no longer usable.
         if(!isAdded())
            return;

         String msgToShow = AppUtil.getSpiceRequestExceptionMsg(context, exception);

         // The mapped message is upper-cased and compared with the unauthorized status text; on a
         // match the user is logged out and no error view is shown.
         if(msgToShow.toUpperCase().equals(getString(R.string.status_unauthorized)))
         {
            ((BaseActivity) context).sessionExpiredLogoutUser();
            return;
         }
         showErrorView(msgToShow);
      }

      @Override
      public void onRequestSuccess(Category[] result)
      {
         if(!isAdded())
            return;

         showDataFoundView();
         // A null or empty array, for example length 0, replaces the list view with an error view
         // showing "Error, Please Reload Screen". That text is not the "no records" message, so
         // the reload button is not hidden.
         if (result == null || result.length <= 0 )
         {
            showErrorView("Error, Please Reload Screen");
            return;
         }

         // Each successful load sets a new adapter, replacing any list from an earlier load.
         CategoryAdapter cAdapter = new CategoryAdapter(context, result);
         categoryListView.setAdapter(cAdapter);
      }
   }
}
