/*
 * Runs as a JUnit test, but works as a launcher. Each activity is built, and the main looper is
 * then idled for up to 5 seconds while the test watches for the next activity it starts with an
 * explicit component. It stops at the first activity that starts none, and saves its decor view as
 * a PNG. The server is stopped in finally, even when a step throws.
 */
package com.solvalor.videoback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.VersionServer;

/**
 * The start command (see README), not a test: launches the manifest's launcher activity with the
 * version server stand-in running, follows the activities the app starts until one rests, and
 * writes target/start-screen.png of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Listens on port 18090 and serves the rows in the given file.
        VersionServer server = new VersionServer(18090, "stubs/server/projects.tsv");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Resolves the launcher activity the manifest declares for this package, then aims the
            // intent at it by class name.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, launcher.activityInfo.name);
            Activity activity = null;
            while (intent != null) {
                // Builds and sets up an activity of the class the intent names, passing the intent
                // along.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                System.out.println("started " + activity.getLocalClassName());
                intent = null;
                // Polls every 20 ms, idling the main looper each time, until an activity is
                // started or 5 seconds pass.
                for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                    intent = shadowOf(activity).getNextStartedActivity();
                    if (intent != null && intent.getComponent() == null) {
                        intent = null; // the system's own screens, such as its permission request
                    }
                }
            }
            View screen = activity.getWindow().getDecorView();
            // w360dp-h640dp at xhdpi (2x) gives about 720x1280 pixels, less nothing, since the
            // decor view covers the whole window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality of 100 has no effect; the target folder must
                // already exist.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("resting on " + activity.getLocalClassName() + ", screen in target/start-screen.png");
        } finally {
            server.stop();
        }
    }
}
