/*
 * Static helpers that settings tests use to drive screens as a user would, by clicking views and
 * list rows rather than calling activity methods. Each step that may post work calls idle()
 * afterwards, so the main looper has run it before the caller checks anything. homeMenu chains the
 * options button, a row of the list dialog and next() to collect the started intent, and start
 * turns such an intent into a running activity.
 */
package app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the settings screens as a user does: rows of preference lists and list dialogs. */
class Screens {

    static void idle() {
        // Runs every task already due on the main looper. Delayed tasks wait for a clock advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen's menu button, then row `row` of its menu; returns the activity it starts. */
    static Intent homeMenu(HomeActivity home, int row) {
        home.findViewById(R.id.option).performClick();
        choose(row);
        // Returns null if the tapped row started no activity.
        return next();
    }

    /** The settings screen, from the home screen's options menu. */
    static SettingsActivity settings(HomeActivity home) throws ClassNotFoundException {
        // Row 0 of the home menu is expected to start SettingsActivity. The unchecked cast in
        // start relies on that.
        return start(homeMenu(home, 0));
    }

    /** The activity the app started last, not yet taken. */
    static Intent next() {
        idle();
        // Each call removes the intent it returns from the queue, so drain() can loop until null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the activities started so far. */
    static void drain() {
        while (next() != null) ;
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component and throws ClassNotFoundException if it
        // is absent. The intent is also passed to the activity so its extras are seen.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The row of a preference screen with this key or title, or null. */
    static Preference pref(Activity screen, String keyOrTitle) {
        // A row matches by key first, then by title. A null title becomes the string "null"
        // through String.valueOf.
        ListAdapter rows = list(screen).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Preference p = (Preference) rows.getItem(i);
            if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) return p;
        }
        return null;
    }

    static void click(Activity screen, String keyOrTitle) {
        ListView list = list(screen);
        ListAdapter rows = list.getAdapter();
        Preference p = pref(screen, keyOrTitle);
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are compared by identity with the found preference. The click passes a null
            // view and uses the row index as both position and id.
            if (rows.getItem(i) == p) list.performItemClick(null, i, i);
        }
        idle();
    }

    static ListView list(Activity screen) {
        // The preference fragment is expected at android.R.id.content, and its rows in the
        // ListView android.R.id.list.
        PreferenceFragment f = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        return (ListView) f.getView().findViewById(android.R.id.list);
    }

    /** Taps a row of the list dialog on top. */
    static void choose(int row) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.multiple_list_dialog_listview);
        // A fresh row view from the adapter is passed as the clicked view, with row as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** Taps the first row of the list dialog on top that is not ticked. */
    static void chooseAnother() {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.multiple_list_dialog_listview);
        // A row counts as ticked when its checkbox image holds a drawable. The loop moves on until
        // it finds a row without one.
        int row = 0;
        while (((ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.multi_list_dia_CheckBox)).getDrawable() != null) row++;
        choose(row);
    }

    /** Touches the colour picker's saturation/brightness square and presses OK. */
    static void pickColour(float saturation, float brightness) {
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
        // Only ACTION_DOWN is sent. x is saturation times width and y is (1 − brightness) times
        // height, so on a 200 px square, saturation 1 and brightness 1 touch (200, 0), the
        // top-right corner.
        MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                saturation * square.getMeasuredWidth(), (1 - brightness) * square.getMeasuredHeight(), 0);
        square.dispatchTouchEvent(touch);
        picker.findViewById(R.id.txt_clr_picker_ok).performClick();
        idle();
    }
}
