/*
 * Drives CommandActivity's ffmpeg console only through its views: a test types into the command
 * field, clicks run and reads the log TextView. The log keeps growing across runs until the clear
 * button empties it. A real ffmpeg run happens off the click, so those tests wait for the closing
 * log line before asserting. Refusals of non-ffmpeg input are checked straight after the click,
 * with no wait.
 */
package com.solvalor.videoback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.solvalor.videoback.utils.ZiUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ffmpeg console: CommandFragment in CommandActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rebuilt by setUp before each test, so no test sees another's log or typing.
     */
    private CommandActivity console;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist before a
        // test reads them.
        console = Robolectric.buildActivity(CommandActivity.class).setup().get();
    }

    /**
     * Returns the whole log, so assertions match every line written since the last clear, not just
     * the newest.
     */
    private String log() {
        return ((TextView) console.findViewById(R.id.result_tv)).getText().toString();
    }

    /**
     * Does not wait; anything ffmpeg writes later has to be waited for by the caller.
     */
    private void run(String command) {
        ((EditText) console.findViewById(R.id.commmand_et)).setText(command);
        console.findViewById(R.id.run_btn).performClick();
    }

    @Test
    public void showsItsTitleAndTypesItsIntro() throws Exception {
        assertEquals("FFmpeg命令", ((TextView) console.findViewById(R.id.tool_title_tv)).getText().toString());
        TextView intro = console.findViewById(R.id.info_tv1);
        TestSupport.waitFor(() -> intro.getText().toString().contains("欢迎"));
        // The check is reversed on purpose: whatever has been typed so far must be a prefix of the
        // full intro, so it passes even while typing is unfinished.
        assertTrue(" /**  欢迎进入FFmpeg编译器".startsWith(intro.getText().toString()));
    }

    @Test
    public void aShorterTextTypedMeanwhileLeavesTheIntroTyping() throws Exception {
        TextView intro = console.findViewById(R.id.info_tv1);
        TextView other = console.findViewById(R.id.info_tv2);
        new ZiUtil(other, "two", 20);
        TestSupport.waitFor(() -> intro.getText().toString().endsWith("*/"));
        assertEquals("two", other.getText().toString());
    }

    @Test
    public void runsARealCommandAndLogsTheTimeTaken() throws Exception {
        File clip = new File(folder.getRoot(), "one.mp4");
        run("ffmpeg -f lavfi -i testsrc=duration=1:size=160x120 " + clip.getPath());
        TestSupport.waitFor(() -> log().endsWith("命令结束\n"));
        // The log must be exactly two lines, with the elapsed time as HH:MM:SS.mmm followed by
        // "s", for example 执行完成：耗时00:00:01.234s.
        assertTrue(log(), log().matches("执行完成：耗时\\d\\d:\\d\\d:\\d\\d\\.\\d{3}s\n命令结束\n"));
        // The testsrc input asks for duration=1, so the probed clip must last 1.0 ± 0.1 seconds.
        assertEquals(1.0, Double.parseDouble(TestSupport.probe(clip.getPath(), "format=duration")), 0.1);
    }

    @Test
    public void logsWhyFfmpegRejectedACommand() throws Exception {
        run("ffmpeg -i " + new File(folder.getRoot(), "missing.mp4").getPath() + " out.mp4");
        TestSupport.waitFor(() -> log().endsWith("命令结束\n"));
        assertTrue(log(), log().startsWith("执行出错:"));
        assertTrue(log(), log().contains("No such file or directory"));
    }

    @Test
    public void refusesWhatIsNotAnFfmpegCommandAndClears() {
        run("ffmpeg -i a");
        run("ls -la /tmp/nothing-here");
        // Both refusals land in the log with no wait, so bad input is rejected on the click
        // itself, before ffmpeg is run.
        assertEquals("执行出错:请输入正确的ffmpeg命令\n命令结束\n执行出错:请输入正确的ffmpeg命令\n命令结束\n", log());
        console.findViewById(R.id.clear_btn).performClick();
        assertEquals("", log());
    }
}
