package app.launcher;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.gl.image.CalendarIconLoader;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.WidgetSwipeListener;
import g.app.gl.pattern.MaterialLockView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class HomeActivity extends android.support.v4.app.FragmentActivity implements GestureOverlayView.OnGesturePerformedListener,
        View.OnTouchListener, SwipeGestureListener.SwipeCallback, ActionMenu.ActionCallback, WidgetSwipeListener,
        OpaqueColourPicker.OpaqueColourPickerListener, OptionsMenu.Listener, ConfirmDialog.ConfirmListener {
    private static boolean selectionMode;
    private static boolean dropPending;
    private static String debugTag = "debug h";
    private static int currentPage;
    public static SharedPreferences prefs;
    private static final String[] quickKeys = {
        "quick1", "quick2", "quick3", "quick4", "quick5", "quick6", "quick7", "quick8"
    };
    private ImageView appsListImage;
    private SQLiteDatabase passwordDb;
    private SQLiteDatabase ownerDb;
    private ArrayList<ContactEntry>[] appLists;
    private ViewPager pager;
    private RelativeLayout drawerPanel;
    private SQLiteDatabase createDb;
    private SQLiteDatabase widgetDb;
    private boolean pending;
    private SQLiteDatabase swipeDb;
    private String currentName;
    private MaterialLockView lockView;
    private List<ContactEntry> allApps;
    private Drawable blackBackground;
    private RelativeLayout mainLayout;
    private RelativeLayout infoLayout;
    private LinearLayout pagerIndicator;
    private GridView appGrid;
    private View gridHost;
    private ViewGroup widgetHostAll;
    private LinearLayout widgetDrawerBack;
    private DrawerLayout drawerLayout;
    private String code;
    private View.DragShadowBuilder dragShadow;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private GridView mainGrid;
    private RelativeLayout overlayLayout;
    private TextView emptyText;
    private Animation openAnim;
    private Animation closeAnim;
    private RelativeLayout pagerHost;
    private RelativeLayout animHost;
    private RelativeLayout pageLayout;
    private View statusBar;
    private View navigationBar;
    private ViewGroup.LayoutParams layoutParams;
    private LinearLayout.LayoutParams linearLayoutParams;
    private ViewGroup dragOptions;
    private List<View> dockViews;
    private View action_view;
    private TextView addToDockText;
    private TextView compactDockText;
    private int dockHeight;
    private Animation pressAnimation;
    private LinearLayout dockLayout;
    private ImageView removeIcon;
    private ViewGroup dragOptionView;
    private ImageView dragOptionAppImage;
    private int dockItemCount;
    private HashMap<String, Integer> appIndex;
    private Drawable defaultImage;
    private RelativeLayout homeLayout;
    private TextView contactModeText;
    private TextView userNameText;
    private ImageView profileImage;
    private LinearLayout sideIndex;
    private View dividerView;
    private TextView fastIndexBubble;
    private boolean dockReady;
    ViewGroup optionsHolder;
    ViewGroup optionsView;
    private ViewGroup widgetHost;
    private SwipeGestureListener appWidgetAdapter;
    private GestureOverlayView gestureOverlay;
    private int screenWidth;
    private int screenHeight;
    private ViewGroup container;
    private ContactEntry draggedApp = null;
    private boolean gridTouched = false;
    private boolean touchActive = false;
    private int[] animIds = {
            R.anim.zoom_out,
            R.anim.appslist_from_bottom
    };
    private int[] animIds2 = {
            R.anim.zoom_in,
            R.anim.appslist_to_bottom
    };
    private boolean dragging = false;
    private CalendarIconLoader appLoader = new CalendarIconLoader(this);
    private Rect tempRect = new Rect();
    private final int maxItems;

    private class DragOptionTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN is recorded, to note which view the gesture started on. Returning
            // false lets the view handle the event as usual.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int id = view.getId();
                if (id != R.id.img_profile) {
                    if (id != R.id.mainGridView) {
                        dragOptionTouched = true;
                    } else {
                        gridTouched = true;
                    }
                } else {
                    profileTouched = true;
                }
            }
            return false;
        }
    }

    private class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            checkHomeLocked();
            draggedApp = mainGridApps.get(position);
            LinearLayout layout = (LinearLayout) view;
            // Drop listeners tell this drag apart by the plain-text clip "toquick". The
            // long-pressed view travels as the local state.
            ClipData data = ClipData.newPlainText("TYPE", "toquick");
            dragging = false;
            dragShadow = new View.DragShadowBuilder(layout.getChildAt(0));
            showBottomBar();
            // startDrag was deprecated at API 24 (N), so older devices use it and newer ones use
            // startDragAndDrop, with the same clip, shadow and local state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                view.startDrag(data, dragShadow, view, 0);
            } else {
                view.startDragAndDrop(data, dragShadow, view, 0);
            }
            // Returning true consumes the long press, so no item click follows the drag.
            return true;
        }
    }

    private class ListTouchListener extends RecyclerView.SimpleOnItemTouchListener {
        ListTouchListener() {}

        /**
         * Returns false on every event, so the list keeps handling its own touches. touchActive is
         * true only between ACTION_DOWN and ACTION_UP.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView list, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchActive = false;
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchActive = true;
            }
            return false;
        }
    }

    private class PressAnimationListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the press animates. Returning false leaves clicks and long clicks working.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            
            View targetView;
            if (view instanceof LinearLayout) {
                ImageView icon = (ImageView) ((LinearLayout) view).getChildAt(0);
                // An empty dock slot has no drawable, so it gets no press animation and
                // isClickAnimated is cleared.
                if (icon.getDrawable() == null) {
                    isClickAnimated = false;
                    return false;
                }
                isClickAnimated = true;
                targetView = view;
            } else {
                // Any other view must be a ViewGroup, and its first child is the one that
                // animates.
                targetView = ((ViewGroup) view).getChildAt(0);
            }
            
            targetView.startAnimation(pressAnimation);
            return false;
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes this safe to run on every launch. The handles stored in
     * Databases are shared statically with other classes.
     */
    private void initDatabases() {
        createDb = openOrCreateDatabase("CreateDB", 0, null);
        swipeDb = openOrCreateDatabase("SwipeDB", 0, null);
        AppData.readDb = openOrCreateDatabase("ViewDB", 0, null);
        passwordDb = openOrCreateDatabase("PasswordDB", 0, null);
        AppData.database = openOrCreateDatabase("HideDB", 0, null);
        widgetDb = openOrCreateDatabase("WidgetDB", 0, null);
        ownerDb = openOrCreateDatabase("LockDB", 0, null);
        AppData.writeDb = openOrCreateDatabase("FlDB", 0, null);
        createDb.execSQL("CREATE TABLE IF NOT EXISTS createla(no NUMBER);");
        swipeDb.execSQL("CREATE TABLE IF NOT EXISTS swipe(type VARCHAR,pname VARCHAR,cname VARCHAR);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS password(type NUMBER,no VARCHAR);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS passwordhide(type NUMBER,no VARCHAR);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS passwordpattern(hidep NUMBER,vibra NUMBER);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS theme(adaptive NUMBER,thme NUMBER,bottom NUMBER);");
        AppData.database.execSQL("CREATE TABLE IF NOT EXISTS hide(name VARCHAR,cla VARCHAR);");
        widgetDb.execSQL("CREATE TABLE IF NOT EXISTS widgetdrawer(wiid NUMBER,position NUMBER,height NUMBER,width NUMBER,pname VARCHAR);");
        widgetDb.execSQL("CREATE TABLE IF NOT EXISTS widgetmain(wiid NUMBER,position NUMBER,height NUMBER,width NUMBER,pname VARCHAR);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS lockedapps(name VARCHAR);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS locked(no NUMBER);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS owner(no NUMBER);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS forgot(id NUMBER,question VARCHAR);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS forgotans(answer VARCHAR);");
        AppData.writeDb.execSQL("CREATE TABLE IF NOT EXISTS folder(id INTEGER,name VARCHAR);");
        AppData.writeDb.execSQL("CREATE TABLE IF NOT EXISTS folderapps(id INTEGER,pname VARCHAR,cname VARCHAR);");
        AppData.readDb.execSQL("CREATE TABLE IF NOT EXISTS quick(id VARCHAR,pname VARCHAR,cname VARCHAR);");
        // passwordDb is closed right after its tables exist. Any later use must reopen it.
        passwordDb.close();
    }

    private boolean isProInstalled() {
        try {
            PackageManager installer = getPackageManager();
            // getInstallerPackageName throws IllegalArgumentException when the package is not
            // installed, and it can return null when no installer is recorded. The catch turns
            // both cases into false.
            String initiator = installer.getInstallerPackageName("g.app.augl.auglpro");
            // The package only counts when the Play Store installed it.
            return initiator.equals("com.android.vending");
        } catch (Exception e) {
            return false;
        }
    }

    private void resetProState() {
        // commit() writes synchronously, so the downgraded state is on disk before the message box
        // appears.
        prefs.edit()
            .putBoolean("ISPRO", false)
            .putInt("PAGEANIM", 1)
            .putBoolean("BECOMEFREE", true)
            .commit();
        showMessageBox(R.drawable.aug_pro_icon, R.string.install_pro_again, R.string.go_to_play_store);
    }

    private void checkProStatus() {
        // Only a device already marked pro is checked, so free users pay no PackageManager cost.
        if (prefs.getBoolean("ISPRO", false)) {
            ComponentName cn = new ComponentName("g.app.augl.auglpro", "g.app.augl.auglpro.YesItIsPro");
            try {
                // getActivityInfo throws NameNotFoundException when the component is missing. That
                // path resets through the catch, the same as a failed installer check.
                if (getPackageManager().getActivityInfo(cn, 0) == null || !isProInstalled()) {
                    resetProState();
                }
            } catch (Exception e) {
                resetProState();
            }
        }
    }

    /**
     * Runs for any stored version below 18.
     */
    private void migrateV17Settings() {
        saveDockSettings();
    }

    private void migrateV15Gestures() {
        prefs.getBoolean("ISPRO", false);
        // Always false, so the gestures are never removed.
        if (1 == 0) {
            swipeDb.execSQL("DELETE FROM swipe WHERE type='swipedown2'");
            swipeDb.execSQL("DELETE FROM swipe WHERE type='swipeup2'");
            swipeDb.execSQL("DELETE FROM swipe WHERE type='swipeleft2'");
            swipeDb.execSQL("DELETE FROM swipe WHERE type='swiperight2'");
        }
    }

    private void migrateV10Colors() {
        // THEME 0 gets black header and icon text. Any other theme gets white.
        int defaultColor = prefs.getInt("THEME", 0) == 0 ? Color.BLACK : Color.WHITE;
        prefs.edit()
            .putInt("NAVHEADERTXTCLR", defaultColor)
            .putInt("ICONCOLR", defaultColor)
            .putInt("DICONCOLR", defaultColor)
            .putBoolean("CUSTOMHDRAWER", false)
            .apply();
    }

    private void checkVersionAndMigrate() {
        Cursor cursor2 = createDb.rawQuery("SELECT * FROM createla", null);
        // Two or more rows in createla means first-time setup has finished. An empty table means a
        // fresh install that needs resetting. Exactly one row means gesture data still has to be
        // saved.
        if (cursor2.getCount() >= 2) {
            cursor2.close();
            createDb.close();
            
            // A missing VERSION counts as "7", so an install that never stored one runs every
            // migration below. When the stored version already matches, none of the steps below
            // run, including the default-gesture insert.
            if (prefs.getString("VERSION", "7").equals(getString(R.string.version_code)))
                return;
            
            // Integer.valueOf throws NumberFormatException if VERSION holds anything but digits.
            int installedVersion = Integer.valueOf(prefs.getString("VERSION", "7"));
            
            // The checks are independent rather than else-if, so migrations stack. A stored
            // version of 9 runs all three; 16 runs only the last.
            if (installedVersion < 10) 
                migrateV10Colors();
            if (installedVersion < 15) 
                migrateV15Gestures();
            if (installedVersion < 18) 
                migrateV17Settings();
            
            // The new version is saved before the gesture defaults, so a failure in the block
            // below does not rerun the migrations on the next launch.
            prefs.edit().putString("VERSION", getString(R.string.version_code)).apply();
            
            // The DoubleLongSwipe flag makes these default double-tap and long-click gestures go
            // in once. Without it, every version change would add duplicate swipe rows.
            if (!prefs.getBoolean("DoubleLongSwipe", false)) {
                swipeDb.execSQL("INSERT INTO swipe VALUES('doubletap','g.app.gl.al','g.app.gl.al.CONTACT');");
                prefs.edit()
                    .putString("doubletapcna", "g.app.gl.al.CONTACT")
                    .putString("doubletap", getString(R.string.contact_mode_small))
                    .putString("longclickcna", "g.app.gl.al.OPTIONS")
                    .putString("longclick", getString(R.string.show_option))
                    .putBoolean("DoubleLongSwipe", true)
                    .putString("VERSION", getString(R.string.version_code))
                    .putBoolean("GESTUREINITIALIZED", true)
                    .apply();
                swipeDb.execSQL("INSERT INTO swipe VALUES('longclick','g.app.gl.al','g.app.gl.al.OPTIONS');");
            }
            return;
        } else if (cursor2.getCount() == 0) {
            try {
                resetDatabase();
            } catch (Exception e) {
            }
        } else if (cursor2.getCount() == 1) {
            // getFreeSpaceState returns a string. "true" migrates, "false" means storage is short,
            // and any other value is treated as unmounted media.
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
        }
        cursor2.close();
    }

    private boolean isCompactLayout() {
        return dropPending;
    }

    /**
     * Exceptions are swallowed, so calls made before the text views are bound do nothing. With the
     * menu bar disabled, the selection is cleared instead.
     */
    private void hideMenuBar() {
        try {
            if (isCompactLayout()) {
                compactDockText.setVisibility(View.GONE);
            } else if (prefs.getBoolean("SHOWMENUBAR", true)) {
                addToDockText.setVisibility(View.GONE);
            } else {
                clearSelection();
            }
        } catch (Exception e) {
        }
    }

    private void hideMenuBarAndRefresh() {
        try {
            if (isCompactLayout()) {
                compactDockText.setVisibility(View.GONE);
            } else if (prefs.getBoolean("SHOWMENUBAR", true)) {
                addToDockText.setVisibility(View.GONE);
            }
            refreshLayoutMode();
        } catch (Exception e) {
        }
    }

    private void showMenuBar() {
        try {
            if (isCompactLayout()) {
                compactDockText.setVisibility(View.VISIBLE);
            } else if (prefs.getBoolean("SHOWMENUBAR", true)) {
                addToDockText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A visibility of 0 is View.VISIBLE. With SHOWMENUBAR off, the bar counts as visible, and any
     * exception reports it as hidden.
     */
    private boolean isMenuBarVisible() {
        try {
            if (isCompactLayout()) {
                return compactDockText.getVisibility() == 0;
            }
            return !prefs.getBoolean("SHOWMENUBAR", true) || addToDockText.getVisibility() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private void refreshLayoutMode() {
        // While home is locked, the compact layout always stops here. The normal layout stops only
        // when the menu bar is shown.
        if (checkHomeLocked()) {
            if (isCompactLayout()) {
                compactDockText.setVisibility(View.GONE);
                return;
            }
            addToDockText.setVisibility(View.GONE);
            if (isMenuBarShown()) {
                return;
            }
        }
        
        if (isCompactLayout()) {
            if (isAppsDrawerOpen()) {
                dismissFolder();
            } else {
                dismissFolder();
                restoreDrawerState();
            }
        } else {
            reloadQuietly();
            restoreDrawerState();
        }
        // action_view must already hold the LinearLayout whose first child serves as the drag
        // shadow.
        startQuickDrag();
    }

    private void startQuickDrag() {
        LinearLayout clickedView = (LinearLayout) action_view;
        ClipData data = ClipData.newPlainText("TYPE", "toquick");
        dragging = false;
        dragShadow = new View.DragShadowBuilder(clickedView.getChildAt(0));
        showBottomBar();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            action_view.startDrag(data, dragShadow, action_view, 0);
        } else {
            action_view.startDragAndDrop(data, dragShadow, action_view, 0);
        }
    }

    private void loadAnimations() {
        // HOMEANIM indexes animIds and animIds2, so it must be 0 or 1. The default of 1 picks the
        // bottom slide animations.
        int animType = prefs.getInt("HOMEANIM", 1);
        openAnim = AnimationUtils.loadAnimation(this, animIds[animType]);
        closeAnim = AnimationUtils.loadAnimation(this, animIds2[animType]);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    }

    private void setDragOptionListeners() {
        dragOptionView.findViewById(R.id.uninstall_drag).setOnTouchListener(new DragOptionTouchListener());
        dragOptionView.findViewById(R.id.info_drag).setOnTouchListener(new DragOptionTouchListener());
        dragOptionView.findViewById(R.id.folder_drag).setOnTouchListener(new DragOptionTouchListener());
        dragOptionView.findViewById(R.id.hide_drag).setOnTouchListener(new DragOptionTouchListener());
        dragOptionView.setOnTouchListener(new DragOptionTouchListener());
    }

    /**
     * prefs must be assigned before this runs, and setupDock also needs screenWidth and dockHeight
     * set.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.relative);
        infoLayout = (RelativeLayout) findViewById(R.id.for_info);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        pageLayout = (RelativeLayout) findViewById(R.id.page);
        statusBar = findViewById(R.id.status_bar);
        navigationBar = findViewById(R.id.navigation_bar);
        homeLayout = (RelativeLayout) findViewById(R.id.activity_homeRelativeLayout);
        pagerHost = (RelativeLayout) pageLayout.findViewById(R.id.pager_host);
        animHost = (RelativeLayout) findViewById(R.id.for_anim);
        // pagerHost must be resolved first, because the pager, indicator, grid host and drag
        // options are looked up inside it.
        pager = (ViewPager) pagerHost.findViewById(R.id.pager);
        pagerIndicator = (LinearLayout) pagerHost.findViewById(R.id.pager_indicator);
        gridHost = pagerHost.findViewById(R.id.grid_grid_host);
        sideIndex = (LinearLayout) findViewById(R.id.side_index);
        appsListImage = (ImageView) findViewById(R.id.activity_apps_listImageView);
        dragOptions = (ViewGroup) pagerHost.findViewById(R.id.dragop);
        container = (ViewGroup) pagerHost.findViewById(R.id.hahaha);
        appGrid = (GridView) findViewById(R.id.grid);
        fastIndexBubble = (TextView) findViewById(R.id.fast_index_bubble);
        widgetHostAll = (ViewGroup) findViewById(R.id.widgethostall);
        widgetDrawerBack = (LinearLayout) findViewById(R.id.widget_drawer_back);
        widgetHost = (ViewGroup) findViewById(R.id.widgethost);
        overlayLayout = (RelativeLayout) findViewById(R.id.relativeop);
        mainGrid = (GridView) findViewById(R.id.mainGridView);
        emptyText = (TextView) findViewById(R.id.mainGridView_text);
        gestureOverlay = (GestureOverlayView) findViewById(R.id.geshome);
        dockLayout = (LinearLayout) findViewById(R.id.dock_host);
        removeIcon = (ImageView) findViewById(R.id.remove_or_uninstall);
        dragOptionView = (ViewGroup) findViewById(R.id.drag_n_drop_option_view);
        dragOptionAppImage = (ImageView) dragOptionView.findViewById(R.id.drag_n_drop_option_app_img);
        optionsView = (ViewGroup) findViewById(R.id.aug_l_options);
        optionsHolder = (ViewGroup) findViewById(R.id.aug_l_options_holder);
        userNameText = (TextView) findViewById(R.id.username);
        profileImage = (ImageView) findViewById(R.id.img_profile);
        contactModeText = (TextView) findViewById(R.id.contact_mode);
        defaultImage = appLoader.loadDrawable(R.drawable.default_img);
        blackBackground = new ColorDrawable(Color.BLACK);
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
        // A stored STATUSHEIGHT overrides the measured status bar height.
        statusParams.height = prefs.getInt("STATUSHEIGHT", getStatusBarHeight());
        statusBar.setLayoutParams(statusParams);
        // The navigation bar spacer only takes up space when ISNAVINDISP is set. Otherwise it is
        // removed from layout.
        if (prefs.getBoolean("ISNAVINDISP", false)) {
            RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navigationBar.getLayoutParams();
            navParams.height = prefs.getInt("NAVHEIGHT", getNavigationBarHeight());
            navigationBar.setLayoutParams(navParams);
        } else {
            navigationBar.setVisibility(View.GONE);
        }
        pressAnimation = AnimationUtils.loadAnimation(this, R.anim.touch_anim);
        loadAnimations();
        setupDock();
        initExtraViews();
        // dragOptionView is bound above, so the listeners have their targets.
        setDragOptionListeners();
        // addToDockText is bound last, so nothing called above may use it yet.
        addToDockText = (TextView) findViewById(R.id.add_to_dock);
    }

    /**
     * Rebuilds every dock slot from scratch, clearing the old views and slot index first.
     */
    private void setupDock() {
        dockLayout.removeAllViews();
        // DOCKITEMSNO must be 1 to 8. Zero divides by zero below, and more than 8 runs past
        // quickKeys.
        dockItemCount = prefs.getInt("DOCKITEMSNO", 5);
        int itemWidth = screenWidth / dockItemCount;
        // Fewer than four slots keeps each inner item at a quarter of the screen. For example,
        // width 1080 with 3 slots gives 360-pixel outer cells but 270-pixel items. With 5 slots,
        // both are 216.
        int innerWidth = dockItemCount < 4 && itemWidth > screenWidth / 4 ? screenWidth / 4 : itemWidth;
        int iconSize = prefs.getInt("DOCKIMGHEIGHT", 50);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(innerWidth, dockHeight);
        appIndex = null;
        appIndex = new LinkedHashMap<>();
        for (int i = 0; i < dockItemCount; i++) {
            LinearLayout outer = new LinearLayout(this);
            // 17 is Gravity.CENTER.
            outer.setGravity(17);
            LinearLayout item = new LinearLayout(this);
            item.setGravity(17);
            item.setOrientation(LinearLayout.VERTICAL);
            dockLayout.addView(outer, new LinearLayout.LayoutParams(screenWidth / dockItemCount, dockHeight));
            outer.addView(item, params);
            ImageView icon = new ImageView(this);
            icon.setImageDrawable(null);
            icon.setBackground(null);
            TextView label = new TextView(this);
            label.setTextSize(prefs.getInt("DOCKTXTSIZE", 10));
            label.setTextColor(prefs.getInt("DOCKTXTCLR", Color.WHITE));
            // 49 is Gravity.TOP | Gravity.CENTER_HORIZONTAL.
            label.setGravity(49);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setMaxLines(1);
            label.setText("");
            label.setBackground(null);
            item.setOnDragListener(new DropDragListener());
            item.setOnClickListener(new DockClickListener());
            item.setOnLongClickListener(new DockLongClickListener());
            item.setOnTouchListener(new PressAnimationListener());
            // The icon, label and item share the same key, so a lookup from any of them finds the
            // same slot.
            icon.setTag(quickKeys[i]);
            label.setTag(quickKeys[i]);
            item.setTag(quickKeys[i]);
            item.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            item.addView(label, new LinearLayout.LayoutParams(-1, -2));
            // The keys are distinct, so each slot maps its key to its own index.
            if (appIndex.get(quickKeys[i]) == null) {
                appIndex.put(quickKeys[i], i);
            }
        }
        // The remove icon uses the same drop handling as the dock slots.
        removeIcon.setOnDragListener(new DropDragListener());
    }

    private void requestRefreshHome() {
        refreshHome();
    }
}
