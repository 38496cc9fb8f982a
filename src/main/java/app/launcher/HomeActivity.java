package app.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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

import g.app.gl.al.clrpicker.OpaqueColourPicker;
import app.gl.image.CalendarIconLoader;
import g.app.gl.locker.Passwordservice;
import g.app.gl.pattern.MaterialLockView;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener, SwipeGestureListener.SwipeCallback, QuickActionHandler.ActionCallback, IconRenderer.WidgetSwipeListener, OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener, YesNoDialog.DialogResultListener {

    /**
     * Static fields outlive a single activity instance, so these values persist when the activity
     * is recreated.
     */
    private static boolean firstRun = true;
    private static boolean selectionMode;
    private static boolean dropPending;
    private static ImageView[] dockIcons;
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
    private List<ContactEntry> appList;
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
    private String currentName;
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    private ChoiceDialog appsAdapter;
    private boolean isFolderOpen;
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
    private LinearLayout dockLayout;
    private GridView appGrid;
    private View mainView;
    private boolean isPanelOpen;
    private ViewGroup drawerHandle;
    private LinearLayout appLayout;
    private DrawerLayout drawerLayout2;
    private int hintColor;
    private String code;
    private View.DragShadowBuilder dragShadow;
    private Animation fadeInAnim;
    private Animation fadeAnim;
    private GridView mainGrid;
    private RelativeLayout infoLayout;
    private TextView titleView;
    private Animation dragAnim;
    private Animation animation;
    private RelativeLayout itemContainer;
    private RelativeLayout animHost;
    private RelativeLayout bottomBar;
    private View statusBar;
    private View bottomBarView;
    private ViewGroup.LayoutParams cellLayoutParams;
    private LinearLayout.LayoutParams bottomLayoutParams;
    private LinearLayout.LayoutParams dockParams;
    private ViewGroup.LayoutParams layoutParams;
    private ViewGroup.LayoutParams gridParams;
    private LinearLayout.LayoutParams dividerParams;
    private GridPickerDialog gridPicker;
    private ColorPickerDialog colorPickerDialog;
    private ProgressDialogHelper loader;
    private float dragStartX;
    private float dragStartY;
    private ViewGroup actionBar;
    private ViewGroup rootView;
    private QuickActionHandler callHelper;
    private List<View> dockViews;
    private View dividerView;
    private TextView countText;
    private TextView emptyText;
    private YesNoDialog activeDialog;
    private GestureSelectionHandler gestureSelector;
    private int dockItemCount;
    private AlertDialog alertDialog;
    private Animation pressAnimation;
    private LinearLayout dockedLayout;
    private ImageView allAppsButton;
    private ViewGroup appContainer;
    private ImageView clearIcon;
    private int statusBarHeight;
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
    private TextView statusText;
    private ImageView backButton;
    private HashMap<String, Integer> pageIndex;
    private LinearLayout drawerHeader;
    private List<String> pageNames;
    private List<String> hiddenNames;
    private View lockView2;
    private AppOptionsDialog optionsDialog;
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
    private ViewGroup mainContainer;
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

    public HomeActivity() {
        // MAX_ITEMS is final and is assigned only here.
        MAX_ITEMS = 1;
        afterLoad = new Runnable() {
            @Override
            public void run() {
                // Apps are regrouped before the pages reload, so the pages show the new grouping.
                groupAppsIntoPages();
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
            filterApps2(String.format(getString(R.string.nothing_start_with), letter));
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
        // listener or the code field. currentName must be non-null here. A match clears the code,
        // sets AppData.showAll, writes no=1 to the owner table and removes the lock view before
        // the layout is refreshed.
        if (currentName.equals(code)) {
            code = "";
            AppData.showAll = true;
            ownerDb.execSQL("UPDATE owner SET no=1");

            mainLayout.removeView(lockView2);
            refreshLayout2();

        } else {
            // While a folder is open, input comes from the pattern view. Otherwise it comes from
            // the text field, so the error feedback and the reset target the matching control.
            if (isFolderOpen) {
                lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
            } else {
                codeField.setTextColor(-65536);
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
                        if (!HomeActivity.this.isFolderOpen) {
                            HomeActivity.this.codeField.setText("");
                            HomeActivity.this.codeField.setTextColor(HomeActivity.this.hintColor);
                        } else {
                            HomeActivity.this.lockView.clearPattern();
                        }
                    }
                }, 200L)) {
                    if (!isFolderOpen) {
                        codeField.setText("");
                        codeField.setTextColor(hintColor);
                    } else {
                        lockView.clearPattern();
                    }

                }
            } catch (Exception e) {
                if (!isFolderOpen) {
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
        String number10 = number;
        number10 = number10.trim();

        // A number that is blank after trimming only shows a message, and no call intent is built.
        if (number10.isEmpty()) {
            filterApps2(getString(R.string.cant_call_no));
            return;
        }

        // Encode special characters so they survive the tel: URI
        if (number10.contains("*"))
            number10 = number10.replace("*", Uri.encode("*"));
        if (number10.contains("#"))
            number10 = number10.replace("#", Uri.encode("#"));

        // callHelper.mode receives the same encoded string that goes into the tel: URI.
        callHelper.mode = number10;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number10));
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
                filterApps2(String.format(getString(R.string.nothing_start_with), normalizedQuery));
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
                filterApps2(getString(R.string.cant_disp_contact_make_sure));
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
                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapPhoto);
                        roundedDrawable.a(true);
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
                callHelper.mode = switchIntent.getData().getSchemeSpecificPart();
                startCall(switchIntent);
            } else
                startActivity(switchIntent);

        } catch (Exception e) {
            filterApps2(getString(R.string.sorry_cant_run_sh));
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
                filterApps2(String.format(getString(R.string.nothing_start_with), searchQueryLetter));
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
        return appContainer.getVisibility() == View.VISIBLE;
    }

    private void hideAppContainer() {
        appContainer.setVisibility(View.GONE);
        // Clearing the icon keeps the hidden container from holding the last dragged drawable.
        clearIcon.setImageDrawable(null);
    }

    private void showAppContainer() {
        appContainer.setVisibility(View.VISIBLE);
        // draggedApp must already be set by a long-press drag, or this throws.
        clearIcon.setImageDrawable(draggedApp.icon);
    }

    private boolean checkHomeLocked() {
        // This is true only when the home is locked and the dock preference is on (the dock
        // defaults to on), and in that case the user is told.
        if (prefs.getBoolean("HOMELOCKED", false)) {
            if (prefs.getBoolean("DOCK", true)) {
                filterApps2(getString(R.string.home_locked_unlock_for_dock));
                return true;
            } else
                return false;
        } else
            return false;
    }

    private void applyAppsColor() {
        int txtColor2 = prefs.getInt("APPSCOLR", -16777216);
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


        statusText.setTextColor(prefs.getInt("NAVHEADERTXTCLR", Color.BLACK));

        statusText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showColorNameChooser(statusText);
                return true;
            }
        });


        backButton.setOnLongClickListener(new View.OnLongClickListener() {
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
        backButton.setOnTouchListener(new TouchFlagListener());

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

    private void hideHeadersSafely() {
        // Failures while hiding headers are deliberately ignored.
        try {
            hideHeaders();
        } catch (Exception ig) {
        }
    }

    private void leaveFolder() {
        dismissFolder();
        releaseHelpers();
        openAppsDrawer();
    }

    private void showGestureContainer() {
        clearGridViews();
        hideFolderPanel();
        container.setVisibility(View.VISIBLE);
        drawerLayout2.a(Gravity.END, false);
    }

    private void openAppsDrawer() {
        showHomePanel();
        // The bar tint is cleared before the drawer becomes visible, so the drawer is not drawn
        // under the home tint.
        clearNavBarTint();
        drawerLayout2.setVisibility(View.VISIBLE);
        drawerLayout2.startAnimation(fadeInAnim);
        bottomBar.startAnimation(animation);
        bottomBar.setVisibility(View.INVISIBLE);
    }

    private void openAppsDrawerInstantly() {
        clearNavBarTint();
        drawerLayout2.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
    }

    private void updateBarTints() {
        if (!prefs.getBoolean("SHOWSTATUS", true)) {
            dragEnabled = false;
            if (prefs.getBoolean("ISINVISNAV", true)) {
                final int navColor = prefs.getInt("DRAWERCLR", Color.WHITE);
                // This branch still reads the previous pendingRefresh, so the bars are first
                // hidden under the old state before the flag is recomputed below.
                if (pendingRefresh) {
                    if (!isAppsDrawerOpen()) {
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
                    if (!isAppsDrawerOpen()) applyNavBarTint();
                }
            } else pendingRefresh = false;
        } else {
            if (prefs.getBoolean("ISINVISNAV", true)) {
                int navColor = prefs.getInt("DRAWERCLR", Color.WHITE);
                // dragEnabled still holds the previous value here, so the bars are hidden before
                // the new value replaces it.
                if (dragEnabled && !isAppsDrawerOpen()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setImmersive(true);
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
                        setImmersive(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        setNavigationHidden(true);
                    statusBar.setVisibility(View.INVISIBLE);
                    bottomBarView.setVisibility(View.INVISIBLE);
                } else {
                    if (!isAppsDrawerOpen()) applyNavBarTint();
                }
            } else {
                pendingRefresh = false;
                dragEnabled = false;
            }
        }
    }

    private boolean isAppsDrawerOpen() {
        return drawerLayout2.getVisibility() == View.VISIBLE;
    }

    /**
     * This mirrors clearNavBarTint. On M and later the status area goes through setImmersive, and
     * on older versions through the statusBar view. On O and later the navigation area goes
     * through setNavigationHidden, and on older versions through bottomBarView.
     */
    private void applyNavBarTint() {
        if (dragEnabled) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setImmersive(false);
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setImmersive(true);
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

    private void closeAppsDrawer() {
        // Nothing runs when the drawer is already hidden, so the close animations do not replay.
        // The bar tint is restored after the drawer is hidden.
        if (isAppsDrawerOpen()) {
            bottomBar.setVisibility(View.VISIBLE);
            animHost.startAnimation(dragAnim);
            appsListImage.startAnimation(fadeInAnim);
            drawerLayout2.startAnimation(fadeAnim);
            drawerLayout2.setVisibility(View.INVISIBLE);
            applyNavBarTint();

        }
    }

    private void hideAppsDrawer() {
        if (isAppsDrawerOpen()) {
            bottomBar.setVisibility(View.VISIBLE);
            animHost.startAnimation(dragAnim);
            appsListImage.startAnimation(fadeInAnim);
            drawerLayout2.startAnimation(fadeAnim);
            drawerLayout2.setVisibility(View.INVISIBLE);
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
            checkHomeLocked();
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
}
