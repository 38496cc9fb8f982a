/*
 * One long test records five gestures in the gesture-list activity: Wi-Fi, torch, Bluetooth,
 * hotspot and calling a contact by name. It then returns to the home screen and draws each on its
 * overlay. A toggle first asks for one runtime permission, which Touch.grant returns and grants,
 * and then acts on the shadowed system service. The missing camera and missing Bluetooth cases,
 * the default mobile-data gesture and the write-settings round trip for the hotspot are checked by
 * the message shown or the activity started.
 */
package app.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

/** Quick toggles and the call by name, saved in the gesture list and drawn on the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuickTogglesTest {

    @Test
    public void toggleGesturesReachTheirServiceOnceThePermissionIsGranted() throws Exception {
        // The contacts provider from HomeAppsTest is registered under the contacts authority; the
        // call gesture at the end is expected to dial tel:5551234 for Ann.
        Robolectric.setupContentProvider(HomeAppsTest.Contacts.class, ContactsContract.AUTHORITY);
        HomeActivity home = StartLauncher.startHome();
        CameraManager cameras = (CameraManager) home.getSystemService(Context.CAMERA_SERVICE);
        // A camera with id "0" is registered so the torch gesture has a flash to switch. It is
        // removed later to test the no-camera case.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        // In the gesture list a shape is drawn for each toggle and one for calling Ann.
        home.findViewById(R.id.ges_list_drawer).performClick();
        // Clicking the drawer entry only records an intent, so the gesture list is built from that
        // intent.
        geshome list = Robolectric.buildActivity(geshome.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GestureOverlayView pad = (GestureOverlayView) list.findViewById(R.id.geshome_pad);
        // Each gesture is a polyline of x,y pairs. The five shapes differ enough that recognition
        // on the home screen picks the intended one.
        Gesture wifi = Touch.gesture(0, 0, 100, 0, 0, 100, 100, 100), torch = Touch.gesture(0, 0, 0, 100, 100, 100),
                bluetooth = Touch.gesture(0, 0, 100, 100, 100, 0, 0, 100),
                hotspot = Touch.gesture(50, 0, 0, 100, 100, 100, 50, 0, 50, 100), call = Touch.gesture(0, 100, 50, 0, 100, 100);
        Gesture[] shapes = {wifi, torch, bluetooth, hotspot, call};
        int[] labels = {R.string.geshome_wifi, R.string.geshome_torch, R.string.geshome_bluetooth,
                R.string.geshome_hotspot, R.string.geshome_call};
        // For each shape: draw it on the pad, choose the action entry, then the toggle's label.
        // The call label also opens a name prompt, which is handled after the loop.
        for (int i = 0; i < shapes.length; i++) {
            Touch.draw(pad, shapes[i]);
            Touch.pick(list.getString(R.string.swipe_pref_action));
            Touch.pick(list.getString(labels[i]));
        }
        // The latest alert dialog is the name prompt opened by the last pick, the call.
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Ann");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The list is finished and the home screen resumed, so its overlay uses the saved
        // gestures.
        list.finish();
        Touch.comeBack(home);
        GestureOverlayView overlay = (GestureOverlayView) home.findViewById(R.id.geshome);

        WifiManager wifiManager = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on, so a working toggle shows as switched off.
        assertTrue(wifiManager.isWifiEnabled());
        Touch.draw(overlay, wifi);
        // Drawing the Wi-Fi shape asks for CHANGE_WIFI_STATE and nothing else. Once it is granted,
        // Wi-Fi goes off and the wifi_is_off message shows.
        assertArrayEquals(new String[]{Manifest.permission.CHANGE_WIFI_STATE}, Touch.grant(home));
        assertFalse(wifiManager.isWifiEnabled());
        assertEquals(home.getString(R.string.wifi_is_off), HomeAppsTest.message(home));

        Touch.draw(overlay, torch);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, Touch.grant(home));
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        Touch.draw(overlay, bluetooth);
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_ADMIN}, Touch.grant(home));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // A phone with no camera leaves the torch as it is; one with no Bluetooth says so.
        shadowOf(cameras).removeCamera("0");
        // With no camera left and CAMERA denied, drawing the torch is still granted through. The
        // test only requires that this finishes without another assertion.
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Touch.draw(overlay, torch);
        Touch.grant(home);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Touch.draw(overlay, bluetooth);
        assertEquals(home.getString(R.string.bt_is_not_supported), HomeAppsTest.message(home));

        // Mobile data is the first start's default gesture; the phone answers with its data screen.
        GestureLibrary defaults = GestureLibraries.fromRawResource(home, R.raw.geshome);
        // The raw resource holds the gestures a first start installs. The first stroke stored
        // under the data entry is drawn as it is.
        defaults.load();
        Touch.draw(overlay, defaults.getGestures("/EvnT?!/data/EvnTAct?!/on/Evntend!/").get(0));
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The hotspot needs leave to change system settings; once given, the phone lets no app
        // switch it, and the user is sent to its settings.
        AppOpsManager appOps = (AppOpsManager) home.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes the write-settings check fail. Touch.yes accepts the launcher's
        // request and the settings screen is started for a result.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ERRORED);
        Touch.draw(overlay, hotspot);
        Touch.yes();
        ShadowActivity.IntentForResult writeSettings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.intent.getAction());
        // The mode is switched to allowed before RESULT_OK is delivered, so the retry passes the
        // check. It then shows cant_modify_ht_try_manual and, after the 3 s idle, opens tether
        // settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(home).receiveResult(writeSettings.intent, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.cant_modify_ht_try_manual), HomeAppsTest.message(home));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("com.android.settings.TetherSettings", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Calling Ann reads the contacts (allowed before) and asks leave to call.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // READ_CONTACTS is already granted, so the only permission asked is CALL_PHONE. The
        // started intent is ACTION_CALL with Ann's number.
        Touch.draw(overlay, call);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, Touch.grant(home));
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
    }
}
