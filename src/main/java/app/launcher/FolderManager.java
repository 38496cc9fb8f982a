/*
 * Builds the launcher's list of entries by reading folders and their contents from the database
 * and merging them into the shared lists held in AppData. Each folder row becomes a ContactEntry
 * with an icon from FolderIconBuilder. A folder that gets no icon is deleted, along with
 * everything nested under it. The pname and class pairs of entries placed in folders are then
 * loaded, so those entries can be kept off the visible list. Finally the favorites list is
 * cleaned, sorted and prefixed with the folders, and AppData.shortcuts and AppData.itemCount are
 * rebuilt from it, all within the constructor in that fixed order.
 */
package app.launcher;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class FolderManager {

    /**
     * Folder entries built by loadFolders and sorted by name; buildAppList puts them at the head
     * of the favorites list.
     */
    private List<ContactEntry> folderItems;
    /**
     * Filled row by row together with folderAppPnames, so index i in both lists comes from the
     * same folderapps row.
     */
    private List<String> folderAppClasses;
    private List<String> folderAppPnames;

    /**
     * The order matters: buildAppList reads folderItems and both folderapps lists, so both loaders
     * must run before it.
     */
    FolderManager(Context context) {
        loadFolders(context);
        loadFolderApps();
        buildAppList();
    }

    private void loadFolderApps() {
        //Entries placed in folders; these are hidden from the main list
        folderAppPnames = null;
        folderAppClasses = null;
        folderAppPnames = new ArrayList<>();
        folderAppClasses = new ArrayList<>();
        // Column 1 is read as the entry's pname and column 2 as its activity class, one pair per row.
        Cursor cur = AppData.writeDb.rawQuery("SELECT * FROM folderapps", null);
        while (cur.moveToNext()) {
            folderAppPnames.add(cur.getString(1));
            folderAppClasses.add(cur.getString(2));
        }
        cur.close();
    }

    private void loadFolders(Context context) {
        folderItems = null;
        folderItems = new ArrayList<>();
        AppData.items = null;
        AppData.items = new ArrayList<>();
        // Column 0 is the folder id and column 1 its display name; with no rows the method returns
        // early and folderItems stays empty.
        Cursor cur = AppData.writeDb.rawQuery("SELECT * FROM folder", null);
        if (cur.getCount() < 1) {
            cur.close();
            return;
        }
        FolderIconBuilder fIcon = new FolderIconBuilder();
        while (cur.moveToNext()) {
            ContactEntry fItem = new ContactEntry();
            // The id is kept as text in number, and that same string is the pname key used in
            // folderapps and quick and in the gesture cleanup.
            fItem.number = String.valueOf(cur.getInt(0));
            fItem.source = "g.glauncher.folder";
            fItem.icon = fIcon.getFolderIcon(fItem.number, context).icon;
            if (fItem.icon == null) {
                //Folder has no icon. Removing it.
                AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=" + fItem.number);
                AppData.writeDb.execSQL("DELETE FROM folder WHERE id=" + fItem.number);
                AppData.viewDb.execSQL("DELETE FROM quick WHERE pname='" + fItem.number + "'");
                HomeActivity.cleanGestureEntries(context, fItem.number);

                //Check apps included in the removed folder and clean them
                Cursor inc = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE pname='" + fItem.number + "'", null);
                List<String> incl = new ArrayList<>();
                while (inc.moveToNext()) {
                    incl.add(inc.getString(0));
                }
                inc.close();
                AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname='" + fItem.number + "'");
                for (String s : incl) {
                    cleanFolderEntries(context, s);
                }
            } else {
                fItem.appIcon = fItem.icon;
                fItem.displayName = cur.getString(1);
                folderItems.add(fItem);
            }
        }
        cur.close();

        List<AppData.CachedItem> fFolder = new ArrayList<>();
        for (AppData.CachedItem f : AppData.items) {
            if (f.icon == null) {
                fFolder.add(f);
            }
        }
        AppData.items.removeAll(fFolder);

        // Case-insensitive name order, e.g. "games" before "Work"; this is the order the folders
        // take at the top of the list.
        Collections.sort(folderItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ContactEntry app1 = (ContactEntry) o1;
                ContactEntry app2 = (ContactEntry) o2;
                return app1.displayName.compareToIgnoreCase(app2.displayName);
            }
        });
    }

    /**
     * Walks the tree under id recursively. When folderapps has no row with this id, the id is
     * treated as a folder to remove: its gesture entries, child rows, own rows and quick entry are
     * deleted, each child is cleaned the same way, and true is returned. When such a row exists,
     * only the children are visited and false is returned. Any exception stops the walk and also
     * yields false.
     */
    private boolean cleanFolderEntries(Context context, String id) {
        try {
            Cursor cur = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE id=" + id, null);
            if (cur.getCount() < 1) {
                cur.close();
                HomeActivity.cleanGestureEntries(context, id);
                Cursor inc = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE pname='" + id + "'", null);
                List<String> incl = new ArrayList<>();
                while (inc.moveToNext()) {
                    incl.add(inc.getString(0));
                }
                inc.close();
                AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname='" + id + "'");
                AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=" + id);
                AppData.writeDb.execSQL("DELETE FROM folder WHERE id=" + id);
                AppData.viewDb.execSQL("DELETE FROM quick WHERE pname='" + id + "'");
                for (String s : incl) {
                    cleanFolderEntries(context, s);
                }
                return true;
            } else {
                Cursor inc = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE pname='" + id + "'", null);
                List<String> incl = new ArrayList<>();
                while (inc.moveToNext()) {
                    incl.add(inc.getString(0));
                }
                inc.close();
                for (String s : incl) {
                    cleanFolderEntries(context, s);
                }
            }
            cur.close();
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean isFolderApp(String number, String source) {
        // Each list is checked on its own: true when number is among the pnames and source is
        // among the classes, even if the two came from different rows.
        return folderAppPnames.contains(number) && folderAppClasses.contains(source);
    }

    private void buildAppList() {
        //Removing old entries if any
        List<ContactEntry> toRemove = new ArrayList<>();
        for (ContactEntry e : AppData.favorites) {
            if (e.source.equals("g.glauncher.folder")) {
                toRemove.add(e);
            }
        }
        AppData.favorites.removeAll(toRemove);
        // hiddenApps is taken out and re-added only when showAll is set, so those entries appear
        // at most once.
        AppData.favorites.removeAll(AppData.hiddenApps);
        if (AppData.showAll) {
            AppData.favorites.addAll(AppData.hiddenApps);
        }
        //Sort all items by name
        Collections.sort(AppData.favorites, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ContactEntry app1 = (ContactEntry) o1;
                ContactEntry app2 = (ContactEntry) o2;
                return app1.displayName.compareToIgnoreCase(app2.displayName);
            }
        });
        Collections.sort(AppData.hiddenApps, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ContactEntry app1 = (ContactEntry) o1;
                ContactEntry app2 = (ContactEntry) o2;
                return app1.displayName.compareToIgnoreCase(app2.displayName);
            }
        });

        //Insert folders at beginning of list
        int loc = 0;
        for (ContactEntry folder : folderItems) {
            AppData.favorites.add(loc, folder);
            loc = loc + 1;
        }
        //Leave out apps that are inside folders
        AppData.itemCount = 0;
        AppData.shortcuts = null;
        AppData.shortcuts = new ArrayList<>();
        for (ContactEntry app : AppData.favorites) {
            if (!isFolderApp(app.number, app.source)) {
                if (app.source.equals("g.glauncher.folder"))
                    AppData.itemCount++;
                AppData.shortcuts.add(app);
            }
        }
    }

}
