/*
 * Starts the launcher for tests and provides the shared helpers that other tests use. It installs
 * fake launcher apps into Robolectric's package manager, clears the cached app lists, builds
 * HomeActivity from a MAIN/HOME intent, and then runs the main looper until the app's own
 * background threads have ended. The installs must come before the activity is built so that its
 * first load sees them. swipe and the screenshot test add touch input and save what the decor view
 * draws.
 */
package app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: the launcher under Robolectric, started as the system starts a home app
 * (MAIN/HOME intent), with a few apps installed; the home screen is saved to target/home.png, and
 * the app list, which a swipe up opens, to target/apps.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    /**
     * Package and label pairs; install turns each into <package>.Main, so other tests can name
     * org.example.camera.Main or the label Camera.
     */
    static final String[][] APPS = {
            {"org.example.browser", "Browser"}, {"org.example.calculator", "Calculator"},
            {"org.example.camera", "Camera"}, {"org.example.clock", "Clock"},
            {"org.example.gallery", "Gallery"}, {"org.example.mail", "Mail"},
            {"org.example.maps", "Maps"}, {"org.example.music", "Music"}};

    /** Installs a launcher activity <package>.Main with the given label. */
    static void install(String pkg, String label) {
        install(pkg, pkg + ".Main", label);
    }

    /**
     * Both the activity record and its MAIN/LAUNCHER filter are needed for a launcher query to
     * find the app; calling this again for the same component updates the entry.
     */
    static void install(String pkg, String activity, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = activity;
        ai.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(ai);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, ai.name), filter);
    }

    /**
     * Starts the launcher as the system starts a home app, and waits until it has settled. The
     * start helper that a first start opens over home is taken off the started activities.
     */
    static HomeActivity startHome() throws InterruptedException {
        HomeActivity home = startHomeController().get();
        // Drops only the first started intent, so a test's later next calls begin after it; if the
        // start opened nothing, this takes nothing.
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    /** startHome's start, with the controller that takes the launcher through its later life. */
    static ActivityController<HomeActivity> startHomeController() throws InterruptedException {
        // Runs on every start; installing the same component again only updates it.
        for (String[] app : APPS) install(app[0], app[1]);
        // The phone's store, which the first start puts in the dock, and its mounted storage.
        install("com.android.vending", "com.android.vending.AssetBrowserActivity", "Store");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppData.favorites = null; // as in a new process, the app lists are loaded afresh
        AppData.shortcuts = null;
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // setup takes the activity through create, start, postCreate, resume and visible before
        // anything is idled.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the threads the app started have ended and nothing is due. */
    static void idle() throws InterruptedException {
        // The framework's pool threads (AsyncTask, SharedPreferences) wait for work, so they are passed.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // True when a pass still found an app thread alive; the loop ends only after a pass that
        // finds none and leaves the main looper idle.
        boolean busy;
        do {
            // Runs what is due on the main thread first, since threads often post their results
            // back there.
            main.idle();
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Counts only live threads in the test thread's group, and skips the test thread
                // itself, looper threads and the framework pool threads named here.
                if (thread.getThreadGroup() == Thread.currentThread().getThreadGroup()
                        && thread != Thread.currentThread() && !(thread instanceof HandlerThread) && thread.isAlive()
                        && !thread.getName().startsWith("AsyncTask") && !thread.getName().equals("SharedPreferences")) {
                    // Gives the thread up to 100 ms to end; whatever it posted is run by the next
                    // pass's idle.
                    thread.join(100);
                    busy = true;
                }
            }
        } while (busy || !main.isIdle());
    }

    /** A finger swiped across the screen from (x1, y1) to (x2, y2), as Touch.swipe does; then idle. */
    static void swipe(Activity activity, float x1, float y1, float x2, float y2) throws InterruptedException {
        // One finger only; the following idle lets the screen finish whatever the swipe started.
        Touch.swipe(activity, x1, y1, x2, y2, 1);
        idle();
    }

    @Test
    public void start() throws Exception {
        HomeActivity activity = startHome();
        // The screen's qualifiers give 720 x 1280 px at xhdpi, so x = 360 is the middle and the
        // swipe below runs from y = 800 up to y = 200.
        save(activity, "target/home.png", "Home screen");
        // The user swipes up on home, which opens the app list.
        swipe(activity, 360, 800, 360, 200);
        save(activity, "target/apps.png", "App list");
    }

    private static void save(HomeActivity activity, String file, String what) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Sized to the decor view in pixels, after setup has laid it out.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The window shows the wallpaper through; Robolectric's is blank, which a screen shows black.
        shot.eraseColor(Color.BLACK);
        // Drawing over the black fill means see-through parts of the window come out black, not
        // transparent.
        decor.draw(new Canvas(shot));
        // The path is relative to the working directory, and its folder must already exist or the
        // stream fails to open.
        File out = new File(file);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(what + " saved to " + out.getAbsolutePath());
    }
}
