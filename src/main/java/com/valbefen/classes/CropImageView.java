package com.valbefen.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted and centred in the view with a crop frame over it. Dragging inside the
 * frame moves it; dragging a corner resizes it. The frame starts on the whole image and is kept in
 * bitmap coordinates, so getCroppedBitmap cuts exactly the framed part of the original bitmap.
 */
public class CropImageView extends View {

    /**
     * Frame shapes. RATIO_FREE, the one the app uses, lets width and height change independently.
     */
    public enum CropMode {
        RATIO_FREE
    }

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private Bitmap bitmap;
    /** Crop frame in bitmap pixels. */
    private final RectF cropRect = new RectF();
    /** Where the bitmap is drawn, in view pixels. */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private float scale = 1f;
    private int touchMode = NONE;
    private float lastX, lastY;

    private final float density;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        overlayPaint.setColor(Color.argb(140, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    /**
     * RATIO_FREE is the only mode, so this just puts the free frame back on the whole image.
     */
    public void setCropMode(CropMode cropMode) {
        resetFrame();
    }

    /**
     * Returns the part of the original bitmap inside the frame, or null without a bitmap.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.min(Math.round(cropRect.left), bitmap.getWidth() - 1));
        int top = Math.max(0, Math.min(Math.round(cropRect.top), bitmap.getHeight() - 1));
        int right = Math.max(left + 1, Math.min(Math.round(cropRect.right), bitmap.getWidth()));
        int bottom = Math.max(top + 1, Math.min(Math.round(cropRect.bottom), bitmap.getHeight()));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private void resetFrame() {
        if (bitmap != null) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Fits the bitmap in the padded area, leaving a margin so the corner handles stay touchable.
     */
    private void layoutImage() {
        if (bitmap == null) {
            return;
        }
        float margin = 16 * density;
        float availW = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * margin;
        float availH = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * margin;
        if (availW <= 0 || availH <= 0) {
            return;
        }
        scale = Math.min(availW / bitmap.getWidth(), availH / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + margin + (availW - w) / 2f;
        float top = getPaddingTop() + margin + (availH - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
    }

    private void updateFrame() {
        frame.set(imageRect.left + cropRect.left * scale, imageRect.top + cropRect.top * scale,
                imageRect.left + cropRect.right * scale, imageRect.top + cropRect.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        updateFrame();
        // Dim the image outside the frame: bands above and below, then left and right.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, overlayPaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, overlayPaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, overlayPaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, overlayPaint);
        canvas.drawRect(frame, framePaint);
        float radius = 6 * density;
        canvas.drawCircle(frame.left, frame.top, radius, handlePaint);
        canvas.drawCircle(frame.right, frame.top, radius, handlePaint);
        canvas.drawCircle(frame.left, frame.bottom, radius, handlePaint);
        canvas.drawCircle(frame.right, frame.bottom, radius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = findTarget(x, y);
                if (touchMode != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode != NONE) {
                    drag((x - lastX) / scale, (y - lastY) / scale);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return touchMode != NONE;
    }

    private int findTarget(float x, float y) {
        updateFrame();
        float slop = 24 * density;
        if (near(x, y, frame.left, frame.top, slop)) {
            return LEFT_TOP;
        }
        if (near(x, y, frame.right, frame.top, slop)) {
            return RIGHT_TOP;
        }
        if (near(x, y, frame.left, frame.bottom, slop)) {
            return LEFT_BOTTOM;
        }
        if (near(x, y, frame.right, frame.bottom, slop)) {
            return RIGHT_BOTTOM;
        }
        return frame.contains(x, y) ? MOVE : NONE;
    }

    private static boolean near(float x, float y, float px, float py, float slop) {
        return Math.abs(x - px) <= slop && Math.abs(y - py) <= slop;
    }

    /**
     * Applies a drag given in bitmap pixels, keeping the frame inside the bitmap and no smaller
     * than 48dp on screen (or the whole bitmap if that is smaller).
     */
    private void drag(float dx, float dy) {
        float maxW = bitmap.getWidth(), maxH = bitmap.getHeight();
        if (touchMode == MOVE) {
            dx = Math.max(-cropRect.left, Math.min(dx, maxW - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, maxH - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }
        float minW = Math.min(48 * density / scale, maxW);
        float minH = Math.min(48 * density / scale, maxH);
        if (touchMode == LEFT_TOP || touchMode == LEFT_BOTTOM) {
            cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - minW));
        } else {
            cropRect.right = Math.min(maxW, Math.max(cropRect.right + dx, cropRect.left + minW));
        }
        if (touchMode == LEFT_TOP || touchMode == RIGHT_TOP) {
            cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - minH));
        } else {
            cropRect.bottom = Math.min(maxH, Math.max(cropRect.bottom + dy, cropRect.top + minH));
        }
    }
}
