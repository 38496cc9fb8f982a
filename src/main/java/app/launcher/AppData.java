/*
 * Holds the launcher's shared state in static fields, so the home screen, its lists, dialogs and
 * settings screens all read and write the same lists, databases, adapters, listeners and receivers
 * without passing them around. There are no methods or initialisers, so every field stays null,
 * zero or false until some other code assigns it. Whoever fills a field must do so before anything
 * reads it, and none of the fields is synchronised.
 */
package app.launcher;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;

import java.util.List;

import app.gl.image.PageFragment;
import g.app.gl.widget.listener.ItemClickListener;
import g.app.gl.widget.listener.ItemLongClickListener;

/** The launcher's global state, shared by the home screen, its lists, dialogs and screens. */
public class AppData {

    /** Icon of a folder or app, cached by its key (folder id or package). */
    public static class CachedItem {
        public Drawable icon;
        public String key;
        public boolean enabled;
    }

    /** Visible apps and folders; hidden apps; apps with a dynamic (calendar) icon. */
    public static List<ContactEntry> favorites, hiddenApps, pinned;
    /** Favorites less the apps that stand in a folder, as the pages show them. */
    public static List<ContactEntry> shortcuts;
    /** Apps queued for hiding. */
    public static List<ContactEntry> appsToHide;
    /**
     * Cache of icons looked up by key; since it is a list and not a map, a lookup has to scan it.
     */
    public static List<CachedItem> items;
    public static int itemCount, iconSize, pageCount;
    public static ArrayAdapter<ContactEntry>[] adapters;
    /** Id of the open folder. */
    public static String currentTag;
    /** Owner mode: hidden apps are shown. */
    public static boolean showAll;
    /** Packages and classes of the hidden apps (HideDB hide.name, hide.cla). */
    public static List<String> hiddenPackages, hiddenActivities;
    /** ViewDB, FlDB and HideDB. */
    public static SQLiteDatabase viewDb, writeDb, hideDb;
    public static WidgetHost widgetHost;
    public static SettingsLauncher eventRouter;
    /**
     * If this listener is registered with SharedPreferences, which holds listeners only weakly,
     * this static reference is what keeps it from being garbage collected.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    public static PageFragment.Callback emptyCallback;
    public static ItemClickListener.ClickHandler clickHandler;
    public static ItemLongClickListener.LongClickHandler longClickHandler;
    public static IconPackLoader iconPack;
    public static Drawable defaultIcon;
    public static Bitmap folderBackground;
    public static BroadcastReceiver screenReceiver, commandReceiver, actionReceiver;
}
