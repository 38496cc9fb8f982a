/*
 * Tests HorizontalNumberPicker with bounds of 1 to 4, set before each test, and a listener that
 * logs each change as old>new. The first and third children are the minus and plus buttons, and
 * clicking them is the only way a change gets logged.
 */
package g.app.gl.al.numberpicker;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The column picker of the grid dialog: its value stays within its bounds. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalNumberPickerTest {

    private HorizontalNumberPicker picker;
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        picker = new HorizontalNumberPicker(RuntimeEnvironment.getApplication());
        picker.setMinValue(1);
        picker.setMaxValue(4);
        picker.setOnValueChangedListener(new HorizontalNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(HorizontalNumberPicker p, int oldVal, int newVal) {
                changes.add(oldVal + ">" + newVal);
            }
        });
    }

    private void minus() {
        picker.getChildAt(0).performClick();
    }

    private void plus() {
        picker.getChildAt(2).performClick();
    }

    @Test
    public void valuesOutsideTheBoundsMoveToTheNearestBound() {
        // 9 clamps to 4 and -3 to 1. Lowering the maximum to 2 pulls the current 3 down to it, and
        // 1 under a new minimum of 2 becomes 2.
        picker.setValue(9);
        assertEquals(4, picker.getValue());
        picker.setValue(-3);
        assertEquals(1, picker.getValue());
        picker.setValue(3);
        picker.setMaxValue(2);
        assertEquals(2, picker.getValue());
        picker.setMinValue(2);
        picker.setMaxValue(5);
        picker.setValue(1);
        assertEquals(2, picker.getValue());
        // setValue reports nothing; only the buttons do.
        assertEquals(0, changes.size());
    }

    @Test
    public void theButtonsStopAtTheEndsUnlessTheWheelWraps() {
        picker.setWrapSelectorWheel(false);
        picker.setValue(3);
        // With wrapping off, the first plus goes from 3 to 4 and is logged. The second plus at 4,
        // and minus at 1, neither change the value nor log anything.
        plus();
        plus();
        assertEquals(4, picker.getValue());
        // setValue(1) is not logged, so the log holds only "3>4".
        picker.setValue(1);
        minus();
        assertEquals(1, picker.getValue());
        assertEquals("[3>4]", changes.toString());

        picker.setWrapSelectorWheel(true);
        // With wrapping on, minus at 1 goes round to 4 and plus at 4 goes round to 1, and both are
        // logged.
        minus();
        assertEquals(4, picker.getValue());
        plus();
        assertEquals(1, picker.getValue());
        assertEquals("[3>4, 1>4, 4>1]", changes.toString());
    }
}
