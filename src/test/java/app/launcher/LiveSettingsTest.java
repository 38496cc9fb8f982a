/*
 * Checks that an open home activity follows preference commits with no restart. Each edit is
 * followed straight by an assertion on a view's colour or visibility, the window flags, a
 * PasswordDB row or a started service. The low-memory test seeds usage stats for three packages
 * and checks which one onLowMemory hands to the ActivityManager to end.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import g.app.gl.locker.Passwordservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** Settings changed in the settings screens reach the open home screen at once; low memory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveSettingsTest {

    static int color(View view) {
        // Throws ClassCastException unless the view's background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void colorsGridDockBarsAndThemeFollowTheSettingsAtOnce() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        ViewGroup dock = (ViewGroup) home.findViewById(R.id.dock_host);

        // Most assertions follow the commit with no looper step, so those changes are in place
        // when commit returns. The grid's column count is the exception and needs
        // StartLauncher.idle first.
        prefs.edit().putInt("DOCKITEMSNO", 5).commit();
        assertEquals(5, dock.getChildCount());
        prefs.edit().putInt("DOCKCOLOUR", 0xff112233).commit();
        assertEquals(0xff112233, color(dock));
        prefs.edit().putBoolean("DOCK", false).commit();
        assertEquals(View.GONE, dock.getVisibility());
        prefs.edit().putInt("GESCOLUMNNO", 3).commit();
        StartLauncher.idle();
        assertEquals(3, ((GridView) home.findViewById(R.id.mainGridView)).getNumColumns());
        prefs.edit().putInt("APPSCOLR", 0xff00aa00).commit();
        assertEquals(0xff00aa00, ((TextView) home.findViewById(R.id.apps_picker)).getCurrentTextColor());
        prefs.edit().putInt("WIDGETDRAWERBACK", 0x80112233).commit();
        assertEquals(0x80112233, color(home.findViewById(R.id.widget_drawer_back_main)));

        // With ISINVISNAV off, the status bar view shows and takes the STATUSBARCLR colour.
        prefs.edit().putBoolean("ISINVISNAV", false).putInt("STATUSBARCLR", 0xff0000ff).commit();
        assertEquals(View.VISIBLE, home.findViewById(R.id.status_bar).getVisibility());
        assertEquals(0xff0000ff, color(home.findViewById(R.id.status_bar)));
        prefs.edit().putInt("NAVBARCLR", 0xff00ff00).commit();
        assertEquals(0xff00ff00, color(home.findViewById(R.id.navigation_bar)));
        // SHOWSTATUS off makes the status view INVISIBLE, not GONE, so it keeps its space, and it
        // sets FLAG_FULLSCREEN on the window.
        prefs.edit().putBoolean("SHOWSTATUS", false).commit();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.status_bar).getVisibility());
        assertNotEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Earlier started services are cleared, so the next one read is the one the theme change
        // starts.
        shadowOf(home).clearStartedServices();
        prefs.edit().putInt("THEME", 1).commit();
        // The theme choice is copied into PasswordDB's theme table, read back as the text "1", and
        // Passwordservice is started.
        assertEquals("1", LockScreens.rows("PasswordDB", "SELECT thme FROM theme").get(0));
        assertEquals(Passwordservice.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lowMemoryEndsTheRecentlyUsedBackgroundAppsButTheSystemsAndItsOwn() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) home.getSystemService(Context.USAGE_STATS_SERVICE);
        // Each package was used over the last five seconds: another app, a system package and the
        // launcher itself.
        for (String pkg : new String[]{"org.example.mail", "com.android.phone", home.getPackageName()})
            shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 5000).setLastTimeStamp(now).build());
        home.onLowMemory();
        // The shadow keeps the package last passed to killBackgroundProcesses. Mail being that
        // package shows that neither the phone package nor the launcher was killed after it.
        assertEquals("org.example.mail", shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }
}
