package com.braravia.dvo;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.braravia.dvo.views.activity.SplashScreenActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: the app in its host. Robolectric creates the Application and
 * launches the launcher activity as Android would; the looper runs past the splash, and the
 * screen then shown is saved as target/screenshots/start.png. Not a test (surefire skips the
 * name unless asked for with -Dtest=AppHost); scripts/start.sh runs it.
 */
public class AppHost extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        Activity splash = launch(SplashScreenActivity.class, launcher);
        idleFor(Duration.ofSeconds(2));
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(splash)) != null);
        Activity shown = launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
        idleFor(Duration.ofSeconds(1));
        save(shown, new File("target/screenshots/start.png"));
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: " + activity.getClass().getSimpleName() + " shown, saved as " + file);
    }
}
