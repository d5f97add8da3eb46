/*
 * Tests favouriting and sharing the devotion shown on the dashboard and on its full-screen page.
 * Server state is checked by running FavouriteLoadRequest directly, and the toolbar's favourite
 * icon is checked by the drawable resource it was created from. The full-screen page is opened
 * with the devotion serialized to JSON, as openFullScreen does. The share tests shape the device
 * through Robolectric: install registers an app that accepts plain-text shares, the content
 * resolver's insert log shows saved images, and FullMediaStore replaces the media store so saving
 * an image fails.
 */
package com.braravia.dvo.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.widget.DialogShare;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.Favourite;
import com.braravia.dvo.viewmodels.request.FavouriteLoadRequest;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.DevotionSelectedContentActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FavouriteShareTest extends DashboardTestCase {

    /**
     * This is a blocking network call on the test thread. The id is turned into a string so it can
     * be compared with the devotion's id as given.
     */
    private boolean favouriteOnServer(String devotionId) throws Exception {
        Favourite[] favourites = new FavouriteLoadRequest(app).loadDataFromNetwork();
        return Arrays.stream(favourites).anyMatch(f -> devotionId.equals(String.valueOf(f.getDevotion().getId())));
    }

    private static int favouriteIcon(BaseActivity activity) {
        // getCreatedFromResId returns the drawable resource the icon was loaded from, so the tests
        // compare resource ids.
        return shadowOf(menuItem(activity, R.id.action_favourite).getIcon()).getCreatedFromResId();
    }

    private DevotionSelectedContentActivity openFullScreen(Devotion devotion) {
        // The page reads the devotion from the JSON in the devotion extra.
        return launch(DevotionSelectedContentActivity.class, new Intent(app, DevotionSelectedContentActivity.class)
                .putExtra("devotion", new Gson().toJson(devotion)));
    }

    @Test
    public void aDevotionIsFavouritedFromTheDashboardAndUnfavouritedFromItsFullScreenPage() throws Exception {
        DashboardMainActivity dashboard = openDashboard("grace@example.com", "GracePass1");
        Devotion today = dashboard.getCurrentActiveDevotion();
        currentPage(dashboard).performClick(); // shows the toolbar
        assertEquals(R.drawable.img_icon_favourite_inactive, favouriteIcon(dashboard));

        // choose runs the menu item's action as a tap would, so the toast and icon change happen
        // at once.
        choose(dashboard, R.id.action_favourite);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.img_icon_favourite_active, favouriteIcon(dashboard));
        // The local cache and the server are updated asynchronously, so each is polled separately.
        idleUntil(() -> CacheManager.getCachedDevotionFavouriteMap(app).containsKey(today.getId()));
        idleUntil(() -> {
            try {
                return favouriteOnServer(today.getId());
            } catch (Exception e) {
                // The checked network exception is rethrown as an error, so the lambda compiles
                // and any failure fails the test.
                throw new AssertionError(e);
            }
        });

        // A new full-screen page for the same devotion must read the favourite state back and show
        // the active icon.
        DevotionSelectedContentActivity page = openFullScreen(today);
        assertEquals(R.drawable.img_icon_favourite_active, favouriteIcon(page));
        choose(page, R.id.action_favourite);
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.img_icon_favourite_inactive, favouriteIcon(page));
        idleUntil(() -> {
            try {
                return !favouriteOnServer(today.getId());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aLongPressOnTheImageOffersCopyLinkAndDownloadImage() throws Exception {
        DashboardMainActivity dashboard = openDashboard("grace@example.com", "GracePass1");
        Devotion today = dashboard.getCurrentActiveDevotion();
        // A long press on the current pager page opens the share dialog.
        currentPage(dashboard).performLongClick();
        DialogShare share = (DialogShare) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());

        share.findViewById(R.id.panel_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is base_share_url followed by the devotion's id.
        assertEquals(app.getString(R.string.base_share_url) + today.getId(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.panel_download_image).performClick();
        idleUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        // The download must insert a PNG row into the external images table of the media store.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        && "image/png".equals(insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE))));

        // Registering FullMediaStore under the media store's authority replaces the provider, so
        // the second download gets no row back and must show the error message.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FullMediaStore());
        share.findViewById(R.id.panel_download_image).performClick();
        idleUntil(() -> app.getString(R.string.msg_error_downloading_img).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A media store that takes no new row, as when the device's storage is full. */
    private static class FullMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returning a null Uri from insert is how this provider refuses every new row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** An app of the given package that takes shares. */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Installing the package makes the package manager know the app.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".ShareActivity";
        // The resolve info makes a plain-text send intent resolve to the app's share activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, ""), resolve);
    }

    @Test
    public void theShareMenuSendsTheLinkOrTheImageToTheSocialApps() throws Exception {
        // Only real image bytes decode, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device, decode only images
        // Twitter and Pinterest are installed, while Facebook and Instagram are not, so each panel
        // below takes a different path.
        install("com.twitter.android");
        install("com.pinterest");
        DashboardMainActivity dashboard = openDashboard("grace@example.com", "GracePass1");
        String link = app.getString(R.string.base_share_url) + dashboard.getCurrentActiveDevotion().getId();
        currentPage(dashboard).performClick(); // shows the toolbar
        choose(dashboard, R.id.action_share);
        DialogShare share = (DialogShare) ShadowDialog.getLatestDialog();
        // The queue of started intents is drained, so each nextStarted call below returns only
        // what the share panel just started.
        nextStarted(dashboard); // whatever the start left
        while (nextStarted(dashboard) != null) { }

        // Without the app installed, Facebook gets a web view intent whose u query parameter is
        // the link.
        share.findViewById(R.id.panel_facebook).performClick(); // not installed: its web page
        Intent facebook = nextStarted(dashboard);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(link, facebook.getData().getQueryParameter("u"));

        share.findViewById(R.id.panel_twitter).performClick();
        Intent twitter = nextStarted(dashboard);
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals("com.twitter.android", twitter.getComponent().getPackageName());
        assertEquals(link, twitter.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.panel_instagram).performClick();
        assertEquals("Instagram is not installed.", ShadowToast.getTextOfLatestToast());

        // The image is first saved to the gallery, so the send intent is polled for rather than
        // read at once.
        share.findViewById(R.id.panel_pinterest).performClick(); // the image, saved to be shared
        Intent[] pinterest = new Intent[1];
        idleUntil(() -> (pinterest[0] = nextStarted(dashboard)) != null);
        assertEquals("com.pinterest", pinterest[0].getPackage());
        assertEquals("image/*", pinterest[0].getType());
        assertTrue(pinterest[0].hasExtra(Intent.EXTRA_STREAM)); // the gallery copy (whose thumbnail this host can't draw)
        // The test takes the first JPEG insert, which is the gallery copy, and reads its
        // date-added value.
        long added = shadowOf(app.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> "image/jpeg".equals(insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE)))
                .findFirst().get().getContentValues().getAsLong(MediaStore.MediaColumns.DATE_ADDED);
        // The value must be in seconds; a value in milliseconds would be a thousand times larger
        // and fail the 60-second tolerance.
        assertEquals("in seconds, as the media store counts them", System.currentTimeMillis() / 1000, added, 60);
    }

    @Test
    public void tappingTheFullScreenImageTogglesTheBarsAndTheReadButton() throws Exception {
        DashboardMainActivity dashboard = openDashboard("grace@example.com", "GracePass1");
        DevotionSelectedContentActivity page = openFullScreen(dashboard.getCurrentActiveDevotion());
        // The title is the devotion's label upper-cased.
        assertEquals(dashboard.getCurrentActiveDevotion().getSermonLabel0().toUpperCase(), page.toolbar.getTitle().toString());
        View image = page.findViewById(R.id.devotion_img);
        // The first tap hides the action bar and the read button, and the second tap shows them
        // again.
        image.performClick();
        assertFalse(page.getSupportActionBar().isShowing());
        assertEquals(View.GONE, page.viewDevotionActionBtn.getVisibility());
        image.performClick();
        assertTrue(page.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, page.viewDevotionActionBtn.getVisibility());
    }
}
