package app.launcher;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * Holds a package name with its component and icon. Nothing is set here.
 */
class AppInfoHolder {
    String packageName;
    ComponentName component;
    Drawable icon;
}
