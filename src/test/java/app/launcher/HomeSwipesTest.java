/*
 * Checks that home swipes start what their rows in the swipe table name. Rows are inserted
 * straight into SwipeDB, a swipe is simulated, and home's next started activity is read. A second
 * test covers the lock action's device admin request and the actions that stay silent without
 * ISPRO. A third feeds AccessibilityEvents to the notification service directly.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Swipes on the home screen run the action of their swipe row. The first start's double-tap and
 * long-press rows are run in HomeAppsTest (contact mode) and HomeWidgetsTest (the sheet), the menu
 * bar toggle in HomeAppsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeSwipesTest {

    /** Where each swipe starts and ends on the 720 x 1280 px screen. */
    private static void swipe(HomeActivity home, String type) {
        // A trailing 2 selects two fingers and is stripped before the switch; "swipeleft2" runs
        // the swipeleft case with fingers set to 2.
        int fingers = type.endsWith("2") ? 2 : 1;
        // Each case passes start x, start y, end x, end y in px, with a small drift on the cross
        // axis; a type matching no case simulates nothing.
        switch (type.replace("2", "")) {
            case "swipeup": Touch.swipe(home, 300, 700, 310, 200, fingers); break;
            case "swipedown": Touch.swipe(home, 300, 300, 310, 900, fingers); break;
            case "swipeleft": Touch.swipe(home, 550, 500, 100, 530, fingers); break;
            case "swiperight": Touch.swipe(home, 150, 500, 600, 530, fingers); break;
        }
    }

    private static void row(HomeActivity home, String type, String pkg, String cls) {
        // VALUES with three placeholders requires the swipe table to have exactly three columns,
        // filled here as type, package and class.
        home.openOrCreateDatabase("SwipeDB", 0, null).execSQL("INSERT INTO swipe VALUES(?,?,?)", new Object[]{type, pkg, cls});
    }

    @Test
    public void eachSwipeRunsItsRowAndProActionsGiveTheFreeAnswer() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        // Each entry pairs a swipe type with a package; the row's class is the package plus
        // ".Main", and only the package is asserted.
        String[][] apps = {{"swipedown", "org.example.mail"}, {"swipeleft", "org.example.maps"},
                {"swiperight", "org.example.music"}, {"swipedown2", "org.example.clock"},
                {"swipeleft2", "org.example.camera"}, {"swiperight2", "org.example.gallery"},
                {"swipeup2", "org.example.calculator"}};
        for (String[] app : apps) {
            // The row must be inserted before the swipe, since the swipe is expected to start the
            // app the row names.
            row(home, app[0], app[1], app[1] + ".Main");
            swipe(home, app[0]);
            assertEquals(app[0], app[1], shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        }

        // The first start's swipe up opens the app list, and a swipe down on it closes it.
        View homeLayer = home.findViewById(R.id.drawerLayout);
        swipe(home, "swipeup");
        // Opening the app list hides the home layer as INVISIBLE, not GONE, and the following
        // swipe down must bring it back to VISIBLE.
        assertEquals(View.INVISIBLE, homeLayer.getVisibility());
        swipe(home, "swipedown");
        assertEquals(View.VISIBLE, homeLayer.getVisibility());

        // A shortcut row is pro: without ISPRO the swipe starts nothing.
        row(home, "swiperight", "org.example.mail", "!sh!" + new Intent(Intent.ACTION_VIEW).toUri(0));
        swipe(home, "swiperight");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void lockAsksForTheDeviceAdminThenLocksAndPanelActionsStayPro() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        row(home, "swipedown", "g.app.gl.al", "g.app.gl.al.LOCK");
        swipe(home, "swipedown");
        // Touch.yes must answer the lock swipe's prompt before the add device admin request is
        // queued.
        Touch.yes();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(AdminReceiver.class.getName(), admin.getClassName());

        // Once the shadow reports AdminReceiver as an active admin, the second swipe down locks
        // the keyguard rather than asking again.
        shadowOf((DevicePolicyManager) home.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        swipe(home, "swipedown");
        assertTrue(((KeyguardManager) home.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        // Notifications, recents and quick settings are pro: without ISPRO nothing answers.
        Dialog shown = ShadowDialog.getLatestDialog();
        String[] types = {"swipeleft", "swiperight", "swipeup2"};
        String[] actions = {"EXPANDNOTIFICATION", "RECENTAPPS", "EXPANDQUICKSETTINGS"};
        for (int i = 0; i < 3; i++) {
            row(home, types[i], "g.app.gl.al", "g.app.gl.al." + actions[i]);
            swipe(home, types[i]);
        }
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void accessibilityServiceRunsTheGlobalActionOfAnEventAddressedToIt() {
        ExpandNotificationAccessibilityService service = Robolectric.setupService(ExpandNotificationAccessibilityService.class);
        // Two events differ only in class name: "other.Service" must be ignored, and the one
        // naming this service by its canonical name must run its action.
        for (String className : new String[]{"other.Service", ExpandNotificationAccessibilityService.class.getCanonicalName()}) {
            // As HomeActivity.sendAccessibilityAction builds it.
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_TOUCH_INTERACTION_END);
            event.setPackageName(service.getPackageName());
            event.setClassName(className);
            event.setAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
            service.onAccessibilityEvent(event);
        }
        // Exactly one recorded action proves the mismatched event was skipped and the matching one
        // ran GLOBAL_ACTION_NOTIFICATIONS once.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), shadowOf(service).getGlobalActionsPerformed());
    }
}
