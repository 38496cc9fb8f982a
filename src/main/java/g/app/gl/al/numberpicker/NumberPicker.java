/*
 * Subclasses the platform wheel only to offer a listener interface typed with this class; the
 * adapter passes the old and new values through unchanged.
 */
package g.app.gl.al.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform's vertical number wheel, with a change listener that is handed this class.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the platform listener with a new wrapper, and the wrapper calls the given
     * listener unconditionally, so it must not be null.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
