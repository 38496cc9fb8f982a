/*
 * Builds a row of a minus button, a text value and a plus button; the buttons call step, which
 * moves by one, applies the end rule and notifies the listener, while the setters clamp silently.
 * Bounds start at 0 and 0, so the value is pinned to 0 until setMaxValue raises the top. Set the
 * bounds before calling setValue, because setValue clamps to whatever bounds are in place at that
 * moment.
 */
package g.app.gl.al.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value between a minimum and a maximum, shown between a minus and a plus button. Only the
 * buttons report a change; setValue does not.
 */
public class HorizontalNumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(HorizontalNumberPicker picker, int oldVal, int newVal);
    }

    private final TextView valueView;
    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private boolean wrapSelectorWheel = true;
    private OnValueChangeListener listener;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(2);
        valueView.setTextSize(18);
        Button plus = new Button(context);
        plus.setText("+");
        addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        // Shows the initial 0 before any bounds are set.
        showValue();
    }

    /**
     * Past either end the value stops there, or goes round to the other end when the wheel wraps.
     */
    private void step(int delta) {
        // Example with bounds 1..5 and value 5: plus gives 6, which is above 5, so the result is 1
        // when wrapping or 5 otherwise.
        int newVal = value + delta;
        if (newVal > maxValue) newVal = wrapSelectorWheel ? minValue : maxValue;
        if (newVal < minValue) newVal = wrapSelectorWheel ? maxValue : minValue;
        // When min equals max, or at an end without wrapping, the value does not change and the
        // listener is not called.
        if (newVal == value) return;
        int oldVal = value;
        value = newVal;
        showValue();
        if (listener != null) listener.onValueChange(this, oldVal, newVal);
    }

    private void showValue() {
        valueView.setText(String.valueOf(value));
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Raising the minimum past the maximum drags the maximum along: bounds 0..3 with
        // setMinValue(5) become 5..5. The current value is then re-clamped, and the listener never
        // hears of that change.
        if (maxValue < minValue) maxValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Lowering the maximum below the minimum drags the minimum down with it in the same way.
        if (minValue > maxValue) minValue = maxValue;
        setValue(value);
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        // Read only by step; setValue always clamps, whatever this flag says.
        this.wrapSelectorWheel = wrapSelectorWheel;
    }

    /**
     * A value outside the bounds is moved to the nearest bound.
     */
    public void setValue(int value) {
        // With bounds 1..10, setValue(0) stores 1 and setValue(42) stores 10.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        showValue();
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
