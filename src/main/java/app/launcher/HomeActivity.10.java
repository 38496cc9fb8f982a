package app.launcher;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.WidgetSwipeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener, SwipeGestureListener.SwipeCallback, QuickActionHandler.ActionCallback, WidgetSwipeListener, OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener, ConfirmDialog.ConfirmListener {

    private static final String[] quickKeys = {"quick1", "quick2", "quick3", "quick4", "quick5", "quick6", "quick7", "quick8"};

    public static SharedPreferences prefs;
    private static int currentPage = 0;
    private static String debugTag = "debug h";
    private static boolean contactsAllowed = true;
    private static boolean firstRun = true;

    private final int maxItems;
    private boolean isDragging;
    private boolean isFolderOpen;
    private boolean needsReload = false;
    private boolean dragging = false;
    private boolean dragEnabled = false;
    private boolean dialogDismissing;
    private boolean appsColorMode = true;
    private boolean pendingRefresh;

    private String folderName = "Unnamed";
    private String pendingText;

    private SQLiteDatabase swipeDb;
    private SQLiteDatabase widgetDb;
    private SQLiteDatabase passwordDb;
    private SQLiteDatabase ownerDb;

    private List<ContactEntry> allApps;
    private List<View> selectedViews;

    private GridView mainGrid;
    private RelativeLayout bottomBar;
    private LinearLayout.LayoutParams dockParams;

    private TextView titleView;
    private TextView statusText;
    private View lockView;
    private ViewGroup.LayoutParams cellLayoutParams;
    private ViewGroup.LayoutParams gridParams;
    private ViewGroup folderView;
    private int screenHeight;
    private int pendingPosition = 0;
    private ImageView appsListImage;

    private GridView appGrid;
    private HomePager homePager;
    private HomeLayout homeLayout;
    private PageHelper pageHelper;
    private IconLoader iconLoader;
    private ViewGroup bottomContainer;

    private int gestureTextColor = 0;
    private int highlightTextColor = 0;
    private HashMap<String, Integer> appIndex;
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    private DrawerLayout drawerLayout;
    ViewGroup drawerHandle;
    ViewGroup rootView;
    private GestureOverlayView gestureOverlay;
    private int screenWidth;

    private View dividerView;
    private RelativeLayout overlayLayout;

    private int pageIndex;
    private float dragStartX;
    private Runnable afterLoad;
    private Runnable hideTask;

    private ViewGroup container;

    /**
     * On ACTION_DOWN (0), sets a flag chosen by the touched view's id; any id other than the two
     * listed sets destroyed. It always returns false, so the view still handles the touch.
     */
    private class TouchFlagListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == 0) {
                switch (view.getId()) {
                    case R.id.img_profile:
                        dialogShowing = true;
                        break;
                    case R.id.mainGridView:
                        gridTouched = true;
                        break;
                    default:
                        destroyed = true;
                        break;
                }
            }
            return false;
        }
    }

    /** Applies the change of a single preference key to the home screen. */
    private void applyPreference(String key) {
        boolean lightTheme;
        switch (key) {
            case "FASTSCROLLVERTICAL": {
                // firstRun gates several cases here; fast scroll is only updated once firstRun is
                // false.
                if (!firstRun) {
                    updateFastScroll();
                }
                break;
            }
            case "SHOWMENUBAR": {
                refreshLayout();
                break;
            }
            case "ICONPACKICONFACTOR": {
                if (prefs.getBoolean("ICONPACK", false)) {
                    applyIconPack();
                    processFolders();
                }
                break;
            }
            case "ICONPACKPACKAGE": {
                // The refresh is posted with runOnUiThread rather than run inline.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAll();
                    }
                });
                break;
            }
            case "SHOULDSHOWDYNAMICICON": {
                if (prefs.getBoolean("ICONPACK", false)) {
                    refreshVisibleItems();
                }
                break;
            }
            case "HIDEDSHOWWIDGET": {
                refreshWidgets();
                break;
            }
            case "HOMEGESPOS": {
                applyGestureLayout();
                break;
            }
            case "HOMEWIDPOS": {
                updateWidgetMargins();
                updateDivider();
                break;
            }
            case "SHOWDIVIDER":
            case "DIVIDERCLR": {
                updateDividerView();
                break;
            }
            case "HOMEANIM": {
                loadHomeAnimations();
                break;
            }
            case "APPSCOLR": {
                updateAppsColor();
                break;
            }
            case "WIDGETDRAWERBACK":
            case "WIDGETDRAWERTXT": {
                applyWidgetDrawerStyle();
                break;
            }
            case "OWNERIMG":
            case "OWNERIMGINDICATOR": {
                loadOwnerImage();
                break;
            }
            case "GUESTIMG":
            case "GUESTIMGINDICATOR": {
                loadGuestImage();
                break;
            }
            case "HOMELOCKED": {
                setupRecycler();
                break;
            }
            case "CUSTOMDIA": {
                SharedPreferences.Editor editBar = prefs.edit();
                // With CUSTOMDIA on, the user's ALERT* colours are copied into the D-prefixed
                // keys. With it off, those keys are derived from THEME, where 0 means light.
                if (prefs.getBoolean("CUSTOMDIA", false)) {
                    editBar.putInt("DALERTTITLECLR", prefs.getInt("ALERTTITLECLR", 0xFFFF8000));
                    editBar.putInt("DALERTTXTCLR", prefs.getInt("ALERTTXTCLR", Color.BLACK));
                    editBar.putInt("DALERTBTNCLR", prefs.getInt("ALERTBTNCLR", 0xFF1198E6));
                    editBar.putInt("DALERTBKCLR", prefs.getInt("ALERTBKCLR", Color.WHITE));
                    // The sum of the red, green and blue channels picks the dialog theme. The
                    // threshold is 255 * 3 / 2 = 382 after integer division. White gives 765 and
                    // stores 5; 0xFF363636 gives 54 * 3 = 162 and stores 4. So a light background
                    // maps to 5, the same value the non-custom branch uses for the light theme.
                    editBar.putInt("DALERTTHEME", Color.red(prefs.getInt("ALERTBKCLR", Color.WHITE)) + Color.green(prefs.getInt("ALERTBKCLR", Color.WHITE)) + Color.blue(prefs.getInt("ALERTBKCLR", Color.WHITE)) >= 255 * 3 / 2 ? 5 : 4);
                    editBar.putInt("DALERTICCLR", prefs.getInt("ALERTICCLR", Color.BLACK));
                    editBar.apply();
                } else {
                    lightTheme = prefs.getInt("THEME", 0) == 0;
                    editBar.putInt("DALERTTITLECLR", lightTheme ? Color.BLACK : Color.WHITE);
                    editBar.putInt("DALERTTXTCLR", lightTheme ? Color.BLACK : Color.WHITE);
                    editBar.putInt("DALERTBTNCLR", lightTheme ? Color.BLACK : Color.WHITE);
                    editBar.putInt("DALERTICCLR", lightTheme ? Color.BLACK : 0xFFF9F9F9);
                    editBar.putInt("DALERTTHEME", lightTheme ? 5 : 4);
                    editBar.putInt("DALERTBKCLR", lightTheme ? 0xFFF9F9F9 : 0xFF363636);
                    editBar.apply();
                }
                break;
            }
            case "ALERTTITLECLR": {
                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putInt("DALERTTITLECLR", prefs.getInt("ALERTTITLECLR", 0xFF467F8C));
                editor2.apply();
                break;
            }
            case "ALERTICCLR": {
                SharedPreferences.Editor editPin = prefs.edit();
                editPin.putInt("DALERTICCLR", prefs.getInt("ALERTICCLR", Color.BLACK));
                editPin.apply();
                break;
            }
            case "ALERTTXTCLR": {
                SharedPreferences.Editor editNote = prefs.edit();
                editNote.putInt("DALERTTXTCLR", prefs.getInt("ALERTTXTCLR", Color.BLACK));
                editNote.apply();
                break;
            }
            case "ALERTBTNCLR": {
                SharedPreferences.Editor editCat = prefs.edit();
                editCat.putInt("DALERTBTNCLR", prefs.getInt("ALERTBTNCLR", 0xFF1198E6));
                editCat.apply();
                break;
            }
            case "ALERTBKCLR": {
                SharedPreferences.Editor editTodo = prefs.edit();
                editTodo.putInt("DALERTBKCLR", prefs.getInt("ALERTBKCLR", Color.WHITE));
                // Same brightness rule as the CUSTOMDIA branch: a channel sum of 382 or more
                // stores 5, otherwise 4. DALERTTHEME therefore always follows the stored
                // background colour.
                editTodo.putInt("DALERTTHEME", Color.red(prefs.getInt("ALERTBKCLR", Color.WHITE)) + Color.green(prefs.getInt("ALERTBKCLR", Color.WHITE)) + Color.blue(prefs.getInt("ALERTBKCLR", Color.WHITE)) >= 255 * 3 / 2 ? 5 : 4);
                editTodo.apply();
                break;
            }
            case "CUSTOMHDRAWER": {
                if (!prefs.getBoolean("CUSTOMHDRAWER", true)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    lightTheme = prefs.getInt("THEME", 0) == 0;
                    editor.putInt("ICONCOLR", lightTheme ? Color.BLACK : 0xFFF9F9F9);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("ICONCOLR", prefs.getInt("DICONCOLR", Color.WHITE));
                    editor.apply();
                }
                applyDrawerTheme();
                break;
            }
            case "THEME": {
                // When CUSTOMHDRAWER is off, the drawer icon colour follows the theme: black for
                // THEME 0, otherwise 0xFFF9F9F9. With it on, the value is left as set by
                // DICONCOLR.
                if (!prefs.getBoolean("CUSTOMHDRAWER", true)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    lightTheme = prefs.getInt("THEME", 0) == 0;
                    editor.putInt("ICONCOLR", lightTheme ? Color.BLACK : 0xFFF9F9F9);
                    editor.apply();
                }
                applyDrawerTheme();
                // The theme value is also written to the theme table of PasswordDB and the service
                // is restarted afterwards. The database is opened and closed within this case.
                passwordDb = openOrCreateDatabase("PasswordDB", MODE_PRIVATE, null);
                passwordDb.execSQL("UPDATE theme SET thme=" + prefs.getInt("THEME", 0));
                passwordDb.close();
                restartPasswordService();
                // The dialog colours are rederived from THEME only when CUSTOMDIA is off. This
                // keeps user-chosen dialog colours intact across theme changes.
                if (!prefs.getBoolean("CUSTOMDIA", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    lightTheme = prefs.getInt("THEME", 0) == 0;
                    editor.putInt("DALERTTITLECLR", lightTheme ? Color.BLACK : Color.WHITE);
                    editor.putInt("DALERTTXTCLR", lightTheme ? Color.BLACK : Color.WHITE);
                    editor.putInt("DALERTICCLR", lightTheme ? Color.BLACK : 0xFFF9F9F9);
                    editor.putInt("DALERTBTNCLR", lightTheme ? Color.BLACK : Color.WHITE);
                    editor.putInt("DALERTBKCLR", lightTheme ? 0xFFF9F9F9 : 0xFF363636);
                    editor.putInt("DALERTTHEME", lightTheme ? 5 : 4);
                    editor.apply();
                }
                break;
            }
            case "ISINVISNAV": {
                applyNavBarVisibility();
                // The nav bar tint is reapplied only while drag is enabled and the apps drawer is
                // closed.
                if ((dragEnabled) && (!isAppsDrawerOpen()))
                    applyNavBarTint();
                break;
            }
            case "STATUSBARCLR": {
                applyBarColors();
                break;
            }
            case "SHOWSTATUS": {
                applyStatusBarVisibility();
                // firstRun chooses the path: a full page reload while it is set, otherwise a grid
                // rebuild.
                if (firstRun) {
                    updatePageIcons();
                    reloadPages();
                } else
                    setupGrid();
                break;
            }
            case "DICONCOLR": {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ICONCOLR", prefs.getInt("DICONCOLR", Color.WHITE));
                editor.apply();
                applyDrawerTheme();
                break;
            }
            case "ADAPTIVE": {
                passwordDb = openOrCreateDatabase("PasswordDB", MODE_PRIVATE, null);
                // The adaptive flag is stored as 1 or 0 in the theme table, then the service is
                // restarted.
                passwordDb.execSQL("UPDATE theme SET adaptive=" + (prefs.getBoolean("ADAPTIVE", true) ? 1 : 0));
                passwordDb.close();
                restartPasswordService();
                break;
            }
            case "VIEWSTYLE": {
                applyViewStyle();
                dismissFolder();
                // firstRun decides which panel is shown, if the bottom bar is visible, and which
                // runnable is posted afterwards.
                if (firstRun) {
                    if (bottomBar.getVisibility() == View.VISIBLE)
                        showAppsPanel();
                    runOnUiThread(afterLoad);
                } else {
                    if (bottomBar.getVisibility() == View.VISIBLE)
                        showMenuPanel();
                    runOnUiThread(hideTask);
                }
                break;
            }
            case "CUSTOMBKCLR":
            case "CUSTOMTXTCLR": {
                applyDrawerTheme();
                break;
            }
            case "CARDBKGRND":
            case "CARDBKGRNDCLR": {
                refreshCardBackground();
                break;
            }
            case "PAGEANIM": {
                if (firstRun)
                    reloadPages();
                break;
            }
            case "DOCK": {
                updateDockVisibility();
                break;
            }
            case "DOCKCOLOUR": {
                applyDockColor();
                break;
            }
            case "DOCKIMGHEIGHT":
            case "DOCKTXTCLR":
            case "DOCKTXTSIZE":
            case "DOCKITEMSNO": {
                buildDock();
                loadQuickSlots();
                break;
            }
            case "HOMEGESCOLOUR": {
                gestureOverlay.setGestureColor(prefs.getInt("HOMEGESCOLOUR", Color.WHITE));
                break;
            }
            case "HOMEGESWIDTH": {
                gestureOverlay.setGestureStrokeWidth(prefs.getInt("HOMEGESWIDTH", dpToPx(5)));
                break;
            }
            case "GESTXTCLR": {
                ((ImageButton) findViewById(R.id.ges_back)).setColorFilter(prefs.getInt("GESTXTCLR", Color.WHITE));
                ((ImageButton) findViewById(R.id.ges_space)).setColorFilter(prefs.getInt("GESTXTCLR", Color.WHITE));
                titleView.setTextColor(prefs.getInt("GESTXTCLR", 0x30000000));
                break;
            }
            case "HOMEGESBACK": {
                mainGrid.setBackgroundColor(prefs.getInt("HOMEGESBACK", 0x30000000));
                findViewById(R.id.mainGridView_control).setBackgroundColor(prefs.getInt("HOMEGESBACK", 0x30000000));
                break;
            }
            case "GESCOLUMNNO": {
                mainGrid.setNumColumns(prefs.getInt("GESCOLUMNNO", 2));
                ViewGroup.LayoutParams todoParams = mainGrid.getLayoutParams();
                // Each column is a quarter of the screen width, and the division happens before
                // the multiply. With screenWidth 1080 and 2 columns that is 2 * 270 = 540. The
                // grid, the title and the control overlay below all get this same width so they
                // stay aligned.
                todoParams.width = prefs.getInt("GESCOLUMNNO", 2) * (screenWidth / 4);
                mainGrid.setLayoutParams(todoParams);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                params.width = prefs.getInt("GESCOLUMNNO", 2) * (screenWidth / 4);
                titleView.setLayoutParams(params);
                View ovView = findViewById(R.id.mainGridView_control);
                RelativeLayout.LayoutParams noParams = (RelativeLayout.LayoutParams) ovView.getLayoutParams();
                noParams.width = prefs.getInt("GESCOLUMNNO", 2) * (screenWidth / 4);
                ovView.setLayoutParams(noParams);
                break;
            }
            case "FOLDERBACKCLR":
            case "FOLDERPOS":
            case "FOLDERTITLECLR":
            case "FOLDERTXTCLR":
            case "FOLDERCLNNO":
            case "FOLDERIMGHEIGHT":
            case "FOLDERTXTSIZE": {
                reloadIfNeeded();
                break;
            }
            // There is no break here, so this case falls through into FOLDERICONS and
            // reloadIfNeeded also runs after createFolderFromPending.
            case "FOLDERICCLR":
                createFolderFromPending();
            case "FOLDERICONS": {
                reloadIfNeeded();
                break;
            }
            case "FOLDERICONCOLR": {
                reloadIfNeeded();
                break;
            }
        }
    }

    /**
     * Returns whether the action was sent. It is false when the accessibility service is not
     * enabled, and nothing happens then.
     */
    private boolean dispatchGesture(int action) {
        if (isAccessibilityServiceEnabled()) {
            sendAccessibilityAction(action);
            return true;
        }
        return false;
    }

    /**
     * True only when the activity name is in the recent set and the package is in the hidden set.
     */
    private boolean isInList(String pnm, String nm) {
        if (AppData.recentPackages.contains(nm) && AppData.hiddenPackages.contains(pnm))
            return true;

        return false;
    }

    /**
     * Converts using the display density and truncates toward zero. For example, 5 dp at density
     * 2.75 is 13.75, which becomes 13 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Returns a new entry holding the fields of the first favourite with this package and
     * activity, or null if none matches. Fields are assigned directly, so the icon object is
     * shared with the original entry.
     */
    private ContactEntry copyAppEntry(String prm1, String prm2) {
        for (ContactEntry a : AppData.favorites) {
            if (a.packageName.equals(prm1) && a.activityName.equals(prm2)) {
                ContactEntry app = new ContactEntry();
                app.packageName = a.packageName;
                app.activityName = a.activityName;
                app.label = a.label;
                app.icon = a.icon;
                app.iconKey = a.iconKey;
                app.sortKey = a.sortKey;
                app.flags = a.flags;

                return app;
            }
        }
        return null;
    }

    private void removeSwipeByPackage(String pname) {
        // The rows are selected before the DELETE. Each matched row's first column is then passed
        // to clearIconNames. Nothing is cleared when no row matches.
        Cursor cursor = swipeDb.rawQuery("SELECT * FROM swipe WHERE pname=?", new String[]{pname});
        if (cursor.getCount() > 0) {
            swipeDb.execSQL("DELETE FROM swipe WHERE pname=?", new Object[]{pname});
            while (cursor.moveToNext()) {
                clearIconNames(cursor.getString(0));
            }
        }
        cursor.close();
    }

    /**
     * Unlike copyAppEntry, this returns the favourite object itself, so changes to it affect
     * AppData.favorites. Returns null when nothing matches.
     */
    private ContactEntry findAppEntry(String prm1, String prm2) {
        for (ContactEntry a : AppData.favorites) {
            if (a.packageName.equals(prm1) && a.activityName.equals(prm2)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Runs only while the sheet is visible and the handle is enabled; otherwise this does nothing.
     */
    private void animateWidgetDrawerOut(final int animResId) {
        if (!isSheetVisible()) {
            return;
        }
        if (!drawerHandle.isEnabled()) {
            return;
        }
        // The handle is disabled for the length of the exit animation, so a second call returns
        // early instead of restarting it. It is re-enabled once the view is hidden, 200 ms later.
        drawerHandle.setEnabled(false);
        Animation drawerAnim = AnimationUtils.loadAnimation(this, animResId);
        drawerHandle.startAnimation(drawerAnim);
        // Hide right away when the delayed post could not be queued
        if (!new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerHandle.setEnabled(true);
                rootView.setVisibility(View.GONE);
            }
        }, 200)) {
            drawerHandle.setEnabled(true);
            rootView.setVisibility(View.GONE);
        }
    }

    private void clearIconNames(String pname) {
        // Writes "None" under two keys: the package name itself and the name with "cna" appended.
        // For "com.x" those are "com.x" and "com.xcna".
        prefs.edit().putString(pname, "None").putString(pname + "cna", "None").apply();
    }

    /**
     * Does nothing if the sheet is already visible. The root is made visible before the enter
     * animation starts.
     */
    private void showWidgetDrawer(final int animResId) {
        if (isSheetVisible()) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        Animation drawerAnim = AnimationUtils.loadAnimation(this, animResId);
        drawerHandle.startAnimation(drawerAnim);
    }

    /**
     * Removes every stored reference to a package across the widget, hide, locked-apps, swipe,
     * quick and folder tables. Folders that contained the package are then deleted.
     */
    private void removePackageData(String pname) {
        clearQuickEntry(pname);
        widgetDb.execSQL("DELETE FROM widgetdrawer WHERE pname=?", new Object[]{pname});
        AppData.database.execSQL("DELETE FROM hide WHERE name=?", new Object[]{pname});
        ownerDb.execSQL("DELETE FROM lockedapps WHERE name=?", new Object[]{pname});
        removeSwipeByPackage(pname);
        AppData.readDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{pname});
        // Folder names are collected before the folderapps rows are deleted, because the query
        // would find nothing afterwards. A folder that lists the package more than once appears
        // more than once in the list, so it is passed to deleteFolder more than once.
        Cursor folderCursor = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE pname=?", new String[]{pname});
        List<String> folderNames = new ArrayList<>();
        while (folderCursor.moveToNext()) {
            folderNames.add(folderCursor.getString(0));
        }
        folderCursor.close();
        AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname=?", new Object[]{pname});
        for (String fname : folderNames) {
            deleteFolder(fname);
        }
    }

    private class PressAnimationListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() != 0) {
                return false;
            }
            // A LinearLayout's first child is taken to be its icon. When that icon has no
            // drawable, no press animation plays and isClickAnimated is cleared. For any other
            // view, the first child of the ViewGroup is animated instead.
            if (view instanceof LinearLayout) {
                ImageView imgView = (ImageView) ((LinearLayout) view).getChildAt(0);
                if (imgView.getDrawable() == null) {
                    isClickAnimated = false;
                    return false;
                }
                isClickAnimated = true;
            } else {
                view = ((ViewGroup) view).getChildAt(0);
            }
            view.startAnimation(pressAnimation);
            return false;
        }
    }

    /**
     * touchActive is true between ACTION_DOWN (0) and ACTION_UP (1). It never intercepts, so the
     * RecyclerView keeps handling every event.
     */
    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {
        TouchTracker() {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            if (event.getAction() == 1) {
                touchActive = false;
            } else if (event.getAction() == 0) {
                touchActive = true;
            }
            return false;
        }
    }
}
