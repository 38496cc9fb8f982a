/*
 * Drives the launcher's widget picker from start to finish under Robolectric. The home screen's
 * drawer button starts WidgetPicker, a package grid opens a dialog listing that package's widgets,
 * and a widget's preview dialog places it on the home panel or the drawer sheet. The static
 * helpers chain in that order (openPicker, then open, then pick), and each reads the dialog
 * Robolectric saw last, so every call sees the dialog its own click opened. Providers are faked
 * through the AppWidgetManager shadow, and the host's next widget id is fixed beforehand so the
 * WidgetDB rows can be asserted exactly.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

/** Picking a widget: home drawer → WidgetPicker → a package → a widget → home panel or sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetPickerTest {

    /**
     * Builds a provider with a fixed minimum width of 200 and the given minimum height, which is
     * the only value that varies between the tests. The label is the class name after its last
     * dot, or the whole name when there is no dot. In these tests a minimum height of 50 lands as
     * 1 row, 100 as 2 and 150 as 3, each with 3 columns.
     */
    static AppWidgetProviderInfo provider(String pkg, String cls, int minHeight) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, cls);
        info.minHeight = minHeight;
        info.minWidth = 200;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = pkg;
        info.providerInfo.name = cls;
        info.providerInfo.nonLocalizedLabel = cls.substring(cls.lastIndexOf('.') + 1);
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /** The widget rows: id, rows x columns, package. */
    static List<String> rows(HomeActivity home, String table) {
        // The SQL joins height and width with an 'x', so widget 7, 2 rows high and 3 columns wide,
        // in the launcher package is compared as "7 2x3 <package>".
        return LockScreens.rows("WidgetDB", "SELECT wiid, height || 'x' || width, pname FROM " + table);
    }

    /** Opens the picker from the home drawer. */
    static ActivityController<WidgetPicker> openPicker(HomeActivity home) {
        home.findViewById(R.id.addWidget_drawer).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The drawer button must start exactly WidgetPicker, and the same intent then builds the
        // activity, so extras the home screen puts on it reach the picker; setup() runs it through
        // create, start and resume.
        assertEquals(WidgetPicker.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WidgetPicker.class, started).setup();
    }

    static List<String> packages(WidgetPicker picker) {
        GridView grid = (GridView) picker.findViewById(R.id.widget_picker_listview);
        List<String> names = new ArrayList<>();
        // The null check is repeated on each pass, so a grid without an adapter gives an empty
        // list. Each entry is a ContactEntry whose number field holds the package name the tests
        // compare.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            names.add(((ContactEntry) grid.getAdapter().getItem(i)).number);
        return names;
    }

    /** Taps a package and returns the list of its widgets. */
    static ListView open(WidgetPicker picker, String pkg) {
        GridView grid = (GridView) picker.findViewById(R.id.widget_picker_listview);
        // pkg must be in the grid; otherwise indexOf gives -1 and that is passed on as the
        // position.
        int at = packages(picker).indexOf(pkg);
        // performItemClick needs a view, a position and an id, so a row view is built from the
        // adapter, and position and id are both the index.
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        // The package's widget list lives in the dialog this click opened, so it is read from the
        // latest dialog straight after the click.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_prev_img_listView);
    }

    /** Taps a package, then its widget at index, and returns the preview dialog. */
    static Dialog pick(WidgetPicker picker, String pkg, int index) {
        ListView widgets = open(picker, pkg);
        // pick always reopens the package dialog first, so index is the widget's position in that
        // fresh list.
        widgets.performItemClick(widgets.getAdapter().getView(index, null, widgets), index, index);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickedWidgetsGoToHomePanelAndSheetAndShowThere() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        AppWidgetManager manager = AppWidgetManager.getInstance(home);
        AppWidgetProviderInfo big = provider("org.example.clock", "org.example.clock.Big", 150);
        big.previewImage = 0x7f020002;
        Drawable preview = new ColorDrawable(0xff00ff00);
        // The preview id is registered with the package manager shadow for the clock package, so
        // the picker can resolve it; the row check below expects this very drawable.
        shadowOf(home.getPackageManager()).addDrawableResolution("org.example.clock", big.previewImage, preview);
        shadowOf(manager).addInstalledProvider(big);
        // The centre clock's component is kept for the update broadcast at the end. Both of the
        // launcher's own clocks are registered under its own package, so they share one grid
        // entry.
        ComponentName center = new ComponentName(home, "g.app.gl.widgets.CenterClockWidget");
        shadowOf(manager).addInstalledProvider(provider(home.getPackageName(), "g.app.gl.widgets.SideClockWidget", 100));
        shadowOf(manager).addInstalledProvider(provider(home.getPackageName(), center.getClassName(), 100));
        // Binding is allowed here, so placing a widget skips the bind request that the last test
        // covers.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        ActivityController<WidgetPicker> controller = openPicker(home);
        WidgetPicker picker = controller.get();
        // The launcher's own package is listed before the other one.
        assertEquals(Arrays.asList(home.getPackageName(), "org.example.clock"), packages(picker));

        // The next id is set before each placement, so the panel widget gets 7 and the drawer
        // widget gets 8.
        shadowOf(AppData.widgetHost).setAppWidgetIdToAllocate(7);
        assertEquals(2, open(picker, home.getPackageName()).getAdapter().getCount());
        // Index 1 of the own package's two widgets is the centre clock, as the name in its preview
        // dialog confirms.
        Dialog chosen = pick(picker, home.getPackageName(), 1);
        assertEquals("Center clock", ((TextView) chosen.findViewById(R.id.picked_widget_name)).getText().toString());
        chosen.findViewById(R.id.picked_widget_to_home).performClick();
        shadowOf(AppData.widgetHost).setAppWidgetIdToAllocate(8);
        ListView clockWidgets = open(picker, "org.example.clock");
        View row = clockWidgets.getAdapter().getView(0, null, clockWidgets);
        assertEquals(preview, ((ImageView) row.findViewById(R.id.wimview)).getDrawable());
        pick(picker, "org.example.clock", 0).findViewById(R.id.picked_widget_to_drawer).performClick();
        // The 2-row centre clock is in the home panel table with id 7, and the 3-row clock is in
        // the drawer table with id 8. HEIGHTOFMRE then holds 2, the panel widget's row count.
        assertEquals(Arrays.asList("7 2x3 " + home.getPackageName()), rows(home, "widgetmain"));
        assertEquals(Arrays.asList("8 3x3 org.example.clock"), rows(home, "widgetdrawer"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(home).getInt("HEIGHTOFMRE", 0));

        // Closing the picker reloads both widget lists of the home screen.
        controller.pause().stop().destroy();
        // The panel and the sheet are each the first child of their containers; once the picker is
        // destroyed, each adapter holds the one widget placed there.
        RecyclerView panel = (RecyclerView) ((ViewGroup) home.findViewById(R.id.hahaha)).getChildAt(0);
        RecyclerView sheet = (RecyclerView) ((ViewGroup) home.findViewById(R.id.widgethost)).getChildAt(0);
        assertEquals(1, panel.getAdapter().getItemCount());
        assertEquals(1, sheet.getAdapter().getItemCount());
        // The system updates the new clock, whose views the host shows: the time and the date.
        home.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(center)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        // idle lets the queued broadcast be delivered before the shadow is asked for the widget's
        // views.
        StartLauncher.idle();
        ViewGroup clock = (ViewGroup) shadowOf(manager).getViewFor(7);
        // The views the shadow built for widget 7 are attached to the host view inside the panel's
        // first item, after checking that this host is for widget 7.
        LauncherWidgetHostView host = (LauncherWidgetHostView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        assertEquals(7, host.getAppWidgetId());
        host.addView(clock);
        // Robolectric's windows report themselves not visible; a shown window starts the clocks.
        for (int i = 0; i < 2; i++) clock.getChildAt(i).onVisibilityAggregated(true);
        // The time accepts one or two hour digits and any suffix, so 12- and 24-hour formats both
        // pass. The date must match "EEE, d MMM" at the shadow clock's time.
        assertTrue(((TextView) clock.getChildAt(0)).getText().toString().matches("\\d{1,2}:\\d\\d.*"));
        assertEquals(DateFormat.format("EEE, d MMM", ShadowSystem.currentTimeMillis()).toString(),
                ((TextView) clock.getChildAt(1)).getText().toString());
    }

    static String message(Dialog preview) {
        return ((TextView) preview.findViewById(R.id.picked_widget_msg)).getText().toString();
    }

    @Test
    public void hiddenPackagesShowOnlyToOwnerOrBySettingAndAFullOrLockedPanelRefuses() throws Exception {
        // The hidden-apps table is filled and the package installed before home starts.
        SQLiteDatabase hide = RuntimeEnvironment.getApplication().openOrCreateDatabase("HideDB", 0, null);
        hide.execSQL("CREATE TABLE IF NOT EXISTS hide(name VARCHAR,cla VARCHAR);");
        hide.execSQL("INSERT INTO hide VALUES('org.example.secret','org.example.secret.Main');");
        StartLauncher.install("org.example.secret", "Secret");
        HomeActivity home = StartLauncher.startHome();
        AppWidgetManager manager = AppWidgetManager.getInstance(home);
        shadowOf(manager).addInstalledProvider(provider("org.example.secret", "org.example.secret.Notes", 50));
        // A minimum height of 1000 is taller than the home panel, which leads to the shrink case
        // below.
        shadowOf(manager).addInstalledProvider(provider("org.example.clock", "org.example.clock.Tall", 1000));
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);

        // By default the hidden package is left out. Each openPicker call starts a new picker, so
        // each one sees the preference as it was just set.
        assertEquals(Arrays.asList(home.getPackageName(), "org.example.clock"), packages(openPicker(home).get()));
        prefs.edit().putBoolean("HIDEDSHOWWIDGET", true).commit();
        assertTrue(packages(openPicker(home).get()).contains("org.example.secret"));
        prefs.edit().putBoolean("HIDEDSHOWWIDGET", false).commit();
        // With the preference off again, the static AppData.showAll on its own also brings the
        // hidden package back.
        AppData.showAll = true;
        WidgetPicker picker = openPicker(home).get();
        assertTrue(packages(picker).contains("org.example.secret"));

        prefs.edit().putBoolean("HOMELOCKED", true).commit();
        Dialog preview = pick(picker, "org.example.clock", 0);
        // With HOMELOCKED set, the home button is refused and the dialog shows the locked message.
        // No row is written, as the single row checked below shows.
        preview.findViewById(R.id.picked_widget_to_home).performClick();
        assertEquals(home.getString(R.string.home_locked_unlock_to_add_widget), message(preview));
        prefs.edit().putBoolean("HOMELOCKED", false).commit();
        // A widget taller than the panel is shrunk to fill it; then there is no room for another.
        pick(picker, "org.example.clock", 0).findViewById(R.id.picked_widget_to_home).performClick();
        // The widget's height is clamped to MAXNOHW, read back from preferences, and the row's id
        // is 0 here.
        assertEquals(Arrays.asList("0 " + prefs.getInt("MAXNOHW", 0) + "x3 org.example.clock"), rows(home, "widgetmain"));
        preview = pick(picker, "org.example.clock", 0);
        preview.findViewById(R.id.picked_widget_to_home).performClick();
        // The panel is now full, so a second attempt shows the no-room message and the table keeps
        // one row.
        assertEquals(home.getString(R.string.no_room_for_widget_add_to_drawer), message(preview));
        assertEquals(1, rows(home, "widgetmain").size());
    }

    @Test
    public void bindPermissionAndConfigureActivityComeBeforeTheWidgetIsPlaced() throws Exception {
        // This test never allows binding, so placing the weather widget first asks for permission.
        StartLauncher.install("org.example.weather", "Weather");
        HomeActivity home = StartLauncher.startHome();
        AppWidgetProviderInfo weather = provider("org.example.weather", "org.example.weather.Today", 50);
        weather.configure = new ComponentName("org.example.weather", "org.example.weather.Setup");
        shadowOf(AppWidgetManager.getInstance(home)).addInstalledProvider(weather);
        WidgetPicker picker = openPicker(home).get();
        shadowOf(AppData.widgetHost).setAppWidgetIdToAllocate(4);

        pick(picker, "org.example.weather", 0).findViewById(R.id.picked_widget_to_home).performClick();
        // The picker requests ACTION_APPWIDGET_BIND for a result; answering RESULT_OK with id 4
        // stands for the user granting it.
        Intent bind = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
        shadowOf(picker).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4));
        // Only after the grant does the picker start the provider's configure activity, with id 4
        // in its extras.
        Intent configure = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(weather.configure, configure.getComponent());
        assertEquals(4, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        shadowOf(picker).receiveResult(configure, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4));
        // The row appears once configuration returns RESULT_OK; a minimum height of 50 gives 1
        // row.
        assertEquals(Arrays.asList("4 1x3 org.example.weather"), rows(home, "widgetmain"));
    }
}
