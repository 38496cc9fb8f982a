package app.launcher;

import android.Manifest;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.SwipeCallback;
import g.app.gl.al.swipe.WidgetSwipeListener;
import app.gl.image.AppListBuilder;
import app.gl.image.CalendarIconLoader;
import g.app.gl.widget.listener.ItemClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HomeActivity extends FragmentActivity
        implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener, GestureHandler.Callback, ActionHelper.ActionCallback, WidgetSwipeListener, OpaqueColourPicker.Listener, ChoiceDialog.Listener, ConfirmDialog.Listener {
    public static SharedPreferences prefs;
    private static boolean firstRun = true;
    private static String debugTag = "debug h";
    private static boolean contactsAllowed = true;
    private static boolean selectionMode = false;
    private int highlightTextColor = 0;
    private String folderName = "Unnamed";
    private String code;
    private TextView titleView;
    private ViewGroup actionBar, folderContainer;
    private List<ContactEntry> allApps;
    private List<ContactEntry> allContacts;
    private List<View> selectedViews, dockViews;
    private ChoiceDialog appsAdapter;
    private RecoveryDialog appSettings;
    private GridPickerDialog dialogHelper;
    private GestureLibrary gestureLibrary;
    private ConfirmDialog activeDialog;
    private InfoAlert appLoader2;
    private TextView contactModeText;
    private GridView mainGrid;
    private AlertDialog alertDialog;
    private ProgressDialogHelper loader;
    private HashMap<String, Integer> appIndex;
    private RelativeLayout mainLayout;
    private LinearLayout.LayoutParams bottomLayoutParams;
    private OpaqueColourPicker colorPicker;
    private WidgetDrawerAdapter folderHelper;
    private WidgetMainAdapter homeAdapter;
    private boolean dialogShown, isDragging;
    private ItemTouchHelper itemTouchHelper;
    private ViewGroup container;
    private RelativeLayout bottomBar;
    private DrawerLayout drawerLayout2;
    private GestureHandler appWidgetAdapter;
    private GestureOverlayView gestureOverlay;
    private SQLiteDatabase passwordDb, createDb, swipeDb, widgetDb;
    private ViewGroup.LayoutParams layoutParams;
    private LinearLayout.LayoutParams dockParams;
    private View lockView2;
    private int screenHeight, screenWidth;
    private int statusBarHeight;
    private int folderPad;
    private AnimatorSet animatorSet;
    private List<ContactEntry> selectedApps;
    private Animation fadeInAnim;
    private int[] animIds2 = {R.anim.zoom_in, R.anim.appslist_to_bottom};
    private boolean dragging = false;
    private int dimColor = 0x704B4B4B;
    private float dimmedAlpha = 0.4F;
    private float dragStartX;
    private CalendarIconLoader appLoader = new CalendarIconLoader(this);
    private Rect tempRect = new Rect();
    private final int MAX_ITEMS;

    private Runnable refreshRunnable, afterLoad;

    private void clearGridViews() {
        reloadQuietly();
        try {
            // The first two children of mainLayout always stay. Removal runs from the last index
            // down, so the indices not yet visited keep their place.
            if (hasExtraChildren())
                for (int i = mainLayout.getChildCount() - 1; i > 1; i--)
                    mainLayout.removeViewAt(i);
        } catch (Exception e) {
        }
        resetDropFlag();
    }

    private void startCall(Intent callIntent) {
        // Without CALL_PHONE, a rationale is shown when the system asks for one; otherwise the
        // permission is requested directly. The call is not placed on this pass.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE))
                requestPermission2(Manifest.permission.CALL_PHONE);
            else
                requestCallPhonePermission();
        else
            try {
                startActivity(callIntent);
            } catch (Exception e) {
                // A failed call start shows a message instead of crashing.
                filterApps2(getString(R.string.cant_operate_operation));
            }
    }

    private void applyStyleParams(ImageView selectedView) {
        isDragging = false;
        layoutParams = selectedView.getLayoutParams();
        dockParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
        highlightTextColor = prefs.getInt("TXTCLR", Color.BLACK);
        // The dim colour keeps the text colour's RGB at alpha 100 of 255.
        dimColor = Color.argb(100, Color.red(highlightTextColor),
                Color.green(highlightTextColor), Color.blue(highlightTextColor));
        layoutParams.height = prefs.getInt("IMGHEIGHT", 50);
        dockParams.height = prefs.getInt("TXTHEIGHT", 20);
        // Each dock cell holds the label height plus the icon height.
        dockParams.height += layoutParams.height;
        // Icons are kept square, with the width following the configured height.
        layoutParams.width = layoutParams.height;
        folderPad = prefs.getInt("TXTSIZE", 10);

        // add status bar padding
        if (!prefs.getBoolean("SHOWSTATUS", true)) {
            // The status bar height is spread over all rows so the grid still fills the screen.
            // With TXTHEIGHT 20, IMGHEIGHT 50, STATUSHEIGHT 24 and 5 rows, the height is 70 + 4.8
            // and truncates to 74.
            float padding = (float) prefs.getInt("STATUSHEIGHT", getStatusBarHeight())
                    / (float) prefs.getInt("ROWNO", 5);
            padding += (float) dockParams.height;
            dockParams.height = (int) padding;
        }
        // add menu bar padding
        if (!isMenuBarShown()) {
            // The space of the hidden menu bar is shared across rows in the same way. If
            // dpToPx(40) gives 120, each row gains 24.
            float padding = (float) dpToPx(40) / (float) prefs.getInt("ROWNO", 5);
            padding += (float) dockParams.height;
            dockParams.height = (int) padding;
        }

    }

    private void toggleSelection2(ContactEntry currentEntry, View targetView) {
        try {
            if (selectionMode) {
                // A view counts as selected when it has a background, which selection sets and
                // deselection clears.
                if (targetView.getBackground() != null) {
                    selectedApps.remove(currentEntry);
                    selectedViews.remove(targetView);
                    targetView.setBackground(null);
                    // Removing the last selection ends selection mode through reloadQuietly.
                    if (selectedApps.size() == 0)
                        reloadQuietly();
                    else if (isCompactLayout()) {
                        // The info button works for exactly one selected app, so it is dimmed and
                        // disabled for any other count.
                        if (selectedApps.size() == 1) {
                            folderContainer.findViewById(R.id.nav_info_img)
                                    .setAlpha(1);
                            folderContainer.findViewById(R.id.infoi).setEnabled(true);
                        } else {
                            folderContainer.findViewById(R.id.nav_info_img)
                                    .setAlpha(this.dimmedAlpha);
                            folderContainer.findViewById(R.id.infoi)
                                    .setEnabled(false);
                        }
                        ((TextView) folderContainer
                                .findViewById(R.id.selected_text))
                                .setText(String.valueOf(selectedApps.size()));
                    } else {
                        if (selectedApps.size() == 1) {
                            actionBar.findViewById(R.id.nav_info_img)
                                    .setAlpha(1);
                            actionBar.findViewById(R.id.infoi).setEnabled(true);
                        } else {
                            actionBar.findViewById(R.id.nav_info_img)
                                    .setAlpha(this.dimmedAlpha);
                            actionBar.findViewById(R.id.infoi)
                                    .setEnabled(false);
                        }
                        ((TextView) actionBar.findViewById(R.id.selected_text))
                                .setText(String.valueOf(selectedApps.size()));
                    }
                } else {
                    targetView.setBackgroundResource(R.drawable.selecteditem);
                    selectedApps.add(currentEntry);
                    selectedViews.add(targetView);
                    if (isCompactLayout()) {
                        if (selectedApps.size() == 1) {
                            folderContainer.findViewById(R.id.nav_info_img)
                                    .setAlpha(1);
                            folderContainer.findViewById(R.id.infoi).setEnabled(true);
                        } else {
                            folderContainer.findViewById(R.id.nav_info_img)
                                    .setAlpha(this.dimmedAlpha);
                            folderContainer.findViewById(R.id.infoi)
                                    .setEnabled(false);
                        }
                        ((TextView) folderContainer
                                .findViewById(R.id.selected_text))
                                .setText(String.valueOf(selectedApps.size()));
                    } else {
                        if (selectedApps.size() == 1) {
                            actionBar.findViewById(R.id.nav_info_img)
                                    .setAlpha(1);
                            actionBar.findViewById(R.id.infoi).setEnabled(true);
                        } else {
                            actionBar.findViewById(R.id.nav_info_img)
                                    .setAlpha(this.dimmedAlpha);
                            actionBar.findViewById(R.id.infoi)
                                    .setEnabled(false);
                        }
                        ((TextView) actionBar.findViewById(R.id.selected_text))
                                .setText(String.valueOf(selectedApps.size()));
                    }
                }
            } else {
                targetView.clearAnimation();
                launchApp(currentEntry.number, currentEntry.source);
            }
        } catch (Exception e) {
            filterApps2(getString(R.string.sorry_cant_launch_app_try_again));
            resetDropFlag();
            loadAppsAsync();
        }
    }

    private void removeAppEntries(String className, String packageName) {
        try {
            removeGestureEntries(className, packageName);
            swipeDb.execSQL("DELETE FROM swipe WHERE cname=?",
                    new Object[]{className});
            String commandStr;
            Cursor cursor = swipeDb.rawQuery(
                    "SELECT * FROM swipe WHERE pname=?",
                    new String[]{packageName});
            while (cursor.moveToNext()) {
                commandStr = cursor.getString(2);
                // Only "!sh!" rows hold a shortcut intent URI. The 4-character prefix is stripped
                // before parsing, and rows that fail to parse are skipped.
                if (commandStr.startsWith("!sh!"))
                    try {
                        commandStr = commandStr.substring(4);
                        Intent parsedCmd = Intent.parseUri(commandStr, 0);
                        ComponentName cmpName = parsedCmd.getComponent();
                        String targetCls = cmpName.getClassName();
                        if (targetCls.equals(className))
                            swipeDb.execSQL("DELETE FROM swipe WHERE cname=?",
                                    new Object[]{cursor.getString(2)});
                    } catch (Exception e) {

                    }
            }
            cursor.close();
            AppData.readDb.execSQL("DELETE FROM quick WHERE cname=?",
                    new Object[]{className});
            // The folder names are read before the folderapps rows are deleted. After the delete,
            // the query would no longer find them.
            cursor = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE cname=?", new String[]{className});
            //getAllFoldersnames
            List<String> folderList = new ArrayList<>();
            while (cursor.moveToNext())
                folderList.add(cursor.getString(0));
            cursor.close();
            //deleteFolderData
            AppData.writeDb.execSQL("DELETE FROM folderapps WHERE cname=?",
                    new Object[]{className});
            for (String folderNameStr : folderList)
                deleteFolder(folderNameStr);
        } catch (Exception e) {
        }
        // These steps run even when a database step above threw, so the in-memory app lists are
        // still rebuilt for the package.
        removeAppsByPackage(packageName);
        addAppsByPackage(packageName);
        reloadApps();
        WidgetPicker.scheduleRefresh(packageName);
        hided.notifyRefresh();
    }

    private void setImmersive(boolean isFullscreen) {
        // The other system UI flags are kept; only the light status bar bit changes.
        int currentVisibility = getWindow().getDecorView().getSystemUiVisibility();
        // 0x2000 is the light status bar flag
        int updatedVisibility = isFullscreen ? currentVisibility & ~0x00002000 : currentVisibility | 0x00002000;
        getWindow().getDecorView().setSystemUiVisibility(updatedVisibility);
    }

    private void requestCameraPermission() {
        // Each permission request uses its own request code so the result callback can tell them
        // apart.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 300);
    }

    private void requestBluetoothPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 400);
    }

    private void requestWifiPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_WIFI_STATE}, 500);
    }

    private void setupGridListeners() {
        if (isContactsAllowed()) {
            mainGrid.setOnItemClickListener(new ItemClickListener());
            mainGrid.setOnItemLongClickListener(new DragStartListener());
        } else {
            // When isContactsAllowed() is false, the grid holds contacts: a tap calls the number,
            // and a long press is consumed so no drag starts.
            mainGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    callNumber(((ContactEntry) adapterView.getAdapter().getItem(position)).number);
                }
            });
            mainGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    return true;
                }
            });
        }
    }

    private void renameGestureEntries() {
        // This runs off the UI thread because loading and saving the gesture file is disk work.
        Thread workerThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String filterStr = "[!na]" + AppData.currentTag + "[!cln]g."
                            + "glauncher" + "." + "folder";
                    HomeActivity.this.gestureLibrary = GestureLibraries
                            .fromFile(HomeActivity.this.getExternalFilesDir(null)
                                    + "/geshome");
                    if (HomeActivity.this.gestureLibrary.load()) {
                        // The entries are copied into a new list because the loop removes and
                        // re-adds gestures, which would change the set being iterated.
                        ArrayList<String> entryList = new ArrayList<>(HomeActivity.this.gestureLibrary.getGestureEntries());
                        String currentEntry;
                        for (Iterator<String> iterator = entryList.iterator(); iterator.hasNext();) {
                            currentEntry = (String) iterator.next();
                            if (currentEntry.contains(filterStr))
                                if (currentEntry.contains(" /OnApp?!/ ")) {
                                    for (Gesture currentGesture : HomeActivity.this.gestureLibrary
                                            .getGestures(currentEntry)) {
                                        HomeActivity.this.gestureLibrary
                                                .removeEntry(currentEntry);
                                        // Each entry stores the old folder name between the marker
                                        // and "[!na]", so the substring starts past the marker: 11
                                        // characters for " /OnApp?!/ " and 3 for " / " further
                                        // down. For "a /OnApp?!/ Work[!na]b" the old name is
                                        // "Work", and every occurrence of it is replaced with
                                        // folderName.
                                        String extractName = currentEntry.substring(currentEntry
                                                .indexOf(" /OnApp?!/ ") + 11,
                                                currentEntry
                                                        .indexOf("[!na]"));
                                        String newEntryName = currentEntry.replace(
                                                extractName,
                                                HomeActivity.this.folderName);
                                        HomeActivity.this.gestureLibrary
                                                .addGesture(
                                                        newEntryName,
                                                        currentGesture);
                                    }
                                } else if (currentEntry.contains(" / "))
                                    for (Gesture currentGesture : HomeActivity.this.gestureLibrary
                                            .getGestures(currentEntry)) {
                                        HomeActivity.this.gestureLibrary
                                                .removeEntry(currentEntry);
                                        String extractName = currentEntry.substring(currentEntry
                                                .indexOf(" / ") + 3,
                                                currentEntry
                                                        .indexOf("[!na]"));
                                        String newEntryName = currentEntry.replace(
                                                extractName,
                                                HomeActivity.this.folderName);
                                        HomeActivity.this.gestureLibrary
                                                .addGesture(
                                                        newEntryName,
                                                        currentGesture);
                                    }
                        }
                        // The library is saved once, after every matching entry has been renamed.
                        // Any exception is swallowed, and nothing is saved then.
                        HomeActivity.this.gestureLibrary.save();
                    }
                } catch (Exception e) {
                }

            }
        });
        workerThread.start();
    }

    private void refreshHome() {
        clearGridViews();
        applyViewStyle();
        showHomePanel();
        // The first run groups apps into pages; later runs only rebuild the grid.
        if (firstRun) {
            groupAppsIntoPages();
            reloadPages();
        } else
            setupGrid();
        reloadHiddenData();
        cancelLockHelper();
    }

    private void recreateLoader() {
        // The old progress dialog is dismissed before it is replaced so it does not stay on
        // screen.
        if (loader != null)
            loader.dismissProgress();
        loader = null;
        loader = new ProgressDialogHelper(this);
    }

    private void reloadApps() {
        try {
            // When favorites is null, the app is restarted because the lists were never loaded.
            if (AppData.favorites == null)
                restartApp();
            releaseHelpers();
            dismissFolder();
            rebuildAppList(true);
        } catch (Exception e) {
            restartApp();
        }
    }

    private void loadAppsAsync() {
        // The lists are built only when favorites is null. Otherwise they are already loaded, and
        // only the refresh is run.
        if (AppData.favorites == null) {
            recreateLoader();
            try {
                Thread backgroundThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            new AppListBuilder(HomeActivity.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(HomeActivity.this,
                                            R.string.cant_load_apps_make_sure_device_working,
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                        applyIconPack();
                        new FolderManager(HomeActivity.this);
                        // refreshRunnable is posted even when AppListBuilder threw, so the UI
                        // always refreshes after the attempt. The icon pack and folders are still
                        // applied in that case.
                        runOnUiThread(refreshRunnable);
                    }
                });
                // Maximum priority favours loading the app list, which the home screen waits on.
                backgroundThread.setPriority(Thread.MAX_PRIORITY);
                backgroundThread.start();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.cant_load_apps_make_sure_device_working,
                        Toast.LENGTH_LONG).show();
            }
        } else
            runOnUiThread(refreshRunnable);

    }

    private void hideContactsHint() {
        contactsAllowed = true;
        contactModeText.setVisibility(View.INVISIBLE);
    }

    private boolean isContactsAllowed() {
        return contactsAllowed;
    }

    private void requestContactsPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
                requestPermission2(Manifest.permission.READ_CONTACTS);
            else
                requestContactsPermission2();
        else {
            // When the permission is already granted, the flag is cleared and the contact mode
            // label is shown.
            contactsAllowed = false;
            contactModeText.setVisibility(View.VISIBLE);
        }
    }

    private void removeDuplicateApps() {
        // Empty and single-entry lists have no pair to compare.
        if (allContacts.size() < 2)
            return;
        int appCount = allContacts.size();
        List<ContactEntry> toRemoveApps = new ArrayList<>();
        // Only neighbouring entries are compared, so duplicates are removed only when the list is
        // already ordered and equal entries sit side by side. In a run of three equal entries, the
        // second and third are dropped.
        for (int j = 1; j < appCount; j++)
            if (allContacts.get(j).number.equals(allContacts.get(j - 1).number)
                    && allContacts.get(j).displayName
                    .equals(allContacts.get(j - 1).displayName))
                toRemoveApps.add(allContacts.get(j));
        allContacts.removeAll(toRemoveApps);
    }

    private void openLongClickSwipe() {
        Cursor swipeRes = swipeDb.rawQuery("SELECT * FROM swipe WHERE type='longclick'", null);
        // Nothing is run when no long-click action is stored.
        if (swipeRes.getCount() <= 0)
            return;
        String classNameValue, pkgName;
        classNameValue = "";
        pkgName = "";
        // When several rows exist, the last one read is used.
        while (swipeRes.moveToNext()) {
            classNameValue = swipeRes.getString(1);
            pkgName = swipeRes.getString(2);
        }
        swipeRes.close();
        // An app that is not visible runs only when HIDEDOPENSWIPE allows it.
        if (!isAppVisible(classNameValue, pkgName))
            if (!prefs.getBoolean("HIDEDOPENSWIPE", false))
                return;
        runAction(classNameValue, pkgName);
    }

    private boolean hasExtraChildren() {
        return mainLayout.getChildCount() > 2;
    }

    private void showDrawer() {
        showHomePanel();
        clearNavBarTint();
        drawerLayout2.setVisibility(View.VISIBLE);
        // The bottom bar animates out as the drawer fades in, and stays invisible while the drawer
        // is open.
        drawerLayout2.startAnimation(fadeInAnim);
        bottomBar.startAnimation(AnimationUtils.loadAnimation(this, animIds2[1]));
        bottomBar.setVisibility(View.INVISIBLE);
    }

    private void resumeHome() {
        if (isContactsAllowed())
            showHomePanel();
        // The permission check runs on every resume, so the contact mode follows the current
        // grant.
        requestContactsPermission();
    }

    private void releaseHelpers() {
        // Each helper is created only when its dialog is first needed, so any of them may still be
        // null.
        if (appsAdapter != null)
            appsAdapter.dismiss();
        if (appSettings != null)
            appSettings.dismiss();
        if (dialogHelper != null)
            dialogHelper.dismiss();
        if (activeDialog != null)
            activeDialog.dismiss();
        if (alertDialog != null)
            alertDialog.cancel();
        if (colorPicker != null)
            colorPicker.dismiss();
    }

    private void applyGestureStyle() {
        // Styling is skipped until the gesture overlay exists.
        if (gestureOverlay == null)
            return;
        int gestureColor = prefs.getInt("HOMEGESCOLOUR", Color.WHITE);
        int gestureBackground = prefs.getInt("HOMEGESBACK", 0x30000000);
        gestureOverlay.setGestureColor(gestureColor);
        gestureOverlay.setGestureStrokeWidth(prefs.getInt("HOMEGESWIDTH", dpToPx(5)));
        final int WIDTH_DIVISOR = 4;
        mainGrid.setBackgroundColor(gestureBackground);
        titleView.setTextColor(prefs.getInt("GESTXTCLR", 0x30000000));
        findViewById(R.id.mainGridView_control).setBackgroundColor(gestureBackground);
        ((ImageButton) findViewById(R.id.ges_back)).setColorFilter(prefs.getInt("GESTXTCLR", Color.WHITE));
        ((ImageButton) findViewById(R.id.ges_space)).setColorFilter(prefs.getInt("GESTXTCLR", Color.WHITE));
        mainGrid.setNumColumns(prefs.getInt("GESCOLUMNNO", 2));
        ViewGroup.LayoutParams mainGridParams = mainGrid.getLayoutParams();
        // The grid is a quarter of the screen width per column. With 2 columns on a 1080 px
        // screen, it is 540 px.
        int mainGridWidth = prefs.getInt("GESCOLUMNNO", 2) * (screenWidth / WIDTH_DIVISOR);
        mainGridParams.width = mainGridWidth;
        mainGrid.setLayoutParams(mainGridParams);
        LinearLayout.LayoutParams titleViewParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        // The title and the control bar are sized to the grid width so the three line up.
        titleViewParams.width = mainGridWidth;
        titleView.setLayoutParams(titleViewParams);
        View controlView = findViewById(R.id.mainGridView_control);
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
        controlParams.width = mainGridWidth;
        controlView.setLayoutParams(controlParams);
    }

    private void updateWidgetMargins() {
        RelativeLayout.LayoutParams widthViewParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        int topMargin, statusPadding;
        statusPadding = prefs.getBoolean("DOCK", true) ? statusBarHeight : 0;
        if (prefs.getInt("HOMEWIDPOS", 0) != 0) {
            topMargin = statusPadding + getNavigationBarHeight();
            widthViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            topMargin = statusPadding + getNavigationBarHeight();
            widthViewParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        final int ZERO_MARGIN = 0;
        // The computed value is the bottom margin: the status padding (when DOCK is on) plus the
        // navigation bar height. Both branches give the same value and differ only in the bottom
        // alignment rule.
        widthViewParams.setMargins(ZERO_MARGIN, ZERO_MARGIN, ZERO_MARGIN, topMargin);
        container.setLayoutParams(widthViewParams);
    }

    private void setupRecycler() {
        container.removeAllViews();
        homeAdapter = new WidgetMainAdapter(HomeActivity.this, HomeActivity.this, AppData.preferences);
        RecyclerView viewRecycler = new RecyclerView(this);
        viewRecycler.setScrollContainer(false);
        viewRecycler.setVerticalScrollBarEnabled(false);
        viewRecycler.setVerticalFadingEdgeEnabled(false);
        viewRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        container.addView(viewRecycler, new LinearLayout.LayoutParams(-1, -1));
        viewRecycler.setHasFixedSize(false);
        SwipeCallback swipeHandler = new SwipeCallback(homeAdapter, prefs.getBoolean("HOMELOCKED", false));
        itemTouchHelper = new ItemTouchHelper(swipeHandler);
        // Detaching first keeps a helper from staying bound to an earlier RecyclerView.
        itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper.attachToRecyclerView(viewRecycler);
        viewRecycler.setLayoutManager(new LinearLayoutManager(HomeActivity.this));
        viewRecycler.setAdapter(homeAdapter);
        // The cache is sized to the item count so every row's view is kept rather than rebound
        // while scrolling.
        viewRecycler.setItemViewCacheSize(homeAdapter.getItemCount());
        try {
            // A failure to start listening is ignored, so the list still shows without live
            // updates.
            AppData.preferences.startListening();
        } catch (Exception e) {
        }
        viewRecycler.addOnItemTouchListener(new TouchTracker());
        updateDividerView();
    }

    private class TouchTracker
            extends RecyclerView.SimpleOnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            // This only records whether a finger is down. It always returns false, so the
            // RecyclerView and its items still receive every event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                HomeActivity.this.touchActive = false;
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                HomeActivity.this.touchActive = true;
                return false;
            }
            return false;
        }
    }

    private class PressAnimationListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN starts the press animation. Returning false lets the click or
            // long-click still fire.
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                return false;
            View imageView = view;
            if (imageView instanceof LinearLayout) {
                // An empty slot has no drawable, so it gets no animation and is flagged as not
                // animated.
                if (((ImageView) ((LinearLayout) imageView).getChildAt(0)).getDrawable() == null) {
                    isClickAnimated = false;
                    return false;
                }
                isClickAnimated = true;
            } else
                imageView = ((ViewGroup) imageView).getChildAt(0);
            imageView.startAnimation(pressAnimation);
            return false;
        }
    }

    private class QuickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View clickedView) {
            try {
                // Empty slots do nothing when tapped.
                if (((ImageView) ((LinearLayout) clickedView).getChildAt(0)).getDrawable() == null) {
                    isClickAnimated = false;
                    return;
                }
                clickedView.clearAnimation();
                // The view's tag holds the id of its row in the quick table. Only the first
                // matching row is launched.
                Cursor cursor = AppData.readDb
                        .rawQuery(
                                "SELECT * FROM quick WHERE id=?",
                                new String[]{clickedView.getTag().toString()});
                if (cursor.getCount() > 0 && cursor.moveToNext())
                    launchApp(cursor.getString(1), cursor.getString(2));
                cursor.close();
            } catch (Exception e) {

            }
        }
    }

    private class DragStartListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            checkHomeLocked();
            // The dragged entry is held before the drag starts so the drop handler can read it.
            draggedApp = allApps.get(position);
            LinearLayout linearLayout = (LinearLayout) view;
            // The "toquick" clip text tells the drop target this drag is an app being added to the
            // quick bar.
            ClipData clipData = ClipData.newPlainText("TYPE", "toquick");
            dragging = false;
            dragShadow = new View.DragShadowBuilder(linearLayout.getChildAt(0));
            showBottomBar();
            // startDragAndDrop is used from API 24 on, and startDrag before that. The pressed view
            // is passed as local state for the drop target.
            if (Build.VERSION.SDK_INT < 24)
                view.startDrag(clipData, dragShadow, view, 0);
            else
                view.startDragAndDrop(clipData, dragShadow, view, 0);
            return true;
        }
    }

}
