/*
 * Checks ScaleDragDetector's pan delta by feeding it hand-built MotionEvents and recording every
 * delta its listener receives. send turns flat x, y pairs into pointers with ids 0, 1 and so on,
 * so the argument count sets the pointer count. pans keeps the deltas in arrival order, and
 * assertPan checks them by index with a tolerance of 0.001.
 */
package g.app.gl.al.gesture;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The wallpaper crop's pan: the shift of the fingers' mean position since the last event. */
@RunWith(RobolectricTestRunner.class)
public class ScaleDragDetectorTest {

    private final List<PointF> pans = new ArrayList<>();
    private final ScaleDragDetector detector = new ScaleDragDetector(RuntimeEnvironment.getApplication(),
            new ScaleDragDetector.PanListener() {
                @Override
                public boolean onPan(ScaleDragDetector d) {
                    // The delta is copied into a new PointF when the callback runs, so each entry
                    // keeps the values of its own event.
                    pans.add(new PointF(d.getPanDelta().x, d.getPanDelta().y));
                    return true;
                }
            });

    private void send(int action, float... xy) {
        // Integer division drops an odd trailing coordinate.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0, pressure and size are 1, and the event is recycled
        // once the detector has handled it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        detector.onTouchEvent(event);
        event.recycle();
    }

    private void assertPan(int index, float dx, float dy) {
        assertEquals(dx, pans.get(index).x, 0.001f);
        assertEquals(dy, pans.get(index).y, 0.001f);
    }

    @Test
    public void eachMoveReportsTheShiftSinceTheLastEvent() {
        send(MotionEvent.ACTION_DOWN, 100, 100);
        send(MotionEvent.ACTION_MOVE, 130, 90);
        send(MotionEvent.ACTION_MOVE, 125, 110);
        assertEquals(2, pans.size());
        // (100, 100) to (130, 90) gives (30, -10); the next move to (125, 110) gives (-5, 20),
        // measured against the last event and not against the down.
        assertPan(0, 30, -10);
        assertPan(1, -5, 20);
    }

    @Test
    public void aFingerComingOrGoingDoesNotJump() {
        send(MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger moves the mean to (150, 100) without any pan.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The mean goes from (150, 100) to (160, 110), a shift of (10, 10).
        send(MotionEvent.ACTION_MOVE, 110, 100, 210, 120);
        assertEquals(1, pans.size());
        assertPan(0, 10, 10);
        // The second finger lifts: the mean goes back to the first finger, again without a pan.
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 100, 210, 120);
        // The pointer-up event still lists both fingers. After it, the remaining finger is at
        // (110, 100), so the move to (115, 95) reports (5, -5).
        send(MotionEvent.ACTION_MOVE, 115, 95);
        assertEquals(2, pans.size());
        assertPan(1, 5, -5);
    }
}
