/*
 * Wraps one IjkMediaPlayer at a time behind a SurfaceView: setVideoPath releases any old player,
 * builds a new one and prepares it asynchronously. The surface callbacks attach or detach the
 * display as the surface comes and goes, so a path set before the surface exists still gets a
 * display later. mPrepared gates each query and control: queries return 0 or false until
 * preparation ends, and controls do nothing. mStartWhenPrepared remembers a start() made too
 * early. Once the video's size is known, onMeasure shrinks one side to keep its aspect ratio.
 */
package com.solvalor.videoback.ijkplayer.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TableLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The editors' video view: plays one file through IjkMediaPlayer on its own surface, measured to
 * the video's aspect ratio. start() before the player is prepared starts it once it is.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "IjkVideoView";

    private IjkMediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True only between the prepared callback and the next release, and always checked first, so
     * calls on mMediaPlayer never reach a null or unprepared player.
     */
    private boolean mPrepared;
    /**
     * The wanted play state: start sets it, and pause and stopPlayback clear it. It survives
     * setVideoPath's release(false), so a start() before a new path plays the new file once
     * prepared.
     */
    private boolean mStartWhenPrepared;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * The screens lay out their own play button and seek bar, so the controller is not attached.
     */
    public void setMediaController(AndroidMediaController controller) {
    }

    /**
     * The stand-in player reports no decoder figures, so the hud stays empty.
     */
    public void setHudView(TableLayout hudView) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        // Passes false so a pending start carries over to the new file.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                // Now that the video size is known, a new measure pass lets onMeasure fit the
                // aspect ratio.
                requestLayout();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // Runs after the caller's listener, so a pause() made inside that listener still
                // cancels the pending start.
                if (mStartWhenPrepared) {
                    mMediaPlayer.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Unable to open " + path, e);
        }
    }

    public void start() {
        mStartWhenPrepared = true;
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        // Also clears the wanted state, so a player still preparing will not start later.
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public int getDuration() {
        return mPrepared ? (int) mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Only local files are played, and those are whole from the start.
     */
    public int getBufferPercentage() {
        return mPrepared ? 100 : 0;
    }

    public void stopPlayback() {
        release(true);
    }

    /**
     * Drops the current player; with clearTargetState it also forgets a pending start. A second
     * call finds no player and only touches the flag.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        if (clearTargetState) {
            mStartWhenPrepared = false;
        }
    }

    /**
     * Nothing plays in the background: playback ends with the screen.
     */
    public void stopBackgroundPlay() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (mPrepared && mMediaPlayer.getVideoWidth() > 0 && mMediaPlayer.getVideoHeight() > 0) {
            int videoWidth = mMediaPlayer.getVideoWidth();
            int videoHeight = mMediaPlayer.getVideoHeight();
            // Compares the two aspect ratios by cross-multiplying, without integer division.
            // Example: in a 1080x1920 box, a 1920x1080 video gives 1920*1920 > 1080*1080, so
            // height becomes 1080*1080/1920 = 607 and the video fills the width.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later setVideoPath does not hand the new player the destroyed surface.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
