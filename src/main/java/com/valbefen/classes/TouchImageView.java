package com.valbefen.classes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that starts with its drawable fitted and centred, then lets the user pinch to zoom
 * (up to MAX_ZOOM times the fitted size) and drag to pan. Every new drawable or size change goes
 * back to the fitted view. While zoomed, horizontal scrolling is reported to a parent ViewPager so
 * panning wins over paging until an edge is reached.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;

    private Matrix imageMatrix;
    private ScaleGestureDetector scaleDetector;
    private float fitScale = 1f;
    private float lastX, lastY;
    private final float[] values = new float[9];
    private final RectF bounds = new RectF();

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        imageMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getCurrentScale();
                float target = Math.max(fitScale, Math.min(current * detector.getScaleFactor(), fitScale * MAX_ZOOM));
                float factor = target / current;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor for an XML src, before init has run.
        if (imageMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /**
     * Scales the drawable to fit inside the view and centres it.
     */
    private void resetZoom() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        if (d == null || vw == 0 || vh == 0) {
            return;
        }
        // Drawables without an intrinsic size (colours) are treated as view-sized.
        int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : vw;
        int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : vh;
        fitScale = Math.min((float) vw / dw, (float) vh / dh);
        imageMatrix.setScale(fitScale, fitScale);
        imageMatrix.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
        setImageMatrix(imageMatrix);
    }

    private float getCurrentScale() {
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the image centred along an axis where it is smaller than the view and stops it from
     * leaving a gap at an edge where it is larger, then applies the matrix.
     */
    private void fixTranslation() {
        if (!mapDrawableBounds()) {
            return;
        }
        float dx = offset(bounds.left, bounds.right, getWidth());
        float dy = offset(bounds.top, bounds.bottom, getHeight());
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    /**
     * Puts the drawable's on-screen rectangle into bounds; false when there is no drawable.
     */
    private boolean mapDrawableBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        bounds.set(0, 0, d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth(),
                d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight());
        imageMatrix.mapRect(bounds);
        return true;
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getCurrentScale() <= fitScale * 1.01f || !mapDrawableBounds()) {
            return false;
        }
        return direction < 0 ? bounds.left < -1f : bounds.right > getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The pan follows the average of the pointers still down, so lifting one finger of a
        // pinch does not make the image jump.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        x /= count;
        y /= count;
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            imageMatrix.postTranslate(x - lastX, y - lastY);
            fixTranslation();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
