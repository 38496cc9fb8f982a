package app.launcher;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.WidgetSwipeListener;
import app.gl.image.CalendarIconLoader;

import java.io.File;
import java.util.List;

public class HomeActivity extends android.support.v4.app.FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener, SwipeGestureListener.SwipeCallback, QuickActionHandler.ActionCallback, WidgetSwipeListener, OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener, YesNoDialog.DialogResultListener {
    public static SharedPreferences prefs = null;
    private static String debugTag = "debug h";
    private InfoAlert appLoader2;
    private ViewGroup appsHost;
    private ViewGroup bottomContainer;
    private List<ContactEntry> selectedApps;
    private SQLiteDatabase widgetDb;
    private SQLiteDatabase passwordDb;
    private RelativeLayout mainLayout;
    private List<View> dockViews;
    private AlertDialog alertDialog;
    private int screenWidth;
    private int screenHeight;
    private boolean dockReady;
    private boolean isDragging;
    private boolean appsColorMode = true;
    private boolean gridTouched = false;
    private String currentName;
    private ImageView backButton;
    private ViewGroup.LayoutParams layoutParams;
    private float dragStartX;
    private GestureLibrary gestureLibrary2;
    private boolean pendingRefresh;
    private boolean touchActive = false;
    private WallpaperManager wallpaperManager;
    private QuickActionHandler callHelper;
    private String folderName = "Unnamed";
    private CalendarIconLoader appLoader = new CalendarIconLoader(this);
    private DrawerLayout drawerLayout2;
    private TextView emptyText;
    private TextView headerText;
    private TextView statusText;
    private GridView appsGridView;
    private android.graphics.Rect tempRect = new android.graphics.Rect();
    private boolean destroyed;
    private boolean isClickAnimated;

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

        if (b) filterApps2(getString(R.string.hided_apps_cant_add_to_folder));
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
                requestContactsPermission2();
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
    public void onWidgetPositionChanged(final AppWidgetHostView host, final String panel, final int index, final int top, final int height, final int widgetWidth) {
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
                            String packageName = cursor.getString(4);
                            cursor.close();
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
        this.dockReady = this.dragStartX >= y;

        // The menu is horizontally centred, shifted left by 22 dp. Menus for drawer widgets are
        // also shifted right by the widget width.
        int x = this.screenWidth / 2 - this.dpToPx(22);
        if (panel.equals("widget_drawer")) {
            x += widgetWidth;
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

        Drawable resizeIcon = this.appLoader.loadDrawable(R.drawable.resize_widget);
        // setCompoundDrawables uses the bounds as given, so each icon needs setBounds first or it
        // draws empty. Icons are tinted black on the white theme and white otherwise.
        resizeIcon.setBounds(0, 0, resizeIcon.getIntrinsicWidth(), resizeIcon.getIntrinsicHeight());
        resizeIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        ((Button) this.findViewById(R.id.resize_widget)).setCompoundDrawables(resizeIcon, null, null, null);

        Drawable infoIcon = this.appLoader.loadDrawable(R.drawable.ic_info_black_18dp_pref);
        infoIcon.setBounds(0, 0, infoIcon.getIntrinsicWidth(), infoIcon.getIntrinsicHeight());
        infoIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        ((Button) this.findViewById(R.id.info_widget)).setCompoundDrawables(infoIcon, null, null, null);

        Drawable removeIcon = this.appLoader.loadDrawable(R.drawable.ic_clear_round_18_dp);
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
            if (!isAppsDrawerOpen() || hasExtraChildren()) return;
            if (drawerLayout2.e(GravityCompat.END)) return;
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
            updateAppsColor();
        } else {
            this.statusText.setTextColor(color);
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
        ShortcutEntry item;
        // Only the first item whose name equals the folder id is removed.
        for (int i = 0; i < listSize; i++) {
            item = AppData.items.get(i);
            if (item.name.equals(folderName1)) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex > -1) AppData.items.remove(foundIndex);

        // The folder icon is rebuilt so it reflects the new contents before the views reload.
        ContactEntry folderEntry = findAppEntry(folderName1, "g.glauncher.folder");
        folderEntry.appIcon = new FolderIconBuilder().getFolderIcon(folderName1, this).icon;
        folderEntry.icon = folderEntry.appIcon;
        reloadQuietly();
        rebuildAppList(false);
        reinitLayout();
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
        // goes to filterApps2.
        if (message.equals(getString(R.string.without_write_system_ht)) || message.equals(getString(R.string.cant_modify_ht_try_manual))) {
            appLoader2.showMessage(message, new InfoAlert.Callback() {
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
                    callHelper.openTetherSettings();
                }
            });
        } else {
            filterApps2(message);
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
                    reloadQuietly();
                    findAppEntry(AppData.currentTag, "g.glauncher.folder").displayName = folderName;
                    renameGestureEntries();
                    resetSelectionState();
                    alertDialog.cancel();
                }
            }
        });

        alertDialog.show();
    }

    private class TouchFlagListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Flags are set on ACTION_DOWN only. Returning false lets the view handle the touch as
            // usual. Any view other than the two listed sets destroyed, which stops wallpaper
            // taps.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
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

    private class DragStartListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            checkHomeLocked();

            draggedApp = allApps.get(position);
            LinearLayout linearLayout = (LinearLayout) view;
            // The "toquick" clip text and the dragged view, passed as local state, identify this
            // drag to drop targets.
            ClipData dragData = ClipData.newPlainText("TYPE", "toquick");
            dragging = false;
            // The shadow is built from the cell's first child, not the whole cell.
            dragShadow = new View.DragShadowBuilder(linearLayout.getChildAt(0));
            showBottomBar();

            // startDragAndDrop exists from API 24. Older versions use startDrag with the same
            // arguments.
            if (Build.VERSION.SDK_INT < 24) {
                view.startDrag(dragData, dragShadow, view, 0);
            } else {
                view.startDragAndDrop(dragData, dragShadow, view, 0);
            }
            // Returning true consumes the long-click so no normal click follows.
            return true;
        }
    }

    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {
        TouchTracker() {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            // touchActive stays true from ACTION_DOWN to ACTION_UP, which blocks wallpaper taps in
            // between. Returning false never intercepts the event.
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

    private class PressAnimationListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) return false;

            if (view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) view;
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                // Cells without an icon drawable are not animated, and isClickAnimated is cleared.
                if (imageView.getDrawable() == null) {
                    isClickAnimated = false;
                    return false;
                }
                isClickAnimated = true;
            } else {
                // Views that are not LinearLayouts animate their first child, so they must be
                // ViewGroups.
                view = ((ViewGroup) view).getChildAt(0);
            }

            view.startAnimation(pressAnimation);
            return false;
        }
    }
}
