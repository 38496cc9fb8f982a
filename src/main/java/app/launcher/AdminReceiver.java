package app.launcher;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets the home screen lock the screen (DevicePolicyManager.lockNow).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
