/*
 * Shows the cached login user's profile and subscription, a daily-reminder switch backed by a time
 * picker, and panels to edit the profile, change the password, log out or delete the account.
 * onCreate registers the activity-result launchers. onCreateView binds all views before the
 * profile is populated, because both filling methods write to those fields. The reminder is kept
 * in CacheManager as an "HH:mm:ss" string, and an empty value means no reminder. The switch, the
 * panel click, the picker's dismiss listener and onTimeSet all read or write that one value.
 */
package com.braravia.dvo.views.fragment.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.util.NotificationHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.util.ToolbarOffsetHelper;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.ChangePasswordActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.LaunchScreenActivity;
import com.braravia.dvo.views.activity.ProfileEditActivity;
import com.braravia.dvo.views.activity.RequestDeleteAccountActivity;
import com.facebook.login.LoginManager;
import com.rey.material.widget.Switch;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * Account section - allows user to 
 * turn on/off daily devotion reminder 
 * and allows them to edit their profile
 * 
 *
 */
public class AccountFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {
	/**
	 * Compared ignoring case with the user's active flag, so both "true" and "TRUE" count as an
	 * active subscription.
	 */
	private static final String SUBSCRIPTION_ACTIVE = "true";

	private TextView dailyReminderTextView;
	private Context context;
	/**
	 * Its checked state follows whether a reminder string is stored; the picker's dismiss listener
	 * turns it back off when nothing was saved.
	 */
	private Switch toggle;

	// user profile info
	private ImageView profileImageView;
	private TextView nameTextView, emailTextView, planTextView, subscriptionStatusTextView, 
					noActiveSubsInfoPanel, subscriptionExpirationDateTextView, changePwdTextView;
	private LinearLayout reminderPanel, activeSubsInfoPanel;
	private RelativeLayout activeSubsInfoPanelUnSubscribe;
	/**
	 * Registered in onCreate because AndroidX requires registerForActivityResult to be called
	 * before the fragment is started, not from inside a click handler.
	 */
	private ActivityResultLauncher<Intent> editProfileLauncher, changePasswordLauncher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		editProfileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			/*
			 upon saving user profile data
			 refresh profile info
			*/
				if(result.getResultCode() == Activity.RESULT_OK) {
					// The result can arrive after the fragment has been detached, and then the
					// Toast and view updates are skipped.
					if(!isAdded()) return;

					/*
					 * show success message and update user profile data onto view
					 */
					Toast.makeText(context,
							context.getString(R.string.msg_user_profile_save_success),
							Toast.LENGTH_LONG).show();

					// Rereads the cached user and redraws name, email, photo and subscription
					// views.
					populateLoginUserProfileData();
				}
		});

		changePasswordLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

		});
	}


	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View v = inflater.inflate(R.layout.account_fragment, container, false);

		((DashboardMainActivity)context).setupToolbar(getString(R.string.nav_menu_account).toUpperCase(),false);
		/*
		 * save fragment reference
		 */
		((DashboardMainActivity)context).currentActiveFragment = this;
		((DashboardMainActivity)context).invalidateOptionsMenu();
		ToolbarOffsetHelper.applyToolbarOffset(v, context);

		initializeComponents(v);
		initializeActionPanel(v);
		populateLoginUserProfileData();

		return v;
	}
	
	private void initializeComponents(View v) {
		/**
		 * Subscription UI related objects 
		 */
		planTextView = (TextView) v.findViewById(R.id.txt_title_subscription_status); 
		dailyReminderTextView = (TextView) v.findViewById(R.id.txt_daily_reminder);
		subscriptionStatusTextView = (TextView) v.findViewById(R.id.txt_subscription_status);
		subscriptionExpirationDateTextView = (TextView) v.findViewById(R.id.txt_expiration_date);
		changePwdTextView = (TextView) v.findViewById(R.id.txt_change_password);
		
		/**
		 *  user profile view objects
		 */
		profileImageView = (ImageView) v.findViewById(R.id.img_profile_photo);
		nameTextView = (TextView) v.findViewById(R.id.txt_profile_name);
		emailTextView = (TextView) v.findViewById(R.id.txt_profile_email);
		activeSubsInfoPanel = (LinearLayout) v.findViewById(R.id.panel_subscription_active);
		noActiveSubsInfoPanel = (TextView) v.findViewById(R.id.txt_no_active_plans);
		activeSubsInfoPanelUnSubscribe = (RelativeLayout) v.findViewById(R.id.panel_subscription_active_unsubscribe);
		reminderPanel = (LinearLayout) v.findViewById(R.id.panel_daily_reminder);
		
		// Must stay after the reminderPanel lookup, because initializeToggleSwitch attaches a
		// click listener to that panel.
		initializeToggleSwitch(v);
	}
	
	private void populateLoginUserProfileData() {
		// Also called from the edit-profile result callback, which may run while the fragment is
		// detached.
		if(!isAdded()) return;

		User curUser = CacheManager.getCachedLoginUser(context);
		
		// With no cached user, every view keeps what the layout inflated.
		if(curUser != null) {
			String imagePath = curUser.getProfilePhotoUrl(context);
			String subscriptionExpirationDate = curUser.getSubsFormattedExpiryDate(context);

			String nameStr, emailStr;

			if(curUser.isFacebookLoginType()) {
				nameStr = curUser.getName();
				emailStr = curUser.getEmail();
			} else {
				nameStr = curUser.getName();
				emailStr = curUser.getEmail();
			}

			String activeUser = curUser.getActiveUser();
			
			// The photo is only requested for a non-empty path; Picasso shows the default account
			// image while loading and on failure.
			if(!StringUtil.isNullOrEmpty(imagePath)) {
				Picasso
					.get()
					.load(imagePath)
					.placeholder(R.drawable.img_icon_accountdefault)
					.error(R.drawable.img_icon_accountdefault)
					.fit()
					.centerCrop()
					.into(profileImageView);
			}
			nameTextView.setText(nameStr);
			emailTextView.setText(emailStr);

			// An empty expiry date alone selects the "no active plan" view, whatever the active
			// flag says.
			if (StringUtil.isNullOrEmpty(subscriptionExpirationDate)) {
				activeSubsInfoPanel.setVisibility(View.GONE);
				noActiveSubsInfoPanel.setVisibility(View.VISIBLE);
			}
			else {
				// Every hyphen is removed before the first letter is capitalized, e.g. "-monthly"
				// becomes "monthly", then "Monthly" inside the title_plan_type format, and finally
				// any leading whitespace is stripped.
				String subRaw=curUser.getSubscriptionType(context);

				if (subRaw != null && subRaw.trim().contains("-") ) {
					subRaw = subRaw.replace("-", "");
				}
				subRaw=String.format(context.getString(R.string.title_plan_type),
						StringUtil.capitalizeFirstLetter(subRaw));
				subRaw=StringUtil.removeLeadingWhitespace(subRaw);

				planTextView.setText(subRaw);

				subscriptionExpirationDateTextView.setText(subscriptionExpirationDate);
				// The text is blank when the flag is null or empty.
				subscriptionStatusTextView.setText(getSubscriptionActiveStatus(activeUser));
				// Like getSubscriptionActiveStatus, this ignores case, so "TRUE" gives both the
				// active label and the unsubscribe panel.
				if(SUBSCRIPTION_ACTIVE.equalsIgnoreCase(curUser.getActiveUser())) {
					activeSubsInfoPanelUnSubscribe.setVisibility(View.VISIBLE);
				}else{
					activeSubsInfoPanelUnSubscribe.setVisibility(View.GONE);
				}
				// Setting the listener again on each refresh replaces the earlier one, so repeated
				// refreshes do not stack handlers.
				activeSubsInfoPanelUnSubscribe.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),
								android.R.style.Theme_Material_Light_Dialog_Alert);
						// The positive button only dismisses the dialog. The negative button fires
						// an ACTION_VIEW intent for the store's subscription-management page,
						// which is where the subscription can be stopped.
						builder.setTitle("Unsubscribe")
								.setMessage("Do you want to stop your subscription?")
								.setCancelable(false)
								.setPositiveButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss())
								.setNegativeButton("Unsubscribe", (dialogInterface, i) -> {
									Intent goToMarket = new Intent(Intent.ACTION_VIEW)
											.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
									startActivity(goToMarket);
									dialogInterface.dismiss();
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				});
				activeSubsInfoPanel.setVisibility(View.VISIBLE);

				noActiveSubsInfoPanel.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Initialize switch button for daily reminder config
	 */
	private void initializeToggleSwitch(View v) {
		toggle = (Switch) v.findViewById(R.id.daily_reminder_switch);
		// Set before the listener is attached, so restoring the saved state does not open the
		// picker or cancel the alarm.
		toggle.setChecked(isDailyReminderConfigured());	
		toggle.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
		       // Checking only opens the picker; a time is stored only when onTimeSet fires.
		       if(checked) {
		    	   showTimePickerView();
		       } else {
		    	   // Clears the stored time and cancels the scheduled notification, so
		    	   // isDailyReminderConfigured turns false.
		    	   cancelAlarmReminder();
		    	   dailyReminderTextView.setText(getString(R.string.title_daily_reminder));
		       }
			}
	    });

		String displayDailyReminderStr=null;
		
		if(isDailyReminderConfigured()) {
			displayDailyReminderStr = String.format(
					getString(R.string.title_daily_reminder_configured), 
					DateTimeHelper.getFormatted12HrTimeFormat(
							CacheManager.getDailyReminder(context)));
		} else {
			displayDailyReminderStr = getString(R.string.title_daily_reminder);
		}
		dailyReminderTextView.setText(displayDailyReminderStr);
		
		// Tapping the panel reopens the picker only while a reminder exists; when none exists, the
		// switch is the only way to start one.
		reminderPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isDailyReminderConfigured()) {
					showTimePickerView();
				}
			}
		});
	}
	
	/**
	 * Cancels alarm reminder 
	 */
	private void cancelAlarmReminder() {
		CacheManager.configureDailyReminder(context, null);
		NotificationHelper.getInstance().cancelDailyReminder(context);
	}
	
	/**
	 * @return whether user has configured daily reminder or not
	 */
	private boolean isDailyReminderConfigured() {
		return !StringUtil.isNullOrEmpty(CacheManager.getDailyReminder(context));
	}
	
	/**
	 * Shows time picker view
	 */
	private void showTimePickerView() {
		String currentReminderStr;
		boolean isReminderSetupAlreadyConfigured = false;
		// The picker starts at the current time unless a stored reminder overrides it.
		Calendar curTime = Calendar.getInstance();
		int hrOfDay = curTime.get(Calendar.HOUR_OF_DAY);
		int minOfDay = curTime.get(Calendar.MINUTE);
		
		currentReminderStr = CacheManager.getDailyReminder(context);
		isReminderSetupAlreadyConfigured = !StringUtil.isNullOrEmpty(currentReminderStr);
		
		/*
		 * setup initial values of time picker
		 */
		if(isReminderSetupAlreadyConfigured) {
			// "07:30:00" gives hour 7 and minute 30, and the seconds are ignored. With fewer than
			// two parts, the picker keeps the current time.
			String[]dailyReminder = currentReminderStr.split(":");
			if(dailyReminder.length>=2) {
				hrOfDay = Integer.parseInt(dailyReminder[0]);
				minOfDay = Integer.parseInt(dailyReminder[1]);
			}
		}
		
		// The final argument puts the picker in 24-hour mode, and this fragment receives the
		// chosen time through onTimeSet.
		TimePickerDialog tpd = TimePickerDialog.newInstance(this, hrOfDay, minOfDay, true);
	    tpd.vibrate(true);
	    tpd.setTitle(getString(R.string.title_devotion_daily_reminder));
	    
	    tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
        // Dismissal also follows a successful onTimeSet, and by then the time is already stored,
        // so the switch stays on. Cancelling a picker for an existing reminder also leaves the
        // switch on.
        tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // switch off the toggle if no reminder time was set
                if (StringUtil.isNullOrEmpty(CacheManager.getDailyReminder(context))) {
                    toggle.setChecked(false);
                }
            }
        });
	    
	    // Shown through the host activity's support fragment manager, so this also requires a
	    // DashboardMainActivity host.
	    tpd.show(((DashboardMainActivity)context).getSupportFragmentManager(), "TimePickerDialog");
	}

	/**
	 * Sets up profile actions (edit profile, change password, logout, delete account)
	 */
	private void initializeActionPanel(View v) {

		View editProfileSeparatorView = v.findViewById(
                R.id.txt_view_separator_edit_profile);
		View logoutSeparatorView = v.findViewById(R.id.txt_view_separator_logout);
		LinearLayout editProfilePanel = (LinearLayout) v
				.findViewById(R.id.panel_edit_profile);
		LinearLayout changePasswordPanel = (LinearLayout) v
				.findViewById(R.id.panel_change_password);
		LinearLayout logoutPanel = (LinearLayout) v
				.findViewById(R.id.panel_logout);
		LinearLayout deleteAccountPanel = (LinearLayout) v
				.findViewById(R.id.panel_delete_account);

		// The account-deletion screen is not opened directly; this runnable is handed to the
		// confirmation dialog built below.
		Runnable confirmDeleteAccountAction = new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(context, RequestDeleteAccountActivity.class);
				context.startActivity(i);
				((BaseActivity) context)
						.overridePendingTransition(R.anim.enter, R.anim.exit);
			}
		};

		deleteAccountPanel
				.setOnClickListener(view -> {
					((BaseActivity) context)
							.createTwoButtonDialog(
									getString(R.string.delete_account_prompt_title),
									getString(R.string.delete_account_prompt_desc),
									getString(R.string.delete_account_prompt_positive),
									getString(R.string.cancel),
									confirmDeleteAccountAction);
				});

		//check if user logged in via facebook or apple
		User curUser = CacheManager.getCachedLoginUser(context);
		// Facebook users and users with a non-empty Apple sub ID get no edit-profile or
		// change-password panels. A null cached user falls into the else branch and sees every
		// panel.
		if (curUser != null
				&&
				(curUser.isFacebookLoginType()
						||
						!StringUtil.isNullOrEmpty(curUser.getAppleSubId())
				)
		) {
			// hides edit profile and change password options, and dividers
			// if login type is Facebook or Apple
			editProfilePanel.setVisibility(View.GONE);
			changePasswordPanel.setVisibility(View.GONE);
			editProfileSeparatorView.setVisibility(View.GONE);
			logoutSeparatorView.setVisibility(View.GONE);
		} else {
			editProfilePanel.setVisibility(View.VISIBLE);
			changePasswordPanel.setVisibility(View.VISIBLE);
			editProfileSeparatorView.setVisibility(View.VISIBLE);
			logoutSeparatorView.setVisibility(View.VISIBLE);
		}

		editProfilePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent editProfIntent = new Intent(context,
						ProfileEditActivity.class);
				// Launched through editProfileLauncher so that an OK result triggers the profile
				// refresh registered in onCreate.
				editProfileLauncher.launch(editProfIntent);
				((BaseActivity) context)
						.overridePendingTransition(R.anim.enter, R.anim.exit);
			}
		});

		changePasswordPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ChangePasswordActivity.class);
				changePasswordLauncher.launch(i);
				((BaseActivity) context)
						.overridePendingTransition(R.anim.enter, R.anim.exit);
			}
		});

		// The Facebook session is ended and cached data is cleared before this activity finishes.
		// The launch screen then starts as a new task with CLEAR_TOP. NO_HISTORY keeps the launch
		// screen out of the back stack once the user leaves it.
		logoutPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// logout from FB session
				LoginManager.getInstance().logOut();

				((BaseActivity) context).clearAllTemporaryCachedData();

				((BaseActivity) context).finish();
				Intent i = new Intent(context,
						LaunchScreenActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(i);
				((BaseActivity) context).overridePendingTransition(
						R.anim.left_to_right,R.anim.right_to_left);
			}
		});
	}

	/**
	 * "true" in any case gives the active label, any other non-empty value gives the inactive
	 * label, and null or empty returns "".
	 */
	private String getSubscriptionActiveStatus(String activeUserFlag) {
		String activeUser="";

		if(!StringUtil.isNullOrEmpty(activeUserFlag)) {

			if (activeUserFlag.equalsIgnoreCase(SUBSCRIPTION_ACTIVE)) {
				activeUser = getString(R.string.subscription_status_active);
			} else {
				activeUser = getString(R.string.subscription_status_inactive);
			}
		}
		return activeUser;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.context = context;
	}

	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
			int second) {
		// Each part is zero-padded to two digits, so 7, 5 and 0 become "07:05:00", the format
		// showTimePickerView later splits on ":".
		String hour = hourOfDay < 10 ? "0" + hourOfDay : ""+ hourOfDay;
		String min = minute < 10 ? "0" + minute : "" + minute;
		String sec = second < 10 ? "0" + second : "" + second;
		String time = String.format("%1$s:%2$s:%3$s", hour, min, sec);

		// Stores the time and schedules the daily alarm for it. The label below is rebuilt from the
		// stored value.
		CacheManager.configureDailyReminder(context, time);

		dailyReminderTextView.setText(
				String.format(getString(R.string.title_daily_reminder_configured), 
				DateTimeHelper.getFormatted12HrTimeFormat(
						CacheManager.getDailyReminder(context))));
	}
}
