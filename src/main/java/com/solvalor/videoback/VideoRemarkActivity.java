/*
 * Plays a chosen video in an IjkVideoView with a seek bar and swipe gestures, then runs one FFmpeg
 * command, picked by the integer "from" extra, to write an edited copy of the file. onCreate reads
 * the extras, starts playback, then finds and wires the views; a Handler loop refreshes the time
 * labels and seek bar once a second until a drag or playback completion stops it. Pressing the
 * action button reads the crop rectangle from CropView's static fields and calls remark, which
 * builds and splits the command and runs it through RxFFmpeg. When the command finishes, the
 * output file is registered and PreviewActivity opens. The listeners, the handler and the helper
 * methods share state through duration, newPosition, volume, isDragging and isCompleted.
 */
package com.solvalor.videoback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalor.videoback.cardview.CropView;
import com.solvalor.videoback.ijkplayer.application.Settings;
import com.solvalor.videoback.ijkplayer.widget.media.AndroidMediaController;
import com.solvalor.videoback.ijkplayer.widget.media.IjkVideoView;
import com.solvalor.videoback.ijkplayer.widget.other.MySeekBar;
import com.solvalor.videoback.utils.ConstantUtil;
import com.solvalor.videoback.utils.FileUtils;
import com.solvalor.videoback.utils.Utils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频去水印
 */
public class VideoRemarkActivity extends Activity implements View.OnClickListener {
    private ImageView play, full, sound;
    private MySeekBar seekBar;
    private TextView allTime, time, mTextView;
    private IjkVideoView mVideoView; //播放器
    private AndroidMediaController mMediaController;
    private boolean isShow;
    /**
     * Posted by show(int) after TIME_OUT ms; the handler's case for it takes no action.
     */
    private static final int SET_VIEW_HIDE = 1;
    private static final int TIME_OUT = 3000;
    private static final int MESSAGE_SHOW_PROGRESS = 2; //设置滑动条
    private boolean isDragging; //是否正在拖动
    private TableLayout mHudView;
    private Button remarkBtn;
    private GestureDetector detector;
    private LinearLayout seekTimeLayout;
    /**
     * A value of -1 means no seek is pending; onProgressSlide sets a target and
     * MESSAGE_SEEK_NEW_POSITION applies it on finger lift, then resets it to -1.
     */
    private long newPosition = -1;//seek to the new position
    private static final int MESSAGE_SEEK_NEW_POSITION = 5;
    private ImageView seekTimeImg;//seek to the new time
    private MySeekBar timeSeek;
    private TextView seekTxt;
    private static final int SET_VIEW_HIDE_SHORT = 4;
    /**
     * Total length in milliseconds, cached by setProgress; the seek bar listener uses it to turn
     * its 0–100 progress into a time.
     */
    private long duration;//视频总时间
    private View view;
    /**
     * Holds the last target shown by onProgressSlide; comparing the new target against it picks
     * the forward or backward icon.
     */
    private long oldTimePosition = 0; //timeline
    private ImageView pauseImage;
    private static final int PAUSE_IMAGE_HIDE = 3;
    private static final int MESSAGE_HIDE_CONTROL = 6;
    private String mVideoPath;
    private ProgressDialog mProgressDialog;
    private Settings mSettings;
    /**
     * Selects the title, the button text, whether the speed row and crop view show, and which
     * command remark builds; a value outside 0–8 leaves the title and button text unset and the
     * command empty.
     */
    private int from = 0;  //0是去水印，1是裁剪，2是视频倒放，3是变速，4是水平翻转，5是垂直翻转，6是水平复制，7是垂直复制，8是去原声
    ImageView leftIv;
    TextView titleTv;
    AudioManager audioManager; //音量控制
    private int mMaxVolume; //最大声音
    /**
     * A value of -1 makes the next onVolumeSlide read the stream volume again.
     */
    private int volume = -1; //当前声音
    private float brightness = -1; //当前亮度
    private boolean isCompleted;
    /**
     * nanoTime stamps taken when processing starts and when an error is reported; their difference
     * goes into the error dialog.
     */
    private long startTime, endTime; //开始时间和结束时间
    private CropView mCropView;
    LinearLayout speed_value_ll;
    LinearLayout speed_ll0;
    LinearLayout speed_ll1;
    LinearLayout speed_ll2;
    LinearLayout speed_ll3;
    LinearLayout speed_ll4;
    TextView speed_tv0;
    TextView speed_tv1;
    TextView speed_tv2;
    TextView speed_tv3;
    TextView speed_tv4;
    /**
     * Kept as strings because they are concatenated straight into the speed command: speedvalue
     * multiplies video timestamps and speedaudiovalue is the audio tempo factor; both default to
     * "1" until a speed item is tapped.
     */
    String speedvalue = "1";
    String speedaudiovalue = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startVideo runs before initView, so show() queues MESSAGE_SHOW_PROGRESS before the seek
        // bar and labels are found; the message reaches the main looper only after onCreate
        // returns, when initView has assigned them.
        setContentView(R.layout.activity_video_remark);
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        mVideoPath = intent.getStringExtra("videoPath");
        isDragging = false;
        isCompleted = false;
        startVideo();
        initView();
    }

    /**
     * A millisecond timestamp plus ".mp4", set by remark.
     */
    String newFileName;

    /**
     * Needs setContentView to have run; it finds the views, sets texts per mode and attaches the
     * seek bar and touch listeners.
     */
    public void initView() {
        leftIv = findViewById(R.id.ivLeftIv);
        leftIv.setBackgroundResource(R.mipmap.icon_back);
        leftIv.setOnClickListener(this);
        titleTv = findViewById(R.id.tool_title_tv);
        speed_value_ll = findViewById(R.id.speed_value_ll);
        speed_ll0 = findViewById(R.id.speed_ll0);
        speed_ll0.setOnClickListener(this);
        speed_ll1 = findViewById(R.id.speed_ll1);
        speed_ll1.setOnClickListener(this);
        speed_ll2 = findViewById(R.id.speed_ll2);
        speed_ll2.setOnClickListener(this);
        speed_ll3 = findViewById(R.id.speed_ll3);
        speed_ll3.setOnClickListener(this);
        speed_ll4 = findViewById(R.id.speed_ll4);
        speed_ll4.setOnClickListener(this);

        speed_tv0 = findViewById(R.id.speed_tv0);
        speed_tv1 = findViewById(R.id.speed_tv1);
        speed_tv2 = findViewById(R.id.speed_tv2);
        speed_tv3 = findViewById(R.id.speed_tv3);
        speed_tv4 = findViewById(R.id.speed_tv4);
        view = findViewById(R.id.remark_ll);
        remarkBtn = findViewById(R.id.remark_btn);
        remarkBtn.setOnClickListener(this);
        play = findViewById(R.id.player_btn);
        play.setOnClickListener(this);
        seekBar = findViewById(R.id.seekbar);
        allTime = findViewById(R.id.all_time);
        time = findViewById(R.id.time);
        full = findViewById(R.id.full);
        seekTimeLayout = findViewById(R.id.seek_time_ll);
        seekTimeImg = findViewById(R.id.seek_time_img);
        timeSeek = findViewById(R.id.time_seek);
        seekTxt = findViewById(R.id.seek_time_tv);
        // The speed row is made visible only in mode 3.
        if (from == 0) {
            titleTv.setText(R.string.video_remark);
            remarkBtn.setText(R.string.remark);
            speed_value_ll.setVisibility(View.GONE);
        } else if (from == 1) {
            titleTv.setText(R.string.video_cut);
            remarkBtn.setText(R.string.cut);
            speed_value_ll.setVisibility(View.GONE);
        } else if (from == 2) {
            titleTv.setText(R.string.video_back);
            remarkBtn.setText(R.string.video_back);
            speed_value_ll.setVisibility(View.GONE);
        } else if (from == 3) {
            titleTv.setText(R.string.video_speed);
            remarkBtn.setText(R.string.video_speed);
            speed_value_ll.setVisibility(View.VISIBLE);
        } else if (from == 4) {
            titleTv.setText(R.string.video_h_flip);
            remarkBtn.setText(R.string.video_h_flip);
            speed_value_ll.setVisibility(View.GONE);
        } else if (from == 5) {
            titleTv.setText(R.string.video_v_flip);
            remarkBtn.setText(R.string.video_v_flip);
            speed_value_ll.setVisibility(View.GONE);
        } else if (from == 6) {
            titleTv.setText(R.string.video_h_copy);
            remarkBtn.setText(R.string.video_h_copy);
            speed_value_ll.setVisibility(View.GONE);
        } else if (from == 7) {
            titleTv.setText(R.string.video_v_copy);
            remarkBtn.setText(R.string.video_v_copy);
            speed_value_ll.setVisibility(View.GONE);
        } else if (from == 8) {
            titleTv.setText(R.string.video_no_audio);
            remarkBtn.setText(R.string.video_no_audio);
            speed_value_ll.setVisibility(View.GONE);
        }
        // If no audio service is returned, mMaxVolume stays 0 and volume swipes compute a change
        // of 0.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // The detector is fed the touch events of the remark_ll view through the touch listener
        // below.
        detector = new GestureDetector(this, new PlayGestureListener());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is a 0–100 percentage, so a 200000 ms video at progress 25 shows 00:50.
                time.setText(generateTime((long) (duration * progress * 1.0f / 100)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // setProgress runs while isDragging is still false so the labels match the current
                // position; setting isDragging then ends the refresh loop, and the audio is muted
                // for the drag.
                seekBar.requestFocusFromTouch();
                setProgress();
                isDragging = true;
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true); //静音
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                show(); //显示
                handler.removeMessages(SET_VIEW_HIDE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek target is progress as a fraction of duration, e.g. progress 50 of
                // 180000 ms seeks to 90000 ms; playback resumes, audio is unmuted and a refresh is
                // queued one second later.
                isDragging = false;
                mVideoView.seekTo((int) (duration * seekBar.getProgress() * 1.0f / 100));
                mVideoView.start();
                show();
                play.setImageResource(R.drawable.video_stop_btn);
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false); //取消静音
                isDragging = false;
                handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
                show();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector does not consume the event, lifting the finger sends
                // MESSAGE_SEEK_NEW_POSITION, which applies any target left by a horizontal swipe.
                if (detector.onTouchEvent(event)) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeftIv:
                finish();
                break;
            case R.id.remark_btn:
                // The dialog is opened first so the progress callbacks from remark have one to
                // update.
                openProgressDialog();
                // CropView's static left and top are raised to at least 1 and width and height are
                // passed minus 1, e.g. left 0, top 0, width 720, height 1280 gives remark(1, 1,
                // 719, 1279).
                if (CropView.left <= 0) {
                    CropView.left = 1;
                }
                if (CropView.top <= 0) {
                    CropView.top = 1;
                }
                remark(CropView.left, CropView.top, CropView.width - 1, CropView.height - 1);
                break;
            case R.id.player_btn:
                // The play button toggles between pause() and reStart(), which also swap its icon.
                if (mVideoView.isPlaying()) {
                    pause();
                } else {
                    reStart();
                }
                break;
            // Each speed item sets its value pair and highlights only its own label by clearing
            // the backgrounds of the other four.
            case R.id.speed_ll0:
                speedvalue = "2";
                speedaudiovalue = "0.5";
                speed_tv0.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                speed_tv1.setBackground(null);
                speed_tv2.setBackground(null);
                speed_tv3.setBackground(null);
                speed_tv4.setBackground(null);
                break;
            case R.id.speed_ll1:
                speedvalue = "1.25";
                speedaudiovalue = "0.75";
                speed_tv0.setBackground(null);
                speed_tv1.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                speed_tv2.setBackground(null);
                speed_tv3.setBackground(null);
                speed_tv4.setBackground(null);
                break;
            case R.id.speed_ll2:
                speedvalue = "1";
                speedaudiovalue = "1";
                speed_tv0.setBackground(null);
                speed_tv1.setBackground(null);
                speed_tv2.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                speed_tv3.setBackground(null);
                speed_tv4.setBackground(null);
                break;
            case R.id.speed_ll3:
                speedvalue = "0.75";
                speedaudiovalue = "1.5";
                speed_tv0.setBackground(null);
                speed_tv1.setBackground(null);
                speed_tv2.setBackground(null);
                speed_tv3.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                speed_tv4.setBackground(null);
                break;
            case R.id.speed_ll4:
                speedvalue = "0.5";
                speedaudiovalue = "2";
                speed_tv0.setBackground(null);
                speed_tv1.setBackground(null);
                speed_tv2.setBackground(null);
                speed_tv3.setBackground(null);
                speed_tv4.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                break;
        }
    }

    /**
     * Called from onCreate and again from onRestart; it loads the ijk libraries, attaches the
     * controller and HUD view, then sets the path and starts playback.
     */
    private void startVideo() {
        mSettings = new Settings(this);

        mMediaController = new AndroidMediaController(this, false);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView = findViewById(R.id.videoView);
        mHudView = findViewById(R.id.hud_view);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setHudView(mHudView);
        // With no path, a toast is all that happens and no prepared or completion listener is set.
        if (TextUtils.isEmpty(mVideoPath)) {
            Toast.makeText(this, "No Video Found! Press Back Button To Exit", Toast.LENGTH_LONG).show();
        } else {
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
            show();
            mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // The video's pixel size is copied into CropView's static fields, and the crop
                    // overlay is shown only for modes 0 and 1.
                    CropView.mImgWidth = mp.getVideoWidth();
                    CropView.mImgHeight = mp.getVideoHeight();
                    mCropView = findViewById(R.id.crop_img);
                    if (from == 0 || from == 1) {
                        mCropView.setVisibility(View.VISIBLE);
                    } else {
                        mCropView.setVisibility(View.GONE);
                    }
                }
            });
            mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // isCompleted stops the refresh loop; the labels and seek bar go back to zero.
                    isCompleted = true;
                    play.setImageResource(R.drawable.video_play_btn);
                    time.setText("00:00");
                    seekBar.setProgress(0);
                }
            });
        }
    }

    /**
     * Only posts SET_VIEW_HIDE after the timeout.
     */
    public void show(int timeout) {
        handler.sendEmptyMessageDelayed(SET_VIEW_HIDE, timeout);
    }

    public void show() {
        // Clearing isCompleted lets the refresh loop run again, and an immediate
        // MESSAGE_SHOW_PROGRESS restarts it.
        isCompleted = false;
        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        show(TIME_OUT);
    }

    public void pause() {
        // The refresh loop keeps running while paused, so the labels keep showing the paused
        // position.
        play.setImageResource(R.drawable.video_play_btn);
        mVideoView.pause();
    }

    public void reStart() {
        play.setImageResource(R.drawable.video_stop_btn);
        mVideoView.start();
        show();
    }

    /**
     * Bound to the main thread's looper, where the activity is created; of its cases, only
     * MESSAGE_SHOW_PROGRESS and MESSAGE_SEEK_NEW_POSITION do any work.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_VIEW_HIDE:

                    break;
                case MESSAGE_SHOW_PROGRESS:
                    setProgress();
                    // The message re-posts itself every second; a drag or completion ends the
                    // chain and show() starts it again.
                    if (!isDragging && !isCompleted) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }
                    break;
                case SET_VIEW_HIDE_SHORT:
                    break;
                case PAUSE_IMAGE_HIDE:
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    // The pending target is applied once and then cleared, so a later finger lift
                    // without a swipe does not seek again.
                    if (newPosition >= 0) {
                        mVideoView.seekTo((int) newPosition);
                        newPosition = -1;
                    }
                    break;
                case MESSAGE_HIDE_CONTROL:
                    break;

            }
        }
    };

    /**
     * Returns 0 during a drag or after completion, otherwise the current position in ms; e.g.
     * position 45000 of 180000 sets progress 25, time "00:45" and total "03:00".
     */
    private long setProgress() {
        if (isDragging || isCompleted) return 0;
        long position = mVideoView.getCurrentPosition();//current time
        long duration = mVideoView.getDuration();
        this.duration = duration;//all time
        if (duration == 0) {
            allTime.setText("--:--");
        } else {
            // The total label is set only when its text would change.
            if (!generateTime(duration).equals(allTime.getText().toString()))
                allTime.setText(generateTime(duration));
        }
        if (seekBar != null) {
            if (duration > 0) {//note: all time may be 0,the data is not complete
                // 100L keeps the product in long arithmetic before dividing.
                long pos = 100L * position / duration;
                seekBar.setProgress((int) pos);
            }
            mVideoView.getBufferPercentage();
        }
        String durationText = generateTime(position);
        time.setText(durationText);
        return position;
    }

    /**
     * Milliseconds are truncated to whole seconds and formatted as mm:ss, or hh:mm:ss from one
     * hour up; 3725000 gives "01:02:05" and 59999 gives "00:59".
     */
    private String generateTime(long position) {
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * instancePercent is the swipe so far as a fraction of view width, positive to the right; e.g.
     * at 30000 of 60000 ms a half-width right swipe gives deltaMax 30000, delta 15000 and a target
     * of 45000.
     */
    private void onProgressSlide(float instancePercent, float slidePercent) {
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        // The reach is the smaller of 100 seconds and the time left, and that same limit also
        // scales backward swipes.
        long deltaMax = Math.min(100 * 1000, duration - position);
        long delta = (long) (deltaMax * instancePercent);
        newPosition = delta + position;
        // The target is kept within 0 and duration; at 0, delta is recomputed as -position so the
        // shown change matches.
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            delta = -position;
        }
        // The overlay updates only once the change reaches a whole second, but newPosition is set
        // either way; the seek happens on finger lift.
        int showDelta = (int) delta / 1000;
        if (showDelta != 0) {
            seekTimeLayout.setAlpha(1);
            seekTimeLayout.setVisibility(View.VISIBLE);
            String time = generateTime(newPosition);
            if (newPosition > oldTimePosition) {
                seekTimeImg.setImageResource(R.drawable.img_video_jin);
            } else {
                seekTimeImg.setImageResource(R.drawable.img_video_tui);
            }
            oldTimePosition = newPosition;
            seekTxt.setText(time + "/" + allTime.getText());

            if (duration != 0) {
                long pos = 100 * newPosition / duration;
                timeSeek.setProgress((int) pos);
            }
        }
    }

    private void onVolumeSlide(float percent) {//音量调整百分比
        // The current volume is read only on the first slide while volume is -1; later slides of
        // the gesture add to that same base, and onDown resets it.
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0) {
                volume = 0;
            }
        }
        // percent is the upward swipe as a fraction of view height; e.g. max 15, base 7 and a 40%
        // upward swipe give change 6 and volume 13.
        int change = (int) (mMaxVolume * percent);
        int v = volume + change;
        if (v > mMaxVolume) {
            v = mMaxVolume;
        } else if (v < 0) {
            v = 0;
        }
        // Flags of 0 set the volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops the refresh loop from touching views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        startVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped and the player released in onStop; onRestart sets it up again and
        // plays the video from the start.
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
        // Ends the profiling begun by native_profileBegin in startVideo.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * On the first scroll of each gesture it fixes whether the gesture seeks or is vertical, and
     * whether it began on the left half; onDown resets this for the next gesture.
     */
    public class PlayGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstTouch;
        private boolean seek;
        private boolean volumeControl;

        @Override
        public boolean onDown(MotionEvent e) {
            firstTouch = true;
            volume = -1;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Offsets run from the gesture's start point to the current point, so each call sees
            // the whole swipe so far, not just the last step.
            float offsetX = e1.getX() - e2.getX();
            float offsetY = e1.getY() - e2.getY();
            if (firstTouch) {
                // Ties between horizontal and vertical movement count as a seek.
                seek = Math.abs(distanceX) >= Math.abs(distanceY);
                // Only vertical swipes starting on the left half change volume; vertical swipes on
                // the right half do nothing here.
                volumeControl = e1.getX() < view.getMeasuredWidth() * 0.5;
                firstTouch = false;
            }

            if (seek) {
                // Negating offsetX makes a rightward swipe positive, i.e. forward.
                onProgressSlide(-offsetX / view.getWidth(), e1.getX() / view.getWidth());
            } else {
                // offsetY is positive when the finger moves up, which raises the volume.
                float percent = offsetY / view.getHeight();
                if (volumeControl) {
                    onVolumeSlide(percent);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * @param cropX   裁剪起点x
     * @param cropY   裁剪起点y
     * @param cropWidth 裁剪宽度
     * @param cropHeight 裁剪高度
     */
    private void remark(float cropX, float cropY, float cropWidth, float cropHeight) {
        // markVideo is read later by the subscriber callbacks, so it has to be set before the
        // command runs.
        newFileName = System.currentTimeMillis() + ".mp4";
        markVideo = ConstantUtil.PATH + newFileName;
        String cmd = "";
        if (from == 0) {
            // delogo fills the given rectangle from surrounding pixels, and show=0 draws no
            // outline around it.
            cmd = "ffmpeg -i " + mVideoPath + " -vf delogo=x=" + cropX + ":y=" + cropY + ":w=" + cropWidth + ":h=" + cropHeight + ":show=0 " + markVideo;
        } else if (from == 1) {
            // Mode 1 uses crop, whose argument order is width, height, x, y, the reverse of
            // delogo, so cropWidth and cropHeight come first here.
            cmd = "ffmpeg -i " + mVideoPath + " -vf crop=" + cropWidth + ":" + cropHeight + ":" + cropX + ":" + cropY + " " + markVideo;
        } else if (from == 2) {
            // This is the only command that passes -y, which overwrites an existing output file.
            cmd = "ffmpeg -i " + mVideoPath + " -vf reverse -y " + markVideo;
        } else if (from == 3) {
            // Item 0 gives setpts=2*PTS with atempo=0.5, halving both video and audio speed;
            // mapping [0:a] needs an audio stream in the input, otherwise the command ends in
            // onError.
            cmd = "ffmpeg -i " + mVideoPath + " -filter_complex [0:v]setpts=" + speedvalue + "*PTS[v];[0:a]atempo=" + speedaudiovalue + "[a] -map [v] -map [a] " + markVideo;
        } else if (from == 4) {
            cmd = "ffmpeg -i " + mVideoPath + " -vf hflip " + markVideo;
        } else if (from == 5) {
            cmd = "ffmpeg -i " + mVideoPath + " -vf vflip " + markVideo;
        } else if (from == 6) {
            // pad doubles the width and the mirrored copy is laid over the right half, so a
            // 720×1280 input becomes 1440×1280.
            cmd = "ffmpeg -i " + mVideoPath + " -filter_complex [0:v]pad=w=2*iw[a];[0:v]hflip[b];[a][b]overlay=x=w " + markVideo;
        } else if (from == 7) {
            // The vertical form of mode 6: height is doubled and a vertically flipped copy fills
            // the lower half.
            cmd = "ffmpeg -i " + mVideoPath + " -filter_complex [0:v]pad=h=2*ih[a];[0:v]vflip[b];[a][b]overlay=y=h " + markVideo;
        } else if (from == 8) {
            // The video stream is copied without re-encoding and the audio is dropped.
            cmd = "ffmpeg -i " + mVideoPath + " -c:v copy -an " + markVideo;
        }
        // The command is split on single spaces, keeping the video path and output path whole;
        // every filter graph above is written without spaces for that reason.
        String[] commands = Utils.splitCommand(cmd, mVideoPath, markVideo);
        // RxFFmpeg runs the split command and reports back through the four callbacks below.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        // Closes the dialog, registers the output with the media database (errors
                        // there are ignored), then opens PreviewActivity with the new path.
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        File file = new File(markVideo);
                        try {
                            FileUtils.updateFileFromDatabase(VideoRemarkActivity.this, file);
                        } catch (Exception e) {
                        }
                        Intent intent = new Intent(VideoRemarkActivity.this, PreviewActivity.class);
                        intent.putExtra("from", 0);
                        intent.putExtra("path", markVideo);
                        startActivity(intent);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        if (mProgressDialog != null) {
                            mProgressDialog.setProgress(progress);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        FileUtils.init().deleteFile(markVideo);
                    }

                    @Override
                    public void onError(String message) {
                        // The error dialog shows the message along with the time spent since
                        // openProgressDialog.
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        showDialog("出错了，请您再次尝试");
                    }
                });
    }

    String markVideo = "";

    private void openProgressDialog() {
        // The start stamp lets showDialog report how long processing ran.
        startTime = System.nanoTime();
        String title = "";
        if (from == 0) {
            title = "正在去水印";
        } else if (from == 1) {
            title = "正在裁剪";
        } else {
            title = "正在处理";
        }
        // Modes 0 and 1 get their own titles; every other mode shares the generic one.
        mProgressDialog = Utils.openProgressDialog(this, title);
    }

    private void showDialog(String msg) {
        endTime = System.nanoTime();
        // Dividing the nanosecond difference by 1000 gives microseconds, e.g. 2.5 s becomes
        // 2500000.
        Utils.showDialog(VideoRemarkActivity.this, msg, Utils.convertUsToTime((endTime - startTime) / 1000, false));
    }
}
