/*
 * Fragment base class that keeps at most one loading dialog per fragment. Both show methods return
 * early when the fragment is not attached, dismiss the current dialog, then store the one returned
 * by LoadingDialog.show; dismissProgressDialog closes it and clears the field. createAlertDialog
 * builds a separate message dialog that is not tracked in that field.
 */
package com.braravia.dvo.views.fragment.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.widget.LoadingDialog;

public class BaseFragment extends Fragment
{

   // ===========================================================
   // Fields
   // ===========================================================
   
   private Dialog progressDialog;

   // ===========================================================
   // Methods For/From SuperClass/Interfaces
   // ===========================================================

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }
   
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
   }
   
   @Override
   public void onDetach()
   {
      super.onDetach();
   }
   
   // ===========================================================
   // Methods
   // ===========================================================
   public Dialog getProgressDialog()
   {
      return this.progressDialog;
   }
   
   public void showProgressDialogWithCustomizedMsg(String msg) 
   {
      // requireActivity throws when the fragment is not attached, so a late call is ignored
      // instead of crashing.
      if (!this.isAdded()) return;

      // Closing the old dialog first keeps a second call from leaving an earlier dialog on screen
      // with no field pointing at it.
      dismissProgressDialog();
      this.progressDialog = LoadingDialog.show(requireActivity(), msg, true);
   }

   protected void showProgressDialog() 
   {
      if (!this.isAdded()) return;

      dismissProgressDialog();
      this.progressDialog = LoadingDialog.show(requireActivity(), getString(R.string.msg_loading_please_wait), true);
   }

   protected void dismissProgressDialog() 
   {
      if (progressDialog != null && progressDialog.isShowing())
         progressDialog.dismiss();

      // Cleared even when the dialog was not showing, so getProgressDialog returns null after any
      // dismiss.
      progressDialog = null;
   }

   public void createAlertDialog(Context context, String msg) 
   {
      // The dialog cannot be cancelled by back or an outside touch, so the OK button, whose
      // handler is empty and relies on the button's default dismiss, is the only way to close it.
      AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);

      builder.setMessage(msg)
      .setCancelable(false)
      .setPositiveButton("OK", (dialog, id) -> {

      });

      AlertDialog alert = builder.create();
      alert.show();
   }
}
