/*
 * Follows one picture through the whole watermark flow. The home tile opens the gallery, and the
 * pick opens PicRemarkActivity with the path in "picPath". Once the image and its size in
 * CropView's static fields are loaded, the remove button has ffmpeg write a new jpg under msc. The
 * new jpg is added to the MediaStore, announced by a broadcast, and previewed. PSNR then shows
 * that the box was changed and a corner was not.
 */
package com.solvalor.videoback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.solvalor.videoback.cardview.CropView;
import com.solvalor.videoback.utils.ConstantUtil;

import java.io.File;
import java.time.Duration;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * Picture watermark removal: from the home tile and the gallery pick to the box blanked by real
 * ffmpeg in a new picture of the gallery folder, and its preview.
 */
@RunWith(RobolectricTestRunner.class)
public class PicRemarkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void blanksTheBoxIntoANewPictureAndPreviewsIt() throws Exception {
        // The space in the file name checks that the path reaches ffmpeg in one piece.
        String pic = new File(folder.getRoot(), "my pic.jpg").getPath();
        TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", pic);
        // These sizes are static and outlive a single test, so they are reset; the wait below
        // relies on them becoming positive.
        CropView.mImgWidth = 0;
        CropView.mImgHeight = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.allowNextPick();
        main.findViewById(R.id.remark_img_btn).performClick();
        // Takes the gallery launch that the tile click started, before pick answers it.
        TestSupport.nextStarted(main);
        TestSupport.pick(pic);
        Intent picked = TestSupport.nextStarted(main);
        assertEquals(pic, picked.getStringExtra("picPath"));
        PicRemarkActivity editor = TestSupport.start(picked, PicRemarkActivity.class);
        ImageView shown = editor.findViewById(R.id.pic_iv);
        TestSupport.waitFor(() -> shown.getDrawable() != null && CropView.mImgWidth > 0);
        assertEquals(320, CropView.mImgWidth);
        assertEquals(240, CropView.mImgHeight);
        // Gives posted layout work 200 ms of looper time before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        new File(ConstantUtil.PATH + "/msc").mkdirs();

        // The app keeps legacy storage (target 29), where the gallery takes a file by its path;
        // Robolectric's media provider follows scoped storage and refuses that, so none stands in.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        editor.findViewById(R.id.remark_pic_btn).performClick();
        Intent preview = TestSupport.nextStarted(editor);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("from", -1));
        String out = preview.getStringExtra("path");
        // The output is a purely numeric name ending in .jpg inside the msc folder.
        assertTrue(out, out.matches(Pattern.quote(ConstantUtil.PATH + "/msc/") + "\\d+\\.jpg"));
        assertTrue(new File(out).length() > 0);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.InsertStatement insert = shadowOf(RuntimeEnvironment.getApplication()
                .getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The insert goes to the external images table, with its DATA column set to the output
        // path.
        assertEquals(out, insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The first broadcast carries the output's file URI.
        assertEquals(Uri.fromFile(new File(out)), scan.getData());
        // This crop covers the middle half of the 320x240 picture, where the box lies; a PSNR
        // below 25 means it was changed.
        double inside = TestSupport.psnr(out, "crop=159:119:80:60", pic, "crop=159:119:80:60");
        // A 60x60 corner outside the box must stay nearly unchanged, with a PSNR above 35.
        double away = TestSupport.psnr(out, "crop=60:60:0:0", pic, "crop=60:60:0:0");
        assertTrue("PSNR " + inside, inside < 25);
        assertTrue("PSNR " + away, away > 35);
    }
}
