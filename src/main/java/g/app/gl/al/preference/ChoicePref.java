/*
 * Opens a ChoiceDialog built from the XML entries and, when a different entry is picked and the
 * change listener agrees, stores that entry's index as an int and shows it as the summary.
 * selectedIndex mirrors the stored value and is what the dialog preselects. The dialog mode is
 * "theme" only for the THEME key and "position" for every other key.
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

/**
 * An int choice, the index of the entry (android:entries) picked in the list dialog, as
 * ViewStylePref stores VIEWSTYLE: THEME with the theme icons, the positions and animations
 * without icons.
 */
public class ChoicePref extends ListPreference {

    /**
     * Mirrors the stored index; it starts at 0 until onSetInitialValue runs.
     */
    private int selectedIndex = 0;

    public ChoicePref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String[] names() {
        CharSequence[] entries = getEntries();
        String[] names = new String[entries.length];
        for (int i = 0; i < names.length; i++) names[i] = entries[i].toString();
        return names;
    }

    @Override
    protected void onClick() {
        final String[] names = names();
        // The theme icons are always passed; the mode string given at the end is what tells the
        // dialog whether they apply.
        int[] themeIcons = {R.drawable.ic_theme_white_18dp, R.drawable.ic_theme_black_18dp};
        ChoiceDialog choiceDialog = new ChoiceDialog(getContext(), new ChoiceDialog.Listener() {
            @Override
            public void onCancel(ChoiceDialog dialog) {
            }

            @Override
            public void onItemSelected(ChoiceDialog dialog, int index, String item) {
                // Picking the entry already chosen does nothing: no listener call, no write and no
                // summary change.
                if (index == selectedIndex) {
                    return;
                }
                // The change listener can veto the pick, and then nothing is stored.
                if (!callChangeListener(index)) {
                    return;
                }
                persistInt(index);
                notifyChanged();

                setSummary(names[index]);
                selectedIndex = index;
            }
        }, getTitle().toString(), true, selectedIndex, names, themeIcons, getKey().equals("THEME") ? "theme" : "position");
        choiceDialog.show();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The summary is rebuilt from selectedIndex every time the view is created, so it matches
        // the stored choice after a restore.
        setSummary(names()[selectedIndex]);
        return super.onCreateView(parent);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // The XML default is read as an integer, and 0 is used when it is missing.
        return ta.getInteger(index, 0);
    }

    /**
     * A default is shown, not stored: storing it would run the home screen's handling of the key.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A restore uses the stored int and falls back to the current index if nothing is stored;
        // otherwise the XML default is used as is.
        selectedIndex = restorePersistedValue ? getPersistedInt(selectedIndex) : (int) defaultValue;
    }
}
