/*
 * Checks what the first start of HomeActivity leaves behind. Every expected SQLite table exists,
 * the swipe table holds its three default rows, the VERSION preference is written and the start
 * helper is launched. The home grid lists every sample app and starts Mail when its cell is
 * tapped.
 */
package app.launcher;

import static app.launcher.LockScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launcher's first start through HomeActivity, as the system starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeStartTest {

    /**
     * Pairs of database file name and table name; PasswordDB, WidgetDB, LockDB and FlDB each hold
     * several tables, and the table name also serves as the assertion message.
     */
    private static final String[][] TABLES = {
            {"CreateDB", "createla"}, {"SwipeDB", "swipe"}, {"ViewDB", "quick"}, {"HideDB", "hide"},
            {"PasswordDB", "password"}, {"PasswordDB", "passwordhide"}, {"PasswordDB", "passwordpattern"},
            {"PasswordDB", "theme"}, {"WidgetDB", "widgetdrawer"}, {"WidgetDB", "widgetmain"},
            {"LockDB", "lockedapps"}, {"LockDB", "locked"}, {"LockDB", "owner"}, {"LockDB", "forgot"},
            {"LockDB", "forgotans"}, {"FlDB", "folder"}, {"FlDB", "folderapps"}};

    @Test
    public void firstStartMakesDatabasesListsAppsAndLaunchesATappedOne() throws Exception {
        HomeActivity home = StartLauncher.startHomeController().get();

        for (String[] t : TABLES)
            assertEquals(t[1], 1, rows(t[0], "SELECT name, type FROM sqlite_master WHERE name=?", t[1]).size());
        // List equality is order sensitive, so this expects exactly these three default rows, in
        // this order and with nothing else.
        assertEquals(Arrays.asList("doubletap g.app.gl.al.CONTACT", "longclick g.app.gl.al.OPTIONS",
                "swipeup g.app.gl.al.HomeActivity.AllApps"), rows("SwipeDB", "SELECT type, cname FROM swipe"));
        // A null default makes the check fail if the key was never written; otherwise the stored
        // value must equal the version_code string.
        assertEquals(home.getString(R.string.version_code), PreferenceManager.getDefaultSharedPreferences(home).getString("VERSION", null));
        // The first start opens the start helper over the home screen, which shows the home layer.
        assertEquals(StartHelper.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.drawerLayout).getVisibility());

        GridView page = (GridView) home.findViewById(R.id.gshort);
        List<String> labels = HomeAppsTest.labels(page);
        // Only presence is checked, by each APPS entry's label, so extra or reordered cells do not
        // fail the test.
        for (String[] app : StartLauncher.APPS) assertTrue(app[1], labels.contains(app[1]));

        HomeAppsTest.tap(page, "Mail");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("org.example.mail/org.example.mail.Main", started.getComponent().flattenToString());
    }
}
