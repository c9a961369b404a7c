/*
 * Console screen for running a typed FFmpeg command. run_btn checks the text, then runCommand
 * splits it on spaces and passes the pieces to RxFFmpegInvoke while a progress dialog follows the
 * run. Each outcome is appended to commandResult, copied into resultTv, and the ScrollView is
 * moved to the bottom, so the text reads as a running log until clear_btn empties it. The outcomes
 * are finish with elapsed time, cancel, error, or rejected input. openProgressDialog sets
 * startTime and onFinish reads it, so the two stay paired for each run.
 */
package com.solvalor.videoback.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvalor.videoback.R;
import com.solvalor.videoback.base.RxBaseFragment;
import com.solvalor.videoback.utils.Utils;
import com.solvalor.videoback.utils.ZiUtil;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class CommandFragment extends RxBaseFragment implements View.OnClickListener{
    TextView titleTv;
    EditText commandET;
    Button runBtn;
    TextView resultTv;
    TextView clearBtn;
    ScrollView resultSC;
    TextView infoTv1;
    TextView infoTv2;
    String newFileName;
    private ProgressDialog mProgressDialog;
    private long startTime;
    private long endTime;
    private ZiUtil ziUtil;
    private String info1 = " /**  欢迎进入FFmpeg编译器\n" +
            "    *  输入FFmpeg命令,开始你的自由创作之路吧\n" +
            "    *  用代码编辑视频，更快更酷更便捷\n" +
            "    */";
    private String info2 = "";
    String markVideo = "";

    public static CommandFragment newInstance() {
        return new CommandFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_command;
    }


    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click before the branch, including the clear button.
        hideInput(getActivity(),view);//隐藏键盘
        switch (view.getId()) {
            case R.id.run_btn:
                // Rejects text that is empty, shorter than 15 characters, or lacking "ffmpeg";
                // "ffmpeg -i a.mp4" is exactly 15 characters and passes the length check.
                if (TextUtils.isEmpty(commandET.getText().toString()) || commandET.getText().toString().length() < 15
                        || !commandET.getText().toString().contains("ffmpeg")) {
                    commandResult = commandResult + "执行出错:请输入正确的ffmpeg命令\n命令结束\n";
                    resultTv.setText(commandResult);
                    resultSC.fullScroll(ScrollView.FOCUS_DOWN);
                } else {//运行

                    runCommand(commandET.getText().toString());
                }
                break;
            case R.id.clear_btn:
                commandResult = "";
                resultTv.setText("");
                break;
        }
    }

    @Override
    public void initViews() {
        titleTv.setText(R.string.menu_2);
        runBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        ziUtil=new ZiUtil( infoTv1,info1,100);
    }

    /**
     * 按空格拆分命令并交给RxFFmpeg执行
     *
     * @param commandStr 完整的ffmpeg命令
     */
    private void runCommand(String commandStr) {


        openProgressDialog();

        // Each single space ends one piece, and the pieces are passed in order as the command's
        // arguments.
        final String[] commands = commandStr.split(" ");


        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        // The dialog is cancelled in onFinish, onCancel and onError alike, so
                        // whichever way the run ends, it closes.
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }

                        endTime = System.nanoTime();
                        // The nanosecond difference is divided by 1000 before formatting, so
                        // 2,500,000,000 ns elapsed becomes 2,500,000.
                        String time = Utils.convertUsToTime((endTime - startTime) / 1000, false);
                        commandResult = commandResult + "执行完成：耗时" + time + "s\n命令结束\n";
                        resultTv.setText(commandResult);
                        resultSC.fullScroll(ScrollView.FOCUS_DOWN);

                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        if (mProgressDialog != null) {
                            // Library progress values go straight into the dialog's bar.
                            mProgressDialog.setProgress(progress);
                        }

                    }

                    @Override
                    public void onCancel() {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        commandResult = commandResult + "执行中断：取消运行\n命令结束\n";
                        resultTv.setText(commandResult);
                        resultSC.fullScroll(ScrollView.FOCUS_DOWN);
                    }

                    @Override
                    public void onError(String message) {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        commandResult = commandResult + "执行出错:" + message + "\n命令结束\n";
                        resultTv.setText(commandResult);
                        resultSC.fullScroll(ScrollView.FOCUS_DOWN);

                    }
                });
    }

    /**
     * 打开loading进度条并记录开始时间
     */
    private void openProgressDialog() {
        // The start time is taken before the dialog opens; onFinish and showDialog subtract it
        // from their own end time.
        startTime = System.nanoTime();
        mProgressDialog = Utils.openProgressDialog(getActivity(), "正在运行");
    }

    /**
     * Measures the time since openProgressDialog and shows it with the given text through
     * Utils.showDialog.
     */
    private void showDialog(String commandResult) {
        endTime = System.nanoTime();
        String time = Utils.convertUsToTime((endTime - startTime) / 1000, false);
        Utils.showDialog(getActivity(), commandResult, time);

    }

    /**
     * Running log of all outcomes; every callback and the validation branch append to it, and only
     * clear_btn resets it to empty.
     */
    private String commandResult = "";

    /**
     * @param activity  当前Activity
     */
    public static void hideInput(Context activity,View view) {
            //通过InputMethodManager控制软键盘
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The clicked view's window token tells the input method which window's keyboard to
            // hide; flag 0 adds no conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }


}
