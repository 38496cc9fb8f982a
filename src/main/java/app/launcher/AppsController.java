/*
 * Cleans up launcher data about a package once it is fully removed, but only while
 * HomeActivity.prefs is null. onReceive keeps the broadcast alive with goAsync. On an AsyncTask it
 * opens the six databases, runs handlePackageRemoved, closes them and finishes the broadcast.
 * handlePackageRemoved resets the icon-pack preferences if the removed package was the pack.
 * deleteAppEntries then clears the rows keyed by the package, walks the folders that lost it
 * through removeFromFolders, and hands gesture cleanup to background threads that rewrite the
 * gesture file one at a time.
 */
package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppsController extends BroadcastReceiver {

    /**
     * Opened per broadcast by openDatabases and closed by closeDatabases; they are null before the
     * first open.
     */
    private SQLiteDatabase swipeDb, folderDb, viewDb, widgetDb, hideDb, lockDb;

    /**
     * Taken from onReceive; the background task and the gesture threads use it to open databases
     * and to find the gesture file.
     */
    private Context context;

    private void openDatabases() {
        swipeDb = context.openOrCreateDatabase("SwipeDB", Context.MODE_PRIVATE, null);
        viewDb = context.openOrCreateDatabase("ViewDB", Context.MODE_PRIVATE, null);
        hideDb = context.openOrCreateDatabase("HideDB", Context.MODE_PRIVATE, null);
        widgetDb = context.openOrCreateDatabase("WidgetDB", Context.MODE_PRIVATE, null);
        lockDb = context.openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null);

        folderDb = context.openOrCreateDatabase("FlDB", Context.MODE_PRIVATE, null);
    }

    private void handlePackageRemoved(Intent i) {
        String pname = i.getData().getSchemeSpecificPart();
        if(pname==null) return;

        if(pname.equals(context.getPackageName())) return;

        // Only ACTION_PACKAGE_FULLY_REMOVED triggers cleanup; other actions return without
        // changes.
        if(i.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Fall back to the built-in icons when the active icon pack was uninstalled
            if (pname.equals(prefs.getString("ICONPACKPACKAGE", "g.app.gl.al"))) {
                prefs.edit().putBoolean("ICONPACK", false).putString("ICONPACKPACKAGE", "g.app.gl.al").putString("ICONPACKPACKAGELABEL", "Default").apply();
            }
            // A failure in any table stops the remaining deletes but is swallowed, so onReceive
            // still closes the databases and finishes the broadcast.
            try {
                deleteAppEntries(pname);
            } catch (Exception ignored) {
            }
        }
    }

    private void deleteAppEntries(String pname) {
        removeGestures(pname);

        widgetDb.execSQL("DELETE FROM widgetdrawer WHERE pname=?", new Object[]{pname});
        hideDb.execSQL("DELETE FROM hide WHERE name=?", new Object[]{pname});
        lockDb.execSQL("DELETE FROM lockedapps WHERE name=?", new Object[]{pname});
        swipeDb.execSQL("DELETE FROM swipe WHERE pname=?", new Object[]{pname});
        viewDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{pname});

        // Column 0 of each membership row is read as the id of a folder holding the package; the
        // ids are gathered before the delete below removes those rows.
        Cursor c1 = folderDb.rawQuery("SELECT * FROM folderapps WHERE pname=?", new String[]{pname});
        List<String> container = new ArrayList<>();
        while (c1.moveToNext()){
            container.add(c1.getString(0));
        }
        c1.close();
        folderDb.execSQL("DELETE FROM folderapps WHERE pname=?", new Object[]{pname});

        // Folders are checked only after the package's rows are gone, so a folder whose last
        // member was this package now counts as empty.
        for(String folderid:container){
            removeFromFolders(folderid);
        }
    }

    private void closeDatabases() {
        swipeDb.close();
        folderDb.close();
        viewDb.close();
        hideDb.close();
        lockDb.close();
        widgetDb.close();
    }

    // Deletes a folder that has become empty, then walks up to the folders containing it
    private boolean removeFromFolders(String folderid) {
        boolean isParentFolder;
        try {
            // Any row with this id means the folder still has members. Example: app A was the only
            // member of folder 5, which sits alone in folder 9; once A's row is deleted this query
            // finds nothing for 5, so 5 and its row in 9 are deleted, and the recursion on 9
            // deletes 9 too.
            Cursor c2 = folderDb.rawQuery("SELECT * FROM folderapps WHERE id=" + folderid, null);
            isParentFolder = c2.getCount() >= 1;
            if(!isParentFolder) {
                c2.close();
                removeGestures(folderid);
                // Rows where the folder itself is a member name its parents, which are collected
                // before those rows are deleted.
                Cursor c1 = folderDb.rawQuery("SELECT * FROM folderapps WHERE pname=?", new String[]{folderid});
                List<String> container = new ArrayList<>();
                while (c1.moveToNext()){
                    container.add(c1.getString(0));
                }
                c1.close();
                folderDb.execSQL("DELETE FROM folderapps WHERE pname=?", new Object[]{folderid});
                folderDb.execSQL("DELETE FROM folderapps WHERE id=" + folderid);
                folderDb.execSQL("DELETE FROM folder WHERE id=" + folderid);
                viewDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{folderid});
                for(String parentFolderId:container){
                    removeFromFolders(parentFolderId);
                }
                return true;
            }
            // A non-empty folder is kept, but its parents are still visited; they still contain
            // it, so nothing above is deleted.
            Cursor c1 = folderDb.rawQuery("SELECT * FROM folderapps WHERE pname=?", new String[]{folderid});
            List<String> container = new ArrayList<>();
            while (c1.moveToNext()){
                container.add(c1.getString(0));
            }
            c1.close();
            for(String parentFolderId:container){
                removeFromFolders(parentFolderId);
            }
            c2.close();
        } catch (Exception ignore) {
        }
        return false;
    }

    private void removeGestures(final String pname) {
        new Thread(new Runnable()  {
            @Override
            public void run() {
                // The threads take turns with the file, so no save drops another's edits.
                synchronized (AppsController.class) {
                try {
                    // Gesture entry names mark a target as [!na]name[!cln]; any entry containing
                    // that marker refers to the removed package or folder.
                    String entryName = "[!na]"+pname+"[!cln]";
                    final File storePath = context.getExternalFilesDir(null);
                    GestureLibrary library = GestureLibraries.fromFile(storePath + "/geshome");
                    if (library.load()) {
                        ArrayList<String> entries = new ArrayList<>(library.getGestureEntries());
                        for (String entry : entries) {
                            if (entry.contains(entryName)){
                                // Entries tagged as app or shortcut launches lose the gesture
                                // entirely; other entries are renamed to the text before " / ".
                                if (entry.contains("/OnApp?!/") || entry.contains("/OnShortcut?!")) {
                                    library.removeEntry(entry);
                                } else {
                                    // Keep the gesture but strip the removed target from its entry name
                                    ArrayList<Gesture> gestures = library.getGestures(entry);
                                    for (Gesture gesture : gestures) {
                                        library.removeEntry(entry);
                                        // If the name has no " / ", substring throws and the catch
                                        // skips the save, leaving the file unchanged.
                                        library.addGesture(entry.substring(0, entry.indexOf(" / ")), gesture);
                                    }
                                }
                            }
                        }
                        library.save();
                    }
                } catch (Exception ignore) {
                }
                }
            }
        }).start();
    }

    @Override public void onReceive(Context context, final Intent intent) {
        try {
            // Only handled here while the launcher itself is not loaded
            if(HomeActivity.prefs==null) {
                this.context = context;
                // goAsync keeps the broadcast alive after onReceive returns, until finish is
                // called at the end of the background work.
                final PendingResult pendingResult = goAsync();
                AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        openDatabases();
                        handlePackageRemoved(intent);
                        closeDatabases();
                        pendingResult.finish();
                        return "Completed";
                    }
                };
                asyncTask.execute();
            }
        } catch (Exception ignore) { }
    }
}
