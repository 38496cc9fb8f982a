/*
 * Checks how AppListBuilder splits installed launcher apps using the hide table, and how
 * FolderManager turns the folder tables into a folder entry placed ahead of the apps. Both read
 * and write AppData's static fields, so each test first fills the fields it needs, backed by
 * in-memory databases.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import app.gl.image.AppListBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppData's app lists, as the app list builder and the folder manager fill them. */
@RunWith(RobolectricTestRunner.class)
public class AppListsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // showAll is static and one test sets it, so it is reset before every test.
        AppData.showAll = false;
    }

    private static ContactEntry app(String pkg, String label) {
        ContactEntry e = new ContactEntry();
        // number holds the package and source holds the class, matching the folderapps row for
        // org.notes.
        e.number = pkg;
        e.source = pkg + ".Main";
        e.displayName = label;
        e.icon = new ColorDrawable(0xff00ff00);
        return e;
    }

    @Test
    public void builderSplitsLauncherAppsIntoVisibleAndHiddenAndLeavesOutItself() {
        StartLauncher.install("org.alpha", "Alpha");
        StartLauncher.install("org.hidden", "Hidden");
        // create(null) gives an in-memory database that is gone when the test ends.
        AppData.hideDb = SQLiteDatabase.create(null);
        AppData.hideDb.execSQL("CREATE TABLE hide(name VARCHAR,cla VARCHAR);");
        AppData.hideDb.execSQL("INSERT INTO hide VALUES('org.hidden','org.hidden.Main');");

        new AppListBuilder(context);

        // Only the apps installed here are expected, so the launcher's own entry being absent
        // shows that it is left out.
        assertEquals(Arrays.asList("Alpha"), PackageChangesTest.labels(AppData.favorites));
        assertEquals(Arrays.asList("Hidden"), PackageChangesTest.labels(AppData.hiddenApps));
        assertEquals(0, AppData.pinned.size());
    }

    private void buildFolders() {
        StartLauncher.install("org.notes", "Notes");
        AppData.writeDb = SQLiteDatabase.create(null);
        AppData.writeDb.execSQL("CREATE TABLE folder(id INTEGER,name VARCHAR);");
        AppData.writeDb.execSQL("CREATE TABLE folderapps(id INTEGER,pname VARCHAR,cname VARCHAR);");
        AppData.writeDb.execSQL("INSERT INTO folder VALUES(1,'Tools');");
        AppData.writeDb.execSQL("INSERT INTO folderapps VALUES(1,'org.notes','org.notes.Main');");
        AppData.viewDb = SQLiteDatabase.create(null);
        AppData.folderBackground = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The same entry sits in both hiddenApps and favorites, so hiding must drop it from the
        // lists.
        ContactEntry secret = app("org.secret", "Secret");
        AppData.hiddenApps = new ArrayList<>(Arrays.asList(secret));
        AppData.favorites = new ArrayList<>(Arrays.asList(app("org.notes", "Notes"), app("org.camera", "camera"),
                secret, app("org.browser", "Browser")));
        new FolderManager(context);
    }

    @Test
    public void folderManagerPutsFoldersFirstAndKeepsFolderAppsOffThePages() {
        buildFolders();

        // The folder comes first, then the apps by label with case ignored; Notes stays in
        // favorites but, being in the folder, is missing from shortcuts, and the hidden app is
        // gone from both lists.
        assertEquals(Arrays.asList("Tools", "Browser", "camera", "Notes"), PackageChangesTest.labels(AppData.favorites));
        assertEquals(Arrays.asList("Tools", "Browser", "camera"), PackageChangesTest.labels(AppData.shortcuts));
        assertEquals(1, AppData.itemCount);
        ContactEntry folder = AppData.favorites.get(0);
        // The folder entry carries its id as number and a fixed source that marks it as a folder.
        assertEquals("1", folder.number);
        assertEquals("g.glauncher.folder", folder.source);
        assertNotNull(folder.icon);
        assertEquals("1", AppData.items.get(0).key);
    }

    @Test
    public void ownerModeListsTheHiddenAppsToo() {
        AppData.showAll = true;
        buildFolders();

        // With showAll set the hidden app is kept, after the others.
        assertEquals(Arrays.asList("Tools", "Browser", "camera", "Notes", "Secret"), PackageChangesTest.labels(AppData.favorites));
    }
}
