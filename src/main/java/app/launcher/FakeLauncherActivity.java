/*
 * Finishes in onCreate right after the superclass call, so any start of this activity ends without
 * ever drawing a layout.
 */
package app.launcher;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME activity, disabled in the manifest. Enabling it for a moment makes the system ask
 * again which home app to use; it never shows anything itself.
 */
public class FakeLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
