/*
 * Tests how the launcher reacts to apps being installed, updated and removed, once with
 * HomeActivity running and once with only the AppsController receiver registered. SEED places
 * org.example.mail in every table the launcher keeps per app: quick dock, two folders, a swipe
 * binding, locked apps, the widget drawer and the hidden list. LEFT lists the queries whose joined
 * results show what survives a removal. uninstall takes the package out of the shadow package
 * manager. broadcast then sends the package intent and drains the main looper, so checks run after
 * the receivers.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Installs, updates and removals of apps, with the launcher loaded and without it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PackageChangesTest {

    /**
     * Pairs of database name and SQL; seed(n) runs the first n pairs. Of the ten pairs, only the
     * last one hides Mail, so SEED.length / 2 - 1 = 9 seeds everything except the hidden row.
     */
    static final String[] SEED = {
            "ViewDB", "INSERT INTO quick VALUES('quick1','org.example.mail','org.example.mail.Main')",
            "FlDB", "INSERT INTO folder VALUES(1,'Work')",
            "FlDB", "INSERT INTO folderapps VALUES(1,'org.example.mail','org.example.mail.Main')",
            "FlDB", "INSERT INTO folder VALUES(2,'Post')",
            "FlDB", "INSERT INTO folderapps VALUES(2,'org.example.mail','org.example.mail.Main')",
            "FlDB", "INSERT INTO folderapps VALUES(2,'org.example.maps','org.example.maps.Main')",
            "SwipeDB", "INSERT INTO swipe VALUES('swipeleft','org.example.mail','org.example.mail.Main')",
            "LockDB", "INSERT INTO lockedapps VALUES('org.example.mail')",
            "WidgetDB", "INSERT INTO widgetdrawer VALUES(3,0,1,1,'org.example.mail')",
            "HideDB", "INSERT INTO hide VALUES('org.example.mail','org.example.mail.Main')"};

    /**
     * Pairs of database name and query. After Mail is removed, every query should be empty except
     * the folder names. There only Post remains: it still holds maps, while Work held nothing but
     * Mail.
     */
    static final String[] LEFT = {
            "ViewDB", "SELECT id FROM quick WHERE pname='org.example.mail'", "FlDB", "SELECT id FROM folderapps WHERE pname='org.example.mail'",
            "FlDB", "SELECT name FROM folder", "SwipeDB", "SELECT type FROM swipe WHERE pname='org.example.mail'",
            "HideDB", "SELECT name FROM hide", "LockDB", "SELECT name FROM lockedapps", "WidgetDB", "SELECT pname FROM widgetdrawer"};

    /** The rows the seed left, one string each. */
    static List<String> left(Context context) {
        List<String> rows = new ArrayList<>();
        // The results of all seven queries are concatenated in order, so the expected "[Post]"
        // means exactly one row is left across every table.
        for (int i = 0; i < LEFT.length; i += 2) rows.addAll(LockScreens.rows(LEFT[i], LEFT[i + 1]));
        return rows;
    }

    /** The seed's first rows (a hidden app shows in no dock). */
    static void seed(Context context, int rows) {
        // Steps two entries at a time. Asking for more than ten rows would run past the end of
        // SEED.
        for (int i = 0; i < rows * 2; i += 2) context.openOrCreateDatabase(SEED[i], 0, null).execSQL(SEED[i + 1]);
    }

    static void uninstall(String pkg) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The launcher activity's intent filter is cleared before the package goes, so queries for
        // launchable apps stop finding org.example.mail.Main.
        shadowOf(pm).clearIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"));
        shadowOf(pm).removePackage(pkg);
    }

    static void broadcast(String action, String pkg) throws InterruptedException {
        // The data is a package URI such as package:org.example.mail, which is where the receivers
        // read the package name. idle lets them run before returning.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
        StartLauncher.idle();
    }

    static List<String> labels(List<ContactEntry> entries) {
        List<String> labels = new ArrayList<>();
        for (ContactEntry e : entries) labels.add(e.displayName);
        return labels;
    }

    @Test
    public void installUpdateAndRemovalReachListsDockFoldersRowsAndAnOpenPicker() throws Exception {
        // A first start makes the databases; the seeded rows are then there at the next start.
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        // Mail stays unhidden here so it can appear in the dock; per the seed's comment, a hidden
        // app shows in no dock.
        seed(RuntimeEnvironment.getApplication(), SEED.length / 2 - 1);
        HomeActivity home = StartLauncher.startHome();
        AppWidgetManager manager = AppWidgetManager.getInstance(home);
        // A Mail widget provider is added so that the open picker lists the package and can be
        // checked to drop it.
        AppWidgetProviderInfo mailWidget = WidgetPickerTest.provider("org.example.mail", "org.example.mail.Inbox", 50);
        shadowOf(manager).addInstalledProvider(mailWidget);
        WidgetPicker picker = WidgetPickerTest.openPicker(home).get();
        // Walks from dock_host to its first row and first cell, then to that cell's second child,
        // the text label of the first dock app.
        TextView dock = (TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) home.findViewById(R.id.dock_host)).getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertEquals("Mail", dock.getText().toString());
        assertTrue(labels(AppData.favorites).contains("Work"));

        uninstall("org.example.mail");
        shadowOf(manager).removeInstalledProvider(mailWidget);
        // One fully-removed broadcast must clear the database rows, blank the dock label, drop the
        // Work folder and the hidden entry, and update the already open widget picker.
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "org.example.mail");
        assertEquals("[Post]", left(home).toString());
        assertEquals("", dock.getText().toString());
        assertFalse(labels(AppData.favorites).contains("Work"));
        assertFalse(labels(AppData.hiddenApps).contains("Mail"));
        assertFalse(WidgetPickerTest.packages(picker).contains("org.example.mail"));

        // An update without widgets, then a new app with one: the picker follows both.
        StartLauncher.install("org.example.camera", "Camera Pro");
        // The camera is new to this launcher, so its label must appear among the favorites after
        // ACTION_PACKAGE_ADDED.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.camera");
        assertTrue(labels(AppData.favorites).contains("Camera Pro"));
        StartLauncher.install("org.example.notes", "Notes");
        shadowOf(manager).addInstalledProvider(WidgetPickerTest.provider("org.example.notes", "org.example.notes.Note", 50));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the picker takes a changed package 2 s later
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.notes");
        // A second 3 s idle lets the picker's delayed refresh after this broadcast run, so it
        // lists the new Notes widget.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(labels(AppData.favorites).contains("Notes"));
        assertTrue(WidgetPickerTest.packages(picker).contains("org.example.notes"));
    }

    static Gesture stroke() {
        ArrayList<GesturePoint> points = new ArrayList<>();
        // Ten points along a straight line with rising timestamps give GestureStroke a valid
        // stroke. Its shape does not matter, since the entries are checked only by name.
        for (int i = 0; i < 10; i++) points.add(new GesturePoint(i * 10, i * 5, i));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    @Test
    public void withTheLauncherNotLoadedTheReceiverCleansTheRemovedAppsRowsAndGestures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Mail is installed here so the uninstall below has a package to remove.
        StartLauncher.install("org.example.mail", "Mail");
        // External storage is marked mounted so getExternalFilesDir gives a directory to hold the
        // geshome gesture file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The launcher is built and destroyed only so that its databases and tables exist. It is
        // not running when the broadcast arrives.
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        // All ten pairs are seeded, including the hidden row, since no dock is involved here.
        seed(context, SEED.length / 2);
        GestureLibrary gestures = GestureLibraries.fromFile(context.getExternalFilesDir(null) + "/geshome");
        gestures.load();
        // Both gesture names mention the Mail package and are saved to the file the receiver is
        // expected to rewrite.
        gestures.addGesture("Mail[!na]org.example.mail[!cln]org.example.mail.Main /OnApp?!/ ", stroke());
        gestures.addGesture("m / Mail[!na]org.example.mail[!cln]org.example.mail.Main", stroke());
        gestures.save();

        // Robolectric leaves out the data scheme of a manifest receiver's filter; this is the manifest's.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // The data scheme must match the package URI that broadcast() sends, or the receiver would
        // not get the intent.
        filter.addDataScheme("package");
        context.registerReceiver(new AppsController(), filter);
        uninstall("org.example.mail");
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "org.example.mail");
        // AsyncTasks run one after another: a task queued now runs once the receiver's has ended.
        CountDownLatch done = new CountDownLatch(1);
        // Waits at most 10 s and does not check whether the latch reached zero. A timeout would
        // show up in the assertions below.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        StartLauncher.idle();
        assertEquals("[Post]", left(context).toString());
        // The library is reloaded from the file so the checks see what the receiver saved, not
        // this test's copy in memory.
        gestures = GestureLibraries.fromFile(context.getExternalFilesDir(null) + "/geshome");
        gestures.load();
        // An entry named exactly "m" must exist while no name mentions the removed package, so the
        // receiver renames or drops entries rather than only deleting whole ones.
        assertTrue(gestures.getGestureEntries().contains("m"));
        for (String entry : gestures.getGestureEntries()) assertFalse(entry, entry.contains("org.example.mail"));
    }
}
