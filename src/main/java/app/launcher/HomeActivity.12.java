package app.launcher;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import g.app.gl.pattern.MaterialLockView;
import g.app.gl.al.swipe.WidgetSwipeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen activity. It shows the app grid, turns gesture strings into launches or searches,
 * and puts the owner's pattern or PIN lock over the layout.
 */
public class HomeActivity extends android.support.v4.app.FragmentActivity implements GestureOverlayView.OnGesturePerformedListener,
        View.OnTouchListener, SwipeGestureListener.SwipeCallback, app.launcher.ActionCallback, WidgetSwipeListener,
        g.app.gl.al.clrpicker.OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener,
        ConfirmDialog.DialogResultListener {

    private static String TAG = "debug h";
    public static SharedPreferences prefs;

    private ImageView appsListImage;
    private SQLiteDatabase passwordDb;
    private SQLiteDatabase ownerDb;
    private ArrayList<ContactEntry>[] appLists;
    private List<ContactEntry> appList;
    private boolean isSearching;
    private SQLiteDatabase widgetDb;
    private AlertDialog alertDialog;
    private boolean searchConfirmed;
    private TextView codeField;
    private String currentName;
    private ChoiceDialog appsAdapter;
    private boolean isFolderOpen;
    private MaterialLockView lockView;
    private List<ContactEntry> selectedApps;
    private RelativeLayout mainLayout;
    private GridView appGrid;
    private int hintColor;
    private TextView titleView;
    private alocc callHelper;
    private View lockView2;
    private ViewGroup container;
    private SwipeGestureListener appWidgetAdapter;
    private List<ContactEntry> allApps;
    private GestureLibrary gestureLibrary2;
    private GestureOverlayView gestureOverlay;
    private int screenWidth;
    private int screenHeight;
    private ViewGroup speedList;
    private String searchQuery;

    // Remembers which kind of view received the last touch-down.
    private class TouchSourceListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only touch-down is recorded. Returning false leaves the event to the view's own
            // handlers.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int id = view.getId();
                if (id == R.id.img_profile) {
                    profileTouched = true;
                } else if (id == R.id.mainGridView) {
                    gridTouched = true;
                } else {
                    otherTouched = true;
                }
            }
            return false;
        }
    }

    private class DragStartListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View clickedView, int position, long id) {
            checkHomeLocked();
                // The position indexes allApps, so the grid must show allApps in the same order.
                draggedApp = allApps.get(position);
                LinearLayout vll = (LinearLayout) clickedView;
                // This label marks the drag as coming from the grid toward the quick bar.
                ClipData data = ClipData.newPlainText("TYPE","toquick");

                dragging = false;
                dragShadow = new View.DragShadowBuilder(vll.getChildAt(0));
                showBottomBar();
                // startDragAndDrop replaces startDrag from API 24. Both pass the pressed view as
                // local state.
                if (Build.VERSION.SDK_INT < 24){
                    clickedView.startDrag(data, dragShadow, clickedView, 0);
                }else{
                    clickedView.startDragAndDrop(data, dragShadow, clickedView, 0);
                }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    private class ListTouchListener extends RecyclerView.SimpleOnItemTouchListener {
        ListTouchListener() {}

        @Override
        public boolean onInterceptTouchEvent(RecyclerView list, MotionEvent event) {
            // The flag is cleared only on ACTION_UP, so a cancelled gesture leaves it set.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listTouched = false;
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listTouched = true;
            }
            return false;
        }
    }

    private class PressAnimationListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // A cell with an empty icon slot is not animated, and isClickAnimated records that.
            // Any other view must be a ViewGroup, and its first child is animated.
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

    private class QuickClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            try {
                if (((ImageView) ((LinearLayout) view).getChildAt(0)).getDrawable() == null) {
                    isClickAnimated = false;
                } else {
                    view.clearAnimation();
                    // The view's tag holds the quick row id. Columns 1 and 2 are the package and
                    // activity.
                    Cursor quickCursor = AppData.readDb.rawQuery("SELECT * FROM quick WHERE id='" + view.getTag().toString() + "'", null);
                    if (quickCursor.getCount() > 0 && quickCursor.moveToNext()) {
                        String packageName = quickCursor.getString(1);
                        String activity = quickCursor.getString(2);
                        launchApp(packageName, activity);
                    }
                    quickCursor.close();
                }
            }catch (Exception e){
                return;
            }
        }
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
                    AppData.readDb.execSQL("DELETE FROM quick WHERE pname='" + packageName + "'");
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
            reloadQuietly();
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
            searchOutput = filterApps(value);
        } else {
            searchOutput = filterContacts(value);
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
            showAppsByPrefix(searchOutput);
        } catch (Exception e) {
            return;
        }
    }

    private void refreshLayout2() {
        // Dropping the reference keeps the lock overlay from being removed again.
        lockView2 = null;
        updateUserHeader();
        // Shortcuts are removed before they are added, so repeated refreshes never duplicate them.
        // Only the owner view (showAll) lists them.
        AppData.favorites.removeAll(AppData.allShortcuts);
        if (AppData.showAll) AppData.favorites.addAll(AppData.allShortcuts);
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
                try {callHelper.releaseTorchIfDone(); } catch (Exception e) {}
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
                    launchIntentUri(data);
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
                if (appsAdapter != null) appsAdapter.dismiss();
                appsAdapter = new ChoiceDialog(this, new ChoiceDialog.Listener() {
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
                appsAdapter.setDismissListener(new DialogInterface.OnDismissListener() {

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
                appsAdapter.show();
                // Without a choice within a second, the app is opened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (appsAdapter != null) {
                                searchConfirmed = true;
                                appsAdapter.dismiss();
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
            refreshLayout2();
            passwordCursor.close();
        } else {
            while (passwordCursor.moveToNext()){
                // Column 1 is stored as currentName for the lock check.
                isFolderOpen = passwordCursor.getInt(0) != 0;
                currentName = passwordCursor.getString(1);
            }
            passwordCursor.close();
            passwordDb.close();
            if (isFolderOpen){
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
        if (lockView2 != null && lockView2.getParent()!= null) mainLayout.removeView(lockView2);
        lockView2 = this.getLayoutInflater().inflate(R.layout.hopen_pattern,null,false);
        // -1 is MATCH_PARENT in both directions, so the lock covers the whole layout.
        mainLayout.addView(lockView2,new RelativeLayout.LayoutParams(-1,-1));
        lockView2.findViewById(R.id.hopenImageView).setVisibility(View.GONE);
        TextView msgTxt = (TextView) lockView2.findViewById(R.id.msgpass);
        String msgText = String.format(getString(R.string.draw_pattern_for_owner),prefs.getString("OWNERNAME",getString(R.string.owner)));
        msgTxt.setText(msgText);
        applyLockMargin((View) lockView2.findViewById(R.id.pattern));
        lockView = (MaterialLockView) lockView2.findViewById(R.id.pattern);
        lockView.setInStealthMode(prefs.getBoolean("HIDEPATTERN",false));
        lockView.setTactileFeedbackEnabled(prefs.getBoolean("VIBRATEPATTERN",false));
        // THEME 0 is the light theme, and any other value is treated as dark.
        boolean isLightTheme = prefs.getInt("THEME",0)==0;
        hintColor = isLightTheme ? Color.BLACK : Color.WHITE;
        lockView2.findViewById(R.id.hopen_clr_hlder).setBackgroundColor(isLightTheme ? 0xFFF9F9F9 : 0xFF363636);
        lockView.setCircleclr(hintColor);
        msgTxt.setTextColor(hintColor);
        lockView.setOnPatternListener(patternListener);
    }

    private void showCreateFolderDialog(String title) {
        android.app.AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, prefs.getInt("DALERTTHEME", 5));
        View alertLayout = getLayoutInflater().inflate(R.layout.alert_dialog_for_name, null, false);
        boolean isDarkTheme = prefs.getInt("THEME", 0) == 1;
        int textColor = getColorCompat(isDarkTheme ? R.color.txt_black_backgrnd : R.color.txt_white_backgrnd);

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
                reloadQuietly();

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
        if (lockView2 != null && lockView2.getParent() != null) mainLayout.removeView(lockView2);
        lockView2 = this.getLayoutInflater().inflate(R.layout.hopen, null, false);
        mainLayout.addView(lockView2, new RelativeLayout.LayoutParams(-1, -1));
        codeField = (TextView) lockView2.findViewById(R.id.textPassword);
        applyLockMargin((View) lockView2.findViewById(R.id.pattern));
        lockView2.findViewById(R.id.hopenImageView).setVisibility(View.GONE);

        TextView msgTxt = lockView2.findViewById(R.id.msgpass);
        String messageText = String.format(getString(R.string.enter_pin_for_owner), prefs.getString("OWNERNAME", getString(R.string.owner)));
        msgTxt.setText(messageText);

        Button button0 = lockView2.findViewById(R.id.button0);
        Button button1 = lockView2.findViewById(R.id.button1);
        Button button2 = lockView2.findViewById(R.id.button2);
        Button button3 = lockView2.findViewById(R.id.button3);
        Button button4 = lockView2.findViewById(R.id.button4);
        Button button5 = lockView2.findViewById(R.id.button5);
        Button button6 = lockView2.findViewById(R.id.button6);
        Button button7 = lockView2.findViewById(R.id.button7);
        Button button8 = lockView2.findViewById(R.id.button8);
        Button button9 = lockView2.findViewById(R.id.button9);
        ImageButton buttonCLR = lockView2.findViewById(R.id.buttonC);
        ImageButton buttonBack = lockView2.findViewById(R.id.buttonB);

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
        lockView2.findViewById(R.id.hopen_clr_hlder).setBackgroundColor(isLightTheme ? 0xFFF9F9F9 : 0xFF363636);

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
}
