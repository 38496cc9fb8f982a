/*
 * Opens each settings sub-screen from the place the app opens it and changes every preference on
 * it, checking the stored value's type in HomeActivity.prefs. Three intents come from the home
 * screen (options-menu row 3, the widget options button, the widget drawer setting) and five from
 * SettingsActivity rows. They are collected in an order that the parallel arrays which and
 * firstKey follow index for index. Afterwards the still-running home screen is checked for what it
 * has taken up from the new values. A second test registers a fake icon pack and checks what the
 * chooser stores.
 */
package app.launcher;

import static app.launcher.Screens.choose;
import static app.launcher.Screens.chooseAnother;
import static app.launcher.Screens.click;
import static app.launcher.Screens.homeMenu;
import static app.launcher.Screens.list;
import static app.launcher.Screens.next;
import static app.launcher.Screens.pickColour;
import static app.launcher.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.GestureOverlayView;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import g.app.gl.al.preference.ColourPref;

/** The settings sub-screens, each opened where the app opens it, with the home screen running. */
@RunWith(RobolectricTestRunner.class)
public class GLsettingsTest {

    @Test
    public void everyPreferenceStoresTheTypeTheHomeScreenReadsAndTheHomeScreenFollows() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        List<Intent> screens = new ArrayList<>();
        // Options-menu row 3 starts GLsettings with which = "app_drawer", the first entry of the
        // which array.
        screens.add(homeMenu(home, 3));
        home.findViewById(R.id.aug_l_options_option).performClick();
        screens.add(next());
        home.findViewById(R.id.widget_drawer_setting).performClick();
        screens.add(next());
        SettingsActivity settings = Screens.settings(home);
        // The five Settings rows add screens 3 to 7 in the order of home_gest, dock, folder, swipe
        // and look_feel in the which array.
        for (int title : new int[]{R.string.home_ges, R.string.dock, R.string.folder, R.string.swipe, R.string.look_and_feel}) {
            click(settings, settings.getString(title));
            screens.add(next());
        }
        // which and firstKey must stay index-aligned with the screens list; adding a screen needs
        // an entry in both arrays at the same position.
        String[] which = {"app_drawer", "home_drawer", "home_widget", "home_gest", "dock", "folder", "swipe", "look_feel"};
        String[] firstKey = {"VIEWSTYLE", "HOMEGESPOS", "HOMEGESPOS", "HOMEGESPOS", "DOCK", "FOLDERPOS", "swipeup", "THEME"};

        for (int s = 0; s < screens.size(); s++) {
            assertEquals(which[s], screens.get(s).getStringExtra("which"));
            GLsettings screen = start(screens.get(s));
            // Finding firstKey proves the screen loaded the preference set for its "which" extra,
            // not just that the extra was passed.
            assertNotNull(which[s], Screens.pref(screen, firstKey[s]));
            ListAdapter rows = list(screen).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                Preference p = (Preference) rows.getItem(i);
                String key = p.getKey();
                // Rows without a key, and THEME, are left out of the type check.
                if (key == null || key.equals("THEME")) continue;
                Class<?> stored;
                if (p instanceof CheckBoxPreference) {
                    click(screen, key);
                    stored = Boolean.class;
                } else if (p instanceof ListPreference) {
                    click(screen, key);
                    chooseAnother();
                    stored = Integer.class;
                } else if (p instanceof ColourPref) {
                    click(screen, key);
                    pickColour(1, 0.5f);
                    stored = Integer.class;
                } else continue;
                // Checkbox rows must store a Boolean, while list and colour rows must store an
                // Integer: list choices are kept as ints, which is what the home screen reads.
                assertTrue(key, stored.isInstance(HomeActivity.prefs.getAll().get(key)));
            }
        }

        GestureOverlayView overlay = (GestureOverlayView) home.findViewById(R.id.geshome);
        // The overlay's colour already matches HOMEGESCOLOUR, so the running home screen applied
        // the change without a restart.
        assertEquals(HomeActivity.prefs.getInt("HOMEGESCOLOUR", 0), overlay.getGestureColor());
        // The width row, clicked on each of its three screens, ends on its first entry: 0 px.
        assertEquals(0f, overlay.getGestureStrokeWidth(), 0);
        // After the dock screen's DOCK checkbox was clicked, the home screen has hidden its dock
        // host.
        assertEquals(View.GONE, home.findViewById(R.id.dock_host).getVisibility());
    }

    @Test
    public void iconPackChooserOffersTheInstalledPacksAndStoresTheChoice() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        StartLauncher.install("org.example.icons", "Round icons");
        // The pack only appears in the chooser because one of its activities is registered for the
        // org.adw.launcher.THEMES action.
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("org.example.icons", "org.example.icons.Main"), new IntentFilter("org.adw.launcher.THEMES"));
        SettingsActivity settings = Screens.settings(home);
        click(settings, settings.getString(R.string.look_and_feel));
        GLsettings lookAndFeel = start(next());

        click(lookAndFeel, "ICONPACKPACKAGE");
        // The installed pack is picked from row 1 of the chooser.
        choose(1);

        // One choice writes three values: the ICONPACK flag, the package name and its label; the
        // row's summary then shows the label.
        assertTrue(HomeActivity.prefs.getBoolean("ICONPACK", false));
        assertEquals("org.example.icons", HomeActivity.prefs.getString("ICONPACKPACKAGE", ""));
        assertEquals("Round icons", HomeActivity.prefs.getString("ICONPACKPACKAGELABEL", ""));
        assertEquals("Round icons", Screens.pref(lookAndFeel, "ICONPACKPACKAGE").getSummary());
    }
}
