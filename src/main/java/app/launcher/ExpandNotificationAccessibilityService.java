/*
 * Runs a global action taken from the action field of an accessibility event, but only when the
 * event names this app's package and this service's class; every other event is ignored.
 */
package app.launcher;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Runs the global action (notifications, quick settings, recents) that HomeActivity sends in the
 * action field of an event addressed to this class.
 */
public class ExpandNotificationAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // String.valueOf turns a null package or class name into "null", so such events fail the
        // test instead of throwing.
        if (getPackageName().equals(String.valueOf(event.getPackageName()))
                && ExpandNotificationAccessibilityService.class.getCanonicalName().equals(String.valueOf(event.getClassName()))) {
            performGlobalAction(event.getAction());
        }
    }

    @Override
    public void onInterrupt() {
    }
}
