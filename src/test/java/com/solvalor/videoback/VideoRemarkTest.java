/*
 * Drives the video editor end to end under Robolectric. Each test opens VideoRemarkActivity,
 * either from a home tile and a simulated gallery pick or straight from an intent, then runs a job
 * or works the player. Job output is checked with ffprobe, and with PSNR against the source clip
 * put through the ffmpeg filter the job should match. The helper run ties opening, the job button
 * and the preview intent together, and keeps the generated source in clip so tests can compare
 * against it. Waits rely on TestSupport.waitFor idling the main looper while ffmpeg works on
 * another thread.
 */
package com.solvalor.videoback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvalor.videoback.cardview.CropView;
import com.solvalor.videoback.ijkplayer.widget.media.IjkVideoView;
import com.solvalor.videoback.utils.ConstantUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The video editor: each home tile's job from the gallery pick through real ffmpeg to the
 * preview, a job ffmpeg rejects, a cancelled job, and the player's swipe seek, lifecycle and
 * completion.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRemarkTest {
    /**
     * Each test gets a fresh directory for its generated clips, removed afterwards; job outputs go
     * under ConstantUtil.PATH instead, which is not inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Path of the source clip, set by openClip or by the test itself; tests read it only after
     * setting it.
     */
    private String clip;

    /**
     * Opens the tile's editor on the video picked in the gallery, with its player prepared.
     */
    private VideoRemarkActivity open(int tileId, String video) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Resets PictureSelector's click debounce so the tile's click opens the gallery even right
        // after another pick.
        TestSupport.allowNextPick();
        main.findViewById(tileId).performClick();
        // This intent is the gallery's; it is only consumed here, because pick hands the result
        // straight to the library's listener.
        TestSupport.nextStarted(main);
        TestSupport.pick(video);
        // The pick makes MainActivity start the editor; start checks that it names
        // VideoRemarkActivity and runs it through setup.
        VideoRemarkActivity editor = TestSupport.start(TestSupport.nextStarted(main), VideoRemarkActivity.class);
        // 200 ms of looper time runs the delayed player work queued while the editor set up.
        idleFor(200);
        // run expects outputs under ConstantUtil.PATH, so the folder must exist before any job
        // button is clicked.
        new File(ConstantUtil.PATH).mkdirs();
        return editor;
    }

    private VideoRemarkActivity openClip(int tileId, double seconds) throws Exception {
        // The clip is registered before the editor opens, so the media player shadow already knows
        // its duration and size.
        clip = TestSupport.makeClip(folder.getRoot(), seconds);
        TestSupport.registerMedia(clip);
        return open(tileId, clip);
    }

    /**
     * Runs the tile's job on a one second clip, clicking the given views first, and returns the
     * result the preview was opened on. On a 320x240 video the box is 80,60 160x120, and the jobs
     * get its width and height less one.
     */
    private String run(int tileId, int... clicksBefore) throws Exception {
        VideoRemarkActivity editor = openClip(tileId, 1);
        // These clicks choose options, such as a speed, before the job starts.
        for (int id : clicksBefore) {
            editor.findViewById(id).performClick();
        }
        editor.findViewById(R.id.remark_btn).performClick();
        Intent preview = TestSupport.nextStarted(editor);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview treats from 0 as a video, as previewPlaysAVideoShowsAPictureAndPlaysAnAudio
        // shows.
        assertEquals(0, preview.getIntExtra("from", -1));
        String path = preview.getStringExtra("path");
        // The path doubles as the failure message; a length of zero would mean ffmpeg wrote an
        // empty file.
        assertTrue(path, path.startsWith(ConstantUtil.PATH) && new File(path).length() > 0);
        return path;
    }

    private static void idleFor(long millis) {
        // Advances the looper's clock and runs delayed messages that fall due within that time,
        // not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertAbove(double min, double psnr) {
        assertTrue("PSNR " + psnr, psnr > min);
    }

    private static void assertBelow(double max, double psnr) {
        assertTrue("PSNR " + psnr, psnr < max);
    }

    /**
     * Fails on any activity started since; the system's permission requests name none.
     */
    private static void assertNothingStarted(VideoRemarkActivity editor) {
        // Drains every started intent; permission requests have no component and pass, while any
        // intent naming an activity fails with its description.
        for (Intent intent; (intent = shadowOf(editor).getNextStartedActivity()) != null; ) {
            assertNull(intent.toString(), intent.getComponent());
        }
    }

    @Test
    public void removeWatermarkBlanksTheBoxOnly() throws Exception {
        String out = run(R.id.videoremark_ll);
        // Inside the 159x119 box at 80,60 a PSNR below 25 means the pixels changed; the 60x60
        // corner at 0,0 is outside the box and must stay above 40.
        assertBelow(25, TestSupport.psnr(out, "crop=159:119:80:60", clip, "crop=159:119:80:60"));
        assertAbove(40, TestSupport.psnr(out, "crop=60:60:0:0", clip, "crop=60:60:0:0"));
    }

    @Test
    public void cutKeepsTheBoxRoundedToEvenSize() throws Exception {
        String out = run(R.id.video_cut_btn);
        // The job gets 159x119 and the output is 158x118, so both sides are rounded down to even:
        // 159 becomes 158, 119 becomes 118.
        assertEquals("158\n118", TestSupport.probe(out, "stream=width,height"));
        // The output is used as is ("null") and compared with the source cut at the box's
        // position, 80,60.
        assertAbove(35, TestSupport.psnr(out, "null", clip, "crop=158:118:80:60"));
    }

    @Test
    public void aBoxDraggedIntoTheCornerAndStretchedToTheEdgesStillRuns() throws Exception {
        String small = new File(folder.getRoot(), "small.mp4").getPath();
        // A 160x120 copy gives a small frame whose edges the box can reach.
        TestSupport.run("ffmpeg", "-v", "error", "-i", TestSupport.makeClip(folder.getRoot(), 1), "-vf", "scale=160:120", small);
        TestSupport.registerMedia(small);
        VideoRemarkActivity editor = open(R.id.videoremark_ll, small);
        View box = editor.findViewById(R.id.crop_img);
        // The video is fitted into the view by the smaller ratio; the spare space around it is
        // split evenly, as the offsets below assume.
        float scale = Math.min(box.getWidth() / 160f, box.getHeight() / 120f);
        float x = box.getWidth() / 2f;
        float y = box.getHeight() / 2f;
        // Dragging from the centre far up and left pins the box at 1,1 and keeps its size of
        // 80x60, half the frame.
        drag(box, x, y, -1000, -1000);
        assertEquals(Arrays.asList(1, 1, 80, 60), Arrays.asList(CropView.left, CropView.top, CropView.width, CropView.height));
        // Grabs the bottom-right corner, at the offset plus (1+80, 1+60) video pixels times scale,
        // and drags far out, stretching the box to 159x119, one less than the frame.
        drag(box, (box.getWidth() - 160 * scale) / 2 + 81 * scale, (box.getHeight() - 120 * scale) / 2 + 61 * scale, 10000, 10000);
        assertEquals(Arrays.asList(1, 1, 159, 119), Arrays.asList(CropView.left, CropView.top, CropView.width, CropView.height));
        editor.findViewById(R.id.remark_btn).performClick();
        // The preview starting shows the job still ran with the box against the edges.
        assertEquals(PreviewActivity.class.getName(), TestSupport.nextStarted(editor).getComponent().getClassName());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one down time; the up lands where the move ended.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void backReversesTheVideo() throws Exception {
        String out = run(R.id.video_back_btn);
        // The output must match the source run through ffmpeg's reverse filter.
        assertAbove(35, TestSupport.psnr(out, "null", clip, "reverse"));
    }

    @Test
    public void halfSpeedDoublesTheDuration() throws Exception {
        // speed_ll0 chooses half speed before the job runs.
        String out = run(R.id.video_speed_btn, R.id.speed_ll0);
        double ratio = Double.parseDouble(TestSupport.probe(out, "format=duration"))
                / Double.parseDouble(TestSupport.probe(clip, "format=duration"));
        // A tolerance of 0.15 accepts ratios from 1.85 to 2.15.
        assertEquals(2, ratio, 0.15);
    }

    @Test
    public void horizontalFlipMirrorsLeftToRight() throws Exception {
        String out = run(R.id.video_hflip_btn);
        assertAbove(35, TestSupport.psnr(out, "null", clip, "hflip"));
    }

    @Test
    public void verticalFlipMirrorsTopToBottom() throws Exception {
        String out = run(R.id.video_vflip_btn);
        assertAbove(35, TestSupport.psnr(out, "null", clip, "vflip"));
    }

    @Test
    public void horizontalCopyPutsTheMirrorOnTheRight() throws Exception {
        String out = run(R.id.video_hcopy_btn);
        // Side by side doubles the width: 2 × 320 = 640, height unchanged.
        assertEquals("640\n240", TestSupport.probe(out, "stream=width,height"));
        // The right half, cut at x 320, must be the source mirrored left to right.
        assertAbove(35, TestSupport.psnr(out, "crop=320:240:320:0", clip, "hflip"));
    }

    @Test
    public void verticalCopyPutsTheMirrorBelow() throws Exception {
        String out = run(R.id.video_vcopy_btn);
        assertEquals("320\n480", TestSupport.probe(out, "stream=width,height"));
        // The lower half, cut at y 240, must be the source mirrored top to bottom.
        assertAbove(35, TestSupport.psnr(out, "crop=320:240:0:240", clip, "vflip"));
    }

    @Test
    public void removeAudioKeepsOnlyTheVideo() throws Exception {
        String out = run(R.id.merge_btn);
        // Only one stream, of type video, is left.
        assertEquals("video", TestSupport.probe(out, "stream=codec_type"));
        // An infinite PSNR means every frame is identical to the source's.
        assertEquals(Double.POSITIVE_INFINITY, TestSupport.psnr(out, "null", clip, "null"), 0);
    }

    @Test
    public void jobFfmpegRejectsShowsTheErrorAndTimeTaken() throws Exception {
        File notVideo = folder.newFile("notes.mp4");
        // A file named .mp4 holding plain text, which ffmpeg cannot read.
        Files.write(notVideo.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        VideoRemarkActivity editor = open(R.id.video_back_btn, notVideo.getPath());
        editor.findViewById(R.id.remark_btn).performClick();
        // Returns null while the progress dialog is the latest; the first other dialog is expected
        // to be the error alert.
        AlertDialog error = TestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof ProgressDialog ? null : (AlertDialog) dialog;
        });
        String message = shadowOf(error).getMessage().toString();
        // The message must start with the app's error text and include its time-taken label.
        assertTrue(message, message.startsWith("出错了，请您再次尝试") && message.contains("耗时时间"));
        assertNothingStarted(editor);
    }

    @Test
    public void cancelStopsTheJobAndDeletesItsOutput() throws Exception {
        // A 20 second clip keeps the reverse job running long enough to cancel it midway.
        VideoRemarkActivity editor = openClip(R.id.video_back_btn, 20);
        File dir = new File(ConstantUtil.PATH);
        // Names already in the folder, so the job's new output can be told apart.
        List<String> before = Arrays.asList(dir.list());
        editor.findViewById(R.id.remark_btn).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A new file appearing means ffmpeg has started writing.
        File out = TestSupport.waitFor(() -> {
            for (File file : dir.listFiles()) {
                if (!before.contains(file.getName())) {
                    return file;
                }
            }
            return null;
        });
        // The progress dialog's positive button is the one that cancels.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor treats false as not yet, so this waits until the partial output is gone.
        TestSupport.waitFor(() -> !out.exists());
        // Gives the cancel callback time to dismiss the dialog.
        idleFor(500);
        assertFalse(progress.isShowing());
        assertNothingStarted(editor);
    }

    @Test
    public void horizontalSwipeShowsTheTargetAndSeeksThereOnRelease() throws Exception {
        VideoRemarkActivity editor = openClip(R.id.video_back_btn, 20);
        View area = editor.findViewById(R.id.remark_ll);
        IjkVideoView player = editor.findViewById(R.id.videoView);
        int start = player.getCurrentPosition();
        float width = area.getWidth();
        float y = area.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width / 4, y, 0));
        // A move from a quarter to three quarters of the width is half of it; on the 20 second
        // clip this targets 00:10.
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, width * 3 / 4, y, 0));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.seek_time_ll).getVisibility());
        assertEquals("00:10/00:20", ((TextView) editor.findViewById(R.id.seek_time_tv)).getText().toString());
        // While the finger is down only the label changes; the player has not seeked.
        assertTrue(player.getCurrentPosition() < 1000);
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, width * 3 / 4, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After release the position is start plus half the remaining time, for example 0 + (20000
        // − 0) / 2 = 10000, within 50 ms.
        assertEquals(start + (player.getDuration() - start) / 2, player.getCurrentPosition(), 50);
    }

    @Test
    public void thePlayerPlaysAgainOnReturnAndStopsUpdatingWhenClosed() throws Exception {
        clip = TestSupport.makeClip(folder.getRoot(), 1);
        TestSupport.registerMedia(clip);
        // from 2 with videoPath opens the editor directly, with no tile or gallery.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRemarkActivity.class)
                .putExtra("from", 2).putExtra("videoPath", clip);
        ActivityController<VideoRemarkActivity> controller = Robolectric.buildActivity(VideoRemarkActivity.class, intent).setup();
        idleFor(200);
        IjkVideoView player = controller.get().findViewById(R.id.videoView);
        // Leaving the screen must pause playback.
        controller.pause().stop();
        assertFalse(player.isPlaying());
        // Coming back must start playback again.
        controller.restart().start().resume();
        idleFor(200);
        assertTrue(player.isPlaying());
        controller.pause().stop().destroy();
        // After destroy, no message with what 0x02 may remain queued on the activity's handler.
        assertFalse(((Handler) ReflectionHelpers.getField(controller.get(), "handler")).hasMessages(0x02));
    }

    @Test
    public void completionRewindsTheControls() throws Exception {
        // A 3 second clip ends within the second wait.
        VideoRemarkActivity editor = openClip(R.id.video_back_btn, 3);
        TextView time = editor.findViewById(R.id.time);
        SeekBar seekBar = editor.findViewById(R.id.seekbar);
        ImageView play = editor.findViewById(R.id.player_btn);
        idleFor(2000);
        assertEquals("00:02", time.getText().toString());
        // Two seconds in, the seek bar has passed 50.
        assertTrue(seekBar.getProgress() > 50);
        idleFor(2000);
        // Once the clip has ended, the time, seek bar and play icon are all back at their start.
        assertEquals("00:00", time.getText().toString());
        assertEquals(0, seekBar.getProgress());
        assertEquals(R.drawable.video_play_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void previewPlaysAVideoShowsAPictureAndPlaysAnAudio() throws Exception {
        String video = TestSupport.makeClip(folder.getRoot(), 1);
        String picture = new File(folder.getRoot(), "pic.jpg").getPath();
        String audio = new File(folder.getRoot(), "tone.mp3").getPath();
        // The clip's first frame as a picture and its tone as an audio file.
        TestSupport.run("ffmpeg", "-v", "error", "-i", video, "-frames:v", "1", picture);
        TestSupport.run("ffmpeg", "-v", "error", "-i", video, "-vn", audio);

        // from 0 gives the path to the VideoView and starts it, with the image hidden.
        PreviewActivity preview = preview(0, video);
        assertEquals(video, shadowOf((VideoView) preview.findViewById(R.id.preview_video)).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) preview.findViewById(R.id.preview_video)).getCurrentVideoState());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_iv).getVisibility());

        preview = preview(1, picture);
        ImageView shown = preview.findViewById(R.id.preview_iv);
        // The picture loads after setup, so the test waits for a bitmap; its width of 320 matches
        // the frame.
        TestSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_video).getVisibility());

        // from 1 with an audio file still plays it in the VideoView and leaves the image visible.
        preview = preview(1, audio);
        assertEquals(audio, shadowOf((VideoView) preview.findViewById(R.id.preview_video)).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) preview.findViewById(R.id.preview_video)).getCurrentVideoState());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_iv).getVisibility());
    }

    private static PreviewActivity preview(int from, String path) {
        // The intent needs no component, since buildActivity names the class.
        Intent intent = new Intent().putExtra("from", from).putExtra("path", path);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }
}
