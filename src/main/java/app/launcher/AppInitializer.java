/*
 * Does nothing when called; the Application argument is ignored.
 */
package app.launcher;

import android.app.Application;

/**
 * Called once the home screen has set up its shared state. Nothing in the app needs any
 * application-wide setup, so there is nothing to do here.
 */
final class AppInitializer {
    static void init(Application application) {
    }
}
