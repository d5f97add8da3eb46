/*
 * Opens a page given by the "url" extra in a WebView under a toolbar titled by the "title" extra,
 * and closes at once if either extra is missing. Every navigation is intercepted and loaded in the
 * same view. A checkout thank-you URL reveals a back-to-app button and sets RESULT_OK. A login
 * success page has its HTML scanned for an id, which is returned as "auth_id". Progress bars
 * follow page start, load progress and finish. Cookies are cleared when the view is set up.
 */
package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.StringUtil;

public class WebviewContentActivity extends BaseActivity {

    private Button backToAppBtn;
    private WebView webView;
    private String urlLink;
    private String urlTitle;
    private ProgressBar progressBar;
    private ProgressBar progressBarDialog;
    private RelativeLayout progressBarLayout;
    /**
     * Fullscreen custom-view state: the callback the page supplied, the normal content hidden
     * while a custom view shows, and the container that receives the view from onShowCustomView.
     */
    private android.webkit.WebChromeClient.CustomViewCallback mCustomViewCallback;
    private LinearLayout mContentView;
    private FrameLayout mCustomViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_content_activity);

        Bundle bundle = getIntent().getExtras();

        // Both extras are required; without either, the activity finishes immediately without
        // setting a result.
        if (bundle != null && bundle.containsKey("title") && bundle.containsKey("url")) {
            String url = bundle.getString("url");
            String title = bundle.getString("title");

            urlLink = url;

            setupToolbar(title);
            loadWebviewContent(url);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loading an empty URL and then stopping halts the page before the activity finishes.
     * Returning true reports the back press as handled.
     */
    @Override
    protected boolean onBackPressedHandled() {
        if (webView != null) {

            webView.loadUrl("");
            webView.stopLoading();
        }

        finishWithBackAnimation();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The close icon goes through the back dispatcher so it follows the same path as a system
        // back press. Returning true consumes every menu item, including unrecognised ones.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }

        return true;
    }

    public void setValue(int progress) {
        this.progressBar.setProgress(progress);
    }

    /**
     * Installs the toolbar as the action bar with home enabled and replaces the up arrow with a
     * close icon.
     */
    private void setupToolbar(String title) {
        final Toolbar toolbar = findViewById(R.id.tool_bar);
        applyToolbarInsets(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setToolbarTitle(toolbar, title);
        toolbar.setNavigationIcon(R.drawable.img_icon_close);
    }

    private void loadWebviewContent(final String url) {
        webView = (WebView) findViewById(R.id.webview_container);

        webView.loadUrl(url);
        // A scale of 1 requests the smallest zoom, so together with wide viewport and overview
        // mode the page starts zoomed out to fit its width.
        webView.setInitialScale(1);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        applyZoomPreference(settings);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // Clears cookies for all of the app's WebViews, so each opened page starts without cookies
        // from an earlier session.
        clearCookies();

        mContentView = (LinearLayout) findViewById(R.id.linearlayout);
        mCustomViewContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed here, among other things for the evaluateJavascript call that reads
        // the login page's HTML.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        applyZoomPreference(webSettings);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new HelloWebViewClient());
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        //progressBar
        progressBarLayout = (RelativeLayout) findViewById(R.id.relative_layout_progress_bar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarDialog = (ProgressBar) findViewById(R.id.progressBarDialog);
        progressBar.setProgress(0);
        progressBarDialog.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
        // Replaces the chrome client set above and feeds load progress from 0 to 100 into the
        // horizontal bar.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });
    }

    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means removal completes without notifying anyone; flush then persists
        // the empty cookie store.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Centred wrap-content layout params used when a page's custom view is added to the fullscreen
     * container.
     */
    FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

    /**
     * Loads every intercepted URL itself. It also installs a chrome client that moves a page's
     * custom view into the fullscreen container and hides the normal content.
     */
    private class HelloWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlOverride(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return handleUrlOverride(view, url);
        }

        private boolean handleUrlOverride(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            view.setWebChromeClient(new WebChromeClient() {

                private View mCustomView;

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // if a view already exists then immediately terminate the new one
                    if (mCustomView != null) {
                        return;
                    }

                    // The custom view covers the screen by hiding the normal content and raising
                    // the container above it.
                    mCustomViewContainer.addView(view, COVER_SCREEN_GRAVITY_CENTER);
                    mCustomView = view;
                    mCustomViewCallback = callback;
                    mContentView.setVisibility(View.GONE);
                    mCustomViewContainer.setVisibility(View.VISIBLE);
                    mCustomViewContainer.bringToFront();
                }
            });
            view.loadUrl(url);

            WebSettings webSettings = view.getSettings();
            applyZoomPreference(webSettings);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setSupportZoom(true);

            // Returning true cancels the WebView's own navigation, since the URL was already
            // loaded explicitly above.
            return true;
        }
    }

    /**
     * Loads each intercepted URL itself and toggles the back-to-app button. After a page finishes
     * it hides the progress bars, re-applies the settings and handles the login success page.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // Both overloads send the string-based and the request-based callbacks through one
            // path; returning true stops the WebView from loading the URL a second time.
            shouldOverrideUrlLoadingCombined(webView, request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            shouldOverrideUrlLoadingCombined(webView, url);
            return true;
        }

        private void shouldOverrideUrlLoadingCombined(WebView webView, String url) {
            webView.loadUrl(url);
            // A URL must contain both the checkout host and "thank_you" to show the back button
            // and record RESULT_OK for the caller. Any other URL hides the button again, so it
            // stays visible only on that page.
            if (url.contains("https://checkout.shopify.com") && url.contains("thank_you")) {
                backToAppBtn = findViewById(R.id.btn_back_to_app);
                backToAppBtn.setVisibility(View.VISIBLE);
                setResult(RESULT_OK);

                // The button leaves through the back dispatcher, keeping the RESULT_OK set just
                // above.
                backToAppBtn.setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());

            } else {
                backToAppBtn = findViewById(R.id.btn_back_to_app);
                backToAppBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            progressBar.setVisibility(View.GONE);
            progressBarDialog.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.GONE);

            WebSettings webSettings = webView.getSettings();
            applyZoomPreference(webSettings);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setSupportZoom(true);

            // Only URLs containing this path get their page HTML read back through JavaScript.
            if (url.contains("/apple-login/success")) {
                // The auth id is embedded in the page between "[[" and "]]"
                webView.evaluateJavascript(
                        "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                        s -> {
                            // The id is the text between the first "[[" and the first "]]". For
                            // example, "[[" at index 10 gives beginIndex 12, and "]]" at index 18
                            // yields the six characters from 12 to 17. A missing "]]" makes
                            // endIndex -1, so the callback returns.
                            int beginIndex = s.indexOf("[[") + 2;
                            int endIndex = s.indexOf("]]");
                            if (beginIndex < 0 || endIndex <= beginIndex) return;

                            String authId = s.substring(beginIndex, endIndex);
                            // A non-empty id is put in the result before the back dispatcher
                            // closes the screen, so the caller receives it.
                            if (!StringUtil.isNullOrEmpty(authId)) {
                                Intent intent = new Intent();
                                intent.putExtra("auth_id", authId);
                                setResult(RESULT_OK, intent);
                                getOnBackPressedDispatcher().onBackPressed();
                            }
                        });
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            progressBarDialog.setVisibility(View.VISIBLE);

            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Text zoom is a percentage, so 150 renders page text at one and a half times its normal size
     * everywhere this is applied.
     */
    private void applyZoomPreference(WebSettings webSettings) {
        webSettings.setTextZoom(150);
    }
}
