/*
 * Static helpers shared by the lock-screen tests, acting on views and databases the way the app's
 * screens use them. pin and draw press keypad buttons and trace pattern cells. rows flattens a
 * query result into space-joined strings for assertions. overlays reads the views held by
 * WindowManagerGlobal, so windows added outside any activity can be found, and lockOverlay picks
 * the PIN or pattern lock out of them. prefs, installSettings, forgot and pause set up or advance
 * the state the screens expect.
 */
package app.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import g.app.gl.pattern.MaterialLockView;

/** Test helpers: what a user's fingers do on the lock screens, the databases' rows, the settings app, the overlays. */
public class LockScreens {

    /**
     * Indexed by digit, so DIGITS[7] is button7.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    /** Types the digits on the keypad of the hopen layout under root. */
    public static void pin(View root, String digits) {
        // c - '0' picks the button; a character that is not a digit falls outside 0-9 and throws.
        for (char c : digits.toCharArray()) root.findViewById(DIGITS[c - '0']).performClick();
    }

    /** Draws the cells (digits 1-9) on the pattern view under root and lifts the finger. */
    public static void draw(View root, String cells) {
        MaterialLockView view = (MaterialLockView) root.findViewById(R.id.pattern);
        // A view never laid out has zero size, and every touch would land at 0,0. It is measured
        // and laid out at 300 by 300 only in that case.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        float x = 0, y = 0;
        for (char c : cells.toCharArray()) {
            // '5' gives cell 4: column 4 % 3 = 1 and row 4 / 3 = 1. On a 300 px view both x and y
            // come to 1.5 * 100 = 150, the centre; '1' lands at 50,50.
            int cell = c - '1';
            x = (cell % 3 + 0.5f) * view.getWidth() / 3f;
            y = (cell / 3 + 0.5f) * view.getHeight() / 3f;
            // Only the first cell gets ACTION_DOWN; later cells are moves of the same gesture, all
            // stamped with time t.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // UP at the last cell ends the pattern. An empty string sends UP at 0,0 with no DOWN
        // before it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The preferences, as the home screen hands them to the other screens through its static
     * field; set here for tests that open a screen without the home screen.
     */
    public static SharedPreferences prefs() {
        // Overwrites the static field on every call. A screen that reads HomeActivity.prefs must
        // be created after this.
        HomeActivity.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        return HomeActivity.prefs;
    }

    /** The rows the query reads from the database, each with its columns joined by " ". */
    public static List<String> rows(String db, String sql, String... args) {
        List<String> rows = new ArrayList<>();
        // args bind to the query's ? placeholders. try-with-resources closes the cursor even when
        // an assertion reading it fails.
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase(db, Context.MODE_PRIVATE, null).rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // A NULL column comes back as a null String, which StringBuilder appends as
                // "null".
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : " ").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** The system settings app, as the settings action resolves it. */
    public static void installSettings() {
        Context app = RuntimeEnvironment.getApplication();
        StartLauncher.install("com.android.settings", "Settings");
        IntentFilter filter = new IntentFilter(Settings.ACTION_SETTINGS);
        // An implicit activity intent resolves only against filters carrying the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.android.settings", "com.android.settings.Main"), filter);
    }

    /** The views on screen, windows and overlays added through WindowManager alike. */
    public static List<View> overlays() {
        try {
            // WindowManagerGlobal keeps every view added through WindowManager in mViews. The list
            // is copied, so windows added or removed later do not change what the caller iterates.
            Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
            return new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the "forgot" link under root: the home screen comes up, then the Security screen; returns the latter. */
    public static Intent forgot(View root) {
        // The tap starts two activities. The first intent Screens.next yields is kept as the
        // Security screen, and the second must carry the home category.
        root.findViewById(R.id.forgotpin).performClick();
        Intent security = Screens.next();
        assertTrue(Screens.next().hasCategory(Intent.CATEGORY_HOME));
        return security;
    }

    /** The PIN or pattern lock among them, or null. */
    public static View lockOverlay() {
        // Matches the overlay root by its id; the first match wins.
        for (View v : overlays()) if (v.getId() == R.id.hopen || v.getId() == R.id.hopen_pattern) return v;
        return null;
    }

    /** Lets the screens' delayed resets and fades run (200-500 ms). */
    public static void pause() {
        // 600 ms covers the longest of those delays.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }
}
