package com.solvalor.videoback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared by the tests: real ffmpeg and ffprobe, the gallery pick, and waiting on the main looper
 * for work that background threads hand back to it.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs a command and returns its output; a non-zero exit fails the test.
     */
    static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one loop drain everything, so the child never blocks on
        // a full second pipe; ffmpeg logs to stderr.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closed so a program that reads standard input, as ffmpeg does for its key commands, sees
        // end of input instead of waiting.
        process.getOutputStream().close();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        // waitFor runs only after the output is drained. The output is the failure message, so a
        // failed run shows ffmpeg's error.
        assertEquals(text, 0, process.waitFor());
        return text;
    }

    /**
     * A 320x240 clip of ffmpeg's test pattern with a 440 Hz tone, 25 frames a second, in a file
     * whose name has a space.
     */
    static String makeClip(File dir, double seconds) throws Exception {
        // One fixed name per folder, so a second call in the same folder overwrites the first
        // clip, which -y allows.
        String path = new File(dir, "my clip.mp4").getPath();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", path);
        return path;
    }

    /**
     * ffprobe's values of the given entries, such as "stream=codec_type" or "format=duration",
     * one a line.
     */
    static String probe(String path, String entries) throws Exception {
        // nw and nk drop the section wrappers and keys, so "stream=width,height" returns "320" and
        // "240" on two lines.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", path);
    }

    /**
     * The average PSNR of a's video through aFilter against b's through bFilter ("null" for none);
     * infinite where they are the same.
     */
    static double psnr(String a, String aFilter, String b, String bFilter) throws Exception {
        // psnr prints its summary at info level, so -v info is needed; -nostats keeps progress
        // lines out of the searched text.
        String out = run("ffmpeg", "-v", "info", "-nostats", "-i", a, "-i", b, "-lavfi",
                "[0:v]" + aFilter + "[a];[1:v]" + bFilter + "[b];[a][b]psnr", "-f", "null", "-");
        Matcher m = Pattern.compile("average:(inf|[0-9.]+)").matcher(out);
        assertTrue(out, m.find());
        return "inf".equals(m.group(1)) ? Double.POSITIVE_INFINITY : Double.parseDouble(m.group(1));
    }

    /**
     * Waits, running the main looper, until the value is there.
     */
    static <T> T waitFor(Callable<T> value) throws Exception {
        // Sixty seconds at most. A null or false result counts as not ready, so a
        // Callable<Boolean> works as a condition.
        long end = System.currentTimeMillis() + 60000;
        T result;
        while ((result = value.call()) == null || Boolean.FALSE.equals(result)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what background threads posted to the main looper; the sleep gives them time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    /**
     * The next activity this one starts that is the app's or a library's, skipping the system's
     * permission requests.
     */
    static Intent nextStarted(final Activity activity) throws Exception {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                while (intent != null && intent.getComponent() == null
                        && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                return intent;
            }
        });
    }

    /**
     * Starts the activity that the intent names, as Android would.
     */
    static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * PictureSelector ignores a call within 800 ms of the last one; tests click sooner.
     */
    static void allowNextPick() {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /**
     * Picks the files in the open PictureSelector gallery, as its done button hands them over.
     */
    static void pick(String... paths) {
        List<LocalMedia> result = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            media.setRealPath(path);
            result.add(media);
        }
        // Hands the list straight to the listener; no gallery activity runs.
        PictureSelectionConfig.listener.onResult(result);
    }

    /**
     * Lets the media player shadow play the file, with the duration and video size ffprobe finds.
     */
    static void registerMedia(String path) throws Exception {
        String[] size = probe(path, "stream=width,height").split("\\s+");
        // Seconds to whole milliseconds, truncated: 1.023 s gives 1023.
        int duration = (int) (Double.parseDouble(probe(path, "format=duration")) * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        // There is one create listener and each call replaces the last, so the latest registered
        // size applies to every player made after it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", Integer.parseInt(size[0]));
            ReflectionHelpers.setField(shadow, "videoHeight", Integer.parseInt(size[1]));
        });
    }
}
