/*
 * Drives the glasetting grid editor for the app drawer, home gestures, folders and the dock,
 * reached through a Settings row and then the screen's items row. Each row of keys lists, in
 * order, the text colour, background colour (null when the type has none), column count, icon size
 * and text size preferences. Each pass changes all five through the editor's own views and reads
 * the results from HomeActivity.prefs. The editor is destroyed at the end of the pass so that the
 * next type starts with a fresh one.
 */
package app.launcher;

import static app.launcher.Screens.click;
import static app.launcher.Screens.next;
import static app.launcher.Screens.pickColour;
import static app.launcher.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import g.app.gl.al.numberpicker.HorizontalNumberPicker;

/** The grid editor for the app drawer, gesture results, folders and the dock. */
@RunWith(RobolectricTestRunner.class)
public class GlasettingTest {

    /** Touches the bar at the fraction of its track. */
    static void drag(SeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings: with width 200 and padding 10 on
        // each side, 0.5 gives 10 + 0.5 × 180 = 100 and 1 gives 190.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot and time make the bar jump straight to that place,
        // with no drag in between.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void coloursSizesAndGridAreSavedUnderEachTypesKeys() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        SettingsActivity settings = Screens.settings(home);
        // screens, row and keys are parallel: index t names the Settings row, the items row on
        // that screen, and the keys the editor must write.
        int[] screens = {R.string.app_drawer, R.string.home_ges, R.string.folder, R.string.dock};
        int[] row = {R.string.app_drawer_items, R.string.home_ges_items, R.string.folder_items, R.string.pref_dock_items};
        String[][] keys = {
                {"TXTCLR", null, "COLUMNNO", "IMGHEIGHT", "TXTSIZE"},
                {"GESTXTCLR", "HOMEGESBACK", "GESCOLUMNNO", "GESIMGHEIGHT", "GESTXTSIZE"},
                {"FOLDERTXTCLR", "FOLDERBACKCLR", "FOLDERCLNNO", "FOLDERIMGHEIGHT", "FOLDERTXTSIZE"},
                {"DOCKTXTCLR", "DOCKCOLOUR", "DOCKITEMSNO", "DOCKIMGHEIGHT", "DOCKTXTSIZE"}};
        for (int t = 0; t < screens.length; t++) {
            click(settings, settings.getString(screens[t]));
            GLsettings screen = start(next());
            // The drawer's grid is 4 columns by 5 rows; turning it to 5 by 4 is a change too.
            if (t == 0) HomeActivity.prefs.edit().putInt("COLUMNNO", 4).putInt("ROWNO", 5).apply();
            click(screen, screen.getString(row[t]));
            // The editor is built from the intent that the items row started, so it edits the type
            // that row belongs to.
            ActivityController<glasetting> controller = Robolectric.buildActivity(glasetting.class, next()).setup();
            glasetting editor = controller.get();
            String[] k = keys[t];

            // The new value is read with the old one as its default, so a key that was never
            // written counts as unchanged and fails.
            int before = HomeActivity.prefs.getInt(k[0], 0);
            ((View) editor.findViewById(R.id.chgtxtclrimgview).getParent()).performClick();
            pickColour(1, 0.5f);
            assertNotEquals(before, HomeActivity.prefs.getInt(k[0], before));
            // The drawer has no background key, and its editor must hide the background row
            // entirely.
            if (k[1] != null) {
                before = HomeActivity.prefs.getInt(k[1], 0);
                editor.findViewById(R.id.bk_host).performClick();
                pickColour(1, 0.5f);
                assertNotEquals(k[1], before, HomeActivity.prefs.getInt(k[1], before));
            } else {
                assertEquals(View.GONE, editor.findViewById(R.id.bk_host).getVisibility());
            }

            editor.findViewById(R.id.grid_txt).performClick();
            Dialog grid = ShadowDialog.getLatestDialog();
            HorizontalNumberPicker columns = grid.findViewById(R.id.nocolumns);
            // Child 2 of the horizontal picker is clicked, which the assertion below expects to
            // raise the column count by exactly one.
            int chosen = columns.getValue() + 1;
            columns.getChildAt(2).performClick();
            // Only the drawer's grid has a rows picker; setting it to 4 turns the 4 × 5 grid into
            // 5 × 4.
            if (t == 0) ((NumberPicker) grid.findViewById(R.id.norows)).setValue(4);
            grid.findViewById(R.id.grid_picker_ok).performClick();
            Screens.idle();
            // Pressing OK stores the chosen column count under the type's own key.
            assertEquals(chosen, HomeActivity.prefs.getInt(k[2], -1));
            if (t == 0) assertEquals(4, HomeActivity.prefs.getInt("ROWNO", 0));

            SeekBar icon = editor.findViewById(R.id.imgseekbar), label = editor.findViewById(R.id.txtseekbar);
            drag(icon, 0.5f);
            drag(label, 1f);
            // The icon bar stores whatever progress half its track gives, while a touch at the far
            // end must store the text bar's maximum.
            assertEquals(icon.getProgress(), HomeActivity.prefs.getInt(k[3], -1));
            assertEquals(label.getMax(), HomeActivity.prefs.getInt(k[4], -1));
            // Taking the editor through pause, stop and destroy keeps it from staying alive into
            // the next type's pass.
            controller.pause().stop().destroy();
        }
    }
}
