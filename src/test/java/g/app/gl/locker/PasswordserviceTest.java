/*
 * Tests the locker's Passwordservice, a started foreground service that watches usage stats for
 * the app in front. lockerOn writes the LockDB and PasswordDB rows the service reads, and
 * bringToFront reports a package as moved to the front and then pauses so the service's poll runs.
 * The LockScreens helpers find the overlay and enter a PIN or pattern into it. Each test writes
 * its rows before the service is created.
 */
package g.app.gl.locker;

import static app.launcher.LockScreens.draw;
import static app.launcher.LockScreens.forgot;
import static app.launcher.LockScreens.lockOverlay;
import static app.launcher.LockScreens.pause;
import static app.launcher.LockScreens.pin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.launcher.ForgotPasswordTest;
import app.launcher.R;
import app.launcher.password;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The locker's service, as the locker screen's switch starts it: it watches the app in front
 * (usage events) and covers a locked one with the unlock overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PasswordserviceTest {

    /** The locker on, the owner flag, the locker password (type, password), the given package locked; the rows home writes. */
    static void lockerOn(int owner, int type, String password, String locked) {
        Context app = RuntimeEnvironment.getApplication();
        // CREATE TABLE IF NOT EXISTS lets this run on existing databases, and every call adds rows
        // instead of replacing them. locked gets 1, owner gets the owner flag, and lockedapps
        // names the one package.
        SQLiteDatabase lock = app.openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null);
        lock.execSQL("CREATE TABLE IF NOT EXISTS lockedapps(name VARCHAR);");
        lock.execSQL("CREATE TABLE IF NOT EXISTS locked(no NUMBER);");
        lock.execSQL("CREATE TABLE IF NOT EXISTS owner(no NUMBER);");
        lock.execSQL("INSERT INTO locked VALUES(1);");
        lock.execSQL("INSERT INTO owner VALUES(?);", new Object[]{owner});
        lock.execSQL("INSERT INTO lockedapps VALUES(?);", new Object[]{locked});
        // The password row holds the type (0 for a PIN and 1 for a pattern in these tests) and the
        // password text. Both pattern options are 0 and the theme row is fixed.
        SQLiteDatabase passwords = app.openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);
        passwords.execSQL("CREATE TABLE IF NOT EXISTS password(type NUMBER,no VARCHAR);");
        passwords.execSQL("CREATE TABLE IF NOT EXISTS passwordpattern(hidep NUMBER,vibra NUMBER);");
        passwords.execSQL("CREATE TABLE IF NOT EXISTS theme(adaptive NUMBER,thme NUMBER,bottom NUMBER);");
        passwords.execSQL("INSERT INTO password VALUES(?,?);", new Object[]{type, password});
        passwords.execSQL("INSERT INTO passwordpattern VALUES(0,0);");
        passwords.execSQL("INSERT INTO theme VALUES(1,0,80);");
    }

    /** The package comes to the front, as usage stats report it; the service's next poll sees it. */
    static void bringToFront(String pkg, String cls) {
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE));
        // The package gets daily usage stats ending now and a MOVE_TO_FOREGROUND event for the
        // given class at the same moment.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(now).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        pause();
    }

    @Test
    public void aLockedAppInFrontIsCoveredUntilTheLockerPinIsEntered() throws Exception {
        lockerOn(0, 0, "5678", "org.example.camera");
        Passwordservice service = Robolectric.buildService(Passwordservice.class).create().startCommand(0, 1).get();
        // startCommand passes flags 0 and start id 1; the service has gone to the foreground with
        // notification id 1337.
        assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());

        bringToFront("org.example.camera", "org.example.camera.Main");
        View lock = lockOverlay();
        assertNotNull(lock);
        // A wrong PIN, 1234 against 5678, leaves the very same overlay in place.
        pin(lock, "1234");
        pause();
        assertSame(lock, lockOverlay());

        // "Forgot" sends the user home and opens the Security screen, which asks the recovery question.
        ForgotPasswordTest.setSecrets();
        // forgot returns the intent started from the overlay's forgot action; building password
        // from it opens the Security screen.
        Intent security = forgot(lock);
        password asking = Robolectric.buildActivity(password.class, security).setup().get();
        // After the wrong answer "Red" a dialog is still showing. "Blue" then makes the screen
        // start an activity with forgotted set to "opened".
        assertTrue(ForgotPasswordTest.answer("Red").isShowing());
        ForgotPasswordTest.answer("Blue");
        assertEquals("opened", shadowOf(asking).getNextStartedActivity().getStringExtra("forgotted"));
        pin(lock, "5678");
        pause();
        assertNull(lockOverlay());
    }

    @Test
    public void anotherLockedAppOpenedJustAfterAnUnlockIsCoveredByItsOwnOverlay() {
        lockerOn(0, 0, "5678", "org.example.camera");
        // A second locked app is inserted straight into LockDB before the service starts.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null)
                .execSQL("INSERT INTO lockedapps VALUES('org.example.mail');");
        Robolectric.buildService(Passwordservice.class).create().startCommand(0, 1);
        bringToFront("org.example.camera", "org.example.camera.Main");
        pin(lockOverlay(), "5678");
        // The next poll, under half a second after the unlock, finds the mail app in front.
        bringToFront("org.example.mail", "org.example.mail.Main");
        assertNotNull(lockOverlay());
    }

    @Test
    public void inTheOwnerProfileTheServiceStopsAndLocksNothing() {
        lockerOn(1, 0, "5678", "org.example.maps");
        Passwordservice service = Robolectric.buildService(Passwordservice.class).create().startCommand(0, 1).get();
        // With the owner flag 1 the service stops itself after the start command, and a locked app
        // that comes forward is left uncovered.
        assertTrue(shadowOf(service).isStoppedBySelf());
        bringToFront("org.example.maps", "org.example.maps.Main");
        assertNull(lockOverlay());
    }

    @Test
    public void aPatternRefusesAWrongDrawingAndGoesWhenAnUnlockedAppComesToTheFront() {
        lockerOn(0, 1, "1235", "org.example.music");
        Robolectric.buildService(Passwordservice.class).create().startCommand(0, 1);
        bringToFront("org.example.music", "org.example.music.Main");
        View lock = lockOverlay();
        // Password type 1 gives the pattern overlay, whose view id is hopen_pattern.
        assertEquals(R.id.hopen_pattern, lock.getId());
        // 1239 differs from the stored pattern 1235, so the same overlay stays.
        draw(lock, "1239");
        pause();
        assertSame(lock, lockOverlay());
        // Forgot on the service's pattern overlay sets forgotted to "fromService".
        assertEquals("fromService", forgot(lock).getStringExtra("forgotted"));
        // An app outside lockedapps coming forward removes the overlay without any unlock.
        bringToFront("org.example.clock", "org.example.clock.Main");
        assertNull(lockOverlay());
    }
}
