package app.launcher;

import static android.graphics.Color.BLACK;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetHostView;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.gl.image.AppListBuilder;
import app.gl.image.AppLookup;
import app.gl.image.CalendarIconLoader;
import app.gl.image.PageFragment;
import app.gl.image.ProfileImageLoader;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.SwipeCallback;
import g.app.gl.al.swipe.WidgetSwipeListener;
import g.app.gl.locker.Passwordservice;
import g.app.gl.pattern.MaterialLockView;
import g.app.gl.widget.listener.ItemClickListener;
import g.app.gl.widget.listener.ItemLongClickListener;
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
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Home screen activity. It shows the app grid, turns gesture strings into launches or searches,
 * and puts the owner's pattern or PIN lock over the layout.
 *
 * Home screen activity. It turns swipes into app launches or drawer moves, builds the folder view,
 * starts drags from the app grid and asks for the permissions some actions need.
 *
 * Home screen activity. It listens for gestures, dock letter touches, swipe, quick-action,
 * widget-swipe, colour-picker, menu and confirm-dialog callbacks, so each of those interfaces
 * calls back into this one instance.
 */
public class HomeActivity extends FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener, SwipeGestureListener.SwipeCallback, QuickActionHandler.ActionCallback, WidgetSwipeListener, OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener, YesNoDialog.DialogResultListener {

    /**
     * Static fields outlive a single activity instance, so these values persist when the activity
     * is recreated.
     */
    private static boolean firstRun = true;
    private static boolean selectionMode;
    private static boolean dropPending;
    private static ImageView[] pageIndicators;
    private static boolean contactsAllowed = true;
    private static String debugTag = "debug h";
    private static int currentPage;
    public static SharedPreferences prefs;
    /**
     * There is one preference key per quick slot, eight in all.
     */
    private static final String[] quickKeys = {"quick1", "quick2", "quick3", "quick4", "quick5", "quick6", "quick7", "quick8"};
    private ImageView appsListImage;
    private SQLiteDatabase passwordDb;
    private SQLiteDatabase ownerDb;
    private ArrayList<ContactEntry>[] appLists;
    private ViewPager pager;
    private ImageView itemIcon;
    private TextView header;
    private RelativeLayout layout;
    private boolean adapterCreated;
    private boolean isSearching;
    private boolean flagReady;
    private SQLiteDatabase gestureDb;
    private GestureLibrary gestureLibrary;
    private SQLiteDatabase swipeDb;
    private AlertDialog defaultDialog;
    private boolean dialogDismissing;
    private SQLiteDatabase widgetDb;
    private TextView codeField;
    private String storedPassword;
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    private ChoiceDialog choiceDialog;
    private boolean isPatternLock;
    private MaterialLockView lockView;
    private int screenW;
    private int screenH;
    private List<ContactEntry> selectedApps;
    private List<View> selectedViews;
    private Drawable wallpaper;
    private RelativeLayout mainLayout;
    private RelativeLayout overlayLayout;
    private ViewGroup appsHost;
    private ViewGroup folderContainer;
    private GridView appGrid;
    private View mainView;
    private boolean isPanelOpen;
    private ViewGroup drawerHandle;
    private LinearLayout appLayout;
    private DrawerLayout drawerLayout;
    private int hintColor;
    private String code;
    private View.DragShadowBuilder dragShadow;
    private Animation fadeInAnim;
    private GridView mainGrid;
    private RelativeLayout infoLayout;
    private TextView titleView;
    private RelativeLayout itemContainer;
    private RelativeLayout animHost;
    private RelativeLayout appListPanel;
    private View statusBar;
    private View bottomBarView;
    private ViewGroup.LayoutParams folderIconParams;
    private LinearLayout.LayoutParams folderCellParams;
    private LinearLayout.LayoutParams appCellParams;
    private ViewGroup.LayoutParams layoutParams;
    private ViewGroup.LayoutParams gridParams;
    private LinearLayout.LayoutParams gestureCellParams;
    private GridPickerDialog gridPicker;
    private ProgressDialogHelper loader;
    private float dragStartX;
    private float dragStartY;
    private ViewGroup actionBar;
    private ViewGroup rootView;
    private QuickActionHandler quickActions;
    private List<View> letterViews;
    private View dividerView;
    private TextView letterBubble;
    private YesNoDialog activeDialog;
    private int dockItemCount;
    private AlertDialog alertDialog;
    private Animation pressAnimation;
    private LinearLayout dockedLayout;
    private ImageView allAppsButton;
    private ContactEntry[] quickItems;
    private HashMap<String, Integer> appIndex;
    private RoundedBitmapDrawable roundedImage;
    private RoundedBitmapDrawable roundedPlaceholder;
    private Drawable defaultImage;
    private InfoAlert infoAlert;
    private OpaqueColourPicker colourPicker;
    private AnimatorSet animatorSet;
    private RelativeLayout headerLayout;
    private TextView addToDockText;
    private HashMap<String, Integer> pageIndex;
    private LinearLayout drawerHeader;
    private List<String> indexLetters;
    private View lockOverlay;
    private TextView itemLabel;
    private boolean flagWallpaperChanged;
    private WallpaperManager wallpaperManager;
    private int mainGridSize;
    private List<ContactEntry> lockedApps;
    ViewGroup appsPanel;
    ViewGroup gesturePanel;
    private ViewGroup container;
    private SwipeGestureListener swipeListener;
    private List<ContactEntry> allApps;
    private List<ContactEntry> allContacts;
    private GestureLibrary swipeGestureLibrary;
    private GestureOverlayView gestureOverlay;
    private int gridColumns;
    private int gridRows;
    private boolean active = true;
    private ContactEntry draggedApp = null;
    private boolean gridTouched = false;
    private boolean touchActive = false;
    private int currentIndex = 0;
    private int dockCapacity = 0;
    private String folderName = "Unnamed";
    private int[] animIds = {R.anim.zoom_out, R.anim.appslist_from_bottom};
    private int[] animIds2 = {R.anim.zoom_in, R.anim.appslist_to_bottom};
    private boolean dragging = false;
    private int dimColor = 1883982667;
    private float dimAmount = 0.4F;
    private CalendarIconLoader appLoader = new CalendarIconLoader(this);
    private boolean dragEnabled = false;
    private boolean pendingRefresh = false;
    private Rect tempRect = new Rect();
    private int[] location = new int[2];
    private int pendingPosition = 0;
    MaterialLockView.PatternListener patternListener = new MaterialLockView.PatternListener() {
        @Override
        public void onPatternStart() {
            super.onPatternStart();
        }

        @Override
        public void onPatternCellAdded(List<MaterialLockView.PatternCell> patternList, String patternString) {
            super.onPatternCellAdded(patternList, patternString);
        }

        @Override
        public void onPatternCleared() {
            super.onPatternCleared();
        }

        @Override
        public void onPatternDetected(List<MaterialLockView.PatternCell> patternList, String patternString) {
            // The detected pattern is stored and checked before super is called, so verifyPassword
            // always sees the pattern that was just completed.
            code = patternString;
            verifyPassword();
            super.onPatternDetected(patternList, patternString);
        }
    };
    private boolean dialogShowing = false;
    private boolean dockReady = false;
    private boolean dockVisible = false;
    private final int MAX_ITEMS;
    private Runnable afterLoad;
    private Runnable refreshRunnable;
    private ObjectAnimator fadeAnimator;
    private boolean isOverlayOpen;
    private String searchQuery;
    private Runnable hideTask;
    private boolean destroyed;
    private boolean isClickAnimated;
    private int screenWidth, screenHeight;
    private boolean pendingFlag;
    private WidgetMainAdapter homeAdapter;
    private WidgetDrawerAdapter widgetDrawerAdapter;
    private int appTextSize, gestureTextSize;
    private HashMap<String, Integer> letterPositions;

    private int gestureTextColor, highlightTextColor;
    private LinearLayout dockLayout2;

    private GridPickerDialog dialogHelper;
    private SQLiteDatabase createDb;
    private ViewGroup drawerContainer;
    private boolean isDockShown;
    private LinearLayout widgetDrawerBack;
    private static boolean isFirstStart = true;
    private ViewGroup bottomContainer;
    private ViewGroup folderView;
    ViewGroup contentView;
    private LinearLayout rowLayout;
    private OpaqueColourPicker colorPicker;
    private GestureLibrary gestureLibrary2;
    private List<ContactEntry> entryList;
    private List<View> childViews;
    private List<View> itemViews;
    private Drawable cachedDrawable;
    private RelativeLayout drawerPanel;
    private boolean pending;
    private LinearLayout pagerIndicator;
    private Animation fadeOutAnim;
    private Animation openAnim;
    private Animation closeAnim;
    private RelativeLayout pagerHost;
    private RelativeLayout pageLayout;
    private LinearLayout.LayoutParams linearLayoutParams;
    private View action_view;
    private TextView compactDockText;
    private int dockHeight;
    private ViewGroup dragOptionView;
    private ImageView dragOptionAppImage;
    private TextView contactModeText;
    private TextView userNameText;
    private ImageView profileImage;
    private LinearLayout sideIndex;
    ViewGroup optionsHolder;
    ViewGroup optionsView;

    private List<String> itemSections;

    private ViewGroup.LayoutParams pageLayoutParams;
    private LinearLayout.LayoutParams dockLayoutParams;

    private float dimmedAlpha = 0.4f;
    private boolean isPaused;
    private TextView titleText;
    private View overlayView;
    private TextView headerText;
    private TextView subHeaderText;
    private YesNoDialog yesNoDialog;
    private ImageView dockImage;
    private ViewGroup pageContainer;
    private View emptyView;
    private boolean pendingUpdate = false;
    private boolean widgetsLoaded = false;
    private int[] tempLocation = new int[2];
    private int scrollState = 0;
    private boolean isAnimating = false;
    private Runnable pendingRunnable;
    private Runnable delayedRunnable;
    private boolean isDragging;
    private LinearLayout title_control;
    private boolean appsColorMode = true;
    private android.support.v4.graphics.drawable.RoundedBitmapDrawable endIcon;
    private boolean drawerRevealThirdLayout = false;
    private List<String> pageIds;
    private List<String> pageIds2;
    private android.support.v4.graphics.drawable.RoundedBitmapDrawable ownerImage;
    private ImageView secondWorkImage;
    private ImageView img_restore;
    private boolean infoMode;
    private TextView subtitleView;
    private TextView hintView;
    private int dockItemIdx;
    private View anchorView;
    private Rect touchRect = new Rect();
    private boolean hideSystemUiOnFocus = false;
    private InfoAlert messageAlert;
    private boolean dialogShown;
    private ImageView iconView;
    private SQLiteDatabase appDb;
    private boolean listLoaded;
    private GridView appsGrid;
    private int lastColumnCount;
    private List<ContactEntry> filteredApps;
    private int drawerHeight;
    private int[] drawerAnimations = {R.anim.zoom_out, R.anim.appslist_from_bottom};
    private Runnable pendingTask;
    private ObjectAnimator drawerAnimator;
    private boolean drawerAnimating;
    private Runnable delayedTask;
    private boolean needsReload = false;
    private String pendingText;

    private static String logTag = "debug h";
    private RelativeLayout homeDrawer;
    private Rect hitRect = new Rect();

    private static String TAG = "debug h";
    private boolean searchConfirmed;
    private ViewGroup speedList;
    private GridView appsGridView;
    private ForgotPasswordDialog appSettings;
    private boolean isRestored;
    private String pendingAction;
    private ViewPager viewPager;
    private SQLiteDatabase secondaryDb;
    private boolean refreshPending;
    private String currentLabel;
    private boolean layoutChanged;
    private Drawable iconDrawable;
    private GridView searchGrid;
    private float lastTouchY;
    private RelativeLayout searchLayout;
    private TextView resultText;
    private boolean showDock = true;
    private int[] appsAnimations = {R.anim.zoom_in, R.anim.appslist_to_bottom};
    private boolean menuOpen = false;
    private boolean unlocked;
    private QuickActionHandler quickActionHandler;

    public HomeActivity() {
        // MAX_ITEMS is final and is assigned only here.
        MAX_ITEMS = 1;
        afterLoad = new Runnable() {
            @Override
            public void run() {
                // Apps are regrouped before the pages reload, so the pages show the new grouping.
                buildPages();
                reloadPages();
            }
        };
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshHome();
            }
        };
        fadeAnimator = null;
        isOverlayOpen = false;
        searchQuery = "";
        hideTask = new Runnable() {
            @Override
            public void run() {
                setupGrid();
            }
        };
        destroyed = false;
        isClickAnimated = false;
    }


    private void restartPasswordService() {
        // Restart the password service
        stopService(new Intent(this, Passwordservice.class));

        // From O onward a service started in the background must use startForegroundService, which
        // requires the service to call startForeground soon after. Stopping first makes this a
        // fresh start rather than a no-op on a running service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, Passwordservice.class));
        } else {
            startService(new Intent(this, Passwordservice.class));
        }
    }

    private void showSearchResults(String letter) {
        // With no matches, the home panel is shown with a message instead of an empty folder grid.
        if (allApps.size() == 0) {
            showInfo(String.format(getString(R.string.nothing_start_with), letter));
            showHomePanel();
            return;
        }

        isSearching = true;
        showFolderPanel();
        mainGrid.setAdapter(new HomeGridAdapter(this));
        mainGrid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_center));
        titleView.setText(letter);
        setupGridListeners();
    }

    private void verifyPassword() {
        // The stored secret is compared with the entered code, which comes from the pattern
        // listener or the code field. storedPassword must be non-null here. A match clears the code,
        // sets AppData.showAll, writes no=1 to the owner table and removes the lock view before
        // the layout is refreshed.
        if (storedPassword.equals(code)) {
            code = "";
            AppData.showAll = true;
            ownerDb.execSQL("UPDATE owner SET no=1");

            mainLayout.removeView(lockOverlay);
            refreshForProfile();

        } else {
            // With a pattern lock, input comes from the pattern view. Otherwise it comes from
            // the text field, so the error feedback and the reset target the matching control.
            if (isPatternLock) {
                lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
            } else {
                codeField.setTextColor(Color.RED);
                codeField.startAnimation(AnimationUtils.loadAnimation(this, R.anim.errorpassword));
            }


            try {
                if (prefs.getBoolean("VIBRATEPATTERN", false)) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
                }

                // Handler.postDelayed returns false when the message could not be queued, for
                // example because the looper is quitting. In that case the field is reset at once
                // instead of after 200 ms, so a wrong entry is never left on screen.
                if (!new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!HomeActivity.this.isPatternLock) {
                            HomeActivity.this.codeField.setText("");
                            HomeActivity.this.codeField.setTextColor(HomeActivity.this.hintColor);
                        } else {
                            HomeActivity.this.lockView.clearPattern();
                        }
                    }
                }, 200L)) {
                    if (!isPatternLock) {
                        codeField.setText("");
                        codeField.setTextColor(hintColor);
                    } else {
                        lockView.clearPattern();
                    }

                }
            } catch (Exception e) {
                if (!isPatternLock) {
                    codeField.setText("");
                    codeField.setTextColor(hintColor);
                } else {
                    lockView.clearPattern();
                }

            }
            // The code is cleared after every failed attempt, so the next attempt does not build
            // on the rejected one.
            code = "";
        }
    }

    private void callNumber(String number) {
        number = number.trim();

        // A number that is blank after trimming only shows a message, and no call intent is built.
        if (number.isEmpty()) {
            showInfo(getString(R.string.cant_call_no));
            return;
        }

        // Encode special characters so they survive the tel: URI
        if (number.contains("*"))
            number = number.replace("*", Uri.encode("*"));
        if (number.contains("#"))
            number = number.replace("#", Uri.encode("#"));

        // quickActions.mode receives the same encoded string that goes into the tel: URI.
        quickActions.mode = number;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        startCall(intent);
    }

    private String searchContacts(String normalizedQuery) {
        String incomingSearch2 = "";

        if (isDrawerShown()) {
            if (allContacts == null) {
                showHomePanel();
                return null;
            }

            lockedApps = null;
            lockedApps = new ArrayList<>();
            for (ContactEntry item : allContacts) {
                // Names are lowercased but the query is not, so the caller must pass a lowercase
                // query or names never match. A null displayName would throw here.
                if (item.displayName.toLowerCase().startsWith(normalizedQuery))
                    lockedApps.add(item);
            }

            // The cached contacts are reused while the drawer is shown. If nothing matches,
            // allApps is left unchanged and the "[!invalid]" marker is returned.
            if (lockedApps.size() != 0) {
                allApps = null;
                allApps = new ArrayList<>();
                incomingSearch2 = normalizedQuery;
                allApps.addAll(lockedApps);
                lockedApps = null;
            } else {
                showInfo(String.format(getString(R.string.nothing_start_with), normalizedQuery));
                incomingSearch2 = "[!invalid]";
                lockedApps = null;
                return incomingSearch2;
            }
        } else {
            // This requires a non-empty query, because substring(0, 1) throws on an empty string.
            // Only the first letter is sent to the providers, and the full query is applied
            // afterwards in memory.
            final String letter = normalizedQuery.substring(0, 1);
            final ContentResolver resolver = getContentResolver();

            // Get contacts starting with letter from sim card
            final Uri adnUri = Uri.parse("content://icc/adn"); // Uri to adn column of sim card
            allContacts = null;
            allContacts = new ArrayList<>();
            Cursor simCursor;

            try {
                // SQLite LIKE ignores ASCII case, so the lowercased letter still matches
                // capitalised names. A failure reading the SIM is swallowed, so phone contacts
                // still load.
                simCursor = resolver.query(adnUri, null, "name LIKE ? AND in_visible_group=1", new String[]{letter.toLowerCase() + "%"}, "name ASC ");

                if (simCursor != null) {
                    while (simCursor.moveToNext()) {

                        ContactEntry simContact = new ContactEntry();
                        String name = simCursor.getString(simCursor.getColumnIndex("name"));
                        String number = simCursor.getString(simCursor.getColumnIndex("number"));

                        simContact.displayName = name;
                        simContact.number = number;
                        simContact.icon = defaultImage;
                        simContact.source = "g.gl.contactsearch";

                        allContacts.add(simContact);
                    }
                    simCursor.close();
                }
            } catch (Exception ignored) {
            }

            // Get contacts starting with letter from phone
            final Cursor cursor2 = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "display_name LIKE ? AND in_visible_group=1", new String[]{letter.toLowerCase() + "%"}, "display_name ASC ");

            // A null cursor means the phone contacts could not be read. Null is returned, and
            // callers must treat that differently from the "[!invalid]" no-match result.
            if (cursor2 == null) {
                showInfo(getString(R.string.cant_disp_contact_make_sure));
                return null;
            }

            while (cursor2.moveToNext()) {
                ContactEntry entry = new ContactEntry();
                String displayName = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Drawable photo = defaultImage;

                //Check if icon exists
                String iconUri = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                // A contact without a thumbnail, or one whose photo fails to decode, keeps
                // defaultImage.
                if (iconUri != null) {
                    Uri uriObject = Uri.parse(iconUri);
                    try {
                        InputStream photoStream = resolver.openInputStream(uriObject);
                        Bitmap bitmapPhoto = BitmapFactory.decodeStream(photoStream);
                        photoStream.close();
                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapPhoto);
                        roundedDrawable.setCircular(true);
                        photo = roundedDrawable;
                    } catch (Exception e) {
                    }
                }

                entry.displayName = displayName;
                entry.number = phoneNumber;
                entry.icon = photo;
                entry.source = "g.gl.contactsearch";

                allContacts.add(entry);
            }

            cursor2.close();
            // This runs after SIM and phone entries are merged and before the query filter is
            // applied.
            removeDuplicateApps();

            //extract contacts whose name begins with the user's search query
            allApps = null;
            allApps = new ArrayList<>();
            for (ContactEntry item : allContacts) {
                if (item.displayName.toLowerCase().startsWith(normalizedQuery))
                    allApps.add(item);
            }

            incomingSearch2 = normalizedQuery;
        }
        return incomingSearch2;
    }

    private void openForgotPassword() {
        Intent protectionIntent = new Intent(HomeActivity.this, password.class);
        Bundle extras = new Bundle();
        extras.putString("forgotted", "opened");
        protectionIntent.putExtras(extras);
        password.recoveryVerified = true;
        startActivity(protectionIntent);
    }

    private void showBottomBar() {
        allAppsButton.setVisibility(View.VISIBLE);
    }

    private void runShortcut(String actionUri) {
        try {
            // A null action throws here and is caught, so any malformed or unrunnable shortcut
            // ends in the same error message.
            Intent switchIntent = Intent.parseUri(actionUri, 0);
            if (switchIntent.getAction().equals(Intent.ACTION_CALL)) {
                // Call shortcuts go through startCall like callNumber does. The scheme-specific
                // part of a tel: URI is the number itself.
                quickActions.mode = switchIntent.getData().getSchemeSpecificPart();
                startCall(switchIntent);
            } else
                startActivity(switchIntent);

        } catch (Exception e) {
            showInfo(getString(R.string.sorry_cant_run_sh));
        }
    }

    private String searchApps(String searchQueryLetter) {
        String incomingSearch = "";
        if (isDrawerShown()) {
            if (allContacts == null) {
                showHomePanel();
                return null;
            }

            lockedApps = null;
            lockedApps = new ArrayList<>();
            for (ContactEntry item : allContacts) {
                if (item.displayName.toLowerCase().startsWith(searchQueryLetter))
                    lockedApps.add(item);
            }

            if (lockedApps.size() != 0) {
                allApps = null;
                allApps = new ArrayList<>();
                allApps.addAll(lockedApps);
                incomingSearch = searchQueryLetter;
                lockedApps = null;
            } else {
                showInfo(String.format(getString(R.string.nothing_start_with), searchQueryLetter));
                incomingSearch = "[!invalid]";
                lockedApps = null;
                return incomingSearch;
            }
        } else {
            // Outside the drawer, favorites are narrowed to the first letter and kept in
            // allContacts, so later keystrokes can filter that smaller list.
            final String letter = searchQueryLetter.substring(0, 1);

            // Collect entries starting with the first letter
            allContacts = null;
            allContacts = new ArrayList<>();
            List<ContactEntry> favs = AppData.favorites;
            for (ContactEntry item : favs) {
                if (item.displayName.toLowerCase().startsWith(letter))
                    allContacts.add(item);
            }

            //extract entries whose name begins with the user's search query
            allApps = null;
            allApps = new ArrayList<>();
            for (ContactEntry item : allContacts) {
                if (item.displayName.toLowerCase().startsWith(searchQueryLetter))
                    allApps.add(item);
            }

            incomingSearch = searchQueryLetter;
        }

        return incomingSearch;
    }

    private void hideBottomBar() {
        allAppsButton.setVisibility(View.INVISIBLE);
    }

    private boolean isAppContainerShown() {
        return dragOptionView.getVisibility() == View.VISIBLE;
    }

    private void hideAppContainer() {
        dragOptionView.setVisibility(View.GONE);
        // Clearing the icon keeps the hidden container from holding the last dragged drawable.
        dragOptionAppImage.setImageDrawable(null);
    }

    private void showAppContainer() {
        dragOptionView.setVisibility(View.VISIBLE);
        // draggedApp must already be set by a long-press drag, or this throws.
        dragOptionAppImage.setImageDrawable(draggedApp.icon);
    }

    private boolean checkHomeLocked() {
        // This is true only when the home is locked and the dock preference is on (the dock
        // defaults to on), and in that case the user is told.
        if (prefs.getBoolean("HOMELOCKED", false)) {
            if (prefs.getBoolean("DOCK", true)) {
                showInfo(getString(R.string.home_locked_unlock_for_dock));
                return true;
            } else
                return false;
        } else
            return false;
    }

    private void applyAppsColor() {
        int txtColor2 = prefs.getInt("APPSCOLR", Color.BLACK);
        ((TextView) findViewById(R.id.apps_picker)).setTextColor(txtColor2);
        ((ImageView) findViewById(R.id.option)).setColorFilter(txtColor2, PorterDuff.Mode.SRC_ATOP);

    }

    private void setupGestureScreen() {
        // Removing all listeners first stops repeated calls from registering this activity more
        // than once.
        gestureOverlay.removeAllOnGesturePerformedListeners();
        gestureOverlay.addOnGesturePerformedListener(this);
        gestureOverlay.setVisibility(View.VISIBLE);

        hideFolderPanel();

        applyGestureStyle();
        applyGestureLayout();


        setupDrawerListeners();


        userNameText.setTextColor(prefs.getInt("NAVHEADERTXTCLR", Color.BLACK));

        userNameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showColorNameChooser(userNameText);
                return true;
            }
        });


        profileImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                openWallpaperSetup();
                // Returning false leaves the long press unconsumed, so the view's click handling
                // also runs on release.
                return false;
            }
        });

        findViewById(R.id.ges_back).setOnTouchListener(new TouchFlagListener());
        findViewById(R.id.ges_space).setOnTouchListener(new TouchFlagListener());
        titleView.setOnTouchListener(new TouchFlagListener());
        mainGrid.setOnTouchListener(new TouchFlagListener());
        profileImage.setOnTouchListener(new TouchFlagListener());

    }

    private void showDeleteImageDialog() {
        // Any earlier dialog is dismissed so only one yes/no dialog is open at a time.
        if (activeDialog != null)
            activeDialog.dismiss();
        activeDialog = new YesNoDialog(this, this, "delete_user_img", prefs);
        activeDialog.show();
    }

    private void dismissLoader() {
        if (loader != null) loader.dismissProgress();
    }

    private void resetPanels() {
        setupRecycler();
        showHomePanel();
        initWidgetList();
    }

    private void leaveFolder() {
        dismissFolder();
        releaseHelpers();
        showHome();
    }

    private void showGestureContainer() {
        clearGridViews();
        hideFolderPanel();
        container.setVisibility(View.VISIBLE);
        drawerLayout.closeDrawer(Gravity.END, false);
    }

    private void showHome() {
        showHomePanel();
        // The bar tint is cleared before the drawer becomes visible, so the drawer is not drawn
        // under the home tint.
        clearNavBarTint();
        drawerLayout.setVisibility(View.VISIBLE);
        drawerLayout.startAnimation(fadeInAnim);
        appListPanel.startAnimation(closeAnim);
        appListPanel.setVisibility(View.INVISIBLE);
    }

    private void showHomeInstantly() {
        clearNavBarTint();
        drawerLayout.setVisibility(View.VISIBLE);
        appListPanel.setVisibility(View.INVISIBLE);
    }

    private void updateBarTints() {
        if (!prefs.getBoolean("SHOWSTATUS", true)) {
            dragEnabled = false;
            if (prefs.getBoolean("ISINVISNAV", true)) {
                final int navColor = prefs.getInt("DRAWERCLR", Color.WHITE);
                // This branch still reads the previous pendingRefresh, so the bars are first
                // hidden under the old state before the flag is recomputed below.
                if (pendingRefresh) {
                    if (!isHomeShown()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            setNavigationHidden(true);
                        }
                    }
                    bottomBarView.setVisibility(View.INVISIBLE);
                }

                // The tint is used only for a fairly opaque, light drawer colour: alpha above 100
                // and red+green+blue above 700. The default white gives 255 and 765, so it passes.
                // A colour of (200,200,200) gives 600, so it fails and the bar stays hidden.
                pendingRefresh = Color.alpha(navColor) > 100 && Color.red(navColor) + Color.green(navColor) + Color.blue(navColor) > 700;

                if (!pendingRefresh) bottomBarView.setVisibility(View.INVISIBLE);
                else {
                    if (!isHomeShown()) applyNavBarTint();
                }
            } else pendingRefresh = false;
        } else {
            if (prefs.getBoolean("ISINVISNAV", true)) {
                int navColor = prefs.getInt("DRAWERCLR", Color.WHITE);
                // dragEnabled still holds the previous value here, so the bars are hidden before
                // the new value replaces it.
                if (dragEnabled && !isHomeShown()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setLightStatusBar(true);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        setNavigationHidden(true);
                    statusBar.setVisibility(View.INVISIBLE);
                    bottomBarView.setVisibility(View.INVISIBLE);
                }
                dragEnabled = Color.alpha(navColor) > 100 && Color.red(navColor) + Color.green(navColor) + Color.blue(navColor) > 700;
                // With the status bar shown, both flags follow the same colour test.
                // applyNavBarTint and clearNavBarTint read these flags to decide which bars to
                // show or hide.
                pendingRefresh = dragEnabled;
                if (!dragEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        setLightStatusBar(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        setNavigationHidden(true);
                    statusBar.setVisibility(View.INVISIBLE);
                    bottomBarView.setVisibility(View.INVISIBLE);
                } else {
                    if (!isHomeShown()) applyNavBarTint();
                }
            } else {
                pendingRefresh = false;
                dragEnabled = false;
            }
        }
    }

    private boolean isHomeShown() {
        return drawerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * This mirrors clearNavBarTint. On M and later the status area goes through
     * setLightStatusBar, and on older versions through the statusBar view. On O and later the
     * navigation area goes through setNavigationHidden, and on older versions through
     * bottomBarView.
     */
    private void applyNavBarTint() {
        if (dragEnabled) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setLightStatusBar(false);
            else {
                statusBar.setVisibility(View.VISIBLE);
                statusBar.setBackgroundColor(1 << 30);
            }
        }

        if (prefs.getBoolean("ISNAVINDISP", false) && pendingRefresh) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setNavigationHidden(false);
            } else {
                bottomBarView.setVisibility(View.VISIBLE);
                bottomBarView.setBackgroundColor(1 << 30);
            }
        }
    }

    private void clearNavBarTint() {
        if (dragEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setLightStatusBar(true);
            else statusBar.setVisibility(View.INVISIBLE);
        }
        if (prefs.getBoolean("ISNAVINDISP", false) && pendingRefresh) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setNavigationHidden(true);
            } else {
                bottomBarView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void openAppList() {
        // Nothing runs when the drawer is already hidden, so the close animations do not replay.
        // The bar tint is restored after the drawer is hidden.
        if (isHomeShown()) {
            appListPanel.setVisibility(View.VISIBLE);
            animHost.startAnimation(openAnim);
            appsListImage.startAnimation(fadeInAnim);
            drawerLayout.startAnimation(fadeOutAnim);
            drawerLayout.setVisibility(View.INVISIBLE);
            applyNavBarTint();

        }
    }

    private void showAppList() {
        if (isHomeShown()) {
            appListPanel.setVisibility(View.VISIBLE);
            animHost.startAnimation(openAnim);
            appsListImage.startAnimation(fadeInAnim);
            drawerLayout.startAnimation(fadeOutAnim);
            drawerLayout.setVisibility(View.INVISIBLE);
            applyNavBarTint();

        }
    }

    private class TouchFlagListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.mainGridView:
                        gridTouched = true;
                        break;

                    case R.id.img_profile:
                        dialogShowing = true;
                        break;

                    default:
                        destroyed = true;
                        break;
                }
            }

            // Returning false leaves the event to the view's own handlers. The flags are only set
            // on ACTION_DOWN and are never cleared here.
            return false;
        }
    }

    private class DragStartListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // While home is locked the long press is consumed and no drag starts.
            if (checkHomeLocked())
                return true;
            // The position indexes allApps, so the grid adapter must list allApps in the same
            // order.
            draggedApp = allApps.get(position);

            LinearLayout iconView = (LinearLayout) view;
            // The "toquick" clip text and the dragged view as local state let the drop target
            // recognise this drag and find its source.
            ClipData data = ClipData.newPlainText("TYPE", "toquick");
            dragging = false;

            // Create its corresponding shadow
            dragShadow = new View.DragShadowBuilder(iconView.getChildAt(0));

            // Show touch receiver
            showBottomBar();

            // Start dragging
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                view.startDrag(data, dragShadow, view, 0);
            else
                view.startDragAndDrop(data, dragShadow, view, 0);
            // Returning true consumes the long press, so no click follows the drag.
            return true;
        }
    }

    // Track touch state in the grid
    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {

        TouchTracker() {
        }

        /**
         * The tracker never intercepts. It only records whether a finger is down in the list.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchActive = false;
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchActive = true;
                return false;
            }
            return false;

        }

    }

    // Handle click animation
    private class PressAnimationListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the initial touch starts the animation, and false is always returned so clicks
            // and long clicks still fire.
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                return false;

            // A LinearLayout cell whose first ImageView has no drawable is treated as empty and
            // gets no press animation. Any other view must be a ViewGroup, and its first child is
            // animated instead.
            if (view instanceof LinearLayout) {
                if (((ImageView) ((LinearLayout) view).getChildAt(0)).getDrawable() == null) {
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

    {
        gestureTextColor = 0;
        highlightTextColor = 0;
        dragging = false;
        tempRect = new Rect();
        location = new int[2];
        pendingPosition = 0;
    }

    // Returns "true" when external storage has more than 1 MB free, "false" otherwise
    private String getFreeSpaceState() {

        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return "notmounted";
            } else {
                File stat = new File("" + Environment.getExternalStorageDirectory());


                if ((stat.getFreeSpace() / (1024 * 1024)) > 1) {
                    return "true";
                } else {
                    return "false";
                }


            }
        } catch (Exception e) {
            return "notmounted";
        }
    }

    private LinearLayout addDockItem(LinearLayout parentLayout, Drawable icon, CharSequence text) {

        LinearLayout itemLayout = new LinearLayout(this);
        // The icon copies the size of the parent's first child, so the parent must have a child
        // that has already been laid out.
        int cl = parentLayout.getChildAt(0).getWidth();
        int d = parentLayout.getChildAt(0).getHeight();
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(icon);
        itemLayout.addView(imageView, new LinearLayout.LayoutParams(cl, d));
        TextView name = new TextView(this);
        name.setText(text);
        name.setTextSize(prefs.getInt("DOCKTXTSIZE", 10));
        name.setTextColor(prefs.getInt("DOCKTXTCLR", Color.WHITE));
        name.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        name.setMaxLines(1);
        name.setEllipsize(TextUtils.TruncateAt.END);
        itemLayout.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The overlay item takes the full size of the parent layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentLayout.getWidth(), parentLayout.getHeight());
        overlayLayout.addView(itemLayout, params);

        return itemLayout;
    }

    public static AppData.CachedItem findAppInfo(String packageName, String category) {

        for (ContactEntry app : AppData.favorites) {
            // Both package and category must match; the first match wins and null means no match.
            if (!app.number.equals(packageName)) {
                continue;
            }
            if (!app.source.equals(category)) {
                continue;
            }
            AppData.CachedItem cachedApp = new AppData.CachedItem();
            cachedApp.icon = app.icon;
            // Selected or hidden entries both count as enabled.
            cachedApp.enabled = app.selected || app.hidden;
            return cachedApp;

        }

        return null;
    }

    private void showMessageBox(final int iconRes, final int messageId, final int buttonLabel) {


        // Helpers are released before any message box is shown.
        releaseHelpers();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        View dialogView = getLayoutInflater().inflate(R.layout.message_box, null, false);
        builder.setView(dialogView);

        // These four messages get their image tinted dark grey.
        if (messageId == R.string.no_ges_detected_is_media_mounted ||
                messageId == R.string.make_a_password_description || messageId == R.string.free_trial_ends ||
                messageId == R.string.goto_gesture_list_first) {

            ((ImageView) dialogView.findViewById(R.id.message_box_img)).setColorFilter(0xFF303030, PorterDuff.Mode.SRC_ATOP);

        }

        ((TextView) dialogView.findViewById(R.id.message_box_msg)).setText(messageId);
        ((Button) dialogView.findViewById(R.id.message_box_btn)).setText(buttonLabel);
        ((ImageView) dialogView.findViewById(R.id.message_box_img)).setImageResource(iconRes);
        dialogView.findViewById(R.id.message_box_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultDialog.cancel();

                if (messageId == R.string.make_a_password_description) {
                    startActivity(new Intent(HomeActivity.this, password.class));
                } else if (messageId == R.string.set_aug_l_as_your_default_launcher || messageId == R.string.set_aug_l_as_your_default_launcher20) {
                    // Nothing more is done when this launcher is already the default.
                    if (isDefaultLauncher()) {
                        return;
                    }

                    showHomeChooser();

                    // From Lollipop on, the home settings screen is tried first; if it cannot be
                    // opened, a plain home intent lets the user pick.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            startActivity(new Intent(android.provider.Settings.ACTION_HOME_SETTINGS));
                            return;
                        } catch (Exception e) {
                        }
                    }

                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else if (messageId == R.string.goto_gesture_list_first) {
                    prefs.edit().putBoolean("GESTUREINITIALIZED", true).apply();
                    startActivity(new Intent(HomeActivity.this, geshome.class));
                } else if (messageId == R.string.install_pro_again) {
                    openPlayStore();
                } else if (messageId == R.string.free_trial_ends) {
                    startActivity(new Intent(HomeActivity.this, geshome.class));
                }
            }
        });

        // Only one message box is tracked; an earlier one is cancelled before the new one replaces
        // it.
        if (defaultDialog != null) {
            defaultDialog.cancel();
        }
        defaultDialog = builder.create();

        // Dismiss listeners chain the first-run prompts: password, then the welcome tip; gesture
        // list, then the default-launcher prompt; default launcher, then the pro check.
        if (messageId == R.string.make_a_password_description) {
            defaultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showWelcomeTip();
                }
            });

            // These prompts can only be closed with their button.
            defaultDialog.setCancelable(false);
        } else if (messageId == R.string.goto_gesture_list_first) {
            defaultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    promptDefaultLauncher();
                }
            });
            defaultDialog.setCancelable(false);
        } else if (messageId == R.string.set_aug_l_as_your_default_launcher || messageId == R.string.set_aug_l_as_your_default_launcher20) {
            defaultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    checkProStatus();
                }
            });
        } else if (messageId == R.string.free_trial_ends || messageId == R.string.install_pro_again) {
            defaultDialog.setCancelable(false);
        }

        defaultDialog.show();
    }

    private void showWidgetResizeDialog(final AppWidgetHostView hostView, final String category) {

        SQLiteDatabase tempDb = widgetDb;
        String tableName = category.equals("widget_drawer") ? "widgetdrawer" : "widgetmain";
        final Cursor mptDbCusir = tempDb.rawQuery("SELECT * FROM " + tableName + " WHERE wiid=" + hostView.getAppWidgetId(), null);

        if (mptDbCusir.moveToNext()) {
            // Column 2 holds the height and column 3 the width, in cells. The cursor is closed
            // before the dialog opens because only these two numbers are needed.
            int heightCol = mptDbCusir.getInt(2);
            int widthCol = mptDbCusir.getInt(3);
            mptDbCusir.close();

            dialogHelper = new GridPickerDialog(this, category, heightCol, widthCol, new GridPickerDialog.GridPickerListener() {
                @Override
                public void onGridChosen(int oldWidth, int oldHeight, int newWidth, int newHeight, final String category2) {
                    // Nothing is written or resized when the size is unchanged.
                    if (oldHeight != newHeight || oldWidth != newWidth) {

                        // One cell is square, sized by HEIGHTONECELL for both axes. With a cell of
                        // 90 px, a 3 wide by 2 high widget gets 270 by 180 px.
                        int initHeight = prefs.getInt("HEIGHTONECELL", dpToPx(90));
                        int oneDpHeight2 = initHeight * newHeight;
                        int oneDpWidth2 = initHeight * newWidth;


                        hostView.updateAppWidgetSize(null, oneDpWidth2, oneDpHeight2, oneDpWidth2, oneDpHeight2);

                        hostView.setLayoutParams(new RelativeLayout.LayoutParams(oneDpWidth2, oneDpHeight2));
                        widgetDb.execSQL("UPDATE " + (category.equals("widget_drawer") ? "widgetdrawer" : "widgetmain") + " SET height=" + newHeight + ",width=" + newWidth + " WHERE wiid=" + hostView.getAppWidgetId());
                        if (category2.equals("widget_main")) {
                            // HEIGHTOFMRE keeps the summed cell height of the main panel's
                            // widgets, so only the difference is applied: a total of 5 with a
                            // widget going from 2 to 3 becomes 6.
                            int walker = prefs.getInt("HEIGHTOFMRE", 0) - oldHeight + newHeight;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("HEIGHTOFMRE", walker);
                            editor.apply();
                        }

                    }
                }
            });
            return;
        }
        mptDbCusir.close();
    }

    public static void cleanGestureEntries(final Context context, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gesture names carry the package as "[!na]<package>[!cln]"; only entries
                    // containing that exact marker are touched.
                    String packageFlag = "[!na]" + packageName + "[!cln]";
                    GestureLibrary gestureLibrary = GestureLibraries.fromFile(context.getExternalFilesDir(null) + "/geshome");
                    if (!gestureLibrary.load()) {
                        return;
                    }
                    // The names are copied into a new list first because entries are removed and
                    // re-added while the loop walks them.
                    List<String> entries = new ArrayList<>(gestureLibrary.getGestureEntries());
                    for (String entry : entries) {
                        if (!entry.contains(packageFlag)) {
                            continue;
                        }

                        // Gestures that launch the app or one of its shortcuts have no use without
                        // the package, so they are dropped outright.
                        if (entry.contains("/OnApp?!/") || entry.contains("/OnShortcut?!")) {
                            gestureLibrary.removeEntry(entry);
                            continue;
                        }
                        // Other gestures are kept, each re-added under the name part before " / ".
                        // An entry without " / " makes substring throw, which ends the loop in the
                        // catch below with nothing saved.
                        for (Gesture gesture : gestureLibrary.getGestures(entry)) {
                            gestureLibrary.removeEntry(entry);
                            gestureLibrary.addGesture(entry.substring(0, entry.indexOf(" / ")), gesture);
                        }
                    }
                    // Runs on a background thread; any failure, including a library that cannot
                    // load, leaves the file as it was.
                    gestureLibrary.save();
                } catch (Exception ignored) {

                }
            }
        }).start();
    }

    private void onPackageChanged(Intent event) {
        String packageName = event.getData().getSchemeSpecificPart();
        String[] components = event.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
        // A broadcast without the component list is ignored.
        if (components == null) {
            return;
        }


        // When the changed list names the package itself, the whole package changed and is handled
        // as a removal; otherwise each listed component is cleaned up on its own.
        for (String component : components) {
            if (component.equals(packageName)) {
                onPackageRemoved(component);
                return;
            }
        }


        for (String componentName : components) {

            removeAppEntries(componentName, packageName);
        }
    }

    private void applyLockMargin(View lview) {
        // The view must sit in a LinearLayout for this cast to hold.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lview.getLayoutParams();
        params.bottomMargin = prefs.getInt("LOCKBOTTOM", dpToPx(80));
        lview.setLayoutParams(params);
    }

    private void sizeFolderIcon(ImageView imageView) {

        // Sizing the folder icon marks the adapter as not yet created.
        adapterCreated = false;
        int imageHeight;
        folderIconParams = imageView.getLayoutParams();
        folderCellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);

        // The folder cell is text height plus icon height: with the defaults, 20 + 50 = 70.
        folderIconParams.height = imageHeight = prefs.getInt("FOLDERIMGHEIGHT", 50);
        folderIconParams.width = imageHeight;
        folderCellParams.height = prefs.getInt("FOLDERTXTHEIGHT", 20);
        folderCellParams.height += imageHeight;
    }

    private void playDragAnimation(LinearLayout dockItem) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.draged_anim);
        dockItem.startAnimation(animation);
    }

    private void flyBackToIcon(final LinearLayout sourceView, final LinearLayout targetView) {


        ImageView itemImage = (ImageView) sourceView.getChildAt(0);

        CharSequence itemText = ((TextView) sourceView.getChildAt(1)).getText();
        // The flying copy lives in overlayLayout at the source's position, worked out by adding
        // the offsets of the source and its two parents.
        final LinearLayout itemLView = addDockItem(sourceView, itemImage.getDrawable(), itemText);
        itemLView.setTranslationX(((LinearLayout) sourceView.getParent().getParent()).getX() + ((LinearLayout) sourceView.getParent()).getX() + sourceView.getX());
        itemLView.setTranslationY(((LinearLayout) sourceView.getParent().getParent()).getY() + ((LinearLayout) sourceView.getParent()).getY() + sourceView.getY());


        // Only one return flight runs at a time; starting a new one cancels the previous, whose
        // end handler then skips the target update.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // Only translationX is animated, so the copy keeps the source row's height while it slides
        // to the target.
        animatorSet.play(ObjectAnimator.ofPropertyValuesHolder(itemLView, PropertyValuesHolder.ofFloat("translationX", ((LinearLayout) targetView.getParent().getParent()).getX() + ((LinearLayout) targetView.getParent()).getX() + targetView.getX())).setDuration(200));

        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            boolean flag = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                flag = true;
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // onAnimationEnd also runs after a cancel, so the flag keeps a cancelled flight
                // from overwriting the target icon and text; the overlay copy is removed either
                // way.
                if (!flag) {
                    ((ImageView) targetView.getChildAt(0)).setImageDrawable(((ImageView) itemLView.getChildAt(0)).getDrawable());

                    ((TextView) targetView.getChildAt(1)).setText(((TextView) itemLView.getChildAt(1)).getText());

                    playDragAnimation(targetView);
                }
                animation.removeAllListeners();
                overlayLayout.removeView(itemLView);
            }

        });
    }

    private void flyToDock(final LinearLayout sourceView, final LinearLayout targetView, Drawable icon, CharSequence text) {
        AnimatorSet itemSet = new AnimatorSet();
        final LinearLayout itemLView = addDockItem(sourceView, icon, text);
        itemLView.setTranslationX(((LinearLayout) sourceView.getParent().getParent()).getX() + ((LinearLayout) sourceView.getParent()).getX() + sourceView.getX());
        itemLView.setTranslationY(((LinearLayout) sourceView.getParent().getParent()).getY() + ((LinearLayout) sourceView.getParent()).getY() + sourceView.getY());
        itemSet.play(ObjectAnimator.ofPropertyValuesHolder(itemLView, PropertyValuesHolder.ofFloat("translationX", ((LinearLayout) targetView.getParent().getParent()).getX() + ((LinearLayout) targetView.getParent()).getX() + targetView.getX())).setDuration(200));
        itemSet.start();
        itemSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // The target is restored to full opacity only when the flight ends.
                targetView.setAlpha(1f);
                overlayLayout.removeView(itemLView);
            }
        });
    }

    private void showColorNameChooser(final TextView titleView) {
        String[] options = new String[]{getString(R.string.change_clr), getString(R.string.change_name)};

        // An open chooser is dismissed first so only one is shown.
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
        choiceDialog = (new ChoiceDialog(this, new ChoiceDialog.Listener() {
            @Override
            public void onCancel(ChoiceDialog dialog) {

            }

            @Override
            public void onItemSelected(ChoiceDialog dialog, int i2, String title2) {
                // Index 0 opens the colour picker, any other the rename dialog.
                if (i2 == 0) {
                    showHeaderTextColorPicker();
                } else {
                    showRenameDialog(titleView, getString(R.string.enter_name));
                }
            }
        }, options, prefs, 0, "name_clr_chooser"));
        choiceDialog.show();
    }

    private void applyIconPack(ContactEntry app) {
        // Nothing happens when icon packs are off or none is loaded yet.
        if (prefs.getBoolean("ICONPACK", false)) {
            if (AppData.iconPack == null) {
                return;
            }
            AppData.iconPack.applyIcon(app);
        }
    }

    private void selectItem(ContactEntry app, View view) {

        action_view = view;
        draggedApp = app;

        showMenuBar();
    }

    private void removeWidgetFromPanel(final String type, int id) {


        // Removing a widget from the main panel also updates the divider.
        if (type.equals("widget_main")) {
            homeAdapter.onItemSwiped(id);
            updateDividerView();
        } else {
            widgetDrawerAdapter.onItemSwiped(id);
        }
    }

    private void removeAppData(final String packageName, boolean forceRemove) {

        // Unless forced, data is kept while the package still has a launcher activity.
        if (!forceRemove) {
            if (AppLookup.hasLauncherActivity(this, packageName)) {
                return;
            }
        }

        clearQuickEntry(packageName);


        widgetDb.execSQL("DELETE FROM widgetdrawer WHERE pname=?", new Object[]{packageName});

        AppData.hideDb.execSQL("DELETE FROM hide WHERE name=?", new Object[]{packageName});

        ownerDb.execSQL("DELETE FROM lockedapps WHERE name=?", new Object[]{packageName});

        removeSwipeByPackage(packageName);

        AppData.viewDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{packageName});
        Cursor inFolder = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE pname=?", new String[]{String.valueOf(packageName)});
        // Folder ids are collected before their rows are deleted, because the folders are removed
        // afterwards by id.
        List<String> toDelete = new ArrayList<>();
        while (inFolder.moveToNext()) {
            toDelete.add(inFolder.getString(0));
        }
        inFolder.close();
        AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname=?", new Object[]{packageName});
        // A forced removal also deletes rows whose id equals the package name.
        if (forceRemove) {
            AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=?", new Object[]{packageName});
        }

        for (String folderId : toDelete) {
            deleteFolder(folderId);
        }
        releaseHelpers();

        // After all tables are cleared, the open folder is closed and the app list rebuilt so
        // nothing still shows the package.
        dismissFolder();
        rebuildAppList(true);
    }

    // Scrolls the app grid to the fast-scroll letter under touchY, searching from the last position
    private void scrollToLetter(boolean forward, int touchY) {
        String letter;

        // Forward walks letters downward from pendingPosition, otherwise upward to the end.
        // letterPositions must hold every letter shown, since its value is unboxed as the scroll
        // position.
        if (forward) {
            for (int index = pendingPosition; index >= 0; index--) {
                TextView letterView = (TextView) letterViews.get(index);
                if (isInRect(letterView, touchY)) {
                    letter = letterView.getText().toString();
                    if (letterBubble != null) {
                        letterBubble.setText(letter);
                    } else {
                        appGrid.setSelection(letterPositions.get(letter));
                        break;
                    }
                } else {
                    continue;
                }
                appGrid.setSelection(letterPositions.get(letter));
                return;
            }
        } else {
            int size = letterViews.size();
            for (int index = pendingPosition; index < size; index++) {
                TextView letterView = (TextView) letterViews.get(index);
                if (isInRect(letterView, touchY)) {
                    letter = letterView.getText().toString();
                    if (letterBubble != null) {
                        letterBubble.setText(letter);
                    } else {
                        appGrid.setSelection(letterPositions.get(letter));
                        break;
                    }
                } else {
                    continue;
                }
                appGrid.setSelection(letterPositions.get(letter));
                return;
            }
        }
    }

    private boolean isInRect(View letterView, int touchY) {
        letterView.getDrawingRect(tempRect);
        letterView.getLocationOnScreen(location);
        tempRect.offset(location[0], location[1]);
        // The rect's own centre X is used so only the vertical position of the touch decides the
        // match. tempRect and location are shared, so this must stay on the UI thread.
        boolean inRect = tempRect.contains(tempRect.centerX(), touchY);
        return inRect;
    }

    private void updateTopMargin() {
        RelativeLayout.LayoutParams topMarginParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        // The divider sits 50 dp down when the menu bar is shown, 10 dp otherwise.
        if (isMenuBarShown()) {
            topMarginParams.topMargin = dpToPx(50);
            appsHost.setVisibility(View.VISIBLE);
        } else {
            topMarginParams.topMargin = dpToPx(10);
            appsHost.setVisibility(View.GONE);
        }
        dividerView.setLayoutParams(topMarginParams);
        appsHost.setVisibility(isMenuBarShown() ? View.VISIBLE : View.GONE);
    }

    private void toggleMenuBar() {
        // Only the preference flips; the layout follows when it is next refreshed.
        boolean newState = !prefs.getBoolean("SHOWMENUBAR", true);
        prefs.edit().putBoolean("SHOWMENUBAR", newState).apply();
    }

    private void refreshLayout() {
        updateTopMargin();
        // firstRun is static, so it keeps its value while the process lives, across activity
        // instances.
        if (firstRun) {
            updatePageIcons();
            reloadPages();
        } else {
            setupGrid();
        }
    }

    private void updateFastScrollVisibility() {
        boolean isVertical = prefs.getBoolean("FASTSCROLLVERTICAL", true);
        // The side bar is shown only for vertical fast scroll.
        sideIndex.setVisibility(isVertical ? View.VISIBLE : View.GONE);
    }

    private void saveDockSettings() {
        int dockHeight = dpToPx(58);
        // The icon gets six tenths of the dock height, rounded down to whole tenths: 58 px gives 5
        // * 6 = 30 for the icon and 28 for the text.
        int imageHeight = (dockHeight / 10) * 6;
        prefs.edit()
                .putInt("DOCKIMGHEIGHT", imageHeight)
                .putInt("DOCKTXTHEIGHT", dockHeight - imageHeight)
                .putInt("DOCKTXTWIDTH", screenWidth / 5)
                .putInt("DOCKTXTSIZE", 10)
                .putInt("DOCKTXTCLR", Color.WHITE)
                .putInt("DOCKCOLOUR", prefs.getInt("DOCKCOLOUR", Color.TRANSPARENT))
                .putInt("DOCKITEMSNO", prefs.getInt("DOCKITEMSNO", 4) + 1)
                .commit();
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
                    // any exception is reported as an app that can't be launched.
                    Cursor rawQuery = AppData.viewDb.rawQuery("SELECT * FROM quick WHERE id=?", new String[]{view.getTag().toString()});
                    if (rawQuery.getCount() > 0) {
                        if (rawQuery.moveToNext())
                            launchApp(rawQuery.getString(1), rawQuery.getString(2));
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
                showInfo(getString(R.string.sorry_cant_launch_app));
            }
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
        edit.putInt("TXTCLR", Color.WHITE);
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
        edit.putInt("GESTXTCLR", Color.WHITE);
        edit.putInt("HOMEGESWIDTH", dpToPx(5));
        edit.putInt("DALERTTITLECLR", Color.BLACK);
        edit.putInt("DALERTTXTCLR", Color.BLACK);
        edit.putInt("DALERTBTNCLR", Color.BLACK);
        edit.putInt("DALERTICCLR", Color.BLACK);
        edit.putInt("DALERTTHEME", 5);
        edit.putInt("DALERTBKCLR", -394759);
        edit.putInt("DRAWERCLR", 16777215);
        edit.putInt("BACKALPHAWALL", 50);
        edit.putBoolean("CARDBKGRND", false);
        edit.putInt("CARDBKGRNDCLR", Color.WHITE);
        edit.putInt("APPSCOLR", Color.WHITE);
        edit.putBoolean("SHOWSTATUS", true);
        edit.putBoolean("VIBRATEPATTERN", false);
        edit.putInt("ICONCOLR", Color.BLACK);
        edit.putInt("DICONCOLR", Color.BLACK);
        edit.putBoolean("CUSTOMHDRAWER", false);
        edit.putBoolean("HIDEDOPENGEST", true);
        edit.putBoolean("HIDEDOPENSWIPE", true);
        edit.putBoolean("HIDEDSHOWWIDGET", false);
        edit.putInt("WIDGETDRAWERTXT", Color.WHITE);
        edit.commit();
        saveDockSettings();
        ownerDb.execSQL("INSERT INTO locked VALUES(0);");
        ownerDb.execSQL("INSERT INTO owner VALUES(0);");
        passwordDatabase.execSQL("INSERT INTO passwordpattern VALUES(0,0);");
        // The last theme column repeats the LOCKBOTTOM value stored above: navigation bar height
        // plus 10 dp.
        passwordDatabase.execSQL("INSERT INTO theme VALUES(1,0," + (getNavigationBarHeight() + dpToPx(10)) + ");");
        createDb.execSQL("INSERT INTO createla VALUES(1);");

        AppData.viewDb.execSQL("INSERT INTO quick VALUES('quick3','com.android.vending','com.android.vending.AssetBrowserActivity');");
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
        applyTopInset(paddingTop);
        applyNavBarVisibility();
    }

    private void hideSystemUi() {
        // Sticky immersive mode lets a swipe show the bars briefly without clearing these flags.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // FLAG_FULLSCREEN is set here and cleared by showSystemUi, so the two methods must stay in step.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
                        refreshForProfile();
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
            public void notifyDrawerChanged() {
                setupWallpaperAndColors();
            }

            @Override
            public void startIntentForResult(Intent intent) {
                handlePackageEvent(intent);
            }

            @Override
            public void refresh() {
                // The pager style posts afterLoad; the list style posts hideTask.
                runOnUiThread(firstRun ? afterLoad : hideTask);
            }

            @Override
            public void openBatterySettings() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showHomePanel();
                    }
                });
            }

            @Override
            public void flush() {
                dismissFolder();
                rebuildAppList(true);
            }

            @Override
            public void openAppSettings() {
                flagReady = true;
            }

            @Override
            public void notifyChanged() {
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
                refreshLists();
            }

            @Override
            public void reloadWidgets() {
                refreshWidgets();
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
                toggleSelectionOrLaunch(contactEntry, view);
            }
        };
        initLibrary();
        AppData.screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppData.eventRouter.openNetworkSettings();
            }
        };
        registerReceiver(AppData.screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        AppData.commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppData.eventRouter.startIntentForResult(intent);
            }
        };
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(AppData.commandReceiver, packageFilter);
        AppData.actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppData.eventRouter.startIntent(intent);
            }
        };
        IntentFilter appsFilter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        appsFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        registerReceiver(AppData.actionReceiver, appsFilter);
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
            int size3 = AppData.hiddenApps.size();
            for (int i2 = 0; i2 < size3; i2++) {
                ContactEntry contactEntry3 = AppData.hiddenApps.get(i2);
                if (!contactEntry3.source.equals("g.glauncher.folder")) {
                    contactEntry3.icon = contactEntry3.appIcon;
                }
            }
        } else {
            // Otherwise AppData.iconSize is recomputed before a new IconPackLoader replaces the
            // cleared AppData.iconPack.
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
        refreshLists();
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
            AppData.iconSize = (int) (getPackageManager().getDrawable(getPackageName(), R.mipmap.ic_launcher, null).getIntrinsicHeight() * scale);
        } catch (Exception ignored) {
            // If the launcher icon cannot be read, the size falls back to screen width over 5.5,
            // for example 1080 / 5.5 = 196 px.
            AppData.iconSize = (int) (screenWidth / 5.5f);
        }
    }

    private void initScreenMetrics() {
        // The real size includes the system bar area, so these values cover the whole display.
        Point point = getRealDisplaySize();
        screenWidth = point.x;
        screenHeight = point.y;
        checkVersionAndMigrate();
        setupListeners();
        dockHeight = dpToPx(58);
    }

    private void createFolderFromPending() {
        // placeholder is cleared even when there are no cached folders to process.
        AppData.folderBackground = null;
        if (AppData.items == null) {
            return;
        }
        if (AppData.items.size() < 1) {
            return;
        }
        // The FolderManager is built only for its constructor's effects; the instance is not kept.
        new FolderManager(this);
        rebuildAppList(false);
        refreshLists();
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
        updateBarTints();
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
        AppData.viewDb.close();
        AppData.hideDb.close();
        widgetDb.close();
        ownerDb.close();
        AppData.writeDb.close();
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes this safe to run on every launch. The handles stored in
     * Databases are shared statically with other classes.
     */
    private void initDatabases() {
        createDb = openOrCreateDatabase("CreateDB", 0, null);
        swipeDb = openOrCreateDatabase("SwipeDB", 0, null);
        AppData.viewDb = openOrCreateDatabase("ViewDB", 0, null);
        passwordDb = openOrCreateDatabase("PasswordDB", 0, null);
        AppData.hideDb = openOrCreateDatabase("HideDB", 0, null);
        widgetDb = openOrCreateDatabase("WidgetDB", 0, null);
        ownerDb = openOrCreateDatabase("LockDB", 0, null);
        AppData.writeDb = openOrCreateDatabase("FlDB", 0, null);
        createDb.execSQL("CREATE TABLE IF NOT EXISTS createla(no NUMBER);");
        swipeDb.execSQL("CREATE TABLE IF NOT EXISTS swipe(type VARCHAR,pname VARCHAR,cname VARCHAR);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS password(type NUMBER,no VARCHAR);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS passwordhide(type NUMBER,no VARCHAR);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS passwordpattern(hidep NUMBER,vibra NUMBER);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS theme(adaptive NUMBER,thme NUMBER,bottom NUMBER);");
        AppData.hideDb.execSQL("CREATE TABLE IF NOT EXISTS hide(name VARCHAR,cla VARCHAR);");
        widgetDb.execSQL("CREATE TABLE IF NOT EXISTS widgetdrawer(wiid NUMBER,position NUMBER,height NUMBER,width NUMBER,pname VARCHAR);");
        widgetDb.execSQL("CREATE TABLE IF NOT EXISTS widgetmain(wiid NUMBER,position NUMBER,height NUMBER,width NUMBER,pname VARCHAR);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS lockedapps(name VARCHAR);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS locked(no NUMBER);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS owner(no NUMBER);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS forgot(id NUMBER,question VARCHAR);");
        ownerDb.execSQL("CREATE TABLE IF NOT EXISTS forgotans(answer VARCHAR);");
        AppData.writeDb.execSQL("CREATE TABLE IF NOT EXISTS folder(id INTEGER,name VARCHAR);");
        AppData.writeDb.execSQL("CREATE TABLE IF NOT EXISTS folderapps(id INTEGER,pname VARCHAR,cname VARCHAR);");
        AppData.viewDb.execSQL("CREATE TABLE IF NOT EXISTS quick(id VARCHAR,pname VARCHAR,cname VARCHAR);");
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
                return compactDockText.getVisibility() == View.VISIBLE;
            }
            return !prefs.getBoolean("SHOWMENUBAR", true) || addToDockText.getVisibility() == View.VISIBLE;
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
            if (isHomeShown()) {
                dismissFolder();
            } else {
                dismissFolder();
                showGestureContainer();
            }
        } else {
            finishSelection();
            showGestureContainer();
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
        dragOptionView.findViewById(R.id.uninstall_drag).setOnTouchListener(new TouchFlagListener());
        dragOptionView.findViewById(R.id.info_drag).setOnTouchListener(new TouchFlagListener());
        dragOptionView.findViewById(R.id.folder_drag).setOnTouchListener(new TouchFlagListener());
        dragOptionView.findViewById(R.id.hide_drag).setOnTouchListener(new TouchFlagListener());
        dragOptionView.setOnTouchListener(new TouchFlagListener());
    }

    /**
     * prefs must be assigned before this runs, and setupDock also needs screenWidth and dockHeight
     * set.
     */
    private void findViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.relative);
        infoLayout = (RelativeLayout) findViewById(R.id.for_info);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        pageLayout = (RelativeLayout) findViewById(R.id.page);
        statusBar = findViewById(R.id.status_bar);
        bottomBarView = findViewById(R.id.navigation_bar);
        appListPanel = (RelativeLayout) findViewById(R.id.activity_homeRelativeLayout);
        pagerHost = (RelativeLayout) pageLayout.findViewById(R.id.pager_host);
        animHost = (RelativeLayout) findViewById(R.id.for_anim);
        // pagerHost must be resolved first, because the pager, indicator, grid host and drag
        // options are looked up inside it.
        pager = (ViewPager) pagerHost.findViewById(R.id.pager);
        pagerIndicator = (LinearLayout) pagerHost.findViewById(R.id.pager_indicator);
        dividerView = pagerHost.findViewById(R.id.grid_grid_host);
        sideIndex = (LinearLayout) findViewById(R.id.side_index);
        appsListImage = (ImageView) findViewById(R.id.activity_apps_listImageView);
        actionBar = (ViewGroup) pagerHost.findViewById(R.id.dragop);
        container = (ViewGroup) pagerHost.findViewById(R.id.hahaha);
        appGrid = (GridView) findViewById(R.id.grid);
        letterBubble = (TextView) findViewById(R.id.fast_index_bubble);
        rootView = (ViewGroup) findViewById(R.id.widgethostall);
        drawerHandle = (LinearLayout) findViewById(R.id.widget_drawer_back);
        drawerContainer = (ViewGroup) findViewById(R.id.widgethost);
        overlayLayout = (RelativeLayout) findViewById(R.id.relativeop);
        mainGrid = (GridView) findViewById(R.id.mainGridView);
        titleView = (TextView) findViewById(R.id.mainGridView_text);
        gestureOverlay = (GestureOverlayView) findViewById(R.id.geshome);
        dockLayout2 = (LinearLayout) findViewById(R.id.dock_host);
        allAppsButton = (ImageView) findViewById(R.id.remove_or_uninstall);
        dragOptionView = (ViewGroup) findViewById(R.id.drag_n_drop_option_view);
        dragOptionAppImage = (ImageView) dragOptionView.findViewById(R.id.drag_n_drop_option_app_img);
        optionsView = (ViewGroup) findViewById(R.id.aug_l_options);
        optionsHolder = (ViewGroup) findViewById(R.id.aug_l_options_holder);
        userNameText = (TextView) findViewById(R.id.username);
        profileImage = (ImageView) findViewById(R.id.img_profile);
        contactModeText = (TextView) findViewById(R.id.contact_mode);
        defaultImage = appLoader.getDrawable2(R.drawable.default_img);
        wallpaper = new ColorDrawable(Color.BLACK);
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
        // A stored STATUSHEIGHT overrides the measured status bar height.
        statusParams.height = prefs.getInt("STATUSHEIGHT", getStatusBarHeight());
        statusBar.setLayoutParams(statusParams);
        // The navigation bar spacer only takes up space when ISNAVINDISP is set. Otherwise it is
        // removed from layout.
        if (prefs.getBoolean("ISNAVINDISP", false)) {
            RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) bottomBarView.getLayoutParams();
            navParams.height = prefs.getInt("NAVHEIGHT", getNavigationBarHeight());
            bottomBarView.setLayoutParams(navParams);
        } else {
            bottomBarView.setVisibility(View.GONE);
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

    private void initExtraViews() {
        appsHost = (ViewGroup) findViewById(R.id.apps_picker_host);
        drawerPanel = (RelativeLayout) findViewById(R.id.mainGridView_host);
        homeDrawer = (RelativeLayout) findViewById(R.id.aug_l_options);
        widgetDrawerBack = (LinearLayout) findViewById(R.id.widget_drawer_back);
    }

    /**
     * Rebuilds every dock slot from scratch, clearing the old views and slot index first.
     */
    private void setupDock() {
        dockLayout2.removeAllViews();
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
            outer.setGravity(Gravity.CENTER);
            LinearLayout item = new LinearLayout(this);
            item.setGravity(Gravity.CENTER);
            item.setOrientation(LinearLayout.VERTICAL);
            dockLayout2.addView(outer, new LinearLayout.LayoutParams(screenWidth / dockItemCount, dockHeight));
            outer.addView(item, params);
            ImageView icon = new ImageView(this);
            icon.setImageDrawable(null);
            icon.setBackground(null);
            TextView label = new TextView(this);
            label.setTextSize(prefs.getInt("DOCKTXTSIZE", 10));
            label.setTextColor(prefs.getInt("DOCKTXTCLR", Color.WHITE));
            // 49 is Gravity.TOP | Gravity.CENTER_HORIZONTAL.
            label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setMaxLines(1);
            label.setText("");
            label.setBackground(null);
            item.setOnDragListener(new DockDragListener());
            item.setOnClickListener(new QuickClickListener());
            item.setOnLongClickListener(new DockLongClickListener());
            item.setOnTouchListener(new PressAnimationListener());
            // The icon, label and item share the same key, so a lookup from any of them finds the
            // same slot.
            icon.setTag(quickKeys[i]);
            label.setTag(quickKeys[i]);
            item.setTag(quickKeys[i]);
            item.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            item.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The keys are distinct, so each slot maps its key to its own index.
            if (appIndex.get(quickKeys[i]) == null) {
                appIndex.put(quickKeys[i], i);
            }
        }
        // The remove icon uses the same drop handling as the dock slots.
        allAppsButton.setOnDragListener(new DockDragListener());
    }

    private void requestRefreshHome() {
        refreshHome();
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

            cursor = AppData.viewDb.rawQuery("SELECT * FROM quick WHERE id='" + quickKeys[i] + "'", null);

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
        showGestureContainer();
        applyStatusBarVisibility();
        updateTopMargin();
        // The usable height excludes the status and navigation bars. Example: 1920 - 72 - 144 =
        // 1704 px.
        swipeListener = new SwipeGestureListener(this, this, screenHeight - dockHeight - getNavigationBarHeight(), dpToPx(30));
        AppData.widgetHost = new WidgetHost(this, R.id.APPWIDGET_HOST_ID);
        loadHiddenApps();
        resetPanels();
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
        setupGestureScreen();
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
                // Short-circuit: hidden items always go to applyIconPack, and loadCalendarIcon
                // runs only for items that are not hidden.
                if ((item.hidden || appLoader.loadCalendarIcon(item, true))) {
                    applyIconPack(item);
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
                onPackageFullyRemoved(packageName);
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
        gestureCellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);

        gestureTextColor = prefs.getInt("GESTXTCLR", 0xFFFFFFFF);

        // The icon is square, and the text row height is the text height plus the icon height.
        // With the defaults that is 20 + 50 = 70.
        gridParams.height = prefs.getInt("GESIMGHEIGHT", 50);

        gestureCellParams.height = prefs.getInt("GESTXTHEIGHT", 20);
        gestureCellParams.height += gridParams.height;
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
        return Math.abs(dragStartX - motionEvent.getRawX()) >= gridColumns
                || Math.abs(dragStartY - motionEvent.getRawY()) >= gridColumns;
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
            pagerIndicator.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
        } else {
            pager.setVisibility(View.INVISIBLE);
            pagerIndicator.setVisibility(View.INVISIBLE);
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
            sideIndex.removeAllViews();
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
     * Animates the letterBubble view to fade in from invisible to fully visible over 100 milliseconds.
     */
    private void fadeInLetterBubble() {
        if (letterBubble == null) {
            return;
        }
        // A running fade-out is cancelled first: its listener hides the view.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        letterBubble.setVisibility(View.VISIBLE);
        fadeAnimator = ObjectAnimator.ofFloat(letterBubble, "alpha", 0.0f, 1.0f).setDuration(100);
        fadeAnimator.start();
    }

    /**
     * Smoothly fades out and hides the letterBubble view over 200 milliseconds.
     * Removes the fade animator after completion or cancellation.
     */
    private void fadeOutLetterBubble() {
        if (letterBubble == null) {
            return;
        }
        // cancel() on a running fade-out calls its listener synchronously, and the listener nulls
        // fadeAnimator before the new animator is assigned below.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        fadeAnimator = ObjectAnimator.ofFloat(letterBubble, "alpha", 1.0f, 0.0f).setDuration(200);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                letterBubble.setVisibility(View.INVISIBLE);
                fadeAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                letterBubble.setVisibility(View.INVISIBLE);
                fadeAnimator = null;
            }
        });
        fadeAnimator.start();
    }

    private void buildSideIndex() {
        sideIndex.removeAllViews();
        indexLetters = null;
        indexLetters = new ArrayList<>(letterPositions.keySet());
        letterViews = null;
        letterViews = new ArrayList<>();
        if (indexLetters.size() <= 0) {
            return;
        }
        // The side index height is split evenly between the letters, then clamped to 10–25 dp. If
        // the bar is not laid out yet (height 0), HEIGHTOFPAGE minus 20 dp is used instead.
        // Example at density 2 with 26 letters: (600 - 40) / 26 = 21 px, which lies inside 20–50
        // px and is kept.
        int itemHeight = dividerView.getHeight() / indexLetters.size();
        if (itemHeight <= 0) {
            itemHeight = (prefs.getInt("HEIGHTOFPAGE", 600) - dpToPx(20)) / indexLetters.size();
        }
        if (itemHeight > dpToPx(25)) {
            itemHeight = dpToPx(25);
        } else if (itemHeight < dpToPx(10)) {
            itemHeight = dpToPx(10);
        }
        TextView letterView;
        for (String pageName : indexLetters) {
            // Load custom layout
            LayoutInflater inflater = getLayoutInflater();
            View customV = inflater.inflate(R.layout.side_index_item, null, false);

            letterView = (TextView) customV;
            letterView.setText(pageName);

            letterView.setOnTouchListener(this);

            sideIndex.addView(letterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));

            letterViews.add(letterView);
        }
    }

    /** Highlights the side index letters of the items currently on screen. */
    private void attachScrollListener() {
        appGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (sideIndex.getChildCount() <= 0) {
                    return;
                }
                // Every grid position up to the last visible one needs an entry in itemSections.
                // Every section must be in indexLetters, whose order matches the children of
                // sideIndex.
                int lastVisibleItem = visibleItemCount + firstVisibleItem;
                int size = indexLetters.size();
                // All letters are dimmed first, so only sections currently on screen end up
                // highlighted.
                for (int i = 0; i < size; i++) {
                    ((TextView) sideIndex.getChildAt(i)).setTextColor(dimColor);
                }
                for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
                    ((TextView) sideIndex.getChildAt(indexLetters.indexOf(itemSections.get(i))))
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
            finishSelection();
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
        result = (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) *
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
                    applyIconPack(item);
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
        widgetDrawerAdapter = null;
        widgetDrawerAdapter = new WidgetDrawerAdapter(this, this, AppData.widgetHost);
        RecyclerView recyclerView = new RecyclerView(this);
        drawerContainer.addView(recyclerView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setHasFixedSize(false);
        SwipeCallback callback = new SwipeCallback(widgetDrawerAdapter, false);

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(widgetDrawerAdapter);
        // The cache holds every item, so widget views are never recycled and rebound while
        // scrolling.
        recyclerView.setItemViewCacheSize(widgetDrawerAdapter.getItemCount());
        try {
            // A failure to start listening is ignored, and the list is still shown.
            AppData.widgetHost.startListening();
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

    private void updateDivider() {
        if (prefs.getBoolean("SHOWDIVIDER", false)) {

            // A child is removed only when the container holds more than one, so a lone widget
            // view is never removed.
            if (container.getChildCount() > 1) {
                int divIdx = prefs.getInt("HOMEWIDPOS", 0) == 1 ? 1 : 0;
                container.removeViewAt(divIdx);
            }

            // No divider is added while homeAdapter.getItemCount() is zero or less.
            if (homeAdapter.getItemCount() <= 0) return;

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
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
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

        // AppData.iconPack is cleared before the icon scale reloads and is rebuilt afterwards.
        // Nothing happens while ICONPACK is off.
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
        // hideSystemUiOnFocus is cleared on every call. It is set only when the system UI had to be shown
        // because SHOWSTATUS is off.
        hideSystemUiOnFocus = false;
        if (!prefs.getBoolean("SHOWSTATUS", true)) {
            showSystemUi();
            hideSystemUiOnFocus = true;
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
        hideSystemUiOnFocus = false;
        if (!prefs.getBoolean("SHOWSTATUS", true)) {
            showSystemUi();
            hideSystemUiOnFocus = true;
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
        // System.exit ends the process, so static state such as prefs, currentPage and pageIndicators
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
            PagesAdapter pages = new PagesAdapter(getSupportFragmentManager(), AppData.pageCount, dpToPx(50), dpToPx(10));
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
            // pageIndicators by currentPage.
            currentPage = currentPage > AppData.pageCount ?
                    0 : currentPage == AppData.pageCount ?
                            currentPage - 1 : currentPage;
            setupPageIndicators();
            setupPageTransition();
        } else {
            // With zero pages there are no indicators to mark, so the dock is only emptied.
            currentPage = 0;
            pagerIndicator.removeAllViews();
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
        if (isHomeShown()) {
            // With the drawer open, helpers are released first, then any folder or dialog, the
            // sheet, the side bar and the end drawer are closed before the home panel returns.
            releaseHelpers();

            if (hasExtraChildren())
                if (!isCompactLayout())
                    dismissDialogDelayed();
                else
                    dismissFolder();

            hideSheet();

            if (isAppContainerShown())
                hideAppContainer();

            if (drawerLayout.isDrawerOpen(Gravity.END))
                drawerLayout.closeDrawers();

            showHomePanel();
            hideContactsHint();
        } else {
            leaveFolder();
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
            updateBarTints();

        } catch (Exception ignored) {
        }
    }

    private void setupPageTransition() {
        // Values 1 to 11 pick a transformer and any other value uses none. The default is 1.
        int pageAnim = prefs.getInt("PAGEANIM", 1);

        switch (pageAnim) {
            case 1:
                pager.setPageTransformer(true, new ZoomPageTransformer());
                break;
            case 2:
                pager.setPageTransformer(true, new FlipPageTransformer());
                break;
            case 3:
                pager.setPageTransformer(true, new CubeOutPageTransformer());
                break;
            case 4:
                pager.setPageTransformer(true, new ZoomOutPageTransformer());
                break;
            case 5:
                pager.setPageTransformer(true, new ZoomFadePageTransformer());
                break;
            case 6:
                pager.setPageTransformer(true, new ZoomInPageTransformer());
                break;
            case 7:
                pager.setPageTransformer(true, new FadePageTransformer());
                break;
            case 8:
                pager.setPageTransformer(true, new DepthPageTransformer());
                break;
            case 9:
                pager.setPageTransformer(true, new RotateYPageTransformer());
                break;
            case 10:
                pager.setPageTransformer(true, new CubeInPageTransformer());
                break;
            case 11:
                pager.setPageTransformer(true, new FlipHorizontalPageTransformer());
                break;
            default:
                pager.setPageTransformer(true, null);
                break;
        }
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                Runnable dockRun = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The old indicator is reset before currentPage is overwritten. Both
                            // indexes must be below the number of pageIndicators.
                            pageIndicators[currentPage].setImageResource(R.drawable.page_indicator_default);
                            pageIndicators[position].setImageResource(R.drawable.page_indicator_current);
                            currentPage = position;
                        } catch (Exception ignored) {
                            // The indicators are built again, for the page count, with this
                            // page's marked current.
                            currentPage = position;
                            setupPageIndicators();
                        }
                    }
                };
                dockRun.run();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupPageIndicators() {
        pagerIndicator.removeAllViews();
        pageIndicators = null;
        pageIndicators = new ImageView[AppData.pageCount];
        for (int i = 0; i < AppData.pageCount; i++) {
            pageIndicators[i] = new ImageView(this);
            pageIndicators[i].setImageResource(R.drawable.page_indicator_default);
            pageIndicators[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Each indicator is 12 dp square with 10 px side margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12));
            lp.setMargins(10, 0, 10, 0);
            pagerIndicator.addView(pageIndicators[i], lp);
        }
        // currentPage must already be below the page count here.
        pageIndicators[currentPage].setImageResource(R.drawable.page_indicator_current);
    }

    private void dismissFolder() {
        finishSelection();
        try {
            if (hasExtraChildren()) {
                if (folderView != null) {
                    Animation exit = AnimationUtils.loadAnimation(this, R.anim.to_center);
                    folderView.startAnimation(exit);
                }

                // The loop runs from the last child down to index 2, so removals do not shift the
                // indexes still to visit and the first two children stay. With 5 children, indexes
                // 4, 3 and 2 are removed.
                for (int i = mainLayout.getChildCount() - 1; i > 1; i--) {
                    mainLayout.removeViewAt(i);
                }
            }
        } catch (Exception ignored) {
        }
        // The drop flag is reset even when closing the folder threw.
        resetDropFlag();
    }

    private void clearGridViews() {
        finishSelection();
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
                explainAndRequestPermission(Manifest.permission.CALL_PHONE);
            else
                requestCallPhonePermission();
        else
            try {
                startActivity(callIntent);
            } catch (Exception e) {
                // A failed call start shows a message instead of crashing.
                showInfo(getString(R.string.cant_operate_operation));
            }
    }

    private void applyStyleParams(ImageView selectedView) {
        isDragging = false;
        layoutParams = selectedView.getLayoutParams();
        appCellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
        highlightTextColor = prefs.getInt("TXTCLR", Color.BLACK);
        // The dim colour keeps the text colour's RGB at alpha 100 of 255.
        dimColor = Color.argb(100, Color.red(highlightTextColor),
                Color.green(highlightTextColor), Color.blue(highlightTextColor));
        layoutParams.height = prefs.getInt("IMGHEIGHT", 50);
        appCellParams.height = prefs.getInt("TXTHEIGHT", 20);
        // Each app cell holds the label height plus the icon height.
        appCellParams.height += layoutParams.height;
        // Icons are kept square, with the width following the configured height.
        layoutParams.width = layoutParams.height;
        appTextSize = prefs.getInt("TXTSIZE", 10);

        // add status bar padding
        if (!prefs.getBoolean("SHOWSTATUS", true)) {
            // The status bar height is spread over all rows so the grid still fills the screen.
            // With TXTHEIGHT 20, IMGHEIGHT 50, STATUSHEIGHT 24 and 5 rows, the height is 70 + 4.8
            // and truncates to 74.
            float padding = (float) prefs.getInt("STATUSHEIGHT", getStatusBarHeight())
                    / (float) prefs.getInt("ROWNO", 5);
            padding += appCellParams.height;
            appCellParams.height = (int) padding;
        }
        // add menu bar padding
        if (!isMenuBarShown()) {
            // The space of the hidden menu bar is shared across rows in the same way. If
            // dpToPx(40) gives 120, each row gains 24.
            float padding = (float) dpToPx(40) / (float) prefs.getInt("ROWNO", 5);
            padding += appCellParams.height;
            appCellParams.height = (int) padding;
        }

    }

    private void toggleSelectionOrLaunch(ContactEntry currentEntry, View targetView) {
        try {
            if (selectionMode) {
                // A view counts as selected when it has a background, which selection sets and
                // deselection clears.
                if (targetView.getBackground() != null) {
                    selectedApps.remove(currentEntry);
                    selectedViews.remove(targetView);
                    targetView.setBackground(null);
                    // Removing the last selection ends selection mode through finishSelection.
                    if (selectedApps.size() == 0)
                        finishSelection();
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
            showInfo(getString(R.string.sorry_cant_launch_app_try_again));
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
            AppData.viewDb.execSQL("DELETE FROM quick WHERE cname=?",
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

    private void setLightStatusBar(boolean isFullscreen) {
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
                            currentEntry = iterator.next();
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
            buildPages();
            reloadPages();
        } else
            setupGrid();
        reloadHiddenData();
        dismissLoader();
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
                explainAndRequestPermission(Manifest.permission.READ_CONTACTS);
            else
                requestContactsPermissionDirectly();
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
        if (swipeRes.getCount() <= 0) {
            swipeRes.close();
            return;
        }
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
        drawerLayout.setVisibility(View.VISIBLE);
        // The app list animates out as the drawer fades in, and stays invisible while the drawer
        // is open.
        drawerLayout.startAnimation(fadeInAnim);
        appListPanel.startAnimation(AnimationUtils.loadAnimation(this, animIds2[1]));
        appListPanel.setVisibility(View.INVISIBLE);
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
        if (choiceDialog != null)
            choiceDialog.dismiss();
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
        titleView.setTextColor(prefs.getInt("GESTXTCLR", Color.WHITE));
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
        statusPadding = prefs.getBoolean("DOCK", true) ? dockHeight : 0;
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
        homeAdapter = new WidgetMainAdapter(HomeActivity.this, HomeActivity.this, AppData.widgetHost);
        RecyclerView viewRecycler = new RecyclerView(this);
        viewRecycler.setScrollContainer(false);
        viewRecycler.setVerticalScrollBarEnabled(false);
        viewRecycler.setVerticalFadingEdgeEnabled(false);
        viewRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        container.addView(viewRecycler, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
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
            AppData.widgetHost.startListening();
        } catch (Exception e) {
        }
        viewRecycler.addOnItemTouchListener(new TouchTracker());
        updateDividerView();
    }

    /**
     * Kills background processes of other packages; see killBackgroundTasksQuietly for the wrapper
     * that swallows errors.
     */
    private void killBackgroundTasks() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // On API 21 and up, packages come from usage stats for the last 10 seconds (time - 10000
        // ms). Older versions take every running task instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
            txtColor = getColorRes(R.color.txt_white_backgrnd);
        } else {
            txtColor = getColorRes(R.color.txt_black_backgrnd);
        }


        int bkClr;
        if (prefs.getBoolean("CUSTOMHDRAWER", true)) {
            // The default 0x57ffffff is white with alpha 0x57 (87 of 255, about 34% opaque).
            bkClr = prefs.getInt("CUSTOMBKCLR", 0x57ffffff);
        } else {
            if (prefs.getInt("THEME", 0) == 0) {
                bkClr = getColorRes(R.color.white_backgrnd);
            } else {
                bkClr = getColorRes(R.color.black_backgrnd_nav);
            }
        }
        findViewById(R.id.home_drawer_scrollview_clr_hlder).setBackgroundColor(bkClr);


        // The icon tint ignores CUSTOMHDRAWER. The action bar and the empty-list text follow THEME
        // only, where 0 picks the light-background colours.
        int iconClr = prefs.getInt("ICONCOLR", Color.WHITE);
        int clr;
        if (prefs.getInt("THEME", 0) == 0) {
            clr = getColorRes(R.color.txt_white_backgrnd);
        } else {
            clr = getColorRes(R.color.txt_black_backgrnd);
        }
        actionBar.setBackgroundColor(prefs.getInt("THEME", 0) == 0 ? getColorRes(R.color.white_backgrnd) : getColorRes(R.color.black_backgrnd_nav));
        titleView.setBackgroundColor(prefs.getInt("THEME", 0) == 0 ? getColorRes(R.color.white_backgrnd) : getColorRes(R.color.black_backgrnd_nav));
        titleView.setTextColor(clr);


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


        ((ImageView) drawerLayout.findViewById(R.id.aug_l_options_option)).setColorFilter(iconClr, PorterDuff.Mode.SRC_ATOP);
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
            showInfo(getString(R.string.gesture_not_loaded));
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
        compactDockText = folderView.findViewById(R.id.add_to_dock_folder);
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
            AppData.widgetHost.stopListening();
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
     * column 1 to hiddenActivities, so the same index in each list comes from the same row.
     */
    private void loadHiddenApps() {
        AppData.hiddenActivities = null;
        AppData.hiddenPackages = null;
        AppData.hiddenActivities = new ArrayList<>();
        AppData.hiddenPackages = new ArrayList<>();
        Cursor c = AppData.hideDb.rawQuery("SELECT * FROM hide", null);
        while (c.moveToNext()) {
            AppData.hiddenPackages.add(c.getString(0));
            AppData.hiddenActivities.add(c.getString(1));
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
        showHomePanel();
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
                if (choiceDialog != null) {
                    choiceDialog.dismiss();
                }

                choiceDialog = new ChoiceDialog(HomeActivity.this,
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
                choiceDialog.show();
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
        showInfo(getString(R.string.cant_operate_operation));
        finishSelection();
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
                // The selection is copied into AppData.appsToHide before hided is opened with TOHIDE.
                AppData.appsToHide = null;
                AppData.appsToHide = new ArrayList<>();
                AppData.appsToHide.addAll(selectedApps);
                finishSelection();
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
                s[ic] = AppData.shortcuts.get(ic - 1).displayName;
                d[ic] = AppData.shortcuts.get(ic - 1).icon;
            }
        }


        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }

        // The activity is the listener, and "folder_pick" is the tag that tells this dialog's
        // selections apart from the "menu" dialog.
        choiceDialog = new ChoiceDialog(HomeActivity.this, HomeActivity.this, s, d, "folder_pick");
        choiceDialog.show();


    }


    private void requestContactsPermissionDirectly() {
        // Request code 100 identifies this request when the permission result comes back.
        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
    }
    private void requestCallPhonePermission() {
        String perm = android.Manifest.permission.CALL_PHONE;
        android.support.v4.app.ActivityCompat.requestPermissions(HomeActivity.this, new String[]{perm},
                200);
    }

    private void removeGestureEntries(final String className, final String appLabel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String activityKey = "[!cln]" + className,
                            shortcutKey = "[!na]" + appLabel + "[!cln]";
                    GestureLibrary gestures = GestureLibraries.fromFile(getExternalFilesDir(null) + "/geshome");
                    if (gestures.load()) {
                        Set<String> entries = gestures.getGestureEntries();
                        ArrayList<String> removed = new ArrayList<>();
                        removed.addAll(entries);
                        // The entries are copied first because removeEntry and addGesture change
                        // the library while the loop runs; looping over the live entry set
                        // directly could fail mid-walk.
                        for (String entry : removed) {
                            if (entry.contains(shortcutKey)) {
                                if (entry.contains("/OnShortcut?!")) {
                                    // "[!cln]" is six characters, so the parsed data starts right
                                    // after the first marker.
                                    String data = entry.substring(entry.indexOf("[!cln]") + 6);
                                    try {
                                        Intent intent = Intent.parseUri(data, 0);
                                        if (intent.getComponent().getClassName().equals(className)) {
                                            gestures.removeEntry(entry);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                } else if (entry.contains(activityKey)) {
                                    if (entry.contains("/OnApp?!/"))
                                        gestures.removeEntry(entry);
                                    else {
                                        // keep the gesture, but strip the app part from its name
                                        ArrayList<Gesture> actions = gestures.getGestures(entry);
                                        for (Gesture gesture : actions) {
                                            gestures.removeEntry(entry);
                                            // The new name keeps the text before the first " / ".
                                            // If an entry has no " / ", substring throws, the
                                            // outer catch ends the thread and nothing is saved.
                                            gestures.addGesture(entry.substring(0, entry.indexOf(" / ")), gesture);
                                        }
                                    }
                                }
                            }
                        }
                        // The file is saved only when it loaded, and all of this runs off the UI
                        // thread.
                        gestures.save();
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    private void setNavigationHidden(boolean navigationHidden) {
        if (prefs.getBoolean("ISNAVINDISP", false)) {
            View decor = getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            // Only the light-navigation-bar bit changes; all other visibility flags are kept.
            decor.setSystemUiVisibility(navigationHidden ? ui & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : ui | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    public static boolean isInHiddenList(String str) {
        // showAll overrides the hidden list.
        return !AppData.showAll && AppData.hiddenPackages.contains(str);
    }
    private void showToast(int id) {
        try {
            Toast.makeText(HomeActivity.this, getString(id), Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {}
    }

    private void addQuickShortcut(String pkg, String className) {
        quickActions.execute(pkg, className);
    }

    private void rebuildAppList(boolean filter) {
        List<ContactEntry> temp = new ArrayList<>();
        for (ContactEntry ce : AppData.favorites)
            if (ce.source.equals("g.glauncher.folder"))
                temp.add(ce);
        AppData.favorites.removeAll(temp);
        Collections.sort(AppData.favorites, new Comparator<ContactEntry>() {
            @Override
            public int compare(ContactEntry appInfo, ContactEntry appInfo1) {
                return appInfo.displayName.compareToIgnoreCase(appInfo1.displayName);
            }
        });
        Collections.sort(temp, new Comparator<ContactEntry>() {
            @Override
            public int compare(ContactEntry appInfo, ContactEntry appInfo1) {
                return appInfo.displayName.compareToIgnoreCase(appInfo1.displayName);
            }
        });
        // Folders go back in at the front in their sorted order. For example, [b, FolderZ, a,
        // FolderA] becomes [FolderA, FolderZ, a, b].
        int i = 0;
        for (ContactEntry ce : temp) {
            AppData.favorites.add(i, ce);
            i++;
        }
        AppData.itemCount = 0;
        AppData.shortcuts = null;
        AppData.shortcuts = new ArrayList<>();
        List<String> folderKey1 = new ArrayList<>(), folderKey2 = new ArrayList<>();
        Cursor c = AppData.writeDb.rawQuery("SELECT * FROM folderapps", null);
        while (c.moveToNext()) {
            folderKey1.add(c.getString(1));
            folderKey2.add(c.getString(2));
        }
        c.close();
        for (ContactEntry all : AppData.favorites) {
            // The number and the source are each matched against any folderapps row, not
            // necessarily the same row. Entries that match are left out of shortcuts.
            if (!(folderKey1.contains(all.number) && folderKey2.contains(all.source))) {
                if (all.source.equals("g.glauncher.folder"))
                    ++AppData.itemCount;
                AppData.shortcuts.add(all);
            }
        }
        // firstRun holds VIEWSTYLE == 0: the pager style regroups its pages in afterLoad, the list
        // style rebuilds its grid in hideTask.
        runOnUiThread(firstRun ? afterLoad : hideTask);
        if (filter)
            reloadHiddenData();
        dismissLoader();
        // The gesture library is read from the file again on every rebuild.
        gestureLibrary2 = GestureLibraries.fromFile(getExternalFilesDir(null) + "/geshome");
        gestureLibrary2.load();
    }

    private int measureTextHeight(int textSize) {
        TextView test = new TextView(HomeActivity.this);
        test.setTextSize(textSize);
        // measure(0, 0) is an UNSPECIFIED spec, which gives the natural one-line height at this
        // text size.
        test.measure(0, 0);
        return test.getMeasuredHeight();
    }

    // nearest empty dock slot around the given one, "false" if there is none
    private String findEmptySlot(String k) {
        // This unboxing throws if k has no entry in appIndex.
        int index = appIndex.get(k);
        boolean left, right;
        // The search moves outward one step at a time, checking left before right at each
        // distance. For index 2 of 5 slots it checks 1, 3, 0, 4. A slot is empty when its icon has
        // no drawable.
        for (int i = 0; i < dockItemCount; ++i) {
            left = index - i - 1 >= 0;
            if (left && (((ImageView) ((LinearLayout) ((LinearLayout) dockLayout2.getChildAt(index - i - 1)).getChildAt(0)).getChildAt(0)).getDrawable() == null))
                return quickKeys[index - i - 1];

            right = index + i + 1 < dockItemCount;
            if (right && (((ImageView) ((LinearLayout) ((LinearLayout) dockLayout2.getChildAt(index + i + 1)).getChildAt(0)).getChildAt(0)).getDrawable() == null))
                return quickKeys[index + i + 1];
        }
        // The string "false" means no empty slot was found. Callers must compare against it, not
        // null.
        return "false";
    }

    private void launchApp(String packageName, String className) {
        if (className.equals("g.glauncher.folder"))
            selectSection(packageName, true);
        else {
            if (packageName.equals(getPackageName())) openActivityNamed(className);
            else {
                try {
                    Intent xx = getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    if (xx == null) throw new ActivityNotFoundException(packageName);
                    xx.setClassName(packageName, className);
                    startActivity(xx);
                    overridePendingTransition(R.anim.open_app_from_bottom, R.anim.stay_remain);
                } catch (ActivityNotFoundException e) {
                    removeAppData(packageName, false);
                    return;
                } catch (Exception e) {
                    showInfo(getString(R.string.sorry_cant_launch_app));
                }
            }
        }
    }

    private void sendAccessibilityAction(int action) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With no accessibility manager, the action is not sent and a message is shown.
        if (accessibilityManager == null) showInfo(getString(R.string.sorry));
        else {
            AccessibilityEvent event = AccessibilityEvent.obtain(2097152);
            event.setPackageName(HomeActivity.this.getPackageName());
            event.setClassName(ExpandNotificationAccessibilityService.class.getCanonicalName());
            event.setAction(action);
            event.setEnabled(true);
            accessibilityManager.sendAccessibilityEvent(event);

        }
    }

    private void selectQuickSlot(String key) {
        draggedApp = new ContactEntry();
        switch (key) {
            case "quick1":
                // This aliases the quickItems entry, so setting name changes the stored item too.
                // An unknown key leaves the fresh empty entry.
                draggedApp = quickItems[0];
                draggedApp.name = "quick1";
                break;
            case "quick2":
                draggedApp = quickItems[1];
                draggedApp.name = "quick2";
                break;
            case "quick3":
                draggedApp = quickItems[2];
                draggedApp.name = "quick3";
                break;
            case "quick4":
                draggedApp = quickItems[3];
                draggedApp.name = "quick4";
                break;
            case "quick5":
                draggedApp = quickItems[4];
                draggedApp.name = "quick5";
                break;
            case "quick6":
                draggedApp = quickItems[5];
                draggedApp.name = "quick6";
                break;
            case "quick7":
                draggedApp = quickItems[6];
                draggedApp.name = "quick7";
                break;
            case "quick8":
                draggedApp = quickItems[7];
                draggedApp.name = "quick8";
        }
    }
    private boolean isAppVisible(String pkg, String cls) {
        // This is false only when cls is in hiddenActivities, pkg is hidden and showAll is off.
        return (!AppData.hiddenActivities.contains(cls) || !AppData.hiddenPackages.contains(pkg) || AppData.showAll);
    }

    /** Applies the change of a single preference key to the home screen. */
    private void applyPreference(String key) {
        boolean lightTheme;
        switch (key) {
            case "FASTSCROLLVERTICAL": {
                // firstRun gates several cases here; fast scroll is only updated once firstRun is
                // false.
                if (!firstRun) {
                    updateFastScrollVisibility();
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
                loadAnimations();
                break;
            }
            case "APPSCOLR": {
                applyAppsColor();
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
                // The nav bar tint is reapplied only while drag is enabled and the app list is
                // shown.
                if ((dragEnabled) && (!isHomeShown()))
                    applyNavBarTint();
                break;
            }
            case "STATUSBARCLR":
            case "NAVBARCLR": {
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
                // firstRun decides which panel is shown, if the app list is visible, and which
                // runnable is posted afterwards.
                if (firstRun) {
                    if (appListPanel.getVisibility() == View.VISIBLE)
                        showAppsPanel();
                    runOnUiThread(afterLoad);
                } else {
                    if (appListPanel.getVisibility() == View.VISIBLE)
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
                setupDock();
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

    private void showAppsPanel() {
        pager.startAnimation(fadeInAnim);
    }

    private void showMenuPanel() {
        dividerView.startAnimation(fadeInAnim);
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
        if (AppData.hiddenActivities.contains(nm) && AppData.hiddenPackages.contains(pnm))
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
            if (a.number.equals(prm1) && a.source.equals(prm2)) {
                ContactEntry app = new ContactEntry();
                app.number = a.number;
                app.source = a.source;
                app.displayName = a.displayName;
                app.icon = a.icon;
                app.appIcon = a.appIcon;
                app.position = a.position;
                app.selected = a.selected;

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
            if (a.number.equals(prm1) && a.source.equals(prm2)) {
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
        AppData.hideDb.execSQL("DELETE FROM hide WHERE name=?", new Object[]{pname});
        ownerDb.execSQL("DELETE FROM lockedapps WHERE name=?", new Object[]{pname});
        removeSwipeByPackage(pname);
        AppData.viewDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{pname});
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


    private void clearQuickEntry(String pName) {
        cleanGestureEntries(this,pName);
    }

    /**
     * name and number must be non-null; an empty one shows a retry message. Fixed action keys map
     * to codes 0 to 8, and anything else gets -1 and is launched as an app.
     */
    private void runAction(String name, String number) {

        if(name.equals("") || number.equals("")){
            showInfo(getString(R.string.oops_try_again_please));
            return;
        }


        int quickNo;

        switch(number){
            case "g.app.gl.al.HomeActivity.AllApps":{
                quickNo = 0;
                break;
            }
            case "g.app.gl.al.TOGGLEMENUBAR": {
                quickNo = 5;
                break;
            }
            case "g.app.gl.al.EXPANDNOTIFICATION": {
                quickNo = 6;
                break;
            }
            case "g.app.gl.al.RECENTAPPS": {
                quickNo = 7;
                break;
            }
            case "g.app.gl.al.EXPANDQUICKSETTINGS": {
                quickNo = 8;
                break;
            }
            case "g.app.gl.al.CONTACT" : {
                quickNo = 1;
                break;
            }
            case "g.app.gl.al.LOCK" : {
                quickNo = 2;
                break;
            }
            case "g.app.gl.al.CHNGEUSER": {

                quickNo = 3;
                break;
            }
            case "g.app.gl.al.OPTIONS" : {

                quickNo = 4;
                break;
            }

            default: {
                quickNo = -1;
            }
        }

        // A "!sh!" key matches no case, so without this return it would reach launchApp. It runs
        // only with ISPRO and is dropped otherwise; substring(4) strips the four-character prefix,
        // so "!sh!abc" gives "abc".
        if(number.startsWith("!sh!")){
            if(prefs.getBoolean("ISPRO",false))
                runShortcut(number.substring(4));
            return;
        }

        switch (quickNo){
            case 0:{
                openAppList();
                break;
            }
            case 1 : {
                resumeHome();
                break;
            }
            case 2 : {
                lockScreenWithAdmin();
                break;
            }
            case 3 : {
                switchToGuest();
                break;
            }
            case 4 : {
                showSheet();
                break;
            }
            case 5 : {
                toggleMenuBar();
                break;
            }
            case 6: {
                // Codes 6 to 8 do nothing without ISPRO.
                if(!prefs.getBoolean("ISPRO",false))break;
                expandNotifications();
                break;
            }
            case 7: {
                if(!prefs.getBoolean("ISPRO",false))break;
                toggleRecentApps();
                break;
            }
            case 8: {
                if(!prefs.getBoolean("ISPRO",false))break;
                expandSettings();
                break;
            }

            default: {
                //launch the chosen app
                launchApp(name,number);
            }
        }
    }

    //applies the top inset and, when the navigation bar overlays the display, extra bottom space
    private void applyTopInset(int topInset) {
        LinearLayout.LayoutParams drawerParams = (LinearLayout.LayoutParams) widgetDrawerBack.getLayoutParams();
        DrawerLayout.LayoutParams clrParams = (DrawerLayout.LayoutParams) homeDrawer.getLayoutParams();
        RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) overlayLayout.getLayoutParams();
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) userNameText.getLayoutParams();
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) allAppsButton.getLayoutParams();
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) findViewById(R.id.home_drawer_scrollview_container)
                .getLayoutParams();
        RelativeLayout.LayoutParams scrollHolderParams = (RelativeLayout.LayoutParams) findViewById(R.id.home_drawer_scrollview_clr_hlder)
                .getLayoutParams();
        if (prefs.getBoolean("ISNAVINDISP", false)) {
            int navBarHeight = getNavigationBarHeight();
            drawerParams.setMargins(0, topInset, 0, navBarHeight);
            clrParams.setMargins(0, topInset, 0, 0);
            RelativeLayout.LayoutParams dockParams = (RelativeLayout.LayoutParams) dockLayout2.getLayoutParams();
            dockParams.height = dockHeight + navBarHeight;
            dockLayout2.setLayoutParams(dockParams);
            dockLayout2.setPadding(0, 0, 0, dpToPx(2) + navBarHeight);
            scrollHolderParams.height = dpToPx(258) + navBarHeight;
            overlayParams.setMargins(0, topInset, 0, navBarHeight);
            statusParams.setMargins(0, 0, 0, dockHeight + navBarHeight);
            buttonParams.setMargins(0, 0, 0, dpToPx(60) + navBarHeight);
            dragOptionView.setPadding(0, 0, 0, dpToPx(60) + navBarHeight);
            scrollParams.setMargins(0, 0, 0, navBarHeight);
        } else {
            // In this branch the dock, status text and all-apps button margins keep their current
            // values.
            drawerParams.setMargins(0, topInset, 0, 0);
            clrParams.setMargins(0, topInset, 0, 0);
            overlayParams.setMargins(0, topInset, 0, 0);
            scrollParams.setMargins(0, 0, 0, 0);
            dragOptionView.setPadding(0, 0, 0, dpToPx(60));
            scrollHolderParams.height = dpToPx(258);
        }
        // Params are set back after changing them so the views lay themselves out again.
        widgetDrawerBack.setLayoutParams(drawerParams);
        homeDrawer.setLayoutParams(clrParams);
        findViewById(R.id.home_drawer_scrollview_container).setLayoutParams(scrollParams);
        findViewById(R.id.home_drawer_scrollview_clr_hlder).setLayoutParams(scrollHolderParams);
        overlayLayout.setLayoutParams(overlayParams);
        userNameText.setLayoutParams(statusParams);
        allAppsButton.setLayoutParams(buttonParams);
    }

    /**
     * The one-argument getColor is deprecated from API 23, where the overload taking a theme was
     * added.
     */
    private int getColorRes(int colorId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getResources().getColor(colorId);
        }
        return getResources().getColor(colorId, null);
    }

    /**
     * Two passes over launcher activities of one package. The first handles calendar activities
     * with dynamic icon metadata and also pins them; the second adds every launcher activity that
     * containsItem does not already report.
     */
    private void addAppsByPackage(String packageName) {
        final PackageManager pm = getPackageManager();

        //get a list of calendar apps that provide dynamic icons
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("android.intent.category.APP_CALENDAR");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> rList = pm.queryIntentActivities(intent, 0);
        ContactEntry s;
        if (rList != null && rList.size() > 0) {

            for (ResolveInfo ri : rList) {
                s = new ContactEntry();
                s.number = ri.activityInfo.packageName;

                if(!s.number.equals(packageName))
                    continue;

                // A failure here skips only this activity, not the rest of the loop.
                try {
                    s.source = ri.activityInfo.name;

                    ActivityInfo helpInfo = pm.getActivityInfo(new ComponentName(s.number, s.source), PackageManager.GET_META_DATA);
                    Bundle bundle = helpInfo.metaData;

                    s.displayName = helpInfo.loadLabel(pm).toString();

                    if(bundle != null && !bundle.isEmpty()) {
                        // Bundle.getInt returns 0 for a missing key, so a value below 1 falls back
                        // to the second metadata key.
                        int resource = bundle.getInt("com.teslacoilsw.launcher.calendarIconArray");
                        if(resource < 1){
                            resource = bundle.getInt("com.google.android.calendar.dynamic_icons");
                        }

                        // selected and position carry the icon resource to loadCalendarIcon; the
                        // entry is kept only when loading succeeds and yields an icon.
                        s.selected = true;
                        s.position = resource;
                        if (appLoader.loadCalendarIcon(s,false)) {
                            if (s.icon != null) {
                                s.appIcon = s.icon;
                                //add icon pack info
                                applyIconPack(s);
                                // Removing before adding keeps one copy per list when the package
                                // is added again. Entries not in isInList go to favorites; listed
                                // ones go to hiddenApps, and also to favorites while showAll is
                                // set.
                                AppData.favorites.remove(s);
                                AppData.hiddenApps.remove(s);
                                if(!isInList(s.number, s.source)) {
                                    AppData.favorites.add(s);
                                }
                                else{
                                    if(AppData.showAll)
                                        AppData.favorites.add(s);
                                    AppData.hiddenApps.add(s);
                                }

                                AppData.pinned.add(s);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        //get a list of all apps installed
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("android.intent.category.LAUNCHER");
        rList = pm.queryIntentActivities(intent, 0);

        if (rList != null ) {
            for (ResolveInfo ri : rList) {
                ActivityInfo activityInfo = ri.activityInfo;
                String packageName_ = activityInfo.packageName;
                if(!packageName_.equals(packageName))
                    continue;
                s = new ContactEntry();
                s.number = packageName_;

                s.source = activityInfo.name;
                if (containsItem(s.number, s.source)) {
                    continue;
                }

                s.displayName = activityInfo.loadLabel(pm).toString();

                try {
                    // PackageManager.getDrawable returns null when the resource is not found, so
                    // loadIcon provides the fallback.
                    s.icon = pm.getDrawable(s.number, activityInfo.getIconResource(), null);
                } catch (Exception ignored) {
                }

                if (s.icon == null) s.icon = activityInfo.loadIcon(pm);
                s.appIcon = s.icon;
                //add icon pack info
                applyIconPack(s);

                AppData.favorites.remove(s);
                AppData.hiddenApps.remove(s);
                if(!isInList(s.number, s.source)) {
                    AppData.favorites.add(s);
                }
                else{
                    if(AppData.showAll)
                        AppData.favorites.add(s);
                    AppData.hiddenApps.add(s);
                }
            }
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing inside a for-each over
     * the same list throws ConcurrentModificationException. The second scan catches entries held
     * in hiddenApps but not in favorites.
     */
    private void removeAppsByPackage(String packageName) {
        //remove apps from all lists
        List<ContactEntry> remove = new ArrayList<>();
        for(ContactEntry s_ : AppData.favorites){
            if(s_.number.equals(packageName))
                remove.add(s_);
        }
        AppData.favorites.removeAll(remove);
        AppData.hiddenApps.removeAll(remove);
        AppData.pinned.removeAll(remove);
        remove.clear();


        for(ContactEntry s_ : AppData.hiddenApps){
            if(s_.number.equals(packageName))
                remove.add(s_);
        }

        AppData.hiddenApps.removeAll(remove);
        AppData.favorites.removeAll(remove);
        AppData.pinned.removeAll(remove);
    }

    /**
     * Database cleanup runs first: gestures, swipes, the quick dock and folder rows. Any database
     * error is swallowed, so the in-memory lists and views are still refreshed below.
     */
    private void onPackageRemoved(String packageName) {
        try {
            clearQuickEntry(packageName);
            removeSwipeByPackage(packageName);
            SQLiteDatabase sdb = AppData.viewDb;
            List<String> ids = new ArrayList<>();

            //clear app from quick dock
            String selectQuery = "DELETE FROM quick WHERE pname=?";
            sdb.execSQL(selectQuery, new Object[]{packageName});

            //get all folders with this app
            sdb = AppData.writeDb;
            //remove that app from every folder
            selectQuery = "SELECT * FROM folderapps WHERE pname=?";
            // Column 0 holds the folder id; ids are collected before the DELETE so each affected
            // folder can be re-checked, and deleted once it is empty.
            Cursor cursor = sdb.rawQuery(selectQuery, new String[]{packageName});
            while (cursor.moveToNext()) ids.add(cursor.getString(0));
            cursor.close();
            selectQuery = "DELETE FROM folderapps WHERE pname=?";
            sdb.execSQL(selectQuery, new Object[]{packageName});
            for (String id : ids) {
                deleteFolder(id);
            }

        } catch (Exception ignored) {
        }

        // Entries are removed and then re-added from whatever activities the package manager still
        // reports for this package.
        removeAppsByPackage(packageName);
        addAppsByPackage(packageName);
        reloadApps();
        WidgetPicker.scheduleRefresh(packageName);
        hided.notifyRefresh();
    }

    /**
     * The hidden list is reloaded before re-adding, so the new entries see it. The icon pack key
     * defaults to this app's own key; when the current pack is updated, every icon is refreshed
     * and the settings are applied again.
     */
    private void onPackageUpdated(String packageName) {
        loadHiddenApps();
        removeAppsByPackage(packageName);
        addAppsByPackage(packageName);

        if(packageName.equals(prefs.getString("ICONPACKPACKAGE","g.app.gl.al"))){
            WidgetPicker.scheduleRefresh(packageName);
            hided.notifyRefresh();
            refreshAll();
            applyIconPack();
        }
        else{
            reloadApps();
            WidgetPicker.scheduleRefresh(packageName);
            hided.notifyRefresh();
        }

    }

    /**
     * Data errors are ignored so the list cleanup still runs. If the package is the current icon
     * pack, the prefs fall back to the default pack before applyIconPack reads them.
     */
    private void onPackageFullyRemoved(String packageName) {
        hided.notifyClose();
        try {
            removePackageData(packageName);
        }
        catch (Exception ignored) {}


        removeAppsByPackage(packageName);

        if(packageName.equals(prefs.getString("ICONPACKPACKAGE","g.app.gl.al"))){
            WidgetPicker.removePackageWidgets(packageName);
            hided.notifyRefresh();
            //fall back to the default icons
            prefs.edit().putBoolean("ICONPACK", false).putString("ICONPACKPACKAGE", "g.app.gl.al")
                    .putString("ICONPACKPACKAGELABEL", "Default").apply();
            applyIconPack();
        }
        else{
            reloadApps();
            WidgetPicker.removePackageWidgets(packageName);
            hided.notifyRefresh();
            checkProStatus();
        }

    }


    /**
     * From guest mode this only asks for the password and leaves showAll unchanged. Otherwise the
     * flag is cleared and 0 is stored in the owner table before the layout reloads.
     */
    private void switchToGuest() {

        if(!AppData.showAll) {

            checkPasswordLock();

            return;
        }

        AppData.showAll = false;

        //save state in db
        ownerDb.execSQL("UPDATE owner SET no=0");

        //load new folder applications
        refreshForProfile();
    }

    /**
     * Returns true when the folder held no app rows and was removed, false when it still has apps.
     * Nested folders are rows in folderapps whose pname is this folder's id; they are visited in
     * both branches, so empty nested folders are removed even when this folder stays.
     */
    private boolean deleteFolder(String id) {

        SQLiteDatabase sdb = AppData.writeDb;
        Cursor c = sdb.rawQuery("SELECT * FROM folderapps WHERE id="+id,null);
        if(c.getCount() < 1){
            c.close();
            //clean it from quick list
            clearQuickEntry(id);

            // Children are read before the DELETE below, which removes the very rows that name
            // them.
            List<String> children = new ArrayList<>();
            //collect folders nested in this one
            String query = "SELECT * FROM folderapps WHERE pname=?";
            Cursor childCursor = sdb.rawQuery(query,new String[]{id});
            while(childCursor.moveToNext())
                children.add(childCursor.getString(0));
            childCursor.close();

            //remove over
            sdb.execSQL("DELETE FROM folderapps WHERE pname=?", new Object[]{id});
            sdb.execSQL("DELETE FROM folderapps WHERE id="+id);
            sdb.execSQL("DELETE FROM folder WHERE id="+id);

            removeSwipeByPackage(id);
            //read sql to delete from quick
            SQLiteDatabase readDb = AppData.viewDb;


            readDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{id});

            ContactEntry thisEntry = findAppEntry(id,"g.glauncher.folder");
            AppData.favorites.remove(thisEntry);
            // Linear search for the first item with this id; j becomes -1 when none matches, so
            // nothing is removed.
            int pos = AppData.items.size(),j=0;
            while(j<pos) { if(AppData.items.get(j).key.equals(id))break; j++; }
            if(j==pos)j=-1;
            if(j> -1)AppData.items.remove(j);

            //at last call deleteFolder for each child
            for (String child:children){
                deleteFolder(child);
            }
            return true;
        }


        //folder not empty
        int pos = AppData.items.size(),j=0;
        while(j<pos) { if(AppData.items.get(j).key.equals(id))break; j++; }
        if(j==pos)j=-1;
        if(j> -1)AppData.items.remove(j);

        //rebuild the folder icon from its current content
        ContactEntry thisEntry = findAppEntry(id,"g.glauncher.folder");
        thisEntry.icon = new FolderIconBuilder().getFolderIcon(id,this).icon;
        thisEntry.appIcon = thisEntry.icon;

        //at last call deleteFolder for each child
        List<String> children = new ArrayList<>();
        String query = "SELECT * FROM folderapps WHERE pname=?";
        Cursor childCursor = sdb.rawQuery(query,new String[]{id});
        while(childCursor.moveToNext())
            children.add(childCursor.getString(0));
        childCursor.close();
        for (String child:children){
            deleteFolder(child);
        }
        c.close();
        return false;
    }

    /**
     * Only one picker is open at a time, and appsColorMode is false while it is open. The initial
     * colour defaults to opaque black.
     */
    private void showHeaderTextColorPicker() {
        appsColorMode = false;
        if (colorPicker != null) {
            colorPicker.dismiss();
        }
        colorPicker = new OpaqueColourPicker(this, prefs.getInt("NAVHEADERTXTCLR", 0xFF000000), this);
        colorPicker.show();
    }

    //loads the apps of a folder, returns their count or -1 when no apps are loaded yet
    private int loadFolderApps(String folderId) {
        AppData.currentTag = folderId;
        if (AppData.favorites == null) {
            return -1;
        }
        Cursor cursor = AppData.writeDb.rawQuery("SELECT * FROM folder WHERE id=" + folderId, null);
        if (cursor.moveToNext()) {
            folderName = cursor.getString(1);
        }
        cursor.close();
        List<String> packages = new ArrayList<>();
        List<String> classes = new ArrayList<>();
        Cursor appsCursor = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE id=" + folderId, null);
        while (appsCursor.moveToNext()) {
            packages.add(appsCursor.getString(1));
            classes.add(appsCursor.getString(2));
        }
        appsCursor.close();
        allApps = new ArrayList<>();
        for (ContactEntry entry : AppData.favorites) {
            if (packages.contains(entry.number) && classes.contains(entry.source)) {
                allApps.add(entry);
            }
        }
        return allApps.size();
    }

    private void loadOwnerImage() {
        // The image is loaded only when its preference is on and is null otherwise.
        ownerImage = !prefs.getBoolean("OWNERIMG", false) ? null : new ProfileImageLoader().loadProfileImage(this, "ownerimg");
    }

    private void loadGuestImage() {
        endIcon = !prefs.getBoolean("GUESTIMG", false) ? null : new ProfileImageLoader().loadProfileImage(this, "guestimg");
    }

    //shows the current user's picture and name
    private void updateUserHeader() {
        // The default image is set first, so a missing custom image falls back to it.
        profileImage.setImageDrawable(defaultImage);
        if (AppData.showAll) {
            if (prefs.getBoolean("OWNERIMG", false) && ownerImage != null) {
                profileImage.setImageDrawable(ownerImage);
            }
            userNameText.setText(prefs.getString("OWNERNAME", getString(R.string.owner)));
        } else {
            if (prefs.getBoolean("GUESTIMG", false) && endIcon != null) {
                profileImage.setImageDrawable(endIcon);
            }
            userNameText.setText(prefs.getString("GUESTNAME", getString(R.string.guest)));
        }
    }

    /**
     * Each supported permission has its own request code (100 to 500) so results can be told
     * apart; any other permission returns without showing a dialog. preDenialVal is passed as the
     * dialog tag.
     */
    private void explainAndRequestPermission(final String requiredPermission) {
        releaseHelpers();

        final int requestCode;
        String preDenialVal;
        String reason;
        final int toastId;


        switch (requiredPermission){
            case Manifest.permission.CALL_PHONE :
                reason = getString(R.string.reason_permission_call);
                requestCode = 200;
                preDenialVal = "no_permission_call";
                toastId = R.string.call_deny_toast;
                break;

            case Manifest.permission.READ_CONTACTS:
                reason = getString(R.string.reason_permission_contact);
                requestCode = 100;
                preDenialVal = "no_permission_contact";
                toastId =R.string.contact_deny_toast;
                break;

            case Manifest.permission.CAMERA:
                reason = getString(R.string.reason_permission_camera);
                requestCode = 300;
                preDenialVal = "no_permission_camera";
                toastId = R.string.camera_deny_toast;
                break;

            case Manifest.permission.BLUETOOTH_ADMIN:
                reason = getString(R.string.reason_permission_bt);
                requestCode = 400;
                preDenialVal = "no_permission_bt";
                toastId = R.string.bt_deny_toast;
                break;

            case Manifest.permission.CHANGE_WIFI_STATE:
                reason = getString(R.string.reason_permission_wifi);
                requestCode = 500;
                preDenialVal = "no_permission_wifi";
                toastId = R.string.wifi_deny_toast;
                break;

            default: return;

        }

        // Only one confirm dialog is kept open; the previous one is dismissed first.
        if(activeDialog !=null) activeDialog.dismiss();
        final int toastId1 = toastId;
        activeDialog = new YesNoDialog(this, new YesNoDialog.DialogResultListener() {
            @Override
            public void onResult(YesNoDialog dialog, boolean result, String tag) {
                if(result){
                    ActivityCompat.requestPermissions(HomeActivity.this,new String[]{requiredPermission},requestCode);
                }
                else{
                    offerAppSettings(getString(toastId1));
                }
            }
        },String.format(getString(R.string.request_permission_with_detail),reason),getString(R.string.permission_needed),preDenialVal);
        activeDialog.show();

    }

    //offers to open the app settings after a permission was denied
    private void offerAppSettings(String message) {
        if(activeDialog !=null) activeDialog.dismiss();
        activeDialog =  new YesNoDialog(this, new YesNoDialog.DialogResultListener() {
            @Override
            public void onResult(YesNoDialog dialog, boolean result, String tag) {
                if(result) {
                    // The "package:" URI points the settings screen at this app's details page.
                    Uri uri = Uri.parse("package:" + getPackageName());
                    Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivity(appSettings);
                }
            }
        },message, getString(R.string.no_permission),"home_permission");
        activeDialog.show();
    }


    /**
     * Removes every selected entry. Folder entries (source "g.glauncher.folder", number = folder
     * id) are deleted from the database and caches. Any other entry opens the system uninstall
     * screen for its package. An exception stops the loop and shows an error for the rest.
     */
    private void uninstall() {
        try {
            boolean refresh = false;
            for (ContactEntry entry : selectedApps) {
                String packageName = entry.number;
                if (entry.source.equals("g.glauncher.folder")) {
                    AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=" + packageName);
                    AppData.writeDb.execSQL("DELETE FROM folder WHERE id=" + packageName);
                    removeSwipeByPackage(packageName);
                    AppData.viewDb.execSQL("DELETE FROM quick WHERE pname='" + packageName + "'");
                    clearQuickEntry(packageName);
                    // Folders that list this entry as a member are collected first. The cursor is
                    // closed before their rows are deleted and deleteFolder is called for each.
                    Cursor folderCursor = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE pname='" + packageName + "'", null);
                    List<String> folderIds = new ArrayList<>();
                    while (folderCursor.moveToNext()) {
                        String id = folderCursor.getString(0);
                        folderIds.add(id);
                    }
                    folderCursor.close();
                    AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname='" + packageName + "'");
                    for (String id : folderIds) {
                        deleteFolder(id);
                    }
                    ContactEntry appInfo = findAppEntry(packageName,"g.glauncher.folder");
                    AppData.favorites.remove(appInfo);
                    int index = -1;
                    int len = AppData.items.size();
                    // Only the first cached item with this key is removed.
                    for (int i = 0; i < len; i++){
                        AppData.CachedItem item = AppData.items.get(i);
                        if (item.key.equals(packageName)){
                            index = i; break;
                        }
                    }
                    if (index > -1) {
                        AppData.items.remove(index);
                    }
                    refresh = true;
                } else {
                    Uri uri = Uri.parse("package:" + packageName);
                    // The uninstall screen is not awaited, so the reload below runs before the
                    // package is gone.
                    startActivity(new Intent(Intent.ACTION_DELETE, uri));
                }
            }
            finishSelection();
            dismissFolder();
            // The full list rebuild runs only if a folder was removed.
            if (refresh) rebuildAppList(true);
        } catch (Exception e) {
            showOperationError();
        }
    }

    private void openWallpaperSetup() {
        // showAll chooses the owner or guest profile. The first time for each, the wallpaper
        // screen opens with "which" set to that profile. After that the new-or-delete dialog is
        // shown.
        if (AppData.showAll) {
            if (!prefs.getBoolean("OWNERIMG", false)){
                Intent intent = new Intent(HomeActivity.this, WallpaperSet.class);
                Bundle bundle = new Bundle();
                bundle.putString("which", "OWNER");
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }
        } else if (!prefs.getBoolean("GUESTIMG", false)) {
            Intent intent = new Intent(HomeActivity.this, WallpaperSet.class);
            Bundle bundle = new Bundle();
            bundle.putString("which", "GUEST");
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }
        showNewOrDeleteDialog();
    }

    private void runSearch(String query) {
        // Each call appends to the text typed so far. searchQuery must already be set, because
        // Java would add a null as the text "null".
        String value = searchQuery+query;
        String searchOutput;
        if (isContactsAllowed()) {
            searchOutput = searchApps(value);
        } else {
            searchOutput = searchContacts(value);
        }
        // No app list or no filter result clears the typed text and hides the hint, so the next
        // letter starts a new search.
        if (allApps == null || searchOutput == null) {
            hideContactsHint();
            searchQuery = "";
            return;
        }
        // This marker keeps the current query and grid unchanged; the new letter is dropped.
        if (searchOutput.equals("[!invalid]")) return;
        searchQuery = searchOutput;
        isSearching = true;
        try {
            showSearchResults(searchOutput);
        } catch (Exception e) {
            return;
        }
    }

    private void refreshForProfile() {
        // Dropping the reference keeps the lock overlay from being removed again.
        lockOverlay = null;
        updateUserHeader();
        // Shortcuts are removed before they are added, so repeated refreshes never duplicate them.
        // Only the owner view (showAll) lists them.
        AppData.favorites.removeAll(AppData.hiddenApps);
        if (AppData.showAll) AppData.favorites.addAll(AppData.hiddenApps);
        rebuildAppList(true);
        WidgetPicker.reloadWidgets();
        restartPasswordService();
    }

    private void handleLaunchCommand(String data) {
        prefs.getBoolean("ISPRO", false);
        // The trial check is switched off; this block never runs.
        if (1 == 0) {
            if (prefs.getBoolean("BECOMEFREE", false)) {
                if (data.contains("/OnApp?!/") || data.contains("/OnShortcut?!") || data.contains("/EvnT?!/") || data.contains("/OnAUG?!/")) {
                    return;
                } else {
                    String letter = data.toLowerCase().substring(0, 1);
                    runSearch(letter);
                    return;
                }
            }
            Long currentTime = System.currentTimeMillis();
            Long installTime = prefs.getLong("INSTALLTIMEMLS", 0);
            if (installTime > currentTime) prefs.edit().putLong("INSTALLTIMEMLS", currentTime).apply();
            Long timeDiff = currentTime - installTime;
            if (timeDiff > (1000 * 60 * 60 * 24 * 2)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activateFreeMode();
                    }
                }).start();
                try {quickActions.releaseTorchIfDone(); } catch (Exception e) {}
                return;
            }
        }
        // Reset here so a choice from an earlier dialog cannot decide this command.
        searchConfirmed = false;
        // A string with no slash is plain recognised letters. It is lowercased and added to the
        // running search.
        if (!data.contains("/")) {
            data = data.toLowerCase();
            runSearch(data);
        } else {
            if (data.contains("/OnShortcut?!")) {
                int nameStart = data.indexOf("[!na]");
                int nameEnd = data.indexOf("[!cln]");
                // Skips the 5 characters of "[!na]". For "x /OnShortcut?![!na]Mail[!cln]intent…"
                // the name is "Mail" and the text after "[!cln]" is the intent URI.
                String name = data.substring(nameStart + 5, nameEnd);
                String hideGests = "HIDEDOPENGEST";
                if (prefs.getBoolean(hideGests, false) || !isInHiddenList(name)) {
                    int start = data.indexOf("[!cln]") + 6;
                    data = data.substring(start);
                    runShortcut(data);
                }
                return;
            }
            if (data.contains("/EvnT?!/")) {
                // The time lies between "/EvnT?!/" (8 characters) and "/EvnTAct?!/" (11
                // characters). The action runs up to "/Evntend!/".
                String time = data.substring(data.indexOf("/EvnT?!/") + 8, data.indexOf("/EvnTAct?!/"));
                String newDat = data.substring(data.indexOf("/EvnTAct?!/") + 11, data.indexOf("/Evntend!/"));
                addQuickShortcut(time, newDat);
                if (data.contains(" /OnApp?!/ ")) {
                    int nameStart = data.indexOf("[!na]");
                    int nameEnd = data.indexOf("[!cln]");
                    String packageName = data.substring(nameStart + 5, nameEnd);
                    String className = data.substring(nameEnd + 6);
                    String hideGests = "HIDEDOPENGEST";
                    if (prefs.getBoolean(hideGests, false) || isAppVisible(packageName, className)) {
                        launchApp(packageName, className);
                    }
                }
                return;
            }
            int nameStart = data.indexOf("[!na]");
            int nameEnd = data.indexOf("[!cln]");
            // For "…[!na]com.x[!cln]com.x.Main" the package is "com.x" and the class is
            // "com.x.Main", because the 6 characters of "[!cln]" are skipped.
            String packageName = data.substring(nameStart + 5, nameEnd);
            String className = data.substring(nameEnd + 6);
            if (data.contains("/OnAUG?!/")) {
                runAction(packageName, className);
                return;
            }
            if (data.contains(" /OnApp?!/ ")) {
                String hideGests = "HIDEDOPENGEST";
                if (prefs.getBoolean(hideGests, false) || isAppVisible(packageName, className)) {
                    launchApp(packageName, className);
                }
                return;
            }
            // For "mail / Mail[!na]…" the query is "mail" and the label is "Mail". Both need " / "
            // to come before "[!na]".
            String label = data.substring(data.indexOf(" / ") + 3, data.indexOf("[!na]"));
            String query = data.substring(0, data.indexOf(" / "));
            if (!isContactsAllowed()) {
                runSearch(query);
                return;
            }
            boolean appVisible = isAppVisible(packageName, className);
            String hideGest = "HIDEDOPENGEST";
            // The choice dialog appears only if hidden-app gestures are allowed or the app is
            // visible. Otherwise the gesture only searches.
            if (prefs.getBoolean(hideGest, false) || appVisible) {
                String str1 = getString(R.string.open_for_ges) + " " + label;
                String str2 = getString(R.string.search_for_ges) + " " + query;
                String[] items = new String[]{str1, str2};
                // Any earlier choice dialog is dismissed before the field is replaced, so one does
                // not stay on screen.
                if (choiceDialog != null) choiceDialog.dismiss();
                choiceDialog = new ChoiceDialog(this, new ChoiceDialog.Listener() {
                    @Override
                    public void onCancel(ChoiceDialog dialog) {
                    }

                    @Override
                    public void onItemSelected(ChoiceDialog dialog, int p, String i) {
                        // Item 0 is the "open" entry, so any other pick leads to a search when the
                        // dialog closes.
                        searchConfirmed = p == 0;
                    }
                }, items, prefs, 0, "gesture_search_choice");
                choiceDialog.setDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The open-or-search decision is made only on dismiss, whether the user
                        // picked an item or the timer closed the dialog.
                        if (searchConfirmed) {
                            launchApp(packageName, className);
                        } else {
                            runSearch(query);
                        }
                    }
                });
                choiceDialog.show();
                // Without a choice within a second, the app is opened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (choiceDialog != null) {
                                searchConfirmed = true;
                                choiceDialog.dismiss();
                            }
                        } catch (Exception e) {
                            return;
                        }
                    }
                }, 1000);
            } else {
                runSearch(query);
            }
        }
        return;
    }

    /**
     * With no row in passwordhide there is no lock: the owner view is shown and recorded. With
     * rows, the last row wins. A non-zero column 0 means pattern and anything else means PIN.
     */
    private void checkPasswordLock(){
        passwordDb = this.openOrCreateDatabase("PasswordDB", MODE_PRIVATE, null);
        Cursor passwordCursor = passwordDb.rawQuery("SELECT * FROM passwordhide", null);
        if (passwordCursor.getCount() < 1) {
            AppData.showAll = true;
            ownerDb.execSQL("UPDATE owner SET no=1");
            refreshForProfile();
            passwordCursor.close();
            passwordDb.close();
        } else {
            while (passwordCursor.moveToNext()){
                // Column 1 is stored as storedPassword for the lock check.
                isPatternLock = passwordCursor.getInt(0) != 0;
                storedPassword = passwordCursor.getString(1);
            }
            passwordCursor.close();
            passwordDb.close();
            if (isPatternLock){
                showPatternLock();
            } else {
                showPinLock();
            }
        }
    }

    private void openActivityNamed(String activityName) {
        Class<?> cls;
        // Names not listed here are ignored.
        switch (activityName) {
            case "g.app.gl.al.geshome":
                cls = geshome.class;
                break;
            case "g.app.gl.al.SettingsActivity":
                cls = SettingsActivity.class;
                break;
            case "g.app.gl.al.hided":
                cls = hided.class;
                break;
            default: return;
        }
        Intent intent = new Intent(this,cls);
        startActivity(intent);
        overridePendingTransition(R.anim.open_app_from_bottom,R.anim.stay_remain);
    }

    private void showPatternLock() {
        // An overlay already on screen is removed first so two lock screens never stack.
        if (lockOverlay != null && lockOverlay.getParent()!= null) mainLayout.removeView(lockOverlay);
        lockOverlay = this.getLayoutInflater().inflate(R.layout.hopen_pattern,null,false);
        // MATCH_PARENT in both directions, so the lock covers the whole layout.
        mainLayout.addView(lockOverlay,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        lockOverlay.findViewById(R.id.hopenImageView).setVisibility(View.GONE);
        TextView msgTxt = (TextView) lockOverlay.findViewById(R.id.msgpass);
        String msgText = String.format(getString(R.string.draw_pattern_for_owner),prefs.getString("OWNERNAME",getString(R.string.owner)));
        msgTxt.setText(msgText);
        applyLockMargin(lockOverlay.findViewById(R.id.pattern));
        lockView = (MaterialLockView) lockOverlay.findViewById(R.id.pattern);
        lockView.setInStealthMode(prefs.getBoolean("HIDEPATTERN",false));
        lockView.setTactileFeedbackEnabled(prefs.getBoolean("VIBRATEPATTERN",false));
        // THEME 0 is the light theme, and any other value is treated as dark.
        boolean isLightTheme = prefs.getInt("THEME",0)==0;
        hintColor = isLightTheme ? Color.BLACK : Color.WHITE;
        lockOverlay.findViewById(R.id.hopen_clr_hlder).setBackgroundColor(isLightTheme ? 0xFFF9F9F9 : 0xFF363636);
        lockView.setCircleclr(hintColor);
        msgTxt.setTextColor(hintColor);
        lockView.setOnPatternListener(patternListener);
    }

    private void showCreateFolderDialog(String title) {
        android.app.AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, prefs.getInt("DALERTTHEME", 5));
        View alertLayout = getLayoutInflater().inflate(R.layout.alert_dialog_for_name, null, false);
        boolean isDarkTheme = prefs.getInt("THEME", 0) == 1;
        int textColor = getColorRes(isDarkTheme ? R.color.txt_black_backgrnd : R.color.txt_white_backgrnd);

        ((TextView) alertLayout.findViewById(R.id.name_alert_msg)).setTextColor(textColor);
        alertBuilder.setView(alertLayout);
        ((TextView) alertLayout.findViewById(R.id.name_alert_msg)).setText(title);
        final EditText hint = alertLayout.findViewById(R.id.name_alert_hint);
        hint.setHint(getString(R.string.no_name_question));

        int okColor = prefs.getInt("DALERTTXTCLR", Color.BLACK);
        int cancelColor = prefs.getInt("DALERTBTNCLR", 0xFF1198E6);
        int titleColor = prefs.getInt("DALERTTITLECLR", 0xFFFF8000);

        alertLayout.setBackgroundColor(prefs.getInt("DALERTBKCLR", Color.WHITE));
        ((TextView) alertLayout.findViewById(R.id.name_alert_msg)).setTextColor(okColor);
        ((TextView) alertLayout.findViewById(R.id.name_alert_title)).setTextColor(titleColor);
        ((Button) alertLayout.findViewById(R.id.name_alert_cancel)).setTextColor(cancelColor);
        ((Button) alertLayout.findViewById(R.id.name_alert_ok)).setTextColor(cancelColor);

        // Hint text uses the text colour at alpha 120 of 255, a little under half opacity.
        hint.setHintTextColor(Color.argb(120, Color.red(okColor), Color.green(okColor), Color.blue(okColor)));
        hint.setTextColor(okColor);

        alertLayout.findViewById(R.id.name_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertLayout.findViewById(R.id.name_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New id = highest folder id + 1. Ids 1, 2, 5 give 6, and an empty table gives 1.
                Cursor cursor = AppData.writeDb.rawQuery("SELECT * FROM folder ORDER BY id DESC", null);
                int id = 0;
                if (cursor.moveToNext()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
                id++;
                String name = hint.getText().toString().trim();
                if (name.isEmpty()) {
                    name = getString(R.string.folder_no_name);
                    AppData.writeDb.execSQL("INSERT INTO folder VALUES(?,?);", new Object[]{id, name});
                } else if (name.contains("[") || name.contains("]") || name.contains("!") || name.contains("/")) {
                    alertDialog.cancel();
                    showCreateFolderDialog(getString(R.string.folder_name_rule));
                    return;
                } else {
                    AppData.writeDb.execSQL("INSERT INTO folder VALUES(?,?);", new Object[]{id, name});
                }

                String folderId = String.valueOf(id);
                try {
                    saveFolderApps(folderId);
                } catch (Exception ignored) {

                }

                alertDialog.cancel();
                finishSelection();

                ContactEntry folderEntry = new ContactEntry();
                folderEntry.displayName = name;
                folderEntry.source = "g.glauncher.folder";
                folderEntry.number = folderId;
                folderEntry.icon = new FolderIconBuilder().getFolderIcon(folderId, HomeActivity.this).icon;
                // Without an icon the folder cannot be shown, so its rows and cache entry are
                // removed again.
                if (folderEntry.icon == null) {
                    AppData.writeDb.execSQL("DELETE FROM folder WHERE id=" + folderId);
                    AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=" + folderId);
                    AppData.CachedItem iconItem = new AppData.CachedItem();
                    iconItem.icon = null;
                    iconItem.key = folderId;
                    AppData.items.remove(iconItem);
                    showMessage(getString(R.string.cant_create_folder));
                    return;
                } else {
                    folderEntry.appIcon = folderEntry.icon;
                    AppData.itemCount++;
                    AppData.favorites.add(folderEntry);
                    rebuildAppList(false);
                    reloadIfNeeded();
                }
            }
        });
        // Helpers are released before the dialog is built and shown.
        releaseHelpers();
        alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void showPinLock() {
        if (lockOverlay != null && lockOverlay.getParent() != null) mainLayout.removeView(lockOverlay);
        lockOverlay = this.getLayoutInflater().inflate(R.layout.hopen, null, false);
        mainLayout.addView(lockOverlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        codeField = (TextView) lockOverlay.findViewById(R.id.textPassword);
        applyLockMargin(lockOverlay.findViewById(R.id.pattern));
        lockOverlay.findViewById(R.id.hopenImageView).setVisibility(View.GONE);

        TextView msgTxt = lockOverlay.findViewById(R.id.msgpass);
        String messageText = String.format(getString(R.string.enter_pin_for_owner), prefs.getString("OWNERNAME", getString(R.string.owner)));
        msgTxt.setText(messageText);

        Button button0 = lockOverlay.findViewById(R.id.button0);
        Button button1 = lockOverlay.findViewById(R.id.button1);
        Button button2 = lockOverlay.findViewById(R.id.button2);
        Button button3 = lockOverlay.findViewById(R.id.button3);
        Button button4 = lockOverlay.findViewById(R.id.button4);
        Button button5 = lockOverlay.findViewById(R.id.button5);
        Button button6 = lockOverlay.findViewById(R.id.button6);
        Button button7 = lockOverlay.findViewById(R.id.button7);
        Button button8 = lockOverlay.findViewById(R.id.button8);
        Button button9 = lockOverlay.findViewById(R.id.button9);
        ImageButton buttonCLR = lockOverlay.findViewById(R.id.buttonC);
        ImageButton buttonBack = lockOverlay.findViewById(R.id.buttonB);

        // Every key gets its own listener instance.
        button0.setOnClickListener(new KeypadListener());
        button1.setOnClickListener(new KeypadListener());
        button2.setOnClickListener(new KeypadListener());
        button3.setOnClickListener(new KeypadListener());
        button4.setOnClickListener(new KeypadListener());
        button5.setOnClickListener(new KeypadListener());
        button6.setOnClickListener(new KeypadListener());
        button7.setOnClickListener(new KeypadListener());
        button8.setOnClickListener(new KeypadListener());
        button9.setOnClickListener(new KeypadListener());
        buttonCLR.setOnClickListener(new KeypadListener());
        buttonBack.setOnClickListener(new KeypadListener());

        boolean isLightTheme = (prefs.getInt("THEME", 0) == 0);
        lockOverlay.findViewById(R.id.hopen_clr_hlder).setBackgroundColor(isLightTheme ? 0xFFF9F9F9 : 0xFF363636);

        hintColor = isLightTheme ? Color.BLACK : Color.WHITE;

        msgTxt.setTextColor(hintColor);
        codeField.setTextColor(hintColor);
        button0.setTextColor(hintColor);
        button1.setTextColor(hintColor);
        button2.setTextColor(hintColor);
        button3.setTextColor(hintColor);
        button4.setTextColor(hintColor);
        button5.setTextColor(hintColor);
        button6.setTextColor(hintColor);
        button7.setTextColor(hintColor);
        button8.setTextColor(hintColor);
        button9.setTextColor(hintColor);

        buttonBack.setColorFilter(isLightTheme ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        buttonCLR.setColorFilter(isLightTheme ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    private void saveFolderApps(String string) {
        // A value containing a dot is not taken as a folder id, so nothing is written.
        if (string.contains(".")) return;

        boolean b = false;

        for (ContactEntry selectedApp : selectedApps) {
            String pname = selectedApp.number;
            String cname = selectedApp.source;

            // Skips the folder's own entry so a folder is never added to itself.
            if (pname.equals(string)) continue;

            // Delete-then-insert keeps a single row per folder, package and class, even when the
            // same app is added again.
            if (!isInList(pname, cname)) {
                AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=" + string + " AND pname=? AND cname=?", new Object[]{pname, cname});
                AppData.writeDb.execSQL("INSERT INTO folderapps VALUES(" + string + ",?,?);", new Object[]{pname, cname});
            } else {
                // Apps flagged by isInList are not added. The message is shown once after the
                // loop, however many were skipped.
                b = true;
            }
        }

        if (b) showInfo(getString(R.string.hided_apps_cant_add_to_folder));
    }

    public void OptionBack(View view) {
        hideSheet();
    }

    public void OptionOfOption(View view) {
        Intent intent = new Intent(this, GLsettings.class);
        Bundle bundle = new Bundle();
        bundle.putString("which", "home_drawer");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void showCode(int code) {
        // Each code requests one permission. Unknown codes do nothing.
        switch (code) {
            case 100:
                requestContactsPermissionDirectly();
                break;
            case 200:
                requestCallPhonePermission();
                break;
            case 300:
                requestCameraPermission();
                break;
            case 400:
                requestBluetoothPermission();
                break;
            case 500:
                requestWifiPermission();
                break;
        }
    }

    @Override
    public void onWidgetLongPressed(final AppWidgetHostView host, final String panel, final int index, final int top, final int height, final int offsetX) {
        // Without provider info there is nothing to describe or resize, so no menu is shown.
        if (host.getAppWidgetInfo() == null) return;

        boolean isWhiteTheme = prefs.getInt("THEME", 0) == 0;

        bottomContainer = (ViewGroup) getLayoutInflater().inflate(isWhiteTheme ? R.layout.widget_dialog : R.layout.widget_dialog_black, null, false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.addView(bottomContainer, layoutParams);

        boolean isOwnProvider = host.getAppWidgetInfo().provider.getPackageName().equals(this.getPackageName());

        if (isOwnProvider) {
            bottomContainer.findViewById(R.id.info_widget).setVisibility(View.GONE);
        } else {
            bottomContainer.findViewById(R.id.info_widget).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeDialogView();
                    try {
                        // The "widget_drawer" panel maps to the widgetdrawer table. Every other
                        // panel maps to widgetmain.
                        String table = panel.equals("widget_drawer") ? "widgetdrawer" : "widgetmain";
                        String query = "SELECT * FROM " + table + " WHERE wiid=" + host.getAppWidgetId();
                        Cursor cursor = widgetDb.rawQuery(query, null);
                        if (cursor.moveToNext()) {
                            // Column 4 of the SELECT * row is read as the package name, so this
                            // depends on the table's column order.
                            String packageName;
                            try {
                                packageName = cursor.getString(4);
                            } finally {
                                cursor.close();
                            }
                            Uri uri = Uri.parse("package:" + packageName);
                            startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                        } else {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        // The stored row is unusable, so drop it
                        try {
                            String table = panel.equals("widget_drawer") ? "widgetdrawer" : "widgetmain";
                            String query = "DELETE FROM " + table + " WHERE wiid=" + host.getAppWidgetId();
                            widgetDb.execSQL(query);
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }

        bottomContainer.findViewById(R.id.remove_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeDialogView();
                removeWidgetFromPanel(panel, index);
            }
        });

        bottomContainer.findViewById(R.id.resize_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeDialogView();
                showWidgetResizeDialog(host, panel);
            }
        });

        LinearLayout dialogView = (LinearLayout) bottomContainer.findViewById(R.id.widget_dialog_host);
        RelativeLayout.LayoutParams dialogParams = (RelativeLayout.LayoutParams) dialogView.getLayoutParams();

        // Widgets from this package have no info button, so their menu is shorter: 101 dp instead
        // of 149 dp. The same height is used in the room checks below.
        int dialogHeight = this.dpToPx(isOwnProvider ? 101 : 149);
        // Vertical centre of the widget, used to choose the menu side; for example top 400 and
        // height 200 give 500.
        int y = top + height / 2;
        int padding = this.dpToPx(10);

        // When dockReady is true the menu sits below the widget with the top pointer and the
        // fade_in_from_top animation; when false it sits above with the bottom pointer.
        this.dockReady = this.dragStartY >= y;

        // The menu is horizontally centred, shifted left by 22 dp. Menus for drawer widgets are
        // also shifted right by the widget width.
        int x = this.screenWidth / 2 - this.dpToPx(22);
        if (panel.equals("widget_drawer")) {
            x += offsetX;
        }

        // The menu side is re-checked against the free space: above the widget needs the status
        // bar plus the menu height to fit over the centre line, and below needs the centre to stay
        // above screenHeight minus menu height minus nav bar. With a 24 px status bar and a 303 px
        // menu, a centre at 300 px has no room above, so the menu goes below.
        if (!this.dockReady) {
            int statusBarHeight = this.prefs.getInt("STATUSHEIGHT", this.getStatusBarHeight());
            if (statusBarHeight + dialogHeight > y) {
                this.dockReady = true;
            }
        } else {
            int navBarHeight = this.prefs.getInt("NAVHEIGHT", this.getNavigationBarHeight());
            if (this.screenHeight - dialogHeight - navBarHeight < y) {
                this.dockReady = false;
            }
        }

        if (!this.dockReady) {
            // Above the widget, the menu bottom overlaps the widget top by 10 dp and is clamped so
            // it never rises into the status bar. With top 600, menu 303 and padding 30, the menu
            // starts at 327.
            int newY = top - dialogHeight + padding;
            int minY = this.prefs.getInt("STATUSHEIGHT", this.getStatusBarHeight());
            if (newY <= minY) {
                newY = minY;
            }
            dialogParams.setMargins(x, newY, 0, 0);
        } else {
            // Below the widget, the menu starts 10 dp above the widget bottom and is clamped so
            // its lower edge stays above the navigation bar.
            int newY = top + height - padding;
            int navY = this.screenHeight - dialogHeight - this.prefs.getInt("NAVHEIGHT", this.getNavigationBarHeight());
            if (newY >= navY) {
                newY = navY;
            }
            dialogParams.setMargins(x, newY, 0, 0);
        }
        dialogView.setLayoutParams(dialogParams);

        int pointerView = this.dockReady ? R.id.widget_top_pointer : R.id.widget_bottom_pointer;
        this.bottomContainer.findViewById(pointerView).setVisibility(View.VISIBLE);

        int themeColor = isWhiteTheme ? Color.BLACK : Color.WHITE;

        Drawable resizeIcon = this.appLoader.getDrawable2(R.drawable.resize_widget);
        // setCompoundDrawables uses the bounds as given, so each icon needs setBounds first or it
        // draws empty. Icons are tinted black on the white theme and white otherwise.
        resizeIcon.setBounds(0, 0, resizeIcon.getIntrinsicWidth(), resizeIcon.getIntrinsicHeight());
        resizeIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        ((Button) this.findViewById(R.id.resize_widget)).setCompoundDrawables(resizeIcon, null, null, null);

        Drawable infoIcon = this.appLoader.getDrawable2(R.drawable.ic_info_black_18dp_pref);
        infoIcon.setBounds(0, 0, infoIcon.getIntrinsicWidth(), infoIcon.getIntrinsicHeight());
        infoIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        ((Button) this.findViewById(R.id.info_widget)).setCompoundDrawables(infoIcon, null, null, null);

        Drawable removeIcon = this.appLoader.getDrawable2(R.drawable.ic_clear_round_18_dp);
        removeIcon.setBounds(0, 0, removeIcon.getIntrinsicWidth(), removeIcon.getIntrinsicHeight());
        removeIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        ((Button) this.findViewById(R.id.remove_widget)).setCompoundDrawables(removeIcon, null, null, null);

        int animRes = this.dockReady ? R.anim.fade_in_from_top : R.anim.fade_in_from_bottom;
        Animation animation = AnimationUtils.loadAnimation(this, animRes);
        this.bottomContainer.findViewById(R.id.widget_dialog_animation).startAnimation(animation);
    }

    @Override
    public void onRawTouch(final MotionEvent event) {
        try {
            // A tap is forwarded to the wallpaper only when none of these guards holds. The guards
            // include the flags set by TouchFlagListener, TouchTracker and PressAnimationListener.
            if (!isHomeShown() || hasExtraChildren()) return;
            if (drawerLayout.isDrawerVisible(GravityCompat.END)) return;
            if (destroyed) return;
            if (isClickAnimated) return;
            if (gridTouched) return;
            if (touchActive) return;
            if (isSheetVisible()) return;

            // Any failure while forwarding the tap is ignored, so it never interrupts touch
            // handling.
            this.wallpaperManager.sendWallpaperCommand(mainLayout.getWindowToken(), "android.wallpaper.tap", (int) event.getX(), (int) event.getY(), 0, null);
        } catch (Exception ignored) {
        }
    }

    public void showRenameDialog(final TextView nameTextView, String name) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, prefs.getInt("DALERTTHEME", android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
        final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_for_name, null, false);
        builder.setView(dialogView);

        // Only one name dialog exists at a time. The previous one is cancelled before the field is
        // reassigned, because the button handlers cancel through this field.
        if (alertDialog != null) alertDialog.cancel();
        alertDialog = builder.create();

        ((TextView) dialogView.findViewById(R.id.name_alert_msg)).setText(name);
        final EditText editText = (EditText) dialogView.findViewById(R.id.name_alert_hint);
        editText.setText(nameTextView.getText());

        int textColor = prefs.getInt("DALERTTXTCLR", Color.BLACK);
        int buttonColor = prefs.getInt("DALERTBTNCLR", 0xff1198e6);
        int errorColor = prefs.getInt("DALERTTITLECLR", 0xffff8000);
        int bgColor = prefs.getInt("DALERTBKCLR", Color.WHITE);

        dialogView.setBackgroundColor(bgColor);
        ((TextView) dialogView.findViewById(R.id.name_alert_msg)).setTextColor(textColor);
        editText.setTextColor(textColor);
        ((TextView) dialogView.findViewById(R.id.name_alert_title)).setTextColor(errorColor);
        ((Button) dialogView.findViewById(R.id.name_alert_cancel)).setTextColor(buttonColor);
        ((Button) dialogView.findViewById(R.id.name_alert_ok)).setTextColor(buttonColor);
        // The hint uses the text colour at alpha 120 of 255.
        editText.setHintTextColor(Color.argb(120, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        editText.setHint(getString(R.string.no_name_question));

        dialogView.findViewById(R.id.name_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        dialogView.findViewById(R.id.name_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String trimmedText = editText.getText().toString().trim();
                // Blank input is stored as the no_name string, so the saved name is never empty.
                if (trimmedText.isEmpty()) {
                    trimmedText = getString(R.string.no_name);
                }
                nameTextView.setText(trimmedText);
                SharedPreferences.Editor prefEditor = prefs.edit();
                // The owner and guest names are kept under separate keys, chosen by
                // AppData.showAll.
                String nameKey = AppData.showAll ? "OWNERNAME" : "GUESTNAME";
                prefEditor.putString(nameKey, trimmedText);
                prefEditor.apply();
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onOk(OpaqueColourPicker colorPicker, int color) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        // appsColorMode decides whether the picked colour goes to the apps or to the header text.
        if (appsColorMode) {
            prefEditor.putInt("APPSCOLR", color);
            prefEditor.apply();
            applyAppsColor();
        } else {
            this.userNameText.setTextColor(color);
            prefEditor.putInt("NAVHEADERTXTCLR", color);
            prefEditor.apply();
        }
    }

    @Override
    public void onCancel(ChoiceDialog dialog) {
    }

    @Override
    public void onItemSelected(ChoiceDialog dialog, int position, String selected) {
        // Position 0 is the create-folder entry. Every other position is offset by one into
        // AppData.shortcuts.
        if (position == 0) {
            showCreateFolderDialog(getString(R.string.enter_folder_name));
            return;
        }

        String folderName1 = AppData.shortcuts.get(position - 1).number;

        // A failure while saving is ignored, and the list refresh below still runs.
        try {
            saveFolderApps(folderName1);
        } catch (Exception ignored) {
        }

        int foundIndex = -1;
        int listSize = AppData.items.size();
        AppData.CachedItem item;
        // Only the first item whose name equals the folder id is removed.
        for (int i = 0; i < listSize; i++) {
            item = AppData.items.get(i);
            if (item.key.equals(folderName1)) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex > -1) AppData.items.remove(foundIndex);

        // The folder icon is rebuilt so it reflects the new contents before the views reload.
        ContactEntry folderEntry = findAppEntry(folderName1, "g.glauncher.folder");
        folderEntry.appIcon = new FolderIconBuilder().getFolderIcon(folderName1, this).icon;
        folderEntry.icon = folderEntry.appIcon;
        finishSelection();
        rebuildAppList(false);
        refreshLists();
        reloadIfNeeded();
    }

    @Override
    public void onResult(YesNoDialog dialog, boolean result, String flag) {
        // Only a yes answer acts. The pref flag is cleared before the owner or guest image file is
        // deleted.
        if (result) {
            File imageFile;
            if (AppData.showAll) {
                SharedPreferences.Editor prefEditor = prefs.edit();
                prefEditor.putBoolean("OWNERIMG", false);
                prefEditor.apply();
                imageFile = new File(getExternalFilesDir(null) + "/ownerimg");
            } else {
                SharedPreferences.Editor prefEditor = prefs.edit();
                prefEditor.putBoolean("GUESTIMG", false);
                prefEditor.apply();
                imageFile = new File(getExternalFilesDir(null) + "/guestimg");
            }
            imageFile.delete();
            updateUserHeader();
        }
    }

    @Override
    public void showMessage(String message) {
        // These two messages open tether settings once the alert is dismissed. Every other message
        // goes to showInfo.
        if (message.equals(getString(R.string.without_write_system_ht)) || message.equals(getString(R.string.cant_modify_ht_try_manual))) {
            messageAlert.showMessage(message, new InfoAlert.Callback() {
                @Override
                public void onDismiss(ViewGroup container, ViewGroup view) {
                    // If the activity is finishing, tether settings are not opened.
                    if (isFinishing()) return;
                    if (container != null) {
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.fade_out));
                            container.removeView(view);
                        } catch (Exception ignored) {
                        }
                    }
                    quickActions.openTetherSettings();
                }
            });
        } else {
            showInfo(message);
        }
    }

    public void addSpace(View view) {
        runSearch(" ");
    }

    public void showFolderRenameDialog(final TextView nameTextView, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, prefs.getInt("DALERTTHEME", android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
        final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_for_name, null, false);
        builder.setView(dialogView);

        if (alertDialog != null) alertDialog.cancel();
        alertDialog = builder.create();

        int textColor = prefs.getInt("DALERTTXTCLR", Color.BLACK);
        int buttonColor = prefs.getInt("DALERTBTNCLR", 0xff1198e6);
        int errorColor = prefs.getInt("DALERTTITLECLR", 0xffff8000);
        int bgColor = prefs.getInt("DALERTBKCLR", Color.WHITE);

        dialogView.setBackgroundColor(bgColor);
        ((TextView) dialogView.findViewById(R.id.name_alert_msg)).setTextColor(textColor);
        ((TextView) dialogView.findViewById(R.id.name_alert_title)).setTextColor(errorColor);
        ((Button) dialogView.findViewById(R.id.name_alert_cancel)).setTextColor(buttonColor);
        ((Button) dialogView.findViewById(R.id.name_alert_ok)).setTextColor(buttonColor);
        ((TextView) dialogView.findViewById(R.id.name_alert_msg)).setText(message);
        ((TextView) dialogView.findViewById(R.id.name_alert_title)).setText(getString(R.string.folder_name));

        final EditText editText = (EditText) dialogView.findViewById(R.id.name_alert_hint);
        editText.setTextColor(textColor);
        editText.setHintTextColor(Color.argb(120, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        editText.setHint(R.string.no_name_question);
        editText.setText(nameTextView.getText().toString());

        dialogView.findViewById(R.id.name_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        dialogView.findViewById(R.id.name_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderName = editText.getText().toString().trim();
                // Names with [ ] ! or / are rejected. The dialog reopens with the rule message and
                // the previous name, and the typed text is dropped.
                if (folderName.contains("[") || folderName.contains("]") ||
                        folderName.contains("!") || folderName.contains("/")) {
                    alertDialog.cancel();
                    showFolderRenameDialog(nameTextView, getString(R.string.folder_name_rule));
                } else {
                    folderName = folderName.equals("") ? getString(R.string.folder_no_name) : folderName;
                    // The stored row for AppData.currentTag is renamed first, then the label, the
                    // in-memory entry and the gesture entries.
                    AppData.writeDb.execSQL("UPDATE folder SET name=? WHERE id=" + AppData.currentTag, new Object[]{folderName});
                    nameTextView.setText(folderName);
                    finishSelection();
                    findAppEntry(AppData.currentTag, "g.glauncher.folder").displayName = folderName;
                    renameGestureEntries();
                    resetSelectionState();
                    alertDialog.cancel();
                }
            }
        });

        alertDialog.show();
    }


    public void showInfo(String message) {
        messageAlert.showMessage(message);
    }

    @Override
    public void requestPermission(String requestType) {

        // requestType is matched against localized strings. Anything unmatched goes to
        // explainAndRequestPermission and returns before show().
        if (requestType.equals(getString(R.string.modify_system_sett_toast))) {

            // Any earlier dialog is dismissed first, so only one permission prompt is on screen at
            // a time.
            if (activeDialog != null)
                activeDialog.dismiss();
            activeDialog = new YesNoDialog(this,
                    new YesNoDialog.DialogResultListener() {
                        @Override
                        public void onResult(YesNoDialog dialog,
                                             boolean isOkClicked, String data) {
                            if (isOkClicked){
                                Uri packageUri = Uri.parse("package:"
                                        + getPackageName());
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri);
                                // Request code 600 marks this settings screen's result when
                                // control returns.
                                startActivityForResult(intent, 600);
                            }else
                                showMessage(getString(R.string.without_write_system_ht));
                        }
                    }, getString(R.string.modify_system_sett_toast),
                    getString(R.string.permission_needed), "modify_system_setting_request");

        } else if (requestType.equals(getString(R.string.not_registered_as_admin_detail))) {
            if (activeDialog != null)
                activeDialog.dismiss();
            activeDialog = new YesNoDialog(this,
                    new YesNoDialog.DialogResultListener() {
                        @Override
                        public void onResult(YesNoDialog dialog,
                                             boolean isOkClicked, String data) {
                            if (isOkClicked) {
                                ComponentName compName = new ComponentName(HomeActivity.this, AdminReceiver.class);
                                // Opens the system prompt that asks the user to make AdminReceiver
                                // a device admin, with the explanation text shown there.
                                Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
                                i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_description));
                                startActivity(i);

                            }
                        }
                    }, getString(R.string.not_registered_as_admin_detail),
                    getString(R.string.not_registered_as_admin), "admin_approve");

        } else if (requestType.equals(getString(R.string.accessibility))) {
            if (activeDialog != null)
                activeDialog.dismiss();
            activeDialog = new YesNoDialog(this,
                    new YesNoDialog.DialogResultListener() {
                        @Override
                        public void onResult(YesNoDialog dialog,
                                             boolean isOkClicked, String data) {
                            if (isOkClicked) {
                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    }, getString(R.string.enable_accessibility),
                    getString(R.string.accessibility), "accessibility");
        } else {
            explainAndRequestPermission(requestType);
            return;
        }
        activeDialog.show();

    }

    public void showFolder(boolean applyEntryAnimation) {
        // Drops are refused while the folder is being built. The flag turns true only once the
        // view has been added; the early exit below goes through resetDropFlag instead.
        dropPending = false;
        initFolderView();
        if (folderView == null || folderContainer == null) {
            resetDropFlag();
            return;
        }

        folderView.findViewById(R.id.option).
                setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HomeActivity.this, GLsettings.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("which", "folder");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
        // One colour (default black) tints every folder icon and the action texts so they match.
        int i2 = prefs.getInt("FOLDERICONCOLR", Color.BLACK);
        ((ImageView) folderView.findViewById(R.id.option)).setColorFilter(i2, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) folderContainer.findViewById(R.id.remove_frm_flder_img)).setColorFilter(i2, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) folderContainer.findViewById(R.id.uninstall_img)).setColorFilter(i2, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) folderContainer.findViewById(R.id.nav_info_img)).setColorFilter(i2, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) folderContainer.findViewById(R.id.hided_img)).setColorFilter(i2, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) folderContainer.findViewById(R.id.folder_img)).setColorFilter(i2, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) folderContainer.findViewById(R.id.selected_text_back_img)).setColorFilter(i2, PorterDuff.Mode.SRC_ATOP);
        ((TextView) folderContainer.findViewById(R.id.selected_text)).setTextColor(i2);
        addToDockText.setTextColor(i2);
        // A colour of 0 is fully transparent, so only folderHost shows the folder background
        // colour.
        folderContainer.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout folderHost = (RelativeLayout) folderView.findViewById(R.id.folder_host);
        RelativeLayout.LayoutParams lpos = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // FOLDERPOS ranges over 0–3 (default 1). Both 0 and 1 pin the folder to the top. Only 0
        // and 3 add bottom padding for an on-screen navigation bar when ISNAVINDISP is set. Any
        // other value leaves the gravity unchanged.
        switch (prefs.getInt("FOLDERPOS", 1)) {
            case 0:
                ((LinearLayout) folderView.findViewById(R.id.folder_host_all)).setGravity(Gravity.TOP);
                if (prefs.getBoolean("ISNAVINDISP", false))
                    folderHost.setPadding(0, 0, 0, getNavigationBarHeight());
                break;
            case 1:
                ((LinearLayout) folderView.findViewById(R.id.folder_host_all)).setGravity(Gravity.TOP);
                break;
            case 2:
                ((LinearLayout) folderView.findViewById(R.id.folder_host_all)).setGravity(Gravity.CENTER);
                break;
            case 3:
                ((LinearLayout) folderView.findViewById(R.id.folder_host_all)).setGravity(Gravity.BOTTOM);
                if (prefs.getBoolean("ISNAVINDISP", false))
                    folderHost.setPadding(0, 0, 0, getNavigationBarHeight());
                break;
        }
        // Long presses on the folder area are consumed, so they start nothing else.
        folderView.findViewById(R.id.folder_host_all).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        GridView gridView = (GridView) folderView.findViewById(R.id.folder_grid);
        gridView.setNumColumns(prefs.getInt("FOLDERCLNNO", 3));
        TextView titleText = (TextView) folderView.findViewById(R.id.folder_name);
        titleText.setText(folderName);
        titleText.setTextColor(prefs.getInt("FOLDERTITLECLR", Color.BLACK));
        titleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // If the rename dialog cannot be shown, the error is swallowed and the long press
                // still counts as handled.
                try {
                    showFolderRenameDialog(titleText, getString(R.string.enter_new_name));
                } catch (Exception exception) {
                }
                return true;
            }
        });
        // If the adapter cannot be built, the folder opens with an empty grid instead of failing.
        try {
            gridView.setAdapter(createAdapter());
        } catch (Exception e) {
            gridView.setAdapter(null);
        }
        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setOnItemLongClickListener(new ItemLongClickListener());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) folderHost
                .getLayoutParams();
        // Position 0 lets the folder fill the height. Every other position takes about two thirds
        // of the screen.
        if (prefs.getInt("FOLDERPOS", 1) == 0)
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        else
            layoutParams.height = screenHeight / 3 * 2;
        folderHost.setLayoutParams(layoutParams);
        folderHost.setBackgroundColor(prefs.getInt("FOLDERBACKCLR", Color.WHITE));
        addToDockText.setBackgroundColor(prefs.getInt("FOLDERBACKCLR", Color.WHITE));
        // Added full size on top of the main layout. Its position inside comes from the gravity
        // and padding set above.
        mainLayout.addView(folderView, lpos);
        if (applyEntryAnimation)
            folderView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_center));
        dropPending = true;
    }


    public void back(View view) {
        onBackPressed();
    }

    public void backDrag(View view) {
        hideAppContainer();
    }

    public void registerSlot(int slotIndex) {
        // Replaces whatever adapter the slot held. slotIndex must lie within AppData.adapters.
        AppData.adapters[slotIndex] = new DockAdapter(this, slotIndex);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw screen coordinates of the press, kept so later moves can be measured against the
        // start point even if the touched view scrolls.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragStartY = event.getRawY();
            dragStartX = event.getRawX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // In selection mode, a finger that moves past the slop hides the menu bar and
            // refreshes, so a drag does not leave the bar open.
            if (selectionMode && isMenuBarVisible()) {
                if (hasMovedBeyondSlop(event))
                    hideMenuBarAndRefresh();
            }
        }
        swipeListener.dispatchTouch(event);
        // The flags are cleared only after swipeListener has seen ACTION_UP. A swipe recognised
        // on this event still sees the flags that TouchFlagListener set on ACTION_DOWN, and the
        // next gesture starts clean.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            gridTouched = false;
            dialogShowing = false;
            destroyed = false;
            isClickAnimated = false;
            if (isMenuBarVisible())
                hideMenuBar();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onGesture(String gestureType) {

        int index = -1;

        if (isHomeShown()) {
            // "noges" means no swipe was recognised. All press flags are cleared and any overlay
            // gesture in progress is cancelled.
            if (gestureType.equals("noges")) {
                gridTouched = false;
                touchActive = false;
                dialogShowing = false;
                destroyed = false;
                if (gestureOverlay.isGesturing())
                    gestureOverlay.cancelGesture();
                return;
            }
            // While a gesture is being drawn on the overlay, swipes are ignored so one stroke does
            // not trigger two actions.
            if (gestureOverlay.isGesturing())
                return;
            // Swipes act only when no extra children are present.
            if (!hasExtraChildren())
                if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                    boolean isSheetVisible = isSheetVisible();

                    if (isSheetVisible) {

                        switch (gestureType) {
                            case "swiperight":
                                index = 0;
                                break;
                            case "swiperight2":
                                index = 1;
                                break;
                            case "swipeleft":
                                index = 2;
                                break;
                            case "swipeleft2":
                                index = 3;
                                break;
                            case "swipedown":
                                index = 4;
                                break;
                            case "swipedown2":
                                index = 5;
                                break;
                            case "swipeup":
                                index = 6;
                                break;
                            case "swipeup2":
                                index = 7;
                                break;
                            case "swipeupforapps":
                                index = 8;
                                break;
                        }

                        // With the sheet visible, horizontal swipes switch to guest if the press
                        // began on the profile image. Otherwise they slide the widget drawer out
                        // in the swipe direction. Down hides the sheet; any up swipe sends the
                        // drawer out through the top.
                        switch (index) {
                            case 0:
                            case 1:
                                if (dialogShowing == true) {
                                    switchToGuest();
                                } else {
                                    animateWidgetDrawerOut(R.anim.to_right);
                                }
                                break;
                            case 2:
                            case 3:
                                if (dialogShowing == true) {
                                    switchToGuest();
                                } else {
                                    animateWidgetDrawerOut(R.anim.to_left);
                                }
                                break;
                            case 4:
                            case 5:
                                hideSheet();
                                break;
                            case 6:
                            case 7:
                            case 8:
                                animateWidgetDrawerOut(R.anim.exit_to_top);
                                break;
                            default:
                                break;

                        }
                        return;
                    } else {
                        hideAppContainer();
                        // These two types have fixed meanings and never consult the swipe table.
                        if (gestureType.equals("swipeupforapps")) {
                            openAppList();
                            return;
                        }
                        if (gestureType.equals("swiperightspecial")) {
                            showWidgetDrawer(R.anim.from_left);
                            return;
                        }
                        // Looks up the stored action for this gesture type. Column 1 is taken as
                        // the package and column 2 as the class.
                        Cursor cursor = swipeDb.rawQuery("SELECT * FROM swipe WHERE type=?",
                                new String[]{gestureType});
                        // With no stored action for this swipe, nothing happens.
                        if (cursor.getCount() <= 0) {
                            cursor.close();
                            return;
                        }
                        String packageName = "";
                        String className = "";
                        // If several rows match, the last one wins.
                        while (cursor.moveToNext()) {
                            packageName = cursor.getString(1);
                            className = cursor.getString(2);
                        }
                        cursor.close();

                        // Downward swipes open from the top, upward from the bottom,
                        // rightward from the left and leftward from the right
                        switch (gestureType) {
                            case "swiperight":
                                index = 4;
                                break;
                            case "swiperight2":
                                index = 5;
                                break;
                            case "swipeleft":
                                index = 6;
                                break;
                            case "swipeleft2":
                                index = 7;
                                break;
                            case "swipedown":
                                index = 0;
                                break;
                            case "swipedown2":
                                index = 1;
                                break;
                            case "swipeup":
                                index = 2;
                                break;
                            case "swipeup2":
                                index = 3;
                                break;
                        }

                        // Cases 0–3 are the vertical swipes and are skipped when the press started
                        // on the main grid, so scrolling the grid does not also launch an action.
                        // Horizontal cases 4–7 have no such guard. An unmatched gesture leaves
                        // index at -1 and runs nothing.
                        switch (index) {
                            case 0:
                                if (gridTouched)
                                    break;
                                // The action runs only if its target is visible, or if
                                // HIDEDOPENSWIPE (default false) allows swipes to open hidden
                                // entries.
                                if ((isAppVisible(packageName, className))
                                        || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                                    // This class name stands for the widget drawer, not an app, so
                                    // the drawer slides in from the swipe's side instead.
                                    if (className.equals("g.app.gl.al.OPTIONS")) {
                                        showWidgetDrawer(R.anim.from_top);
                                    } else {
                                        runAction(packageName, className);
                                        // Called right after the launch so the enter animation
                                        // applies to that transition. It comes from the edge the
                                        // swipe started at.
                                        overridePendingTransition(R.anim.from_top, 0);
                                    }
                                }
                                break;
                            case 1:
                                if (gridTouched)
                                    break;
                                if (prefs.getBoolean("ISPRO", false) || true) {
                                    if (isAppVisible(packageName, className)
                                            || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                                        if (className.equals("g.app.gl.al.OPTIONS")) {
                                            showWidgetDrawer(R.anim.from_top);
                                        } else {
                                            runAction(packageName, className);
                                            overridePendingTransition(R.anim.from_top, 0);
                                        }
                                    }
                                }
                                break;
                            case 2:
                                if (gridTouched)
                                    break;
                                if ((isAppVisible(packageName, className))
                                        || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                                    if (className.equals("g.app.gl.al.OPTIONS")) {
                                        showWidgetDrawer(R.anim.from_bottom);
                                    } else {
                                        runAction(packageName, className);
                                        overridePendingTransition(R.anim.from_bottom, 0);
                                    }
                                }
                                break;
                            case 3:
                                if (gridTouched)
                                    break;
                                if (prefs.getBoolean("ISPRO", false) || true) {
                                    if ((isAppVisible(packageName, className))
                                            || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                                        if (className.equals("g.app.gl.al.OPTIONS")) {
                                            showWidgetDrawer(R.anim.from_bottom);
                                        } else {
                                            runAction(packageName, className);
                                            overridePendingTransition(R.anim.from_bottom, 0);
                                        }
                                    }
                                }
                                break;
                            case 4:
                                if ((isAppVisible(packageName, className))
                                        || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                                    if (className.equals("g.app.gl.al.OPTIONS")) {
                                        showWidgetDrawer(R.anim.from_left);
                                    } else {
                                        runAction(packageName, className);
                                        overridePendingTransition(R.anim.from_left, R.anim.to_right);
                                    }
                                }
                                break;
                            case 5:
                                if (prefs.getBoolean("ISPRO", false) || true) {
                                    if ((isAppVisible(packageName, className))
                                            || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                                        if (className.equals("g.app.gl.al.OPTIONS")) {
                                            showWidgetDrawer(R.anim.from_left);
                                        } else {
                                            runAction(packageName, className);
                                            overridePendingTransition(R.anim.from_left, R.anim.to_right);
                                        }
                                    }
                                }
                                break;
                            case 6:
                                if ((isAppVisible(packageName, className))
                                        || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                                    if (className.equals("g.app.gl.al.OPTIONS")) {
                                        showWidgetDrawer(R.anim.from_right);
                                    } else {
                                        runAction(packageName, className);
                                        overridePendingTransition(R.anim.from_right, R.anim.to_left);
                                    }
                                }
                                break;
                            case 7:
                                if (prefs.getBoolean("ISPRO", false) || true) {
                                    if ((isAppVisible(packageName, className))
                                            || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                                        if (className.equals("g.app.gl.al.OPTIONS")) {
                                            showWidgetDrawer(R.anim.from_right);
                                        } else {
                                            runAction(packageName, className);
                                            overridePendingTransition(R.anim.from_right, R.anim.to_left);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    // Cleared here after a table lookup. The early-return paths above rely on
                    // ACTION_UP in dispatchTouchEvent to clear them instead.
                    gridTouched = false;
                    touchActive = false;
                    dialogShowing = false;
                    destroyed = false;
                }
        } else {
            // Outside that state only downward swipes do anything, and only while
            // SWIPEDOWNTOCLOSEDRWER is on (default true).
            if (!prefs.getBoolean("SWIPEDOWNTOCLOSEDRWER", true))
                return;
            if (hasExtraChildren())
                return;

            if (gestureType.equals("swipedown") || gestureType.equals("swipedown2")) {
                // While firstRun is set the grid's scroll position is not checked. Afterwards the
                // grid must be scrolled to its top, so a swipe down over a scrolled list scrolls
                // it instead of showing the drawer.
                if (firstRun) {
                    if (actionBar.getVisibility() == View.VISIBLE)
                        return;
                } else {
                    if (actionBar.getVisibility() == View.VISIBLE || appGrid.canScrollVertically(-1))
                        return;
                }
                showDrawer();
            }
        }


    }

    public void folderBackClick(View view) {
        // Back clicks are ignored while the folder's action container is visible.
        if (folderContainer != null && folderContainer.getVisibility() == View.VISIBLE)
            return;
        dismissFolder();
    }

    public void folderDrag(View view) {
        hideAppContainer();
        // Any earlier selection is dropped, so the folder picker acts on the dragged app alone.
        selectedApps = null;
        selectedApps = new ArrayList<>();
        selectedApps.add(draggedApp);
        showFolderPicker();
    }

    public void folderclick(View view) {
        showFolderPicker();
    }

    public void forgottPattern(View view) {
        appSettings = new ForgotPasswordDialog(this,
                new ForgotPasswordDialog.ForgotPasswordListener() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onAnswerCorrect() {
                        // On a correct answer: dismiss this dialog, go back once, then open the
                        // forgot-password flow, in that order.
                        appSettings.dismiss();
                        onBackPressed();
                        HomeActivity.this.openForgotPassword();
                    }
                }, ownerDb,prefs);
    }

    public void showNewOrDeleteDialog() {
        String[] strArr = {getString(R.string.new_image), getString(R.string.delete)};
        if (choiceDialog != null)
            choiceDialog.dismiss();
        choiceDialog = new ChoiceDialog(this,
                new ChoiceDialog.Listener() {
                    @Override
                    public void onCancel(ChoiceDialog dialog) {
                    }

                    @Override
                    public void onItemSelected(ChoiceDialog dialog, int position, String data) {
                        // Position 0 is "new image" and opens WallpaperSet for OWNER when
                        // AppData.showAll is set, otherwise for GUEST. Any other position is
                        // "delete" and refreshes the user image.
                        if (position == 0) {
                            Intent intent;
                            Bundle bundle;
                            if (AppData.showAll) {
                                intent = new Intent(HomeActivity.this, WallpaperSet.class);
                                bundle = new Bundle();
                                bundle.putString("which", "OWNER");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                intent = new Intent(HomeActivity.this, WallpaperSet.class);
                                bundle = new Bundle();
                                bundle.putString("which", "GUEST");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else
                            showDeleteImageDialog();
                    }
                }, strArr, prefs, 0, "delete_new_chooser");
        choiceDialog.show();
    }

    public void gotoWidgetDrawerSettings(View view) {
        Intent intent = new Intent(this, GLsettings.class);
        Bundle bundle = new Bundle();
        bundle.putString("which", "home_widget");
        intent.putExtras(bundle);
        startActivity(intent);
    }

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
        appLists = new ArrayList[AppData.pageCount];
        AppData.adapters = new ArrayAdapter[AppData.pageCount];
        int page = 0;
        for (int i = 0; i < pages; i++) {
            appLists[i] = new ArrayList<>();
        }
        // Entries keep their order. A page is only advanced once the current one holds perPage
        // entries, so every page but the last is full.
        for (ContactEntry entry : AppData.shortcuts) {
            ArrayList<ContactEntry> list;
            if (appLists[page].size() < perPage) {
                list = appLists[page];
            } else {
                page++;
                list = appLists[page];
            }
            list.add(entry);
        }
        updatePageIcons();
    }

    /**
     * Drag actions wrap the dragged app in a one-item selection. hideSelectedApps, info and
     * uninstall then treat it like a normal selection.
     */
    public void hideDrag(View view) {
        hideAppContainer();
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
            reloadPages();
            return;
        }
        setupGrid();
    }

    /**
     * Acts on the first selected entry only. A source of "g.glauncher.folder" marks a folder. Any
     * other entry opens the system details page for the package held in number.
     */
    public void info() {
        try {
            if (selectedApps.get(0).source.equals("g.glauncher.folder")) {
                showInfo(getString(R.string.folder));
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
        hideAppContainer();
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
            hintText = compactDockText;
        } else {
            if (!isActionMode()) {
                return;
            }
            actionBar.setVisibility(View.GONE);
            appsHost.setVisibility(View.VISIBLE);
            hintText = addToDockText;
        }
        hintText.setVisibility(View.GONE);
    }

    private boolean isActionMode() {
        return actionBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onLongPressed() {
        try {
            if (isHomeShown() && !hasExtraChildren()) {
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    return;
                }
                if (!destroyed && !isClickAnimated && !gridTouched) {
                    if (touchActive) {
                        return;
                    }
                    if (isSheetVisible()) {
                        return;
                    }
                    openLongClickSwipe();
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onDoubleTapped() {
        if (drawerLayout != null && isHomeShown() && !drawerLayout.isDrawerOpen(Gravity.END)) {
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
                // The action is launched if isAppVisible accepts it or the HIDEDOPENSWIPE
                // preference is set.
                if (isAppVisible(action, extra) || prefs.getBoolean("HIDEDOPENSWIPE", false)) {
                    runAction(action, extra);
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
                quickActions.applyHotspotState();
            } else {
                showMessage(getString(R.string.without_write_system_ht));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mainLayout == null) return;
        if (lockOverlay != null) {
            mainLayout.removeView(lockOverlay);
            if (appSettings != null) {
                appSettings.dismiss();
            }
            lockOverlay = null;
            return;
        }
        if (hasExtraChildren()) {
            if(folderContainer != null && folderContainer.getVisibility()==View.VISIBLE) {
                folderContainer.setVisibility(View.INVISIBLE);
                finishSelection();
                return;
            }
            if (isCompactLayout()) {
                dismissFolder();
            } else {
                dismissDialogDelayed();
            }
        } else if (isAppContainerShown()) {
            hideAppContainer();
        } else if (isHomeShown()) {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawers();
            } else if (isSheetVisible()) {
                hideSheet();
            } else {
                showHomePanel();
                hideContactsHint();
            }
        }
        else if (appListPanel.getVisibility() == View.VISIBLE) {
            if (actionBar.getVisibility() == View.VISIBLE) {
                restoreMainToolbar();
            } else {
                showHome();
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

        quickActions = new QuickActionHandler(this, this);
        messageAlert = new InfoAlert(this, infoLayout, appsHost);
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
                showInfo(getString(R.string.no_ges_set));
                showHomePanel();
                return;
            }
            showHomePanel();
            // When nothing was predicted, the library is reloaded from the geshome file in the
            // external files directory. If that file cannot be loaded, a bundled raw library is
            // used and the no-gesture dialog is shown.
            gestureLibrary2 = GestureLibraries.fromFile(getExternalFilesDir(null) + "/geshome");
            if (gestureLibrary2.load()) {
                showInfo(getString(R.string.no_ges_set));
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
            showInfo(getString(R.string.there_r_no_ges));
        }
    }

    @Override
    public void onLowMemory() {
        killBackgroundTasksQuietly();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onStop clears isDockShown and onStart/onResume set it. A new intent while the screen is
        // showing closes the lock view or refreshes. Otherwise the home layer is restored and
        // shown.
        if (isDockShown) {
            hideKeyboard();
            if (lockOverlay != null) {
                onBackPressed();
                return;
            }
            refreshView();
        } else {
            showGestureContainer();
            showHome();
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
                    // quickActions.mode holds the number to dial. It is cleared after the attempt
                    // whether or not the call started.
                    intent.setData(Uri.parse("tel:" + quickActions.mode));
                    startActivity(intent);
                } catch (Exception ignored) {}
                quickActions.mode = "";
                return;
            }
            hideContactsHint();
            message = getString(R.string.call_deny_toast);
        } else if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                quickActions.applyTorchState();
                return;
            }
            hideContactsHint();
            message = getString(R.string.camera_deny_toast);
        } else if (requestCode == 400) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                quickActions.applyBluetoothState();
                return;
            }
            hideContactsHint();
            message = getString(R.string.bt_deny_toast);
        } else if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                quickActions.applyWifiState();
                return;
            }
            hideContactsHint();
            message = getString(R.string.wifi_deny_toast);
        } else {
            return;
        }
        offerAppSettings(message);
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
            AppData.eventRouter.openAppSettings();
        } catch (Exception ignored) {}
        // If any of these globals is missing, the app is restarted instead of resuming with
        // partial state.
        if (flagReady && AppData.screenReceiver != null && AppData.prefListener != null && AppData.widgetHost != null) {
            try {
                if (drawerLayout != null)
                    if (isHomeShown() && isSheetVisible()) {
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
        finishSelection();
        quickActions.releaseTorchIfDone();
        if (loader != null) {
            loader.dismissProgress();
        }
        releaseHelpers();
        // The lock view is only removed while it is still attached.
        if (lockOverlay != null && lockOverlay.getParent() != null)
            mainLayout.removeView(lockOverlay);
        removeDialogView();
        if (isAppContainerShown()) {
            hideAppContainer();
        }
        super.onStop();
    }

    @Override
    public boolean onTouch(View anchor, MotionEvent motion) {
        // The cases are DOWN (0), UP (1), MOVE (2) and CANCEL (3). Every event returns true so the
        // dock letter keeps receiving MOVE and UP.
        switch (motion.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pendingPosition = letterViews.indexOf(anchor);
                String s = ((TextView) anchor).getText().toString();
                if (letterBubble != null) {
                    letterBubble.setText(s);
                }
                fadeInLetterBubble();
                // letterPositions must hold a position for every dock letter. A missing key unboxes null
                // and throws.
                appGrid.setSelection(letterPositions.get(s));
                return true;
            case MotionEvent.ACTION_UP:
                fadeOutLetterBubble();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative y means the finger has moved above the touched letter, which selects
                // the upward scroll direction.
                if (motion.getY() < 0.0f) {
                    scrollToLetter(true, (int) motion.getRawY());
                } else {
                    scrollToLetter(false, (int) motion.getRawY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                fadeOutLetterBubble();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // One-shot: the system UI is hidden on the first focus gain after hideSystemUiOnFocus is set.
        if (hideSystemUiOnFocus && hasFocus) {
            hideSystemUiOnFocus = false;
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
        hideAppContainer();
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
                itemContainer.setLayoutParams(gestureCellParams);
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

    private class AppAdapter extends ArrayAdapter<ContactEntry> {

        /**
         * Folder text colour and size are read once, when the adapter is built. Defaults are black
         * and 10. A preference change needs a new adapter.
         */
        private int color = prefs.getInt("FOLDERTXTCLR", BLACK);
        private int size = prefs.getInt("FOLDERTXTSIZE", 10);

        AppAdapter(Context context) {
            super(context, R.layout.searchlist, allApps);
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
                itemIcon.setLayoutParams(folderIconParams);
                itemContainer.setLayoutParams(folderCellParams);

                itemLabel.setTextSize(size);
                itemLabel.setTextColor(color);
                try {
                    itemIcon.setImageDrawable(allApps.get(position).icon);
                } catch (Exception ex) {
                    itemIcon.setImageResource(R.drawable.ic_launcher1);
                }
                try {
                    itemLabel.setText(allApps.get(position).displayName);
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


	private class KeypadListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// Read before the edit, so "back" trims the text as it was before this press.
			code = codeField.getText().toString();
			// Buttons supply their label as the key. Other views supply their tag, such as "clear"
			// or "back".
			String value = v instanceof Button ? ((Button) v).getText().toString() : v.getTag().toString();

			switch (value) {
				case "clear":
					codeField.setText("");
					code = "";
					break;
				case "back":
					// Backspace on an empty field does nothing; substring would throw on an empty
					// code.
					if (!codeField.getText().toString().equals(""))
						codeField.setText(code.substring(0, (code.length() - 1)));
					break;
				default:
					codeField.append(value);
					break;
			}

			code = codeField.getText().toString();

			// a full four-digit code is checked at once
			if (code.length() == 4) verifyPassword();
		}
	}


	private class DockLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (((ImageView) ((LinearLayout) v).getChildAt(0)).getDrawable() == null) {
				isClickAnimated = false;
				return false;
			}

			// While home is locked the long press is consumed and no drag starts.
			if (checkHomeLocked()) {
				isClickAnimated = true;
				return true;
			}

			try {
				selectQuickSlot(v.getTag().toString());
				ClipData data = ClipData.newPlainText("TYPE", "quick");
				dragShadow = new View.DragShadowBuilder(v);

				// True marks a drag from the dock. The drop then deletes the source row, and the
				// all-apps button acts as a remove target.
				dragging = true;
				showBottomBar();

				// startDragAndDrop exists only from API 24; older versions use startDrag.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) v.startDrag(data, dragShadow, v, 0);
				else v.startDragAndDrop(data, dragShadow, v, 0);

				((ImageView) ((LinearLayout) v).getChildAt(0)).setImageDrawable(null);
				((TextView) ((LinearLayout) v).getChildAt(1)).setText("");
				isClickAnimated = false;
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}


	private class DrawerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// Cases that return start their own activity; the others fall through to the single
			// startActivity below.
			Intent intent = null;

			switch (view.getId()) {
				case R.id.addWidget_drawer:
					intent = new Intent(HomeActivity.this, WidgetPicker.class);
					break;
				case R.id.wallpaper_drawer:
					intent = new Intent(Intent.ACTION_SET_WALLPAPER);
					Intent chooser = Intent.createChooser(intent, getString(R.string.pick_from));
					startActivity(chooser);
					return;
				case R.id.ges_list_drawer:
					intent = new Intent(HomeActivity.this, geshome.class);
					startActivity(intent);
					overridePendingTransition(R.anim.from_bottom, R.anim.stay_remain);
					return;
				case R.id.locker_drawer:
					intent = new Intent(HomeActivity.this, LockActivity.class);
					break;
				case R.id.aug_l_settings_drawer:
					intent = new Intent(HomeActivity.this, SettingsActivity.class);
					break;
				case R.id.manage_apps_drawer:
					intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
					startActivity(intent);
					return;
				default:
					return;
			}

			startActivity(intent);
		}
	}


	private class AppListAdapter extends ArrayAdapter<ContactEntry> {
		private ImageView icon;
		private TextView label;

		AppListAdapter() {
			// The adapter is backed directly by AppData.shortcuts.
			super(HomeActivity.this, R.layout.list_item, AppData.shortcuts);

			itemSections = null;
			letterPositions = null;
			itemSections = new ArrayList<>();
			letterPositions = new LinkedHashMap<>();

			int length = AppData.shortcuts.size();

			// first letter of every item, and the first position of each letter; folders go under "Fo"
			for (int i = 0; i < length; i++) {
				ContactEntry ce = AppData.shortcuts.get(i);
				// Uses the first character of the trimmed name. A blank name makes substring
				// throw.
				String letter = ce.displayName.trim().substring(0, 1).toUpperCase();

				if (ce.source.equals("g.glauncher.folder")) letter = "Fo";

				itemSections.add(letter);
				// Only the first position of each letter is kept, and LinkedHashMap keeps the
				// letters in list order. For example, "Ant", "Apple", "Bee" give letters [A, A, B]
				// and {A=0, B=2}.
				if (letterPositions.get(letter) == null) letterPositions.put(letter, i);
			}
		}

		@Override
		public View getView(int pos, View v, ViewGroup group) {
			View rl;

			if (v == null) {
				rl = getLayoutInflater().inflate(R.layout.list_item, group, false);
				icon = (ImageView) rl.findViewById(R.id.item_app_icon);
				label = (TextView) rl.findViewById(R.id.item_app_label);
				itemContainer = (RelativeLayout) rl.findViewById(R.id.list_itemRelativeLayout);
				itemContainer.setOnTouchListener(new PressAnimationListener());

				if (isDragging) applyStyleParams(icon);

				icon.setLayoutParams(layoutParams);
				label.setTextSize(appTextSize);
				label.setTextColor(highlightTextColor);
				itemContainer.setLayoutParams(appCellParams);

				// If an entry fails to load, a default icon is shown and the row still binds.
				try {icon.setImageDrawable(AppData.shortcuts.get(pos).icon);}
				catch (Exception e) {icon.setImageResource(R.drawable.ic_launcher1);}

				try {label.setText(AppData.shortcuts.get(pos).displayName);}
				catch (Exception e) {label.setText(R.string.app);}
			}
			else rl = v;

			return rl;
		}

		/**
		 * Each position gets its own view type, so a recycled view only comes back for the same
		 * row. That is why getView binds data only when it inflates a new view; a list whose size
		 * changes needs a new adapter.
		 */
		@Override public int getViewTypeCount() {return getCount();}

		@Override
		public int getItemViewType(int i) {
			return i;
		}
	}


	private class DockDragListener implements View.OnDragListener {

		Drawable dragIcon = null;
		CharSequence dragLabel = null;
		LinearLayout dropTarget = null;
		ImageView dropIcon = null;
		TextView dropLabel = null;

		@Override
		public boolean onDrag(View view, DragEvent event) {
			if (view instanceof LinearLayout) {
				dropIcon = (ImageView) ((LinearLayout) view).getChildAt(0);
				dropLabel = (TextView) ((LinearLayout) view).getChildAt(1);
			}

			switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_STARTED:
					if (view.getTag().toString().equals("allappsimg")) {
						// A clear icon shows that dropping a dock item here removes it. The other
						// icon shows that a list drop opens the side bar.
						if (dragging) allAppsButton.setImageResource(R.drawable.ic_clear_black_24dp);
						else allAppsButton.setImageResource(R.drawable.ic_more_horiz_black_24dp);
						allAppsButton.setBackgroundResource(R.drawable.all_app_back);
						return true;
					}

					// Returning false from ACTION_DRAG_STARTED means this view gets no further
					// events for this drag.
					if (prefs.getBoolean("HOMELOCKED", false)) return false;

					if (prefs.getBoolean("DOCK", true)) {
						// A dock colour with alpha below 10 of 255 is close to invisible, so a
						// visible drop background is shown instead.
						if (Color.alpha(prefs.getInt("DOCKCOLOUR", Color.TRANSPARENT)) < 10)
							dockLayout2.setBackgroundResource(R.drawable.drag_start_dock_bk);
						return true;
					}

					return false;

				case DragEvent.ACTION_DRAG_ENTERED:
					if (view.getTag().toString().equals("allappsimg")) {
						allAppsButton.setBackgroundResource(R.drawable.all_app_back_entered);
						return true;
					}

					// Keeps the slot's current icon and label so ACTION_DRAG_EXITED can put them
					// back.
					dragIcon = dropIcon.getDrawable();
					dragLabel = dropLabel.getText();

					if (dragIcon != null) {
						// findEmptySlot gives "false" when no slot is free. In that case the
						// occupant stays and is only covered by the preview.
						String key = findEmptySlot(view.getTag().toString());

						if (!key.equals("false")) {
							// appIndex maps a slot key to its child index in dockLayout2. Each
							// child wraps the slot layout as its child 0.
							dropTarget = (LinearLayout) ((LinearLayout) dockLayout2.getChildAt(appIndex.get(key))).getChildAt(0);
							flyBackToIcon((LinearLayout) view, dropTarget);
						}
					}

					dropIcon.setImageDrawable(draggedApp.icon);
					dropLabel.setText(draggedApp.displayName);
					return true;

				case DragEvent.ACTION_DRAG_EXITED:
					if (view.getTag().toString().equals("allappsimg")) {
						allAppsButton.setBackgroundResource(R.drawable.all_app_back);
						return true;
					}

					// Undoes the preview: the occupant leaves the temporary slot and flies back to
					// the slot being left.
					if (dropTarget != null) {
						if (animatorSet != null) {
							animatorSet.cancel();
						}

						dropTarget.clearAnimation();
						((ImageView) dropTarget.getChildAt(0)).setImageDrawable(null);
						((TextView) dropTarget.getChildAt(1)).setText("");
						dropIcon.setImageDrawable(dragIcon);
						dropLabel.setText(dragLabel);

						view.setAlpha(0f);
						flyToDock(dropTarget, (LinearLayout) view, dragIcon, dragLabel);
						dropTarget = null;
					}
					else {
						dropIcon.setImageDrawable(dragIcon);
						dropLabel.setText(dragLabel);
					}
					return true;

				case DragEvent.ACTION_DROP:
					// Only for a drag that began on the dock: the row for draggedApp.name is
					// removed first, so the app is moved rather than copied.
					if (dragging)
						AppData.viewDb.execSQL("DELETE FROM quick WHERE id=?", new Object[]{draggedApp.name});

					if (view.getTag().toString().equals("allappsimg")) {
						// Dropping a list app on the all-apps button opens the side bar. Dropping
						// a dock item there only keeps the delete above, which takes it off the
						// dock.
						if (!dragging) showAppContainer();
						return true;
					}

					// dropped on a dock icon
					if (animatorSet != null) {
						animatorSet.cancel();
					}

					// Moves the displaced occupant's row to the empty slot it flew to. This must
					// run before the target slot's row is replaced below, because it reads that
					// row.
					if (dropTarget != null) {
						dropTarget.clearAnimation();

						AppData.viewDb.execSQL("DELETE FROM quick WHERE id=?", new Object[]{dropTarget.getTag().toString()});
						Cursor c = AppData.viewDb.rawQuery("SELECT * FROM quick WHERE id=?", new String[]{view.getTag().toString()});

						if (c.moveToNext())
							AppData.viewDb.execSQL("INSERT INTO quick VALUES(?,?,?)", new Object[]{dropTarget.getTag().toString(), c.getString(1), c.getString(2)});

						c.close();
					}

					dropIcon.setImageDrawable(draggedApp.icon);
					dropLabel.setText(draggedApp.displayName);

					// Replaces whatever row the target slot had with the dragged app, so each slot
					// id holds at most one row.
					AppData.viewDb.execSQL("DELETE FROM quick WHERE id=?", new Object[]{view.getTag().toString()});
					AppData.viewDb.execSQL("INSERT INTO quick VALUES(?,?,?)", new Object[]{view.getTag().toString(), draggedApp.number, draggedApp.source});

					return true;

				case DragEvent.ACTION_DRAG_ENDED:
					hideBottomBar();

					dropTarget = null;
					dragIcon = null;
					dragLabel = null;

					if (animatorSet != null) {
						animatorSet.cancel();
					}

					try {
						// ACTION_DRAG_ENDED reaches every view that accepted the drag, so only the
						// first quick slot reloads the dock. A view without a tag throws here and
						// reloads as well.
						if (view.getTag().toString().equals(quickKeys[0])) loadQuickSlots();
					}
					catch (Exception e) {
						loadQuickSlots();
					}

					applyDockColor();
					return true;
			}

			return false;
		}
	}


	private class DockAdapter extends ArrayAdapter<ContactEntry> {
		private int pageNumber;

		DockAdapter(Context context, int num) {
			super(context, R.layout.list_item, appLists[num]);
			pageNumber = num;
		}

		@Override
		public View getView(int pos, View v, ViewGroup group) {
			View rl;

			if (v == null) {
				rl = getLayoutInflater().inflate(R.layout.list_item, null, false);
				itemIcon = (ImageView) rl.findViewById(R.id.item_app_icon);
				itemLabel = (TextView) rl.findViewById(R.id.item_app_label);
				itemContainer = (RelativeLayout) rl.findViewById(R.id.list_itemRelativeLayout);
				itemContainer.setOnTouchListener(new PressAnimationListener());

				if (isDragging) applyStyleParams(itemIcon);

				itemIcon.setLayoutParams(layoutParams);
				itemLabel.setTextSize(appTextSize);
				itemLabel.setTextColor(highlightTextColor);
				itemContainer.setLayoutParams(appCellParams);

				try {itemIcon.setImageDrawable(appLists[pageNumber].get(pos).icon);}
				catch (Exception e) {itemIcon.setImageDrawable(appLoader.getDrawable2(R.drawable.ic_launcher1));}

				try {itemLabel.setText(appLists[pageNumber].get(pos).displayName);}
				catch (Exception e) {itemLabel.setText(getString(R.string.app));}
			}
			else rl = v;

			return rl;
		}

		/**
		 * One view type per position, so getView fills a row only on first inflation and reuses it
		 * unchanged afterwards.
		 */
		@Override public int getViewTypeCount() {return getCount();}

		@Override
		public int getItemViewType(int i) {
			return i;
		}
	}
}
