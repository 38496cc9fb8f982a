package app.launcher;

import static android.graphics.Color.BLACK;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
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
import android.gesture.Prediction;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.WidgetSwipeListener;
import g.app.gl.util.ActivityHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home screen activity. It listens for gestures, dock letter touches, swipe, quick-action,
 * widget-swipe, colour-picker, menu and confirm-dialog callbacks, so each of those interfaces
 * calls back into this one instance.
 */
public class HomeActivity extends FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener,
        SwipeDetector.SwipeCallback, QuickActionHandler.ActionCallback, WidgetSwipeListener,
        OpaqueColourPicker.OpaqueColourPickerListener, AppMenu.Listener, ConfirmDialog.ConfirmListener {

    /**
     * These flags are static, so they outlive a recreated activity and are shared by every
     * instance in the process.
     */
    private static boolean firstRun = true, dropPending = false, contactsAllowed = true;
    private static String debugTag = "debug h";
    /**
     * Assigned in onCreate. AppAdapter reads it in its field initializers, so it must be set
     * before any adapter is built.
     */
    public static SharedPreferences prefs;
    private SQLiteDatabase ownerDb;
    private ArrayList<ContactEntry>[] pageLists;
    private List<ContactEntry> appList;
    private ViewPager viewPager;
    private ImageView itemIcon;
    private TextView itemLabel;
    private RelativeLayout itemContainer;
    private boolean isSearching;
    private boolean adapterCreated;
    private SQLiteDatabase secondaryDb;
    private AlertDialog alertDialog;
    private boolean refreshPending;
    private SQLiteDatabase swipeDb;
    private String currentLabel;
    private boolean layoutChanged;
    private int gestureTextSize;
    private List<ContactEntry> selectedApps;
    private Drawable iconDrawable;
    private RelativeLayout mainLayout;
    private RelativeLayout infoLayout;
    private GridView appGrid;
    private boolean isDockShown;
    private DrawerLayout drawerLayout2;
    private View.DragShadowBuilder dragShadow;
    private GridView searchGrid;
    private TextView titleText;
    private RelativeLayout bottomBar;
    private LinearLayout.LayoutParams dividerParams;
    private ViewGroup.LayoutParams gridParams;
    private ViewGroup.LayoutParams cellLayoutParams;
    private LinearLayout.LayoutParams bottomLayoutParams;
    private ProgressLoader loader;
    private float lastTouchY;
    private ViewGroup actionBar;
    private ViewGroup folderContainer;
    private QuickActionHandler callHelper;
    private List<View> dockViews;
    private TextView actionHintText;
    private TextView folderHintText;
    private ConfirmDialog confirmDialog;
    private InfoPanel appLoader2;
    private ImageView profileImage;
    private AppSettingsPanel appSettings;
    private AnimatorSet animatorSet;
    private RelativeLayout searchLayout;
    private TextView contactModeText;
    private TextView resultText;
    private ImageView clearIcon;
    private HashMap<String, Integer> colorMap;
    private View lockView2;
    private PageHelper pageHelper;
    private TextView countText;
    private SwipeDetector swipeDetector;
    private List<ContactEntry> allApps;
    private GestureLibrary gestureLibrary2;
    private GestureOverlayView gestureOverlay;
    private int currentPage;
    private ViewGroup mainContainer;
    private boolean showDock = true;
    private ContactEntry draggedApp = null;
    private boolean gridTouched = false;
    private boolean touchActive = false;
    private int gestureTextColor = 0;
    private int[] appsAnimations = {R.anim.zoom_in, R.anim.appslist_to_bottom};
    private boolean dragging = false;
    private ActivityHelper activityHelper = new ActivityHelper(this);
    private boolean menuOpen = false;
    private int[] location = new int[2];
    private int pendingPosition = 0;
    private boolean dialogShowing = false;
    private boolean flagReady = false;
    private boolean isLocked = false;
    private String searchQuery;
    private boolean destroyed;
    private boolean isClickAnimated;

    // Splits all app entries into pages of columns x rows entries each.
    public void buildPages() {
        if (AppData.favorites == null || AppData.shortcuts == null) {
            restartApp();
        }
        // COLUMNNO and ROWNO must be positive, otherwise the division below throws. With 4 columns
        // and 5 rows a page holds 20 entries.
        int columns = prefs.getInt("COLUMNNO", 4);
        int perPage = prefs.getInt("ROWNO", 5) * columns;
        // This is ceiling division: 45 entries at 20 per page gives 2 full pages plus 1 for the
        // remainder, so 3 pages. An empty list gives 0 pages.
        int pages = AppData.shortcuts.size() / perPage;
        if (AppData.shortcuts.size() % perPage != 0) {
            pages++;
        }
        AppData.pageCount = pages;
        // Both arrays are sized to exactly the page count. Because the count is rounded up, the
        // page index below never exceeds pages - 1.
        pageLists = new ArrayList[AppData.pageCount];
        AppData.adapters = new ArrayAdapter[AppData.pageCount];
        int page = 0;
        for (int i = 0; i < pages; i++) {
            pageLists[i] = new ArrayList<>();
        }
        // Entries keep their order. A page is only advanced once the current one holds perPage
        // entries, so every page but the last is full.
        for (ContactEntry entry : AppData.shortcuts) {
            ArrayList<ContactEntry> list;
            if (pageLists[page].size() < perPage) {
                list = pageLists[page];
            } else {
                page++;
                list = pageLists[page];
            }
            list.add(entry);
        }
        setupPages();
    }

    /**
     * Drag actions wrap the dragged app in a one-item selection. hideSelectedApps, info and
     * uninstall then treat it like a normal selection.
     */
    public void hideDrag(View view) {
        hideSideBar();
        selectedApps = null;
        // A new list is assigned rather than clearing the old one, so any earlier selection list
        // is left untouched.
        selectedApps = new ArrayList<ContactEntry>();
        selectedApps.add(draggedApp);
        hideSelectedApps();
    }

    public void hideclick(View view) {
        hideSelectedApps();
    }

    /**
     * Leaving a folder clears its tag and any pending drop. On the first run the first page is
     * loaded instead of reloading the current one.
     */
    public void closeFolder() {
        AppData.currentTag = null;
        dropPending = false;
        if (firstRun) {
            loadFirstPage();
            return;
        }
        reloadPage();
    }

    /**
     * Acts on the first selected entry only. A source of "g.glauncher.folder" marks a folder. Any
     * other entry opens the system details page for the package held in number.
     */
    public void info() {
        try {
            if (selectedApps.get(0).source.equals("g.glauncher.folder")) {
                filterApps2(getString(R.string.folder));
            } else {
                Uri uri = Uri.parse("package:" + selectedApps.get(0).number);
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
            }
            // This runs only on success. An empty or null selection, or a failed launch, ends in
            // showOperationError and the selection stays.
            finishSelection();
        } catch (Exception e) {
            showOperationError();
        }
    }

    public void info(View view) {
        info();
    }

    public void infoDrag(View view) {
        hideSideBar();
        selectedApps = null;
        selectedApps = new ArrayList<ContactEntry>();
        selectedApps.add(draggedApp);
        info();
    }

    /**
     * In the compact layout the folder container and its hint are hidden. Otherwise nothing
     * changes unless action mode is on. In that case the action bar is swapped back for the main
     * container.
     */
    public void finishSelection() {
        clearSelection();
        TextView hintText;
        if (isCompactLayout()) {
            if (folderContainer != null) {
                folderContainer.setVisibility(View.INVISIBLE);
            }
            hintText = folderHintText;
        } else {
            if (!isActionMode()) {
                return;
            }
            actionBar.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
            hintText = actionHintText;
        }
        hintText.setVisibility(View.GONE);
    }

    @Override
    public void onHomeGesture() {
        try {
            if (isAppsDrawerOpen() && !hasExtraChildren()) {
                if (drawerLayout2.f(Gravity.END)) {
                    return;
                }
                if (!destroyed && !isClickAnimated && !gridTouched) {
                    if (touchActive) {
                        return;
                    }
                    if (isSheetVisible()) {
                        return;
                    }
                    showHomeMenu();
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onDoubleTap() {
        if (drawerLayout2 != null && isAppsDrawerOpen() && !drawerLayout2.f(Gravity.END)) {
            if (hasExtraChildren()) {
                return;
            }
            if (!destroyed && !isClickAnimated && !gridTouched) {
                if (touchActive) {
                    return;
                }
                if (gestureOverlay.isGesturing()) {
                    return;
                }
                // The cursor is closed on both the empty and the filled path.
                Cursor cursor = swipeDb.rawQuery("SELECT * FROM swipe WHERE type='doubletap'", null);
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return;
                }
                String action = "";
                String extra = "";
                // If several doubletap rows exist, the loop overwrites each time, so the last
                // row's action (column 1) and extra (column 2) win.
                while (cursor.moveToNext()) {
                    action = cursor.getString(1);
                    extra = cursor.getString(2);
                }
                cursor.close();
                // The action is launched if isNotHidden accepts it or the HIDEDOPENSWIPE
                // preference is set.
                if (isNotHidden(action, extra) || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                    launchSwipeAction(action, extra);
                }
            }
        }
    }

    public void nothing(View view) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600) {
            // The result code does not say whether write access was granted, so canWrite is
            // checked again on return.
            if (Settings.System.canWrite(this)) {
                callHelper.applyHotspotState();
            } else {
                showMessage(getString(R.string.without_write_system_ht));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mainLayout == null) return;
        if (lockView2 != null) {
            mainLayout.removeView(lockView2);
            if (appSettings != null) {
                appSettings.dismiss();
            }
            lockView2 = null;
            return;
        }
        if (hasExtraChildren()) {
            if(folderContainer != null && folderContainer.getVisibility()==View.VISIBLE) {
                folderContainer.setVisibility(View.INVISIBLE);
                reloadQuietly();
                return;
            }
            if (isCompactLayout()) {
                dismissFolder();
            } else {
                dismissDialogDelayed();
            }
        } else if (isSideBarVisible()) {
            hideSideBar();
        } else if (isAppsDrawerOpen()) {
            if (drawerLayout2.f(Gravity.END)) {
                drawerLayout2.b();
            } else if (isSheetVisible()) {
                hideSheet();
            } else {
                showHomePanel();
                hideContactsHint();
            }
        }
        else if (bottomBar.getVisibility() == View.VISIBLE) {
            if (actionBar.getVisibility() == View.VISIBLE) {
                restoreMainToolbar();
            } else {
                closeBottomPanel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.home);

        mainLayout = (RelativeLayout) findViewById(R.id.relative);
        infoLayout = (RelativeLayout) findViewById(R.id.for_info);
        @SuppressLint("InflateParams") ViewGroup appsHost = (ViewGroup) getLayoutInflater().inflate(R.layout.info_alert_dialog, null, false);

        // Must run before the UPDATE below, which uses ownerDb.
        initDatabases();

        // Set before initViews so adapters and views built there can read preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        AppData.showAll = false;
        // Resets no to 0 for every owner row each time the activity is created.
        ownerDb.execSQL("UPDATE owner SET no=0");

        callHelper = new QuickActionHandler(this, this);
        appLoader2 = new InfoPanel(this, infoLayout, appsHost);
        initViews();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        try {
            ArrayList<Prediction> predictions = gestureLibrary2.recognize(gesture);
            String name;
            if (predictions.size() > 0) {
                // Only the best prediction counts, and its score must exceed HOMEGESSENSITIVITY
                // (default 1). A weaker match shows the "no gesture set" message instead of
                // launching.
                if (predictions.get(0).score > prefs.getInt("HOMEGESSENSITIVITY", 1)) {
                    name = predictions.get(0).name;
                    handleLaunchCommand(name);
                    return;
                }
                filterApps2(getString(R.string.no_ges_set));
                showHomePanel();
                return;
            }
            showHomePanel();
            // When nothing was predicted, the library is reloaded from the geshome file in the
            // external files directory. If that file cannot be loaded, a bundled raw library is
            // used and the no-gesture dialog is shown.
            gestureLibrary2 = GestureLibraries.fromFile(getExternalFilesDir(null) + "/geshome");
            if (gestureLibrary2.load()) {
                filterApps2(getString(R.string.no_ges_set));
            } else {
                boolean isPro = prefs.getBoolean("ISPRO", false);

                boolean isFoss = true;

                if (isFoss || isPro || !prefs.getBoolean("BECOMEFREE", false)) {
                    gestureLibrary2 = GestureLibraries.fromRawResource(this, R.raw.geshome);
                } else {
                    gestureLibrary2 = GestureLibraries.fromRawResource(this, R.raw.geshomefree);
                }
                gestureLibrary2.load();
                showNoGesDialog();
            }
        } catch (Exception er) {
            er.printStackTrace();
            filterApps2(getString(R.string.there_r_no_ges));
        }
    }

    @Override
    public void onLowMemory() {
        killBackgroundTasksQuietly();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onStop clears isDockShown and onStart/onResume set it. A new intent while the screen is
        // showing closes the lock view or refreshes. Otherwise the apps drawer is restored and
        // opened.
        if (isDockShown) {
            hideKeyboard();
            if (lockView2 != null) {
                onBackPressed();
                return;
            }
            refreshView();
        } else {
            restoreDrawerState();
            openAppsDrawer();
        }
        // Stored so that getIntent returns the newest intent.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String message;
        if (requestCode == 100) {
            // An empty grantResults array means the request was interrupted. It is handled like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                contactsAllowed = false;
                contactModeText.setVisibility(View.VISIBLE);
                return;
            }
            hideContactsHint();
            message = getString(R.string.contact_deny_toast);
        } else if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // callHelper.mode holds the number to dial. It is cleared after the attempt
                    // whether or not the call started.
                    intent.setData(Uri.parse("tel:" + callHelper.mode));
                    startActivity(intent);
                } catch (Exception ignored) {}
                callHelper.mode = "";
                return;
            }
            hideContactsHint();
            message = getString(R.string.call_deny_toast);
        } else if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callHelper.applyTorchState();
                return;
            }
            hideContactsHint();
            message = getString(R.string.camera_deny_toast);
        } else if (requestCode == 400) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callHelper.applyBluetoothState();
                return;
            }
            hideContactsHint();
            message = getString(R.string.bt_deny_toast);
        } else if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callHelper.applyWifiState();
                return;
            }
            hideContactsHint();
            message = getString(R.string.wifi_deny_toast);
        } else {
            return;
        }
        showPermissionDialog2(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isDockShown = true;
        // The start helper takes priority. Returning here skips the password prompt until setup is
        // complete.
        if (!prefs.getBoolean("STARTHELPERCOMPLETED", false)) {
            startActivity(new Intent(this, StartHelper.class));
            return;
        }
        if (!prefs.getBoolean("PASSWORDINITIALIZED", false) && !prefs.getBoolean("PASSWORDSHOW", false)) {
            showPasswordPrompt();
        }
    }

    @Override
    protected void onStart() {
        isDockShown = true;
        super.onStart();
        flagReady = false;
        try {
            AppData.eventRouter.refresh();
        } catch (Exception ignored) {}
        // If any of these globals is missing, the app is restarted instead of resuming with
        // partial state.
        if (flagReady && AppData.screenReceiver != null && AppData.prefListener != null && AppData.preferences != null) {
            try {
                if (drawerLayout2 != null)
                    if (isAppsDrawerOpen() && isSheetVisible()) {
                        updateUserHeader();
                    }
            } catch (Exception ignored) {}
            // The gesture library is reloaded from the file on every start, so gestures saved
            // elsewhere take effect here.
            gestureLibrary2 = GestureLibraries.fromFile(getExternalFilesDir(null) + "/geshome");
            gestureLibrary2.load();
            try {
                refreshIfDayChanged();
            } catch (Exception ignored) {}
        } else restartApp();
    }

    @Override
    protected void onStop() {
        // onNewIntent reads this to tell whether the home screen is showing.
        isDockShown = false;
        reloadQuietly();
        callHelper.releaseTorchIfDone();
        if (loader != null) {
            loader.dismissProgress();
        }
        releaseHelpers();
        // The lock view is only removed while it is still attached.
        if (lockView2 != null && lockView2.getParent() != null)
            mainLayout.removeView(lockView2);
        removeDialogView();
        if (isSideBarVisible()) {
            hideSideBar();
        }
        super.onStop();
    }

    @Override
    public boolean onTouch(View anchor, MotionEvent motion) {
        // The cases are DOWN (0), UP (1), MOVE (2) and CANCEL (3). Every event returns true so the
        // dock letter keeps receiving MOVE and UP.
        switch (motion.getAction()) {
            case 0:
                pendingPosition = dockViews.indexOf(anchor);
                String s = ((TextView) anchor).getText().toString();
                if (countText != null) {
                    countText.setText(s);
                }
                fadeInToast();
                // colorMap must hold a position for every dock letter. A missing key unboxes null
                // and throws.
                appGrid.smoothScrollToPositionFromTop(colorMap.get(s), 0, 0);
                return true;
            case 1:
                fadeOutToast();
                return true;
            case 2:
                // A negative y means the finger has moved above the touched letter, which selects
                // the upward scroll direction.
                if (motion.getY() < 0.0f) {
                    scrollToLetter(true, (int) motion.getRawY());
                } else {
                    scrollToLetter(false, (int) motion.getRawY());
                }
                return true;
            case 3:
                fadeOutToast();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // One-shot: the system UI is hidden on the first focus gain after isLocked is set.
        if (isLocked && hasFocus) {
            isLocked = false;
            hideSystemUi();
        }
    }

    public void removeLast(View view) {
        // searchQuery must be non-null here. "ab" becomes "a". With "a" or "" the search closes to
        // the home panel rather than leaving an empty query.
        int pos = searchQuery.length() - 1;
        if (pos <= 0) {
            showHomePanel();
            return;
        }
        searchQuery = searchQuery.substring(0, pos);
        runSearch("");
    }

    public void removefromfolder(View view) {
        for (ContactEntry entry : selectedApps) {
            // Removes each selected entry from the current folder, matched by folder tag, source
            // and number.
            AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=? AND cname=? AND pname=?",
                    new Object[]{AppData.currentTag, entry.source, entry.number});
        }
        clearGridViews();
        // When deleteFolder reports true, the folder entry is also removed from favorites.
        // Otherwise a drop stays pending.
        if (!deleteFolder(AppData.currentTag)) {
            dropPending = true;
        } else {
            ContactEntry folder = findAppEntry(AppData.currentTag, "g.glauncher.folder");
            AppData.favorites.remove(folder);
        }
        rebuildAppList(true);
        reloadIfNeeded();
    }

    public void uninstall(View view) {
        uninstall();
    }

    public void uninstallDrag(View view) {
        hideSideBar();
        selectedApps = null;
        selectedApps = new ArrayList<ContactEntry>();
        selectedApps.add(draggedApp);
        uninstall();
    }

    public void widgetBack(View view) {
        dismissDialogDelayed();
    }

    private class HomeGridAdapter extends ArrayAdapter<ContactEntry> {

        HomeGridAdapter(Context context) {
            super(context, R.layout.slistitem, allApps);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.slistitem, null, false);
                itemIcon = (ImageView) view.findViewById(R.id.sitem_app_icon);
                itemLabel = (TextView) view.findViewById(R.id.sitem_app_label);
                itemContainer = (RelativeLayout) view.findViewById(R.id.mart);
                itemContainer.setOnTouchListener(new PressAnimationListener());
                if (isSearching) {
                    configureGestureIcon(itemIcon);
                }
                itemContainer.setLayoutParams(dividerParams);
                itemIcon.setLayoutParams(gridParams);

                itemLabel.setTextSize(gestureTextSize);
                itemLabel.setTextColor(gestureTextColor);

                // A missing or failing entry falls back to the default icon and label instead of
                // breaking the grid.
                try {
                    itemIcon.setImageDrawable(allApps.get(position).icon);
                } catch (Exception ex) {
                    itemIcon.setImageResource(R.drawable.ic_launcher1);
                }
                try {
                    itemLabel.setText(allApps.get(position).displayName);
                } catch (Exception ex) {
                    itemLabel.setText(getString(R.string.app));
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }
    }

    private class DragStartListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Records the long-pressed app so that hideDrag, infoDrag and uninstallDrag act on it.
            checkHomeLocked();
            draggedApp = allApps.get(position);
            LinearLayout leaw = (LinearLayout) view;

            // Drop targets can tell this drag apart by the plain-text clip "toquick". The view
            // itself is passed as local state.
            ClipData data = ClipData.newPlainText("TYPE", "toquick");
            dragging = false;
            dragShadow = new View.DragShadowBuilder(leaw.getChildAt(0));

            showBottomBar();

            // startDragAndDrop replaces startDrag from API 24.
            if (Build.VERSION.SDK_INT < 24) {
                view.startDrag(data, dragShadow, view, 0);
            } else {
                view.startDragAndDrop(data, dragShadow, view, 0);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    private class AppAdapter extends ArrayAdapter<ContactEntry> {

        /**
         * Folder text colour and size are read once, when the adapter is built. Defaults are black
         * and 10. A preference change needs a new adapter.
         */
        private int color = prefs.getInt("FOLDERTXTCLR", BLACK);
        private int size = prefs.getInt("FOLDERTXTSIZE", 10);

        AppAdapter(Context context) {
            super(context, R.layout.searchlist, appList);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.searchlist, null, false);
                itemIcon = (ImageView) view.findViewById(R.id.searitem_app_icon);
                itemLabel = (TextView) view.findViewById(R.id.searitem_app_label);
                itemContainer = (RelativeLayout) view.findViewById(R.id.searchrelative);
                itemContainer.setOnTouchListener(new PressAnimationListener());
                if (adapterCreated) {
                    sizeFolderIcon(itemIcon);
                }
                itemIcon.setLayoutParams(cellLayoutParams);
                itemContainer.setLayoutParams(bottomLayoutParams);

                itemLabel.setTextSize(size);
                itemLabel.setTextColor(color);
                try {
                    itemIcon.setImageDrawable(appList.get(position).icon);
                } catch (Exception ex) {
                    itemIcon.setImageResource(R.drawable.ic_launcher1);
                }
                try {
                    itemLabel.setText(appList.get(position).displayName);
                } catch (Exception ex) {
                    itemLabel.setText(R.string.app);
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }
    }

    /**
     * Only reacts to ACTION_DOWN and always returns false, so click and long-click handlers still
     * see the gesture.
     */
    private class PressAnimationListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View anchor, MotionEvent motion) {
            if (motion.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            // A cell with no icon drawable is not animated and clears isClickAnimated.
            // onHomeGesture and onDoubleTap check that flag.
            if (anchor instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) anchor;

                ImageView icon = (ImageView) layout.getChildAt(0);
                if (icon.getDrawable() == null) {
                    isClickAnimated = false;
                    return false;
                }
                isClickAnimated = true;
            } else {
                // Other containers animate their first child rather than themselves.
                anchor = ((ViewGroup) anchor).getChildAt(0);
            }
            anchor.startAnimation(pressAnimation);
            return false;
        }
    }

    /**
     * Records which surface a touch began on: profile image, main grid, or anything else.
     * Returning false lets the touch carry on. The flags are never cleared here.
     */
    private class TouchFlagListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motion) {
            if (motion.getAction() == MotionEvent.ACTION_DOWN) {
                switch (view.getId()) {
                    case R.id.img_profile:
                        dialogShowing = true;
                        return false;
                    case R.id.mainGridView:
                        gridTouched = true;
                        return false;
                    default:
                        destroyed = true;
                        break;
                }
            }
            return false;
        }
    }

    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {
        TouchTracker() {}

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                touchActive = false;
                return false;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchActive = true;
            }
            return false;
        }
    }

}
