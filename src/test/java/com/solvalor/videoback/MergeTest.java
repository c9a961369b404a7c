/*
 * Tests MergeActivity, which turns gallery pictures into a video. setUp opens the home first,
 * which creates the output and temp folders, then opens the merge screen and expects it to launch
 * the gallery picker. TestSupport.pick feeds the chosen paths back. merge_btn checks the time
 * field and the selection before it runs ffmpeg. Other tests check that a failed merge does not
 * leak pictures into the next one, and that a destroyed screen ignores the gallery's delete
 * broadcasts.
 */
package com.solvalor.videoback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.broadcast.BroadcastManager;
import com.solvalor.videoback.utils.ConstantUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Images to video: MergeActivity opens the gallery, merge_btn checks its input and runs ffmpeg;
 * a failed merge and a closed screen leave nothing behind.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MergeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<MergeActivity> controller;
    private MergeActivity merge;

    @Before
    public void setUp() throws Exception {
        // Write permission is granted first, so neither screen stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the home has created both the msc output folder and the temp folder that
        // merge depends on.
        TestSupport.waitFor(() -> new File(ConstantUtil.PATH + "/msc").isDirectory() && new File(ConstantUtil.TEMPPATH).isDirectory());
        TestSupport.allowNextPick();
        controller = Robolectric.buildActivity(MergeActivity.class).setup();
        merge = controller.get();
        // Starting the merge screen must open the gallery picker right away; allowNextPick was
        // called just before it.
        assertEquals("com.luck.picture.lib.PictureSelectorActivity",
                TestSupport.nextStarted(merge).getComponent().getClassName());
    }

    /**
     * Writes one 320x240 test frame; ffmpeg chooses the image format from the file extension.
     */
    private String picture(String name) throws Exception {
        String path = new File(folder.getRoot(), name).getPath();
        TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", path);
        return path;
    }

    @Test
    public void mergesAJpgAPngAndAJpegIntoAVideoOfTwoSecondsEach() throws Exception {
        TestSupport.pick(picture("a.jpg"), picture("b.png"), picture("c.jpeg"));
        ((EditText) merge.findViewById(R.id.time_et)).setText("2");
        merge.findViewById(R.id.merge_btn).performClick();
        Intent preview = TestSupport.nextStarted(merge);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, preview.getIntExtra("from", -1));
        String video = preview.getStringExtra("path");
        assertTrue(video.startsWith(ConstantUtil.PATH + "/msc/"));
        // Three pictures at 2 seconds each must give 6 ± 0.3 seconds.
        assertEquals(6.0, Double.parseDouble(TestSupport.probe(video, "format=duration")), 0.3);
        // Nothing may be left in the temp folder after the merge.
        assertEquals(0, new File(ConstantUtil.TEMPPATH).list().length);
    }

    @Test
    public void refusesToMergeWithoutATimeOrPictures() throws Exception {
        TestSupport.pick(picture("a.jpg"));
        merge.findViewById(R.id.merge_btn).performClick();
        assertEquals("请设置播放时间", ShadowToast.getTextOfLatestToast());
        // An empty time and a time of "0" both produce the same toast and show no dialog, so
        // ffmpeg is never started.
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) merge.findViewById(R.id.time_et)).setText("0");
        merge.findViewById(R.id.merge_btn).performClick();
        assertEquals("请设置播放时间", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Called with no paths, pick empties the selection.
        TestSupport.pick();
        ((EditText) merge.findViewById(R.id.time_et)).setText("2");
        merge.findViewById(R.id.merge_btn).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedMergeLeavesNoPictureForTheNext() throws Exception {
        // newFile creates an empty file, which ffmpeg cannot decode as a picture.
        File broken = folder.newFile("broken.jpg");
        TestSupport.pick(broken.getPath(), picture("b.png"));
        ((EditText) merge.findViewById(R.id.time_et)).setText("2");
        merge.findViewById(R.id.merge_btn).performClick();
        // Waits for the error dialog, skipping the ProgressDialog, which is also an AlertDialog.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null
                : ShadowAlertDialog.getLatestAlertDialog());
        TestSupport.pick(picture("a.jpg"));
        merge.findViewById(R.id.merge_btn).performClick();
        String video = TestSupport.nextStarted(merge).getStringExtra("path");
        // The second merge has only a.jpg at 2 seconds, so a 2-second video shows that the failed
        // run's pictures were dropped.
        assertEquals(2.0, Double.parseDouble(TestSupport.probe(video, "format=duration")), 0.3);
    }

    @Test
    public void aClosedMergeNoLongerFollowsThePreviewsDeletions() throws Exception {
        TestSupport.pick(picture("a.jpg"));
        RecyclerView grid = merge.findViewById(R.id.recycler);
        // One picked picture shows up as two items in the grid.
        assertEquals(2, grid.getAdapter().getItemCount());
        controller.pause().stop().destroy();
        BroadcastManager.getInstance(merge).action("com.luck.picture.lib.action.delete_preview_position")
                .put("position", 0).broadcast();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, a delete broadcast for position 0 must leave the count at 2, so the
        // screen no longer listens to it.
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
