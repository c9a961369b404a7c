/*
 * Tests the splash's version check against a local server on port 18090. Each test writes
 * tab-separated rows and runs the splash until it starts MainActivity. splashToHome reports
 * whether the ad path was taken, and the static flags jili and isshowad show what the check
 * decided. setUp resets those flags and tearDown stops any server. The last test feeds denied and
 * cancelled permission results to the home screen and follows its dialog to the app's settings.
 */
package com.solvalor.videoback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.solvalor.videoback.utils.PermissionDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.VersionServer;

/**
 * The start: splash, version check against the server stand-in, splash ad, home; and the home's
 * storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VersionServer server;

    @Before
    public void setUp() {
        // Both flags are static and outlive a single test, so each test starts from 0.
        AppSplashActivity.jili = 0;
        AppSplashActivity.isshowad = 0;
    }

    @After
    public void tearDown() {
        // Only tests that call serve create a server.
        if (server != null) {
            server.stop();
        }
    }

    private void serve(String projects) throws Exception {
        File data = folder.newFile();
        Files.write(data.toPath(), projects.getBytes(StandardCharsets.UTF_8));
        // A new server per test, serving that test's rows from a temp file.
        server = new VersionServer(18090, data.getPath());
    }

    /**
     * Runs the splash until it opens the home; true when it went through the splash ad.
     */
    private boolean splashToHome() throws Exception {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        Intent home = TestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The ad path is detected by splash_image being GONE.
        return splash.findViewById(R.id.splash_image).getVisibility() == View.GONE;
    }

    @Test
    public void skipFlagGoesStraightHomeAndRewardFlagSetsJili() throws Exception {
        // Only the row named videobackad matters here; a row with the same flag under another name
        // goes through the ad (see the unknown project test).
        serve("other\t1\t8hwj\nvideobackad\t3\t8hwk shjili\n");
        assertEquals(false, splashToHome());
        assertEquals(1, AppSplashActivity.jili);
        assertEquals(1, AppSplashActivity.isshowad);
    }

    @Test
    public void withoutSkipFlagGoesHomeThroughTheAd() throws Exception {
        // Set to 1 first, so the check has to clear it back to 0.
        AppSplashActivity.jili = 1;
        serve("videobackad\t3\t8hwj\n");
        assertEquals(true, splashToHome());
        assertEquals(0, AppSplashActivity.jili);
        assertEquals(0, AppSplashActivity.isshowad);
    }

    @Test
    public void unknownProjectGoesHomeThroughTheAd() throws Exception {
        serve("other\t1\t8hwk\n");
        assertEquals(true, splashToHome());
        assertEquals(1, AppSplashActivity.isshowad);
    }

    @Test
    public void noServerGoesHomeThroughTheAd() throws Exception {
        // No server is listening, so the check fails; the splash still reaches home through the ad
        // and sets isshowad to 1.
        assertEquals(true, splashToHome());
        assertEquals(1, AppSplashActivity.isshowad);
    }

    @Test
    public void storageDenialOrCancelToastsAndItsDialogOpensTheAppSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empty arrays, as when the request is cancelled, still produce the toast.
        main.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals("请在设置中打开应用必要权限", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{-1});
        assertEquals("请在设置中打开应用必要权限", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog and opens this package's app details settings.
        dialog.findViewById(R.id.negative_btn).performClick();
        assertTrue(!dialog.isShowing());
        Intent settings = TestSupport.nextStarted(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "com.solvalor.videoback", null), settings.getData());
    }
}
