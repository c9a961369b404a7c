/*
 * Tests ConverterActivity's modes end to end. open starts the activity with a mode number and a
 * video path, then picks spinner labels. result clicks the run button and takes the path from the
 * PreviewActivity intent that follows. Each output is checked with ffprobe fields, or with PSNR
 * against a filtered copy of the source. Other tests cover the error dialog for an unreadable
 * file, the swipe seek, and how the player behaves across the lifecycle.
 */
package com.solvalor.videoback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvalor.videoback.ijkplayer.widget.media.IjkVideoView;
import com.solvalor.videoback.utils.ConstantUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The converter's nine jobs, each run with real ffmpeg on a clip made here and its result probed;
 * the error dialog when ffmpeg cannot read the video; and the player's swipe seek and lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Moves the main looper clock 200 ms ahead so tasks posted with short delays run. It is called
     * after setup and after each spinner pick.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Starts the converter in the mode on the video, then picks each label in its spinner, given
     * as spinner id and label pairs.
     */
    private static ConverterActivity open(int from, String video, Object... picks) {
        // The "from" values used below go from 0 to 8: convert, compress, video pick, audio pick,
        // audio convert, vertical flip, horizontal copy, vertical copy and audio removal.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConverterActivity.class)
                .putExtra("from", from).putExtra("videoPath", video);
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class, intent).setup().get();
        idle();
        // picks alternate between a spinner id at even indexes and the wanted label at the
        // following odd index.
        for (int i = 0; i < picks.length; i += 2) {
            Spinner spinner = activity.findViewById((Integer) picks[i]);
            int position = 0;
            // Searches the spinner's items in order, so the label must be one of them.
            while (!picks[i + 1].equals(spinner.getItemAtPosition(position))) {
                position++;
            }
            spinner.setSelection(position);
            idle();
        }
        return activity;
    }

    /**
     * Runs the job and returns the result's path, which the preview opens with previewFrom.
     */
    private static String result(ConverterActivity activity, int previewFrom) throws Exception {
        // The job writes under ConstantUtil.PATH, so that folder is created before the click.
        new File(ConstantUtil.PATH).mkdirs();
        activity.findViewById(R.id.remark_btn).performClick();
        Intent preview = TestSupport.nextStarted(activity);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Video results expect 0 and audio-only results expect 1 (see the mp3 and flac tests).
        assertEquals(previewFrom, preview.getIntExtra("from", -1));
        String path = preview.getStringExtra("path");
        // The path must lie under ConstantUtil.PATH and point at a non-empty file.
        assertTrue(path, path.startsWith(ConstantUtil.PATH) && new File(path).length() > 0);
        return path;
    }

    /**
     * Drops the trailing unit character, so "2.5M" gives 2.5.
     */
    private static double parseMb(String text) {
        return Double.parseDouble(text.substring(0, text.length() - 1));
    }

    private String clip() throws Exception {
        // The second argument is the length in seconds: the swipe test passes 20 and sees 00:20.
        String clip = TestSupport.makeClip(folder.getRoot(), 1);
        TestSupport.registerMedia(clip);
        return clip;
    }

    @Test
    public void convertWritesTheChosenContainerAtTheChosenResolution() throws Exception {
        // 480P applied to the 4:3 landscape source gives 640x480.
        String out = result(open(0, clip(), R.id.spinner_form, "mkv", R.id.spinner_resolution, "480P"), 0);
        assertTrue(out, out.endsWith(".mkv"));
        assertEquals("matroska,webm", TestSupport.probe(out, "format=format_name"));
        assertEquals("640\n480", TestSupport.probe(out, "stream=width,height"));
    }

    @Test
    public void convertKeepsAPortraitVideoPortrait() throws Exception {
        String portrait = new File(folder.getRoot(), "portrait.mp4").getPath();
        // transpose=1 rotates the 320x240 clip into a 240x320 portrait; audio is copied unchanged.
        TestSupport.run("ffmpeg", "-v", "error", "-i", TestSupport.makeClip(folder.getRoot(), 1), "-vf", "transpose=1",
                "-c:a", "copy", portrait);
        TestSupport.registerMedia(portrait);
        String out = result(open(0, portrait, R.id.spinner_resolution, "360P"), 0);
        // For 360P the short side becomes 360, so the portrait result is 360 wide and 480 tall,
        // not turned to landscape.
        assertEquals("360\n480", TestSupport.probe(out, "stream=width,height"));
    }

    @Test
    public void compressShowsTheTargetSizeAndWritesAboutIt() throws Exception {
        String clip = new File(folder.getRoot(), "noisy.mp4").getPath();
        // A 4-second 320x240 clip whose noise changes every frame, with sine audio, encoded with
        // libx264 at CRF 18.
        TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=25:duration=4,noise=alls=40:allf=t", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=4", "-c:v", "libx264", "-crf", "18", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-shortest", clip);
        TestSupport.registerMedia(clip);
        long size = new File(clip).length();
        ConverterActivity activity = open(1, clip, R.id.spinner_videosize, "压缩至50%");
        String from = ((TextView) activity.findViewById(R.id.video_from_size)).getText().toString();
        String to = ((TextView) activity.findViewById(R.id.videotosize_tv)).getText().toString();
        // The shown source size is bytes over 1048576, rounded to two decimals, then "M". For
        // example 2621440 bytes gives 2.5, shown as "2.5M".
        assertEquals(Math.round(size / 1048576.0 * 100) / 100.0 + "M", from);
        double target = parseMb(to);
        // The target must be half of the source within 0.006, which leaves room for each value's
        // two-decimal rounding.
        assertEquals(from + " " + to, parseMb(from) / 2, target, 0.006);

        String out = result(activity, 0);
        assertTrue(out, out.endsWith(".mp4"));
        long written = new File(out).length();
        // The output must come within 25% of the target either way, once the target is turned back
        // into bytes.
        assertTrue(written + " for " + to, written > target * 1048576 * 0.75 && written < target * 1048576 * 1.25);
    }

    @Test
    @Config(qualifiers = "fr")
    public void compressRunsWhereTheDecimalMarkIsAComma() throws Exception {
        // Runs compress under a locale whose decimal mark is a comma, with the spinners left at
        // their defaults; it only has to produce a result.
        result(open(1, clip()), 0);
    }

    @Test
    public void videoPickDropsTheAudio() throws Exception {
        String out = result(open(2, clip()), 0);
        assertTrue(out, out.endsWith(".mp4"));
        // probe prints each field on its own line; joining them shows a single h264 video stream
        // and no audio.
        assertEquals("h264,video", TestSupport.probe(out, "stream=codec_name,codec_type").replace('\n', ','));
    }

    @Test
    public void audioPickWritesMp3Alone() throws Exception {
        String out = result(open(3, clip()), 1);
        assertTrue(out, out.endsWith(".mp3"));
        assertEquals("mp3", TestSupport.probe(out, "format=format_name"));
        assertEquals("mp3,audio", TestSupport.probe(out, "stream=codec_name,codec_type").replace('\n', ','));
    }

    @Test
    public void audioConvertShowsTheAudioImageAndWritesTheChosenFormat() throws Exception {
        ConverterActivity activity = open(4, clip(), R.id.spinner_audio_form, "flac");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_bg_iv).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.videoView).getVisibility());
        String out = result(activity, 1);
        assertTrue(out, out.endsWith(".flac"));
        assertEquals("flac,audio", TestSupport.probe(out, "stream=codec_name,codec_type").replace('\n', ','));
    }

    @Test
    public void verticalFlipFlipsTheVideo() throws Exception {
        String clip = clip();
        String out = result(open(5, clip), 0);
        assertTrue(out, out.endsWith(".mp4"));
        assertEquals("320\n240", TestSupport.probe(out, "stream=width,height"));
        // Compares the output, unfiltered ("null"), with the source flipped by vflip; a PSNR above
        // 30 means the frames nearly match.
        assertTrue(TestSupport.psnr(out, "null", clip, "vflip") > 30);
    }

    @Test
    public void horizontalCopyPutsAMirroredCopyOnTheRight() throws Exception {
        String clip = clip();
        String out = result(open(6, clip), 0);
        assertEquals("640\n240", TestSupport.probe(out, "stream=width,height"));
        // The left 320x240 half must match the source, and the right half must match the source
        // mirrored by hflip.
        assertTrue(TestSupport.psnr(out, "crop=320:240:0:0", clip, "null") > 30);
        assertTrue(TestSupport.psnr(out, "crop=320:240:320:0", clip, "hflip") > 30);
    }

    @Test
    public void verticalCopyPutsAFlippedCopyBelow() throws Exception {
        String clip = clip();
        String out = result(open(7, clip), 0);
        assertEquals("320\n480", TestSupport.probe(out, "stream=width,height"));
        assertTrue(TestSupport.psnr(out, "crop=320:240:0:0", clip, "null") > 30);
        assertTrue(TestSupport.psnr(out, "crop=320:240:0:240", clip, "vflip") > 30);
    }

    @Test
    public void audioRemovalCopiesTheVideoStream() throws Exception {
        String clip = clip();
        String out = result(open(8, clip), 0);
        assertTrue(out, out.endsWith(".mp4"));
        assertEquals("h264,video", TestSupport.probe(out, "stream=codec_name,codec_type").replace('\n', ','));
        // An infinite PSNR means the frames are bit-identical, so the video stream was copied
        // rather than re-encoded.
        assertEquals(Double.POSITIVE_INFINITY, TestSupport.psnr(out, "null", clip, "null"), 0);
    }

    @Test
    public void unreadableVideoShowsTheErrorDialog() throws Exception {
        File bad = folder.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        ConverterActivity activity = open(2, bad.getPath());
        new File(ConstantUtil.PATH).mkdirs();
        activity.findViewById(R.id.remark_btn).performClick();
        // ProgressDialog is a subclass of AlertDialog, so the progress dialog shown while the job
        // runs is skipped until a different dialog appears.
        AlertDialog dialog = TestSupport.waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest instanceof ProgressDialog ? null : latest;
        });
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("出错了，请您再次尝试"));
        // After a failure no preview is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void horizontalSwipeShowsTheTargetAndSeeksThereOnRelease() throws Exception {
        String clip = TestSupport.makeClip(folder.getRoot(), 20);
        TestSupport.registerMedia(clip);
        ConverterActivity activity = open(2, clip);
        View area = activity.findViewById(R.id.remark_ll);
        IjkVideoView player = activity.findViewById(R.id.videoView);
        int start = player.getCurrentPosition();
        // The swipe runs from a quarter to three quarters of the width, half the area, along one
        // height.
        float y = area.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, area.getWidth() / 4f, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, area.getWidth() * 3 / 4f, y, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_time_ll).getVisibility());
        // With the clip at 00:00 of 00:20, a half-width swipe aims halfway to the end, which reads
        // 00:10.
        assertEquals("00:10/00:20", ((TextView) activity.findViewById(R.id.seek_time_tv)).getText().toString());
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, area.getWidth() * 3 / 4f, y, 0));
        // Runs pending main-thread work so the seek triggered by the release lands before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The seek lands halfway between the start position and the end, within 50 ms.
        assertEquals(start + (player.getDuration() - start) / 2, player.getCurrentPosition(), 50);
    }

    @Test
    public void thePlayerPlaysAgainOnReturnAndStopsUpdatingWhenClosed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConverterActivity.class)
                .putExtra("from", 2).putExtra("videoPath", clip());
        ActivityController<ConverterActivity> controller = Robolectric.buildActivity(ConverterActivity.class, intent).setup();
        idle();
        IjkVideoView player = controller.get().findViewById(R.id.videoView);
        controller.pause().stop();
        // Pausing and stopping the activity must stop playback.
        assertFalse(player.isPlaying());
        controller.restart().start().resume();
        idle();
        assertTrue(player.isPlaying());
        // After destroy, the handler read by reflection from the field "handler" must hold no
        // message 0x02, the one whose absence shows that updating has stopped.
        controller.pause().stop().destroy();
        assertFalse(((Handler) ReflectionHelpers.getField(controller.get(), "handler")).hasMessages(0x02));
    }
}
