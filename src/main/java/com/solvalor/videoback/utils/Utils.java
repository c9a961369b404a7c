/*
 * Static helpers for ffmpeg processing screens. They format a microsecond duration as clock text,
 * show a closable message dialog with an elapsed time, and open a horizontal progress dialog whose
 * cancel button stops the running RxFFmpeg task. They also split an ffmpeg command into arguments
 * without breaking file paths that contain spaces.
 */
package com.solvalor.videoback.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.solvalor.videoback.R;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class Utils {

    /**
     * Every convertUsToTime call reuses this builder, so each call clears it first and returns a
     * String copy of its content.
     */
    static StringBuilder mUsDurationText = new StringBuilder();

    /**
     * 将剪切时长转成00:00:00.000
     *
     * @param us      微秒时长
     * @param hasHour 为true时仅在小时大于0时显示小时
     * @return 返回的字符串时分秒
     */
    public static String convertUsToTime(long us, boolean hasHour) {
        mUsDurationText.delete(0, mUsDurationText.length());
        long mill, second, minute, hour, day;
        // Splits the duration by repeated divide and subtract on milliseconds. For example,
        // 3,723,456,000 us is 3,723,456 ms, which gives hour 1, minute 2, second 3 and mill 456,
        // so the result is 01:02:03.456 when hasHour is false.
        mill = us / 1000;
        day = mill / (1000 * 3600 * 24);
        mill = mill - (1000 * 3600 * 24) * day;
        hour = mill / (1000 * 3600);
        mill = mill - (1000 * 3600) * hour;
        minute = mill / (1000 * 60);
        mill = mill - (1000 * 60) * minute;
        second = mill / (1000);
        mill = mill - (1000) * second;
        String sd = day < 10 ? "0" + day + "" : "" + day;
        String sh = hour < 10 ? "0" + hour + "" : "" + hour;
        String sm = minute < 10 ? "0" + minute + "" : "" + minute;
        String ss = second < 10 ? "0" + second + "" : "" + second;
        // Milliseconds are padded to three digits in two steps: 7 becomes 07 and then 007, 45
        // becomes 045, and 456 is unchanged.
        String sms = mill < 10 ? "0" + mill + "" : "" + mill;
        sms = mill < 100 ? "0" + sms + "" : "" + sms;
        // When hasHour is true, the hour field appears only if it is non-zero, for example
        // 02:03.456. When it is false, the hour field is always shown.
        if (hasHour) {
            if (hour > 0) {
                mUsDurationText.append(sh).append(":");
            }
        } else {
            mUsDurationText.append(sh).append(":");
        }
        mUsDurationText.append(sm).append(":").append(ss).append(".").append(sms);
        return mUsDurationText.toString();
    }

    /**
     * 打开提示框
     */
    public static void showDialog(final Context context, String message, String time) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message + "\n" + "\n耗时时间：" + time)
                .setPositiveButton("关闭", null)
                .setCancelable(false)
                .create();
        // getButton returns the button only once the dialog has been shown, so the color is set
        // after show().
        dialog.show();
        //更改按钮文字颜色
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }


    /**
     * 打开编辑进度框
     */
    public static ProgressDialog openProgressDialog(final Context context, String message) {
        final ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setTitle(message);
        mProgressDialog.setMessage("请耐心等待，处理过程中请不要离开此页面。");

        mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //更改按钮文字颜色
                Button positiveButton = mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            }
        });
        // Cancel stops the running task through the shared RxFFmpegInvoke instance. The dialog is
        // non-cancelable, so the back key and outside touches do not close it.
        mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //exit
                RxFFmpegInvoke.getInstance().exit();
            }
        });


        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // An empty format hides the count beside the bar, while progress stays on the 0–100 scale
        // set below.
        mProgressDialog.setProgressNumberFormat("");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(100);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * 按空格拆分ffmpeg命令，其中的文件路径即使含空格也保持为一个参数
     *
     * @param command 完整的ffmpeg命令
     * @param paths   命令中的文件路径
     */
    public static String[] splitCommand(String command, String... paths) {
        // A path cannot hold the NUL character, so it stands in for the paths' spaces meanwhile.
        for (String path : paths) {
            command = command.replace(path, path.replace(' ', '\0'));
        }
        // Splits on each single space, so NUL-joined paths stay whole. For example, "-i /a b.mp4
        // out.mp4" with path "/a b.mp4" yields -i, "/a b.mp4" and out.mp4.
        String[] commands = command.split(" ");
        for (int i = 0; i < commands.length; i++) {
            commands[i] = commands[i].replace('\0', ' ');
        }
        return commands;
    }
}
