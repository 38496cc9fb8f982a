/*
 * Robolectric tests of the launcher's two users: the owner, who enters the hidden password and
 * then sees the hidden apps, and the guest, who does not see them. startWithHiddenMail seeds a
 * hidden Mail row before the launcher starts. It then writes the hidden password and a swipe-down
 * binding into databases the started activity has already created. changeUser performs that swipe,
 * while shownApps and owner read back what the grid lists and what LockDB records. Between them
 * the tests cover PIN and pattern unlocking, falling back to guest, the forgotten-password
 * recovery, and editing the guest's picture, name and name colour.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import g.app.gl.pattern.MaterialLockView;

/** The owner, who sees the hidden apps behind the hidden password, and the guest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OwnerGuestTest {

    /** Mail is hidden (as the hidden apps screen stores it), and a swipe down changes the user. */
    private static HomeActivity startWithHiddenMail(int lockType, String secret) throws Exception {
        // HideDB and its table are made here by the test because the hidden row must already exist
        // when the launcher first loads its app list. PasswordDB and SwipeDB are written only
        // after startHome, once the activity has created their tables.
        SQLiteDatabase hide = RuntimeEnvironment.getApplication().openOrCreateDatabase("HideDB", 0, null);
        hide.execSQL("CREATE TABLE IF NOT EXISTS hide(name VARCHAR,cla VARCHAR)");
        hide.execSQL("INSERT INTO hide VALUES(?,?)", new Object[]{"org.example.mail", "org.example.mail.Main"});
        HomeActivity home = StartLauncher.startHome();
        // The row is (type, secret). The tests pass 0 with a digit PIN and 1 with a cell sequence
        // for a pattern, so lockType decides which unlock view appears after a change of user.
        home.openOrCreateDatabase("PasswordDB", 0, null).execSQL("INSERT INTO passwordhide VALUES(?,?)", new Object[]{lockType, secret});
        // Binds the downward swipe to the change-user action, so the tests can switch between
        // owner and guest without opening any menu.
        home.openOrCreateDatabase("SwipeDB", 0, null).execSQL("INSERT INTO swipe VALUES('swipedown','g.app.gl.al','g.app.gl.al.CHNGEUSER')");
        return home;
    }

    private static void changeUser(HomeActivity home) throws InterruptedException {
        // A drag from (300,300) to (310,900) is long and almost vertical, so it counts as the
        // swipe down bound in SwipeDB.
        StartLauncher.swipe(home, 300, 300, 310, 900);
    }

    private static List<String> shownApps(HomeActivity home) {
        // Labels come from the adapter of the gshort grid rather than from its child views, so
        // apps outside the visible area still count.
        GridView page = (GridView) home.findViewById(R.id.gshort);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getCount(); i++)
            labels.add(((ContactEntry) page.getAdapter().getItem(i)).displayName);
        return labels;
    }

    private static int owner(HomeActivity home) {
        // The first value of LockDB's owner.no column is expected to be 1 while the owner is
        // unlocked and 0 for the guest. The get(0) throws if the table has no row.
        return Integer.parseInt(LockScreens.rows("LockDB", "SELECT no FROM owner").get(0));
    }

    @Test
    public void pinShowsTheOwnerTheHiddenAppsAndTheGuestLosesThem() throws Exception {
        // Starts as the guest with Mail hidden and hidden PIN 1234 of type 0, so Mail is missing
        // from the grid.
        HomeActivity home = startWithHiddenMail(0, "1234");
        assertFalse(shownApps(home).contains("Mail"));

        changeUser(home);
        View pad = home.findViewById(R.id.hopen);
        TextView code = (TextView) pad.findViewById(R.id.textPassword);
        // 1235 is one digit off. The digits turn red (0xFFFF0000) and shake, the 300 ms idle lets
        // the field clear, and AppData.showAll stays false.
        LockScreens.pin(pad, "1235");
        assertEquals(0xFFFF0000, code.getCurrentTextColor());
        assertTrue(code.getAnimation() != null);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("", code.getText().toString());
        assertFalse(AppData.showAll);

        // The right PIN detaches the pad, shows Mail, sets owner to 1 and puts the owner's name
        // string in the header.
        LockScreens.pin(pad, "1234");
        StartLauncher.idle();
        assertNull(pad.getParent());
        assertTrue(shownApps(home).contains("Mail"));
        assertEquals(1, owner(home));
        assertEquals(home.getString(R.string.owner), ((TextView) home.findViewById(R.id.username)).getText().toString());

        // Going back to the guest asks for no password and hides Mail again at once.
        changeUser(home);
        assertFalse(shownApps(home).contains("Mail"));
        assertEquals(0, owner(home));

        // With CHNGEUSERONLOCK (on by default) the screen going off makes the owner a guest.
        changeUser(home);
        // Unlocks as the owner again, so the screen-off broadcast below has an owner to demote.
        LockScreens.pin(home.findViewById(R.id.hopen), "1234");
        StartLauncher.idle();
        assertEquals(1, owner(home));
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the queued broadcast receiver before the grid and LockDB are checked.
        StartLauncher.idle();
        assertFalse(shownApps(home).contains("Mail"));
        assertEquals(0, owner(home));
    }

    /** Draws through the cells, numbered 1 to 9 row by row, as a finger on the screen. */
    private static void drawPattern(HomeActivity home, MaterialLockView pattern, int... cells) {
        // The window position of the pattern view is added to each cell centre because
        // dispatchTouchEvent on the activity takes window coordinates.
        int[] at = new int[2];
        pattern.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell n sits in column (n-1)%3 and row (n-1)/3, and its centre is at (2k+1)/6 of the
            // size. For cell 5 the column and row are both 1, giving 3/6, the middle of the view.
            // For cell 1 the point is at one sixth of the width and one sixth of the height.
            float x = at[0] + pattern.getWidth() * ((cells[i] - 1) % 3 * 2 + 1) / 6f;
            float y = at[1] + pattern.getHeight() * ((cells[i] - 1) / 3 * 2 + 1) / 6f;
            // All events share the down time t and are 50 ms apart. The first is ACTION_DOWN and
            // the rest ACTION_MOVE, and ACTION_UP repeats the last point so the view ends the
            // pattern there.
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1)
                home.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void patternRefusesAWrongOneAndForgotPasswordOpensTheRecovery() throws Exception {
        // Type 1 makes the hidden password a pattern through cells 1, 2, 3 and 5.
        HomeActivity home = startWithHiddenMail(1, "1235");
        // In the sheet, a side swipe that starts on the picture changes the user too.
        Touch.longPress(home, 300, 600);
        StartLauncher.idle();
        int[] at = new int[2];
        home.findViewById(R.id.img_profile).getLocationInWindow(at);
        // The drag starts inside the profile picture (80,50 from its corner) and moves about 480
        // px sideways. That switches the user from the sheet rather than from the home screen.
        StartLauncher.swipe(home, at[0] + 80, at[1] + 50, at[0] + 560, at[1] + 80);
        MaterialLockView pattern = (MaterialLockView) home.findViewById(R.id.pattern);
        drawPattern(home, pattern, 1, 2, 3);
        // The display mode is private and is read by reflection. After 1-2-3, one cell short of
        // the pattern, it must be Wrong.
        assertEquals(MaterialLockView.DisplayMode.Wrong, ReflectionHelpers.getField(pattern, "displayMode"));
        assertFalse(AppData.showAll);
        // The 300 ms idle lets the wrong pattern be cleared before the next drawing.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        drawPattern(home, pattern, 1, 2, 3, 5);
        StartLauncher.idle();
        assertTrue(shownApps(home).contains("Mail"));
        assertEquals(1, owner(home));
        // Owner is set at this point, so the swipe demotes to guest as well as closing the sheet.
        changeUser(home); // closes the sheet

        // The guest again, who forgot the pattern: the recovery answer (none was set) opens the
        // password screen to make a new one.
        changeUser(home);
        // The first swipe above hands the screen back to the guest, and this one brings up the
        // pattern view with its forgot link, as the PIN test did.
        changeUser(home);
        home.findViewById(R.id.forgotpin).performClick();
        Dialog recovery = ShadowDialog.getLatestDialog();
        // No recovery answer is stored, so pressing OK with an empty field is accepted and the
        // password screen starts with forgotted set to "opened".
        recovery.findViewById(R.id.forgot_ok).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(password.class.getName(), started.getComponent().getClassName());
        assertEquals("opened", started.getStringExtra("forgotted"));
        // The unlock pattern is taken off the screen once recovery starts.
        assertNull(home.findViewById(R.id.pattern));
    }

    @Test
    public void profilePictureAndNameLongPressed() throws Exception {
        // No owner is unlocked, so the sheet shows the guest's picture and name.
        HomeActivity home = StartLauncher.startHome();
        Touch.longPress(home, 300, 600); // the sheet with the picture and the name
        StartLauncher.idle();
        View picture = home.findViewById(R.id.img_profile);
        // Long-pressing the picture opens WallpaperSet to crop a new one, and which=GUEST tells it
        // whose picture to write.
        Touch.longPress(home, picture, 0);
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperSet.class.getName(), crop.getComponent().getClassName());
        assertEquals("GUEST", crop.getStringExtra("which"));

        // As WallpaperSet leaves a picture; the next long-press offers to delete it.
        File image = new File(home.getExternalFilesDir(null), "guestimg");
        // createNewFile must return true, proving no guest image existed before this test made
        // one.
        assertTrue(image.createNewFile());
        // commit writes synchronously, so the next long press already sees GUESTIMG set and offers
        // to delete.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("GUESTIMG", true).commit();
        Touch.longPress(home, picture, 0);
        Touch.pick(home.getString(R.string.delete));
        Touch.yes();
        assertFalse(image.exists());
        // The default passed here is true, so a false result means the flag was written as false
        // and not just removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("GUESTIMG", true));

        // An empty name is not kept: the guest becomes "No name".
        TextView name = (TextView) home.findViewById(R.id.username);
        Touch.longPress(home, name, 0);
        Touch.pick(home.getString(R.string.change_name));
        // A name of spaces only counts as empty. The no_name string is then both shown and saved
        // under GUESTNAME.
        HomeAppsTest.typeName("  ");
        assertEquals(home.getString(R.string.no_name), name.getText().toString());
        assertEquals(home.getString(R.string.no_name), PreferenceManager.getDefaultSharedPreferences(home).getString("GUESTNAME", null));

        Touch.longPress(home, name, 0);
        Touch.pick(home.getString(R.string.change_clr));
        // OK is pressed without touching the picker, so the stored NAVHEADERTXTCLR must equal the
        // colour the name already shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_clr_picker_ok).performClick();
        assertEquals(name.getCurrentTextColor(), PreferenceManager.getDefaultSharedPreferences(home).getInt("NAVHEADERTXTCLR", 0));
    }
}
