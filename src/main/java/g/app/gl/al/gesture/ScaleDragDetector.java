/*
 * Averages the positions of the pointers still down into a focus point and, on each move, stores
 * how far that point shifted since the previous event before handing itself to the listener.
 * Pointers coming down or going up only reset the reference point, so adding or lifting a finger
 * causes no jump.
 */
package g.app.gl.al.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the fingers moved since the last event, measured at their mean position, so a
 * drag with one or with two fingers (as in a pinch) pans the same way.
 */
public class ScaleDragDetector {

    public static class PanListener {
        /**
         * Called on each move; getPanDelta holds the shift since the last event.
         */
        public boolean onPan(ScaleDragDetector detector) {
            return false;
        }
    }

    private final PanListener listener;
    private final PointF panDelta = new PointF();
    private float lastFocusX;
    private float lastFocusY;

    public ScaleDragDetector(Context context, PanListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A finger going up no longer counts towards the mean position.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0f, sumY = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // Count stays 0 only when every reported pointer was skipped; the event is then ignored
        // and the stored focus is left as it was.
        if (count == 0) return false;
        float focusX = sumX / count;
        float focusY = sumY / count;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger coming or going moves the mean without any drag, so the next delta is
                // measured from here.
                lastFocusX = focusX;
                lastFocusY = focusY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: two fingers at x 100 and 300 give a focus of 200; if both move 30px
                // right the focus is 230 and the delta is 30, whatever the number of fingers.
                panDelta.set(focusX - lastFocusX, focusY - lastFocusY);
                lastFocusX = focusX;
                lastFocusY = focusY;
                // The listener's return value becomes the result of onTouchEvent.
                return listener.onPan(this);
        }
        // Up, cancel and any other action return false and leave the focus untouched; the next
        // down resets it.
        return false;
    }

    /**
     * Returns the same PointF every time, overwritten on the next move, so copy it if it must
     * outlive onPan.
     */
    public PointF getPanDelta() {
        return panDelta;
    }
}
