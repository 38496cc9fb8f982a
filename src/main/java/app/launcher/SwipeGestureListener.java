/*
 * Turns touch events into named gestures for a SwipeCallback. The owner passes each event to
 * dispatchTouch, which feeds an internal GestureDetector. The detector's callbacks here map flings
 * to names such as swipeleft or swipeupforapps and report long presses, double taps and single
 * taps. A two-finger move sets multitouch, so the next fling gets a name ending in 2. centerLine
 * and gesturestart are screen positions that decide which name an upward, downward or rightward
 * fling gets.
 */
package app.launcher;

import android.app.Activity;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private GestureDetector gestureDetector;
    private SwipeCallback callback;

    /**
     * Compared against the fling velocity the detector reports, which is in pixels per second.
     */
    private final int MIN_FLING_VELOCITY = 300;

    private final int centerLine;
    private final int gesturestart;
    private boolean multitouch = false;

    private boolean doubletap_pending = true;

    interface SwipeCallback {
        void onRawTouch(MotionEvent ev);

        void onGesture(String gesture);

        void onLongPressed();

        void onDoubleTapped();
    }

    SwipeGestureListener(Activity act, SwipeCallback s, int centerline, int gesturestart) {
        centerLine = centerline;
        this.gesturestart = gesturestart;
        gestureDetector = new GestureDetector(act, this);
        callback = s;
    }

    /**
     * With three or more pointers during a move, multitouch is reset and the event never reaches
     * the detector, so no gesture is built from it.
     */
    void dispatchTouch(MotionEvent ev) {
        //skip gesture detection when
        //there are more than 2 fingers on the screen
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (ev.getPointerCount() == 2) {
                multitouch = true;
            }
            if (ev.getPointerCount() > 2) {
                multitouch = false;
                return;
            }
        }
        gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            doubletap_pending = true;
            //clear the flag after 200ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubletap_pending = false;
                }
            }, 200);
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            //only counts if released within 200ms of the second tap
            if (doubletap_pending) {
                callback.onDoubleTapped();
                callback.onGesture("noges");
            }
            return true;
        }
        return false;

    }

    /**
     * Example: e1 at (100, 500), e2 at (400, 520), velocityX 1200. xdist 300 beats ydist 20, the
     * speed passes, and the move is rightward; with gesturestart 150 the start x lies left of it,
     * so "noges" then "swiperightspecial" are sent.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float distancex = Math.abs(e1.getX() - e2.getX()),
                distancey = Math.abs(e1.getY() - e2.getY()),
                velocityXAbs = Math.abs(velocityX),
                velocityYAbs = Math.abs(velocityY),
                ydist = Math.abs(e2.getY() - e1.getY()),
                xdist = Math.abs(e2.getX() - e1.getX());
        boolean rtn = false;
        // The larger travel picks the axis, and ties go vertical. A fling also needs more than
        // MIN_FLING_VELOCITY speed and more than 5 pixels of travel on that axis.
        if (xdist > ydist) {
            if (velocityXAbs > MIN_FLING_VELOCITY && distancex > 5) {
                if (e1.getX() > e2.getX()) {
                    if (!multitouch) {
                        callback.onGesture("swipeleft");
                    } else {
                        callback.onGesture("swipeleft2");
                    }
                } else {
                    if (gesturestart > e1.getX()) {
                        callback.onGesture("noges");
                        callback.onGesture("swiperightspecial");
                    } else {
                        if (!multitouch) {
                            callback.onGesture("swiperight");
                        } else {
                            callback.onGesture("swiperight2");
                        }
                    }
                }
                multitouch = false;
                rtn = true;
            }
        } else {
            if (velocityYAbs > MIN_FLING_VELOCITY && distancey > 5) {
                if (e1.getY() < e2.getY()) {
                    // Here gesturestart is compared with a y value: a downward fling that starts
                    // above it returns false and sends nothing.
                    if (e1.getY() < gesturestart) {
                        return false;
                    } else {
                        if (!multitouch) {
                            callback.onGesture("swipedown");
                        } else {
                            callback.onGesture("swipedown2");
                        }
                        multitouch = false;
                        return true;
                    }
                } else {
                    // An upward swipe from below centerLine sends swipeupforapps only if it ends
                    // above the line. Otherwise nothing is sent, yet the fling is still consumed.
                    if (e1.getY() > centerLine) {
                        if (e2.getY() < centerLine) {
                            callback.onGesture("swipeupforapps");
                        }
                    } else {

                        if (!multitouch) {
                            callback.onGesture("swipeup");
                        } else {
                            callback.onGesture("swipeup2");
                        }
                    }
                    multitouch = false;
                    return true;
                }
            }
        }
        // Reached after a horizontal fling, or after a fling too slow or too short on its axis,
        // which returns false; multitouch is cleared in both cases.
        multitouch = false;
        return rtn;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        // Long press and double tap are each followed by "noges", so the receiver also gets a
        // gesture name.
        callback.onLongPressed();
        callback.onGesture("noges");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap is passed to the callback as the raw event, and the return value is left to
        // the superclass.
        callback.onRawTouch(e);
        return super.onSingleTapUp(e);
    }
}
