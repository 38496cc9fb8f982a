/*
 * Checks hiding apps from the home screen. An entry is looked up in AppData.favorites,
 * long-pressed through AppData.longClickHandler, and the selection bar's hide button starts hided
 * with TOHIDE set. Building hided from that intent completes the queue. Without a stored PIN it
 * finishes at once, but with one it waits until the PIN is entered. Results are read from the
 * app's databases, HomeActivity.prefs and the AppData lists.
 */
package app.launcher;

import static app.launcher.LockScreens.pin;
import static app.launcher.LockScreens.rows;
import static app.launcher.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Hiding from the home screen: a long press in the app drawer (the drawer pages hand it to
 * AppData.longClickHandler), then the hide button of the selection bar queues the apps for hided.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HideQueueTest {

    /**
     * The entry is matched on its number field; for an app that is its package name, and for a
     * folder it is the folder's id, such as "5".
     */
    static ContactEntry favorite(String number) {
        for (ContactEntry e : AppData.favorites) if (e.number.equals(number)) return e;
        throw new AssertionError(number + " is not on the home screen");
    }

    /** Long press on the entry, then the selection bar's hide button; returns hided's intent. */
    static Intent hideFromHome(HomeActivity home, ContactEntry entry) {
        // A throwaway View is enough as the pressed view; only the entry decides what gets
        // selected.
        AppData.longClickHandler.onItemLongClicked(entry, new View(home));
        home.findViewById(R.id.hided_img).performClick();
        return next();
    }

    @Test
    public void anAppHiddenFromTheDrawerGetsAHideRowAndLeavesTheHomeList() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        ContactEntry camera = favorite("org.example.camera");
        Intent toHide = hideFromHome(home, camera);
        // TOHIDE tells hided to work through the queued apps rather than show the hidden list.
        assertTrue(toHide.getBooleanExtra("TOHIDE", false));

        hided queue = Robolectric.buildActivity(hided.class, toHide).setup().get();
        // This test stores no hidden PIN, so hided finishes during setup after writing the hide
        // row.
        assertTrue(queue.isFinishing());
        assertEquals(Arrays.asList("org.example.camera org.example.camera.Main"), rows("HideDB", "SELECT * FROM hide"));
        assertTrue(AppData.hiddenApps.contains(camera));
        assertFalse(AppData.favorites.contains(camera));
    }

    @Test
    public void aFolderHiddenBehindThePinTakesItsAppsAlongAndLeavesNoFolderSwipeOrDockRow() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        Context app = RuntimeEnvironment.getApplication();
        // Folder 5, "Work", holds two apps and is also referenced by a swipe row and a dock
        // (quick) row through its id "5".
        AppData.writeDb.execSQL("INSERT INTO folder VALUES(5,'Work')");
        AppData.writeDb.execSQL("INSERT INTO folderapps VALUES(5,'org.example.mail','org.example.mail.Main')");
        AppData.writeDb.execSQL("INSERT INTO folderapps VALUES(5,'org.example.maps','org.example.maps.Main')");
        app.openOrCreateDatabase("SwipeDB", Context.MODE_PRIVATE, null)
                .execSQL("INSERT INTO swipe VALUES('swipeup2','5','g.glauncher.folder')");
        AppData.viewDb.execSQL("INSERT INTO quick VALUES('quick1','5','g.glauncher.folder')");
        new FolderManager(home);
        SQLiteDatabase passwords = app.openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);
        // With a hidden PIN stored, hided stays open until the PIN is entered.
        passwords.execSQL("INSERT INTO passwordhide VALUES(0,'1234')");

        ContactEntry folder = favorite("5");
        hided queue = Robolectric.buildActivity(hided.class, hideFromHome(home, folder)).setup().get();
        assertFalse(queue.isFinishing());
        pin(queue.getWindow().getDecorView(), "1234");

        assertTrue(queue.isFinishing());
        // A hidden folder contributes its apps, not itself: both apps get hide rows, in the order
        // they were filed.
        assertEquals(Arrays.asList("org.example.mail org.example.mail.Main", "org.example.maps org.example.maps.Main"), rows("HideDB", "SELECT * FROM hide"));
        assertEquals(Arrays.asList(), rows("FlDB", "SELECT * FROM folder"));
        assertEquals(Arrays.asList(), rows("FlDB", "SELECT * FROM folderapps"));
        // The swipe row pointing at the folder is gone, and its preference swipeup2 falls back to
        // "None".
        assertFalse(rows("SwipeDB", "SELECT pname FROM swipe").contains("5"));
        assertEquals("None", HomeActivity.prefs.getString("swipeup2", ""));
        assertFalse(rows("ViewDB", "SELECT pname FROM quick").contains("5"));
        assertFalse(AppData.favorites.contains(folder));
        // Both of the folder's apps are counted as hidden.
        assertEquals(2, AppData.hiddenApps.size());
    }
}
