/*
 * Drives the registration screen, which collects a name, an email and a password, validates them
 * locally and sends a sign-up request; when that succeeds it shows a verification alert and then
 * moves to the sign-in screen. It also offers Facebook login: the SDK login result triggers a
 * Graph profile fetch, then a social-login request to the backend, and the backend's token is
 * merged into the fetched profile, cached and set as the Sentry user. Requests run through the
 * spice manager, and inner listener classes report back on this activity through the shared fields
 * newAccount and facebookUserObj. A global layout listener estimates the soft keyboard's height to
 * swap between two header images and to lock or unlock scrolling.
 */
package com.braravia.dvo.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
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
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.FacebookSocialLoginRequest;
import com.braravia.dvo.viewmodels.request.SignInRequest;
import com.braravia.dvo.viewmodels.request.SignUpRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

import io.sentry.Sentry;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpClientErrorException;

public class SignUpActivity extends BaseActivity {

    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText nameEditText;
    /**
     * Null until triggerCreateNewAccountRequest runs; CreateNewAccountRequestListener and
     * onVerificationAlertDismissed read its email and password afterwards.
     */
    private User newAccount;

    private static final String EXISTING_USER = "";
    private static final String LINE_BREAK = "\n";
    /**
     * These length limits are inclusive: a 40-character name or email passes and 41 fails, and
     * passwords of 8 through 16 characters pass.
     */
    private static final int NAME_MAXIMUM_LENGTH = 40;
    private static final int EMAIL_MAXIMUM_LENGTH = 40;
    private static final int PASSWORD_MINIMUM_LENGTH = 8;
    private static final int PASSWORD_MAXIMUM_LENGTH = 16;
    private static final String TAG = "SignUpActivity";

    /**
     * Created in initializeFacebookLogin during onCreate, so it exists before onActivityResult
     * forwards any login result to it.
     */
    private CallbackManager fbCallbackManager;
    /**
     * Filled by the Graph profile callback and completed with the backend's token in
     * SocialLoginRequestListener.onRequestSuccess.
     */
    private User facebookUserObj;

    /**
     * Both display methods use this view to turn scrolling on or off as the keyboard shows or
     * hides.
     */
    private CustomScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_activity);
        initializeSignupControls();
    }


    /**
     * Hiding needs a window token, so nothing happens when no view currently has focus.
     */
    private void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0
            );
        }
    }

    /**
     * Facebook login is set up first so that fbCallbackManager is assigned before any other
     * control is wired up.
     */
    private void initializeSignupControls() {

        initializeFacebookLogin();

        scrollView = findViewById(R.id.scroll_view);

        nameEditText = findViewById(R.id.edit_txt_name);
        emailEditText = findViewById(R.id.edit_txt_email);
        passwordEditText = findViewById(R.id.edit_txt_password);

        nameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        AppUtil.setCustomEditTextFont(this, nameEditText);
        // This call replaces the type set a few lines earlier, so the name field ends up as plain
        // text with each word capitalised.
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        AppUtil.setCustomEditTextFont(this, emailEditText);
        AppUtil.setCustomEditTextFont(this, passwordEditText);

        ImageView bgImageView = (ImageView) findViewById(R.id.bg_img);
        // fit() waits until the image view is measured, then scales the drawable to that size, and
        // centerCrop() trims the overflow.
        Picasso.get()
                .load(R.drawable.img_bg_1p)
                .fit()
                .centerCrop()
                .into(bgImageView);

        TextView signIn = (TextView) findViewById(R.id.txt_sign_in);

        // The existing paint flags are ORed with the underline flag rather than replaced.
        signIn.setPaintFlags(signIn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // This activity is finished before SignInActivity starts, so it is not left in the back
        // stack behind the sign-in screen.
        signIn.setOnClickListener(v -> {
            DVOApplication dvoApplication = (DVOApplication) getApplicationContext();
            dvoApplication.trackEvent(Constant.CATEGORY_SIGN_UP, String.format(Constant.EVENT_NAME, Constant.CATEGORY_SIGN_UP, Constant.SIGN_UP_LOGIN), null);
            finish();
            Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        Button signUpButton = findViewById(R.id.btn_sign_up);

        // The tap is logged as a sign-up-with-email event before the form is read and validated.
        signUpButton.setOnClickListener(v -> {
            DVOApplication dvoApplication = (DVOApplication) getApplicationContext();
            dvoApplication.trackEvent(Constant.CATEGORY_SIGN_UP, String.format(Constant.EVENT_NAME, Constant.CATEGORY_SIGN_UP, Constant.SIGN_UP_WITH_EMAIL), null);
            createNewAccount();
        });

        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            // IME actions may deliver a null KeyEvent, so Enter is checked only when an event
            // exists, on its key-down alone. Returning false lets the default handling still run.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                displayKeyboardHiddenView();
                createNewAccount();
            }
            return false;
        });
        // This button delegates straight to getAppleSignInLink.
        LinearLayout btnAppleSignIn = findViewById(R.id.btn_sign_up_apple);
        btnAppleSignIn.setOnClickListener(v -> getAppleSignInLink());
        clearEditTextViewFocusOnScroll();
        // This listener recomputes the keyboard state on each layout pass, so the header image and
        // scrolling follow the keyboard without further calls.
        configureKeyboardShowHideEvent();
    }

    /**
     * The keyboard is hidden first. Either the request is sent, or every validation message
     * gathered for the form is shown together in one alert.
     */
    private void createNewAccount() {
        hideSoftKeyboard();
        User signupUser = getSignupUser();
        if (validateSignUpCredentials(signupUser)) {
            triggerCreateNewAccountRequest(signupUser);
        } else {
            AppUtil.createAlertDialog(signupUser.getValidationError(), SignUpActivity.this);
        }
    }


    /**
     * The listener returns false, so the scroll view still handles the touch. Only the name field
     * loses focus here, and the email and password fields keep theirs.
     */
    private void clearEditTextViewFocusOnScroll() {
        ScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnTouchListener((v, event) -> {
            if (nameEditText.hasFocus()) {
                nameEditText.clearFocus();
            }
            return false;
        });
    }

    /**
     * Each value is trimmed, so leading or trailing spaces, including those in the password, are
     * dropped before validation and before sending.
     */
    private User getSignupUser() {
        User signupUser = new User();
        signupUser.setEmail(emailEditText.getText().toString().trim());
        signupUser.setPassword(passwordEditText.getText().toString().trim());
        signupUser.setName(nameEditText.getText().toString().trim());
        return signupUser;
    }

    /**
     * Each failed rule appends its message and a line break to one string, so several faults can
     * be reported at once. For example, an empty name and a 17-character password add the
     * name-mandatory and password-maximum messages. The user is valid only when nothing was
     * appended.
     */
    private boolean validateSignUpCredentials(User signupUser) {

        String description = "";

        if (StringUtil.isNullOrEmpty(signupUser.getName())) {
            description += getString(R.string.msg_name_mandatory) + LINE_BREAK;
        } else if (signupUser.getName().length() > NAME_MAXIMUM_LENGTH) {
            description += getString(R.string.msg_name_maximum_characters) + LINE_BREAK;
        }
        if (StringUtil.isNullOrEmpty(signupUser.getEmail())) {
            description += getString(R.string.msg_email_mandatory) + LINE_BREAK;
        } else {
            // The format and length checks are independent, so a badly formed email longer than 40
            // characters gets both messages.
            if (!AppUtil.isValidEmail(signupUser.getEmail())) {
                description += getString(R.string.msg_email_format_wrong) + LINE_BREAK;
            }
            if (signupUser.getEmail().length() > EMAIL_MAXIMUM_LENGTH) {
                description += getString(R.string.msg_email_maximum_characters) + LINE_BREAK;
            }
        }
        if (StringUtil.isNullOrEmpty(signupUser.getPassword())) {
            description += getString(R.string.msg_password_mandatory) + LINE_BREAK;
        } else {
            // An 8-character password passes the minimum check; one of 5 characters adds only the
            // minimum message, because the maximum check is an else branch.
            if (signupUser.getPassword().length() < PASSWORD_MINIMUM_LENGTH) {
                description += getString(R.string.msg_password_minimum_characters) + LINE_BREAK;
            } else if (signupUser.getPassword().length() > PASSWORD_MAXIMUM_LENGTH) {
                description += getString(R.string.msg_password_maximum_characters) + LINE_BREAK;
            }
        }
        // The text is stored on the user so that createNewAccount can show it when this method
        // returns false.
        signupUser.setValidationError(description);
        return StringUtil.isNullOrEmpty(description);
    }

    /**
     * The button starts the SDK login, the registered callback receives its outcome, and
     * onActivityResult must forward results to fbCallbackManager for that callback to fire.
     */
    private void initializeFacebookLogin() {
        LinearLayout facebookSignup = (LinearLayout) findViewById(R.id.btn_signup_fb);

        facebookSignup.setOnClickListener(v -> {
            DVOApplication dvoApplication = (DVOApplication) getApplicationContext();
            dvoApplication.trackEvent(Constant.CATEGORY_SIGN_UP, String.format(Constant.EVENT_NAME, Constant.CATEGORY_SIGN_UP, Constant.SIGN_UP_WITH_FACEBOOK), null);
            // The email permission is requested so that the Graph response can include the email
            // field read below.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        });

        fbCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // The token from the login result is used both for the Graph request and, later,
                // for the backend social login.
                AccessToken accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken,
                        (jsonObject, response) -> {
                            try {

                                // The dialog opens inside the Graph callback and is closed by the
                                // social login listener, the missing-profile branch or the JSON
                                // catch.
                                showProgressDialogWithCustomizedMsg(getString(R.string.msg_signing_in_pls_wait));

                                if (jsonObject != null) {

                                    // Each field keeps a default, 0 for id and an empty string for
                                    // the others, when the Graph response omits it, so missing
                                    // fields never throw here.
                                    long id = 0;
                                    if (jsonObject.has("id")) {
                                        id = jsonObject.getLong("id");
                                    }

                                    String name = "";
                                    if (jsonObject.has("name")) {
                                        name = jsonObject.getString("name");
                                    }

                                    String profileURL = "";
                                    // The picture URL sits under picture.data.url and is read only
                                    // when both picture and data exist.
                                    if (jsonObject.has("picture") && jsonObject.getJSONObject("picture").has("data")) {
                                        profileURL = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
                                    }

                                    String firstName = "";
                                    if (jsonObject.has("first_name")) {
                                        firstName = jsonObject.getString("first_name");
                                    }

                                    String lastName = "";
                                    if (jsonObject.has("last_name")) {
                                        lastName = jsonObject.getString("last_name");
                                    }

                                    String link = "";
                                    if (jsonObject.has("link")) {
                                        link = jsonObject.getString("link");
                                    }

                                    String gender = "";
                                    if (jsonObject.has("gender")) {
                                        gender = jsonObject.getString("gender");
                                    }

                                    String email = "";
                                    if (jsonObject.has("email")) {
                                        email = jsonObject.getString("email");
                                    }

                                    facebookUserObj = new User();

                                    facebookUserObj.setFacebookToken(accessToken.getToken());
                                    facebookUserObj.setId(id);
                                    facebookUserObj.setName(name);
                                    facebookUserObj.setFacebookProfileUrl(profileURL);
                                    facebookUserObj.setFirstName(firstName);
                                    facebookUserObj.setLastName(lastName);
                                    facebookUserObj.setLink(link);
                                    facebookUserObj.setGender(gender);
                                    facebookUserObj.setEmail(email);

                                    // Only the Facebook token goes to the backend; the rest of the
                                    // profile stays in facebookUserObj for the success listener to
                                    // merge.
                                    triggerSocialLoginRequest(facebookUserObj.getFacebookToken());
                                } else {
                                    // A failed Graph request delivers no profile.
                                    dismissProgressDialog();
                                    createAlertDialog(getString(R.string.msg_error_generic), null);
                                }
                            } catch (JSONException e) {
                                // A malformed value, such as a non-numeric id, ends up here; the
                                // dialog is closed and no alert is shown.
                                dismissProgressDialog();
                            }
                        });

                Bundle parameters = new Bundle();
                // This field list decides which keys appear in the JSON object parsed above;
                // picture.type(large) selects the larger profile image.
                parameters.putString("fields", "id,name,link,email,picture.type(large),first_name,last_name,gender,locale,timezone,updated_time,verified");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled login does nothing, and no progress dialog is open yet because it opens
            // only in the Graph callback.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // Only on an authorization error with a token still present does the code log out
                // and start the login again with the same two permissions.
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        LoginManager.getInstance().logInWithReadPermissions(SignUpActivity.this, Arrays.asList("public_profile", "email"));
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers its login result through this activity result, so without this
        // line the registered callback would never run.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request runs with the shared retry policy and reports to SocialLoginRequestListener.
     */
    public void triggerSocialLoginRequest(String authToken) {
        FacebookSocialLoginRequest facebookSocialLoginRequest = new FacebookSocialLoginRequest(SignUpActivity.this, authToken);
        facebookSocialLoginRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager(SignUpActivity.this).execute(facebookSocialLoginRequest, null, -1L, new SignUpActivity.SocialLoginRequestListener());
    }


    /***************************************************************************
     *  FacebookSocialLoginRequest listener
     ***************************************************************************/
    private class SocialLoginRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException ex) {
            // This closes the dialog opened in the Graph callback before the mapped error message
            // is shown.
            dismissProgressDialog();
            String errorMsg = AppUtil.getSpiceRequestExceptionMsg(SignUpActivity.this, ex);
            createAlertDialog(errorMsg, null);
        }

        @Override
        public void onRequestSuccess(User user) {

            // When a Graph profile exists, only the backend's token, subscription expiry and
            // active flag are copied into it. Otherwise the backend's user is used as returned.
            if (facebookUserObj != null) {
                facebookUserObj.setToken(user.getToken());
                facebookUserObj.setSubscriptionExpirationDate(user.getSubscriptionExpirationDate());
                facebookUserObj.setActiveUser(user.getActiveUser());
            } else {
                facebookUserObj = user;
            }
            // The login-type flag is set before caching, so the cached user records that it came
            // from Facebook.
            facebookUserObj.setIsFacebookLoginType(true);
            CacheManager.cacheLoginUser(SignUpActivity.this, facebookUserObj);
            // Id, email and name of the cached user are attached to Sentry events from now on.
            io.sentry.protocol.User sentryUser = new io.sentry.protocol.User();
            sentryUser.setId(String.valueOf(facebookUserObj.getId()));
            sentryUser.setEmail(facebookUserObj.getEmail());
            sentryUser.setUsername(facebookUserObj.getName());
            Sentry.setUser(sentryUser);
            // Navigation after a successful login continues through the inherited
            // getDashboardDevotionContentRequest and updateFavouriteCache calls.
            getDashboardDevotionContentRequest(null);
            updateFavouriteCache();
        }
    }

    /**
     * The referral code screen opens on top of this activity, which stays in the back stack.
     */
    private void startReferrerCodeInfoActivity() {
        Intent intent = new Intent(this, ReferrerCodeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * facebookUserObj must be non-null here, because it is cached and read for the Sentry user
     * before the dashboard starts.
     */
    private void startDashboardActivity() {
        finish();
        CacheManager.cacheLoginUser(this, facebookUserObj);
        io.sentry.protocol.User sentryUser = new io.sentry.protocol.User();
        sentryUser.setId(String.valueOf(facebookUserObj.getId()));
        sentryUser.setEmail(facebookUserObj.getEmail());
        sentryUser.setUsername(facebookUserObj.getName());
        Sentry.setUser(sentryUser);
        Intent intent = new Intent(this, DashboardMainActivity.class);
        // CLEAR_TOP with NEW_TASK clears activities above an existing dashboard, and NO_HISTORY
        // keeps the dashboard out of history once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }


    public void triggerCreateNewAccountRequest(final User newAccount) {
        // The account is kept so that the success listener and onVerificationAlertDismissed can
        // read its email and password after the request returns.
        this.newAccount = newAccount;
        // The dialog is closed by whichever CreateNewAccountRequestListener method runs.
        showProgressDialog();
        SignUpRequest signUpRequest = new SignUpRequest(this, newAccount);
        signUpRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager(SignUpActivity.this).execute(signUpRequest, null, -1L, new CreateNewAccountRequestListener());
    }

    /**
     * Logs in with the given user's credentials and reports to LoginRequestListener, which caches
     * the returned user.
     */
    public void triggerLoginRequest(final User signupUser) {
        showProgressDialog();
        SignInRequest signInRequest = new SignInRequest(this, signupUser);
        signInRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager(SignUpActivity.this).execute(signInRequest, null, -1L, new LoginRequestListener());
    }

    /**
     * Handed to createAlertDialog together with the verification message once sign-up succeeds; it
     * reads newAccount, so it needs a prior triggerCreateNewAccountRequest.
     */
    Runnable onVerificationAlertDismissed = new Runnable() {
        @Override
        public void run() {
            // Only the email and password are cached, so the sign-in screen works from the
            // credentials just registered.
            User user = new User(newAccount.getEmail(), newAccount.getPassword());
            CacheManager.cacheLoginUser(SignUpActivity.this, user);

            io.sentry.protocol.User sentryUser = new io.sentry.protocol.User();
            sentryUser.setId(String.valueOf(user.getId()));
            sentryUser.setEmail(user.getEmail());
            sentryUser.setUsername(user.getName());
            Sentry.setUser(sentryUser);

            DVOApplication dvoApplication = (DVOApplication) getApplicationContext();

            // The switch to sign-in is logged with the same event the sign-in link uses.
            dvoApplication.trackEvent(Constant.CATEGORY_SIGN_UP, String.format(Constant.EVENT_NAME, Constant.CATEGORY_SIGN_UP, Constant.SIGN_UP_LOGIN), null);

            // Finishing before startActivity keeps this screen out of the back stack.
            finish();

            Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    };


    /***************************************************************************
     *  CreateNewAccountRequest listener
     **************************************************************************/
    private class CreateNewAccountRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException ex) {
            // The alert text comes from AppUtil.getSpiceRequestExceptionMsg for any failure.
            dismissProgressDialog();
            String errorMsg = AppUtil.getSpiceRequestExceptionMsg(SignUpActivity.this, ex);
            createAlertDialog(errorMsg, null);
        }

        @Override
        public void onRequestSuccess(String message) {
            dismissProgressDialog();

            DVOApplication dvoApplication = (DVOApplication) getApplicationContext();
            // A successful sign-up sends the free-trial product id as a custom dimension before
            // the alert is shown.
            dvoApplication.sendCustomDimension(getString(R.string.product_subscription_free_trial_id));

            // The new email is formatted into the verification message, and closing the alert
            // continues in onVerificationAlertDismissed.
            createAlertDialog(String.format(getResources().getString(R.string.msg_email_verification), newAccount.getEmail()), onVerificationAlertDismissed);
        }
    }

    /***************************************************************************
     *  SignInRequest listener
     **************************************************************************/
    private class LoginRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException ex) {
            dismissProgressDialog();
            String msg = null;
            // Only HTTP client errors carry a body worth parsing; other failures use the generic
            // mapped message.
            if (ex.getCause() instanceof HttpClientErrorException) {
                HttpClientErrorException cause = (HttpClientErrorException) ex.getCause();
                String errorResponse = cause.getResponseBodyAsString();
                try {
                    JSONObject json = new JSONObject(errorResponse);
                    // getString throws when the body has no error key or is not JSON, which falls
                    // through to the catch and the generic message.
                    msg = json.getString("error");
                    // The server's invalid-credentials code is swapped for a localized message,
                    // and any other error text is shown unchanged.
                    if (msg.equals(getString(R.string.constant_api_invalid_credentials))) {
                        msg = getString(R.string.msg_error_msg_invalid_credentials);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse sign-up error response", e);
                    msg = AppUtil.getSpiceRequestExceptionMsg(SignUpActivity.this, ex);
                }
            } else {
                msg = AppUtil.getSpiceRequestExceptionMsg(SignUpActivity.this, ex);
            }

            createAlertDialog(msg, null);

        }

        @Override
        public void onRequestSuccess(User user) {
            // Unlike the social-login listener, the returned user is cached as is, with nothing
            // merged into it.
            CacheManager.cacheLoginUser(SignUpActivity.this, user);
            io.sentry.protocol.User sentryUser = new io.sentry.protocol.User();
            sentryUser.setId(String.valueOf(user.getId()));
            sentryUser.setEmail(user.getEmail());
            sentryUser.setUsername(user.getName());
            Sentry.setUser(sentryUser);
            getDashboardDevotionContentRequest(null);
            updateFavouriteCache();
        }
    }

    @Override
    protected boolean onBackPressedHandled() {
        // The view is reset to its keyboard-hidden state, and returning false reports the press as
        // not handled here.
        displayKeyboardHiddenView();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scrolling is turned back on and the header image reset whenever the activity leaves the
        // foreground.
        displayKeyboardHiddenView();


        // A progress dialog shown by a running request is closed here; the listener's
        // dismissProgressDialog call later still runs.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void configureKeyboardShowHideEvent() {
        final LinearLayout mainView = findViewById(R.id.main_view);
        // This runs on every global layout pass, so one of the two display methods is called each
        // time the layout changes.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();

            mainView.getWindowVisibleDisplayFrame(r);
            // The root view's height stands for the full screen height, and the visible frame's
            // bottom edge marks where the keyboard or system bar begins.
            int screenHeight = mainView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;


            // The 15% threshold tells a keyboard apart from a system bar. On a 2000-pixel screen
            // with r.bottom at 1200 the gap is 800, above 300, so the keyboard counts as shown;
            // with r.bottom at 1900 the gap is 100, so it counts as hidden.
            if (keypadHeight > screenHeight * 0.15) {
                displayKeyboardVisibleView();
            } else {
                // keyboard is closed
                displayKeyboardHiddenView();
            }

        });


    }

    /**
     * Restores smooth and normal scrolling, shows the keyboard-hidden image and hides the other;
     * the image views are looked up again on each call.
     */
    private void displayKeyboardHiddenView() {
        scrollView.setSmoothScrollingEnabled(true);
        // The focus-clearing listener is set again, as each layout pass calls either display method.
        clearEditTextViewFocusOnScroll();
        scrollView.setScrollingEnabled(true);

        ImageView keyboardInvisibleImageView = (ImageView) findViewById(R.id.keyboard_invisible_display);
        ImageView keyboardVisibleImageView = (ImageView) findViewById(R.id.keyboard_visible_display);

        keyboardInvisibleImageView.setVisibility(View.VISIBLE);
        keyboardVisibleImageView.setVisibility(View.GONE);
    }

    /**
     * Mirrors the hidden state: scrolling is disabled while the keyboard is up, and only the
     * keyboard-visible image is shown.
     */
    private void displayKeyboardVisibleView() {
        scrollView.setSmoothScrollingEnabled(false);
        clearEditTextViewFocusOnScroll();
        scrollView.setScrollingEnabled(false);

        ImageView keyboardInvisibleImageView = (ImageView) findViewById(R.id.keyboard_invisible_display);
        ImageView keyboardVisibleImageView = (ImageView) findViewById(R.id.keyboard_visible_display);

        keyboardInvisibleImageView.setVisibility(View.GONE);
        keyboardVisibleImageView.setVisibility(View.VISIBLE);
    }
}
