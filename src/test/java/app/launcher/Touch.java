/*
 * Simulates a user's hand on the launcher. It builds MotionEvents that go through an activity's
 * dispatchTouchEvent, drawn gestures that go straight to an overlay's listeners, taps on the top
 * dialog, a granted permission reply, and a leave-and-return trip through the lifecycle.
 * Everything runs on the calling thread; only longPress moves the main looper's clock. The
 * multi-event helpers share one down time, so a gesture reads as a single continuous touch.
 */
package app.launcher;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A user's hand on the launcher: touches through dispatchTouchEvent, drawn gestures, dialog taps. */
class Touch {

    /** A stroke through the given points, each segment in ten steps, as a finger draws it. */
    static Gesture gesture(float... xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        // Needs at least two x,y pairs, and a trailing odd value is ignored; each segment adds its
        // start point and nine steps toward the next point, never the last point itself. For
        // example, gesture(0, 0, 100, 0) gives x = 0, 10, ..., 90 at times 0, 10, ..., 90.
        for (int i = 0; i + 3 < xy.length; i += 2)
            for (int k = 0; k < 10; k++)
                points.add(new GesturePoint(xy[i] + (xy[i + 2] - xy[i]) * k / 10,
                        xy[i + 1] + (xy[i + 3] - xy[i + 1]) * k / 10, points.size() * 10L));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /** Hands a finished gesture to the overlay's listeners, as the overlay does when the stroke ends. */
    static void draw(GestureOverlayView overlay, Gesture gesture) {
        // The listeners are private to the overlay, so they are read by field name; this ties the
        // helper to the framework's field mOnGesturePerformedListeners.
        List<GestureOverlayView.OnGesturePerformedListener> listeners =
                ReflectionHelpers.getField(overlay, "mOnGesturePerformedListeners");
        // Iterates over a copy, so a listener that removes itself during the call does not break
        // the loop.
        for (GestureOverlayView.OnGesturePerformedListener l : new ArrayList<>(listeners))
            l.onGesturePerformed(overlay, gesture);
    }

    /** A quick swipe with one or two fingers side by side, in 100 ms. */
    static void swipe(Activity activity, float x1, float y1, float x2, float y2, int fingers) {
        // All events share down time t and are stamped t, t + 10, ..., t + 100, so the 100 ms
        // swipe reads as quick.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(event(t, 0, MotionEvent.ACTION_DOWN, 1, x1, y1));
        // 1 << 8 puts pointer index 1 into the action, so only the second finger goes down here.
        if (fingers == 2) activity.dispatchTouchEvent(event(t, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 2, x1, y1));
        // Ten moves in equal steps; for 360,800 to 360,200 these put y at 740, 680, ..., 200.
        for (int i = 1; i <= 10; i++)
            activity.dispatchTouchEvent(event(t, i * 10, MotionEvent.ACTION_MOVE, fingers,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10));
        if (fingers == 2) activity.dispatchTouchEvent(event(t, 100, MotionEvent.ACTION_POINTER_UP | 1 << 8, 2, x2, y2));
        // The second finger lifts first, then the last one with a one-pointer UP, matching the
        // order of the downs.
        activity.dispatchTouchEvent(event(t, 100, MotionEvent.ACTION_UP, 1, x2, y2));
    }

    /** The first finger at x, y and the others 100 px to its right, each after the last. */
    private static MotionEvent event(long down, long after, int action, int fingers, float x, float y) {
        // Pointer f gets id f and sits 100 px to the right of pointer 0; for example, two fingers
        // at x = 360 are at 360 and 460.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int f = 0; f < fingers; f++) {
            ids[f] = new MotionEvent.PointerProperties();
            ids[f].id = f;
            at[f] = new MotionEvent.PointerCoords();
            at[f].x = x + 100 * f;
            at[f].y = y;
        }
        // Meta state, buttons, device, edge flags, source and flags are all 0, and the x and y
        // precision are 1.
        return MotionEvent.obtain(down, down + after, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void doubleTap(Activity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Two 50 ms taps whose downs are 100 ms apart; the second tap has its own down time, t +
        // 100.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void longPress(Activity activity, float x, float y) {
        longPress(activity, x, y, 0);
    }

    /** A finger held at x, y for a second, then lifted (by 0) or moved on by the given px. */
    static void longPress(Activity activity, float x, float y, float by) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main looper's clock a second past the down, so callbacks posted with a delay,
        // such as long-press checks, run before the finger moves.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With by set, the finger moves diagonally by that many px in both x and y and stays down,
        // since no UP is sent.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, by == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                x + by, y + by, 0));
    }

    /** The same on the middle of the view, where it shows on the screen. */
    static void longPress(Activity activity, View view, float by) {
        int[] at = new int[2];
        // Gives the view's top-left corner in window coordinates, the same space the activity's
        // dispatchTouchEvent uses.
        view.getLocationInWindow(at);
        longPress(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, by);
    }

    /** Taps the row with this label in the list dialog on top. */
    static void pick(String label) {
        // Expects the latest dialog to hold this list; rows are matched by String.valueOf of each
        // adapter item, and the first match is tapped.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.multiple_list_dialog_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(label)) {
                Screens.choose(i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps OK on the yes/no dialog on top. */
    static void yes() {
        // Expects the latest dialog to hold this button; the click runs its listener at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_no_alert_ok).performClick();
    }

    /**
     * Answers the permission request on top as the user grants it in the system dialog: the
     * result reaches the activity through its activity results, as the system sends it.
     */
    static String[] grant(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The request-permissions intent must be the next one started for a result, or this reads
        // some other intent.
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PERMISSION_NAMES);
        Shadows.shadowOf(activity.getApplication()).grantPermissions(names);
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        return names;
    }

    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** Leaves the home screen for another screen and comes back to it. */
    static void comeBack(Activity activity) {
        // Calls the lifecycle methods directly in the order the system uses, without going through
        // the looper or an activity controller.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
    }
}
