package app.launcher;

import android.animation.AnimatorSet;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.pattern.MaterialLockView;
import app.gl.image.PageFragment;
import g.app.gl.widget.listener.ItemClickListener;
import g.app.gl.widget.listener.ItemLongClickListener;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends android.support.v4.app.FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener, GestureHandler.Callback, QuickActionHandler.ActionCallback, IconRenderer.WidgetSwipeListener, OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener, ConfirmDialog.ConfirmListener {

    public static SharedPreferences prefs;
    private static ImageView[] dockIcons;
    private View bottomBarView;
    private View bottomBar2;
    private View statusBar;
    private boolean dockReady;
    private SQLiteDatabase swipeDb;
    private SQLiteDatabase widgetDb;
    private SQLiteDatabase ownerDb;
    private SQLiteDatabase createDb;
    private int screenWidth;
    private int screenHeight;
    private String folderName = "Unnamed";
    private ViewGroup drawerContainer;
    private TextView codeField;
    private LinearLayout dockLayout;
    private boolean isDockShown;
    private int statusBarHeight;
    private RelativeLayout mainLayout;
    private LinearLayout drawerLayout;
    private RelativeLayout infoLayout;
    private Animation fadeAnim;
    private TextView titleView;
    private View dividerView;
    private GridView appGrid;
    private GridView mainGrid;
    private MaterialLockView lockView;
    private boolean flagReady = false;
    private static final String[] quickKeys = {"quick1", "quick2", "quick3", "quick4", "quick5", "quick6", "quick7", "quick8"};
    private static String debugTag = "debug h";
    private static boolean selectionMode;
    private static boolean dropPending;
    private static boolean isFirstStart = true;
    private int[] animIds = {R.anim.zoom_out, R.anim.appslist_from_bottom};
    private int[] animIds2 = {R.anim.zoom_in, R.anim.appslist_to_bottom};
    private boolean dragging = false;
    private Rect tempRect = new Rect();
    private int hintColor;
    private ViewGroup bottomContainer;
    private ViewGroup folderView;
    ViewGroup contentView;
    private DrawerLayout drawerLayout2;
    private LinearLayout dockLayout2;
    private LinearLayout rowLayout;
    private OpaqueColourPicker colorPicker;
    private AnimatorSet animatorSet;
    private GestureLibrary gestureLibrary2;
    private GestureLibrary gestureLibrary;
    private GestureOverlayView gestureOverlay;
    private GestureHandler appWidgetAdapter;
    private ViewGroup container;
    private List<ContactEntry> allApps;
    private List<ContactEntry> entryList;
    private List<View> childViews;
    private List<View> itemViews;
    private Drawable cachedDrawable;
    private ViewGroup.LayoutParams layoutParams;
    private Runnable afterLoad;
    private Runnable hideTask;
    private static boolean firstRun = true;
    private final int MAX_ITEMS;

    private class DragStartListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long j) {
            checkHomeLocked();

            draggedApp = allApps.get(position);
            LinearLayout linearLayout = (LinearLayout) view;
            // The clip carries "toquick" under the label "TYPE", and the pressed view goes along
            // as local state.
            ClipData newPlainText = ClipData.newPlainText("TYPE", "toquick");
            dragging = false;
            dragShadow = new View.DragShadowBuilder(linearLayout.getChildAt(0));
            showBottomBar();

            // startDragAndDrop exists only from API 24. Older releases use startDrag with the same
            // arguments.
            if (Build.VERSION.SDK_INT < 24)
                view.startDrag(newPlainText, dragShadow, view, 0);
            else
                view.startDragAndDrop(newPlainText, dragShadow, view, 0);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    private class QuickClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                // A slot without a drawable is empty. It only clears isClickAnimated and launches
                // nothing.
                if (((ImageView) ((LinearLayout) view).getChildAt(0)).getDrawable() == null) {
                    isClickAnimated = false;
                } else {
                    view.clearAnimation();
                    // The view tag is the slot id. Only the first matching row is launched, and
                    // any exception is dropped silently.
                    Cursor rawQuery = AppData.readDb.rawQuery("SELECT * FROM quick WHERE id=?", new String[]{view.getTag().toString()});
                    if (rawQuery.getCount() > 0) {
                        if (rawQuery.moveToNext())
                            launchApp(rawQuery.getString(1), rawQuery.getString(2));
                    }
                    rawQuery.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private class PressAnimationListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Only ACTION_DOWN starts the press animation. Returning false lets click and
            // long-click handling still run.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN)
                return false;
            if (view instanceof LinearLayout) {
                // A LinearLayout with no icon drawable is not animated. Any other view must be a
                // ViewGroup, and its first child is animated instead.
                if (((ImageView) ((LinearLayout) view).getChildAt(0)).getDrawable() == null) {
                    isClickAnimated = false;
                    return false;
                } else
                    isClickAnimated = true;
            } else
                view = ((ViewGroup) view).getChildAt(0);

            view.startAnimation(pressAnimation);
            return false;
        }
    }

    private class TouchFlagListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // On ACTION_DOWN, img_profile sets dialogShowing, mainGridView sets gridTouched, and
            // any other view sets destroyed. The event is never consumed.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                int id = view.getId();
                if (id != R.id.img_profile) {
                    if (id != R.id.mainGridView)
                        destroyed = true;
                    else
                        gridTouched = true;
                } else
                    dialogShowing = true;
            }
            return false;
        }
    }

    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {

        TouchTracker() {}

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            // touchActive stays true from a DOWN until the next UP, and other actions leave it
            // unchanged. false is always returned.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                touchActive = false;
                return false;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                touchActive = true;

            return false;
        }
    }

    // Clears stored data and writes default settings for the current screen size.
    private void resetDatabase() {
        SQLiteDatabase passwordDatabase = openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);
        createDb.execSQL("DELETE FROM createla");
        passwordDatabase.execSQL("DELETE FROM passwordpattern");
        passwordDatabase.execSQL("DELETE FROM theme");
        ownerDb.execSQL("DELETE FROM locked");
        ownerDb.execSQL("DELETE FROM owner");
        AppData.writeDb.execSQL("DELETE FROM folder");
        AppData.writeDb.execSQL("DELETE FROM folderapps");
        swipeDb.execSQL("DELETE FROM swipe");
        prefs.edit()
                .putBoolean("ISNAVINDISP", hasNavBar())
                .commit();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("VERSION", getString(R.string.version_code));
        edit.putInt("NAVHEIGHT", getNavigationBarHeight());
        edit.putInt("LOCKBOTTOM", getNavigationBarHeight() + dpToPx(10));
        edit.putInt("STATUSHEIGHT", getStatusBarHeight());
        edit.putInt("WIDTH", screenWidth);
        edit.putInt("HEIGHT", screenHeight);
        edit.putInt("DPVAL", dpToPx(1));
        // Install time and BECOMEFREE are written only when no install time is stored yet, so a
        // reset keeps the first value.
        if (prefs.getLong("INSTALLTIMEMLS", 0) == 0) {
            edit.putLong("INSTALLTIMEMLS", System.currentTimeMillis());
            edit.putBoolean("BECOMEFREE", false);
        }
        int oneCellHeight = dpToPx(45);
        edit.putInt("HEIGHTONECELL", oneCellHeight);
        // This counts how many one-cell rows fit in half the space below the status bar. For
        // example, (2000 - 75) / 2 / 135 = 7 with integer division.
        edit.putInt("MAXNOHW", (screenHeight - getStatusBarHeight()) / 2 / oneCellHeight);
        edit.putInt("WIDTHONECELL", screenWidth / 4);
        edit.putInt("WIDTHTOFPAGE", screenWidth - dpToPx(16));
        // Heights above 1300 px give 7 rows and heights above 1000 give 6. Heights from 501 to
        // 1000 give 5, and anything lower gives 4.
        int rowCount = screenHeight > 1300 ? 7 : (screenHeight > 1000) ? 6 : (screenHeight > 800 || screenHeight > 500) ? 5 : 4;
        // Widths above 1000 px give 5 columns, widths above 350 give 4, and narrower screens give
        // 3.
        int columnCount = screenWidth > 1000 ? 5 : (screenWidth > 800 || screenWidth > 350) ? 4 : 3;
        // The page height excludes the status bar, the navigation bar and a fixed 74 dp band.
        int pageHeight = screenHeight - (getStatusBarHeight() + dpToPx(74) + getNavigationBarHeight());
        edit.putInt("HEIGHTOFPAGE", pageHeight);
        // Each boundary between rows takes a 2 dp gap before the height is shared. With 7 rows,
        // dpToPx(12) is removed before dividing by 7.
        int cellHeight = (pageHeight - dpToPx((rowCount - 1) * 2)) / rowCount;
        // The integer division runs before the float step. A 257 px cell gives 257/10 = 25, times
        // 6 = 150, and 150 / 1.3 = 115 px for the image, which leaves 142 px for text.
        int imageHeight = (int) ((((cellHeight / 10) * 6)) / 1.3);
        int textHeight = cellHeight - imageHeight;
        // There is one 2 dp gap per column plus one extra. For example, 1080 px wide with 5
        // columns and a 36 px total gap gives (1080 - 36) / 5 = 208 px.
        int textWidth = (screenWidth - dpToPx((columnCount + 1) * 2)) / columnCount;
        edit.putInt("IMGHEIGHT", imageHeight);
        edit.putInt("TXTHEIGHT", textHeight);
        edit.putInt("TXTWIDTH", textWidth);
        edit.putInt("TXTSIZE", 10);
        edit.putInt("TXTCLR", -1);
        edit.putInt("COLUMNNO", columnCount);
        edit.putInt("ROWNO", rowCount);
        edit.putString("OWNERNAME", getString(R.string.owner));
        edit.putString("GUESTNAME", getString(R.string.guest));
        edit.putInt("FOLDERIMGHEIGHT", imageHeight);
        edit.putInt("FOLDERTXTWIDTH", screenWidth / columnCount);
        edit.putInt("FOLDERTXTSIZE", 10);
        edit.putInt("FOLDERCLNNO", columnCount);
        edit.putInt("FOLDERTXTHEIGHT", textHeight);
        edit.putInt("HIDEDIMGHEIGHT", imageHeight);
        edit.putInt("HIDEDTXTWIDTH", screenWidth / columnCount);
        edit.putInt("HIDEDTXTHEIGHT", measureTextHeight(14) * 3);
        edit.putInt("HIDEDCLNNO", columnCount);
        edit.putInt("GESIMGHEIGHT", imageHeight);
        edit.putInt("GESTXTHEIGHT", textHeight);
        edit.putInt("GESTXTWIDTH", screenWidth / 4);
        edit.putInt("GESTXTSIZE", 10);
        edit.putInt("GESCOLUMNNO", 2);
        edit.putInt("GESTXTCLR", -1);
        edit.putInt("HOMEGESWIDTH", dpToPx(5));
        edit.putInt("DALERTTITLECLR", -16777216);
        edit.putInt("DALERTTXTCLR", -16777216);
        edit.putInt("DALERTBTNCLR", -16777216);
        edit.putInt("DALERTICCLR", -16777216);
        edit.putInt("DALERTTHEME", 5);
        edit.putInt("DALERTBKCLR", -394759);
        edit.putInt("DRAWERCLR", 16777215);
        edit.putInt("BACKALPHAWALL", 50);
        edit.putBoolean("CARDBKGRND", false);
        edit.putInt("CARDBKGRNDCLR", -1);
        edit.putInt("APPSCOLR", -1);
        edit.putBoolean("SHOWSTATUS", true);
        edit.putBoolean("VIBRATEPATTERN", false);
        edit.putInt("ICONCOLR", -16777216);
        edit.putInt("DICONCOLR", -16777216);
        edit.putBoolean("CUSTOMHDRAWER", false);
        edit.putBoolean("HIDEDOPENGEST", true);
        edit.putBoolean("HIDEDOPENSWIPE", true);
        edit.putBoolean("HIDEDSHOWWIDGET", false);
        edit.putInt("WIDGETDRAWERTXT", -1);
        edit.commit();
        saveDockSettings();
        ownerDb.execSQL("INSERT INTO locked VALUES(0);");
        ownerDb.execSQL("INSERT INTO owner VALUES(0);");
        passwordDatabase.execSQL("INSERT INTO passwordpattern VALUES(0,0);");
        // The last theme column repeats the LOCKBOTTOM value stored above: navigation bar height
        // plus 10 dp.
        passwordDatabase.execSQL("INSERT INTO theme VALUES(1,0," + (getNavigationBarHeight() + dpToPx(10)) + ");");
        createDb.execSQL("INSERT INTO createla VALUES(1);");

        AppData.readDb.execSQL("INSERT INTO quick VALUES('quick3','com.android.vending','com.android.vending.AssetBrowserActivity');");
        // Each swipe row written here pairs with a "...cna" preference written below. Both must
        // name the same action.
        swipeDb.execSQL("INSERT INTO swipe VALUES('doubletap','g.app.gl.al','g.app.gl.al.CONTACT');");
        prefs.edit()
                .putString("doubletapcna", "g.app.gl.al.CONTACT")
                .putString("doubletap", getString(R.string.contact_mode_small))
                .putString("longclickcna", "g.app.gl.al.OPTIONS")
                .putString("longclick", getString(R.string.show_option))
                .putString("swipeupcna", "g.app.gl.al.HomeActivity.AllApps")
                .putString("swipeup", getString(R.string.app_drawer))
                .putBoolean("DoubleLongSwipe", true)
                .commit();

        swipeDb.execSQL("INSERT INTO swipe VALUES('longclick','g.app.gl.al','g.app.gl.al.OPTIONS');");
        swipeDb.execSQL("INSERT INTO swipe VALUES('swipeup','g.app.gl.al','g.app.gl.al.HomeActivity.AllApps');");
        // Only "true" migrates gestures. "false" and any other value close createDb and just show
        // a toast, so createDb is closed once such a reset returns.
        switch (getFreeSpaceState()) {
            case "true":
                migrateGestures();
                break;
            case "false":
                if (createDb != null)
                    createDb.close();
                showToast(R.string.free_up_memory_and_restart);
                break;
            default:
                if (createDb != null)
                    createDb.close();
                showToast(R.string.mount_media_if_not_mounted_and_restart_for_save_ges);
                break;
        }
        passwordDatabase.close();
    }

    private void applyStatusBarVisibility() {
        int paddingTop;
        if (prefs.getBoolean("SHOWSTATUS", true)) {
            showSystemUi();
            // This uses the height stored at reset and falls back to a live measurement when none
            // is stored.
            paddingTop = prefs.getInt("STATUSHEIGHT", getStatusBarHeight());
        } else {
            hideSystemUi();
            paddingTop = 0;
        }
        applyNavMargins(paddingTop);
        applyNavBarVisibility();
    }

    private void hideSystemUi() {
        // Sticky immersive mode lets a swipe show the bars briefly without clearing these flags.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Flag 1024 is set here and cleared by showSystemUi, so the two methods must stay in step.
        getWindow().setFlags(1024, 1024);
    }

    private void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().clearFlags(1024);
    }

    private void setupListeners() {
        AppData.prefListener = null;
        AppData.prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
                applyPreference(str);
            }
        };

        // SharedPreferences keeps change listeners only through weak references, so the listener
        // is held in AppData.prefListener to stay registered.
        prefs.unregisterOnSharedPreferenceChangeListener(AppData.prefListener);
        prefs.registerOnSharedPreferenceChangeListener(AppData.prefListener);
        AppData.eventRouter = null;
        AppData.emptyCallback = null;
        AppData.longClickHandler = null;
        AppData.clickHandler = null;
        AppData.eventRouter = new SettingsLauncher() {
            @Override
            public void openNetworkSettings() {
                if (prefs.getBoolean("CHNGEUSERONLOCK", true)) {
                    if (AppData.showAll) {
                        ownerDb.execSQL("UPDATE owner SET no=0");
                        AppData.showAll = false;
                        refreshLayout2();
                    }
                }
            }

            @Override
            public void startIntent(Intent intent) {
                AppData.favorites = null;
                try {
                    loadAppsAsync();
                    gestureLibrary2 = GestureLibraries.fromFile(getExternalFilesDir(null) + "/geshome");
                    gestureLibrary2.load();
                } catch (Exception ex) {
                    restartApp();
                }
            }

            @Override
            public void openDisplaySettings() {
                setupWallpaperAndColors();
            }

            @Override
            public void startIntentForResult(Intent intent) {
                handlePackageEvent(intent);
            }

            @Override
            public void openSoundSettings() {
                // On the first run afterLoad is posted; after that, hideTask is posted.
                runOnUiThread(firstRun ? afterLoad : hideTask);
            }

            @Override
            public void openBatterySettings() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetSearchState();
                    }
                });
            }

            @Override
            public void openLocationSettings() {
                dismissFolder();
                rebuildAppList(true);
            }

            @Override
            public void openAppSettings() {
                flagReady = true;
            }

            @Override
            public void openSecuritySettings() {
                dismissFolder();
                // Enabled folders are gathered first and removed afterwards. Removing from
                // AppData.items inside its own loop would throw ConcurrentModificationException.
                List<AppData.CachedItem> list = new ArrayList();
                if (AppData.items == null) {
                    return;
                }
                for (AppData.CachedItem cachedFolder : AppData.items) {
                    if (cachedFolder.enabled) {
                        list.add(cachedFolder);
                    }
                }
                AppData.items.removeAll(list);
                FolderIconBuilder folderIconBuilder = new FolderIconBuilder();
                for (AppData.CachedItem cachedFolder2 : list) {
                    // Each enabled folder key must resolve to an entry through findAppEntry before
                    // its icon is replaced.
                    ContactEntry findAppEntry = findAppEntry(cachedFolder2.key, "g.glauncher.folder");
                    findAppEntry.icon = folderIconBuilder.getFolderIcon(cachedFolder2.key, HomeActivity.this).icon;
                    findAppEntry.appIcon = findAppEntry.icon;
                }
                rebuildAppList(false);
                reinitLayout();
            }
        };
        AppData.emptyCallback = new PageFragment.Callback() {
            @Override
            public void onEmpty() {
                reloadPages();
            }
        };
        AppData.longClickHandler = new ItemLongClickListener.LongClickHandler() {
            @Override
            public boolean onItemLongClicked(ContactEntry contactEntry, View view) {
                return toggleSelection(contactEntry, view);
            }
        };
        AppData.clickHandler = new ItemClickListener.ClickHandler() {
            @Override
            public void onItemClicked(ContactEntry contactEntry, View view) {
                toggleSelection2(contactEntry, view);
            }
        };
        initLibrary();
    }

    private void refreshAppList() {
        int size = AppData.pinned.size();
        List<ContactEntry> arrayList = new ArrayList();
        for (int i = 0; i < size; i++) {
            ContactEntry contactEntry = AppData.pinned.get(i);
            // Selected pinned entries are kept and unhidden. Every other entry is dropped from
            // AppData.pinned.
            if (contactEntry.selected) {
                contactEntry.hidden = false;
            } else {
                arrayList.add(contactEntry);
            }
        }
        AppData.pinned.removeAll(arrayList);
        // When the chosen icon pack is this app's own package, icons revert to appIcon. Folder
        // entries keep their generated icon.
        if (prefs.getString("ICONPACKPACKAGE", "g.app.gl.al").equals(getPackageName())) {
            int size2 = AppData.favorites.size();
            for (int i = 0; i < size2; i++) {
                ContactEntry contactEntry2 = AppData.favorites.get(i);
                if (!contactEntry2.source.equals("g.glauncher.folder")) {
                    contactEntry2.icon = contactEntry2.appIcon;
                }
            }
            int size3 = AppData.allShortcuts.size();
            for (int i2 = 0; i2 < size3; i2++) {
                ContactEntry contactEntry3 = AppData.allShortcuts.get(i2);
                if (!contactEntry3.source.equals("g.glauncher.folder")) {
                    contactEntry3.icon = contactEntry3.appIcon;
                }
            }
        } else {
            // Otherwise AppData.version is recomputed before a new IconPackLoader replaces the
            // cleared monitor.
            AppData.iconPack = null;
            loadIconScale();
            AppData.iconPack = new IconPackLoader(this);
        }
        processFolders();
    }

    private void processFolders() {
        // AppData.items must not be null here. All cached folders are taken out and their icons
        // rebuilt.
        List<AppData.CachedItem> list = new ArrayList(AppData.items);
        AppData.items.removeAll(list);
        FolderIconBuilder folderIconBuilder = new FolderIconBuilder();
        for (AppData.CachedItem cachedFolder : list) {
            ContactEntry findAppEntry = findAppEntry(cachedFolder.key, "g.glauncher.folder");
            findAppEntry.icon = folderIconBuilder.getFolderIcon(cachedFolder.key, HomeActivity.this).icon;
            findAppEntry.appIcon = findAppEntry.icon;
        }
        rebuildAppList(false);
        reinitLayout();
    }

    private void refreshAll() {
        dismissFolder();
        refreshAppList();
    }

    private void loadIconScale() {
        try {
            int iconFactor = prefs.getInt("ICONPACKICONFACTOR", 1);
            float scale = 1.0f;
            // Factor 0 scales by 0.7, factor 2 by 1.8, and any other value by 1.0. A 144 px icon
            // at factor 0 gives 100 px.
            if (iconFactor == 0) {
                scale = 0.7f;
            } else if (iconFactor == 2) {
                scale = 1.8f;
            }
            AppData.version = (int) (getPackageManager().getDrawable(getPackageName(), R.mipmap.ic_launcher, null).getIntrinsicHeight() * scale);
        } catch (Exception ignored) {
            // If the launcher icon cannot be read, the size falls back to screen width over 5.5,
            // for example 1080 / 5.5 = 196 px.
            AppData.version = (int) (((float) screenWidth) / 5.5f);
        }
    }

    private void initScreenMetrics() {
        // The real size includes the system bar area, so these values cover the whole display.
        Point point = getRealDisplaySize();
        screenWidth = point.x;
        screenHeight = point.y;
        checkVersionAndMigrate();
        setupListeners();
        statusBarHeight = dpToPx(58);
    }

    private void createFolderFromPending() {
        // placeholder is cleared even when there are no cached folders to process.
        AppData.placeholder = null;
        if (AppData.items == null) {
            return;
        }
        if (AppData.items.size() < 1) {
            return;
        }
        // The FolderManager is built only for its constructor's effects; the instance is not kept.
        new FolderManager(this);
        rebuildAppList(false);
        reinitLayout();
    }

    private void reloadIfNeeded() {
        if (isCompactLayout())
            selectSection(AppData.currentTag, false);
    }

    private void applyDockColor() {
        if (prefs.getBoolean("DOCK", true)) {
            dockLayout2.setBackgroundColor(prefs.getInt("DOCKCOLOUR", Color.TRANSPARENT));
        }
    }

    private void updateDockVisibility() {
        if (prefs.getBoolean("DOCK", true)) {
            dockLayout2.setVisibility(View.VISIBLE);
            dockLayout2.setBackgroundColor(prefs.getInt("DOCKCOLOUR", Color.TRANSPARENT));
        } else {
            dockLayout2.setVisibility(View.GONE);
        }
        updateWidgetMargins();
    }

    private boolean hasNavBar() {
        Point point = getDisplaySize();
        Point real = getRealDisplaySize();
        // A usable size smaller than the real size in either dimension counts as a navigation bar.
        // A side bar in landscape shortens only x.
        if (point.y < real.y)
            return true;
        return point.x < real.x;
    }

    private Point getDisplaySize() {
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        return point;
    }

    private Point getRealDisplaySize() {
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        return point;
    }

    private void applyNavBarVisibility() {
        if (prefs.getBoolean("SHOWSTATUS", true)) {
            if (prefs.getBoolean("ISINVISNAV", true)) {
                // INVISIBLE rather than GONE keeps the views' space in the layout.
                statusBar.setVisibility(View.INVISIBLE);
                bottomBarView.setVisibility(View.INVISIBLE);
            } else {
                statusBar.setVisibility(View.VISIBLE);
                bottomBarView.setVisibility(View.VISIBLE);
                applyBarColors();
            }
        } else {
            if (prefs.getBoolean("ISINVISNAV", true))
                bottomBarView.setVisibility(View.INVISIBLE);
            else {
                bottomBarView.setVisibility(View.VISIBLE);
                bottomBarView.setBackgroundColor(prefs.getInt("NAVBARCLR", Color.BLACK));
            }
            // With the status bar hidden, its view is always invisible, whatever ISINVISNAV says.
            statusBar.setVisibility(View.INVISIBLE);
        }
        updateStatusBarStyle();
    }

    private void applyBarColors() {
        statusBar.setBackgroundColor(prefs.getInt("STATUSBARCLR", Color.BLACK));
        bottomBarView.setBackgroundColor(prefs.getInt("NAVBARCLR", Color.BLACK));
    }

    private void showFreeTrialDialog() {
        showMessageBox(R.drawable.welcome_icon, R.string.free_trial_ends, R.string.goto_gesture_list);
    }

    private void showNoGesDialog() {
        showMessageBox(R.drawable.welcome_icon, R.string.no_ges_detected_is_media_mounted, R.string.got_it);
    }

    /**
     * This also closes the shared AppData handles, so nothing may query them afterwards. createDb
     * is not closed here.
     */
    private void closeDatabases() {
        swipeDb.close();
        AppData.readDb.close();
        AppData.database.close();
        widgetDb.close();
        ownerDb.close();
        AppData.writeDb.close();
    }
}
