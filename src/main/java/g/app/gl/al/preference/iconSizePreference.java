/*
 * A list preference for icon size that opens a ChoiceDialog in place of the stock list. The chosen
 * index is persisted as an int and mirrored in selectedIndex, which both seeds the dialog and is
 * used to skip unchanged picks. The summary shows the matching entry of the icon_size array.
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

public class iconSizePreference extends ListPreference {

    private int selectedIndex = 0;
    private final String[] sizeNames;

    public iconSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizeNames = context.getResources().getStringArray(R.array.icon_size);
    }

    @Override
    protected void onClick() {
        // There are three icons, passed to ChoiceDialog together with sizeNames, which expects one
        // icon per entry.
        int[] sizeIcons = {R.drawable.ic_theme_white_18dp, R.drawable.ic_theme_black_18dp, R.drawable.ic_theme_black_18dp};
        ChoiceDialog choiceDialog = new ChoiceDialog(getContext(), new ChoiceDialog.Listener() {
            @Override
            public void onCancel(ChoiceDialog dialog) {
            }

            @Override
            public void onItemSelected(ChoiceDialog dialog, int index, String item) {
                // Choosing the size that is already selected returns early, so the change listener
                // is not called and nothing is written.
                if (index == selectedIndex) {
                    return;
                }
                if (!callChangeListener(index)) {
                    return;
                }
                persistInt(index);
                notifyChanged();

                setSummary(sizeNames[index]);
                selectedIndex = index;
            }
        }, getContext().getString(R.string.decode_format), true, selectedIndex, sizeNames, sizeIcons, "icon_clarity");
        choiceDialog.show();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The stored index is copied back into selectedIndex here. This means the next
        // ChoiceDialog and the early return in onItemSelected both work from the saved value.
        selectedIndex = getPersistedInt(selectedIndex);
        setSummary(sizeNames[selectedIndex]);
        return super.onCreateView(parent);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Reads the XML default as an integer and returns 0 when it is missing.
        return ta.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            this.selectedIndex = getPersistedInt(this.selectedIndex);
        } else {
            int index = (int) defaultValue;
            persistInt(selectedIndex = index);
        }
    }
}
