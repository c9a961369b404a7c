/*
 * Covers the works list and the settings screens, each reached by clicking a home tile and then
 * building whatever activity MainActivity's intent names. The works tests seed or break
 * ConstantUtil.PATH on disk, a folder other tests also use, and check the grid's adapter. The
 * settings tests click each row and inspect the intent it starts, or the toast when it starts
 * none.
 */
package com.solvalor.videoback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.solvalor.videoback.utils.ConstantUtil;
import com.solvalor.videoback.utils.FileUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The works list and the settings, both opened from the home's tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class WorksSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity fromHome(int tileId) throws Exception {
        // Storage permission is granted before MainActivity starts, so the tile finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tileId).performClick();
        Intent intent = TestSupport.nextStarted(main);
        // Building the class the intent names lets one helper serve any tile.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void worksListsTheVideosPlaysOneOnTapAndDeletesOneOnLongPress() throws Exception {
        new File(ConstantUtil.PATH).mkdirs();
        // The folder is emptied so only the files seeded below count.
        FileUtils.init().delAllFile(ConstantUtil.PATH);
        File video = new File(ConstantUtil.PATH, "1.mp4");
        TestSupport.run("cp", TestSupport.makeClip(folder.getRoot(), 1), video.getPath());
        // A non-video file beside the clip; the count of one below shows it is not listed.
        assertTrue(new File(ConstantUtil.PATH, "notes.txt").createNewFile());

        Activity works = fromHome(R.id.works_btn);
        GridView grid = works.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("1.mp4", ((TextView) grid.getChildAt(0).findViewById(R.id.works_name)).getText().toString());

        // Tapping a tile opens the preview with from 0 and the file's full path.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = TestSupport.nextStarted(works);
        assertEquals(PreviewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("path"));
        assertEquals(0, play.getIntExtra("from", -1));

        // The long-press listener is called directly; it must ask before deleting.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该项吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion, after which both the file and the grid entry are gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void worksOpensEmptyWhenItsFolderCannotBeRead() throws Exception {
        // Replacing the folder with a plain file means it can no longer be listed; the works
        // screen must still open with an empty grid.
        TestSupport.run("rm", "-rf", ConstantUtil.PATH);
        assertTrue(new File(ConstantUtil.PATH).createNewFile());
        try {
            Activity works = fromHome(R.id.works_btn);
            assertEquals(0, ((GridView) works.findViewById(R.id.gridView)).getAdapter().getCount());
        } finally {
            // Removing the file lets later tests create the folder again.
            new File(ConstantUtil.PATH).delete();
        }
    }

    private Intent clickRow(Activity settings, int rowId) throws Exception {
        settings.findViewById(rowId).performClick();
        // Returns null when the row started nothing.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsRowsOpenTheirPages() throws Exception {
        Activity settings = fromHome(R.id.settings_btn);
        assertEquals("设置", ((TextView) settings.findViewById(R.id.tool_title_tv)).getText().toString());

        // Each of these rows opens a page told apart by its type extra.
        assertEquals("contact", clickRow(settings, R.id.bq_ll).getStringExtra("type"));
        assertEquals("about", clickRow(settings, R.id.about_ll).getStringExtra("type"));
        Intent feedback = clickRow(settings, R.id.feedback_ll);
        assertEquals(ContactActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("feedback", feedback.getStringExtra("type"));

        // The update row starts nothing and only shows a toast.
        assertNull(clickRow(settings, R.id.update_ll));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // The agreement and privacy rows open WebActivity with a title; the page shows that title
        // and loads the url extra.
        assertEquals("用户协议", clickRow(settings, R.id.xieyi_ll).getStringExtra("title"));
        Intent privacy = clickRow(settings, R.id.zhengce_ll);
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.tool_title_tv)).getText().toString());
        assertEquals(privacy.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void contactPageShowsItsTypeAndScoreOpensTheMarket() {
        // The type extra picks the page's title and content, here those for about.
        Intent intent = new Intent().putExtra("type", "about");
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        assertEquals(contact.getString(R.string.about), ((TextView) contact.findViewById(R.id.tool_title_tv)).getText().toString());
        assertEquals(contact.getString(R.string.about_content), ((TextView) contact.findViewById(R.id.content_tv)).getText().toString());

        contact.findViewById(R.id.love_tv).performClick();
        // love_tv starts nothing, while score_tv opens the market page for the app's package.
        assertNull(shadowOf(contact).getNextStartedActivity());
        contact.findViewById(R.id.score_tv).performClick();
        Intent market = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.solvalor.videoback"), market.getData());

        // The left arrow finishes the page.
        contact.findViewById(R.id.ivLeftIv).performClick();
        assertTrue(contact.isFinishing());
    }
}
