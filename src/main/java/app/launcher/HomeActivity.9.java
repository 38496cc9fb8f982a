package app.launcher;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import g.app.gl.al.swipe.WidgetSwipeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HomeActivity extends android.support.v4.app.FragmentActivity  implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener,
        GestureHandler.SwipeCallback, QuickActionHandler.ActionCallback, WidgetSwipeListener, OpaqueColourPicker.OpaqueColourPickerListener, ChoiceDialog.Listener
        ,YesNoDialog.DialogResultListener{
    private static boolean firstRun = true;
    private static String debugTag = "debug h";
    private GestureHandler appWidgetAdapter;
    /**
     * The index in this array is the dock position. selectQuickSlot and findEmptySlot rely on this
     * order.
     */
    private static final String[] quickKeys = {"quick1", "quick2", "quick3", "quick4", "quick5", "quick6", "quick7", "quick8"};
    private TextView titleView;
    private Runnable hideTask, afterLoad;
    private ContactEntry draggedApp = null;
    public static SharedPreferences prefs;
    private LinearLayout dockLayout2;
    private int screenWidth, screenHeight;
    private ContactEntry[] quickItems;
    private GestureLibrary gestureLibrary2;
    private int dockItemCount;
    private HashMap<String, Integer> appIndex;
    private QuickActionHandler callHelper;
    private SQLiteDatabase createDb;
    private void requestCallPhonePermission() {
        String perm = android.Manifest.permission.CALL_PHONE;
        android.support.v4.app.ActivityCompat.requestPermissions(HomeActivity.this, new String[]{perm},
                200);
    }

    private class DragStartListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            checkHomeLocked();
            draggedApp = (ContactEntry) allApps.get(position);
            ClipData data = ClipData.newPlainText("TYPE", "toquick");

            dragging = false;
            dragShadow = new View.DragShadowBuilder((((LinearLayout) view)).getChildAt(0));
            showBottomBar();
            // startDragAndDrop is used from API 24 on. The dragged view itself is passed as the
            // local state.
            if (Build.VERSION.SDK_INT < 24)
                view.startDrag(data, dragShadow, view, 0);
            else view.startDragAndDrop(data, dragShadow, view, 0);
            return true;
        }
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

    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {
        TouchTracker() {}

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // This listener only records whether a touch is in progress. Returning false never
            // claims the event.
            if (e.getAction() == MotionEvent.ACTION_UP) touchActive = false;
            else if (e.getAction() == MotionEvent.ACTION_DOWN) touchActive = true;
            return false;
        }
    }
    private void showToast(int id) {
        try {
            Toast.makeText(HomeActivity.this, getString(id), Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {}
    }

    private void addQuickShortcut(String pkg, String className) {
        callHelper.execute(pkg, className);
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
        // firstRun is static, so afterLoad runs only on the first rebuild in the process and
        // hideTask runs after that.
        runOnUiThread(firstRun ? afterLoad : hideTask);
        if (filter)
            reloadHiddenData();
        cancelLockHelper();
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
                    xx.setClassName(packageName, className);
                    startActivity(xx);
                    overridePendingTransition(R.anim.open_app_from_bottom, R.anim.stay_remain);
                } catch (ActivityNotFoundException e) {
                    removeAppData(packageName, false);
                    return;
                } catch (Exception e) {
                    filterApps2(getString(R.string.sorry_cant_launch_app));
                }
            }
        }
    }

    private void sendAccessibilityAction(int action) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With no accessibility manager, the action is not sent and a message is shown.
        if (accessibilityManager == null) filterApps2(getString(R.string.sorry));
        else {
            AccessibilityEvent event = AccessibilityEvent.obtain(2097152);
            event.setPackageName(HomeActivity.this.getPackageName());
            event.setClassName(ExpandNotificationAccessibilityService.class.getCanonicalName());
            event.setAction(action);
            event.setEnabled(true);
            accessibilityManager.sendAccessibilityEvent(event);

        }
    }

    private class PressAnimationListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View view;
                if (v instanceof LinearLayout) {
                    // An empty dock slot gets no press animation, and the click handler sees
                    // isClickAnimated as false.
                    if ((((ImageView) ((LinearLayout) v).getChildAt(0)).getDrawable() == null)) {
                        isClickAnimated = false;
                        return false;
                    }
                    isClickAnimated = true;
                    view = v;
                } else view = ((ViewGroup) v).getChildAt(0);
                view.startAnimation(pressAnimation);
                return false;
            }
            // It always returns false so that click and long-click still reach the view.
            return false;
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

    private class QuickClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Taps on empty slots do nothing.
                if ((((ImageView) ((LinearLayout) v).getChildAt(0)).getDrawable() == null)) {
                    isClickAnimated = false;
                    return;
                }
                v.clearAnimation();
                // The view tag is the row id, and columns 1 and 2 hold the package and the class.
                // Any failure here is swallowed.
                Cursor c = AppData.readDb.rawQuery("SELECT * FROM quick WHERE id=?", new String[]{v.getTag().toString()});
                if (c.getCount() > 0)
                    if (c.moveToNext()) launchApp(c.getString(1), c.getString(2));
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
    private boolean isAppVisible(String pkg, String cls) {
        // This is false only when cls is in recentPackages, pkg is hidden and showAll is off.
        return (!AppData.recentPackages.contains(cls) || !AppData.hiddenPackages.contains(pkg) || AppData.showAll);
    }
}
