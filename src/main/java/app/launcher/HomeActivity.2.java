package app.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.WidgetSwipeListener;
import app.gl.image.AppLookup;
import g.app.gl.pattern.MaterialLockView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends android.support.v4.app.FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener, SwipeGestureListener.SwipeCallback, QuickActionHandler.ActionCallback,
        WidgetSwipeListener, OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener, ConfirmDialog.ConfirmListener {

    private static String debugTag = "debug h";
    public static SharedPreferences prefs;
    private static boolean firstRun = true, selectionMode;
    private int screenWidth, screenHeight, dockItemCount;
    private boolean pendingFlag,
            adapterCreated;
    private boolean dragging;
    private WidgetMainAdapter homeAdapter;
    private WidgetDrawerAdapter folderHelper;
    private ViewGroup.LayoutParams cellLayoutParams;
    private LinearLayout.LayoutParams bottomLayoutParams;

    private List<View> dockViews;
    private int folderPad, pendingPosition, gestureTextSize;
    private AnimatorSet animatorSet;
    private TextView countText;
    private HashMap<String, Integer> colorMap;

    private Rect tempRect;
    private int[] location;
    private float dragStartX;
    private View.DragShadowBuilder dragShadow;
    private SwipeGestureListener appWidgetAdapter;
    private MaterialLockView lockView;
    private TextView titleView;
    private LauncherHelper launcherHelper;
    private ChoiceDialog appsAdapter;
    private LinearLayout bottomBar2;

    private int gestureTextColor, highlightTextColor;

    private AlertDialog defaultDialog;
    private ImageView clearIcon;
    private Animation dragAnim, pressAnimation;
    private LinearLayout dockLayout2;
    private RelativeLayout overlayLayout;
    private GridView appGrid;
    private View activeView, dividerView;
    private ViewGroup container, appContainer, appsHost;
    ViewGroup rootView;


    private SQLiteDatabase widgetDb;
    private SQLiteDatabase ownerDb;

    private GridPickerDialog dialogHelper;
    private View lockView2;

    private ContactEntry draggedApp = null;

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
        itemLayout.addView(name, new LinearLayout.LayoutParams(-1, -2));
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
        cellLayoutParams = imageView.getLayoutParams();
        bottomLayoutParams = new LinearLayout.LayoutParams(-1, 50);

        // The bottom block is text height plus icon height: with the defaults, 20 + 50 = 70.
        cellLayoutParams.height = imageHeight = prefs.getInt("FOLDERIMGHEIGHT", 50);
        cellLayoutParams.width = imageHeight;
        bottomLayoutParams.height = prefs.getInt("FOLDERTXTHEIGHT", 20);
        bottomLayoutParams.height += imageHeight;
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
        itemLView.setTranslationX(((LinearLayout) sourceView.getParent()).getX() + sourceView.getX());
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
        itemLView.setTranslationX(((LinearLayout) sourceView.getParent()).getX() + sourceView.getX());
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

    private class DragStartListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            checkHomeLocked();
            draggedApp = (ContactEntry) allApps.get(position);
            LinearLayout dragView = (LinearLayout) view;
            // The clip is labelled "toquick" and the pressed view is passed as local state for the
            // drop handler.
            ClipData dragData = ClipData.newPlainText("TYPE", "toquick");

            dragging = false;
            dragShadow = new View.DragShadowBuilder(dragView.getChildAt(0));

            onAppDragStart();
            // startDragAndDrop replaces startDrag from API 24.
            if (Build.VERSION.SDK_INT < 24) {
                view.startDrag(dragData, dragShadow, view, 0);
            } else {
                view.startDragAndDrop(dragData, dragShadow, view, 0);
            }


            // Returning true consumes the long press so no click follows the drag.
            return true;

        }
    }

    private void showColorNameChooser(final TextView titleView) {
        String[] options = new String[]{getString(R.string.change_clr), getString(R.string.change_name)};

        // An open chooser is dismissed first so only one is shown.
        if (appsAdapter != null) {
            appsAdapter.dismiss();
        }
        appsAdapter = (new ChoiceDialog(this, new ChoiceDialog.Listener() {
            @Override
            public void onCancel(ChoiceDialog dialog) {

            }

            @Override
            public void onItemSelected(ChoiceDialog dialog, int i2, String title2) {
                // Index 0 opens the colour picker, any other the rename dialog.
                if (i2 == 0) {
                    showColorPicker();
                } else {
                    showRenameDialog(titleView, getString(R.string.enter_name));
                }
            }
        }, options, prefs, 0, "name_clr_chooser"));
        appsAdapter.show();
    }

    private void applyIconPack(ContactEntry app) {
        // Nothing happens when icon packs are off or none is loaded yet.
        if (prefs.getBoolean("ICONPACK", false)) {
            if (AppData.iconPack == null) {
                return;
            }
            AppData.iconPack.loadIcon(app);
        }
    }

    private void selectItem(ContactEntry app, View view) {

        activeView = view;
        draggedApp = app;

        showMenuBar();
    }

    private void removeWidgetFromPanel(final String type, int id) {


        // Removing a widget from the main panel also updates the divider.
        if (type.equals("widget_main")) {
            homeAdapter.onItemSwiped(id);
            updateDividerView();
        } else {
            folderHelper.onItemSwiped(id);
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

        AppData.database.execSQL("DELETE FROM hide WHERE name=?", new Object[]{packageName});

        ownerDb.execSQL("DELETE FROM lockedapps WHERE name=?", new Object[]{packageName});

        removeSwipeByPackage(packageName);

        AppData.readDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{packageName});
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
        // colorMap must hold every letter shown, since its value is unboxed as the scroll
        // position.
        if (forward) {
            for (int index = pendingPosition; index >= 0; index--) {
                TextView letterView = (TextView) dockViews.get(index);
                if (isInRect(letterView, touchY)) {
                    letter = letterView.getText().toString();
                    if (countText != null) {
                        countText.setText(letter);
                    } else {
                        appGrid.smoothScrollToPositionFromTop(colorMap.get(letter), 0, 0);
                        break;
                    }
                } else {
                    continue;
                }
                appGrid.smoothScrollToPositionFromTop(colorMap.get(letter), 0, 0);
                return;
            }
        } else {
            int size = dockViews.size();
            for (int index = pendingPosition; index < size; index++) {
                TextView letterView = (TextView) dockViews.get(index);
                if (isInRect(letterView, touchY)) {
                    letter = letterView.getText().toString();
                    if (countText != null) {
                        countText.setText(letter);
                    } else {
                        appGrid.smoothScrollToPositionFromTop(colorMap.get(letter), 0, 0);
                        break;
                    }
                } else {
                    continue;
                }
                appGrid.smoothScrollToPositionFromTop(colorMap.get(letter), 0, 0);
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
        bottomBar2.setVisibility(isVertical ? View.VISIBLE : View.GONE);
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
                .putInt("DOCKCOLOUR", prefs.getInt("DOCKCOLOUR", 0))
                .putInt("DOCKITEMSNO", prefs.getInt("DOCKITEMSNO", 4) + 1)
                .commit();
    }

    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {
        TouchTracker() {}

        @Override
        public boolean onInterceptTouchEvent(RecyclerView e, MotionEvent v) {
            // Tracks whether a finger is down; returning false never intercepts the event.
            if (v.getAction() == MotionEvent.ACTION_UP) {
                touchActive = false;
                return false;
            }
            if (v.getAction() == MotionEvent.ACTION_DOWN) {
                touchActive = true;
            }
            return false;
        }
    }

    private class PressAnimationListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View itemView, MotionEvent event) {
            // Only the first touch animates; returning false lets the click still reach the item.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            View contentView;


            if (itemView instanceof LinearLayout) {
                // An item without an icon gets no press animation and is marked not animated.
                if (((ImageView) ((LinearLayout) itemView).getChildAt(0)).getDrawable() == null) {
                    isClickAnimated = false;
                    return false;
                } else {
                    isClickAnimated = true;
                }
                contentView = itemView;
            } else {

                // Items other than LinearLayout must be ViewGroups; their first child is animated.
                contentView = ((ViewGroup) itemView).getChildAt(0);
            }

            contentView.startAnimation(pressAnimation);

            return false;
        }
    }

}
