/*
 * Tests the password (Security) activity, which keeps the launcher's locker password and the
 * hidden-apps password in PasswordDB. The first test reaches it from the home screen through the
 * hidden-apps list, answers the recovery question and saves a PIN. The other tests use
 * openSecurity, which writes the state left after a first visit and starts the screen directly.
 * Query results come back from rows() one string per row, with columns joined by a space, so "0
 * 1234" is type 0 and secret 1234.
 */
package app.launcher;

import static app.launcher.LockScreens.draw;
import static app.launcher.LockScreens.pause;
import static app.launcher.LockScreens.pin;
import static app.launcher.LockScreens.rows;
import static app.launcher.Screens.homeMenu;
import static app.launcher.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Security screen (password), as the hidden-apps menu of the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SecurityScreenTest {

    @Test
    public void firstVisitAsksTheRecoveryQuestionThenANewHiddenPinIsSaved() throws Exception {
        // Row 1 of the home menu opens the hidden-apps list, whose password menu item starts the
        // Security screen.
        hided list = Robolectric.buildActivity(hided.class, homeMenu(StartLauncher.startHome(), 1)).setup().get();
        HiddenAppsTest.menu(list, R.id.menu_password);
        password security = Robolectric.buildActivity(password.class, next()).setup().get();

        // Without PASSWORDINITIALIZED the screen first asks the recovery question, and the answer
        // goes to LockDB.forgotans.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) question.findViewById(R.id.forgot_ans)).setText("Blue");
        question.findViewById(R.id.forgot_ok).performClick();
        assertEquals(Arrays.asList("Blue"), rows("LockDB", "SELECT * FROM forgotans"));

        security.findViewById(R.id.hided_new_password).performClick();
        // Row 1 of the type dialog is the PIN; row 0 is the pattern. The PIN is entered twice,
        // once and then to confirm, before the row "0 1234" is saved.
        Screens.choose(1);
        pin(security.getWindow().getDecorView(), "1234");
        pin(security.getWindow().getDecorView(), "1234");
        assertEquals(Arrays.asList("0 1234"), rows("PasswordDB", "SELECT * FROM passwordhide"));
    }

    /**
     * A recovery answer is already set, as after the first visit; the rows home's reset writes,
     * and the hidden password's row (type, password) if one is given.
     */
    static password openSecurity(Object... hiddenRow) {
        Context app = RuntimeEnvironment.getApplication();
        // PASSWORDINITIALIZED skips the recovery question, so tests start on the screen itself.
        LockScreens.prefs().edit().putBoolean("PASSWORDINITIALIZED", true).commit();
        SQLiteDatabase db = app.openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS passwordpattern(hidep NUMBER,vibra NUMBER);");
        // Both flags start at 0. The third test shows the pattern_hide and pattern_vibrate boxes
        // writing them to 1.
        db.execSQL("INSERT INTO passwordpattern VALUES(0,0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS passwordhide(type NUMBER,no VARCHAR);");
        // The row is bound as (type, password). With no arguments the table stays empty, and the
        // screen opens with nothing to unlock first.
        if (hiddenRow.length > 0) db.execSQL("INSERT INTO passwordhide VALUES(?,?)", hiddenRow);
        SQLiteDatabase lock = app.openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null);
        lock.execSQL("CREATE TABLE IF NOT EXISTS locked(no NUMBER);");
        // locked starts at 1, so deleting the hidden password can be seen setting it to 0.
        lock.execSQL("INSERT INTO locked VALUES(1);");
        // Built without an intent, since these tests do not depend on how the screen is reached.
        return Robolectric.buildActivity(password.class).setup().get();
    }

    @Test
    public void aShortPatternAndAWrongConfirmationAreRefused() {
        password security = openSecurity();
        security.findViewById(R.id.locker_new_password).performClick();
        Screens.choose(0);
        TextView message = (TextView) security.findViewById(R.id.msgpass);
        // Three cells are too few: pattern_have_4_dig shows and nothing is stored.
        draw(security.getWindow().getDecorView(), "123");
        assertEquals(security.getString(R.string.pattern_have_4_dig), message.getText().toString());
        draw(security.getWindow().getDecorView(), "1235");
        assertEquals(security.getString(R.string.confirm_pattern), message.getText().toString());
        // 1239 differs from the first 1235. The confirmation is refused and the password table
        // stays empty until 1235 is drawn again.
        draw(security.getWindow().getDecorView(), "1239");
        assertEquals(security.getString(R.string.confirm_pattern_crctly), message.getText().toString());
        assertEquals(Arrays.asList(), rows("PasswordDB", "SELECT * FROM password"));
        draw(security.getWindow().getDecorView(), "1235");
        assertEquals(Arrays.asList("1 1235"), rows("PasswordDB", "SELECT * FROM password"));
    }

    @Test
    public void theHiddenPasswordGuardsTheScreenAndDeletingItTurnsTheLockerOff() {
        password security = openSecurity(0, "1234");
        // A wrong hidden PIN leaves the settings content (password_host) out of the view tree.
        pin(security.getWindow().getDecorView(), "1111");
        assertNull(security.findViewById(R.id.password_host));
        pause();
        // After the pause the right PIN opens the screen, and deleting the hidden password also
        // turns the locker off in LockDB.
        pin(security.getWindow().getDecorView(), "1234");
        security.findViewById(R.id.hided_delete_password).performClick();
        Touch.yes();
        assertEquals(Arrays.asList(), rows("PasswordDB", "SELECT * FROM passwordhide"));
        assertEquals(Arrays.asList("0"), rows("LockDB", "SELECT * FROM locked"));
    }

    @Test
    public void useSameCopiesTheHiddenPasswordAndPatternOptionsAreMirrored() {
        password security = openSecurity(1, "7415");
        // The hidden password here is a pattern, so the screen is opened by drawing 7415.
        draw(security.getWindow().getDecorView(), "7415");
        ((CheckBox) security.findViewById(R.id.password_use_same)).setChecked(true);
        assertEquals(Arrays.asList("1 7415"), rows("PasswordDB", "SELECT * FROM password"));
        ((CheckBox) security.findViewById(R.id.pattern_hide)).setChecked(true);
        ((CheckBox) security.findViewById(R.id.pattern_vibrate)).setChecked(true);
        // Ticking use_same copied the hidden row into password as "1 7415". Ticking both pattern
        // boxes sets hidep and vibra to 1.
        assertEquals(Arrays.asList("1 1"), rows("PasswordDB", "SELECT * FROM passwordpattern"));
    }
}
