package app.launcher;
import android.accessibilityservice.AccessibilityService;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureOverlayView;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.WidgetSwipeListener;
import app.gl.image.CalendarIconLoader;
import g.app.gl.widget.transform.CubeInPageTransformer;
import g.app.gl.widget.transform.CubeOutPageTransformer;
import g.app.gl.widget.transform.DepthPageTransformer;
import g.app.gl.widget.transform.FadePageTransformer;
import g.app.gl.widget.transform.FlipHorizontalPageTransformer;
import g.app.gl.widget.transform.FlipPageTransformer;
import g.app.gl.widget.transform.RotateYPageTransformer;
import g.app.gl.widget.transform.ZoomFadePageTransformer;
import g.app.gl.widget.transform.ZoomInPageTransformer;
import g.app.gl.widget.transform.ZoomOutPageTransformer;
import g.app.gl.widget.transform.ZoomPageTransformer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends android.support.v4.app.FragmentActivity implements GestureOverlayView.OnGesturePerformedListener,
        View.OnTouchListener, SwipeView.SwipeCallback, ActionMenu.ActionCallback, WidgetSwipeListener,
        OpaqueColourPicker.OpaqueColourPickerListener, QuickSetup.QuickSetupListener, HomePanel.Listener {
    public static SharedPreferences prefs;
    private static boolean selectionMode = false;
    private List<ContactEntry> selectedApps;
    private List<View> selectedViews;
    private HashMap<String, Integer> colorMap;
    private static boolean firstRun = true;
    private static boolean dropPending = false;
    private LinearLayout title_control;
    private HashMap<String, Integer> appIndex;
    private Runnable refreshRunnable;
    private Drawable defaultImage;
    private boolean appsColorMode = true;
    private boolean dragging = false;
    private Animation pressAnimation;
    private android.support.v4.graphics.drawable.RoundedBitmapDrawable endIcon;
    private LinearLayout bottomBar2;
    private int statusBarHeight;
    private ImageView clearIcon, appsListImage;
    private TextView contactModeText;
    private AlertDialog defaultDialog;
    private ContactEntry[] quickItems;
    private int dimColor = 1883982667;
    private int screenWidth;
    private AnimatorSet animatorSet;
    private Drawable wallpaper;
    private boolean drawerRevealThirdLayout = false;
    private CalendarIconLoader appLoader = new CalendarIconLoader(this);
    private GestureOverlayView gestureOverlay;
    ViewGroup drawerHandle;
    /**
     * currentPage is static, so it outlives activity recreation but not the process restart.
     */
    private static int currentPage = 0;
    private List<String> pageIds;
    private List<String> pageIds2;
    private android.support.v4.graphics.drawable.RoundedBitmapDrawable ownerImage;
    private GridView mainGrid;
    private String currentName;
    private boolean isDragging;
    private ImageView secondWorkImage;
    private ImageView img_restore;
    private ImageView profileImage;
    private GridAdapter2 homeAdapter;
    private HomePanel homePanel;
    private HomeHelper homeHelper;
    private SQLiteDatabase widgetDb;
    private RelativeLayout overlayLayout;
    private ViewGroup folderView;
    private boolean infoMode;
    private LinearLayout dockLayout;
    ViewGroup rootView;
    private ViewGroup container;
    private ViewGroup appContainer;
    private OpaqueColourPicker colorPicker;
    private TextView titleView;
    private TextView subtitleView;
    private TextView hintView;
    private ViewPager pager;
    private DrawerLayout drawerLayout2;
    private int dockItemIdx;
    private static ImageView[] dockIcons;
    private int screenHeight;
    private RelativeLayout drawerPanel;
    private View anchorView;
    private View.DragShadowBuilder dragShadow;
    private static String debugTag = "debug h";
    private RelativeLayout mainLayout;
    private Rect touchRect = new Rect();
    private boolean isLocked = false;

    private class DragStartListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int posisiton, long id) {
            checkHomeLocked();

            // posisiton indexes allApps directly, so the adapter must list items in the same
            // order.
            draggedApp = (ContactEntry) allApps.get(posisiton);
            LinearLayout ll = (LinearLayout) view;

            // The clip carries the plain text "toquick" for the drop side.
            ClipData.Item item = new ClipData.Item("toquick");
            ClipData cd = new ClipData("TYPE", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);

            dragging = false;
            dragShadow = new View.DragShadowBuilder(ll.getChildAt(0));

            showBottomBar();
            // startDragAndDrop replaces startDrag from API 24. The source view itself is passed as
            // the local state.
            if (Build.VERSION.SDK_INT < 24)
                view.startDrag(cd, dragShadow, view, 0);
            else
                view.startDragAndDrop(cd, dragShadow, view, 0);

            return true;
        }

    }

    private class QuickClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                ImageView innerImgView = (ImageView) ((LinearLayout) v).getChildAt(0);
                // An empty slot neither animates nor launches anything.
                if (innerImgView.getDrawable() == null) {
                    isClickAnimated = false;
                    return;
                }
                v.clearAnimation();
                // The quick row is found by the view's tag, and its second and third columns are
                // passed to launchApp. Any exception, such as a missing tag, is swallowed.
                Cursor c = AppData.readDb.rawQuery("SELECT * FROM quick WHERE id=?",
                        new String[]{v.getTag().toString()});
                if (c.getCount() > 0) {
                    if (c.moveToNext()) {
                        launchApp(c.getString(1), c.getString(2));
                    }
                }
                c.close();


            } catch (Exception ignored) {
            }
        }
    }

    private class PressAnimationListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            // Action 0 is ACTION_DOWN. Returning false leaves the touch unconsumed, so click and
            // long click still fire.
            if (event.getAction() == 0) {
                if (v instanceof LinearLayout) {
                    ImageView innerImgView = (ImageView) ((LinearLayout) v).getChildAt(0);
                    if (innerImgView.getDrawable() == null) {
                        isClickAnimated = false;
                        return false;
                    } else
                        isClickAnimated = true;

                } else
                    v = ((ViewGroup) v).getChildAt(0);
                v.startAnimation(pressAnimation);
            }
            return false;
        }
    }

    private class TouchFlagListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.img_profile:
                        dialogShowing = true;
                        break;

                    case R.id.mainGridView:
                        gridTouched = true;
                        break;

                    default:
                        // Any view other than the profile image and the main grid sets destroyed.
                        destroyed = true;
                }

            }
            return false;
        }
    }

    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {

        TouchTracker() {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // touchActive stays true from DOWN to UP. Returning false leaves the event
                // unhandled here.
                touchActive = false;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchActive = true;
            }
            return false;
        }
    }

    private void updateDivider() {
        if (prefs.getBoolean("SHOWDIVIDER", false)) {

            // A child is removed only when the container holds more than one, so a lone widget
            // view is never removed.
            if (container.getChildCount() > 1) {
                int divIdx = prefs.getInt("HOMEWIDPOS", 0) == 1 ? 1 : 0;
                container.removeViewAt(divIdx);
            }

            // No divider is added while homeAdapter.a() is zero or less.
            if (homeAdapter.a() <= 0) return;

            View view = new View(this);
            view.setBackgroundColor(prefs.getInt("DIVIDERCLR", 0x10FFFFFF));

            int divPos = prefs.getInt("HOMEWIDPOS", 0) == 0 ? 1 : 0;
            // The divider is 2 dp high and spans the full screen width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, dpToPx(2));
            container.addView(view, divPos, lp);

        } else {
            if (container.getChildCount() > 1) {
                int divIdx = prefs.getInt("HOMEWIDPOS", 0) == 1 ? 1 : 0;
                container.removeViewAt(divIdx);
            }
        }
    }

    private void moveControlsBottom() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.mainGridView_control);
        drawerPanel.setGravity(Gravity.BOTTOM);
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) ll.getLayoutParams();

        llp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll.setLayoutParams(llp);
        RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) mainGrid.getLayoutParams();
        gridParams.removeRule(RelativeLayout.BELOW);
        gridParams.addRule(RelativeLayout.ABOVE, ll.getId());
        mainGrid.setLayoutParams(gridParams);
    }

    private void moveControlsTop() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.mainGridView_control);
        drawerPanel.setGravity(Gravity.TOP);
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) ll.getLayoutParams();

        llp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ll.setLayoutParams(llp);
        RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) mainGrid.getLayoutParams();
        gridParams.removeRule(RelativeLayout.ABOVE);
        gridParams.addRule(RelativeLayout.BELOW, ll.getId());
        mainGrid.setLayoutParams(gridParams);
    }

    private void applyGestureLayout() {
        int top = 0;
        int bottom = 0;
        int gestTop = 0;
        int gestBottom = 0;

        RelativeLayout.LayoutParams swipeParams = (RelativeLayout.LayoutParams) gestureOverlay.getLayoutParams();

        switch (prefs.getInt("HOMEGESPOS", 0)) {
            case 0:
                // Worked example: screenHeight 1920 and a 120 px navigation bar give (1920 - 120)
                // / 4 = 450 and (1920 - 120) / 2 = 900. Case 0 keeps the overlay at the top and
                // gives the drawer panel a status bar top margin and a 450 bottom margin.
                bottom = (screenHeight - getNavigationBarHeight()) / 4;
                top = getStatusBarHeight();
                swipeParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                swipeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                moveControlsBottom();
                break;
            case 1:
                // Case 1 pushes the drawer panel down by a quarter of the usable height and keeps
                // the overlay at the top, trimmed by half that height from below.
                top = (screenHeight - getNavigationBarHeight()) / 4;
                gestBottom = (screenHeight - getNavigationBarHeight()) / 2;
                swipeParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                swipeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                moveControlsTop();
                break;
            case 2:
                // Case 2 moves the overlay to the bottom with a half height top margin, and sizes
                // the drawer panel as in case 0.
                bottom = (screenHeight - getNavigationBarHeight()) / 4;
                top = getStatusBarHeight();
                gestTop = (screenHeight - getNavigationBarHeight()) / 2;
                swipeParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                swipeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                moveControlsBottom();
                break;
        }

        // Any HOMEGESPOS outside 0 to 2 leaves every margin at zero and the alignment rules as
        // they were.
        swipeParams.setMargins(0, gestTop, 0, gestBottom);
        gestureOverlay.setLayoutParams(swipeParams);

        swipeParams = (RelativeLayout.LayoutParams) drawerPanel.getLayoutParams();
        swipeParams.setMargins(0, top, 0, bottom);
        drawerPanel.setLayoutParams(swipeParams);
    }

    private void showWelcomeTip() {
        showMessageBox(R.drawable.welcome_icon, R.string.goto_gesture_list_first,
                R.string.goto_gesture_list);
    }

    private void openPlayStore() {
        String str = "market://details?id=g.app.augl.auglpro";

        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(str));
        // The store opens without history, in its own task and document.
        i.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=g.app.augl.auglpro")));
        }
    }

    private void showPasswordPrompt() {
        // PASSWORDSHOW is stored before the box appears.
        prefs.edit().putBoolean("PASSWORDSHOW", true).apply();
        showMessageBox(R.drawable.security_new, R.string.make_a_password_description,
                R.string.set_password);
    }

    private void promptDefaultLauncher() {
        // An earlier dialog is cancelled so the prompts do not stack.
        if (defaultDialog != null) {
            defaultDialog.cancel();
        }
        if (!isDefaultLauncher()) {
            showMessageBox(R.mipmap.ic_launcher,
                    Build.VERSION.SDK_INT >= 21 ?
                            R.string.set_aug_l_as_your_default_launcher :
                            R.string.set_aug_l_as_your_default_launcher20,
                    R.string.set_as_default
            );
        } else {
            // The pro status is checked only once this app is already the default launcher.
            checkProStatus();
        }
    }

    private void showHomeChooser() {
        PackageManager pm = getPackageManager();
        ComponentName cn = new ComponentName(this, FakeLauncherActivity.class);

        // State 1 enables FakeLauncherActivity and flag 1 keeps this process alive. While it is
        // on, this package offers a second HOME activity for the home intent below. State 0 puts
        // the component back to its manifest default right after the start call.
        pm.setComponentEnabledSetting(cn, 1, 1);
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(selector);
        pm.setComponentEnabledSetting(cn, 0, 1);
    }

    private boolean isDefaultLauncher() {
        boolean result = false;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        List<IntentFilter> filters = new ArrayList<>();
        filters.add(filter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<>();
        final PackageManager packageManager = getPackageManager();
        // Only preferred HOME activities from this package are collected. Any match makes this the
        // default launcher.
        packageManager.getPreferredActivities(filters, activities, getPackageName());

        for (ComponentName activity : activities) {
            if (activity.getPackageName().equals(myPackageName))
                result = true;
        }

        return result;
    }

    private void lockScreenWithAdmin() {
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // getSystemService can return null here, and then only the error toast is shown.
        if (mDPM == null) {
            showToast(R.string.admin_feature_error);
            return;
        }
        try {
            ComponentName mAdminComponent = new ComponentName(this, AdminReceiver.class);
            boolean admin = mDPM.isAdminActive(mAdminComponent);

            // lockNow works only while AdminReceiver is an active device admin. Otherwise the user
            // is asked to register it.
            if (admin) {
                // Lock the screen
                mDPM.lockNow();
            } else {
                requestPermission(getString(R.string.not_registered_as_admin_detail));
            }
        } catch (Exception e) {
            showToast(R.string.admin_feature_error);
        }
    }

    private void applyIconPack() {
        if (!prefs.getBoolean("ICONPACK", false)) return;

        // The monitor is cleared before the icon scale reloads and is rebuilt afterwards. Nothing
        // happens while ICONPACK is off.
        AppData.iconPack = null;
        loadIconScale();
        AppData.iconPack = new IconPackLoader(this);
    }

    private void toggleRecentApps() {
        // When dispatchGesture reports success, the reflective status bar call is skipped.
        if (dispatchGesture(AccessibilityService.GLOBAL_ACTION_RECENTS)) return;
        try {
            final String sbsn = "statusbar";
            final Class<?> sbm = Class.forName("android.os.ServiceManager");
            // The hidden status bar service is reached by reflection. Any failure along the way,
            // including a missing method, ends in the accessibility permission request.
            final IBinder sbb = (IBinder) sbm.getMethod("getService", String.class).invoke(sbm, sbsn);
            final Class<?> stub = Class.forName(sbb.getInterfaceDescriptor());
            final Class<?> sbn = stub.getClasses()[0];
            final Object sb = sbn.getMethod("asInterface", IBinder.class).invoke(null, sbb);
            @SuppressLint("SoonBlockedPrivateApi") final Method toggle = stub.getMethod("toggleRecentApps");
            toggle.setAccessible(true);
            toggle.invoke(sb);
        } catch (Exception e) {
            requestPermission(getString(R.string.accessibility));
        }
    }

    private void expandNotifications() {
        // isLocked is cleared on every call. It is set only when the system UI had to be shown
        // because SHOWSTATUS is off.
        isLocked = false;
        if (!prefs.getBoolean("SHOWSTATUS", true)) {
            showSystemUi();
            isLocked = true;
        }

        if (dispatchGesture(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS)) return;

        try {
            // Expanding the panel goes through the hidden StatusBarManager method by reflection,
            // and any exception leads to the permission request.
            @SuppressLint("WrongConstant") Object service = getSystemService("statusbar");
            @SuppressLint("PrivateApi") Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method notifications = statusbarManager.getMethod("expandNotificationsPanel");
            notifications.invoke(service);
        } catch (Exception ignored) {
            requestPermission(getString(R.string.accessibility));
        }
    }

    private void expandSettings() {
        isLocked = false;
        if (!prefs.getBoolean("SHOWSTATUS", true)) {
            showSystemUi();
            isLocked = true;
        }

        if (dispatchGesture(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS)) return;

        try {
            @SuppressLint("WrongConstant") Object service = getSystemService("statusbar");
            @SuppressLint("PrivateApi") Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method settings = statusbarManager.getMethod("expandSettingsPanel");
            settings.invoke(service);
        } catch (Exception ignored) {
            requestPermission(getString(R.string.accessibility));
        }
    }

    private boolean isAccessibilityServiceEnabled() {
        // The id has the same "package/canonical class" form as the entries in the enabled
        // services list.
        String service = getPackageName() + "/" + ExpandNotificationAccessibilityService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            // The setting defaults to 0 when it is missing, so the service list is read only when
            // accessibility is on.
            accessibilityEnabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            // The setting is a colon separated list of "package/class" entries, and a null value
            // means no service is enabled.
            String settingValue = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue == null) return false;
            colonSplitter.setString(settingValue);
            while (colonSplitter.hasNext()) {
                String componentName = colonSplitter.next();
                if (componentName.equalsIgnoreCase(service)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void initLibrary() {
        AppInitializer.init(getApplication());
    }

    private void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        ComponentName componentName = intent.getComponent();
        // makeRestartActivityTask clears the existing task before the launcher activity is started
        // again.
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        startActivity(mainIntent);
        // System.exit ends the process, so static state such as prefs, currentPage and dockIcons
        // starts fresh when the restarted task opens.
        System.exit(0);
    }

    private void reloadPages() {
        // Selection state is dropped before the pages are rebuilt, since the old selected views
        // belong to the old pages.
        selectionMode = false;
        if (selectedApps != null) {
            selectedApps.clear();
        }
        if (selectedViews != null) {
            selectedViews.clear();
        }

        try {
            // The offscreen limit equals the page count, so every page stays alive on both sides
            // of the current one.
            pager.setOffscreenPageLimit(AppData.pageCount);
            PagesAdapter pages = new PagesAdapter(f(), AppData.pageCount, dpToPx(50), dpToPx(10));
            pager.setAdapter(pages);
            pager.setCurrentItem(currentPage);
        } catch (Exception e) {
            // Any failure while building the pages stores VIEWSTYLE 1 and restarts the process, so
            // the next start uses that view style.
            prefs.edit().putInt("VIEWSTYLE", 1).apply();
            restartApp();
            return;
        }
        // Keep the current page inside the page count, then rebuild the indicators
        if (AppData.pageCount > 0) {
            // Worked example with 3 pages: a stored page of 4 becomes 0, a page of 3 becomes 2,
            // and page 1 stays 1. This clamp must run before setupPageIndicators, which indexes
            // dockIcons by currentPage.
            currentPage = currentPage > AppData.pageCount ?
                    0 : currentPage == AppData.pageCount ?
                            currentPage - 1 : currentPage;
            setupPageIndicators();
            setupPageTransition();
        } else {
            // With zero pages there are no indicators to mark, so the dock is only emptied.
            currentPage = 0;
            dockLayout.removeAllViews();
        }
    }

    private void updatePageIcons() {
        isDragging = true;
        // isDragging is set before every page from 0 to the page count is registered.
        for (int pageIdx = 0; pageIdx < AppData.pageCount; pageIdx++) {
            registerSlot(pageIdx);
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            // getCurrentFocus can be null. The resulting exception is swallowed, so nothing is
            // hidden.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    private boolean isSheetVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    private void hideSheet() {
        if (!isSheetVisible()) return;

        // A disabled handle means an exit is already running, so a second call returns here
        // instead of starting the animation twice.
        if (!drawerHandle.isEnabled()) return;
        drawerHandle.setEnabled(false);

        Animation exit = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom);
        drawerHandle.startAnimation(exit);

        Runnable completeHide = new Runnable() {

            @Override
            public void run() {
                drawerHandle.setEnabled(true);
                rootView.setVisibility(View.GONE);
            }
        };

        // The delay lets the exit animation play before the sheet is hidden. postDelayed returns
        // false when the message cannot be queued, and then the sheet is hidden at once so the
        // handle is not left disabled.
        if (new Handler().postDelayed(completeHide, 200)) return;

        drawerHandle.setEnabled(true);
        rootView.setVisibility(View.GONE);
    }

    private void showSheet() {
        if (isSheetVisible()) return;

        rootView.setVisibility(View.VISIBLE);

        drawerHandle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom));
    }

    private void refreshView() {
        if (isAppsDrawerOpen()) {
            // With the drawer open, helpers are released first, then any folder or dialog, the
            // sheet, the side bar and the end drawer are closed before the home panel returns.
            releaseHelpers();

            if (hasExtraChildren())
                if (!isCompactLayout())
                    dismissDialogDelayed();
                else
                    dismissFolder();

            hideSheet();

            if (isSideBarVisible())
                hideSideBar();

            if (drawerLayout2.f(Gravity.END))
                drawerLayout2.b();

            showHomePanel();
            hideContactsHint();
        } else {
            refreshLayoutState();
        }
    }

    private void setupWallpaperAndColors() {
        // Any exception, such as a missing view, silently skips the rest of the colour setup.
        try {
            int wallOpacity = prefs.getInt("BACKALPHAWALL", 50);
            // BACKALPHAWALL is a 0 to 255 alpha that defaults to 50.
            wallpaper.setAlpha(wallOpacity);
            appsListImage.setBackground(wallpaper);

            TextView title = (TextView) findViewById(R.id.apps_picker);
            title.setTextColor(prefs.getInt("APPSCOLR", 0xFF000000));
            findViewById(R.id.apps_picker).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    appsColorMode = true;
                    // A picker that is already open is dismissed before a new one is created.
                    if (colorPicker != null)
                        colorPicker.dismiss();
                    colorPicker = new OpaqueColourPicker(
                            HomeActivity.this,
                            prefs.getInt("APPSCOLR", 0xFF000000),
                            HomeActivity.this
                    );
                    colorPicker.show();
                    return true;
                }
            });

            ImageView optionImgView = (ImageView) findViewById(R.id.option);
            optionImgView.setColorFilter(prefs.getInt("APPSCOLR", 0xFF000000), PorterDuff.Mode.SRC_ATOP);

            int backColor = prefs.getInt("DRAWERCLR", 0xFFFFFFFF);
            appsListImage.setImageDrawable(new ColorDrawable(backColor));
            updateStatusBarStyle();

        } catch (Exception ignored) {
        }
    }

    private void setupPageTransition() {
        // Values 1 to 11 pick a transformer and any other value uses none. The default is 1.
        int pageAnim = prefs.getInt("PAGEANIM", 1);

        switch (pageAnim) {
            case 1:
                pager.a(true, new ZoomPageTransformer());
                break;
            case 2:
                pager.a(true, new FlipPageTransformer());
                break;
            case 3:
                pager.a(true, new CubeOutPageTransformer());
                break;
            case 4:
                pager.a(true, new ZoomOutPageTransformer());
                break;
            case 5:
                pager.a(true, new ZoomFadePageTransformer());
                break;
            case 6:
                pager.a(true, new ZoomInPageTransformer());
                break;
            case 7:
                pager.a(true, new FadePageTransformer());
                break;
            case 8:
                pager.a(true, new DepthPageTransformer());
                break;
            case 9:
                pager.a(true, new RotateYPageTransformer());
                break;
            case 10:
                pager.a(true, new CubeInPageTransformer());
                break;
            case 11:
                pager.a(true, new FlipHorizontalPageTransformer());
                break;
            default:
                pager.a(true, null);
                break;
        }
        pager.b();
        pager.a(new ViewPager.f() {
            @Override
            public void a(final int position) {
                Runnable dockRun = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The old indicator is reset before currentPage is overwritten. Both
                            // indexes must be below the number of dockIcons.
                            dockIcons[currentPage].setImageResource(R.drawable.page_indicator_default);
                            dockIcons[position].setImageResource(R.drawable.page_indicator_current);
                            currentPage = position;
                        } catch (Exception ignored) {
                            dockIcons = new ImageView[AppData.pageCount];
                            for (int i1 = 0; i1 < AppData.pageCount; i1++) {
                                dockIcons[i1].setImageResource(R.drawable.page_indicator_default);
                            }
                            dockIcons[position].setImageResource(R.drawable.page_indicator_current);
                            currentPage = position;
                        }
                    }
                };
                dockRun.run();
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int state) {
            }
        });
    }

    private void setupPageIndicators() {
        dockLayout.removeAllViews();
        dockIcons = null;
        dockIcons = new ImageView[AppData.pageCount];
        for (int i = 0; i < AppData.pageCount; i++) {
            dockIcons[i] = new ImageView(this);
            dockIcons[i].setImageResource(R.drawable.page_indicator_default);
            dockIcons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Each indicator is 12 dp square with 10 px side margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12));
            lp.setMargins(10, 0, 10, 0);
            dockLayout.addView(dockIcons[i], lp);
        }
        // currentPage must already be below the page count here.
        dockIcons[currentPage].setImageResource(R.drawable.page_indicator_current);
    }

    private void dismissFolder() {
        reloadQuietly();
        try {
            if (hasExtraChildren()) {
                if (folderView != null) {
                    Animation exit = AnimationUtils.loadAnimation(this, R.anim.to_center);
                    folderView.startAnimation(exit);
                }

                // The loop runs from the last child down to index 2, so removals do not shift the
                // indexes still to visit and the first two children stay. With 5 children, indexes
                // 4, 3 and 2 are removed.
                for (int i = overlayLayout.getChildCount() - 1; i > 1; i--) {
                    overlayLayout.removeViewAt(i);
                }
            }
        } catch (Exception ignored) {
        }
        // The drop flag is reset even when closing the folder threw.
        resetDropFlag();
    }
}
