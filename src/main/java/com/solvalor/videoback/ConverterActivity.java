/*
 * Previews one input media file in an ijkplayer view and runs a single ffmpeg job on it, picked by
 * the integer "from" extra: format conversion, compression, stripping audio or video, audio
 * conversion, a vertical flip, mirrored side-by-side or stacked copies, or dropping audio.
 * onCreate reads the extras, then startVideo builds and starts the player before initView wires
 * the spinners, speed buttons, seek bar and gesture detector and shows the panels for the mode.
 * Spinner listeners write the shared fields form, resolution and videoToSize. The action button
 * opens a progress dialog, and converter turns those fields into an ffmpeg command run through
 * RxFFmpeg, which opens PreviewActivity when it finishes. A Handler loop refreshes the time and
 * seek bar once a second while playing; onStop releases the player and onRestart builds it again.
 */
package com.solvalor.videoback;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalor.videoback.adapter.SpinnerAdapter;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ConverterActivity extends Activity implements View.OnClickListener {
    private ImageView pauseImage;
    private View view;
    private TextView mTextView;
    private TextView videoFromSize;
    private TextView videoToSizeTv;
    /**
     * Target output size used by compression mode, on the same scale as
     * FileUtils.getFileOrFilesSize(mVideoPath,3). Only the compress spinner listener assigns it,
     * as a fraction of the input size, and converter turns it into a bitrate.
     */
    private double videoToSize;
    private MySeekBar timeSeek;
    private ImageView full, play, sound, seekTimeImg;
    private MySeekBar seekBar;
    private TextView time, allTime, seekTxt;
    private LinearLayout seekTimeLayout;
    private IjkVideoView mVideoView;
    private CropView mCropView;
    private boolean isShow;
    private TableLayout mHudView;
    private Button remarkBtn;
    /**
     * Mode selector read from the launching intent. Values 0 to 8 pick the title, the visible
     * panels, the progress message and the ffmpeg command; any other value matches no branch in
     * initView or converter.
     */
    private int from=0;
    ImageView leftIv;
    TextView titleTv;
    Spinner mSpinner, mSpinnerResolution, mSpinnerVideosize,mSpinnerAudio;
    private ArrayAdapter<String> mAdapter;
    private ArrayAdapter<String> mAdapter1;
    private ArrayAdapter<String> mAdapter2;
    private ArrayAdapter<String> mAdapter3;
    private String[] mStringArray;
    private String[] mStringArray1;
    private String[] mStringArray2;
    private String[] mStringArray3;
    LinearLayout converter_ll,compress_ll,converter_audio_ll,speed_value_ll;
    LinearLayout speed_ll0,speed_ll1,speed_ll2,speed_ll3,speed_ll4;
    TextView speed_tv0,speed_tv1,speed_tv2,speed_tv3,speed_tv4;
    private static final int PAUSE_IMAGE_HIDE = 0x03;
    private static final int SET_VIEW_HIDE = 0x01;
    private static final int SET_VIEW_HIDE_SHORT = 0x04;
    /**
     * MESSAGE_SEEK_NEW_POSITION applies a pending gesture seek when the finger lifts;
     * MESSAGE_SHOW_PROGRESS drives the once-a-second refresh of the time label and seek bar.
     */
    private static final int MESSAGE_SEEK_NEW_POSITION = 0x05;
    private static final int MESSAGE_SHOW_PROGRESS = 0x02;
    private static final int MESSAGE_HIDE_CONTROL = 0x06;
    /**
     * Delay in milliseconds that show() uses when it posts SET_VIEW_HIDE.
     */
    private static final int TIME_OUT = 3000;
    /**
     * Either flag set makes setProgress return early and stops the refresh loop from rescheduling
     * itself.
     */
    private boolean isCompleted, isDragging;
    private String mVideoPath;
    ImageView audio_bg_iv;
    private ProgressDialog mProgressDialog;
    private Settings mSettings;
    /**
     * Last player duration in milliseconds, cached by setProgress; the seek bar listener
     * multiplies it by the 0..100 progress to get a position. It stays 0 until the first refresh
     * runs.
     */
    private long duration;

    /**
     * -1 is a sentinel: volume means "read the stream volume at the next slide", and newPosition
     * means "no pending seek".
     */
    private int volume = -1;
    private float brightness = -1;
    private long newPosition = -1;
    /**
     * Previous slide preview position, compared with the new one to choose the forward or backward
     * arrow.
     */
    private long oldTimePosition = 0;
    private GestureDetector detector;
    AudioManager audioManager;
    private int mMaxVolume;
    private AndroidMediaController mMediaController ;
    String newFileName;
    /**
     * Set in pairs by the speed buttons, each audio value being the reciprocal of the video value
     * (2 with 0.5, 1.25 with 0.75, 0.75 with 1.5, 0.5 with 2); "1" and "1" match the middle
     * button.
     */
    String speedvalue="1";
    String speedaudiovalue="1";
    /**
     * Empty until a spinner callback fires; converter reads form as the output extension and
     * resolution as the scale or compress label.
     */
    private String form="",resolution="";
    /**
     * System.nanoTime readings taken when the progress dialog opens and when the error dialog is
     * shown.
     */
    private long endTime,startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converter);
        Intent intent = getIntent();
        from = intent.getIntExtra("from",0);
        mVideoPath = intent.getStringExtra("videoPath");
        isDragging = false;
        isCompleted = false;
        // startVideo must run before initView because it assigns mVideoView, which initView
        // dereferences in the mode branches.
        startVideo();
        initView();
    }

    public void initView() {

        leftIv = findViewById(R.id.ivLeftIv);
        leftIv.setBackgroundResource(R.mipmap.icon_back);
        leftIv.setOnClickListener(this);
        titleTv = findViewById(R.id.tool_title_tv);

        mSpinner = findViewById(R.id.spinner_form);
        mStringArray = getResources().getStringArray(R.array.form_values);
        mAdapter = new SpinnerAdapter(this, mStringArray);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(new ItemSelectedListenerImpl());

        mSpinnerResolution = findViewById(R.id.spinner_resolution);
        mStringArray1 = getResources().getStringArray(R.array.resolution_values);
        mAdapter1 = new SpinnerAdapter(this, mStringArray1);
        mSpinnerResolution.setAdapter(mAdapter1);
        mSpinnerResolution.setOnItemSelectedListener(new ItemSelectedListenerImpl1());


        mSpinnerVideosize = findViewById(R.id.spinner_videosize);
        mStringArray2 = getResources().getStringArray(R.array.video_compress_values);
        mAdapter2 = new SpinnerAdapter(this, mStringArray2);
        mSpinnerVideosize.setAdapter(mAdapter2);
        mSpinnerVideosize.setOnItemSelectedListener(new ItemSelectedListenerImpl2());
        videoFromSize = findViewById(R.id.video_from_size);
        // The input size is shown with an "M" suffix, and the target label starts at 90% of it,
        // matching the compress spinner's fallback; only the label is set here, not videoToSize.
        videoFromSize.setText(FileUtils.getFileOrFilesSize(mVideoPath,3)+"M");
        videoToSizeTv = findViewById(R.id.videotosize_tv);
        videoToSizeTv.setText(FileUtils.getFileOrFilesSize(mVideoPath,3)*0.9+"M");

        converter_ll = findViewById(R.id.converter_ll);
        compress_ll = findViewById(R.id.compress_ll);
        converter_audio_ll = findViewById(R.id.converter_audio_ll);

        mSpinnerAudio = findViewById(R.id.spinner_audio_form);
        mStringArray3 = getResources().getStringArray(R.array.audio_values);
        mAdapter3 = new SpinnerAdapter(this, mStringArray3);
        mSpinnerAudio.setAdapter(mAdapter3);
        mSpinnerAudio.setOnItemSelectedListener(new ItemSelectedListenerImpl3());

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
        audio_bg_iv = findViewById(R.id.audio_bg_iv);
        seekTimeLayout = findViewById(R.id.seek_time_ll);
        seekTimeImg = findViewById(R.id.seek_time_img);
        timeSeek = findViewById(R.id.time_seek);
        seekTxt = findViewById(R.id.seek_time_tv);
        // Modes 0 to 4 set every option panel explicitly; modes 5 to 8 only change the title and
        // hide the speed panel, so the other panels keep their layout defaults.
        if(this.from == 0){
            titleTv.setText(R.string.video_converter);
            remarkBtn.setText(R.string.video_converter);
            speed_value_ll.setVisibility(View.GONE);
            converter_ll.setVisibility(View.VISIBLE);
            compress_ll.setVisibility(View.GONE);
            converter_audio_ll.setVisibility(View.GONE);
            audio_bg_iv.setVisibility(View.INVISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
        }else if(this.from == 1){
            titleTv.setText(R.string.video_compress);
            remarkBtn.setText(R.string.video_compress);
            speed_value_ll.setVisibility(View.GONE);
            converter_ll.setVisibility(View.GONE);
            compress_ll.setVisibility(View.VISIBLE);
            converter_audio_ll.setVisibility(View.GONE);
            audio_bg_iv.setVisibility(View.INVISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
        }else if(this.from ==2){
            titleTv.setText(R.string.video_pick);
            remarkBtn.setText(R.string.video_pick);
            speed_value_ll.setVisibility(View.GONE);
            converter_ll.setVisibility(View.GONE);
            compress_ll.setVisibility(View.GONE);
            converter_audio_ll.setVisibility(View.GONE);
            audio_bg_iv.setVisibility(View.INVISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
        }else if(this.from ==3){
            titleTv.setText(R.string.audio_pick);
            remarkBtn.setText(R.string.audio_pick);
            speed_value_ll.setVisibility(View.GONE);
            converter_ll.setVisibility(View.GONE);
            compress_ll.setVisibility(View.GONE);
            converter_audio_ll.setVisibility(View.GONE);
            audio_bg_iv.setVisibility(View.INVISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
        }else if(this.from ==4){
            titleTv.setText(R.string.audio_converter);
            remarkBtn.setText(R.string.audio_converter);
            speed_value_ll.setVisibility(View.GONE);
            converter_ll.setVisibility(View.GONE);
            compress_ll.setVisibility(View.GONE);
            converter_audio_ll.setVisibility(View.VISIBLE);
            audio_bg_iv.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.INVISIBLE);
        }else if(this.from == 5){
            titleTv.setText(R.string.video_v_flip);
            remarkBtn.setText(R.string.video_v_flip);
            speed_value_ll.setVisibility(View.GONE);
        }else if(this.from == 6){
            titleTv.setText(R.string.video_h_copy);
            remarkBtn.setText(R.string.video_h_copy);
            speed_value_ll.setVisibility(View.GONE);
        }else if(this.from == 7){
            titleTv.setText(R.string.video_v_copy);
            remarkBtn.setText(R.string.video_v_copy);
            speed_value_ll.setVisibility(View.GONE);
        }else if(this.from == 8){
            titleTv.setText(R.string.video_no_audio);
            remarkBtn.setText(R.string.video_no_audio);
            speed_value_ll.setVisibility(View.GONE);
        }

        // The maximum music volume is read once and later scales vertical slides in onVolumeSlide;
        // if the service lookup returns null it stays 0.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        detector = new GestureDetector(this, new PlayGestureListener());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is a 0..100 percentage of the cached duration; for example a duration
                // of 200000 ms at progress 25 gives 50000 ms, shown as "00:50".
                String posr = generateTime((long) (duration * progress * 1.0f / 100));
                time.setText(posr);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBar.requestFocusFromTouch();
                // One last refresh runs before isDragging is set; after that the loop is stopped
                // and the music stream muted so scrubbing is silent and the label follows the
                // thumb.
                setProgress();
                isDragging = true;
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                show();
                handler.removeMessages(SET_VIEW_HIDE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDragging = false;
                // The percentage is turned back into milliseconds for the seek, playback resumes,
                // the stream is unmuted and the refresh loop restarts after one second.
                mVideoView.seekTo((int) (duration * seekBar.getProgress() * 1.0f / 100));
                mVideoView.start();
                show();
                play.setImageResource(R.drawable.video_stop_btn);
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                isDragging = false;
                handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
                show();
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //没有这个就无法捕获到第一次的ACTION_DOWN事件
                if (detector.onTouchEvent(event)) {
                    return true;
                }
                // When the detector does not consume the event, lifting the finger posts
                // MESSAGE_SEEK_NEW_POSITION so a position computed by onProgressSlide is applied
                // once at the end of the slide.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        handler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
                        break;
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
            case R.id.player_btn:
                // The play button toggles on the player's own state, and each branch also swaps
                // the button image.
                if (mVideoView.isPlaying()) {
                    pause();
                } else {
                    reStart();
                }
                break;
            case R.id.remark_btn:
                // The dialog opens first so that its start time is recorded before the ffmpeg job
                // begins.
                openProgressDialog();
                converter(form,resolution);
                break;
                // Each speed button stores its pair of speed values and highlights only its own
                // label by clearing the background of the other four.
                case R.id.speed_ll0:
                    speedvalue="2";
                    speedaudiovalue="0.5";
                    speed_tv0.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                    speed_tv1.setBackground(null);
                    speed_tv2.setBackground(null);
                    speed_tv3.setBackground(null);
                    speed_tv4.setBackground(null);
                    break;
                case R.id.speed_ll1:
                    speedvalue="1.25";
                    speedaudiovalue="0.75";
                    speed_tv0.setBackground(null);
                    speed_tv1.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                    speed_tv2.setBackground(null);
                    speed_tv3.setBackground(null);
                    speed_tv4.setBackground(null);
                    break;
                case R.id.speed_ll2:
                    speedvalue="1";
                    speedaudiovalue="1";
                    speed_tv0.setBackground(null);
                    speed_tv1.setBackground(null);
                    speed_tv2.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                    speed_tv3.setBackground(null);
                    speed_tv4.setBackground(null);
                    break;
                case R.id.speed_ll3:
                    speedvalue="0.75";
                    speedaudiovalue="1.5";
                    speed_tv0.setBackground(null);
                    speed_tv1.setBackground(null);
                    speed_tv2.setBackground(null);
                    speed_tv3.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                    speed_tv4.setBackground(null);
                    break;
                case R.id.speed_ll4:
                    speedvalue="0.5";
                    speedaudiovalue="2";
                    speed_tv0.setBackground(null);
                    speed_tv1.setBackground(null);
                    speed_tv2.setBackground(null);
                    speed_tv3.setBackground(null);
                    speed_tv4.setBackground(getResources().getDrawable(R.drawable.speed_value_bg));
                    break;
            default:
                break;
        }
    }

    /**
     * Runs from onCreate and again from onRestart after onStop released the player, so it rebuilds
     * settings, controller and listeners each time. With an empty path it only shows a toast: no
     * playback starts and no listeners are attached.
     */
    private void startVideo() {
        mSettings = new Settings(this);
        mMediaController = new AndroidMediaController(this, false);
        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView = findViewById(R.id.videoView);
        mHudView = findViewById(R.id.hud_view);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setHudView(mHudView);
        if (TextUtils.isEmpty(mVideoPath)) {
            Toast.makeText(ConverterActivity.this, "No Video Found! Press Back Button To Exit", Toast.LENGTH_LONG).show();
        } else {

            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
            // show() clears isCompleted and starts the once-a-second refresh loop.
            show();
            mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    //记录视频的宽高
                    CropView.mImgWidth=iMediaPlayer.getVideoWidth();
                    CropView.mImgHeight=iMediaPlayer.getVideoHeight();
                    mCropView = findViewById(R.id.crop_img);
                    mCropView.setVisibility(View.GONE);
                }
            });
            mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // isCompleted stops the refresh loop, and the label, seek bar and button are
                    // reset to the start.
                    isCompleted = true;
                    play.setImageResource(R.drawable.video_play_btn);
                    time.setText("00:00");
                    seekBar.setProgress(0);
                }
            });
        }
    }

    public void show(int timeout) {
        // Posts SET_VIEW_HIDE after timeout milliseconds.
        handler.sendEmptyMessageDelayed(SET_VIEW_HIDE, timeout);
    }

    public void show() {
        // Clearing isCompleted here lets the refresh loop reschedule itself after a finished video
        // is started again.
        isCompleted = false;
        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        show(TIME_OUT);
    }

    public void pause() {
        play.setImageResource(R.drawable.video_play_btn);
        // Pausing leaves the refresh loop running, so it keeps showing the paused position.
        mVideoView.pause();
    }

    public void reStart() {
        play.setImageResource(R.drawable.video_stop_btn);
        mVideoView.start();
        show();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PAUSE_IMAGE_HIDE:
                    break;
                case SET_VIEW_HIDE:
                    break;
                case SET_VIEW_HIDE_SHORT:
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    // Only a non-negative value is a real pending seek; resetting to -1 means a
                    // later finger lift without a slide seeks nowhere.
                    if (newPosition >= 0) {
                        mVideoView.seekTo((int) newPosition);
                        newPosition = -1;
                    }
                    break;
                case MESSAGE_HIDE_CONTROL:
                    break;
                case MESSAGE_SHOW_PROGRESS:
                    setProgress();
                    // The loop reschedules itself every 1000 ms until a drag starts or playback
                    // completes; show() and onStopTrackingTouch start it again, and onDestroy
                    // clears it.
                    if (!isDragging && !isCompleted) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns the current position in milliseconds, or 0 without touching the views while dragging
     * or after completion.
     */
    private long setProgress() {
        if (isDragging || isCompleted) {
            return 0;
        }
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        this.duration = duration;
        // A duration of 0 means the player does not know it yet, so placeholder text is shown
        // instead of a time.
        if (duration == 0) {
            allTime.setText("--:--");
        } else {
            // The total-time label is only rewritten when its text would change.
            if (!generateTime(duration).equals(allTime.getText().toString())) {
                allTime.setText(generateTime(duration));
            }
        }
        if (seekBar != null) {
            if (duration > 0) {
                // Multiplying by 100L first keeps the arithmetic in long; for example position
                // 30000 and duration 120000 give 25.
                long pos = 100L * position / duration;
                seekBar.setProgress((int) pos);
            }
            // The buffer percentage is read, but its value is not used.
            mVideoView.getBufferPercentage();
        }
        String posr = generateTime(position);
        time.setText(posr);
        return position;
    }

    /**
     * Converts milliseconds to "mm:ss", or "hh:mm:ss" once an hour is reached; 65000 gives
     * "01:05", and 3725000 gives 3725 s, "01:02:05".
     */
    private String generateTime(long position) {
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes,
                seconds);
    }

    //进度调节
    private void onProgressSlide(float percent, float slidePercent) {
        // percent is the horizontal slide as a fraction of the view width. The largest jump is 100
        // s or the remaining time, whichever is smaller; for example position 60000, duration
        // 300000 and percent 0.5 give deltaMax 100000, delta 50000 and newPosition 110000.
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        long deltaMax = Math.min(100 * 1000, duration - position);
        long delta = (long) (deltaMax * percent);
        newPosition = delta + position;
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            delta = -position;
        }
        // Jumps under one second leave the overlay unchanged, though newPosition is still stored
        // and will be applied on finger lift.
        int showDelta = (int) delta / 1000;
        if (showDelta != 0) {
            seekTimeLayout.setAlpha(1);
            seekTimeLayout.setVisibility(View.VISIBLE);
            String posr = generateTime(newPosition);
            if (newPosition > oldTimePosition) {
                seekTimeImg.setImageResource(R.drawable.img_video_jin);
            } else {
                seekTimeImg.setImageResource(R.drawable.img_video_tui);
            }
            oldTimePosition = newPosition;

            seekTxt.setText(posr + "/" + allTime.getText());
            if(duration!=0) {
                // The overlay bar is a 0..100 percentage like the main seek bar, guarded against a
                // zero duration.
                long pos = newPosition * 100L / duration;
                timeSeek.setProgress((int) pos);
            }
        }
    }

    //音量调节
    private void onVolumeSlide(float percent) {
        // The starting volume is read only while volume is -1, so each slide of a gesture is
        // measured from that stored base; onDown resets it for the next gesture.
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0) {
                volume = 0;
            }
        }
        // The slide fraction is scaled by the maximum volume and added to the base; for example
        // maximum 15, base 7 and percent 0.2 give 3 + 7 = 10. The result is clamped to 0..max, and
        // flag 0 sets it without showing the system volume UI.
        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /**
     * Decides once per gesture, on its first scroll, whether it is a horizontal seek or a vertical
     * slide, and a vertical slide changes the volume only when it starts on the left half of the
     * view.
     */
    public class PlayGestureListener extends GestureDetector.SimpleOnGestureListener {
        //是否是按下的标识，按下时为true，其他动作改变为false;
        private boolean firstTouch;
        //是否是快进
        private boolean seek;
        //是否调节音量
        private boolean volumeControl;

        /**
         * 滑动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Offsets are measured from the gesture's start, so a rightward swipe gives a negative
            // offsetX, which is negated into a forward seek, and an upward swipe gives a positive
            // offsetY, which raises the volume.
            float offsetX = e1.getX() - e2.getX(), offsetY = e1.getY() - e2.getY();

            if (firstTouch) {
                // The direction is judged from the first scroll step alone and then kept for the
                // rest of the gesture.
                seek = Math.abs(distanceX) >= Math.abs(distanceY);
                //判断音量调节
                volumeControl = e1.getX() < view.getMeasuredWidth() * 0.5;
                firstTouch = false;
            }
            if (seek) {
                onProgressSlide(-offsetX / view.getWidth(), e1.getX() / view.getWidth());//传入的是占比
            } else {
                float percent = offsetY / view.getHeight();
                if (volumeControl) {
                    onVolumeSlide(percent);
                }
            }

            // Returning the superclass result does not consume the scroll, so the touch listener
            // still sees ACTION_UP and posts the pending seek.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // This re-arms the mode decision and the volume base for the next gesture.
            firstTouch = true;
            volume = -1;
            return super.onDown(e);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Rebuilds the player that onStop released, by running the same setup that onCreate used.
        startVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is stopped and released here and is started again in onRestart.
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();

        // Ends the native profiling that startVideo began.
        IjkMediaPlayer.native_profileEnd();
    }
    String markVideo = "";
    /**
     * Output goes to ConstantUtil.PATH under a name made from the current time in milliseconds
     * plus "." and the given extension. Mode 0 uses res to pick the scale, mode 1 uses
     * videoToSize, and the other modes use fixed flags.
     */
    private void converter(String str,String res){
        newFileName = System.currentTimeMillis() + "." + str;
        markVideo = ConstantUtil.PATH + newFileName;
        String command="";
        if(this.from ==0){
            String cmd = " ";
            // The resolution label is matched by substring in the order 240, 360, 480, 720, 1080,
            // and the first match wins. A wider-than-tall source gets width:height, any other
            // source gets the swapped pair, and a label with no match leaves only a space, so the
            // input is re-encoded into the chosen container with no scale.
            if(res.contains("240")){
                if(CropView.mImgWidth>CropView.mImgHeight){
                    cmd = " -r 25 -b:v 380k -vf scale=320:240 ";
                }else {
                    cmd = " -r 25 -b:v 380k -vf scale=240:320 ";
                }
            }else if(res.contains("360")){
                if(CropView.mImgWidth>CropView.mImgHeight){
                    cmd = " -r 25 -b:v 380k -vf scale=480:360 ";
                }else {
                    cmd = " -r 25 -b:v 380k -vf scale=360:480 ";
                }
            }else if(res.contains("480")){
                if(CropView.mImgWidth>CropView.mImgHeight){
                    cmd = " -r 25 -b:v 380k -vf scale=640:480 ";
                }else {
                    cmd = " -r 25 -b:v 380k -vf scale=480:640 ";
                }
            }else if(res.contains("720")){
                if(CropView.mImgWidth>CropView.mImgHeight){
                    cmd = " -r 25 -b:v 760k -vf scale=1280:720 ";
                }else {
                    cmd = " -r 25 -b:v 760k -vf scale=720:1280 ";
                }
            }else if(res.contains("1080")){
                if(CropView.mImgWidth>CropView.mImgHeight){
                    cmd = " -r 29 -b:v 1500k -vf scale=1920:1080 ";
                }else {
                    cmd = " -r 29 -b:v 1500k -vf scale=1080:1920 ";
                }
            }
            command = "ffmpeg -i " +mVideoPath + cmd +markVideo;
        }
        else if(this.from ==1){
            markVideo = markVideo+"mp4";
            // The target size is multiplied by 1024*8 and divided by the duration in milliseconds;
            // for example a target of 9 and a duration of 72000 give 73728 / 72000 = 1.024,
            // formatted "1.02", which yields "-b:v 1.02M".
            double length = videoToSize*1024*8;
            double dou = mVideoView.getDuration();
            // Two decimals keep the bitrate argument short, for example "1.02", with a point in
            // every locale.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            double speed = length/dou;
            String cmd = df.format(speed);
            command = "ffmpeg -i " +mVideoPath +" -b:v " +cmd+"M "+markVideo ;
        }
        else if(this.from ==2){
            markVideo = markVideo+"mp4";
            // -an writes the video without its audio stream, and mode 3 below uses -vn to keep
            // only the audio.
            command = "ffmpeg -i " +mVideoPath+" -an "+markVideo;
        }
        else if(this.from ==3){
            markVideo = markVideo+"mp3";
            command = "ffmpeg -i " +mVideoPath+" -vn "+markVideo;
        }else if(this.from ==4){
            // The audio mode builds its name again with a fresh timestamp; with no codec flags,
            // ffmpeg chooses the output format from the file extension taken from the audio
            // spinner.
            newFileName = System.currentTimeMillis() + "." + str;
            markVideo = ConstantUtil.PATH + newFileName;
            command = "ffmpeg -i " +mVideoPath+" "+markVideo;
        }else if(this.from ==5){
            command = "ffmpeg -i " +mVideoPath+" -vf vflip "+markVideo;
        }else if(this.from ==6){
            // pad doubles the width, and the horizontally flipped copy is overlaid at x equal to
            // its own width, giving the original and its mirror side by side; mode 7 does the same
            // vertically with a flipped copy below.
            command = "ffmpeg -i " +mVideoPath+" -filter_complex [0:v]pad=w=2*iw[a];[0:v]hflip[b];[a][b]overlay=x=w "+markVideo;
        }else if(this.from ==7){
            command = "ffmpeg -i " +mVideoPath+" -filter_complex [0:v]pad=h=2*ih[a];[0:v]vflip[b];[a][b]overlay=y=h "+markVideo;
        }else if(this.from ==8){
            // -c:v copy keeps the video stream without re-encoding while -an drops the audio.
            command = "ffmpeg -i " +mVideoPath+" -c:v copy -an "+markVideo;
        }
        // The input and output paths stay whole, and every other space-separated token becomes
        // one ffmpeg argument. This is why the filter graphs above contain no spaces. The scale
        // fragments start and end with a space so they stay apart from the input and output paths.
        String[] commands = Utils.splitCommand(command, mVideoPath, markVideo);
        // The command runs asynchronously, and every callback cancels the progress dialog when one
        // exists before it acts.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        File file = new File(markVideo);
                        try {
                            // Registering the new file with the media database is best effort, and
                            // any exception is ignored so that the preview still opens.
                            FileUtils.updateFileFromDatabase(ConverterActivity.this, file);
                        }catch (Exception e){
                        }
                        Intent intent=new Intent(ConverterActivity.this,PreviewActivity.class);
                        // Modes 3 and 4 produce audio, so the preview is told "from" 1; every
                        // other mode passes 0.
                        if(ConverterActivity.this.from == 3||ConverterActivity.this.from == 4){
                            intent.putExtra("from",1);//audio
                        }else {
                            intent.putExtra("from",0);
                        }
                        intent.putExtra("path",markVideo);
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
                        // A cancelled job removes its partly written output file.
                        FileUtils.init().deleteFile(markVideo);
                    }

                    @Override
                    public void onError(String message) {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        // Reports the failure together with the elapsed time measured since
                        // openProgressDialog.
                        showDialog("出错了，请您再次尝试");

                    }

                });
    }
    private void openProgressDialog() {
        // Records the start time that showDialog subtracts from; modes 5 to 8 keep the default
        // message.
        startTime = System.nanoTime();
        String message = "正在处理";
        if (this.from == 1) {
            message = "正在压缩";
        } else if (this.from == 2 || this.from == 3) {
            message = "正在提取";
        } else if (this.from == 4 || this.from == 0) {
            message = "正在转换";
        }
        mProgressDialog = Utils.openProgressDialog(ConverterActivity.this, message);
    }

    private void showDialog(String message) {
        endTime = System.nanoTime();
        // Nanoseconds divided by 1000 give microseconds, the unit convertUsToTime receives; for
        // example 2500000000 ns becomes 2500000 µs.
        long total = (endTime - startTime) / 1000;
        String take = Utils.convertUsToTime(total, false);
        Utils.showDialog(ConverterActivity.this, message, take);
    }

    /**
     * Writes the chosen video format into form, the extension converter uses for the output name.
     */
    private class ItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("选中了:" + mStringArray[position]);
            form = mStringArray[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Writes the chosen resolution label, which converter matches by substring in mode 0.
     */
    private class ItemSelectedListenerImpl1 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("选中了:"+mStringArray1[position]);
            resolution = mStringArray1[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class ItemSelectedListenerImpl2 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("选中了:"+mStringArray2[position]);
            // The compress spinner writes into resolution as well. The percentage in the label
            // sets the target size, and anything unmatched falls back to 90%.
            resolution = mStringArray2[position];
            if(resolution.contains("90%")){
                // For example an input size of 50 with the "70%" label gives 35, shown as
                // "35.00M".
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.9;
            }
            else if(resolution.contains("80%")){
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.8;
            }
            else if(resolution.contains("70%")){
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.7;
            }
            else if(resolution.contains("60%")){
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.6;
            }
            else if(resolution.contains("50%")){
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.5;
            }
            else if(resolution.contains("40%")){
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.4;
            }
            else if(resolution.contains("30%")){
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.3;
            }
            else if(resolution.contains("20%")){
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.2;
            }
            else if(resolution.contains("10%")){
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.1;
            }else {
                videoToSize = FileUtils.getFileOrFilesSize(mVideoPath,3)*0.9;
            }
            // This format follows the default locale and only feeds the on-screen label, unlike
            // the Locale.US format used to build the command.
            DecimalFormat df = new DecimalFormat("0.00");

            String valueToSize = df.format(videoToSize);
            videoToSizeTv.setText(valueToSize+"M");
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Shares form with the video format spinner, so whichever of the two listeners fired last
     * decides the output extension.
     */
    private class ItemSelectedListenerImpl3 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("选中了:"+mStringArray3[position]);
            form = mStringArray3[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping every pending message stops the once-a-second refresh from touching views after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
