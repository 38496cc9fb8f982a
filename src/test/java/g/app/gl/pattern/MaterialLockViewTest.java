/*
 * Tests MaterialLockView's pattern input and drawing on a view laid out as a 300 by 300 square.
 * Touches go straight to onTouchEvent, and the listener logs start, each added cell and the
 * detected pattern. Cells are numbered 1 to 9 row by row from the top left, so (150, 150) is 5 and
 * (150, 250) is 8. Drawing is checked by calling onDraw with a canvas that records only circle
 * colours and the line count, with black as the circle colour so plain cells can be counted.
 */
package g.app.gl.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The lock view on a 300 px square: cell centres at 50, 150 and 250 on each axis. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLockViewTest {

    private MaterialLockView view;
    private final List<String> events = new ArrayList<>();

    /** Records the colours of the circles and the number of lines drawn. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Only drawCircle and drawLine are overridden, and they record instead of drawing; other
         * draw calls go to the plain Canvas.
         */
        final List<Integer> circleColours = new ArrayList<>();
        int lines;

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circleColours.add(paint.getColor());
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines++;
        }
    }

    @Before
    public void setUp() {
        view = new MaterialLockView(RuntimeEnvironment.getApplication());
        // Exact 300 px measure and layout give each cell a 100 px square, which the coordinates in
        // these tests rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setCircleclr(Color.BLACK);
        view.setOnPatternListener(new MaterialLockView.PatternListener() {
            @Override
            public void onPatternStart() {
                events.add("start");
            }

            @Override
            public void onPatternCellAdded(List<MaterialLockView.PatternCell> pattern, String simplePattern) {
                events.add("added " + simplePattern);
            }

            @Override
            public void onPatternDetected(List<MaterialLockView.PatternCell> pattern, String simplePattern) {
                events.add("detected " + simplePattern + " " + pattern.size());
            }
        });
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event's down time equals its own event time, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Draws through the given points and lifts at the last one. */
    private void draw(float... xy) {
        // draw needs at least one x, y pair; after the moves, the lift is sent at the last point
        // again.
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private RecordingCanvas render() {
        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        return canvas;
    }

    private int count(List<Integer> colours, int colour) {
        int n = 0;
        for (int c : colours) if (c == colour) n++;
        return n;
    }

    @Test
    public void reportsTheCellDigitsAsDrawnAndTheWholePatternOnlyOnLift() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 100, 100); // between cells: nothing
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 250, 150);
        touch(MotionEvent.ACTION_MOVE, 150, 150); // a used cell is not taken twice
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        // Each added event carries the digits so far; the move to (100, 100) and the return to 5
        // add nothing.
        assertEquals("[start, added 1, added 15, added 156, added 1568]", events.toString());
        touch(MotionEvent.ACTION_UP, 150, 250);
        // The detected event comes only on lift, with digits 1568 and a size of 4.
        assertEquals("detected 1568 4", events.get(events.size() - 1));
    }

    @Test
    public void aStraightLineOverAnUnusedCellTakesItToo() {
        // 1 to 3 crosses 2, 3 to 9 crosses 6 and 9 to 7 crosses 8, so seven cells are taken in
        // that order.
        draw(50, 50, 250, 50, 250, 250, 50, 250);
        assertEquals("detected 1236987 7", events.get(events.size() - 1));
    }

    @Test
    public void wrongShowsTheErrorColourUntilClearPattern() {
        draw(50, 50, 150, 50, 250, 50);
        // A top-row pattern of 1, 2 and 3 leaves all 9 circles black and draws 2 joining lines.
        assertEquals(9, count(render().circleColours, Color.BLACK));
        assertEquals(2, render().lines);

        view.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
        RecordingCanvas wrong = render();
        // In Wrong mode 6 circles stay black and the remaining 3 of the 9 are drawn in another
        // colour.
        assertEquals(6, count(wrong.circleColours, Color.BLACK));
        assertEquals(3, wrong.circleColours.size() - 6);

        view.clearPattern();
        RecordingCanvas cleared = render();
        // clearPattern turns all circles back to black and removes the lines.
        assertEquals(9, count(cleared.circleColours, Color.BLACK));
        assertEquals(0, cleared.lines);
        // A new pattern after clearing starts from nothing.
        draw(250, 250);
        assertEquals("detected 9 1", events.get(events.size() - 1));
    }

    @Test
    public void stealthModeHidesThePathButNotAWrongPattern() {
        view.setInStealthMode(true);
        draw(50, 50, 150, 50, 250, 50);
        // Stealth mode still reports the whole pattern 123; only the lines are hidden, and Wrong
        // mode brings them back.
        assertEquals("detected 123 3", events.get(events.size() - 1));
        assertEquals(0, render().lines);

        view.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
        assertTrue(render().lines > 0);
    }
}
