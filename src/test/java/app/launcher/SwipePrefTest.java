/*
 * Checks that the swipe screen stores what a slot's dialogs choose, and that the home screen acts
 * on it. Each slot is set by a tap on its row followed by two dialog taps, or one for none: the
 * first picks the kind and the second picks the item. The test then reads the slot's row in the
 * SwipeDB swipe table, the slot's preferences, and the screen summary, and finally calls the home
 * screen's onGesture to see what it starts.
 */
package app.launcher;

import static app.launcher.Screens.choose;
import static app.launcher.Screens.click;
import static app.launcher.Screens.next;
import static app.launcher.Screens.pref;
import static app.launcher.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Swipe and tap slots, chosen on the swipe screen and run by the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SwipePrefTest {

    /** The class the slot's swipe row holds, or none. */
    private static List<String> row(String type) {
        // One cname per matching row; an empty list means the slot stores nothing, as the swipeup
        // case shows.
        return LockScreens.rows("SwipeDB", "SELECT cname FROM swipe WHERE type=?", type);
    }

    @Test
    public void slotTakesAnActionAnAppAShortcutOrNothing() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        // A shortcut maker app, registered after start with only a CREATE_SHORTCUT filter, so it
        // is the only entry offered in the shortcut list.
        ActivityInfo maker = new ActivityInfo();
        maker.packageName = "org.example.contacts";
        maker.name = "org.example.contacts.DirectDial";
        maker.nonLocalizedLabel = "Direct dial";
        shadowOf(home.getPackageManager()).addOrUpdateActivity(maker);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(new ComponentName(maker.packageName, maker.name),
                new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        SettingsActivity settings = Screens.settings(home);
        click(settings, settings.getString(R.string.swipe));
        GLsettings swipe = start(next());

        click(swipe, "swipedown");
        // Fourth row, then fourth row again; the test expects this to store the action class
        // g.app.gl.al.LOCK.
        choose(3);
        choose(3);
        assertEquals(Arrays.asList("g.app.gl.al.LOCK"), row("swipedown"));
        assertEquals("g.app.gl.al.LOCK", HomeActivity.prefs.getString("swipedowncna", ""));
        assertEquals(swipe.getString(R.string.swipe_pref_lock), pref(swipe, "swipedown").getSummary());

        click(swipe, "swipeleft");
        choose(1);
        // The apps are listed in the order Browser, Calculator, Camera, so row 2 is expected to be
        // Camera.
        choose(2);
        // An app is stored by its activity class; its label goes under the slot key in
        // preferences.
        assertEquals(Arrays.asList("org.example.camera.Main"), row("swipeleft"));
        assertEquals("Camera", HomeActivity.prefs.getString("swipeleft", ""));
        home.onGesture("swipeleft");
        assertEquals("org.example.camera", next().getComponent().getPackageName());

        click(swipe, "swiperight");
        choose(2);
        // Row 0 of the shortcut list, which holds only the Direct dial maker.
        choose(0);
        ShadowActivity.IntentForResult make = shadowOf(swipe).getNextStartedActivityForResult();
        // The maker, started for a result, is also the next started intent; taking it through next
        // keeps the queue in step for later checks.
        assertEquals(make.intent, next());
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, make.intent.getAction());
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"));
        // Replies as the maker would, with the intent to run and its name.
        shadowOf(swipe).receiveResult(make.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum"));
        // A shortcut is stored as "!sh!" plus the intent's URI form, here
        // "!sh!tel:123#Intent;action=android.intent.action.CALL;end".
        assertEquals(Arrays.asList("!sh!" + call.toUri(0)), row("swiperight"));
        // The label is the shortcut's name followed by the shortcut string, while the cna key
        // keeps the maker's class rather than the call.
        assertEquals("Mum" + swipe.getString(R.string.shortcut), HomeActivity.prefs.getString("swiperight", ""));
        assertEquals(maker.name, HomeActivity.prefs.getString("swiperightcna", ""));
        // Shortcut actions run only for ISPRO, which nothing sets.
        Screens.drain();
        home.onGesture("swiperight");
        assertNull(next());

        click(swipe, "swipeup");
        // Row 0 empties the slot: there is no table row, and the label is "None".
        choose(0);
        assertEquals(Arrays.asList(), row("swipeup"));
        assertEquals("None", HomeActivity.prefs.getString("swipeup", ""));
    }
}
