package com.solvalor.videoback.cardview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The box the user drags, and resizes by its lower right corner, over a picture or a video frame
 * drawn centred and scaled to fit this view. The callers set the source's size in mImgWidth and
 * mImgHeight and read the box, in the source's pixels, from left, top, width and height. A new
 * source gets a box of half its size in its middle.
 */
public class CropView extends View {
    /**
     * Static, so every CropView and its callers share one box and one source size.
     */
    public static int mImgWidth;
    public static int mImgHeight;
    public static int left;
    public static int top;
    public static int width;
    public static int height;

    private static final int MIN_SIZE = 8;
    /**
     * The source size the current box was made for. Changing mImgWidth or mImgHeight makes a new
     * box on the next draw, touch or resize.
     */
    private static int boxImgWidth;
    private static int boxImgHeight;
    private final Paint mPaint = new Paint();
    private float lastX;
    private float lastY;
    private boolean resizing;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(SizeUtils.dp2px(2));
        mPaint.setColor(Color.RED);
    }

    /**
     * Makes a new box when the source has changed; false while no source is known.
     */
    private static boolean checkBox() {
        if (mImgWidth <= 0 || mImgHeight <= 0) {
            return false;
        }
        if (mImgWidth != boxImgWidth || mImgHeight != boxImgHeight) {
            boxImgWidth = mImgWidth;
            boxImgHeight = mImgHeight;
            // For example, a 1920x1080 source gets a box at 480,270 sized 960x540.
            left = mImgWidth / 4;
            top = mImgHeight / 4;
            width = mImgWidth / 2;
            height = mImgHeight / 2;
        }
        return true;
    }

    private float scale() {
        // The smaller ratio fits the whole source inside the view. For example, a 1080x1080 view
        // over 1920x1080 gives 0.5625.
        return Math.min(getWidth() / (float) mImgWidth, getHeight() / (float) mImgHeight);
    }

    private float offsetX() {
        // Centres the fitted source. In that example the horizontal offset is 0 and the vertical
        // one is (1080 - 607.5) / 2 = 236.25.
        return (getWidth() - mImgWidth * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - mImgHeight * scale()) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkBox();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!checkBox()) {
            return;
        }
        float s = scale();
        canvas.drawRect(offsetX() + left * s, offsetY() + top * s,
                offsetX() + (left + width) * s, offsetY() + (top + height) * s, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!checkBox()) {
            return false;
        }
        float s = scale();
        // The touch is mapped into source pixels, so the box moves in the source's units whatever
        // the view's size.
        float x = (event.getX() - offsetX()) / s;
        float y = (event.getY() - offsetY()) / s;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A 24dp grab area, turned into source pixels.
                float corner = SizeUtils.dp2px(24) / s;
                // Tested before the inside check, so a grab just past the corner still resizes.
                resizing = Math.abs(x - (left + width)) < corner && Math.abs(y - (top + height)) < corner;
                // Touches away from the box are left to the views below.
                if (!resizing && (x < left || x > left + width || y < top || y > top + height)) {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the rounded step is added to lastX and lastY below. The leftover fraction
                // carries into the next move, so slow drags are not lost.
                int dx = Math.round(x - lastX);
                int dy = Math.round(y - lastY);
                if (resizing) {
                    // The maximum keeps the right and bottom edges inside the source. If the
                    // maximum is below MIN_SIZE, clamp returns MIN_SIZE.
                    width = clamp(width + dx, MIN_SIZE, mImgWidth - left);
                    height = clamp(height + dy, MIN_SIZE, mImgHeight - top);
                } else {
                    // A pixel off the left and top edges: the callers take one off the width and
                    // height, and delogo wants the box inside the frame.
                    left = clamp(left + dx, 1, mImgWidth - width);
                    top = clamp(top + dy, 1, mImgHeight - height);
                }
                lastX += dx;
                lastY += dy;
                invalidate();
                return true;
        }
        // Up, cancel and other actions are consumed without changing the box.
        return true;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
