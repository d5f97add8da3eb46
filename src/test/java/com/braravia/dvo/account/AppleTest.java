/*
 * Runs the Apple sign-in flow against the server the tests talk to. A tap on a screen's Apple
 * button starts the web view screen. The test then posts the page's form itself and feeds the
 * success page's HTML to the web view's finished-page hook and script callback, as a loaded page
 * would. A successful run must finish the web view, return its result to the calling screen, open
 * the dashboard and cache a user whose email the server also reports for the cached token.
 */
package com.braravia.dvo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.SignInActivity;
import com.braravia.dvo.views.activity.SignUpActivity;
import com.braravia.dvo.views.activity.WebviewContentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric's WebView loads no page: the test plays its part only, sending the stand-in Apple
 * page's form as the page would, then reporting the finished page and handing back its HTML.
 */
public class AppleTest extends AccountTestBase {

    /** Taps the screen's Apple button and signs in on the web page; returns the web view screen. */
    private WebviewContentActivity openApplePage(Activity screen, int appleButton) {
        tap(screen, appleButton);
        // Robolectric only records the started screen, so the web screen is launched here from the
        // recorded intent to get a live activity.
        Intent webIntent = awaitStarted(screen, WebviewContentActivity.class);
        return launch(WebviewContentActivity.class, webIntent);
    }

    /** The page's form: Apple's stand-in answers with a redirect to the success page. */
    private static String submitAppleForm(String pageUrl, String email, String name) throws Exception {
        // The form target is the page URL resolved against "callback", so its last path segment is
        // replaced: a page at /x/auth posts to /x/callback.
        HttpURLConnection post = (HttpURLConnection) URI.create(pageUrl).resolve("callback").toURL().openConnection();
        // Redirects are not followed, so the 302 and its Location header, which is the success
        // page URL, can be read instead of the page it points to.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** The web view finishes loading the page and runs the app's script on it. */
    private static void finishPage(WebView webView, String url) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection throws from getInputStream for statuses of 400 and up, so the error
        // stream is read for those and the page body is still handed over.
        String html = new String((get.getResponseCode() < 400 ? get.getInputStream() : get.getErrorStream()).readAllBytes(),
                StandardCharsets.UTF_8);
        ShadowWebView shadow = shadowOf(webView);
        // The finished-page hook runs first so the app evaluates its script. The callback of that
        // last evaluation then gets the HTML quoted as a JSON string, the form evaluateJavascript
        // results take.
        shadow.getWebViewClient().onPageFinished(webView, url);
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(html));
    }

    private User signInWithApple(Activity screen, int appleButton, String email) throws Exception {
        WebviewContentActivity web = openApplePage(screen, appleButton);
        WebView webView = web.findViewById(R.id.webview_container);
        String successUrl = submitAppleForm(shadowOf(webView).getLastLoadedUrl(), email, "Eve Apple");
        finishPage(webView, successUrl);

        assertTrue(web.isFinishing());
        // The finished activity's result is not delivered by itself, so it is passed back to the
        // calling screen here, as onActivityResult would receive it.
        shadowOf(screen).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        awaitStarted(screen, DashboardMainActivity.class);
        User cached = CacheManager.getCachedLoginUser(app);
        assertEquals(email, cached.getEmail());
        assertFalse(cached.getAppleSubId().isEmpty());
        assertEquals(email, serverProfile().getEmail());
        return cached;
    }

    @Test
    public void aNewAppleAccountIsRegisteredFromSignUpAndSignsInAgainFromSignIn() throws Exception {
        String email = newEmail("eve");
        User registered = signInWithApple(launch(SignUpActivity.class), R.id.btn_sign_up_apple, email);
        // Signing in from the sign-in screen with the same email must reach the registered
        // account, with the same id and Apple sub id.
        User again = signInWithApple(launch(SignInActivity.class), R.id.btn_sign_apple, email);
        assertEquals(registered.getId(), again.getId());
        assertEquals(registered.getAppleSubId(), again.getAppleSubId());
    }

    @Test
    public void anExpiredSuccessPageGivesNoAuthIdAndTheWebViewStaysOpen() throws Exception {
        WebviewContentActivity web = openApplePage(launch(SignInActivity.class), R.id.btn_sign_apple);
        WebView webView = web.findViewById(R.id.webview_container);
        String successUrl = submitAppleForm(shadowOf(webView).getLastLoadedUrl(), newEmail("eve"), "Eve Apple");
        // The greedy pattern replaces everything from "auth_id=" to the end, so "?auth_id=abc&x=1"
        // becomes "?auth_id=expired".
        finishPage(webView, successUrl.replaceAll("auth_id=.*", "auth_id=expired"));
        assertFalse(web.isFinishing());
    }
}
