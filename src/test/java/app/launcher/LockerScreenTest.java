/*
 * Exercises the app locker screen end to end: the hidden PIN gate in front of it, locking apps
 * from its list, the switch that starts Passwordservice, and the dialogs shown when passwords or
 * permissions are missing. Helpers seed PasswordDB and LockDB directly, grant or deny usage-stats
 * and overlay access through the shadows, and answer the yes/no dialog on top. Tests that build
 * LockActivity without the home screen call lockerOn first, which sets the static preferences and
 * creates the tables the activity reads. The first test instead goes through the home screen,
 * after which setPasswords can insert into existing tables.
 */
package app.launcher;

import static app.launcher.LockScreens.installSettings;
import static app.launcher.LockScreens.lockOverlay;
import static app.launcher.LockScreens.pause;
import static app.launcher.LockScreens.pin;
import static app.launcher.LockScreens.rows;
import static app.launcher.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;


import g.app.gl.locker.Passwordservice;

/** The locker screen (LockActivity), as the home screen's drawer button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockerScreenTest {

    static void grantUsageAccess(boolean usage, boolean overlay) {
        Context app = RuntimeEnvironment.getApplication();
        // MODE_IGNORED is how denied usage-stats access is expressed here.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                usage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /** Hidden PIN 1234, locker PIN 5678. */
    static void setPasswords() {
        // Each row stores type 0 and the PIN as text. The tables must already exist, since nothing
        // here creates them.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);
        db.execSQL("INSERT INTO passwordhide VALUES(0,'1234')");
        db.execSQL("INSERT INTO password VALUES(0,'5678')");
    }

    static void tapRow(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            // The row is found by its entry's label and clicked with a freshly built row view and
            // its index as id. A missing label fails the test, naming the label.
            if (((ContactEntry) list.getAdapter().getItem(i)).displayName.equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void behindTheHiddenPinAppsAreLockedAndTheSwitchStartsTheService() throws Exception {
        installSettings();
        HomeActivity home = StartLauncher.startHome();
        setPasswords();
        grantUsageAccess(true, true);
        home.findViewById(R.id.locker_drawer).performClick();
        // The locker is built from the intent the drawer button started, so it receives that
        // intent's extras.
        LockActivity locker = Robolectric.buildActivity(LockActivity.class, next()).setup().get();

        View lock = lockOverlay();
        // The locker PIN 5678 is refused at the hidden-PIN gate and the same overlay stays. pause
        // lets the keypad reset before the hidden PIN 1234 clears it.
        pin(lock, "5678");
        assertSame(lock, lockOverlay());
        pause();
        pin(lock, "1234");
        Screens.idle();
        assertNull(lockOverlay());

        ListView apps = (ListView) locker.findViewById(R.id.locklist);
        // Locking Camera stores its package in lockedapps.
        tapRow(apps, "Camera");
        assertEquals(Arrays.asList("org.example.camera"), rows("LockDB", "SELECT * FROM lockedapps"));
        // Settings cannot be locked. A dialog explains this, and the table is unchanged.
        tapRow(apps, "Settings");
        assertEquals(locker.getString(R.string.you_cant_unlock_settings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList("org.example.camera"), rows("LockDB", "SELECT * FROM lockedapps"));

        ((Switch) locker.findViewById(R.id.lockswitch)).setChecked(true);
        // Turning the switch on writes 1 to the locked table.
        assertEquals(Arrays.asList("1"), rows("LockDB", "SELECT * FROM locked"));
        assertEquals(Passwordservice.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** The message of the yes/no dialog on top; answers it. */
    static String answer(boolean yes) {
        // The newest dialog is answered, so several dialogs are handled in the order they appear.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.yes_no_alert_msg)).getText().toString();
        dialog.findViewById(yes ? R.id.yes_no_alert_ok : R.id.yes_no_alert_cancel).performClick();
        return text;
    }

    static void lockerOn() {
        LockScreens.prefs();
        SQLiteDatabase lock = RuntimeEnvironment.getApplication().openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null);
        // A 1 in locked marks the locker as on. The tests below see it reset to 0 when the locker
        // refuses to run.
        lock.execSQL("CREATE TABLE IF NOT EXISTS locked(no NUMBER);");
        lock.execSQL("INSERT INTO locked VALUES(1);");
        // The password tables stay empty here, so no password is set until a test adds rows.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null)
                .execSQL("CREATE TABLE IF NOT EXISTS passwordhide(type NUMBER,no VARCHAR);");
        RuntimeEnvironment.getApplication().openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null)
                .execSQL("CREATE TABLE IF NOT EXISTS password(type NUMBER,no VARCHAR);");
    }

    @Test
    public void withoutBothPasswordsTheLockerStaysOffAndSendsToTheSecurityScreen() {
        lockerOn();
        // Only the hidden PIN is set. Yes on the resulting dialog sends to the password screen,
        // and the locker switches off.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null)
                .execSQL("INSERT INTO passwordhide VALUES(0,'1234')");
        LockActivity locker = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertEquals(locker.getString(R.string.set_both_passwords), answer(true));
        assertEquals(Arrays.asList("0"), rows("LockDB", "SELECT * FROM locked"));
        assertEquals(password.class.getName(), next().getComponent().getClassName());
        assertNull(lockOverlay());
    }

    @Test
    public void usageAccessAndOverlayAreAskedForAndRefusingThemClosesTheLocker() {
        lockerOn();
        setPasswords();
        grantUsageAccess(false, false);
        LockActivity locker = Robolectric.buildActivity(LockActivity.class).setup().get();
        // Without the permissions the locker is off at once.
        assertEquals(Arrays.asList("0"), rows("LockDB", "SELECT * FROM locked"));
        assertEquals(locker.getString(R.string.allow_permission_usage_access), answer(true));
        ShadowActivity.IntentForResult usage = shadowOf(locker).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());

        // Returning from usage settings without access shows a warning. Answering yes opens the
        // settings again, and access is granted before that result returns, so the next dialog
        // asks for overlay permission.
        shadowOf(locker).receiveResult(usage.intent, Activity.RESULT_CANCELED, null);
        assertEquals(locker.getString(R.string.without_usage_access_locker_not_work), answer(true));
        grantUsageAccess(true, false);
        shadowOf(locker).receiveResult(shadowOf(locker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(locker.getString(R.string.allow_permission_draw_overlay), answer(false));
        // Refusing overlay permission and then its warning finishes the locker, and no lock
        // overlay is left behind.
        assertEquals(locker.getString(R.string.without_draw_overlay_locker_not_work), answer(false));
        assertTrue(locker.isFinishing());
        assertNull(lockOverlay());
    }

    @Test
    public void theHelpLeadsToTheAppDetailsWhereTheNotificationIsHidden() {
        lockerOn();
        LockActivity locker = Robolectric.buildActivity(LockActivity.class).setup().get();
        // Dismisses whatever dialog appears at start.
        answer(false);
        // The help handler is called directly with a null view, so it must not rely on its view
        // argument.
        locker.helpinLock(null);
        assertEquals(locker.getString(R.string.hide_lock_status), answer(true));
        // Yes leads to the app details screen for g.app.gl.al, where the lock status notification
        // can be hidden.
        Intent details = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:g.app.gl.al", details.getDataString());
    }
}
