/*
 * Drives the home screen's widget panel and its widget sheet through Robolectric. placeWidgets
 * seeds a WidgetDB table and the shadow AppWidgetManager with bound providers before HomeActivity
 * starts, so the activity loads them as stored state. longPress feeds a finger gesture to one
 * RecyclerView child, with the main looper run past the long-press timeout. ids then reads the
 * order back through each item's LauncherWidgetHostView. The tests compare that order, the rows
 * written back to the table, the HEIGHTOFMRE preference and the activities the menus start.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import g.app.gl.al.numberpicker.HorizontalNumberPicker;
import g.app.gl.al.numberpicker.NumberPicker;

/** The home panel's widgets: shown at start, reordered by drag, and the long-press menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeWidgetsTest {

    /** Binds widgets as earlier runs left them: id, rows, columns, package, in panel order. */
    static void placeWidgets(String table, Object[]... widgets) {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        SQLiteDatabase db = app.openOrCreateDatabase("WidgetDB", 0, null);
        // The table is created only when absent. Seeding the same table twice in one run therefore
        // adds rows rather than failing. Its columns are id, position, height, width and package,
        // the order the INSERT below fills them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(wiid NUMBER,position NUMBER,height NUMBER,width NUMBER,pname VARCHAR);");
        for (int i = 0; i < widgets.length; i++) {
            // Each widget gets its own provider class, the package plus ".W" plus its index. Two
            // widgets from one package are still distinct providers.
            AppWidgetProviderInfo info = WidgetPickerTest.provider((String) widgets[i][3], widgets[i][3] + ".W" + i, 50);
            shadowOf(manager).addInstalledProvider(info);
            // Binding the id to the provider lets the home screen resolve the stored id to a
            // provider when it builds the widget's host view.
            shadowOf(manager).bindAppWidgetId((Integer) widgets[i][0], info.provider);
            // The loop index is stored as the position, so the varargs order is the panel order.
            // widgets[i][1] goes to height and [2] to width; the rows asserted below show them as
            // "rows x columns", e.g. {1, 2, 3, clock} reads "1 2x3 org.example.clock".
            db.execSQL("INSERT INTO " + table + " VALUES(?,?,?,?,?)", new Object[]{widgets[i][0], i, widgets[i][1], widgets[i][2], widgets[i][3]});
        }
    }

    static int[] ids(RecyclerView list) {
        // Only children currently attached to the list are counted, in child order. An item whose
        // first child is not a LauncherWidgetHostView throws ClassCastException.
        int[] ids = new int[list.getChildCount()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ((LauncherWidgetHostView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getAppWidgetId();
        return ids;
    }

    /** Holds a finger on the child until the long press, moves it by dy and lifts it. */
    static void longPress(RecyclerView list, int child, int dy) {
        View item = list.getChildAt(child);
        // The touch lands 10 px inside the item's top-left corner. getLeft and getTop are relative
        // to the list, matching the coordinates the list receives.
        float x = item.getLeft() + 10, y = item.getTop() + 10;
        // Every event reuses this down time, so the list treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Running the main looper past the long-press timeout fires the pending long-press before
        // any movement, which starts the drag.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        // The move is split into four equal steps; dy 200 gives offsets 50, 100, 150 and 200. With
        // dy 0 no move is sent, which leaves a plain long press that opens the widget menu.
        for (int step = 1; step <= 4 && dy != 0; step++)
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
        // UP lands at the full offset even when the integer steps truncated.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets the drop's animations and posted work finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric draws no frames (its windows report not visible); one frame ends the drop.
        list.draw(new Canvas());
    }

    @Test
    public void panelShowsStoredWidgetsInOrderDragsThemAndItsMenuResizesShowsInfoAndRemoves() throws Exception {
        // The clock (id 1, 2 rows by 3 columns) is stored first and the mail widget (id 2, 1 by 4)
        // second.
        placeWidgets("widgetmain", new Object[]{1, 2, 3, "org.example.clock"}, new Object[]{2, 1, 4, "org.example.mail"});
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Throughout this test HEIGHTOFMRE matches the sum of the widgets' rows. It starts at 2 +
        // 1 = 3, becomes 3 + 1 = 4 after the clock is resized to 3 rows, and returns to 3 once
        // mail is removed.
        prefs.edit().putInt("HEIGHTOFMRE", 3).commit();
        HomeActivity home = StartLauncher.startHome();
        // The panel is the first child of the hahaha container.
        RecyclerView panel = (RecyclerView) ((ViewGroup) home.findViewById(R.id.hahaha)).getChildAt(0);
        assertEquals("[1, 2]", Arrays.toString(ids(panel)));

        // Dragging the first item down by the second item's bottom edge carries it past the
        // second, so the two swap. The swapped order must also reach the table's position column.
        longPress(panel, 0, panel.getChildAt(1).getBottom());
        assertEquals("[2, 1]", Arrays.toString(ids(panel)));
        assertEquals(Arrays.asList("2 1x4 org.example.mail", "1 2x3 org.example.clock"), WidgetPickerTest.rows(home, "widgetmain ORDER BY position"));

        // The clock is now child 1. A plain long press on it opens the menu, and info starts the
        // details screen for the clock's package.
        longPress(panel, 1, 0);
        home.findViewById(R.id.info_widget).performClick();
        assertEquals("package:org.example.clock", shadowOf(home).getNextStartedActivity().getDataString());
        // Each menu action closes the menu, so it is opened again before resize.
        longPress(panel, 1, 0);
        home.findViewById(R.id.resize_widget).performClick();
        // The dialog's pickers are reached through the OK button's root view. Rows become 3 and
        // columns 2, which the table then shows as 3x2.
        View grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_picker_ok);
        ((NumberPicker) grid.getRootView().findViewById(R.id.norows)).setValue(3);
        ((HorizontalNumberPicker) grid.getRootView().findViewById(R.id.nocolumns)).setValue(2);
        grid.performClick();
        // Lets the resize's posted work run before the table is read.
        StartLauncher.idle();
        assertEquals(Arrays.asList("2 1x4 org.example.mail", "1 3x2 org.example.clock"), WidgetPickerTest.rows(home, "widgetmain ORDER BY position"));
        assertEquals(4, prefs.getInt("HEIGHTOFMRE", 0));
        // After the swap, child 0 is mail, so remove deletes mail and leaves the clock.
        longPress(panel, 0, 0);
        home.findViewById(R.id.remove_widget).performClick();
        assertEquals(Arrays.asList("1 3x2 org.example.clock"), WidgetPickerTest.rows(home, "widgetmain"));
        assertEquals(3, prefs.getInt("HEIGHTOFMRE", 0));
        // The adapter has dropped the item as well as the row.
        assertEquals(1, panel.getAdapter().getItemCount());
    }

    @Test
    public void sheetOpensByEdgeSwipeAndLongPressShowsItsWidgetsAndClosesOrOpensItsSettings() throws Exception {
        // The widgetdrawer table feeds the sheet, not the panel, and these widgets use other ids.
        placeWidgets("widgetdrawer", new Object[]{5, 2, 3, "org.example.clock"}, new Object[]{6, 1, 4, "org.example.mail"});
        HomeActivity home = StartLauncher.startHome();
        View sheet = home.findViewById(R.id.widgethostall);
        assertEquals(View.GONE, sheet.getVisibility());

        // The edge swipe opens the sheet, which starts out GONE.
        StartLauncher.swipe(home, 5, 600, 400, 600);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        RecyclerView list = (RecyclerView) ((ViewGroup) home.findViewById(R.id.widgethost)).getChildAt(0);
        assertEquals("[5, 6]", Arrays.toString(ids(list)));
        ((ViewGroup) home.findViewById(R.id.widget_text).getParent()).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, sheet.getVisibility());

        // A long press on the home screen opens the sheet again.
        Touch.longPress(home, 300, 500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        home.findViewById(R.id.widget_drawer_setting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(GLsettings.class.getName(), settings.getComponent().getClassName());
        // Settings opens GLsettings with "which" set to "home_widget".
        assertEquals("home_widget", settings.getStringExtra("which"));
        // Back closes the open sheet.
        home.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, sheet.getVisibility());
    }
}
