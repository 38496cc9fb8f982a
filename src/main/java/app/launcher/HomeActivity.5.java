package app.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.drag.WidgetAdapterCallback;
import g.app.gl.al.swipe.WidgetSwipeListener;
import app.gl.image.CalendarIconLoader;
import g.app.gl.widget.listener.ItemClickListener;
import g.app.gl.widget.listener.ItemLongClickListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends android.support.v4.app.FragmentActivity
        implements GestureOverlayView.OnGesturePerformedListener,
        View.OnTouchListener,
        SwipeGestureListener.SwipeCallback,
        ActionPanel.ActionCallback,
        WidgetSwipeListener,
        OpaqueColourPicker.OpaqueColourPickerListener,
        ChoiceDialog.Listener,
        YesNoDialog.DialogResultListener {

    private Animation pressAnimation;
    private static boolean firstRun = true;

    private CalendarIconLoader appLoader = new CalendarIconLoader(this);

    private List<ContactEntry> allContacts;

    /**
     * One stored quick-slot key per dock position, so at most eight slots.
     */
    private static final String[] quickKeys = {"quick1", "quick2", "quick3", "quick4", "quick5"
            , "quick6", "quick7", "quick8"};

    private int gridColumns;

    private int screenWidth;

    private int screenHeight;

    private int statusBarHeight;

    private ContactEntry[] quickItems;

    private int dockItemCount;

    private List<View> selectedViews;

    private List<ContactEntry> selectedApps;

    private ImageView appsListImage;

    private boolean isDockShown;

    private int gestureTextSize;

    private LinearLayout.LayoutParams bottomLayoutParams;

    private ViewGroup.LayoutParams gridParams;

    private int gestureTextColor = 0;

    private int highlightTextColor = 0;

    private LinearLayout.LayoutParams dividerParams;
    private static boolean selectionMode;

    private boolean dragging = false;

    private List<String> pageNames;

    private List<String> itemSections;

    private String searchQuery;

    private HashMap<String, Integer> colorMap;

    private AnimatorSet animatorSet;

    private WidgetMainAdapter homeAdapter;

    private SwipeGestureListener appWidgetAdapter;

    private static boolean contactsAllowed = true;

    private static String debugTag = "debug h";

    public static SharedPreferences prefs;

    private WallpaperManager wallpaperManager;

    private ViewGroup.LayoutParams pageLayoutParams;
    private LinearLayout.LayoutParams dockLayoutParams;

    private SQLiteDatabase widgetDb;

    private SQLiteDatabase swipeDb;

    private int folderPad;

    private View lockView2;

    private int dimColor = 0x704B4B4B;

    private float dimmedAlpha = 0.4f;

    private ViewPager pager;
    private boolean isSearching;
    private boolean isPaused;
    private ItemTouchHelper itemTouchHelper;
    private RelativeLayout mainLayout;
    private ViewGroup bottomContainer;
    private LinearLayout dockLayout;
    private GridView appGrid;
    private View dividerView;
    private ViewGroup drawerContainer;
    private GridView mainGrid;
    private RelativeLayout drawerPanel;
    private TextView titleText;
    private DialogHelper dialogHelper;
    private ScreenHelper screenHelper;
    private ViewGroup actionBar;
    private ActionPanel actionPanel;
    private List<View> dockViews;
    private View overlayView;
    private TextView headerText;
    private TextView subHeaderText;
    private YesNoDialog yesNoDialog;
    private PageHelper pageHelper;
    private LinearLayout dockLayout2;
    private ImageView dockImage;
    private ViewGroup pageContainer;
    private LinearLayout bottomBar2;
    private View emptyView;
    private WidgetDrawerAdapter folderHelper;
    private TextView countText;
    private boolean dockReady;
    private ViewGroup container;
    private List<ContactEntry> allApps;
    private GestureLibrary gestureLibrary;
    private ViewGroup appsHost;
    private boolean pendingUpdate = false;
    private boolean widgetsLoaded = false;
    private Rect tempRect = new Rect();
    private int[] tempLocation = new int[2];
    private int scrollState = 0;
    private boolean isAnimating = false;
    private Runnable pendingRunnable;
    private ObjectAnimator fadeAnimator;
    private boolean dialogDismissing;
    private Runnable delayedRunnable;

    /** Tracks whether a finger is currently down on the widget list. */
    private class TouchStateListener extends RecyclerView.SimpleOnItemTouchListener {
        TouchStateListener() {}

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            // This listener never intercepts; it returns false for every event, so scrolling and
            // item touches in the list proceed unchanged.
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

    /** Plays the press animation on an icon when it is touched. */
    private class IconPressListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN starts the animation. Returning false always lets click and
            // long-click still be delivered.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (view instanceof LinearLayout) {
                // A LinearLayout whose first ImageView has no drawable is an empty slot. It gets
                // no press animation.
                if (((ImageView) ((LinearLayout) view).getChildAt(0)).getDrawable() == null) {
                    isClickAnimated = false;
                    return false;
                }
                isClickAnimated = true;
            } else {
                // For other containers, the first child is animated instead of the container
                // itself.
                view = ((ViewGroup) view).getChildAt(0);
            }
            view.startAnimation(pressAnimation);
            return false;
        }
    }

    /**
     * Slot i is filled from the row keyed quickKeys[i]. dockItemCount must not exceed
     * quickKeys.length (8) or the number of children in dockLayout2.
     */
    private void loadQuickSlots() {
        quickItems = null;

        quickItems = new ContactEntry[dockItemCount];

        LinearLayout iconContainer;
        ImageView image;
        TextView text;
        Cursor cursor;

        for (int i = 0; i < dockItemCount; i++) {
            iconContainer = (LinearLayout) dockLayout2.getChildAt(i);

            image = (ImageView) ((LinearLayout) iconContainer.getChildAt(0)).getChildAt(0);
            text = (TextView) ((LinearLayout) iconContainer.getChildAt(0)).getChildAt(1);

            text.setVisibility(View.VISIBLE);

            cursor = AppData.readDb.rawQuery("SELECT * FROM quick WHERE id='" + quickKeys[i] + "'", null);

            if (cursor.getCount() > 0) {
                // If several rows share a key, each row overwrites the slot, so the last row wins.
                while (cursor.moveToNext()) {
                    quickItems[i] = copyAppEntry(cursor.getString(1), cursor.getString(2));

                    // copyAppEntry may yield null. The slot is then shown empty rather than
                    // keeping a stale icon.
                    if (quickItems[i] != null) {
                        image.setImageDrawable(quickItems[i].icon);
                        text.setText(quickItems[i].displayName);
                    } else {
                        image.setImageDrawable(null);
                        text.setText("");
                    }
                }
            } else {
                image.setImageDrawable(null);
                text.setText("");

                quickItems[i] = null;
            }

            cursor.close();
            // Stops any press animation left on the icon from its previous content.
            image.clearAnimation();
        }
    }

    /**
     * Order matters. Screen metrics and views must exist before the swipe listener is sized and
     * before styling touches any view.
     */
    private void initViews() {
        contactsAllowed = true;
        initScreenMetrics();
        findViews();
        restoreDrawerState();
        applyStatusBarVisibility();
        updateTopMargin();
        // The usable height excludes the status and navigation bars. Example: 1920 - 72 - 144 =
        // 1704 px.
        appWidgetAdapter = new SwipeGestureListener(this, this, screenHeight - statusBarHeight - getNavigationBarHeight(), dpToPx(30));
        AppData.preferences = new WidgetHost(this, R.id.APPWIDGET_HOST_ID);
        wallpaperManager = WallpaperManager.getInstance(this);
        // Despite its name, this value is the 10 dp distance that hasMovedBeyondSlop compares a
        // drag against. It is not a column count.
        gridColumns = dpToPx(10);
        updateDockVisibility();
        applyViewStyle();
        setupWallpaperAndColors();
        loadCardBackground();
        loadAppsAsync();
        loadGuestImage();
        loadOwnerImage();
        updateUserHeader();
        setupGestures();
        restartPasswordService();
        // && binds tighter than ||. The welcome tip shows when PASSWORDINITIALIZED is set, or when
        // both PASSWORDSHOW and PASSWORDVISITED are set. The password prompt shows only when
        // PASSWORDSHOW is set and neither of those holds.
        if (prefs.getBoolean("GESTUREINITIALIZED", false)) {
            promptDefaultLauncher();
        } else {
            if (prefs.getBoolean("PASSWORDINITIALIZED", false)
                    || prefs.getBoolean("PASSWORDSHOW", false) && prefs.getBoolean("PASSWORDVISITED", false)) {
                showWelcomeTip();
            } else if (prefs.getBoolean("PASSWORDSHOW", false)) {
                showPasswordPrompt();
            }
        }
    }

    private void refreshWidgets() {
        setupRecycler();
        initWidgetList();
    }

    private void refreshVisibleItems() {
        // Does nothing when the pinned list is absent. The router is notified once, after the
        // loop, and only for a non-empty list.
        if (AppData.pinned == null) {
            return;
        }
        final int length = AppData.pinned.size();
        if (length >= 1) {
            ContactEntry item;
            for (int i = 0; i < length; i++) {
                item = AppData.pinned.get(i);
                // Short-circuit: hidden items always go to notifyIconPack, and loadCalendarIcon
                // runs only for items that are not hidden.
                if ((item.hidden || appLoader.loadCalendarIcon(item, true))) {
                    notifyIconPack(item);
                }
            }
            AppData.eventRouter.notifyChanged();
        }
    }

    private boolean isMenuBarShown() {
        return prefs.getBoolean("SHOWMENUBAR", true);
    }

    private void handlePackageEvent(Intent intent) {
        if (intent == null) {
            restartApp();
            return;
        }
        String packageName;
        // A package intent without data makes getData() null. The catch then drops the event
        // without reacting.
        try {
            packageName = intent.getData().getSchemeSpecificPart();
            if (packageName == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Events about this launcher's own package are ignored.
        if (packageName.equals(getPackageName())) {
            return;
        }
        // If the caches are not loaded yet, the app restarts instead of updating incrementally.
        if (AppData.favorites == null || AppData.shortcuts == null) {
            restartApp();
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                onPackageAdded(packageName);
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                onPackageUpdated(packageName);
                break;
            case Intent.ACTION_PACKAGE_CHANGED:
                onPackageChanged(intent);
                break;
            default:
                break;
        }
    }

    private void configureGestureIcon(final ImageView selectedImageView) {
        isSearching = false;
        gridParams = selectedImageView.getLayoutParams();
        // The 50 is overwritten from preferences below.
        dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);

        gestureTextColor = prefs.getInt("GESTXTCLR", 0xFFFFFFFF);

        // The icon is square, and the text row height is the text height plus the icon height.
        // With the defaults that is 20 + 50 = 70.
        gridParams.height = prefs.getInt("GESIMGHEIGHT", 50);

        dividerParams.height = prefs.getInt("GESTXTHEIGHT", 20);
        dividerParams.height += gridParams.height;
        gridParams.width = gridParams.height;

        gestureTextSize = prefs.getInt("GESTXTSIZE", 10);
    }

    /**
     * A negative count stops without changes. A count of zero means the folder is empty, so its
     * data is removed. Any exception resets the drop flag and also removes the folder data.
     */
    private void selectSection(String folder, boolean check) {
        if (check) {
            dismissFolder();
        } else {
            clearGridViews();
        }
        try {
            final int count = loadFolderApps(folder);
            if (count < 0) {
                return;
            }
            if (count < 1) {
                removeAppData(folder, true);
                return;
            }
            showFolder(check);
        } catch (Exception e) {
            resetDropFlag();
            removeAppData(folder, true);
        }
    }

    /** Whether the touch has moved at least the slop distance from where it started. */
    private boolean hasMovedBeyondSlop(MotionEvent motionEvent) {
        return Math.abs(dragStartX - motionEvent.getRawY()) >= gridColumns
                || Math.abs(dragStartY - motionEvent.getRawX()) >= gridColumns;
    }

    /** App selection */
    private boolean toggleSelection(ContactEntry item, View view) {
        // The first selection starts selection mode with fresh lists.
        if (!selectionMode) {
            selectedApps = null;
            selectedApps = new ArrayList<>();
            selectedViews = new ArrayList<>();

            selectionMode = true;
        }

        // A null background marks a view as not yet selected, so a view is never added twice. It
        // is still passed to selectItem.
        if (view.getBackground() == null) {
            selectedViews.add(view);
            selectedApps.add(item);
        }

        view.setBackgroundResource(R.drawable.selecteditem);

        if (isCompactLayout()) {
            ((TextView) folderContainer.findViewById(R.id.selected_text)).setText(String.valueOf(selectedApps.size()));

            // The info action is enabled only when exactly one app is selected. Otherwise it is
            // dimmed to dimmedAlpha and disabled.
            if (selectedApps.size() == 1) {
                folderContainer.findViewById(R.id.nav_info_img).setAlpha(1.0f);
                folderContainer.findViewById(R.id.infoi).setEnabled(true);
            } else {
                folderContainer.findViewById(R.id.nav_info_img).setAlpha(dimmedAlpha);
                folderContainer.findViewById(R.id.infoi).setEnabled(false);
            }

            folderContainer.setVisibility(View.VISIBLE);
            folderContainer.findViewById(R.id.removefolderi).setVisibility(View.VISIBLE);
        } else if (isMenuBarShown()) {
            ((TextView) actionBar.findViewById(R.id.selected_text)).setText(String.valueOf(selectedApps.size()));

            if (selectedApps.size() == 1) {
                actionBar.findViewById(R.id.nav_info_img).setAlpha(1.0f);
                actionBar.findViewById(R.id.infoi).setEnabled(true);
            } else {
                actionBar.findViewById(R.id.nav_info_img).setAlpha(dimmedAlpha);
                actionBar.findViewById(R.id.infoi).setEnabled(false);
            }

            actionBar.setVisibility(View.VISIBLE);
            // appsHost stays hidden while the action bar is shown; restoreMainToolbar reverses
            // this. With neither a compact layout nor a menu bar, only the background and
            // selectItem apply.
            appsHost.setVisibility(View.INVISIBLE);
        }

        selectItem(item, view);
        return true;
    }

    private boolean containsItem(final String targetNumber, final String sourceType) {
        for (ContactEntry c : AppData.pinned) {
            // An entry matches only when both its number and its source match. AppData.pinned
            // must be non-null here.
            if (c.number.equals(targetNumber) && c.source.equals(sourceType)) {
                return true;
            }
        }
        return false;
    }

    /** Main page view setup */
    private void applyViewStyle() {
        // firstRun reflects VIEWSTYLE == 0 (pager layout) on every call, not the first launch.
        // refreshCardBackground branches on it.
        firstRun = prefs.getInt("VIEWSTYLE", 0) == 0;
        if (firstRun) {
            dividerView.setVisibility(View.INVISIBLE);
            dockLayout.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
        } else {
            pager.setVisibility(View.INVISIBLE);
            dockLayout.setVisibility(View.INVISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshCardBackground() {
        loadCardBackground();
        if (firstRun) {
            reloadPages();
        } else {
            dividerView.setBackground(AppData.defaultIcon);
        }
    }

    private void loadCardBackground() {
        if (prefs.getBoolean("CARDBKGRND", false)) {
            // The card is used only when it is enabled and the colour's alpha exceeds 5 of 255.
            // Otherwise defaultIcon is null, and setBackground clears the background.
            if (Color.alpha(prefs.getInt("CARDBKGRNDCLR", 0xFFFFFFFF)) > 5) {
                AppData.defaultIcon = appLoader.getDrawable2(R.drawable.card);
                AppData.defaultIcon.setAlpha(Color.alpha(prefs.getInt("CARDBKGRNDCLR", 0xFFFFFFFF)));
                // SRC_ATOP tints only the card's non-transparent pixels. Opacity comes from the
                // setAlpha call above.
                AppData.defaultIcon.setColorFilter(prefs.getInt("CARDBKGRNDCLR", 0xFFFFFFFF), PorterDuff.Mode.SRC_ATOP);
            } else {
                AppData.defaultIcon = null;
            }
        } else {
            AppData.defaultIcon = null;
        }
    }

    private void setupGrid() {
        // Rebuilding the grid always leaves selection mode and empties both selection lists.
        selectionMode = false;
        if (selectedApps != null) selectedApps.clear();
        if (selectedViews != null) selectedViews.clear();
        dividerView.setBackground(AppData.defaultIcon);
        appGrid.setNumColumns(prefs.getInt("COLUMNNO", 4));
        // With no shortcuts, the side index and the adapter are cleared and no listeners are
        // attached.
        if (AppData.shortcuts == null || AppData.shortcuts.size() < 1) {
            bottomBar2.removeAllViews();
            appGrid.setAdapter(null);
            return;
        }
        isDragging = true;
        appGrid.setAdapter(new AppListAdapter());
        updateFastScrollVisibility();
        buildSideIndex();
        attachScrollListener();
        appGrid.smoothScrollToPosition(0);
        appGrid.setOnItemClickListener(new ItemClickListener());
        appGrid.setOnItemLongClickListener(new ItemLongClickListener());
    }

    /**
     * Animates the countText view to fade in from invisible to fully visible over 100 milliseconds.
     */
    private void fadeInToast() {
        if (countText == null) {
            return;
        }
        countText.setVisibility(View.VISIBLE);
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        fadeAnimator = ObjectAnimator.ofFloat(countText, "alpha", 0.0f, 1.0f).setDuration(100);
        fadeAnimator.start();
    }

    /**
     * Smoothly fades out and hides the countText view over 200 milliseconds.
     * Removes the fade animator after completion or cancellation.
     */
    private void fadeOutToast() {
        if (countText == null) {
            return;
        }
        // cancel() on a running fade-out calls its listener synchronously, and the listener nulls
        // fadeAnimator before the new animator is assigned below.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        fadeAnimator = ObjectAnimator.ofFloat(countText, "alpha", 1.0f, 0.0f).setDuration(200);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                countText.setVisibility(View.INVISIBLE);
                fadeAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countText.setVisibility(View.INVISIBLE);
                fadeAnimator = null;
            }
        });
        fadeAnimator.start();
    }

    private void buildSideIndex() {
        bottomBar2.removeAllViews();
        pageNames = null;
        pageNames = new ArrayList<>(colorMap.keySet());
        dockViews = null;
        dockViews = new ArrayList<>();
        if (pageNames.size() <= 0) {
            return;
        }
        // The side index height is split evenly between the letters, then clamped to 10–25 dp. If
        // the bar is not laid out yet (height 0), HEIGHTOFPAGE minus 20 dp is used instead.
        // Example at density 2 with 26 letters: (600 - 40) / 26 = 21 px, which lies inside 20–50
        // px and is kept.
        int itemHeight = dividerView.getHeight() / pageNames.size();
        if (itemHeight <= 0) {
            itemHeight = (prefs.getInt("HEIGHTOFPAGE", 600) - dpToPx(20)) / pageNames.size();
        }
        if (itemHeight > dpToPx(25)) {
            itemHeight = dpToPx(25);
        } else if (itemHeight < dpToPx(10)) {
            itemHeight = dpToPx(10);
        }
        TextView letterView;
        for (String pageName : pageNames) {
            // Load custom layout
            LayoutInflater inflater = getLayoutInflater();
            View customV = inflater.inflate(R.layout.side_index_item, null, false);

            letterView = (TextView) customV;
            letterView.setText(pageName);

            letterView.setOnTouchListener(this);

            bottomBar2.addView(letterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));

            dockViews.add(letterView);
        }
    }

    /** Highlights the side index letters of the items currently on screen. */
    private void attachScrollListener() {
        appGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (bottomBar2.getChildCount() <= 0) {
                    return;
                }
                // Every grid position up to the last visible one needs an entry in itemSections.
                // Every section must be in pageNames, whose order matches the children of
                // bottomBar2.
                int lastVisibleItem = visibleItemCount + firstVisibleItem;
                int size = pageNames.size();
                // All letters are dimmed first, so only sections currently on screen end up
                // highlighted.
                for (int i = 0; i < size; i++) {
                    ((TextView) bottomBar2.getChildAt(i)).setTextColor(dimColor);
                }
                for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
                    ((TextView) bottomBar2.getChildAt(pageNames.indexOf(itemSections.get(i))))
                            .setTextColor(highlightTextColor);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    /** Folder panel */

    private void hideFolderPanel() {
        drawerPanel.setVisibility(View.INVISIBLE);
        mainGrid.setAdapter(null);
        searchQuery = "";
    }

    private void showHomePanel() {

        searchQuery = "";
        allContacts = null;


        if (drawerPanel.getVisibility() == View.VISIBLE) {
            hideFolderPanel();

            container.setVisibility(View.VISIBLE);
            container.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_center));

        }

        // This check does not run the animation a second time, because the branch above has
        // already made the container visible.
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
            container.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_center));
        }
    }

    private void showFolderPanel() {

        if (container.getVisibility() == View.VISIBLE) {
            container.startAnimation(AnimationUtils.loadAnimation(this, R.anim.to_center));
            container.setVisibility(View.INVISIBLE);
            drawerPanel.setVisibility(View.VISIBLE);
            mainGrid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_center));
        }

        // The folder animation runs only if the branch above did not already show the panel.
        if (drawerPanel.getVisibility() != View.VISIBLE) {
            drawerPanel.setVisibility(View.VISIBLE);
            mainGrid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_center));
        }
    }

    private void restoreMainToolbar() {
        if (actionBar.getVisibility() == View.VISIBLE) {
            actionBar.setVisibility(View.GONE);
            appsHost.setVisibility(View.VISIBLE);
            reloadQuietly();
        }
    }

    private int getStatusBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }

        int result = 0;

        // Fallback when the system dimension is missing: 24 dp on API 23+, 25 dp before, rounded
        // up. Example at density 2.625: 63 px, or 66 px before API 23.
        result = (int) Math.ceil((Build.VERSION.SDK_INT >= 23 ? 24 : 25) *
                resources.getDisplayMetrics().density);

        return result;
    }

    private int getNavigationBarHeight() {
        // The ISNAVINDISP preference overrides hasNavBar(). The result is 0 when there is no bar
        // or the dimension is missing.
        if (!prefs.getBoolean("ISNAVINDISP", hasNavBar())) {
            return 0;
        }
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private void refreshIfDayChanged() {
        if (AppData.pinned == null) {
            return;
        }
        final int length = AppData.pinned.size();
        if (length < 1) {
            return;
        }
        final int currentDay = Calendar.getInstance().get(Calendar.DATE);
        // The first pinned item's id serves as the stamp for the day of the month (1–31). Icons
        // reload only when it differs from today's Calendar.DATE.
        if (AppData.pinned.get(0).id != currentDay) {
            ContactEntry item;
            for (int i = 0; i < length; i++) {
                item = AppData.pinned.get(i);
                if ((item.hidden || appLoader.loadCalendarIcon(item, true))) {
                    notifyIconPack(item);
                }
            }
            AppData.eventRouter.notifyChanged();
        }
    }

    private void applyWidgetDrawerStyle() {
        findViewById(R.id.widget_drawer_back_main)
                .setBackgroundColor(prefs.getInt("WIDGETDRAWERBACK", 0x60000000));
        ((TextView) findViewById(R.id.widget_text))
                .setTextColor(prefs.getInt("WIDGETDRAWERTXT", 0xFFFFFFFF));
        ((ImageView) findViewById(R.id.widget_drawer_setting))
                .setColorFilter(prefs.getInt("WIDGETDRAWERTXT", 0xFFFFFFFF), PorterDuff.Mode.SRC_ATOP);
    }

    private void initWidgetList() {
        drawerContainer.removeAllViews();
        folderHelper = null;
        folderHelper = new WidgetDrawerAdapter(this, this, AppData.preferences);
        RecyclerView recyclerView = new RecyclerView(this);
        drawerContainer.addView(recyclerView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setHasFixedSize(false);
        WidgetAdapterCallback callback = new WidgetAdapterCallback(folderHelper, false);

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(folderHelper);
        // The cache holds every item, so widget views are never recycled and rebound while
        // scrolling.
        recyclerView.setItemViewCacheSize(folderHelper.getItemCount());
        try {
            // A failure to start listening is ignored, and the list is still shown.
            AppData.preferences.startListening();
        } catch (
                Exception e)

        {
        }
    }

    private void removeDialogView() {
        if (bottomContainer == null) {
            return;
        }
        mainLayout.removeView(bottomContainer);
    }

    private void dismissDialog() {
        if (mainLayout == null) {
            return;
        }
        try {
            if (dialogHelper != null) {
                dialogHelper.dismiss();
            }
            // This flag blocks a second dismiss while the 250 ms removal is still pending.
            if (dialogDismissing) {
                return;
            }
            if (!hasExtraChildren()) {
                return;
            }
            if (bottomContainer == null) {
                return;
            }
            dialogDismissing = true;
            // The container is disabled so it takes no input while the exit animation plays.
            bottomContainer.setEnabled(false);
            View view1 = bottomContainer.findViewById(R.id.widget_dialog_animation);
            view1.startAnimation(AnimationUtils.loadAnimation(this,
                    dockReady ?
                            R.anim.fade_out_to_top :
                            R.anim.fade_out_to_bottom));
            // Removal waits 250 ms so the exit animation can finish on screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogDismissing = false;
                    mainLayout.removeView(bottomContainer);
                }
            }, 250);
        } catch (Exception e) {
            // Any failure clears the flag so that later dismissals are not blocked.
            dialogDismissing = false;
        }
    }

    private void clearDialogViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogDismissing = false;
                if (bottomContainer != null) {
                    bottomContainer.setEnabled(false);
                }
                // The first two children of mainLayout (indices 0 and 1) are kept. Removing from
                // the end keeps the remaining indices valid while the loop runs.
                for (int i = mainLayout.getChildCount() - 1; i > 1; i--) {
                    mainLayout.removeViewAt(i);
                }
            }
        });
    }

    private void dismissDialogDelayed() {
        dismissDialog();
        // After the same 250 ms delay, anything still stacked above the first two children of
        // mainLayout is removed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    clearDialogViews();
                } catch (Exception e) {
                }
            }
        }, 250);
    }

    private void updateDividerView() {

        if (prefs.getBoolean("SHOWDIVIDER", false)) {

            if (container.getChildCount() > 1) {
                // The divider sits at index 1 when HOMEWIDPOS is 0, otherwise at index 0. An
                // existing second child is removed first so that repeated calls do not stack
                // dividers.
                container.removeViewAt(prefs.getInt("HOMEWIDPOS", 0) == 0 ? 1 : 0);
            }

            // A divider is added only when the home widget list has at least one item.
            if (homeAdapter.getItemCount() <= 0) {
                return;
            }

            View viewContainer = new View(this);
            viewContainer.setBackgroundColor(prefs.getInt("DIVIDERCLR", 0x10FFFFFF));
            container.addView(viewContainer,
                    prefs.getInt("HOMEWIDPOS", 0) == 0 ? 1 : 0,
                    new LinearLayout.LayoutParams(screenWidth,
                            dpToPx(2)));
        } else {
            if (container.getChildCount() > 1) {
                container.removeViewAt(prefs.getInt("HOMEWIDPOS", 0) == 0 ? 1 : 0);
            }
        }
    }

    private float dragStartX;
    private float dragStartY;
    private boolean isDragging;
    private ViewGroup folderContainer;
}
