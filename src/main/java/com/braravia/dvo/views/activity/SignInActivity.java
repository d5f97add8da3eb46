/*
 * Provides the sign-in screen, with email/password login, Facebook login, links to sign up and
 * forgot password, and one more sign-in button handled by the base class. initializeComponents
 * wires every listener in onCreate. loginUser trims and validates the fields, then sends a
 * SignInRequest through the spice manager. The Facebook path goes from the login callback or
 * express login to handleFacebookAccessToken, then a Graph "me" request, then
 * triggerSocialLoginRequest. facebookUserObj is the state shared between that request and
 * SocialLoginRequestListener. Both success listeners cache the user, set the Sentry user, then
 * call getDashboardDevotionContentRequest and updateFavouriteCache. onStop dismisses the dialog
 * and cancels pending requests.
 */
package com.braravia.dvo.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.widget.CustomScrollView;
import com.braravia.dvo.helpers.widget.RobotoEditTextView;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.FacebookSocialLoginRequest;
import com.braravia.dvo.viewmodels.request.SignInRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

import io.sentry.Sentry;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpClientErrorException;

public class SignInActivity extends BaseActivity {
    private final String TAG = "SignInActivity";
    private final Context context=this;
    /**
     * Separator placed after each validation message, so several errors show on separate lines of
     * one alert.
     */
    private final static String LINE_BREAK = "\n";
    private final static int NAME_MAXIMUM_LENGTH = 40;
    private final static int EMAIL_MAXIMUM_LENGTH = 40;
    /**
     * Passwords of 8 to 16 characters pass, counted after trimming.
     */
    private final static int PASSWORD_MINIMUM_LENGTH = 8;
    private final static int PASSWORD_MAXIMUM_LENGTH = 16;

    /* FACEBOOK SIGN IN VERIABLES */

    private CallbackManager fbCallbackManager; // Facebook login callback manager
    /**
     * Profile built from the Graph response and later merged with the server's social-login reply;
     * stays null until a Graph request has succeeded.
     */
    private User facebookUserObj;

    private EditText emailEditText;
    /**
     * Its right compound drawable acts as the forgot-password button (see the touch listener
     * below).
     */
    private RobotoEditTextView passwordEditText;

    private CustomScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_activity);
        initializeComponents();
    }

    @Override
    public void onStop() {
        super.onStop();


        try {
            // Runs on every stop, so a dialog shown for a login still in flight is closed when the
            // screen leaves the foreground.
            dismissProgressDialog();
        } catch (Exception e) {
            // dismiss progress dialog will trigger exception if never called
            Sentry.captureException(e);
            Log.d(TAG, "Failed to dismiss progress dialog "+e);
        }

        // Cancel the request
        try {
            // Cancelling here keeps login listeners from acting after the screen is stopped.
            getSpiceManager(this).cancelAllRequests();
        } catch (Exception e) {
            // cancel all request will trigger exception if never called
            Sentry.captureException(e);
            Log.d(TAG, "Failed to cancel requests "+e);

        }
    }

    private void initializeComponents() {
        /* **** Social Media Platform Sign In **** */
        initializeFacebookLogin(); // Facebook login
        initializeAppleLogin(); // Apple login

        emailEditText = findViewById(R.id.edit_txt_email);
        passwordEditText = findViewById(R.id.edit_txt_password);
        scrollView = findViewById(R.id.scroll_view);
        final Button loginButton = findViewById(R.id.btn_login);
        loginButton.setOnTouchListener((view, event) -> {
	    	return false;
	    });

        emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Setting fonts for edittext views
        AppUtil.setCustomEditTextFont(this, emailEditText);
        AppUtil.setCustomEditTextFont(this, passwordEditText);
        // Sets the password field back to the default typeface right after the custom font is
        // applied.
        passwordEditText.setTypeface(Typeface.DEFAULT);
        // Tapping the right drawable of the password field opens forgot password
        passwordEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left,
                // top, right, bottom).
                final Drawable drawableRight = passwordEditText.getCompoundDrawables()[2];
                if (drawableRight == null) {
                    return false;
                }
                final Rect bounds = drawableRight.getBounds();
                if (bounds.isEmpty()) {
                    return false;
                }
                // Counts the tap as a hit when its raw X lies within one drawable width of the
                // field's right edge. Returning true consumes the release, so it does not also
                // place the cursor.
                if (event.getRawX() >= (passwordEditText.getRight() - bounds.width())) {
                    ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_LOGIN, String.format(Constant.EVENT_NAME, Constant.CATEGORY_LOGIN, Constant.LOGIN_FORGOT_PASSWORD), null);
                    forgotPassword();
                    return true;
                }
            }
            return false;
        });
        final ImageView bgImage = findViewById(R.id.bg_img);
        Picasso.get()
                .load(R.drawable.img_bg_1p)
                .fit().centerCrop()
                .into(bgImage);
        final TextView createAccount = findViewById(R.id.txt_sign_up);
        // OR-ing keeps the existing paint flags and adds an underline so the text reads as a link.
        createAccount.setPaintFlags(createAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginButton.setOnClickListener((v) -> {
            ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_LOGIN, String.format(Constant.EVENT_NAME, Constant.CATEGORY_LOGIN, Constant.LOGIN_WITH_EMAIL), null);
            loginUser();
        });
        createAccount.setOnClickListener((v) -> {
            ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_LOGIN, String.format(Constant.EVENT_NAME, Constant.CATEGORY_LOGIN, Constant.LOGIN_SIGN_UP), null);
            // Finishing before starting sign-up drops this screen from the back stack.
            finish();
            final Intent signUpIntent = new Intent(SignInActivity.this, SignUpActivity.class);
            startActivity(signUpIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Fires on an Enter key-down from a hardware keyboard or on the IME Done action.
            // Returning false lets the default editor handling still run.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                // Hide soft keyboard
                displayKeyboardHiddenView();
                loginUser();
            }
            return false;
        });
        clearEditTextViewFocusOnScroll();
        configureKeyboardShowHideEvent();
        //To prefill Login details of the User
        if (CacheManager.getCachedLoginUser(this) != null) {
            emailEditText.setText(CacheManager.getCachedLoginUser(this).getEmail());
            passwordEditText.setText(CacheManager.getCachedLoginUser(this).getPassword());
        }
    }

    private void loginUser() {
        hideSoftKeyboard();

        // Fields are trimmed here, so leading or trailing spaces never count toward the length
        // limits.
        final User loginUser = getLoginUser();

        // Trigger login
        if (validateLoginCredentials(loginUser)) {
            triggerLoginUserRequest(loginUser);
        }
        else {
            // Shows the newline-joined messages built by validateLoginCredentials.
            AppUtil.createAlertDialog(loginUser.getValidationError(), this);
        }
    }

    /**
     * In order to clear focus from edittext view when scrolling outside edittext
     */
    private void clearEditTextViewFocusOnScroll() {
        final ScrollView scrollView = findViewById(R.id.scroll_view);
        // Only email focus is cleared. Returning false lets the scroll view still receive the
        // touch and scroll. Setting the listener again from the keyboard handlers replaces it
        // instead of stacking.
        scrollView.setOnTouchListener((view, event) -> {
            if (emailEditText.hasFocus()) {
                emailEditText.clearFocus();
            }
            return false;
        });
    }

    private User getLoginUser() {
        final User user = new User();
        user.setEmail(emailEditText.getText().toString().trim());
        user.setPassword(passwordEditText.getText().toString().trim());
        return user;
    }

    private void hideSoftKeyboard() {
        final View view = getCurrentFocus();
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gathers every failing rule instead of stopping at the first. For example, an empty email and
     * the password "abc" give the email-mandatory and minimum-characters messages, each followed
     * by a newline. The error text is stored on the user for loginUser to show, and the result is
     * true only when that text is empty.
     */
    private boolean validateLoginCredentials(User user) {
        String validationError = "";
        if (StringUtil.isNullOrEmpty(user.getEmail())) {
            validationError += getString(R.string.msg_email_mandatory) + LINE_BREAK;
        } else if (user.getEmail().trim().length() > EMAIL_MAXIMUM_LENGTH) {
            validationError += getString(R.string.msg_email_maximum_characters) + LINE_BREAK;
        }
        if (StringUtil.isNullOrEmpty(user.getPassword())) {
            validationError += getString(R.string.msg_password_mandatory) + LINE_BREAK;
        } else if (user.getPassword().trim().length() > PASSWORD_MAXIMUM_LENGTH) {
            validationError += getString(R.string.msg_password_maximum_characters) + LINE_BREAK;
        } else if (user.getPassword().trim().length() < PASSWORD_MINIMUM_LENGTH ) {
            validationError += getString(R.string.msg_password_minimum_characters) + LINE_BREAK;
        }
        user.setValidationError(validationError);
        return StringUtil.isNullOrEmpty(validationError);
    }

    private void forgotPassword() {
        final Intent forgotPasswordIntent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
        startActivity(forgotPasswordIntent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * @param socialToken
     */
    public void triggerSocialLoginRequest(String socialToken) {
        // No progress dialog is opened here; the Graph callback has already shown one before it
        // calls this method.
        final FacebookSocialLoginRequest facebookSocialLoginRequest = new FacebookSocialLoginRequest(this, socialToken);
        facebookSocialLoginRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager(this).execute(facebookSocialLoginRequest, null, -1, new SocialLoginRequestListener());
    }

    /**
     * @param loginUser User to be authenticated
     */
    public void triggerLoginUserRequest(User loginUser) {
        // The dialog is closed by onRequestFailure or by onStop.
        showProgressDialog();
        final SignInRequest signInRequest = new SignInRequest(this, loginUser);
        signInRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager(this).execute(signInRequest, null, -1, new LoginRequestListener());
    }

    //FACEBOOK LOGIN METHODS START HERE

    private void initializeFacebookLogin() {
        // Initialises the SDK before LoginManager is used below.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        fbCallbackManager = CallbackManager.Factory.create();
        // Express login returns an earlier Facebook session's token and sends it down the same
        // path as a button login, so sign-in can start without a tap. Failure leaves the screen
        // unchanged.
        LoginManager.getInstance().retrieveLoginStatus(this, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                Log.d(TAG, "Express login succeeded.");
                handleFacebookAccessToken(accessToken);
            }

            @Override
            public void onFailure() {
                // No access token could be retrieved for the user
                Log.d(TAG, "Express login failed or not available.");
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Express login error: ", e);
            }
        });

        final LinearLayout btnSignFb = findViewById(R.id.btn_sign_fb);
        btnSignFb.setOnClickListener((v) -> {
            ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_LOGIN, String.format(Constant.EVENT_NAME, Constant.CATEGORY_LOGIN, Constant.LOGIN_WITH_FACEBOOK), null);
            Log.d(TAG, "initializeFacebookLogin: Login in using FB login Manager");
            // Requests exactly the two permissions that handleFacebookAccessToken later requires.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        });
        fbCallbackManager = CallbackManager.Factory.create();
        // Results reach this callback only because onActivityResult forwards to fbCallbackManager,
        // the instance assigned just above.
        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Facebook login cancelled.");
                // Give the user feedback about the cancellation
                final String alertMessage = "We couldn't retrieve your credentials from Facebook. Please use the normal login method instead.";
                createAlertDialog(alertMessage, null);
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook login error: ", error);
                // Check for authorization errors
                if (error instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    // Log user out to break potential cache state
                    LoginManager.getInstance().logOut();
                }

                final String alertMessage = "We couldn't retrieve your credentials from Facebook. Please use the normal login method instead.";
                createAlertDialog(alertMessage, null);
            }
        });
    }

    private void handleFacebookAccessToken(AccessToken accessToken) {
        // Extract fields from AccessToken
        Set<String> grantedPermissions = accessToken.getPermissions();
        // Both permissions must have been granted. If the user declined either one, the else
        // branch shows an alert and logs out so the prompt can be shown again.
        if (grantedPermissions.contains("email") && grantedPermissions.contains("public_profile")) {
            // User has granted email permission, proceed with login and data fetching
            Log.d(TAG, "Permissions granted: " + grantedPermissions);

            final GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    (object, response) -> {
                        Log.d(TAG, "GraphResponse raw response: " + response.getRawResponse());
                        Log.d(TAG, "JsonObject user object: " + object);
                        try {
                            // Extract the resulting fields from the request
                            showProgressDialogWithCustomizedMsg(getString(R.string.msg_signing_in_pls_wait));
                            if (object != null) {
                                // A missing id gives 0. A value that cannot be read as a long
                                // throws JSONException, which is caught below.
                                final long fbId = object.has("id") ? object.getLong("id") : 0L;
                                final String name = object.optString("name", "");
                                String profilePictureUrl = "";

                                // The picture URL is nested as picture.data.url, the shape
                                // produced by the picture.type(large) field requested below.
                                if (object.has("picture") && object.getJSONObject("picture").has("data")) {
                                    profilePictureUrl = object.getJSONObject("picture")
                                            .getJSONObject("data")
                                            .optString("url", "");
                                }

                                final String firstName = object.optString("first_name", "");
                                final String lastName = object.optString("last_name", "");
                                final String facebookProfileLink = object.optString("link", "");
                                final String gender = object.optString("gender", "");
                                final String email = object.optString("email", "");

                                // Build user object
                                facebookUserObj = new User();
                                facebookUserObj.setFacebookToken(accessToken.getToken());
                                facebookUserObj.setId(fbId);
                                facebookUserObj.setName(name);
                                facebookUserObj.setFacebookProfileUrl(profilePictureUrl);
                                facebookUserObj.setFirstName(firstName);
                                facebookUserObj.setLastName(lastName);
                                facebookUserObj.setLink(facebookProfileLink);
                                facebookUserObj.setGender(gender);
                                facebookUserObj.setEmail(email);

                                // The email string is empty when the Graph response has no email,
                                // because optString defaults to "" here. In that case the user is
                                // logged out and alerted, and no server call is made.
                                if (!email.isEmpty()) {
                                    // Email present - proceed to social login request
                                    triggerSocialLoginRequest(facebookUserObj.getFacebookToken());
                                } else { // Email missing - invalid facebook profile
                                    Log.w(TAG, "Missing required Email. Logging out.");
                                    // Log user out so next Facebook login attempt
                                    // is possible - alert user that they should use normal login method
                                    LoginManager.getInstance().logOut();
                                    dismissProgressDialog();
                                    Log.d(TAG, "Showing missing email alert dialog...");
                                    final String alertMessage = "We couldn't retrieve your email from Facebook. Please use the normal login method instead.";
                                    createAlertDialog(alertMessage, null);
                                }

                            } else { // No profile - the Graph request failed
                                // A null object means the Graph call returned no profile, so the
                                // user is alerted and the progress dialog is closed.
                                dismissProgressDialog();
                                createAlertDialog("We couldn't retrieve your credentials from Facebook. Please use the normal login method instead.", null);
                            }

                        } catch (JSONException e) {
                            dismissProgressDialog();
                            Log.e(TAG, "JSON parsing error: ", e);
                        }
                    });

            // Prepare a bundle to request specific fields from the user
            final Bundle parameters = new Bundle();
            // Limits the response to the fields parsed in the callback above.
            parameters.putString("fields", "id,name,email,first_name,last_name,link,gender,picture.type(large)");
            request.setParameters(parameters);
            // Runs off the main thread; the callback above builds facebookUserObj later, not
            // before this method returns.
            request.executeAsync();

        } else {
            Log.w(TAG, "Missing required Facebook permissions. Logging out.");
            final String errorMessage = "It looks like we couldn\u2019t access your email due to missing Facebook permissions. Please log in using the regular method instead.";
            createAlertDialog(errorMessage, null);
            LoginManager.getInstance().logOut(); // Logout user
        }
    }

    private void initializeAppleLogin() {
        final LinearLayout btnSignApple = findViewById(R.id.btn_sign_apple);
        btnSignApple.setOnClickListener(view -> getAppleSignInLink());
    }

    /**
     * Forwarding comes before super so the Facebook SDK can turn the login activity's result into
     * a FacebookCallback call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * To show Keyboard Hidden view
     */
    private void displayKeyboardHiddenView() {
        scrollView.setSmoothScrollingEnabled(true);
        clearEditTextViewFocusOnScroll();
        // Scrolling is re-enabled while the keyboard is hidden; displayKeyboardVisibleView turns
        // it off.
        scrollView.setScrollingEnabled(true);
        final View keyboardVisibleView = findViewById(R.id.keyboard_visible_display);
        final View keyboardInvisibleView = findViewById(R.id.keyboard_invisible_display);

        keyboardInvisibleView.setVisibility(View.VISIBLE);
        keyboardVisibleView.setVisibility(View.GONE);
    }

    /**
     * To show keyboard visible view
     */
    private void displayKeyboardVisibleView() {
        scrollView.setSmoothScrollingEnabled(false);
        clearEditTextViewFocusOnScroll();
        scrollView.setScrollingEnabled(false);
        final View keyboardVisibleView = findViewById(R.id.keyboard_visible_display);
        final View keyboardInvisibleView = findViewById(R.id.keyboard_invisible_display);

        keyboardInvisibleView.setVisibility(View.GONE);
        keyboardVisibleView.setVisibility(View.VISIBLE);
    }

    /**
     * Detects the keyboard show and hide event
     */
    private void configureKeyboardShowHideEvent() {
        final LinearLayout mainView = findViewById(R.id.main_view);
        // Runs on every layout pass, so the two display views switch each time the keyboard opens
        // or closes.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            final Rect rectangle = new Rect();
            mainView.getWindowVisibleDisplayFrame(rectangle);
            final int screenHeight = mainView.getRootView().getHeight();
            // The height hidden below the visible frame. With a 2000 px root and a frame bottom of
            // 1200, this is 800, which exceeds 300 (15%), so the keyboard counts as visible. A
            // frame bottom of 1900 gives 100, which counts as hidden.
            final int keypadHeight = screenHeight - rectangle.bottom;
            if (keypadHeight > screenHeight * 0.15) {
                displayKeyboardVisibleView();
            } else {
                displayKeyboardHiddenView();
            }
        });
    }

    /**
     * Handles the email/password login result.
     */
    private class LoginRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errorMsg = null;
            int responseCode = 0;
            // Only HTTP client errors have their body parsed. It should be JSON with an
            // errorobject holding a message and a code; any other failure falls back to the
            // generic spice error text.
            if (spiceException.getCause() instanceof HttpClientErrorException) {
                final String response = ((HttpClientErrorException) spiceException.getCause()).getResponseBodyAsString();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    errorMsg = jsonObject.getJSONObject("errorobject").getString("message");
                    responseCode = jsonObject.getJSONObject("errorobject").getInt("code");
                    // The server message is compared with a stored string and swapped for a
                    // friendlier one when they match. Code 30 instead gets the email-not-verified
                    // text, formatted with the entered email.
                    if (errorMsg.equals(getString(R.string.constant_api_invalid_credentials))) {
                        errorMsg = getString(R.string.msg_error_msg_invalid_credentials);
                    } else if (responseCode == 30) {
                        // Format the string by replacing the placeholder (%s) with the entered email
                        errorMsg = String.format(getString(R.string.msg_error_email_not_varified), emailEditText.getText());
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse login error response", e);
                    // If the message was read before the code failed to parse, that raw server
                    // message is kept and responseCode stays 0, so a plain alert is shown.
                    if (errorMsg == null) {
                        errorMsg = AppUtil.getSpiceRequestExceptionMsg(SignInActivity.this, spiceException);
                    }
                }
            } else {
                errorMsg = AppUtil.getSpiceRequestExceptionMsg(SignInActivity.this, spiceException);
            }
            // Code 30 opens a dialog that is also given the entered email.
            if (responseCode == 30) {
                // This is email verification alert and has verification links
                createEmailNotVerifiedDialog(errorMsg, emailEditText.getText().toString(), null);
            } else {
                createAlertDialog(errorMsg, null);
            }
        }

        @Override
        public void onRequestSuccess(User user) {
            // Caching the user here is what fills the fields on the next visit to this screen.
            CacheManager.cacheLoginUser(SignInActivity.this, user);
            io.sentry.protocol.User sentryUser = new io.sentry.protocol.User();
            sentryUser.setId(String.valueOf(user.getId()));
            sentryUser.setEmail(user.getEmail());
            sentryUser.setUsername(user.getName());
            Sentry.setUser(sentryUser);
            // Continues into the post-login flow, which this class inherits.
            getDashboardDevotionContentRequest(null);
            updateFavouriteCache();
        }
    }

    /**
     * Handles the server reply to the Facebook token login.
     */
    private class SocialLoginRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            final String errorMsg = AppUtil.getSpiceRequestExceptionMsg(SignInActivity.this, spiceException);
            createAlertDialog(errorMsg, null);
        }

        @Override
        public void onRequestSuccess(User socialPlatformUser) {
            // Update facebook user object with the login response
            if (facebookUserObj != null) {
                facebookUserObj.setToken(socialPlatformUser.getToken());
                facebookUserObj.setSubscriptionExpirationDate(socialPlatformUser.getSubscriptionExpirationDate());
                facebookUserObj.setActiveUser(socialPlatformUser.getActiveUser());
            } else {
                facebookUserObj = socialPlatformUser;
            }
            // Set facebook user social login flag
            facebookUserObj.setIsFacebookLoginType(true);
            CacheManager.cacheLoginUser(SignInActivity.this, facebookUserObj);
            io.sentry.protocol.User sentryUser = new io.sentry.protocol.User();
            sentryUser.setId(String.valueOf(facebookUserObj.getId()));
            sentryUser.setEmail(facebookUserObj.getEmail());
            sentryUser.setUsername(facebookUserObj.getName());
            Sentry.setUser(sentryUser);
            getDashboardDevotionContentRequest(null);
            updateFavouriteCache();

        }
    }
}
