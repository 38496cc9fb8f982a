/*
 * Turns touches on a square 3x3 grid into an ordered list of cells and reports it to a
 * PatternListener as it grows and when the finger lifts. onTouchEvent hit-tests every sampled
 * point with hitCell. addCell records each new cell, plus any unused cell jumped over in a
 * straight line. onDraw paints the dots and the path from the shared pattern list and selected
 * grid, which always change together. A new touch or clearPattern empties both, while
 * setDisplayMode(Wrong) only recolours what is already there.
 */
package g.app.gl.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 pattern lock. The pattern is reported as the digits of its cells in the order drawn, 1 to
 * 9 row by row from the top left, and is complete when the finger lifts.
 */
public class MaterialLockView extends View {

    /**
     * Every callback is a no-op, so a listener overrides only what it needs.
     */
    public static class PatternListener {
        public void onPatternStart() {
        }

        public void onPatternCellAdded(List<PatternCell> pattern, String simplePattern) {
        }

        public void onPatternCleared() {
        }

        public void onPatternDetected(List<PatternCell> pattern, String simplePattern) {
        }
    }

    public static class PatternCell {
        /**
         * Row and column each run from 0 to 2, counted from the top left.
         */
        final int row;
        final int column;

        PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * Correct is the normal look while drawing; Wrong shows the pattern in the error colour until
     * clearPattern.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * Used in Wrong mode for the path and the used dots, in place of circleColor.
     */
    private static final int WRONG_COLOR = 0xFFF44336;

    private final List<PatternCell> pattern = new ArrayList<>();
    /**
     * Mirrors pattern: a cell is true exactly while it is in the list, so hitCell can skip it and
     * each cell is used at most once.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first cell hit until the finger lifts; while it is true, onDraw adds a line
     * from the last cell to the finger.
     */
    private boolean inProgress;
    private boolean inStealthMode;
    private boolean tactileFeedback = true;
    private int circleColor = Color.WHITE;
    /**
     * The last finger position, which is the free end of that line.
     */
    private float touchX, touchY;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedback = enabled;
    }

    /**
     * The colour of the dots and of the path while it is not shown as wrong.
     */
    public void setCircleclr(int color) {
        this.circleColor = color;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        // Unlike resetPattern, this also tells the listener.
        if (listener != null) listener.onPatternCleared();
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    private String patternString() {
        StringBuilder sb = new StringBuilder();
        for (PatternCell cell : pattern) {
            // Row 1, column 2 gives 1*3+2+1 = 6; the cells (0,0), (1,1), (2,2) give 159.
            sb.append(cell.row * 3 + cell.column + 1);
        }
        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, as large as the smaller side allows.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        // Padding is left out, so a 300 pixel view with no padding has 100 pixel cells, with
        // centres at 50, 150 and 250.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /**
     * A cell is hit within a third of a cell of its centre, so the gaps between cells can be
     * crossed without picking a cell.
     */
    private PatternCell hitCell(float x, float y) {
        // With 100 pixel cells the radius is about 33, so a point must lie within 33 pixels of a
        // centre; the first unused cell found in row order wins.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (!selected[row][column] && dx * dx + dy * dy <= radius * radius) {
                    return new PatternCell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        // A straight line over a cell that is not yet used takes it too, as from 1 to 3 over 2.
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Only a jump of 0 or 2 on both axes has a cell exactly between its ends, as (0,0) to
            // (2,2) over (1,1); Java's % keeps -2 even, and a knight move such as (0,0) to (1,2)
            // has no middle cell.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                int midRow = last.row + dRow / 2;
                int midColumn = last.column + dColumn / 2;
                if (!selected[midRow][midColumn]) {
                    // The middle is added first, so the order stays last, middle, new; its own
                    // check against last sees a step of 1 and stops there.
                    addCell(new PatternCell(midRow, midColumn));
                }
            }
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            // The ignore flags make the buzz depend only on tactileFeedback, not on the view's or
            // the system's haptic settings.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        // The listener gets a copy, so it can keep or change the list without touching the view's
        // state; it is called once per cell, jumped-over cells included.
        if (listener != null) listener.onPatternCellAdded(new ArrayList<>(pattern), patternString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes nothing, so touches pass to whatever lies beneath it.
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern, whose first cell is taken as a move takes one.
                boolean hadPattern = !pattern.isEmpty();
                resetPattern();
                // Cleared is reported only when a pattern was on screen.
                if (hadPattern && listener != null) listener.onPatternCleared();
                // fall through
            case MotionEvent.ACTION_MOVE: {
                // Runs historySize + 1 times, first over the batched samples since the last event
                // and then over the current point, so a fast swipe still catches the cells it
                // passed between events.
                for (int i = 0; i <= event.getHistorySize(); i++) {
                    float x = i < event.getHistorySize() ? event.getHistoricalX(i) : event.getX();
                    float y = i < event.getHistorySize() ? event.getHistoricalY(i) : event.getY();
                    PatternCell cell = hitCell(x, y);
                    if (cell != null) {
                        if (!inProgress) {
                            inProgress = true;
                            if (listener != null) listener.onPatternStart();
                        }
                        addCell(cell);
                    }
                }
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    // The finished pattern stays drawn and selected until the next touch or
                    // clearPattern; a lift with no cell reports nothing.
                    inProgress = false;
                    if (listener != null) listener.onPatternDetected(new ArrayList<>(pattern), patternString());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped and reported as cleared, not as detected.
                clearPattern();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(cellWidth(), cellHeight());
        boolean wrong = displayMode == DisplayMode.Wrong;
        // Stealth mode hides the path while drawing; a wrong pattern is still shown.
        boolean showPath = !inStealthMode || wrong;
        int color = wrong ? WRONG_COLOR : circleColor;

        if (showPath && !pattern.isEmpty()) {
            pathPaint.setColor(color);
            // This comes after setColor, which also sets alpha, so the path ends up half
            // transparent.
            pathPaint.setAlpha(128);
            pathPaint.setStrokeWidth(cell / 12f);
            PatternCell previous = null;
            for (PatternCell c : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.column), centerY(previous.row), centerX(c.column), centerY(c.row), pathPaint);
                }
                previous = c;
            }
            if (inProgress) {
                // previous holds the last cell here, because the pattern is not empty.
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, pathPaint);
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // In stealth mode used dots look like unused ones; used dots are drawn at a sixth
                // of a cell and the rest at a sixteenth.
                boolean on = showPath && selected[row][column];
                dotPaint.setColor(on ? color : circleColor);
                canvas.drawCircle(centerX(column), centerY(row), on ? cell / 6f : cell / 16f, dotPaint);
            }
        }
    }
}
