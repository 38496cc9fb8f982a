/*
 * Runs the gesture flow end to end. It checks the default library written on first start, saves a
 * Z for Mail through the gesture list screen, then draws on the home overlay to see what starts.
 * Finally it raises the sensitivity score in the settings so the same askew stroke no longer
 * matches. Each step reads home's next started activity, so the order of draws and reads matters.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Gestures drawn on the home screen, and the gesture list that saves them; letters search in HomeAppsTest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeGesturesTest {

    @Test
    public void gestureSavedForAnAppLaunchesItAndAnUnknownOneSaysSo() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        // The first start copies the default gestures of R.raw to the home library.
        GestureLibrary library = GestureLibraries.fromFile(home.getExternalFilesDir(null) + "/geshome");
        // load returns false when the file is absent or unreadable, so this fails if the first
        // start never wrote the library.
        assertTrue(library.load());
        assertTrue(library.getGestureEntries().contains("w"));

        // The home drawer opens the gesture list, where a Z is drawn and saved for Mail.
        home.findViewById(R.id.ges_list_drawer).performClick();
        // Clicking only queues the list's intent; the next lines build the activity from that same
        // intent so it gets whatever extras the drawer set.
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(geshome.class.getName(), list.getComponent().getClassName());
        geshome gestures = Robolectric.buildActivity(geshome.class, list).setup().get();
        // Read as x, y pairs, the points trace a Z: top edge (0,0) to (100,0), diagonal to
        // (0,100), bottom edge to (100,100).
        Gesture z = Touch.gesture(0, 0, 100, 0, 0, 100, 100, 100);
        Touch.draw((GestureOverlayView) gestures.findViewById(R.id.geshome_pad), z);
        Touch.pick(gestures.getString(R.string.app));
        Touch.pick("Mail");
        // The list is finished and home brought back before any drawing on home's overlay, which
        // must see the newly saved Z.
        gestures.finish();
        Touch.comeBack(home);

        GestureOverlayView overlay = (GestureOverlayView) home.findViewById(R.id.geshome);
        Touch.draw(overlay, z);
        assertEquals("org.example.mail/org.example.mail.Main",
                shadowOf(home).getNextStartedActivity().getComponent().flattenToString());

        // A triangle is like no saved gesture.
        Touch.draw(overlay, Touch.gesture(0, 300, 300, 300, 150, 0, 0, 300));
        // The unmatched draw starts nothing and shows the no_ges_set message instead.
        assertEquals(home.getString(R.string.no_ges_set), HomeAppsTest.message(home));

        // An askew Z (score about 6) launches Mail until the sensitivity row asks for a score of 10.
        Gesture askew = Touch.gesture(0, 0, 100, 30, 0, 100, 100, 130);
        Touch.draw(overlay, askew);
        assertEquals("org.example.mail", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        SettingsActivity settings = Screens.settings(home);
        Screens.click(settings, settings.getString(R.string.home_ges));
        GLsettings homeGestures = Screens.start(Screens.next());
        Screens.click(homeGestures, "HOMEGESSENSITIVITY");
        Screens.choose(10);
        // Starts queued while the settings screens were reached are dropped here, so the
        // assertNull sees only what the last draw starts.
        shadowOf(home).clearNextStartedActivities();
        Touch.draw(overlay, askew);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
