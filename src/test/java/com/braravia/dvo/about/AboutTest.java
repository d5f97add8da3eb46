/*
 * Checks the dashboard's About, More Apps and Feedback entries end to end. Each test starts signed
 * in with the notification flag cached and the dashboard opened on the "about" page; sections are
 * then opened by tapping drawer items and waiting until currentActiveFragment changes to the
 * expected fragment class. Outgoing intents are never delivered: they are read back with
 * nextStarted, unwrapped from a chooser where one wraps them, and compared field by field. Package
 * manager shadows add a browser or a sister app so the store links' fallbacks can be reached, and
 * alertMessage is shared with ReferralTest for reading dialogs.
 */
package com.braravia.dvo.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.viewmodels.data.AboutAdapter;
import com.braravia.dvo.viewmodels.model.About;
import com.braravia.dvo.views.activity.AboutContentActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.StayUpdatedActivity;
import com.braravia.dvo.views.activity.WebviewContentActivity;
import com.braravia.dvo.views.fragment.base.AboutFragment;
import com.braravia.dvo.views.fragment.base.MoreAppsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The About and More Apps sections and the Feedback item of the dashboard's drawer. */
public class AboutTest extends AppTestCase {

    /**
     * Opened afresh for each test by openDashboard.
     */
    private DashboardMainActivity dashboard;

    @Before
    public void openDashboard() throws Exception {
        signIn("grace@example.com", "GracePass1");
        // Cached before openDashboardOn launches the dashboard, so the value is stored by the time
        // the activity is set up.
        CacheManager.cacheNotificationShown(app, true);
        // opened on the About page, as a notification opens it: the home pager is not the subject
        dashboard = openDashboardOn("about");
    }

    @Test
    public void aboutFromTheDrawerListsItsRowsAndVersionAndOpensItsPages() {
        // getChildCount counts only rows laid out on screen, so this needs all seven rows to fit
        // the 360x640 dp window the host configures.
        ListView list = openAbout();
        int[] titles = {R.string.menu_about_dvo, R.string.menu_about_tell_your_friends,
                R.string.menu_about_rate_us_in_google_play, R.string.menu_about_report_an_issue,
                R.string.menu_about_acknowledgements, R.string.menu_about_privacy_policy,
                R.string.menu_about_terms_of_use};
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(app.getString(titles[i]), rowTitle(list, i));
        }
        // The label shows the version name and code as "v name (code)", here 1.0 and 1.
        assertEquals("v 1.0 (1)", ((TextView) dashboard.findViewById(R.id.textview_version_info)).getText().toString());
        // The section's toolbar title is its menu string in upper case.
        assertEquals(app.getString(R.string.nav_menu_about).toUpperCase(), dashboard.toolbar.getTitle().toString());

        // Each pair is a row position and the string resource its page shows: rows 0, 4, 5 and 6
        // match About, Acknowledgements, Privacy Policy and Terms of Use in the titles array
        // above.
        int[][] pages = {{0, R.string.dvo_about_dvo_content}, {4, R.string.dvo_acknowledgement_content},
                {5, R.string.dvo_privacy_policy_content}, {6, R.string.dvo_terms_of_use_content}};
        for (int[] page : pages) {
            list.getChildAt(page[0]).performClick();
            // nextStarted removes the intent it returns, so each turn of the loop reads only its
            // own click's intent.
            Intent intent = nextStarted(dashboard);
            assertEquals(AboutContentActivity.class.getName(), intent.getComponent().getClassName());
            AboutContentActivity content = launch(AboutContentActivity.class, intent);
            assertEquals(rowTitle(list, page[0]).toUpperCase(), ((Toolbar) content.findViewById(R.id.tool_bar)).getTitle().toString());
            // The resource holds HTML; comparing with HtmlCompat's plain text checks that the page
            // shows it parsed, not as raw markup.
            assertEquals(HtmlCompat.fromHtml(app.getString(page[1]), 0).toString(),
                    ((TextView) content.findViewById(R.id.textview_content)).getText().toString());
        }
    }

    @Test
    public void tellFriendsRateAndReportSendTheirIntents() {
        ListView list = openAbout();

        // Row 1 sends its mail through a chooser, so chosen first checks the chooser and then
        // returns the mail intent inside it.
        list.getChildAt(1).performClick();
        Intent mail = chosen(nextStarted(dashboard));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals(app.getString(R.string.dvo_tell_friends_email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(HtmlCompat.fromHtml(app.getString(R.string.dvo_tell_friends_email_body), 0).toString(),
                mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // Until withABrowserOnly is called every intent counts as resolved, so the market URI is
        // started directly.
        list.getChildAt(2).performClick();
        Intent store = nextStarted(dashboard);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.braravia.dvo", store.getDataString());

        // Row 3 goes through a chooser too, wrapping the same issue mail the drawer's Feedback
        // item sends.
        list.getChildAt(3).performClick();
        assertIssueEmail(chosen(nextStarted(dashboard)));
    }

    @Test
    public void rateUsOpensTheWebPageWhenNoStoreAppTakesIt() {
        ListView list = openAbout();
        // From here unresolved intents fail, so the market URI cannot be started and the app's
        // fallback web URL is started instead, which the browser's filter accepts.
        withABrowserOnly();
        list.getChildAt(2).performClick();
        // The fallback here uses http, while More Apps falls back to https.
        assertEquals("http://play.google.com/store/apps/details?id=com.braravia.dvo", nextStarted(dashboard).getDataString());
    }

    @Test
    public void feedbackFromTheDrawerOpensTheIssueEmailAndClosesTheDrawer() {
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        ListView menu = dashboard.findViewById(R.id.list_slidermenu);
        drawer.openDrawer(menu);
        // A condition that is always true makes idleUntil run the looper exactly once, so the
        // drawer's opening work is done before the tap.
        idleUntil(() -> true);
        clickDrawerItem(Constant.NAVIGATION_DRAWER_FEEDBACK);
        assertIssueEmail(chosen(nextStarted(dashboard)));
        // The drawer closes through posted looper work, so the test waits for it rather than
        // checking at once.
        idleUntil(() -> !drawer.isDrawerOpen(menu));
    }

    @Test
    public void moreAppsGetOpensTheStorePageOrTheInstalledSisterApp() {
        // openFromDrawer returns only once the active fragment is a new MoreAppsFragment.
        openFromDrawer(Constant.NAVIGATION_DRAWER_MORE_APPS, MoreAppsFragment.class);
        assertEquals(app.getString(R.string.nav_menu_more_apps).toUpperCase(), dashboard.toolbar.getTitle().toString());

        dashboard.findViewById(R.id.btnGet).performClick();
        assertEquals("market://details?id=" + MoreAppsFragment.FITSIFU_PACKAGE_NAME, nextStarted(dashboard).getDataString());

        // The same fallback as Rate us, with the https web URL.
        withABrowserOnly();
        dashboard.findViewById(R.id.btnGet).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + MoreAppsFragment.FITSIFU_PACKAGE_NAME,
                nextStarted(dashboard).getDataString());

        // With a launcher activity of that package installed, the button is expected to open it
        // instead of the store, and its intent must carry the new-task flag.
        ComponentName sister = new ComponentName(MoreAppsFragment.FITSIFU_PACKAGE_NAME, "com.braravia.fitsifu.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        installActivity(sister, launcher);
        dashboard.findViewById(R.id.btnGet).performClick();
        Intent opened = nextStarted(dashboard);
        assertEquals(sister, opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void newsletterSignUpFromItsRowSubscribesAndThenShowsTheAlreadySubscribedError() {
        // clickRowOf builds a single row for this title rather than scrolling the About list to
        // find it.
        Intent intent = clickRowOf(R.string.menu_about_stay_update);
        assertEquals(StayUpdatedActivity.class.getName(), intent.getComponent().getClassName());
        StayUpdatedActivity screen = launch(StayUpdatedActivity.class, intent);
        assertEquals(app.getString(R.string.title_stay_updated), screen.toolbar.getTitle().toString());
        // A new address for each run, because the second subscribe below depends on this address
        // already being on the list.
        String email = "reader" + System.nanoTime() + "@example.com";
        subscribe(screen, email, "Ruth", "Reader");
        // Waits for the success toast before subscribing again, so the second request cannot
        // overlap the first.
        idleUntil(() -> app.getString(R.string.msg_mailing_list_successfully_subscribed).equals(ShadowToast.getTextOfLatestToast()));

        subscribe(screen, email, "Ruth", "Reader");
        // The second subscription of the same address ends in an alert naming that address, not in
        // the toast.
        assertEquals("ERROR: " + email + " is already subscribed to the list.", alertMessage());
    }

    @Test
    public void newsletterRefusesEmptyFieldsAndAMalformedEmail() {
        StayUpdatedActivity screen = launch(StayUpdatedActivity.class);
        // A lone space is refused like an empty field; each failed check adds its message and a
        // newline, in the order email, first name, last name.
        subscribe(screen, " ", "", "");
        assertEquals(app.getString(R.string.msg_email_mandatory) + "\n" + app.getString(R.string.msg_first_name_mandatory)
                + "\n" + app.getString(R.string.msg_last_name_mandatory) + "\n", alertMessage());
        // A malformed email gives the format message instead of the mandatory one, and the filled
        // first name adds no line.
        subscribe(screen, "ruth.example.com", "Ruth", "");
        assertEquals(app.getString(R.string.msg_email_format_wrong) + "\n" + app.getString(R.string.msg_last_name_mandatory) + "\n",
                alertMessage());
    }

    @Test
    public void faqRowOpensItsPageInTheWebViewWithTheCodesSettings() {
        // The FAQ row hands its page address to the next screen in the "url" extra.
        Intent intent = clickRowOf(R.string.menu_about_faq);
        String url = app.getString(R.string.dvo_faqs_url);
        assertEquals(url, intent.getStringExtra("url"));
        WebviewContentActivity page = launch(WebviewContentActivity.class, intent);
        assertEquals(app.getString(R.string.menu_about_faq), ((Toolbar) page.findViewById(R.id.tool_bar)).getTitle().toString());
        WebView web = page.findViewById(R.id.webview_container);
        // The shadow records the last URL given to loadUrl, which must be the one from the extra.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertEquals(150, settings.getTextZoom());
        assertTrue(settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
        assertTrue(settings.getBuiltInZoomControls() && settings.supportZoom() && settings.getAllowContentAccess());

        // A back press on this page finishes the activity.
        page.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theWebPageClosesWithoutItsTitleAndUrl() {
        // The page finishes at once both with no extras and with a title but no url.
        assertTrue(launch(WebviewContentActivity.class).isFinishing());
        Intent onlyTitle = new Intent(app, WebviewContentActivity.class).putExtra("title", "FAQ");
        assertTrue(launch(WebviewContentActivity.class, onlyTitle).isFinishing());
    }

    /**
     * Waits for rows because the list fills them on a later layout pass, not during the fragment
     * switch.
     */
    private ListView openAbout() {
        openFromDrawer(Constant.NAVIGATION_DRAWER_ABOUT, AboutFragment.class);
        ListView list = dashboard.findViewById(R.id.listview_about_options);
        idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Keeping the fragment shown before matters when the same class is already active: waiting on
     * the class alone could return before the switch.
     */
    private void openFromDrawer(String title, Class<? extends Fragment> section) {
        Fragment before = dashboard.currentActiveFragment;
        clickDrawerItem(title);
        idleUntil(() -> section.isInstance(dashboard.currentActiveFragment) && dashboard.currentActiveFragment != before);
    }

    private void clickDrawerItem(String title) {
        tapDrawerItem(dashboard, title);
        // One looper pass runs the work the click posted.
        idleUntil(() -> true);
    }

    /** The intent of a row that the About list can hold, clicked in the dashboard. */
    private Intent clickRowOf(int title) {
        // The row is made by the app's own adapter, with the About list as parent so it inflates
        // as that list would, and then clicked.
        AboutAdapter adapter = new AboutAdapter(dashboard,
                Collections.singletonList(new About(app.getString(title), R.drawable.img_icon_about)));
        adapter.getView(0, null, dashboard.findViewById(R.id.listview_about_options)).performClick();
        return nextStarted(dashboard);
    }

    private static void subscribe(StayUpdatedActivity screen, String email, String firstName, String lastName) {
        ((EditText) screen.findViewById(R.id.edit_txt_email)).setText(email);
        ((EditText) screen.findViewById(R.id.edit_txt_first_name)).setText(firstName);
        ((EditText) screen.findViewById(R.id.edit_txt_last_name)).setText(lastName);
        screen.findViewById(R.id.btn_subscribe_mailing_list_success).performClick();
    }

    /**
     * Waits for any alert and returns the latest, so an alert left by an earlier step of the same
     * test is returned until a new one replaces it.
     */
    static String alertMessage() {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String rowTitle(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_devotion_category_title)).getText().toString();
    }

    /**
     * Fails unless the intent is a chooser, then returns the intent it wraps.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertIssueEmail(Intent mail) {
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Expects a mailto URI with an empty address part.
        assertEquals(Uri.fromParts("mailto", "", null), mail.getData());
        assertEquals(app.getString(R.string.email_subject_report_an_issue), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries the signed-in user's name and email and the version as name (code),
        // each on its own line.
        assertTrue(body, body.contains("Name: Grace Hill\nEmail: grace@example.com\n"));
        assertTrue(body, body.contains("App version: 1.0 (1)\n"));
    }

    /** Android as on a device with a web browser and no store app: unresolved intents fail. */
    private void withABrowserOnly() {
        // checkActivities(true) makes starting an intent that no registered activity resolves
        // throw, as a device would.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        installActivity(new ComponentName("org.example.browser", "org.example.browser.Browser"), web);
    }

    /**
     * Registers the activity and its filter with the package manager shadow, so intent resolution
     * can find it.
     */
    private void installActivity(ComponentName activity, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }
}
