package app.launcher;

import android.content.Intent;

/**
 * Calls from the settings screens, the pickers and the broadcast receivers into the running home
 * screen.
 */
public interface SettingsLauncher {
    void openAppSettings();
    void openNetworkSettings();
    void flush();
    void notifyDrawerChanged();
    void refresh();
    void notifyChanged();
    void openBatterySettings();
    void startIntentForResult(Intent intent);
    void startIntent(Intent intent);
    void reloadWidgets();
}
