/*
 * Carries out quick commands: execute takes a command (call, wifi, torch, data, bluetooth or
 * hotspot) and a mode, checks the runtime permission that command needs, then switches the device
 * feature or dials a contact. A missing permission is reported through ActionCallback instead of
 * acting, either as requestPermission when a rationale should be shown or as showCode with a fixed
 * code. The mode is kept in a field that the apply* methods read, so execute must set it before
 * any of them runs. Torch state and the held camera are static, so every instance shares them.
 * Hidden platform methods for mobile data and the hotspot are reached through reflection, and
 * their failures are swallowed.
 */
package app.launcher;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class QuickActionHandler {

    /**
     * requestPermission receives a manifest permission name, except for the hotspot, where it
     * receives a localized message about modifying system settings. showCode receives 100 to 500
     * when no rationale is due.
     */
    interface ActionCallback {
        void showMessage(String msg);
        void requestPermission(String permission);
        void showCode(int code);
    }

    private Activity activity;
    private ActionCallback callback;
    /**
     * Holds "on", "off" or "toggle" from execute, or a contact name for "call". dialNumber
     * overwrites it with the encoded number.
     */
    String mode;

    /**
     * Replaced on every queryContacts call; callContactByName reads it right after the query.
     */
    private List<ContactEntry> contacts;

    QuickActionHandler(Activity activity, ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Does a case-folded prefix search. With exactly one match, that contact is dialed even if its
     * name is longer than the key. With several matches, the first whose whole name equals the key
     * is dialed. Example: the key "Ann " becomes "ann", matches "Ann" and "Anna", and "Ann" is
     * dialed. If nothing equals the key, the user is shown the match count.
     */
    private void callContactByName(String searchKey) {
        searchKey = searchKey.toLowerCase().trim();
        queryContacts(searchKey);

        if (contacts.size() <= 0) {
            callback.showMessage(activity.getString(R.string.there_r_no_cntacts_start_with) + searchKey);
        } else {
            if (contacts.size() == 1) {
                ContactEntry obj = contacts.get(0);
                dialNumber(obj.number);
            } else {
                for (ContactEntry obj : contacts) {
                    if (obj.name.toLowerCase().trim().equals(searchKey)) {
                        dialNumber(obj.number);
                        return;
                    }
                }
                callback.showMessage(String.format(
                        activity.getString(R.string.there_r_number_mathing_contacts),
                        String.valueOf(contacts.size()),
                        searchKey));
            }
        }
    }

    /**
     * Reads the ConnectivityManager's mService field and calls setMobileDataEnabled(boolean) on
     * the object it holds. Any failure is swallowed, so the caller gets no signal; only the
     * pre-Lollipop branch of setMobileDataFromSwitch calls this.
     */
    private void setMobileDataEnabled(boolean enabled) {
        final ConnectivityManager conman = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Field iConnectivityManagerField = Class.forName(conman.getClass().getName())
                    .getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(conman);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
        } catch (Exception ignored) {
        }
    }

    /**
     * Percent-encodes "#" so the tel: URI keeps the whole number; for example "#31#" becomes
     * "%2331%23". A blank number shows a message and dials nothing. Without CALL_PHONE, no call is
     * placed, and a failed startActivity is ignored.
     */
    private void dialNumber(String number) {
        number = number.trim();
        if (number.isEmpty()) {
            callback.showMessage(activity.getString(R.string.cant_call_no));
            return;
        }
        if (number.contains("*")) {
            number = number.replace("*", Uri.encode("*"));
        }
        if (number.contains("#")) {
            number = number.replace("#", Uri.encode("#"));
        }
        mode = number;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                callback.requestPermission(Manifest.permission.CALL_PHONE);
            } else {
                requestCallPermission();
            }
        } else {
            try {
                activity.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The message is shown before the state check, so it appears even when Wi-Fi is already on. An
     * active hotspot is switched off first, because toggleHotspot inverts the access point
     * state.
     */
    private void setWifiEnabled(boolean enabled) {
        if (enabled) {
            callback.showMessage(activity.getString(R.string.wifi_is_on));
            if (isWifiEnabled()) {
                return;
            }
            if (isHotspotEnabled()) {
                toggleHotspot();
            }
            WifiManager wifi = (WifiManager) activity.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(true);
        } else {
            callback.showMessage(activity.getString(R.string.wifi_is_off));
            WifiManager wifi = (WifiManager) activity.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(false);
        }
    }

    /**
     * Matches phone rows in visible groups whose display name starts with searchStr, sorted by
     * name. A contact with several numbers therefore yields one entry per number.
     */
    private void queryContacts(String searchStr) {
        contacts = new ArrayList<>();
        ContentResolver cr = activity.getContentResolver();
        String qry = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? "
                + "AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";
        String[] qryArgs = new String[]{searchStr + "%"};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC ";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                qry, qryArgs, sortOrder);
        // contacts is already the empty list from above, so callContactByName follows this message
        // with its no-match message.
        if (cur == null) {
            callback.showMessage(activity.getString(R.string.cant_disp_contact_make_sure));
            return;
        }
        contacts = new ArrayList<>();
        while (cur.moveToNext()) {
            ContactEntry o = new ContactEntry();
            o.name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            o.number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            o.source = "g.gl.contactsearch";
            contacts.add(o);
        }
        cur.close();

        // Drop adjacent entries with the same name and number
        try {
            if (contacts == null) {
                return;
            }
            if (contacts.size() <= 1) {
                return;
            }
            // Positions are gathered first and removed afterwards, because each removal shifts the
            // later indices left by one. Example: duplicates at 2 and 3 remove index 2, then index
            // 3 - 1 = 2. Integer minus int gives an int, so remove(int index) is the overload
            // called.
            List<Integer> doublesPositions = new ArrayList<>();
            for (int i = 1, end = contacts.size(); i < end; i++) {
                ContactEntry prev = contacts.get(i - 1);
                ContactEntry current = contacts.get(i);
                if (current.number.equals(prev.number) && current.name.equals(prev.name)) {
                    doublesPositions.add(i);
                }
            }
            int removeCount = 0;
            for (Integer doublePos : doublesPositions) {
                contacts.remove(doublePos - removeCount);
                removeCount++;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Turning the hotspot on turns Wi-Fi off first. Both branches end in toggleHotspot, which
     * inverts the current state, so the early returns keep it from flipping the wrong way.
     */
    private void setHotspotFromSwitch(boolean enabled) {
        if (enabled) {
            callback.showMessage(activity.getString(R.string.ht_is_on));
            if (isHotspotEnabled()) {
                return;
            }
            if (isWifiEnabled()) {
                WifiManager wifi = (WifiManager) activity.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(false);
            }
        } else {
            callback.showMessage(activity.getString(R.string.ht_is_off));
            if (!isHotspotEnabled()) {
                return;
            }
        }
        // Where the platform lets no app switch the hotspot, the host opens tether settings.
        if (!toggleHotspot()) callback.showMessage(activity.getString(R.string.cant_modify_ht_try_manual));
    }

    /**
     * From Lollipop on, the enabled flag is ignored and the data usage settings screen is opened
     * instead; a failure to open it is ignored. Below Lollipop, switching off skips the state
     * check, and each message is shown whether or not the reflective call worked.
     */
    private void setMobileDataFromSwitch(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                activity.startActivity(i);
            } catch (Exception ignored) {
            }
        } else {
            if (enabled) {
                if (isMobileDataEnabled()) {
                    return;
                }
                setMobileDataEnabled(true);
                callback.showMessage(activity.getString(R.string.data_is_on));
            } else {
                setMobileDataEnabled(false);
                callback.showMessage(activity.getString(R.string.data_is_off));
            }
        }
    }

    /**
     * Uses the first camera id. On any failure, torchOn is set to the opposite of the request,
     * undoing applyTorchState's change: a toggle from false sets it to true, a throw puts it back
     * to false. Success leaves torchOn as applyTorchState set it.
     */
    private void setTorchWithCamera2(boolean enabled) {
        CameraManager cm = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = cm.getCameraIdList()[0];
            cm.setTorchMode(id, enabled);
            if (enabled) {
                callback.showMessage(activity.getString(R.string.torch_is_on));
            } else {
                callback.showMessage(activity.getString(R.string.torch_is_off));
            }
        } catch (Exception e) {
            torchOn = !enabled;
        }
    }

    /**
     * Below Marshmallow, the torch needs an open Camera with a running preview, and it is held in
     * the static camera field until switched off. The early returns read the lit state from the
     * camera's flash mode, not from torchOn, which applyTorchState has already changed.
     */
    private void setTorch(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTorchWithCamera2(enabled);
            return;
        }
        try {
            if (enabled) {
                if (isTorchOn()) {
                    return;
                }
                try {
                    // An open failure is swallowed here, so any exception thrown by the lines
                    // after it lands in the outer catch, which restores torchOn.
                    camera = Camera.open();
                    cameraParams = camera.getParameters();
                } catch (Exception ignored) {
                }
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
                callback.showMessage(activity.getString(R.string.torch_is_on));
                torchOn = true;
            } else {
                if (!isTorchOn()) {
                    return;
                }
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
                camera.release();
                callback.showMessage(activity.getString(R.string.torch_is_off));
                torchOn = false;
            }
        } catch (Exception e) {
            torchOn = !enabled;
        }
    }

    /**
     * A finishing activity always releases the camera. Otherwise the camera is kept only while the
     * screen is off and the flash is lit; in every other case releaseTorch runs, which also clears
     * torchOn when a camera is held.
     */
    void releaseTorchIfDone() {
        if (activity.isFinishing()) {
            releaseTorch();
            return;
        }
        if (!isScreenOn() && isTorchOn()) {
            return;
        }
        releaseTorch();
    }

    /**
     * command must not be null, since a switch on a null String throws. Unknown commands show the
     * sorry message, while an unknown mode does nothing. "data" has no permission check. From
     * Marshmallow on, "hotspot" also needs write-settings access, checked with
     * Settings.System.canWrite.
     */
    void execute(String command, String mode) {
        this.mode = mode;
        switch (command) {
            case "call":
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                        callback.requestPermission(Manifest.permission.READ_CONTACTS);
                    } else {
                        requestContactsPermission();
                    }
                } else {
                    callContactByName(mode);
                }
                break;
            case "wifi":
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CHANGE_WIFI_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CHANGE_WIFI_STATE)) {
                        callback.requestPermission(Manifest.permission.CHANGE_WIFI_STATE);
                    } else {
                        requestWifiPermission();
                    }
                } else {
                    applyWifiState();
                }
                break;
            case "torch":
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        callback.requestPermission(Manifest.permission.CAMERA);
                    } else {
                        requestCameraPermission();
                    }
                } else {
                    applyTorchState();
                }
                break;
            case "data":
                switch (mode) {
                    case "on":
                        setMobileDataFromSwitch(true);
                        break;
                    case "off":
                        setMobileDataFromSwitch(false);
                        break;
                    case "toggle":
                        setMobileDataFromSwitch(!isMobileDataEnabled());
                        break;
                }
                break;
            case "bluetooth":
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_ADMIN)) {
                        callback.requestPermission(Manifest.permission.BLUETOOTH_ADMIN);
                    } else {
                        requestBluetoothPermission();
                    }
                } else {
                    applyBluetoothState();
                }
                break;
            case "hotspot":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        if (Settings.System.canWrite(activity)) {
                            applyHotspotState();
                        } else {
                            callback.requestPermission(activity.getString(R.string.modify_system_sett_toast));
                        }
                    } catch (Exception ignored) {
                        callback.showMessage(activity.getString(R.string.cant_modify_ht_try_manual));
                    }
                } else {
                    applyHotspotState();
                }
                break;
            default:
                callback.showMessage(activity.getString(R.string.sorry));
                break;
        }
    }

    /**
     * Does nothing below Marshmallow. The tether settings activity is named explicitly and started
     * without a catch, so if it is missing the start throws to the caller.
     */
    void openTetherSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.TetherSettings");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Toggle reads the live Wi-Fi state; modes other than these three do nothing.
     */
    void applyWifiState() {
        switch (mode) {
            case "on":
                setWifiEnabled(true);
                break;
            case "off":
                setWifiEnabled(false);
                break;
            case "toggle":
                setWifiEnabled(!isWifiEnabled());
                break;
        }
    }

    /**
     * torchOn is flipped before the hardware call, and the setTorch paths reset it on failure.
     * Unknown modes return before setTorch, leaving the torch untouched.
     */
    void applyTorchState() {
        switch (mode) {
            case "on":
                torchOn = true;
                break;
            case "off":
                torchOn = false;
                break;
            case "toggle":
                torchOn = !torchOn;
                break;
            default:
                return;
        }
        setTorch(torchOn);
    }

    /**
     * A device without an adapter counts as off, so a toggle calls enableBluetooth, which then
     * reports that Bluetooth is not supported.
     */
    void applyBluetoothState() {
        switch (mode) {
            case "on":
                enableBluetooth();
                break;
            case "off":
                disableBluetooth();
                break;
            case "toggle":
                if (isBluetoothEnabled()) {
                    disableBluetooth();
                } else {
                    enableBluetooth();
                }
                break;
        }
    }

    /**
     * Toggle asks the hotspot state through reflection; if that fails the hotspot reads as off, so
     * a toggle tries to turn it on.
     */
    void applyHotspotState() {
        switch (mode) {
            case "on":
                setHotspotFromSwitch(true);
                break;
            case "off":
                setHotspotFromSwitch(false);
                break;
            case "toggle":
                setHotspotFromSwitch(!isHotspotEnabled());
                break;
        }
    }

    /**
     * The codes map as follows: 100 contacts, 200 call, 300 camera, 400 Bluetooth, 500 Wi-Fi.
     */
    private void requestContactsPermission() {
        callback.showCode(100);
    }

    private void requestCallPermission() {
        callback.showCode(200);
    }

    private void requestCameraPermission() {
        callback.showCode(300);
    }

    private void requestBluetoothPermission() {
        callback.showCode(400);
    }

    private void requestWifiPermission() {
        callback.showCode(500);
    }

    private boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Any reflection failure reads as false, so a pre-Lollipop "data toggle" then tries to switch
     * data on.
     */
    private boolean isMobileDataEnabled() {
        ConnectivityManager cm = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getMobileDataEnabled is not public API, so it is reached through reflection
        try {
            Method method = Class.forName(cm.getClass().getName())
                    .getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Releases without setting the flash mode to off, and does nothing when no camera is held.
     */
    private void releaseTorch() {
        if (camera != null) {
            camera.release();
            torchOn = false;
            camera = null;
        }
    }

    /**
     * isInteractive exists from API 20 (KITKAT_WATCH); older releases fall back to the deprecated
     * isScreenOn.
     */
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }
    }

    /**
     * Also refreshes the static cameraParams that setTorch's off branch reuses. Without a held
     * camera, or with a null flash mode, the call throws and the torch reads as off.
     */
    private boolean isTorchOn() {
        try {
            cameraParams = camera.getParameters();
            return !cameraParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Catches Throwable, so even errors from the reflective lookup read as "off".
     */
    private boolean isHotspotEnabled() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Wi-Fi is switched off first, then setWifiApEnabled is called with a null configuration and
     * the inverse of the current hotspot state. This returns true whenever the call throws
     * nothing; the hidden method's own result is ignored.
     */
    private boolean toggleHotspot() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        try {
            if (isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, null, !isHotspotEnabled());
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The "on" message is shown before the adapter check, so a device without Bluetooth shows both
     * messages. enable() is not awaited and its result is ignored.
     */
    private void enableBluetooth() {
        callback.showMessage(activity.getString(R.string.bt_is_on));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callback.showMessage(activity.getString(R.string.bt_is_not_supported));
            return;
        }
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
    }

    private void disableBluetooth() {
        callback.showMessage(activity.getString(R.string.bt_is_off));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callback.showMessage(activity.getString(R.string.bt_is_not_supported));
            return;
        }
        if (adapter.isEnabled()) {
            adapter.disable();
        }
    }

    /**
     * Static, so these survive creating a new handler. camera and cameraParams are used only on
     * the pre-Marshmallow torch path, while torchOn is used on both paths.
     */
    static Camera.Parameters cameraParams;
    static boolean torchOn;
    static Camera camera;
}
