/*
 * Shows the apps listed in AppData.hiddenApps in a grid, behind an optional four-digit PIN or
 * pattern read from PasswordDB. With the "TOHIDE" extra it instead hides the entries queued in
 * AppData.appsToHide once unlocked, then closes. onCreate loads the stored secret and calls
 * showLockScreen, which picks one of three paths: hide at once, show the grid through setupHideUi,
 * or show a lock layout whose correct entry reaches checkPassword. Hiding writes rows to the
 * HideDB table hide, removes folder memberships in AppData.writeDb and moves entries from
 * AppData.favorites to AppData.hiddenApps; unhiding reverses this. The static activeCallback lets
 * other code ask a live instance to refresh or close, and the dirty flag makes onDestroy flush
 * AppData.eventRouter.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import g.app.gl.pattern.MaterialLockView;
import g.app.gl.widget.listener.ItemClickListener;
import g.app.gl.widget.listener.ItemLongClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Lists hidden apps behind an optional PIN or pattern. With the "TOHIDE" extra it instead hides
 * the queued apps in AppData.appsToHide once unlocked, then closes.
 */
public class hided extends Activity implements View.OnClickListener, ItemClickListener.ClickHandler, ItemLongClickListener.LongClickHandler, YesNoDialog.DialogResultListener {
    /**
     * Wrappers for the grid cells highlighted in selection mode, so clearSelection can strip their
     * backgrounds. The list is static and is replaced with a fresh one each time a long press
     * starts selection mode.
     */
    private static List<SelectedItem> selectedHolders;
    /**
     * Set by setupHideUi and cleared in onStop and onDestroy. While it is null, notifyRefresh and
     * notifyClose do nothing.
     */
    private static Callback activeCallback;
    /**
     * HideDB holds one row per hidden package/class pair. It is opened in onCreate and closed in
     * onDestroy, together with swipeDb.
     */
    private SQLiteDatabase hideDb;
    private SQLiteDatabase swipeDb;

    /**
     * An empty string means no lock is set, so the grid or the hide step runs without asking.
     * Otherwise it holds the second column of the passwordhide row.
     */
    private String savedPassword = "";
    /**
     * Holds the digits typed so far or the pattern string. It is reset to "" after every check.
     */
    private String enteredPassword;

    private TextView passwordView;
    /**
     * True when the first column of the passwordhide row is non-zero, which selects the pattern
     * layout instead of the keypad.
     */
    private boolean usePattern;

    /**
     * Set by any hide or unhide pass, so onDestroy knows to flush AppData.eventRouter.
     */
    private boolean dirty = false;
    private boolean darkTheme = false;
    private boolean selectionMode = false;

    /**
     * 0 means the shared cell layout params are not yet computed. The first cell inflated after
     * that calls setupIconLayout, which sets it to 1. initPackageManager and onCreate reset it to
     * 0.
     */
    private int layoutMode;

    private PackageManager packageManager;

    private GridView gridView;
    private View dragOpView;

    private View otherView;

    private boolean toHide = false;
    private String pkgName;

    /**
     * Taken from the first inflated cell and then applied to every cell, so all cells share one
     * size.
     */
    private ViewGroup.LayoutParams imageParams;
    private ViewGroup.LayoutParams labelParams;
    private LinearLayout.LayoutParams rowParams;

    private YesNoDialog unhideDialog;
    private List<ContactEntry> selectedApps;
    private ChoiceDialog advancedDialog;

    private ForgotPasswordDialog recoveryDialog;
    private MaterialLockView patternView;

    /**
     * Converts density-independent pixels with the display density and truncates. For example, 10
     * dp at density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    /**
     * Removes a queued folder and hides its contents. First it collects each parent folder id that
     * lists this folder as an entry, deletes those entries and lets unhideFolder rebuild or drop
     * each parent. Next it hides the member apps, deletes and recurses into subfolders, and then
     * clears the folder's own rows, swipes, quick entry, favorites and items entry and gesture
     * entries.
     */
    private void deleteFolder(String folderName) {
        // Column 0 of folderapps is the containing folder id, column 1 the entry's package and
        // column 2 its class, as the deletes below use them. This query finds the folders that
        // contain folderName as an entry.
        String query = "SELECT * FROM folderapps WHERE cname='g.glauncher.folder' AND pname=?";
        Cursor fc = AppData.writeDb.rawQuery(query, new String[]{folderName});
        // The counter i is reused further down as the search index into AppData.items.
        int i = 0;
        ArrayList folderApps = new ArrayList();

        while(fc.moveToNext()) {
            folderApps.add(fc.getString(0));
        }

        fc.close();
        AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname=?", new Object[]{folderName});
        Iterator appIter = folderApps.iterator();

        while(appIter.hasNext()) {
            String str = (String)appIter.next();
            this.unhideFolder(str);
        }

        this.hideFolderApps(folderName);
        // Nested folders are the rows inside this folder whose class is the folder marker and
        // whose package is not the folder itself. Each row is deleted here and its folder is then
        // removed recursively.
        query = "SELECT * FROM folderapps WHERE id=? AND cname='g.glauncher.folder' AND pname!=?";
        fc = AppData.writeDb.rawQuery(query, new String[]{folderName, folderName});
        ArrayList subFolders = new ArrayList();

        while(fc.moveToNext()) {
            AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=? AND pname=?", new Object[]{folderName, fc.getString(1)});
            subFolders.add(fc.getString(1));
        }

        fc.close();

        for(int i1 = 0; i1 < subFolders.size(); ++i1) {
            this.deleteFolder((String)subFolders.get(i1));
        }

        AppData.writeDb.execSQL("DELETE FROM folder WHERE id=?", new Object[]{folderName});
        this.removeSwipes(folderName);
        AppData.viewDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{folderName});
        AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=?", new Object[]{folderName});
        ContactEntry item = this.findApp(folderName, "g.glauncher.folder");
        AppData.favorites.remove(item);
        int size = AppData.items.size();

        // Linear search for the item whose key equals folderName. For keys [a, f, b] and
        // folderName f, i stops at 1 and that entry is removed. If no key matches, i ends at size
        // and becomes -1, so nothing is removed.
        while(i < size && !AppData.items.get(i).key.equals(folderName)) {
            ++i;
        }

        if(i >= size) {
            i = -1;
        }

        if(i > -1) {
            AppData.items.remove(i);
        }

        HomeActivity.cleanGestureEntries(this, folderName);
        // The count drops once for each folder removed, including every nested folder removed by
        // the recursion.
        --AppData.itemCount;
    }

    /**
     * Hides every non-folder member of folderName. Each app gets a fresh hide row, loses its
     * folder memberships and moves its favorites entry into hiddenApps. Apps without a favorites
     * entry are only hidden in the database.
     */
    private void hideFolderApps(String folderName) {
        String query = "SELECT * FROM folderapps WHERE id=? AND cname!='g.glauncher.folder'";
        Cursor fc = AppData.writeDb.rawQuery(query, new String[]{folderName});

        while(fc.moveToNext()) {
            // Deleting before inserting keeps exactly one hide row per package/class pair, even
            // when the app was already hidden.
            this.hideDb.execSQL("DELETE FROM hide WHERE name=? AND cla=?", new Object[]{fc.getString(1), fc.getString(2)});
            this.hideDb.execSQL("INSERT INTO hide VALUES(?,?);", new Object[]{fc.getString(1), fc.getString(2)});
            // This delete matches on package and class only, so it drops the app's membership in
            // every folder, not just in folderName.
            AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname=? AND cname=?", new Object[]{fc.getString(1), fc.getString(2)});
            ContactEntry actualItem = this.findApp(fc.getString(1), fc.getString(2));
            if(actualItem != null) {
                // Removing before adding keeps the entry from appearing twice in hiddenApps.
                if(!this.isHidden(actualItem.number, actualItem.source)) {
                    AppData.hiddenApps.remove(actualItem);
                    AppData.hiddenApps.add(actualItem);
                }

                // With showAll set, hidden apps stay in the favorites list, and only hiddenApps
                // changes.
                if(!AppData.showAll) {
                    AppData.favorites.remove(actualItem);
                }
            }
        }

        fc.close();
    }

    /**
     * Lets code outside the activity ask the open instance to rebuild or close. Any exception
     * thrown by the callback is swallowed.
     */
    public static void notifyRefresh() {
        try {
            if(activeCallback != null) {
                activeCallback.onRefresh();
            }
        } catch (Exception e) {
        }

    }

    public static void notifyClose() {
        try {
            if(activeCallback != null) {
                activeCallback.onClose();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Matches on both package (number) and class (source). It returns true at the first match and
     * false once the iterator runs out, including when the list is empty.
     */
    private boolean isHidden(String pName, String cName) {
        Iterator it = AppData.hiddenApps.iterator();

        ContactEntry item;
        do {
            if(!it.hasNext()) {
                return false;
            }

            item = (ContactEntry)it.next();
        } while(!item.number.equals(pName) || !item.source.equals(cName));

        return true;
    }

    private void addBottomMargin(View linearLayout) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        params.bottomMargin = this.dpToPx(10);
        linearLayout.setLayoutParams(params);
    }

    /**
     * Sizes the cells from the HIDEDIMGHEIGHT and HIDEDTXTHEIGHT preferences, taken as raw pixels.
     * With the defaults 50 and 20 the icon becomes 50 by 50 and the row becomes 70 high. The label
     * keeps the params it was inflated with.
     */
    private void setupIconLayout(ImageView icon, TextView label) {
        this.layoutMode = 1;
        this.imageParams = icon.getLayoutParams();
        this.labelParams = label.getLayoutParams();
        this.rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
        int oldImageSize = HomeActivity.prefs.getInt("HIDEDIMGHEIGHT", 50);
        int oldLabelHeight = HomeActivity.prefs.getInt("HIDEDTXTHEIGHT", 20);
        this.imageParams.height = oldImageSize;
        // The initial height of 50 passed to the constructor is overwritten here, so only the
        // preference values count.
        this.rowParams.height = oldLabelHeight;
        this.rowParams.height = this.rowParams.height + this.imageParams.height;
        this.imageParams.width = this.imageParams.height;
    }

    /**
     * Searches AppData.favorites by package and class and returns null when nothing matches.
     */
    private ContactEntry findApp(String pName, String cName) {
        Iterator it = AppData.favorites.iterator();

        ContactEntry item;
        do {
            if(!it.hasNext()) {
                return null;
            }

            item = (ContactEntry)it.next();
        } while(!item.number.equals(pName) || !item.source.equals(cName));

        return item;
    }

    /**
     * Deletes every swipe row bound to pName. The first column of each row names a preference pair
     * that resetSwipe sets back to "None".
     */
    private void removeSwipes(String pName) {
        String query = "SELECT * FROM swipe WHERE pname=?";
        Cursor c = this.swipeDb.rawQuery(query, new String[]{pName});
        if(c.getCount() > 0) {
            this.swipeDb.execSQL("DELETE FROM swipe WHERE pname=?", new Object[]{pName});

            while(c.moveToNext()) {
                this.resetSwipe(c.getString(0));
            }

            c.close();
        } else {
            c.close();
        }

    }

    /**
     * Resetting layoutMode here makes the next grid build recompute the shared cell params.
     */
    private void initPackageManager() {
        this.packageManager = this.getPackageManager();
        this.layoutMode = 0;
    }

    /**
     * Refreshes a folder after an entry has left it, and returns true only when the folder was
     * deleted. An empty folder is removed completely, and every folder that contained it is then
     * processed the same way. A non-empty folder has its icon rebuilt, and its parents are walked
     * so that their icons are rebuilt too.
     */
    private boolean unhideFolder(String folderName) {
        String query = "SELECT * FROM folderapps WHERE id=?";
        Cursor fc = AppData.writeDb.rawQuery(query, new String[]{folderName});
        // No rows with this id means the folder has no members left, so every trace of it goes:
        // gestures, memberships, swipes, folder row, quick entry, favorites and items entries.
        if(fc.getCount() < 1) {
            fc.close();
            HomeActivity.cleanGestureEntries(this, folderName);
            query = "SELECT * FROM folderapps WHERE pname=?";
            Cursor appsCursor = AppData.writeDb.rawQuery(query, new String[]{folderName});
            ArrayList folderApps = new ArrayList();

            while(appsCursor.moveToNext()) {
                folderApps.add(appsCursor.getString(0));
            }

            appsCursor.close();
            AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname=?", new Object[]{folderName});
            AppData.writeDb.execSQL("DELETE FROM folderapps WHERE id=?", new Object[]{folderName});
            this.removeSwipes(folderName);
            AppData.writeDb.execSQL("DELETE FROM folder WHERE id=?", new Object[]{folderName});
            AppData.viewDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{folderName});
            ContactEntry folderItem = this.findApp(folderName, "g.glauncher.folder");
            AppData.favorites.remove(folderItem);
            int index = 0;
            int size = AppData.items.size();

            while(index < size && !AppData.items.get(index).key.equals(folderName)) {
                ++index;
            }

            if(index >= size) {
                index = -1;
            }

            if(index > -1) {
                AppData.items.remove(index);
            }

            // Each parent has lost this folder as an entry, so each one is checked again. This may
            // cascade upward through empty parents.
            Iterator appIter = folderApps.iterator();

            while(appIter.hasNext()) {
                String appName = (String)appIter.next();
                this.unhideFolder(appName);
            }

            return true;
        } else {
            // The folder's AppData.items entry is removed even though the folder itself stays.
            int index = 0;
            int size = AppData.items.size();

            while(index < size && !AppData.items.get(index).key.equals(folderName)) {
                ++index;
            }

            if(index >= size) {
                index = -1;
            }

            if(index > -1) {
                AppData.items.remove(index);
            }

            ContactEntry folderItem = this.findApp(folderName, "g.glauncher.folder");
            // The icon is rebuilt from the folder's current contents, and the same drawable is
            // used as appIcon.
            folderItem.icon = (new FolderIconBuilder()).getFolderIcon(folderName, this).icon;
            folderItem.appIcon = folderItem.icon;
            query = "SELECT * FROM folderapps WHERE pname=?";
            Cursor appsCursor = AppData.writeDb.rawQuery(query, new String[]{folderName});
            ArrayList folderApps = new ArrayList();

            while(appsCursor.moveToNext()) {
                folderApps.add(appsCursor.getString(0));
            }

            appsCursor.close();
            Iterator appIter = folderApps.iterator();

            while(appIter.hasNext()) {
                String appName = (String)appIter.next();
                this.unhideFolder(appName);
            }

            fc.close();
            return false;
        }
    }

    /**
     * Sets the static password.recoveryVerified flag before starting the password screen with the
     * "forgotted" extra, so the recovery path can be opened without the old secret.
     */
    private void openPasswordRecovery() {
        Intent i = new Intent(this, password.class);
        Bundle b = new Bundle();
        b.putString("forgotted", "opened");
        i.putExtras(b);
        password.recoveryVerified = true;
        this.startActivity(i);
    }

    /**
     * Uses the keypad layout. The ten digit buttons and the clear and back buttons all route to
     * onClick.
     */
    private void showSimpleLockLayout() {
        this.setContentView(R.layout.hopen);
        passwordView = (TextView) findViewById(R.id.textPassword);
        addBottomMargin(findViewById(R.id.pattern));
        findViewById(R.id.button0).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.buttonC).setOnClickListener(this);
        findViewById(R.id.buttonB).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.buttonB)).setColorFilter(this.darkTheme?Color.WHITE:Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        ((ImageButton)findViewById(R.id.buttonC)).setColorFilter(this.darkTheme?Color.WHITE:Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        // A THEME value of 0 counts as light. This matches the check in onCreate, where 1 means
        // dark.
        boolean lightTheme = HomeActivity.prefs.getInt("THEME", 0) == 0;
        findViewById(R.id.hopen).setBackgroundColor(lightTheme?-394759:-13224394);
        GradientDrawable tshadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-32768, Color.TRANSPARENT});
        findViewById(R.id.hopen_clr_hlder).setBackground(tshadow);
        ((TextView)findViewById(R.id.forgotpin)).setTextColor(Color.WHITE);
    }

    private void showPatternLayout() {
        this.setContentView(R.layout.hopen_pattern);
        this.patternView = (MaterialLockView)this.findViewById(R.id.pattern);
        this.addBottomMargin(this.patternView);
        MaterialLockView lockView = this.patternView;
        SharedPreferences prefs = HomeActivity.prefs;
        lockView.setInStealthMode(prefs.getBoolean("HIDEPATTERN", false));
        this.patternView.setTactileFeedbackEnabled(HomeActivity.prefs.getBoolean("VIBRATEPATTERN", true));
        boolean lightTheme = HomeActivity.prefs.getInt("THEME", 0) == 0;
        this.findViewById(R.id.hopen_pattern).setBackgroundColor(lightTheme?-394759:-13224394);
        this.patternView.setCircleclr(lightTheme?Color.BLACK:Color.WHITE);
        GradientDrawable tshadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-32768, Color.TRANSPARENT});
        this.findViewById(R.id.hopen_clr_hlder).setBackground(tshadow);
        ((TextView)this.findViewById(R.id.forgotpin)).setTextColor(Color.WHITE);
        this.patternView.setOnPatternListener(this.patternListener);
    }

    /**
     * Compares the entry with savedPassword. On a match in hide mode, it hides the queue and then
     * calls onBackPressed, which finishes because dragOpView is still null on the lock layout. On
     * a match in view mode, setupHideUi replaces the lock layout with the grid. On a mismatch it
     * shows an error, may vibrate, and resets the input 200 ms later.
     */
    private void checkPassword() {
        if(this.savedPassword.equals(this.enteredPassword)) {
            if(!this.usePattern) {
                this.passwordView.setText("");
            }

            this.enteredPassword = "";
            if(this.toHide) {
                this.hidePendingApps();
                this.onBackPressed();
            } else {
                this.setupHideUi();
            }

        } else {
            if(!this.usePattern) {
                this.passwordView.setTextColor(Color.RED);
                this.passwordView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.errorpassword));
            } else {
                this.patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
            }

            try {
                // A missing VIBRATEPATTERN counts as false here, while showPatternLayout defaults
                // the same key to true for tactile feedback.
                boolean vibrate = HomeActivity.prefs.getBoolean("VIBRATEPATTERN", false);
                if(vibrate) {
                    Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200L);
                }

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!hided.this.usePattern) {
                            hided.this.passwordView.setText("");
                            hided.this.passwordView.setTextColor(hided.this.darkTheme?Color.WHITE:Color.BLACK);
                        } else {
                            hided.this.patternView.clearPattern();
                        }

                    }
                }, 200L);
            } catch (Exception e) {
                // If the vibrator or handler throws, the input is reset at once instead of after
                // the delay.
                if(!this.usePattern) {
                    this.passwordView.setText("");
                    this.passwordView.setTextColor(this.darkTheme?Color.WHITE:Color.BLACK);
                } else {
                    this.patternView.clearPattern();
                }
            }

            this.enteredPassword = "";
        }
    }

    /**
     * Closes any open dialog and asks for confirmation. The answer comes back through onResult
     * with the identifier "unhide_all".
     */
    private void unhideAll() {
        this.dismissPopups();
        this.unhideDialog = new YesNoDialog(this, this, this.getString(R.string.unhide_all), this.getString(R.string.are_you_sure), "unhide_all", HomeActivity.prefs);
        this.unhideDialog.show();
    }


    private void resetSwipe(String pName) {
        // Each swipe binding is stored as two preferences, pName and pName + "cna", and both are
        // set to "None".
        HomeActivity.prefs.edit().putString(pName, "None").putString(pName + "cna", "None").apply();
    }

    private void showLockScreen() {
        if(toHide) {
            unlockAndHide();
        }
        else {
            showHideScreen();
        }
    }

    /**
     * With no stored secret the queue is hidden at once and the activity closes. If hiding throws,
     * a toast is shown and the activity still closes.
     */
    private void unlockAndHide() {
        if (savedPassword.equals("")) {
            try {
                hidePendingApps();
            } catch (Exception e) {
                showToast(getString(R.string.cant_hide_apps));
            }
            onBackPressed();
        }
        else {
            showPasswordScreen();
        }
    }

    /**
     * Without a stored secret the grid opens directly. Otherwise the lock layout comes first, and
     * checkPassword opens the grid later.
     */
    private void showHideScreen() {
        if (savedPassword.equals("")) {
            setupHideUi();
        }
        else {
            showPasswordScreen();
        }
    }

    private void showPasswordScreen() {
        if (usePattern) {
            showPatternLayout();
        } else {
            showSimpleLockLayout();
        }
    }

    // hides the apps and folders queued for hiding, then sorts the hidden list
    private void hidePendingApps() {
        // AppData.appsToHide is the queue. Null or empty means nothing to do, and dirty stays false.
        if (AppData.appsToHide != null) {
            if (AppData.appsToHide.size() < 1) {
                return;
            }
            for (ContactEntry item : AppData.appsToHide) {
                dirty = true;
                // Folder entries are handed to deleteFolder, which hides the folder's apps and
                // removes the folder itself. The rest of the loop body is skipped for them.
                if (item.source.equals("g.glauncher.folder")) {
                    deleteFolder(item.number);
                    continue;
                }
                // Delete and insert keep a single hide row for the pair.
                hideDb.execSQL("DELETE FROM hide WHERE name=? AND cla=?", new Object[]{item.number, item.source});
                hideDb.execSQL("INSERT INTO hide VALUES(?,?);", new Object[]{item.number, item.source});
                if (!isHidden(item.number, item.source)) {
                    AppData.hiddenApps.remove(item);
                    AppData.hiddenApps.add(item);
                }
                if (!AppData.showAll) {
                    AppData.favorites.remove(item);
                }
                // Finds each folder that lists this app, removes the memberships, and then lets
                // unhideFolder drop each folder that is now empty or rebuild its icon.
                Cursor fc = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE cname=? AND pname=?", new String[]{item.source, item.number});
                ArrayList folderIds = new ArrayList();
                while (fc.moveToNext()) {
                    folderIds.add(fc.getString(0));
                }
                fc.close();
                AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname=? AND cname=?", new Object[]{item.number, item.source});
                Iterator idIter = folderIds.iterator();
                while (idIter.hasNext()) {
                    String folderId = (String) idIter.next();
                    unhideFolder(folderId);
                }
            }
            // Clearing the queue makes a second call a no-op. onDestroy clears it again as well.
            AppData.appsToHide = null;
            // Sorts by display name ignoring case, so "beta" comes before "Camera".
            Collections.sort(AppData.hiddenApps, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return this.compareByLabel((ContactEntry)o1, (ContactEntry)o2);
                }

                private int compareByLabel(ContactEntry item1, ContactEntry item2) {
                    return item1.displayName.compareToIgnoreCase(item2.displayName);
                }
            });
        }
    }

    /**
     * Builds a new adapter over AppData.hiddenApps on every call. It sets no adapter when the list
     * is empty, so the grid shows nothing.
     */
    private void setupGrid() {
        this.gridView = (GridView)this.findViewById(R.id.hiapps_list);
        this.gridView.setNumColumns(HomeActivity.prefs.getInt("HIDEDCLNNO", 4));
        this.gridView.setAdapter(AppData.hiddenApps.size() < 1 ? null : new ArrayAdapter<ContactEntry>(this, R.layout.hlist_item, AppData.hiddenApps) {
            // Each position gets its own view type, and the type count equals the item count. A
            // recycled view handed to getView therefore always belongs to the same position, which
            // is why the cell is only filled when view is null. With 3 hidden apps there are 3
            // types.
            @Override
            public int getItemViewType(int position) {
                return position;
            }

            private RelativeLayout itemLayout;
            private ImageView iconView;
            private TextView labelView;

            @Override
            public int getViewTypeCount() {
                return this.getCount();
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.hlist_item, null, false);
                    itemLayout = (RelativeLayout) view.findViewById(R.id.hiitems);
                    iconView = (ImageView) view.findViewById(R.id.hiitem_app_icon);
                    labelView = (TextView) view.findViewById(R.id.hiitem_app_label);
                    // Returning false lets the grid still receive click and long-click events
                    // after the press animation starts on the first child.
                    itemLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                   Animation animationDown = AnimationUtils.loadAnimation(hided.this, R.anim.touch_anim);
                                    ((RelativeLayout) v).getChildAt(0).startAnimation(animationDown);
                                    break;
                            }
                            return false;
                        }
                    });

                    // Only the first cell built after a reset computes the shared sizes, and all
                    // later cells reuse them.
                    if (layoutMode == 0) {
                        setupIconLayout(iconView, labelView);
                    }

                    iconView.setLayoutParams(imageParams);
                    labelView.setLayoutParams(labelParams);
                    itemLayout.setLayoutParams(rowParams);
                    // Falls back to the launcher icon and a generic label if reading the entry
                    // fails.
                    try {
                        iconView.setImageDrawable(AppData.hiddenApps.get(position).icon);
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_launcher1);
                    }
                    try {
                        labelView.setText(AppData.hiddenApps.get(position).displayName);
                    } catch (Exception e) {
                        labelView.setText(R.string.app);
                    }
                }

                return view;
            }
        });
    }

    private void setupItemClick() {
        // The activity is passed in as the handler whose onItemClicked receives the taps.
        this.gridView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Leaves selection mode, removes every highlight, empties both lists and brings back the
     * normal header. Callers wrap it in try because dragOpView and otherView stay null until
     * setupDragOp has run.
     */
    private void clearSelection() {
        selectionMode = false;
        //clearing all selected items
        if (hided.selectedHolders != null) {
            if (hided.selectedHolders.size() != 0) {
                for (int i = 0, len = hided.selectedHolders.size(); i < len; ++i) {
                    hided.selectedHolders.get(i).view.setBackground(null);
                }
            }
            hided.selectedHolders.clear();
        }

        if (selectedApps != null) {
            selectedApps.clear();
        }

        dragOpView.setVisibility(View.INVISIBLE);
        otherView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        showToast(getString(R.string.cant_operate_operation));
        try {
            this.clearSelection();
        } catch (Exception e) {
            //nothing
        }
    }

    /**
     * Must run after setupGrid, since it attaches the long-click listener to gridView. The folder
     * action is hidden because it does not apply to this list.
     */
    private void setupDragOp() {
        // setting up drag and drop options
        this.dragOpView = this.findViewById(R.id.dragop);
        this.dragOpView.findViewById(R.id.folder).setVisibility(View.GONE);
        ((ImageView) this.dragOpView.findViewById(R.id.hided_img)).setImageResource(R.drawable.ic_visibility_black_24dp);
        ((ImageView) this.dragOpView.findViewById(R.id.hided_img)).setColorFilter(this.darkTheme ? -394759 : Color.BLACK);
        ImageView uninstallImg = (ImageView) dragOpView.findViewById(R.id.uninstall_img);
        uninstallImg.setColorFilter(this.darkTheme ? -394759 : Color.BLACK);
        ImageView backImg = (ImageView) dragOpView.findViewById(R.id.selected_text_back_img);
        backImg.setColorFilter(this.darkTheme ? -394759 : Color.BLACK);
        ((ImageView) this.dragOpView.findViewById(R.id.nav_info_img)).setColorFilter(this.darkTheme ? -394759 : Color.BLACK);
        ((TextView) this.dragOpView.findViewById(R.id.selected_text)).setTextColor(this.darkTheme ? Color.WHITE : Color.BLACK);
        this.otherView = this.findViewById(R.id.hidedtxtandother);
        this.gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
    }

    /**
     * Installs the refresh/close callback and then builds the grid screen. setupGrid must come
     * before setupItemClick and setupDragOp, because both attach listeners to gridView.
     */
    private void setupHideUi() {
        activeCallback = new Callback() {
            @Override
            public void onRefresh() {
                // In view mode a refresh closes dialogs, drops the selection, re-sorts and
                // rebuilds the whole screen. In hide mode it drops the queue and closes instead.
                if(!hided.this.toHide) {
                    hided.this.dismissPopups();

                    try {
                        hided.this.clearSelection();
                    } catch (Exception e) {
                    }

                    Collections.sort(AppData.hiddenApps, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return this.compareByLabel((ContactEntry)o1, (ContactEntry)o2);
                        }

                        private int compareByLabel(ContactEntry item1, ContactEntry item2) {
                            return item1.displayName.compareToIgnoreCase(item2.displayName);
                        }
                    });
                    hided.this.setupHideUi();
                } else {
                    AppData.appsToHide = null;
                    hided.this.finish();
                }

            }

            @Override
            public void onClose() {
                if(hided.this.toHide) {
                    hided.this.finish();
                }

            }
        };

        this.setContentView(R.layout.hide);
        ((TextView)this.findViewById(R.id.hidedapp)).setTextColor(this.darkTheme ? Color.WHITE : Color.BLACK);
        ((ImageView)this.findViewById(R.id.option)).setColorFilter(this.darkTheme ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        this.findViewById(R.id.dragop).setBackgroundColor(Color.TRANSPARENT);
        this.setupOptionMenu();
        this.initPackageManager();
        this.setupGrid();
        this.setupItemClick();
        this.setupDragOp();
    }

    /**
     * Builds a popup themed by the THEME preference and offers the same three actions as
     * onMenuItemSelected.
     */
    private void setupOptionMenu() {
        ImageView menu = (ImageView)this.findViewById(R.id.option);
        Context contextThemeWrapper = new ContextThemeWrapper(this, HomeActivity.prefs.getInt("THEME", 0) == 0 ? R.style.AppThemeforPrefW: R.style.AppThemeforPrefB);
        final PopupMenu popup = new PopupMenu(contextThemeWrapper, menu);
        popup.inflate(R.menu.hided_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_advanced:
                        hided.this.showAdvancedMenu();
                        return true;
                    case R.id.menu_unhide_all:
                        hided.this.unhideAll();
                        return true;
                    case R.id.menu_password:
                        hided.this.startActivity(new Intent(hided.this.getApplicationContext(), password.class ));
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * The three labels and the three icons are paired by index, so their order must match. Any
     * open dialog is dismissed first.
     */
    private void showAdvancedMenu() {
        String[] names = new String[]{this.getString(R.string.gesture_advanced), this.getString(R.string.swipe_advanced), this.getString(R.string.widget_advanced)};
        this.dismissPopups();
        this.advancedDialog = new ChoiceDialog(this, names, new int[]{R.drawable.ic_gesture_black_18dp, R.drawable.ic_touch_app_black_18dp, R.drawable.ic_widgets_black_18dp});
        this.advancedDialog.show();
    }

    private void dismissPopups() {
        if(this.advancedDialog != null) {
            this.advancedDialog.dismiss();
        }

        if(this.unhideDialog != null) {
            this.unhideDialog.dismiss();
        }

    }

    /**
     * In selection mode a tap toggles the item, using the cell's background as the selected flag:
     * a cell with a background gets deselected. Outside selection mode the app is launched with
     * number as the package and source as the class, and any failure shows a toast.
     */
    @Override
    public void onItemClicked(ContactEntry clickedItem, View v) {
        try {
            if (selectionMode) {
                SelectedItem selectedItem = new SelectedItem();
                selectedItem.view = v;
                if (v.getBackground() != null) {
                    selectedApps.remove(clickedItem);
                    hided.selectedHolders.remove(selectedItem);
                    v.setBackground(null);
                    //nothing selected goto normal mode
                    if (selectedApps.size() == 0) {
                        try {
                            clearSelection();
                        } catch (Exception e) {
                            //nothing
                        }
                    }
                    // Info is enabled only with exactly one selection, because info() acts on the
                    // first selected app alone. With two selected, the icon is dimmed to 0.4 and
                    // made unclickable.
                    if (selectedApps.size() == 1) {
                        ImageView infoImg = (ImageView) findViewById(R.id.nav_info_img);
                        infoImg.setAlpha(1f);
                        findViewById(R.id.infoi).setClickable(true);
                    } else {
                        ImageView infoImg = (ImageView) findViewById(R.id.nav_info_img);
                        infoImg.setAlpha(0.4f);
                        findViewById(R.id.infoi).setClickable(false);
                    }
                    ((TextView) this.findViewById(R.id.selected_text)).setText(String.valueOf(selectedApps.size()));
                } else {
                    v.setBackgroundResource(R.drawable.selecteditem);
                    selectedApps.add(clickedItem);
                    hided.selectedHolders.add(selectedItem);

                    if (selectedApps.size() == 1) {
                        ImageView infoImg = (ImageView) findViewById(R.id.nav_info_img);
                        infoImg.setAlpha(1f);
                        findViewById(R.id.infoi).setClickable(true);
                    } else {
                        ImageView infoImg = (ImageView) findViewById(R.id.nav_info_img);
                        infoImg.setAlpha(0.4f);
                        findViewById(R.id.infoi).setClickable(false);
                    }
                    ((TextView) this.findViewById(R.id.selected_text)).setText(String.valueOf(selectedApps.size()));
                }
            } else {
                try {
                    v.clearAnimation();
                    Intent in = packageManager.getLaunchIntentForPackage(clickedItem.number);
                    in.setClassName(clickedItem.number, clickedItem.source);
                    startActivity(in);
                } catch (Exception e) {
                    showToast(getString(R.string.sorry_cant_launch_app));
                }
            }
        } catch (Exception ex) {
            showToast(getString(R.string.sorry));
        }
    }

    @Override
    public void onResult(YesNoDialog dialog, boolean result, String identifier) {
        // Only a positive answer acts, and an empty hidden list returns without doing anything.
        if (result) {
            if(AppData.hiddenApps != null) {
                if (AppData.hiddenApps.size() < 1) {
                    return;
                }
                selectedApps = null;
                selectedApps = new ArrayList();
                // A copy of the hidden list is needed: hideclick removes from hiddenApps while
                // it loops over selectedApps, and looping over the same list would throw a
                // ConcurrentModificationException.
                selectedApps.addAll(AppData.hiddenApps);
                hideclick(null);
            }
        }
    }


    /**
     * A long press outside selection mode starts it with fresh lists, highlights the cell and
     * swaps the header for the action bar. It returns true to consume the press. During selection
     * mode it returns false, and taps do the toggling.
     */
    @Override
    public boolean onItemLongClicked(ContactEntry clickedItem, View v) {
        if (!selectionMode) {
            selectedApps = null;
            selectedApps = new ArrayList();
            selectedHolders = new ArrayList();
            selectionMode = true;
            SelectedItem selected = new SelectedItem();
            selected.view = v;
            hided.selectedHolders.add(selected);
            v.setBackgroundResource(R.drawable.selecteditem);
            selectedApps.add(clickedItem);
            ((TextView) this.findViewById(R.id.selected_text)).setText(String.valueOf(selectedApps.size()));
            if (selectedApps.size() == 1) {
                ImageView infoImg = (ImageView) findViewById(R.id.nav_info_img);
                infoImg.setAlpha(1f);
                findViewById(R.id.infoi).setClickable(true);
            } else {
                ImageView infoImg = (ImageView) findViewById(R.id.nav_info_img);
                infoImg.setAlpha(0.4f);
                findViewById(R.id.infoi).setClickable(false);
            }
            dragOpView.setVisibility(View.VISIBLE);
            otherView.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Goes through onBackPressed, so an active selection is cleared instead of closing the screen.
     */
    public void back(View v) {
        onBackPressed();
    }

    public void forgottPattern(View v) {
        // Both tables are created if missing, so the dialog can read them on a first run. When the
        // answer is correct, this screen closes and the password screen opens in recovery mode.
        SQLiteDatabase lockDb = openOrCreateDatabase("LockDB", MODE_PRIVATE, null);
        lockDb.execSQL("CREATE TABLE IF NOT EXISTS forgot(id NUMBER,question VARCHAR);");
        lockDb.execSQL("CREATE TABLE IF NOT EXISTS forgotans(answer VARCHAR);");
        recoveryDialog = new ForgotPasswordDialog(this, new ForgotPasswordDialog.ForgotPasswordListener() {
            @Override
            public void onAnswerCorrect() {
                recoveryDialog.dismiss();
                onBackPressed();
                openPasswordRecovery();
            }

            @Override
            public void onCancelled() {

            }
        }, lockDb, HomeActivity.prefs);
    }

    /**
     * Unhides every selected entry. It deletes the hide row and removes the entry from hiddenApps.
     * Without showAll it also puts the entry back in favorites, removing it first to avoid a
     * duplicate, since hiding had removed it only in that case. Then it clears the selection,
     * re-sorts and rebuilds the grid. Any failure calls showError.
     */
    public void hideclick(View v) {
        // unhiding selected item(s) on click
        try {
            for (ContactEntry item: selectedApps) {
                dirty = true;
                hideDb.execSQL("DELETE FROM hide WHERE name=? AND cla=?", new Object[]{item.number, item.source});
                AppData.hiddenApps.remove(item);
                if (!AppData.showAll) {
                    AppData.favorites.remove(item);
                    AppData.favorites.add(item);
                }
            }
            try {
                clearSelection();
            } catch (Exception e) {
                //nothing
            }
            Collections.sort(AppData.hiddenApps, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return this.compareByLabel((ContactEntry)o1, (ContactEntry)o2);
                }

                private int compareByLabel(ContactEntry i1, ContactEntry i2) {
                    return i1.displayName.compareToIgnoreCase(i2.displayName);
                }
            });
            setupGrid();
        } catch (Exception e) {
            showError();
        }
    }

    /**
     * Opens the system details screen for the first selected package, then leaves selection mode.
     * A failure calls showError and keeps the selection.
     */
    public void info(View v) {
        //package info
        try {
            pkgName = selectedApps.get(0).number;
            Uri uri = Uri.parse("package:" + pkgName);
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        } catch (Exception e) {
            showError();
            return;
        }
        try {
            clearSelection();
        } catch (Exception e) {
            //nothing
        }
    }

    public void nothing(View v) {
        //nothing
    }

    /**
     * Starts one uninstall request for each selected package, in order. A failure stops the loop
     * and calls showError.
     */
    public void uninstall(View v) {
        // uninstall hided package
        try {
            for (int i = 0, len = selectedApps.size(); i < len; ++i) {
                pkgName = selectedApps.get(i).number;
                Uri uri = Uri.parse("package:" + pkgName);
                startActivity(new Intent(Intent.ACTION_DELETE, uri));
            }
        } catch (Exception e) {
            showError();
            return;
        }
        try {
            clearSelection();
        } catch (Exception e) {
            //nothing
        }
    }

    /**
     * While the selection bar is visible, back only leaves selection mode. Otherwise it finishes,
     * which is also what happens on the lock layouts, where dragOpView is null.
     */
    @Override
    public void onBackPressed() {
        if (dragOpView != null && dragOpView.getVisibility() == View.VISIBLE) {
            try {
                clearSelection();
            } catch (Exception e) {
                //nothing
            }
        }
        else {
            finish();
        }
    }

    /**
     * Handles keypad presses. Text buttons add their digit, while image buttons carry the tag
     * "clear" or "back". After each press the shown text becomes the entry, and reaching four
     * characters triggers a check. For example, "123" followed by 4 checks "1234".
     */
    @Override
    public void onClick(View v) {
        // Reading the field first means "back" trims what is actually shown.
        this.enteredPassword = this.passwordView.getText().toString();
        String buttonValue;
        if (v instanceof Button) {
            buttonValue = ((Button) v).getText().toString();
        }
        else {
            buttonValue = v.getTag().toString();
        }
        switch (buttonValue) {
            case "clear":
                passwordView.setText("");
                enteredPassword = "";
                break;
            case "back":
                if (!passwordView.getText().toString().equals("")) {
                    // From "12", back leaves "1". An empty field is left alone.
                    passwordView.setText(enteredPassword.substring(0, enteredPassword.length() - 1));
                }
                break;
            default:
                passwordView.append(buttonValue);
                break;
        }
        enteredPassword = passwordView.getText().toString();
        if (enteredPassword.length() == 4) {
            checkPassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to apply. requestWindowFeature must
        // also come before showLockScreen calls setContentView.
        this.darkTheme = HomeActivity.prefs.getInt("THEME", 0) == 1;
        this.setTheme(this.darkTheme ? R.style.AppThemeforPrefB : R.style.AppThemeforPrefW);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.toHide = this.getIntent().getBooleanExtra("TOHIDE", false);
        this.hideDb = this.openOrCreateDatabase("HideDB", MODE_PRIVATE, null);
        this.swipeDb = this.openOrCreateDatabase("SwipeDB", MODE_PRIVATE, null);
        SQLiteDatabase passwordDb = this.openOrCreateDatabase("PasswordDB", MODE_PRIVATE, null);
        // Creating the table if missing makes a first run read zero rows, which means no lock.
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS passwordhide(type NUMBER,no VARCHAR);");
        Cursor c = passwordDb.rawQuery("SELECT * FROM passwordhide", null);
        if (c.getCount() == 0) {
            this.savedPassword = "";
            this.showLockScreen();
        } else {
            // showLockScreen runs once per stored row. With a single row, it runs once.
            while (c.moveToNext()) {
                this.usePattern = 0 != c.getInt(0);
                this.savedPassword = c.getString(1);
                this.showLockScreen();
            }
        }
        c.close();
        passwordDb.close();
        this.layoutMode = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.hided_menu, menu);
        return true;
    }

    /**
     * Flushes pending changes only when something was hidden or unhidden. It then clears the
     * static callback and the hide queue so neither outlives this instance, and closes both
     * databases opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        if(this.dirty) {
            AppData.eventRouter.flush();
        }

        activeCallback = null;
        AppData.appsToHide = null;
        hideDb.close();
        swipeDb.close();
        super.onDestroy();
    }

    /**
     * Mirrors the popup menu in setupOptionMenu, so both entry points do the same thing.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_advanced:
                this.showAdvancedMenu();
                return true;
            case R.id.menu_unhide_all:
                this.unhideAll();
                return true;
            case R.id.menu_password:
                this.startActivity(new Intent(this.getApplicationContext(), password.class ));
                return true;
            default:
                return false;
        }
    }

    /**
     * Holds the highlighted cell view, so clearSelection can reset its background.
     */
    private class SelectedItem {
        View view;
    }

    /**
     * Pausing drops any selection. The try covers the lock layouts, where the selection views do
     * not exist.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            this.clearSelection();
        } catch (Exception e) {
        }

    }

    /**
     * Finishing on stop means a later visit creates a new instance, and onCreate asks for the PIN
     * or pattern again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        activeCallback = null;
        this.finish();
    }

    /**
     * Only a finished pattern acts: its simple string form becomes the entry and is compared in
     * checkPassword. The other callbacks just defer to the base listener.
     */
    MaterialLockView.PatternListener patternListener =  new MaterialLockView.PatternListener() {
        @Override
        public void onPatternStart() {
            super.onPatternStart();
        }

        @Override
        public void onPatternCellAdded(List<MaterialLockView.PatternCell> pattern, String simplePattern) {
            super.onPatternCellAdded(pattern, simplePattern);
        }

        @Override
        public void onPatternCleared() {
            super.onPatternCleared();
        }

        @Override
        public void onPatternDetected(List<MaterialLockView.PatternCell> pattern, String simplePattern) {
            enteredPassword = simplePattern;
            checkPassword();
            super.onPatternDetected(pattern, simplePattern);
        }
    };

    /**
     * Lets the static notifyRefresh and notifyClose reach the currently open instance.
     */
    private interface Callback {
        void onRefresh();

        void onClose();
    }
}
