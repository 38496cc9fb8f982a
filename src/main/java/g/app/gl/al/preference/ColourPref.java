/*
 * Opens ColourPicker with the current colour; on OK, if the change listener agrees, the picked
 * colour becomes the field, is stored as an int and the preference is notified. Cancel keeps
 * everything as it was.
 */
package g.app.gl.al.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

import g.app.gl.al.clrpicker.ColourPicker;

/**
 * An ARGB colour, stored as an int and picked with ColourPicker.
 */
public class ColourPref extends Preference implements ColourPicker.ColourPickerListener {

    private int colour;

    public ColourPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        new ColourPicker(getContext(), colour, this).show();
    }

    @Override
    public void onOk(ColourPicker dialog, int color) {
        // A veto from the change listener leaves both the field and the stored value unchanged.
        if (!callChangeListener(color)) {
            return;
        }
        colour = color;
        persistInt(color);
        notifyChanged();
    }

    @Override
    public void onCancel(ColourPicker dialog) {
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // The XML default must be a colour string that Color.parseColor accepts, such as
        // "#FF000000"; parseColor throws for anything else.
        return Color.parseColor(ta.getString(index));
    }

    /**
     * A default is shown, not stored: storing it would run the home screen's handling of the key.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A restore reads the stored int and falls back to the current field if nothing is stored;
        // otherwise the parsed XML default is used.
        colour = restorePersistedValue ? getPersistedInt(colour) : (int) defaultValue;
    }
}
