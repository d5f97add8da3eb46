/*
 * Stand-in for com.facebook.login.LoginManager (Facebook Android SDK), with only the members that
 * the app calls. There is one stand-in account (com.facebook.StandInAccount): log-in always
 * succeeds with its access token, granting the permissions asked for, and log-out forgets the
 * token. Answers come on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;
import com.facebook.StandInAccount;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The screen that registered last is the one on top: the sign-in and sign-up screens finish
     * before opening each other.
     */
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken accessToken = new AccessToken(StandInAccount.getAccessToken(), permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        FacebookCallback<LoginResult> loginCallback = callback;
        mainHandler.post(() -> loginCallback.onSuccess(new LoginResult(accessToken)));
    }

    /**
     * Express log-in needs the Facebook app and its signed-in account on the device; there is none
     * here, so it always answers that none is available.
     */
    public void retrieveLoginStatus(Context context, LoginStatusCallback responseCallback) {
        mainHandler.post(responseCallback::onFailure);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
