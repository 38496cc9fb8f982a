package app.launcher;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * Holds a widget's label with its component and icon. Nothing is set here.
 */
class AppInfoHolder {
    String label;
    ComponentName component;
    Drawable icon;
}
