/*
 * Checks that each button in the home drawer starts its own screen. It opens the drawer on a
 * started HomeActivity, clicks six buttons in turn, and reads the intent queued after each click.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home drawer's buttons, each starting its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeDrawerTest {

    @Test
    public void drawerButtonsStartPickerWallpaperGesturesLockerSettingsAndManageApps() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(Gravity.END);
        // buttons and started are parallel arrays: the button at index i must start the class name
        // or action at the same index, so both arrays must keep the same order and length.
        int[] buttons = {R.id.addWidget_drawer, R.id.wallpaper_drawer, R.id.ges_list_drawer, R.id.locker_drawer,
                R.id.aug_l_settings_drawer, R.id.manage_apps_drawer};
        String[] started = {WidgetPicker.class.getName(), Intent.ACTION_SET_WALLPAPER, geshome.class.getName(),
                LockActivity.class.getName(), SettingsActivity.class.getName(), Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            // A button that starts a chooser is judged by the intent it wraps, so the chooser's
            // own action never reaches the comparison.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // Explicit intents compare by component class name and implicit ones by action; for
            // example, the manage apps button passes only if its intent has no component and
            // carries ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS.
            assertEquals(started[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
    }
}
