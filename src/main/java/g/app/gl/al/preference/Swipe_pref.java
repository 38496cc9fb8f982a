/*
 * Lets the user bind one slot, named by the preference key, to nothing, a launcher app, a shortcut
 * maker or a built-in action, through chained ChoiceDialog lists. onClick offers the four kinds.
 * The app and shortcut kinds go to pickActivity, which lists the matching activities, and the
 * action kind lists ACTIONS. A choice that is kept always ends in save, which rewrites the slot's
 * SwipeDB row and its two prefs and updates the summary. Cancelling any list leaves everything as
 * it was. HomeActivity.prefs must already be set when the row is built, as onCreateView reads it.
 */
package g.app.gl.al.preference;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import app.launcher.ChoiceDialog;
import app.launcher.GLsettings;
import app.launcher.HomeActivity;
import app.launcher.R;

/**
 * Picks what one swipe or tap slot (the key) does: nothing, an app, a shortcut or a built-in
 * action. The choice goes to the SwipeDB swipe row of the slot and to the prefs key (label) and
 * key + "cna" (class), where the home screen reads it.
 */
public class Swipe_pref extends Preference {

    /**
     * The built-in actions, by the class names HomeActivity.runAction and openActivityNamed read.
     */
    public static final String[] ACTIONS = {"g.app.gl.al.HomeActivity.AllApps", "g.app.gl.al.CONTACT",
            "g.app.gl.al.OPTIONS", "g.app.gl.al.LOCK", "g.app.gl.al.CHNGEUSER", "g.app.gl.al.TOGGLEMENUBAR",
            "g.app.gl.al.EXPANDNOTIFICATION", "g.app.gl.al.RECENTAPPS", "g.app.gl.al.EXPANDQUICKSETTINGS",
            "g.app.gl.al.geshome", "g.app.gl.al.SettingsActivity", "g.app.gl.al.hided"};
    /**
     * Shown labels for ACTIONS, matched by index, so both arrays must keep the same length and
     * order; a shorter array here makes the label loop in onClick throw.
     */
    public static final int[] ACTION_LABELS = {R.string.app_drawer, R.string.contact_mode_small,
            R.string.show_option, R.string.swipe_pref_lock, R.string.swipe_pref_change_user,
            R.string.swipe_pref_menu_bar, R.string.swipe_pref_notifications, R.string.swipe_pref_recents,
            R.string.swipe_pref_quick_settings, R.string.swipe_pref_gesture_list, R.string.aug_l_setting_menu,
            R.string.hided_app_menu};

    public Swipe_pref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Reads the label that save stored under the key, so the summary shows the stored choice
        // each time the row is built; a slot that was never set shows None.
        setSummary(HomeActivity.prefs.getString(getKey(), "None"));
        return super.onCreateView(parent);
    }

    @Override
    protected void onClick() {
        final Context c = getContext();
        // The order fixes the index handled below: 0 is none, 1 is app, 2 is shortcut and 3 is
        // action.
        String[] kinds = {c.getString(R.string.swipe_pref_none), c.getString(R.string.app),
                c.getString(R.string.swipe_pref_shortcut), c.getString(R.string.swipe_pref_action)};
        show(kinds, new ChoiceDialog.Listener() {
            @Override
            public void onItemSelected(ChoiceDialog dialog, int index, String gesture) {
                switch (index) {
                    case 0:
                        // Clearing passes a null class, so save drops the row and stores None for
                        // both prefs.
                        save(null, null, "None");
                        break;
                    case 1:
                        pickActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), false);
                        break;
                    case 2:
                        pickActivity(new Intent(Intent.ACTION_CREATE_SHORTCUT), true);
                        break;
                    case 3:
                        final String[] labels = new String[ACTIONS.length];
                        // The labels are looked up each time the list opens, so they follow the
                        // current locale.
                        for (int i = 0; i < ACTIONS.length; i++) labels[i] = c.getString(ACTION_LABELS[i]);
                        show(labels, new ChoiceDialog.Listener() {
                            @Override
                            public void onItemSelected(ChoiceDialog dialog, int i, String gesture) {
                                // An action is stored with this app's own package and the ACTIONS
                                // entry as its class; index 0, for example, stores the first
                                // ACTIONS entry with the app_drawer label.
                                save(c.getPackageName(), ACTIONS[i], labels[i]);
                            }

                            @Override
                            public void onCancel(ChoiceDialog dialog) {
                            }
                        });
                        break;
                }
            }

            @Override
            public void onCancel(ChoiceDialog dialog) {
            }
        });
    }

    private void show(String[] labels, ChoiceDialog.Listener listener) {
        // The last argument comes back to the listener as its gesture argument; the listeners here
        // ignore it.
        new ChoiceDialog(getContext(), listener, labels, HomeActivity.prefs, 0, "swipe_pref").show();
    }

    /**
     * Lists the activities answering the intent by name. An app is saved at once; a shortcut
     * maker is started by GLsettings, which saves the shortcut it returns.
     */
    private void pickActivity(Intent intent, final boolean shortcut) {
        final PackageManager pm = getContext().getPackageManager();
        final List<ResolveInfo> found = pm.queryIntentActivities(intent, 0);
        // With no matching activity no list opens and nothing is saved.
        if (found.isEmpty()) return;
        // Sorting happens before the labels are built, so a list index picks the same entry in
        // found and in labels.
        Collections.sort(found, new ResolveInfo.DisplayNameComparator(pm));
        final String[] labels = new String[found.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = found.get(i).loadLabel(pm).toString();
        show(labels, new ChoiceDialog.Listener() {
            @Override
            public void onItemSelected(ChoiceDialog dialog, int index, String gesture) {
                ActivityInfo ai = found.get(index).activityInfo;
                if (shortcut) {
                    // Nothing is saved here; the key and this preference go along so the callback
                    // can store the result for this slot.
                    GLsettings.getShortcutCallback().onShortcutSelected(new ComponentName(ai.packageName, ai.name), getKey(), Swipe_pref.this);
                } else {
                    save(ai.packageName, ai.name, labels[index]);
                }
            }

            @Override
            public void onCancel(ChoiceDialog dialog) {
            }
        });
    }

    /**
     * A null class name clears the slot.
     */
    private void save(String packageName, String className, String label) {
        SQLiteDatabase db = getContext().openOrCreateDatabase("SwipeDB", Context.MODE_PRIVATE, null);
        // Deleting first keeps at most one row per key, so choosing again replaces the old binding
        // instead of adding a second one.
        db.execSQL("DELETE FROM swipe WHERE type=?", new Object[]{getKey()});
        if (className != null) {
            db.execSQL("INSERT INTO swipe VALUES(?,?,?);", new Object[]{getKey(), packageName, className});
        }
        db.close();
        // Worked example: choosing app Alpha with class org.alpha.Main under key k stores the row
        // (k, org.alpha, org.alpha.Main), k=Alpha and kcna=org.alpha.Main; clearing stores k=None
        // and kcna=None.
        HomeActivity.prefs.edit().putString(getKey() + "cna", className == null ? "None" : className)
                .putString(getKey(), label).apply();
        setSummary(label);
    }
}
