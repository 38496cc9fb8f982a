/*
 * Checks the recovery path behind each lock's forgot action. setSecrets writes a hidden PIN and a
 * recovery answer straight into the app's SQLite databases. A lock is then opened and answer()
 * fills in and confirms whatever dialog was shown last, so each call must follow the click that
 * brings that dialog up. Success is judged from the next started intent: it must carry a
 * "forgotted" extra and build a password screen that lays out its password_host.
 */
package app.launcher;

import static app.launcher.Screens.homeMenu;
import static app.launcher.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import g.app.gl.locker.FakeLock;

/** "Forgot" on a lock: the recovery question, then the Security screen without the password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForgotPasswordTest {

    /** A hidden PIN 1234, and the recovery answer "Blue" to the first question. */
    public static void setSecrets() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase passwords = app.openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);
        // CREATE TABLE IF NOT EXISTS leaves a table the app already made untouched, but the
        // INSERTs below are unguarded, so a second call adds duplicate rows.
        passwords.execSQL("CREATE TABLE IF NOT EXISTS passwordhide(type NUMBER,no VARCHAR);");
        // One passwordhide row whose number column holds 1234, the PIN the hidden list asks for.
        passwords.execSQL("INSERT INTO passwordhide VALUES(0,'1234')");
        SQLiteDatabase lock = app.openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null);
        lock.execSQL("CREATE TABLE IF NOT EXISTS forgot(id NUMBER,question VARCHAR);");
        // The answer sits in its own one-row table, apart from the question row; the tests expect
        // "Blue" to pass and "Red" to fail against it.
        lock.execSQL("CREATE TABLE IF NOT EXISTS forgotans(answer VARCHAR);");
        lock.execSQL("INSERT INTO forgot VALUES(0,'')");
        lock.execSQL("INSERT INTO forgotans VALUES('Blue')");
    }

    /** Answers the recovery dialog on top; returns it. */
    public static Dialog answer(String text) {
        // getLatestDialog gives the most recently shown dialog, so this acts on the recovery
        // dialog only if nothing else has been shown since.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.forgot_ans)).setText(text);
        dialog.findViewById(R.id.forgot_ok).performClick();
        Screens.idle();
        // The dialog is returned even when the answer closed it, so a caller can still check
        // isShowing or read its views.
        return dialog;
    }

    @Test
    public void theHiddenListsRecoveryRefusesAWrongAnswerThenOpensTheSecurityScreen() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        setSecrets();
        // Row 1 of the home options menu starts hided, as the options-menu test in HomeAppsTest
        // shows.
        hided list = Robolectric.buildActivity(hided.class, homeMenu(home, 1)).setup().get();
        list.findViewById(R.id.forgotpin).performClick();

        // A wrong answer leaves the dialog open and swaps the answer field's hint for the
        // forgot_wrong_ans text instead of closing it.
        Dialog recovery = answer("Red");
        assertTrue(recovery.isShowing());
        assertEquals(list.getString(R.string.forgot_wrong_ans),
                ((TextView) recovery.findViewById(R.id.forgot_ans)).getHint().toString());

        answer("Blue");
        // A right answer finishes the hidden list and starts the Security screen marked "opened".
        assertTrue(list.isFinishing());
        Intent security = next();
        assertEquals("opened", security.getStringExtra("forgotted"));
        password screen = Robolectric.buildActivity(password.class, security).setup().get();
        // password_host is only checked for presence: the screen built from the recovery intent
        // lays itself out without asking for the password first.
        assertNotNull(screen.findViewById(R.id.password_host));
    }

    @Test
    public void theHomeAndLockerLocksAndTheServicesFakeLockRecoverToo() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        setSecrets();
        // The forgot handler is called directly with a null View, so it has to work without
        // reading its argument.
        home.forgottPattern(null);
        answer("Blue");
        Intent security = next();
        assertEquals("opened", security.getStringExtra("forgotted"));
        assertNotNull(Robolectric.buildActivity(password.class, security).setup().get().findViewById(R.id.password_host));

        LockActivity locker = Robolectric.buildActivity(LockActivity.class).create().get();
        locker.forgottPattern(null);
        answer("Blue");
        security = next();
        assertEquals("opened", security.getStringExtra("forgotted"));
        assertNotNull(Robolectric.buildActivity(password.class, security).setup().get().findViewById(R.id.password_host));

        // The service's locks hand the question to the Security screen, which asks it at once.
        Intent fake = new Intent(home, FakeLock.class).putExtra("password", "5678").putExtra("pattern", false)
                .putExtra("pname", "com.android.settings");
        // FakeLock is built as if the service had locked a package, here with password 5678 and no
        // pattern.
        FakeLock lock = Robolectric.buildActivity(FakeLock.class, fake).setup().get();
        // Clears whatever FakeLock started during setup, so only what the forgot action starts
        // remains queued.
        shadowOf(lock).clearNextStartedActivities();
        security = LockScreens.forgot(lock.getWindow().getDecorView());
        // Service locks mark the intent "fromService" rather than "opened"; the password screen
        // then asks the recovery question itself.
        assertEquals("fromService", security.getStringExtra("forgotted"));
        password asking = Robolectric.buildActivity(password.class, security).setup().get();
        // The password screen built just above showed the recovery dialog during setup, so
        // answer() finds it as the latest dialog.
        answer("Blue");
        // After the right answer, the password screen starts another Security intent, and that one
        // lays out its host.
        assertNotNull(Robolectric.buildActivity(password.class, next()).setup().get().findViewById(R.id.password_host));
    }
}
