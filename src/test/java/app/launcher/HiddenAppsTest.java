/*
 * Checks the hidden-apps screen hided, opened from options-menu row 1. hideCameraBehindPin writes
 * a hide row and the hidden PIN 1234 straight into HideDB and PasswordDB, and unlock enters that
 * PIN so the list shows. A long press selects a hidden app for the info, uninstall and unhide
 * buttons, and the option button's popup gives unhide all, advanced and password. Results are read
 * from started intents, HideDB rows, AppData.hiddenApps and HomeActivity.prefs.
 */
package app.launcher;

import static app.launcher.LockScreens.pause;
import static app.launcher.LockScreens.pin;
import static app.launcher.Screens.homeMenu;
import static app.launcher.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** The hidden apps (hided), as the home screen's menu opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HiddenAppsTest {

    /** Camera hidden, the hidden PIN 1234. */
    static void hideCameraBehindPin() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase hide = app.openOrCreateDatabase("HideDB", Context.MODE_PRIVATE, null);
        // Each hide row holds a package name and its activity class; the grid and the launch
        // intent are built from this pair.
        hide.execSQL("CREATE TABLE IF NOT EXISTS hide(name VARCHAR,cla VARCHAR);");
        hide.execSQL("INSERT INTO hide VALUES('org.example.camera','org.example.camera.Main')");
        SQLiteDatabase passwords = app.openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);
        passwords.execSQL("CREATE TABLE IF NOT EXISTS passwordhide(type NUMBER,no VARCHAR);");
        passwords.execSQL("INSERT INTO passwordhide VALUES(0,'1234')");
    }

    static hided unlock(HomeActivity home) {
        hided list = Robolectric.buildActivity(hided.class, homeMenu(home, 1)).setup().get();
        // PIN entry goes through the decor view, since the keypad belongs to the activity's
        // window.
        pin(list.getWindow().getDecorView(), "1234");
        return list;
    }

    @Test
    public void theHiddenPinOpensTheListAndATapLaunchesTheApp() throws Exception {
        hideCameraBehindPin();
        HomeActivity home = StartLauncher.startHome();
        hided list = Robolectric.buildActivity(hided.class, homeMenu(home, 1)).setup().get();
        pin(list.getWindow().getDecorView(), "4321");
        // With a wrong PIN the grid view does not exist yet; it is only laid out once the right
        // PIN is entered.
        assertNull(list.findViewById(R.id.hiapps_list));
        pause();
        pin(list.getWindow().getDecorView(), "1234");

        GridView grid = (GridView) list.findViewById(R.id.hiapps_list);
        assertEquals(1, grid.getCount());
        // The grid has one cell, and tapping it starts the hidden app by the class stored in its
        // hide row.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent launch = next();
        assertNotNull(launch);
        assertEquals("org.example.camera.Main", launch.getComponent().getClassName());
    }

    static void longPress(GridView grid, int position) {
        // A fresh item view is made for the listener, with the position also passed as the row id.
        View item = grid.getAdapter().getView(position, null, grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, item, position, position);
    }

    static void menu(hided list, int item) {
        list.findViewById(R.id.option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's items are not clicked on screen; the listener is called directly with the
        // item found by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void aSelectionOpensInfoUninstallsOrUnhidesAndTheMenuUnhidesAllAndTogglesTheAdvancedOptions() throws Exception {
        hideCameraBehindPin();
        SQLiteDatabase hide = RuntimeEnvironment.getApplication().openOrCreateDatabase("HideDB", Context.MODE_PRIVATE, null);
        // Clock is inserted after Camera, so Camera stays at position 0 for the long presses
        // below.
        hide.execSQL("INSERT INTO hide VALUES('org.example.clock','org.example.clock.Main')");
        hided list = unlock(StartLauncher.startHome());
        GridView grid = (GridView) list.findViewById(R.id.hiapps_list);

        // Each action follows its own long press, selecting position 0 again before the button is
        // clicked.
        longPress(grid, 0);
        list.findViewById(R.id.infoi).performClick();
        assertEquals("package:org.example.camera", next().getDataString());
        longPress(grid, 0);
        list.findViewById(R.id.uninstall_img).performClick();
        assertEquals(Intent.ACTION_DELETE, next().getAction());
        longPress(grid, 0);
        list.findViewById(R.id.hided_img).performClick();
        // Unhiding Camera drops its row from HideDB and from AppData.hiddenApps, and Clock is left
        // as the grid's only cell.
        assertEquals(Arrays.asList("org.example.clock org.example.clock.Main"), LockScreens.rows("HideDB", "SELECT * FROM hide"));
        assertEquals("Clock", AppData.hiddenApps.get(0).displayName);
        assertEquals(1, ((GridView) list.findViewById(R.id.hiapps_list)).getCount());

        menu(list, R.id.menu_unhide_all);
        // Unhide all waits for a confirmation before it empties the table and the list.
        Touch.yes();
        assertEquals(Arrays.asList(), LockScreens.rows("HideDB", "SELECT * FROM hide"));
        assertTrue(AppData.hiddenApps.isEmpty());

        // The advanced dialog's row 0 flips HIDEDOPENGEST, whatever its value was before.
        boolean gesture = HomeActivity.prefs.getBoolean("HIDEDOPENGEST", false);
        menu(list, R.id.menu_advanced);
        Screens.choose(0);
        assertEquals(!gesture, HomeActivity.prefs.getBoolean("HIDEDOPENGEST", false));

        menu(list, R.id.menu_password);
        assertEquals(password.class.getName(), next().getComponent().getClassName());
    }
}
