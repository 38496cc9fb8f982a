package app.launcher;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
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
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.WidgetSwipeListener;
import g.app.gl.image.AppLoader;

public class HomeActivity extends FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener, SwipeGestureListener.SwipeCallback, ActionDispatcher.ActionCallback, WidgetSwipeListener, OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener, YesNoDialog.DialogResultListener {

    /**
     * These static flags are shared by all HomeActivity instances, not kept per activity.
     */
    private static boolean selectionMode;
    private static boolean dropPending;
    private static String debugTag = "debug h";
    public static SharedPreferences prefs;
    private ImageView iconView;
    private SQLiteDatabase ownerDb;
    private boolean adapterCreated;
    private SQLiteDatabase createDb;
    private SQLiteDatabase appDb;
    private boolean listLoaded;
    private List<ContactEntry> selectedApps;
    private List<View> selectedViews;
    private ViewGroup folderView;
    private GridView appsGrid;
    private DrawerLayout drawerLayout2;
    private int currentPage;
    private RelativeLayout drawerPanel;
    private TextView titleText;
    private ViewGroup actionBar;
    private ViewGroup folderContainer;
    private TextView emptyText;
    private TextView addToDockText;
    private TextView statusText;
    private boolean widgetsLoaded;
    private int lastColumnCount;
    private List<ContactEntry> filteredApps;
    private SwipeGestureListener swipeListener;
    private int drawerHeight;
    private int[] drawerAnimations = {R.anim.zoom_out, R.anim.appslist_from_bottom};
    private AppLoader appLoader = new AppLoader(this);
    private int pageIndex = 0;
    private Runnable pendingTask;
    private ObjectAnimator drawerAnimator;
    private boolean drawerAnimating;
    private Runnable delayedTask;

    private GestureLibrary gestureLibrary, gestureLibrary2;
    private WallpaperManager wallpaperManager;


    private ChoiceDialog appsAdapter;

    private boolean isClickAnimated;
    private LinearLayout.LayoutParams dockParams;

    private boolean dialogDismissing;
    private String searchQuery;


    // Starts dragging the long-pressed app towards the quick bar.
    private class AppLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            closePopups();
            draggedApp = shownApps.get(position);
            LinearLayout layout = (LinearLayout) view;
            // The plain-text clip carries "toquick" so a drop target can tell this drag apart from
            // other drags.
            ClipData data = ClipData.newPlainText("TYPE", "toquick");
            // Cleared before the drag starts so the result of an earlier drag does not carry over
            // into this one.
            dropHandled = false;
            // The shadow is built from the cell's first child only, not the whole LinearLayout
            // cell.
            dragShadow = new View.DragShadowBuilder(layout.getChildAt(0));
            showDropTargets();
            // startDrag is deprecated from API 24 in favour of startDragAndDrop. Both get the same
            // clip, shadow and local state (the long-pressed cell), so drop handlers see the same
            // data on every version.
            if (Build.VERSION.SDK_INT < 24) {
                view.startDrag(data, dragShadow, view, 0);
            } else {
                view.startDragAndDrop(data, dragShadow, view, 0);
            }
            return true;
        }
    }

    // Tracks whether a finger is currently down on the list.
    private class RecyclerTouchListener extends RecyclerView.SimpleOnItemTouchListener {
        RecyclerTouchListener() {}

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            // Returns false on every event, so the list always keeps its own scrolling and clicks;
            // this only records whether a finger is down.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                recyclerTouched = false;
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recyclerTouched = true;
            }
            return false;
        }
    }

    // Plays the click animation on the touched icon.
    private class IconTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN starts the animation. Returning false lets the same touch go on to
            // the click and long-click listeners.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // A LinearLayout cell animates itself, and only when its first child (an ImageView)
            // has a drawable. Any other group animates its first child instead.
            if (view instanceof LinearLayout) {
                if (((ImageView) ((LinearLayout) view).getChildAt(0)).getDrawable() == null) {
                    isClickAnimated = false;
                    return false;
                }
                isClickAnimated = true;
            } else {
                view = ((ViewGroup) view).getChildAt(0);
            }
            view.startAnimation(clickAnimation);
            return false;
        }
    }

    /**
     * Kills background processes of other packages; see killBackgroundTasksQuietly for the wrapper
     * that swallows errors.
     */
    private void killBackgroundTasks() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // On API 21 and up, packages come from usage stats for the last 10 seconds (time - 10000
        // ms). Older versions take every running task instead.
        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager m = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> stats = m.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 10000, time);
            // queryUsageStats can come back null here; in that case nothing is killed.
            if (stats != null) {
                for (UsageStats stat : stats) {
                    String pn = stat.getPackageName();
                    String pn2 = pn.toLowerCase();
                    // Skips any package whose lowercase name contains "android", "system" or the
                    // device brand, and the launcher's own package. For example,
                    // "com.android.phone" is never touched.
                    if (pn2.contains("android") || pn2.contains("system") || pn2.contains(Build.BRAND.toLowerCase()) || pn2.equals("g.app.gl.al"))
                        continue;
                    mActivityManager.killBackgroundProcesses(pn);
                    Process.sendSignal(Process.getUidForName(pn), Process.SIGNAL_QUIT);
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> RunningTask = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
            RunningTask.size();
            for (ActivityManager.RunningTaskInfo ar : RunningTask) {
                String pn = ar.topActivity.getPackageName();
                String pn2 = pn.toLowerCase();
                if (pn2.contains("android") || pn2.contains("system") || pn2.contains(Build.BRAND.toLowerCase()) || pn2.equals("g.app.gl.al"))
                    continue;
                mActivityManager.killBackgroundProcesses(pn);
                Process.sendSignal(Process.getUidForName(pn), Process.SIGNAL_KILL);
            }
        }
    }

    /**
     * Any exception from the service calls or signals is discarded, so a failed kill never reaches
     * the caller.
     */
    private void killBackgroundTasksQuietly() {
        try {
            killBackgroundTasks();
        } catch (Exception ignored) {
        }
    }


    private void setupDrawerListeners() {
        applyDrawerTheme();
        applyWidgetDrawerStyle();

        findViewById(R.id.aug_l_settings_drawer).setOnClickListener(new DrawerClickListener());
        findViewById(R.id.manage_apps_drawer).setOnClickListener(new DrawerClickListener());
        findViewById(R.id.ges_list_drawer).setOnClickListener(new DrawerClickListener());
        findViewById(R.id.wallpaper_drawer).setOnClickListener(new DrawerClickListener());
        findViewById(R.id.addWidget_drawer).setOnClickListener(new DrawerClickListener());
        findViewById(R.id.locker_drawer).setOnClickListener(new DrawerClickListener());
    }

    /**
     * CUSTOMHDRAWER defaults to true, so the custom text and background colours apply unless the
     * user turns them off.
     */
    private void applyDrawerTheme() {
        int txtColor;
        if (prefs.getBoolean("CUSTOMHDRAWER", true)) {
            txtColor = prefs.getInt("CUSTOMTXTCLR", Color.WHITE);
        } else if (prefs.getInt("THEME", 0) == 0) {
            txtColor = getColorCompat(R.color.txt_white_backgrnd);
        } else {
            txtColor = getColorCompat(R.color.txt_black_backgrnd);
        }


        int bkClr;
        if (prefs.getBoolean("CUSTOMHDRAWER", true)) {
            // The default 0x57ffffff is white with alpha 0x57 (87 of 255, about 34% opaque).
            bkClr = prefs.getInt("CUSTOMBKCLR", 0x57ffffff);
        } else {
            if (prefs.getInt("THEME", 0) == 0) {
                bkClr = getColorCompat(R.color.white_backgrnd);
            } else {
                bkClr = getColorCompat(R.color.black_backgrnd_nav);
            }
        }
        findViewById(R.id.home_drawer_scrollview_clr_hlder).setBackgroundColor(bkClr);


        // The icon tint ignores CUSTOMHDRAWER. The action bar and the empty-list text follow THEME
        // only, where 0 picks the light-background colours.
        int iconClr = prefs.getInt("ICONCOLR", Color.WHITE);
        int clr;
        if (prefs.getInt("THEME", 0) == 0) {
            clr = getColorCompat(R.color.txt_white_backgrnd);
        } else {
            clr = getColorCompat(R.color.txt_black_backgrnd);
        }
        actionBar.setBackgroundColor(prefs.getInt("THEME", 0) == 0 ? getColorCompat(R.color.white_backgrnd) : getColorCompat(R.color.black_backgrnd_nav));
        emptyText.setBackgroundColor(prefs.getInt("THEME", 0) == 0 ? getColorCompat(R.color.white_backgrnd) : getColorCompat(R.color.black_backgrnd_nav));
        emptyText.setTextColor(clr);


        ((ImageView) actionBar.findViewById(R.id.uninstall_img)).setColorFilter(clr, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) actionBar.findViewById(R.id.nav_info_img)).setColorFilter(clr, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) actionBar.findViewById(R.id.hided_img)).setColorFilter(clr, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) actionBar.findViewById(R.id.folder_img)).setColorFilter(clr, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) actionBar.findViewById(R.id.selected_text_back_img)).setColorFilter(clr, PorterDuff.Mode.SRC_ATOP);
        ((TextView) actionBar.findViewById(R.id.selected_text)).setTextColor(clr);


        ((Button) findViewById(R.id.aug_l_settings_drawer_t)).setTextColor(txtColor);
        Drawable d = appLoader.getDrawable2(R.drawable.augl_settings);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon gets its
        // intrinsic size before it is attached.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.setColorFilter(iconClr, PorterDuff.Mode.SRC_ATOP);
        ((Button) findViewById(R.id.aug_l_settings_drawer_t)).setCompoundDrawables(null, d, null, null);

        ((Button) findViewById(R.id.manage_apps_drawer_t)).setTextColor(txtColor);
        d = appLoader.getDrawable2(R.drawable.ic_adb_black_24dp);
        d.setColorFilter(iconClr, PorterDuff.Mode.SRC_ATOP);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ((Button) findViewById(R.id.manage_apps_drawer_t)).setCompoundDrawables(null, d, null, null);

        ((Button) findViewById(R.id.wallpaper_drawer_t)).setTextColor(txtColor);
        d = appLoader.getDrawable2(R.drawable.ic_crop_original_black_24dp);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.setColorFilter(iconClr, PorterDuff.Mode.SRC_ATOP);
        ((Button) findViewById(R.id.wallpaper_drawer_t)).setCompoundDrawables(null, d, null, null);


        d = appLoader.getDrawable2(R.drawable.augl_locker_for_drawer);
        ((Button) findViewById(R.id.locker_drawer_t)).setTextColor(txtColor);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.setColorFilter(iconClr, PorterDuff.Mode.SRC_ATOP);
        ((Button) findViewById(R.id.locker_drawer_t)).setCompoundDrawables(null, d, null, null);


        ((Button) findViewById(R.id.addWidget_drawer_t)).setTextColor(txtColor);
        d = appLoader.getDrawable2(R.drawable.ic_widgets_black_24dp);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.setColorFilter(iconClr, PorterDuff.Mode.SRC_ATOP);
        ((Button) findViewById(R.id.addWidget_drawer_t)).setCompoundDrawables(null, d, null, null);

        ((Button) findViewById(R.id.ges_list_drawer_t)).setTextColor(txtColor);
        d = appLoader.getDrawable2(R.drawable.ic_gesture_black_24dp);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.setColorFilter(iconClr, PorterDuff.Mode.SRC_ATOP);
        ((Button) findViewById(R.id.ges_list_drawer_t)).setCompoundDrawables(null, d, null, null);


        ((ImageView) drawerLayout2.findViewById(R.id.aug_l_options_option)).setColorFilter(iconClr, PorterDuff.Mode.SRC_ATOP);
        // The options button listener is installed every time the drawer theme is applied.
        setupOptionsButton();

    }

    private void migrateGestures() {
        GestureLibrary migrationGestureLibrary = GestureLibraries
                .fromRawResource(this, prefs.getBoolean("ISPRO", false) ? R.raw.geshome : (prefs
                        .getBoolean("BECOMEFREE", false)) ? R.raw.geshomefree : R.raw.geshome);
        // Only a library that loads is migrated. Otherwise createDb is closed without the marker
        // row and a message is shown. createDb is closed on both paths, so it cannot be used after
        // this call.
        if (migrationGestureLibrary.load()) {
            // The old file is removed first so the migrated gestures go into an empty library
            // rather than being added next to old ones.
            File f = new File(this.getExternalFilesDir(null) + "/geshome");
            try {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            } catch (Exception ignored) {
            }
            GestureLibrary homeGestures = GestureLibraries.fromFile(this.getExternalFilesDir(null) + "/geshome");
            homeGestures.load();
            for (String entry : migrationGestureLibrary.getGestureEntries()) {
                String entry2 = entry;
                switch (entry) {
                    case "/EvnT?!/torch/EvnTAct?!/toggle/Evntend!/":
                        // The torch gesture is dropped on devices without a camera flash.
                        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                            continue;
                        break;
                    case "w / WhatsApp[!na]com.whatsapp[!cln]com.whatsapp.Main":
                        // Without WhatsApp installed the gesture only keeps its letter
                        entry2 = "w";
                        try {
                            getPackageManager().getActivityInfo(new ComponentName("com.whatsapp", "com.whatsapp.Main"), 0);
                            entry2 = entry;
                        } catch (Exception ignored) {
                        }
                        break;
                    // The old "data on" action is stored as "data toggle".
                    case "/EvnT?!/data/EvnTAct?!/on/Evntend!/":
                        entry2 = "/EvnT?!/data/EvnTAct?!/toggle/Evntend!/";
                        break;
                }
                ArrayList<Gesture> gestures = migrationGestureLibrary.getGestures(entry);
                for (Gesture gesture : gestures) {
                    homeGestures.addGesture(entry2, gesture);
                    // The library is written after every single gesture is added.
                    homeGestures.save();
                }
            }

            // Stores 2 in createla once the gestures have been copied.
            createDb.execSQL("INSERT INTO " + "createla" + " VALUES(" + 2 + ");");
            createDb.close();
        } else {
            createDb.close();
            filterApps2(getString(R.string.gesture_not_loaded));
        }
    }

    private void resetDropFlag() {
        dropPending = false;
    }

    private ArrayAdapter<ContactEntry> createAdapter() {
        // adapterCreated is set each time a new adapter is built.
        adapterCreated = true;
        return new AppAdapter(HomeActivity.this);
    }


    private void initFolderView() {
        folderView = (ViewGroup) getLayoutInflater().inflate(R.layout.folder_view_main, null, false);
        folderContainer = folderView.findViewById(R.id.dragop_folder);
        addToDockText = folderView.findViewById(R.id.add_to_dock_folder);
        // selectionMode is static, so a new folder view also clears it for every instance.
        selectionMode = false;
    }

    private void unregisterReceivers() {
        try {
            unregisterReceiver(AppData.screenReceiver);
            unregisterReceiver(AppData.commandReceiver);
            unregisterReceiver(AppData.actionReceiver);
        } catch (Exception ignored) {
        }
    }

    private void releaseResources() {
        unregisterReceivers();

        // owner.no must be reset and the password service restarted before closeDatabases runs,
        // because the update needs ownerDb open.
        if (AppData.showAll) {
            AppData.showAll = false;
            ownerDb.execSQL("UPDATE " + "owner" + " SET " + "no" + "=" + 0);
            restartPasswordService();
        }
        try {
            closeDatabases();
        } catch (Exception ignored) {
        }
        try {
            AppData.preferences.stopListening();
        } catch (Exception ignored) {
        }
        // After this, prefs is null, so any method that reads prefs (such as applyDrawerTheme)
        // must not run again.
        AppData.eventRouter = null;
        prefs = null;
    }

    private boolean isDrawerShown() {
        return drawerPanel.getVisibility() == View.VISIBLE;
    }


    private void copyFreeGestures() {
        try {
            GestureLibrary migrationGestureLibrary = GestureLibraries.fromRawResource(this, R.raw.geshomefree);

            if (migrationGestureLibrary.load()) {
                File f = new File(this.getExternalFilesDir(null) + "/geshome");
                try {
                    // If the file cannot be deleted, empty the stored library instead
                    if (!f.delete()) {
                        GestureLibrary oldGestures = GestureLibraries.fromFile(this.getExternalFilesDir(null) + "/geshome");
                        if (oldGestures.load()) {
                            ArrayList<String> keys = new ArrayList<>(oldGestures.getGestureEntries());
                            for (String gest : keys) {
                                oldGestures.removeEntry(gest);
                            }
                            oldGestures.save();
                        }
                    }
                } catch (Exception ignored) {
                }

                GestureLibrary homeGestures = GestureLibraries.fromFile(this.getExternalFilesDir(null) + "/geshome");
                homeGestures.load();

                Set<String> entries = migrationGestureLibrary.getGestureEntries();
                ArrayList<Gesture> gs;

                for (String entr : entries) {
                    // Only plain entries are copied, not events ("/EvnT?!/") or per-app actions
                    // ("/OnApp?!/"). Each is stored under its first character only, so "w /
                    // WhatsApp[...]" becomes "w".
                    if (!(entr.contains("/") && (entr.contains("/EvnT?!/") || entr.contains("/OnApp?!/")))) {
                        String entr2 = entr.substring(0, 1);
                        gs = homeGestures.getGestures(entr2);
                        // An existing gesture under that letter is kept. Otherwise only the first
                        // gesture of the source entry is copied.
                        if (gs == null || gs.size() < 1) {
                            gs = migrationGestureLibrary.getGestures(entr);
                            homeGestures.addGesture(entr2, gs.get(0));
                            homeGestures.save();
                        }
                    }

                }

            }
        } catch (Exception ignored) {

        }

    }

    private void activateFreeMode() {
        try {
            copyFreeGestures();//copy gestures for free
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("BECOMEFREE", true);
            ed.apply();
            // runOnUiThread lets this method be called from any thread. The library reload and the
            // dialog still happen on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gestureLibrary2 = GestureLibraries.fromFile(HomeActivity.this.getExternalFilesDir(null) + "/geshome");
                    gestureLibrary2.load();
                    showFreeTrialDialog();

                }
            });


        } catch (Exception ignored) {
        }
    }


    /**
     * Both lists are rebuilt from the hide table in row order. Column 0 goes to hiddenPackages and
     * column 1 to recentPackages, so the same index in each list comes from the same row.
     */
    private void loadHiddenApps() {
        AppData.recentPackages = null;
        AppData.hiddenPackages = null;
        AppData.recentPackages = new ArrayList<>();
        AppData.hiddenPackages = new ArrayList<>();
        Cursor c = AppData.database.rawQuery("SELECT * FROM hide", null);
        while (c.moveToNext()) {
            AppData.hiddenPackages.add(c.getString(0));
            AppData.recentPackages.add(c.getString(1));
        }
        c.close();
    }

    /**
     * Hidden data must be reloaded before the lists are refreshed, because the refresh reads it.
     */
    private void reloadHiddenData() {
        loadHiddenApps();
        refreshLists();
    }

    private void refreshLists() {
        resetSearchState();
        loadQuickSlots();
    }

    private void setupOptionsButton() {
        findViewById(R.id.option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] content = {
                        getString(R.string.aug_l_setting_menu),
                        getString(R.string.hided_app_menu),
                        getString(R.string.app_locker_menu),
                        getString(R.string.app_drawer_setting_menu),
                        getString(R.string.help_menu)
                };
                int[] iconsId = {
                        R.drawable.augl_settings,
                        R.drawable.ic_visibility_off_black_24dp,
                        R.drawable.augl_locker_for_drawer,
                        R.drawable.ic_allapps_pref,
                        R.drawable.ic_help_black_18dp_pref
                };
                // Any open dialog is dismissed first so only one menu is shown at a time.
                if (appsAdapter != null) {
                    appsAdapter.dismiss();
                }

                appsAdapter = new ChoiceDialog(HomeActivity.this,
                        new ChoiceDialog.Listener() {
                            @Override
                            public void onItemSelected(ChoiceDialog dialog, int which, String tag) {
                                Intent i = null;

                                // which is the row index in content/iconsId, so these cases must
                                // follow the order of those arrays.
                                switch (which) {
                                    case 0:
                                        i = new Intent(HomeActivity.this, SettingsActivity.class);
                                        startActivity(i);
                                        break;

                                    case 1:
                                        i = new Intent(HomeActivity.this, hided.class);
                                        startActivity(i);
                                        break;


                                    case 2:
                                        i = new Intent(HomeActivity.this, LockActivity.class);
                                        startActivity(i);
                                        break;


                                    case 3:
                                        i = new Intent(HomeActivity.this, GLsettings.class);
                                        Bundle b_menu = new Bundle();
                                        b_menu.putString("which", "app_drawer");
                                        i.putExtras(b_menu);
                                        startActivity(i);
                                        break;

                                    case 4:
                                        i = new Intent(HomeActivity.this, HelpHelper.class);
                                        startActivity(i);
                                        break;
                                }

                            }

                            @Override
                            public void onCancel(ChoiceDialog dialog) {
                                dialog.dismiss();
                            }

                        }, content, iconsId, "menu"
                );
                appsAdapter.show();
            }
        });
    }



    private void clearSelection() {
        selectionMode = false;
        if (selectedViews != null) {
            for (View v : selectedViews) {
                v.setBackground(null);
            }
        }
        // Both lists become null, not empty, so code reading them afterwards must null-check
        // (hideSelectedApps does).
        selectedViews = null;
        selectedApps = null;
    }

    private void showOperationError() {
        filterApps2(getString(R.string.cant_operate_operation));
        reloadQuietly();
    }

    /**
     * The list is rebuilt before the conditional reload runs.
     */
    private void resetSelectionState() {
        rebuildAppList(false);
        reloadIfNeeded();
    }


    private void hideSelectedApps() {
        try {
            if (selectedApps != null) {
                // An empty selection does nothing.
                if (selectedApps.size() <= 0)
                    return;
                // The selection is copied into AppData.cached before hided is opened with TOHIDE.
                AppData.cached = null;
                AppData.cached = new ArrayList<>();
                AppData.cached.addAll(selectedApps);
                reloadQuietly();
                Intent intent = new Intent(HomeActivity.this, hided.class);
                intent.putExtra("TOHIDE", true);
                startActivity(intent);
            }
        } catch (Exception ignored) {
            // Any failure shows the cannot-operate message and reloads the list.
            showOperationError();
        }
    }

    private void showFolderPicker() {
        // Slot 0 is "create new folder"; slots 1..itemCount map to shortcuts[ic - 1]. For example,
        // itemCount 3 gives arrays of 4. shortcuts must hold at least itemCount entries.
        Drawable[] d = new Drawable[AppData.itemCount + 1];
        String[] s = new String[AppData.itemCount + 1];

        d[0] = appLoader.getDrawable2(R.drawable.ic_create_new_folder_black_24dp);
        s[0] = getString(R.string.create_new_folder);

        if (s.length > 0) {
            for (int ic = 1; ic < s.length; ic++) {
                s[ic] = AppData.shortcuts.get(ic - 1).name;
                d[ic] = AppData.shortcuts.get(ic - 1).icon;
            }
        }


        if (appsAdapter != null) {
            appsAdapter.dismiss();
        }

        // The activity is the listener, and "folder_pick" is the tag that tells this dialog's
        // selections apart from the "menu" dialog.
        appsAdapter = new ChoiceDialog(HomeActivity.this, HomeActivity.this, s, d, "folder_pick");
        appsAdapter.show();


    }


    private void requestContactsPermission2() {
        // Request code 100 identifies this request when the permission result comes back.
        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
    }

}
