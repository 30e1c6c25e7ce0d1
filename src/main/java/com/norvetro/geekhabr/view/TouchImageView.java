/*
 * Zooms and pans the ImageView that ItemImageView.getImage returns. One touch listener feeds every
 * event to a ScaleGestureDetector and a GestureDetector, then handles panning itself. The scale
 * listener and the pan code share zoom, matrix and last. At zoom 1 the image is shown FIT_CENTER;
 * above that it switches to MATRIX scaling, and the matrix builds up both scale and translation.
 */
package com.norvetro.geekhabr.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ItemImageView {

    /*
        ItemImageView with pinch zoom (and drag while zoomed) on the image matrix; a tap clicks the image
     */

    private float maxZoom = 3.0F;
    /**
     * Current scale relative to the fitted image; it always stays between 1 and maxZoom.
     */
    private float zoom = 1.0F;
    private Matrix matrix = new Matrix();
    /**
     * Position of the previous event of the finger that pans; each pan step moves the image by the
     * distance from here.
     */
    private PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor calls this after super, so ItemImageView has its image ready.
        initZoom(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initZoom(context);
    }

    public TouchImageView(Context context) {
        super(context);
        initZoom(context);
    }

    private void initZoom(Context context) {
        final ImageView image = getImage();
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is clamped, and the step is taken from the clamped value. For
                // example, zoom 2.5 with a scale factor of 1.5 wants 3.75, is clamped to 3.0, and
                // the matrix scales by 1.2.
                float newZoom = Math.max(1.0F, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                // When leaving zoom 1, the fitted image matrix is copied first, so the first
                // scaling starts from what is on screen and not from the unscaled image.
                if (zoom == 1.0F && newZoom > 1.0F) {
                    // start from the fitted image
                    matrix.set(image.getImageMatrix());
                    image.setScaleType(ImageView.ScaleType.MATRIX);
                }
                zoom = newZoom;
                if (zoom == 1.0F) {
                    // Back at zoom 1 the view returns to its fitted layout and drops any panning;
                    // the next zoom-in copies the fitted matrix again.
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    image.setImageMatrix(matrix);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return image.performClick();
            }
        });
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors get every event, pans included, so a pinch or tap can start at
                // any time.
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // When a finger lifts, the remaining finger becomes the reference, so the
                        // image does not jump on the next move: if the lifted pointer has index 0,
                        // index 1 is used, otherwise index 0.
                        int index = event.getActionIndex() == 0 ? 1 : 0;
                        last.set(event.getX(index), event.getY(index));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Panning needs zoom above 1, no pinch in progress and exactly one finger.
                        if (zoom > 1.0F && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                            image.setImageMatrix(matrix);
                        }
                        // The reference is updated on every move, even when nothing pans, so the
                        // next pan does not jump by the distance covered meanwhile.
                        last.set(event.getX(), event.getY());
                        break;
                }
                // Every event is consumed, so the image keeps the whole gesture; clicks come only
                // from the confirmed single tap.
                return true;
            }
        });
    }

}
