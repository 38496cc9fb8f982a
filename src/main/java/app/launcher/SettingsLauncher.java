package app.launcher;

import android.content.Intent;

/**
 * Host-side entry points for opening system settings screens and starting intents.
 */
public interface SettingsLauncher {
    void openAppSettings();
    void openNetworkSettings();
    void openLocationSettings();
    void openDisplaySettings();
    void openSoundSettings();
    void openSecuritySettings();
    void openBatterySettings();
    void startIntentForResult(Intent intent);
    void startIntent(Intent intent);
}
