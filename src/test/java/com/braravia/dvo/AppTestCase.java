package com.braravia.dvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingTestControl;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.viewmodels.model.NavDrawerItem;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.SignInRequest;
import com.braravia.dvo.viewmodels.request.SignUpRequest;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.octo.android.robospice.GsonGoogleHttpClientSpiceService;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceService;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ReplacementServer;

/**
 * The host's part, as Android would play it: the replacement server on this machine, the
 * RoboSpice services bound, media the platform would decode; then helpers to run the looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    private static final String SERVER_UP = "dvo.replacement.server.up";
    private static ReplacementServer server;

    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the process is new for each test: DataController, a singleton, keeps no earlier user
        DataController.getInstance().homeDevotionList = null;
        DataController.getInstance().setFavouriteDevotionMap(null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        startServer(app);
        bindService(JacksonSpringAndroidSpiceService.class);
        bindService(GsonGoogleHttpClientSpiceService.class);
        // the manifest's content provider, which Android creates at start
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    @After
    public void billingBackToUnpaid() {
        BillingTestControl.setPaid(false);
    }

    static synchronized void startServer(Application app) throws Exception {
        // once a JVM: Robolectric's sandboxes each load this class anew, System is shared
        if (server != null || System.getProperty(SERVER_UP) != null) return;
        int port = Uri.parse(app.getString(R.string.base_api_url)).getPort();
        long end = System.currentTimeMillis() + 20 * 60 * 1000;
        while (true) {
            try {
                server = ReplacementServer.start(port);
                System.setProperty(SERVER_UP, "true");
                return;
            } catch (UncheckedIOException e) {
                // another test run on this machine holds the port: wait for it to end
                if (!(e.getCause() instanceof BindException) || System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    private void bindService(Class<? extends SpiceService> type) {
        SpiceService service = Robolectric.setupService(type);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }

    /**
     * A user signed in as SignInActivity leaves one: the server's answer to the app's own
     * SignInRequest, cached. For jobs that begin after sign-in.
     */
    protected User signIn(String email, String password) throws Exception {
        User user = new SignInRequest(app, new User(email, password)).loadDataFromNetwork();
        CacheManager.cacheLoginUser(app, user);
        return user;
    }

    /** The replacement server, for what only it knows: the mail it sent, the requests it recorded. */
    protected static ReplacementServer server() {
        return server;
    }

    /**
     * A new account of its own for a job that changes the account: signed up, its email verified
     * through the link of the server's mail, then signed in as above.
     */
    protected User signInNewUser(String name, String password) throws Exception {
        String email = "reader" + System.nanoTime() + "@example.com";
        User account = new User(email, password);
        account.setName(name);
        new SignUpRequest(app, account).loadDataFromNetwork();
        Matcher link = Pattern.compile("http\\S+").matcher(server.lastMailTo(email));
        assertTrue(link.find());
        assertEquals(200, ((HttpURLConnection) new URL(link.group()).openConnection()).getResponseCode());
        return signIn(email, password);
    }

    /** The signed-in user's dashboard opened on a section, as a notification's page opens it. */
    protected static DashboardMainActivity openDashboardOn(String page) {
        Application app = RuntimeEnvironment.getApplication();
        return launch(DashboardMainActivity.class, new Intent(app, DashboardMainActivity.class)
                .putExtra("from", "notification").putExtra("page", page));
    }

    /** Taps the dashboard's drawer item of that title, as a person does. */
    protected static void tapDrawerItem(DashboardMainActivity dashboard, String title) {
        ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
        Adapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NavDrawerItem && title.equals(((NavDrawerItem) item).getTitle())) {
                drawer.performItemClick(adapter.getView(i, null, drawer), i, drawer.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting on the app", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the looper while the app's requests and timer threads go on for that long, in real time. */
    protected static void waitFor(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().visible().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** The activity that the given one started last, as Android would start it next. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
