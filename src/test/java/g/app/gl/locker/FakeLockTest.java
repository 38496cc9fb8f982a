/*
 * Tests the locker service's handling of the system settings app. When settings comes to the
 * front, the service adds no overlay and starts FakeLock instead, passing the package in the pname
 * extra. FakeLock sends the user home on back, stays on a wrong PIN and finishes on the locker
 * PIN. The mail app is the locked package given to lockerOn and never comes to the front here.
 */
package g.app.gl.locker;

import static app.launcher.LockScreens.installSettings;
import static app.launcher.LockScreens.lockOverlay;
import static app.launcher.LockScreens.pause;
import static app.launcher.LockScreens.pin;
import static g.app.gl.locker.PasswordserviceTest.bringToFront;
import static g.app.gl.locker.PasswordserviceTest.lockerOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The lock screen the service starts over the system settings app (Android 8+). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FakeLockTest {

    @Test
    public void settingsInFrontGetsTheFakeLockWhichFinishesOnTheLockerPinAndGoesHomeOnBack() {
        installSettings();
        lockerOn(0, 0, "5678", "org.example.mail");
        Robolectric.buildService(Passwordservice.class).create().startCommand(0, 1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears the activities recorded so far, so the next one read was started after settings
        // came forward.
        app.clearNextStartedActivities();
        bringToFront("com.android.settings", "com.android.settings.Main");
        assertNull(lockOverlay());
        Intent started = app.getNextStartedActivity();
        assertEquals(FakeLock.class.getName(), started.getComponent().getClassName());
        assertEquals("com.android.settings", started.getStringExtra("pname"));

        FakeLock lock = Robolectric.buildActivity(FakeLock.class, started).setup().get();
        lock.onBackPressed();
        // Back starts an intent in the home category.
        assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        pin(lock.getWindow().getDecorView(), "1234");
        // 1234 is not the locker PIN 5678; pause() lets the entry be handled before isFinishing is
        // checked.
        pause();
        assertFalse(lock.isFinishing());
        pin(lock.getWindow().getDecorView(), "5678");
        assertTrue(lock.isFinishing());

        // The service takes the fake lock in front for the settings app, so settings behind it
        // is not locked again.
        bringToFront("g.app.gl.al", FakeLock.class.getName());
        bringToFront("com.android.settings", "com.android.settings.Main");
        // null means the service started nothing for settings this time.
        assertNull(app.getNextStartedActivity());
    }
}
