package com.solvalor.videoback.utils;

import android.widget.TextView;

/**
 * Each instance types its own text into its own TextView, beside any other animation still
 * running.
 */
public class ZiUtil {
    private TextView tv; // 要显示文字的TextView
    private String text; // 需要动态显示的文字
    private long time; // 动态显示中，每个字之间显示的时间

    public ZiUtil(TextView tv, String text, long time) {
        this.tv = tv; // 实现化要显示文字的TextView
        this.text = text; // 实例化需要显示的文字
        this.time = time; // 实例化每个字显示的时间
        length = text.length(); // 得到view显示文本的总个数
        startTv(charIndex); // 开始到tv控件
    }

    int charIndex; // 起始游标，对应显示前n个字符
    private int nextIndex; // 下一个字符的游标
    private int length; // view显示文本的总个数

    /**
     * Each step shows the first charIndex characters, sleeps, then starts a new thread for the
     * next step.
     */
    public void startTv(final int charIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String stv = text.substring(0, charIndex);
                    tv.post(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText(stv);
                        }
                    });
                    Thread.sleep(time); // 间隔time时间在添加一个字
                    nextIndex = charIndex + 1; // 取得下一个字符的游标
                    // Stops after the full text (charIndex equal to length) has been shown.
                    if (nextIndex <= length) { // 如果没有字符了。则结束递归
                        startTv(nextIndex); // 递归调用
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
