package app.launcher;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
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
import g.app.gl.al.swipe.WidgetSwipeListener;
import g.app.gl.widget.listener.ItemClickListener;
import g.app.gl.widget.listener.ItemLongClickListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen activity. It turns swipes into app launches or drawer moves, builds the folder view,
 * starts drags from the app grid and asks for the permissions some actions need.
 */
public class HomeActivity extends FragmentActivity implements
        GestureOverlayView.OnGesturePerformedListener,
        View.OnTouchListener, SwipeGestureListener.SwipeCallback, ActionHandler.ActionCallback, WidgetSwipeListener,
        OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener, ConfirmDialog.ConfirmListener {

    /**
     * Static, so every instance and the inner listeners read the same preferences.
     */
    public static SharedPreferences prefs;
    /**
     * Static flags outlive a single activity instance and keep their value while the process
     * lives.
     */
    private static boolean firstRun = true;
    private static boolean selectionMode = false;
    private static boolean isDroppableTarget;
    private static String debugTag = "debug h";

    private List<ContactEntry> selectedApps;
    private WallpaperManager wallpaperManager;

    private InfoAlert appLoader2;
    private View lockView2;

    private GestureOverlayView gestureOverlay;
    private ForgotPasswordDialog appSettings;
    private SwipeGestureListener gestureListener;
    private RelativeLayout mainLayout;

    private ConfirmDialog activeDialog;

    private float dragStartX;
    private float dragStartY;

    private boolean gridTouched = false;
    private boolean touchActive = false;
    private boolean dialogShowing = false;
    private boolean destroyed;
    private boolean isClickAnimated;
    private boolean isLocked;
    private boolean isRestored;

    private ViewGroup folderContainer;
    private ViewGroup folderView;

    private String folderName = "Unnamed";

    private ImageView itemIcon;
    private TextView statusText;
    private TextView titleView;

    private GridView appGrid;
    private ChoiceDialog multipleListDialog;
    private String currentName;
    private RelativeLayout drawerPanel;
    private TextView addToDockText;
    private DrawerLayout drawerLayout2;
    private Rect tempRect = new Rect();
    private Animation animation;
    private ViewGroup actionBar;
    private SQLiteDatabase swipeDb;
    private SQLiteDatabase ownerDb;
    private ImageView backButton;
    private int screenHeight;
    private ContactEntry draggedApp = null;
    private String pendingAction;
    private Runnable pendingTask;


    public void filterApps2(String query) {
        appLoader2.showMessage(query);
    }

    private class PressAnimationListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the initial press animates. Returning false lets the touch go on to the normal
            // click handling.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) view;
                // For a LinearLayout item the first child must be an ImageView. A slot with no
                // drawable gets no animation and clears isClickAnimated.
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                Drawable drawable = imageView.getDrawable();
                if (drawable == null) {
                    isClickAnimated = false;
                    return false;
                }
                isClickAnimated = true;
            } else {
                // For any other view the first child is animated. The view must be a ViewGroup.
                ViewGroup viewGroup = (ViewGroup) view;
                view = viewGroup.getChildAt(0);
            }
            view.startAnimation(pressAnimation);
            return false;
        }
    }

    @Override
    public void requestPermission(String requestType) {

        // requestType is matched against localized strings. Anything unmatched goes to
        // requestPermission2 and returns before show().
        if (requestType.equals(getString(R.string.modify_system_sett_toast))) {

            // Any earlier dialog is dismissed first, so only one permission prompt is on screen at
            // a time.
            if (activeDialog != null)
                activeDialog.dismiss();
            activeDialog = new ConfirmDialog(this,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onResult(ConfirmDialog dialog,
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
            activeDialog = new ConfirmDialog(this,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onResult(ConfirmDialog dialog,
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
            activeDialog = new ConfirmDialog(this,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onResult(ConfirmDialog dialog,
                                             boolean isOkClicked, String data) {
                            if (isOkClicked) {
                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    }, getString(R.string.enable_accessibility),
                    getString(R.string.accessibility), "accessibility");
        } else {
            requestPermission2(requestType);
            return;
        }
        activeDialog.show();

    }

    public void showFolder(boolean applyEntryAnimation) {
        // Drops are refused while the folder is being built. The flag turns true only once the
        // view has been added; the early exit below goes through resetDropFlag instead.
        isDroppableTarget = false;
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
        folderContainer.setBackgroundColor(0);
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
        isDroppableTarget = true;
    }


    public void back(View view) {
        onBackPressed();
    }

    public void backDrag(View view) {
        hideSideBar();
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
        gestureListener.dispatchTouch(event);
        // The flags are cleared only after gestureListener has seen ACTION_UP. A swipe recognised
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

        if (isAppsDrawerOpen()) {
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
                if (!drawerLayout2.f(Gravity.END)) {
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
                        hideSideBar();
                        // These two types have fixed meanings and never consult the swipe table.
                        if (gestureType.equals("swipeupforapps")) {
                            clearSelection2();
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
                        if (cursor.getCount() <= 0)
                            return;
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
        hideSideBar();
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
        if (multipleListDialog != null)
            multipleListDialog.dismiss();
        multipleListDialog = new ChoiceDialog(this,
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
                            refreshUserImage();
                    }
                }, strArr, prefs, 0, "delete_new_chooser");
        multipleListDialog.show();
    }

    public void gotoWidgetDrawerSettings(View view) {
        Intent intent = new Intent(this, GLsettings.class);
        Bundle bundle = new Bundle();
        bundle.putString("which", "home_widget");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {

        TouchTracker() {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // Tracks whether a finger is down on the RecyclerView. It always returns false, so
            // touches are never intercepted.
            if (e.getAction() == MotionEvent.ACTION_UP)
                touchActive = false;
            else if (e.getAction() == MotionEvent.ACTION_DOWN)
                touchActive = true;
            return false;
        }
    }

    private class DragStartListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
            checkHomeLocked();
            draggedApp = (ContactEntry) allApps.get(itemPosition);
            isIsDroppableTarget = false;
            LinearLayout itemLayout = (LinearLayout) view;
            // The "TYPE"/"toquick" clip tells drop targets what kind of drag this is. The pressed
            // view travels as the drag's local state.
            ClipData clipData = ClipData.newPlainText(
                    "TYPE", "toquick");
            // The shadow is drawn from the item's first child only.
            dragShadow = new View.DragShadowBuilder(itemLayout.getChildAt(0));
            showBottomBar();
            // startDrag is deprecated from API 24, where startDragAndDrop replaces it with the
            // same arguments.
            if (Build.VERSION.SDK_INT < 24) {
                view.startDrag(clipData, dragShadow,
                        view, 0);
            } else {
                view.startDragAndDrop(clipData, dragShadow,
                        view, 0);
            }
            return true;
        }
    }

    private class TouchFlagListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Records which view took the press: the profile image, the main grid, or anything
            // else. ACTION_UP in dispatchTouchEvent clears all three.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int i = view.getId();

                if (i == R.id.img_profile) {
                    dialogShowing = true;
                } else if (i == R.id.mainGridView) {
                    gridTouched = true;
                } else {
                    destroyed = true;
                }
            }
            // Returns false so the touched view still handles the event normally.
            return false;
        }
    }

}
