/*
 * Drives the settings screen from a started home screen and checks the intent each row sends. Each
 * category row opens GLsettings with a matching "which" extra, the about row opens About, the rate
 * row opens a market link, and the default-home row sends home settings and then a HOME chooser.
 * The second test switches the theme on the look-and-feel screen and counts the activities created
 * afterwards through a lifecycle callback. Both go through the Screens helpers: click taps a row
 * by its text, next takes the next intent a screen started, start builds the activity for such an
 * intent, and choose taps a dialog row.
 */
package app.launcher;

import static app.launcher.Screens.choose;
import static app.launcher.Screens.click;
import static app.launcher.Screens.next;
import static app.launcher.Screens.pref;
import static app.launcher.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen, opened from the home screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void opensEachScreenRatesSetsDefaultHomeAndFollowsTheProCheck() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        SettingsActivity settings = Screens.settings(home);

        // titles and which are read in step by the same index, so a row's title and its expected
        // extra must sit at the same position; for example, R.string.swipe at index 4 pairs with
        // "swipe".
        int[] titles = {R.string.home_ges, R.string.app_drawer, R.string.dock, R.string.folder, R.string.swipe, R.string.look_and_feel};
        String[] which = {"home_gest", "app_drawer", "dock", "folder", "swipe", "look_feel"};
        for (int i = 0; i < titles.length; i++) {
            click(settings, settings.getString(titles[i]));
            // Each tap must start exactly one screen, taken in order, or the next row's check
            // reads the wrong intent.
            Intent screen = next();
            assertEquals(GLsettings.class.getName(), screen.getComponent().getClassName());
            assertEquals(which[i], screen.getStringExtra("which"));
        }
        click(settings, settings.getString(R.string.pref_about));
        assertEquals(About.class.getName(), next().getComponent().getClassName());

        // Here the row is found by the string "RATEME" rather than by a title resource.
        click(settings, "RATEME");
        assertEquals("market://details?id=g.app.gl.al", next().getDataString());

        click(settings, "Notdefault");
        // The tap starts two intents, and they are taken in the order sent: home settings first,
        // then the chooser.
        Intent homeSettings = next(), chooser = next();
        assertEquals(Settings.ACTION_HOME_SETTINGS, homeSettings.getAction());
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertEquals(Intent.CATEGORY_HOME, chooser.getCategories().iterator().next());
        // After the tap, FakeLauncherActivity's component is expected to be at its DEFAULT enabled
        // state, neither forced on nor off.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, settings.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(settings, FakeLauncherActivity.class)));

        // Nothing sets ISPRO; the screen shows what its pro check gives.
        assertFalse(HomeActivity.prefs.getBoolean("ISPRO", false));
        // pref gives null when the screen has no row with that key, so with ISPRO false only the
        // ThankPro row is expected.
        assertNull(pref(settings, "AUGLPROPREF"));
        assertNotNull(pref(settings, "ThankPro"));
    }

    @Test
    public void themeSwitchStoresAnIntRecreatesTheScreensAndReachesTheHomeScreen() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        // Filled by the callback below for every activity created in the application from here on.
        final List<Activity> created = new ArrayList<>();
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                created.add(activity);
            }
        });
        SettingsActivity settings = Screens.settings(home);
        click(settings, settings.getString(R.string.look_and_feel));
        GLsettings lookAndFeel = start(next());
        // Emptied after the look-and-feel screen is open, so only activities created by the theme
        // change are counted.
        created.clear();

        click(lookAndFeel, "THEME");
        // Taps the dialog's second row, index 1, which is the value expected in THEME.
        choose(1);

        assertEquals(1, HomeActivity.prefs.getInt("THEME", 0));
        // The test expects exactly two activities to be created again after the choice.
        assertEquals(2, created.size());
        // The theme choice also writes DALERTBKCLR; the test pins the value stored for theme 1.
        assertEquals(0xFF363636, HomeActivity.prefs.getInt("DALERTBKCLR", 0));
    }

    /**
     * No-op implementation of every callback, so an anonymous subclass overrides only the one it
     * needs.
     */
    static class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle state) {}
        public void onActivityStarted(Activity activity) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        public void onActivityDestroyed(Activity activity) {}
    }
}
