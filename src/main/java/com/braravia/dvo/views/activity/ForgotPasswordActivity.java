package com.braravia.dvo.views.activity;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.request.ForgetPasswordRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

public class ForgotPasswordActivity extends BaseActivity{
	
	//UI components
	private EditText emailEditText;

	//Instance properties
	private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_activity);
		
		//Setup UI controls
		initializeControls();
		
		//Configure keyboard show hide event
		configureKeyboardShowHideEvent();
		
	}


	/**
	 * The keyboard counts as open when the visible frame is more than 15% of the root height
	 * shorter. With a 2000px root and r.bottom of 1200, the 800px gap exceeds 300, so the open
	 * view shows. A nav bar of about 150px stays below the threshold.
	 */
	private void configureKeyboardShowHideEvent(){
		
		final LinearLayout mainView = (LinearLayout)findViewById(R.id.main_view);
		// The listener is never removed and runs on every layout pass.
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(
		        new ViewTreeObserver.OnGlobalLayoutListener() {
		            @Override
		            public void onGlobalLayout() {
		                Rect r = new Rect();
		                mainView.getWindowVisibleDisplayFrame(r);
		                int screenHeight = mainView.getRootView().getHeight();
		                
		                // r.bottom is the position above soft keypad or device button.
		                // if keypad is shown, the r.bottom is smaller than that before.
		                int keypadHeight = screenHeight - r.bottom;
		                
		                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
		                    // keyboard is opened
		                	displayKeyboardVisibleView();
		                }
		                else {
		                    // keyboard is closed
		                	displayKeyboardHiddenView();
		                }
		             }
		        });
	}
	
	private void displayKeyboardHiddenView(){
		ImageView invisibleView = (ImageView)findViewById(R.id.keyboard_invisible_display);
		ImageView visibleView = (ImageView)findViewById(R.id.keyboard_visible_display);
		invisibleView.setVisibility(View.VISIBLE);
		visibleView.setVisibility(View.GONE);
	}
	
	private void displayKeyboardVisibleView(){
		ImageView invisibleView = (ImageView)findViewById(R.id.keyboard_invisible_display);
		ImageView visibleView = (ImageView)findViewById(R.id.keyboard_visible_display);
		invisibleView.setVisibility(View.GONE);
		visibleView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Restores the keyboard-hidden view, since no layout change may arrive while paused.
		displayKeyboardHiddenView();
	}

    @Override
    protected boolean onBackPressedHandled(){
        displayKeyboardHiddenView();
        // False lets the base class go on with normal back handling.
        return false;
    }
	
	private void initializeControls(){
		
		//Credentials editText field
		emailEditText = (EditText)findViewById(R.id.edit_txt_email);
		emailEditText.setTypeface(Typeface.DEFAULT);
		
		//Background image view
		ImageView bgImage = (ImageView)findViewById(R.id.bg_img);
		TextView cancelText=(TextView)findViewById(R.id.txt_cancel);
		
		
		
		//Load background image
		Picasso.get().load(R.drawable.img_bg_1p).fit().centerCrop().into(bgImage);
		Button resetPasswordButton = (Button)findViewById(R.id.btn_forgot_password);
		
		//Underline cancel text
		cancelText.setPaintFlags(cancelText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		resetPasswordButton.setOnClickListener(v -> {
			// Switched first so the hidden-keyboard view shows while the request runs.
			displayKeyboardHiddenView();
			doPasswordRetrieval();
		});
				
		cancelText.setOnClickListener(v -> {
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
		});
	}
	
	
	private void doPasswordRetrieval(){
		
		//Initialize password reset parameters
		this.email = emailEditText.getText().toString();
		
		String validationErrorMsg = validateInput(this.email);
		// An empty message means the input passed. Only emptiness is checked, not the email
		// format.
		if(StringUtil.isNullOrEmpty(validationErrorMsg)){
			resetPasswordRequest(email);
		}
		else{
			createAlertDialog(validationErrorMsg, null);
		}
		
	}
	
	private String validateInput(String email){
		
		//Validate email (empty)
		if(StringUtil.isNullOrEmpty(email)){
			return getString(R.string.msg_email_mandatory);
		}
		
		return "";
	}

	
	/**
	 * Execute Spice Manager request.
	 */
	public void resetPasswordRequest(String email){
		
		//Show progress dialog
		showProgressDialog();
		
		ForgetPasswordRequest restRequest = new ForgetPasswordRequest(this, email);
		restRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
		getSpiceManager(this).execute(restRequest, null, -1L, new ResetPasswordRequestListener());
		
	}
	
	private class ResetPasswordRequestListener implements RequestListener<String>{

		@Override
		public void onRequestFailure(final SpiceException spiceException){
			
			//Dismiss progress dialog
			dismissProgressDialog();
			
			//Produce proper error message depending on network connection and call
			String errorMsg = AppUtil.getSpiceRequestExceptionMsg(ForgotPasswordActivity.this, spiceException);
			// The message is upper-cased before it is compared with the unauthorized status
			// string.
			if(errorMsg.toUpperCase().equals(getString(R.string.status_unauthorized))){
				sessionExpiredLogoutUser();
			}
			else{
				//Show error alert dialog without any OK function
				createAlertDialog(errorMsg, null);
			}
		}

        @Override
        public void onRequestSuccess(final String response){
			
			//Dismiss progress dialog
			dismissProgressDialog();
				
			// The dialog cannot be cancelled, so only OK closes it. The response text is not
			// shown.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this,android.R.style.Theme_Material_Light_Dialog_Alert);

			// set dialog message
			alertDialogBuilder
					.setMessage("Sent password reset email. Please check your inbox")
				.setCancelable(false)
				.setPositiveButton("OK",(dialog, id) -> {
					// if this button is clicked, just close
					// the dialog box and do nothing
					dismissProgressDialog();
					dialog.dismiss();
				  }
				);

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
			
		}

		
	}


}
