/*
 * A list preference for the view style that replaces the stock list dialog with a ChoiceDialog
 * showing one icon per style. The chosen index is persisted as an int and kept in selectedIndex.
 * Its name from the view_style array is shown as the summary.
 */
package g.app.gl.al.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.launcher.ChoiceDialog;
import app.launcher.R;

public class ViewStylePref extends ListPreference {

    private int selectedIndex = 0;
    private final String[] styleNames;

    public ViewStylePref(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleNames = context.getResources().getStringArray(R.array.view_style);
    }

    @Override
    protected void onClick() {
        int[] styleIcons = {R.drawable.ic_swap_horz_circle_black_18dp, R.drawable.ic_swap_vertical_circle_black_18dp};
        ChoiceDialog choiceDialog = new ChoiceDialog(getContext(), new ChoiceDialog.Listener() {
            @Override
            public void onCancel(ChoiceDialog dialog) {
            }

            @Override
            public void onItemSelected(ChoiceDialog dialog, int index, String item) {
                // When the change listener vetoes, the stored value, summary and selectedIndex
                // stay as they were. Picking the current style again is not skipped and still
                // persists and notifies.
                if (!callChangeListener(index)) {
                    return;
                }

                persistInt(index);
                notifyChanged();

                setSummary(styleNames[index]);
                selectedIndex = index;
            }
        }, getContext().getString(R.string.view_style), true, selectedIndex, styleNames, styleIcons, "viewstyle");
        choiceDialog.show();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The summary is read from storage each time the row is built and falls back to
        // selectedIndex. For example, a stored 1 shows styleNames[1]. selectedIndex itself is not
        // updated here.
        setSummary(styleNames[getPersistedInt(selectedIndex)]);
        return super.onCreateView(parent);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            this.selectedIndex = getPersistedInt(this.selectedIndex);
        } else {
            // With nothing stored, the XML default read by onGetDefaultValue (0 when absent)
            // becomes both the field value and the persisted int.
            int index = (int) defaultValue;
            persistInt(selectedIndex = index);
        }
    }
}
