package app.launcher;

import android.Manifest;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureOverlayView;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import app.gl.image.CalendarIconLoader;
import app.gl.image.ProfileImageLoader;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener,SwipeGestureListener.SwipeCallback,QuickActionHandler.ActionCallback,IconRenderer.WidgetSwipeListener,OpaqueColourPicker.OpaqueColourPickerListener,ChoiceDialog.Listener, ConfirmDialog.ConfirmListener {

    private static String logTag = "debug h";

    private ViewGroup container;
    private ViewGroup bottomContainer;

    private boolean pendingRefresh;
    private boolean appsColorMode = true;
    ViewGroup rootView;
    private SwipeGestureListener appWidgetAdapter;
    private ArrayList<ContactEntry>[] appLists;
    private List<ContactEntry> allApps;

    private LinearLayout drawerLayout;
    private RelativeLayout overlayLayout;
    private TextView titleView;
    private TextView contactModeText;
    private ImageView allAppsButton;
    private ImageView profileImageView;
    private TextView statusText;
    private int statusBarHeight;
    private int screenWidth;
    private int screenHeight;
    private int dockHeight;

    /**
     * Kept when loadFolderApps finds no folder row.
     */
    private String folderName = "Unnamed"; //string to tell name of folder
    private android.support.v4.graphics.drawable.RoundedBitmapDrawable endIcon;
    private Drawable defaultImage;
    private android.support.v4.graphics.drawable.RoundedBitmapDrawable ownerImage;
    private CalendarIconLoader appLoader = new CalendarIconLoader(this);

    private OpaqueColourPicker colorPicker;
    /**
     * ARGB value: alpha 0x70 is 112/255, about 44% opaque, over grey 0x4B4B4B.
     */
    private int dimColor = 0x704B4B4B;
    private LinearLayout dockLayout;

    public static SharedPreferences prefs;
    private ContactEntry[] quickItems;
    private GestureOverlayView gestureOverlay;
    private View.DragShadowBuilder dragShadow;
    private ViewGroup appContainer;
    private RelativeLayout clrLayout;
    private List<ContactEntry> appList;
    private ConfirmDialog activeDialog;
    private Rect hitRect = new Rect();

    private SQLiteDatabase ownerDb;
    private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {
        TouchTracker(){};
        /**
         * DOWN sets touchActive, UP clears it, and other actions leave it as is. It always returns
         * false, so the event is never consumed here.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView appLoaderAdapter, MotionEvent motionEvent) {

            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                touchActive = false;
                return false;
            }
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchActive = true;
            }

            return false;
        }
    }
    //remembers which kind of view received the last touch
    private class TouchFlagListener implements View.OnTouchListener {
        /**
         * Flags are set only on ACTION_DOWN, by view id; any id other than the two listed sets
         * destroyed. Returns false so the view still handles the touch.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            //handle touch on buttons using a single listener
            if(event.getAction()==MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {

                    case R.id.img_profile:
                        dialogShowing = true;
                        break;

                    case R.id.mainGridView:
                        gridTouched = true;
                        break;

                    default:
                        destroyed = true;

                }

            }

            return false;
        }
    }

    //starts dragging an app from the grid towards the quick dock
    private class AppLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * The selection is cleared and the dragged entry recorded before the drag starts. The clip
         * text "toquick" marks where the drag came from. startDragAndDrop exists from API 24 on,
         * and returning true consumes the long press so no click follows.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            clearSelectionFromGridView();
            draggedApp = appList.get(position);
            LinearLayout layout = (LinearLayout) view;
            ClipData data = ClipData.newPlainText("TYPE", "toquick");
            dragging = false;
            // The shadow is drawn from the first child, the icon, so the label is not part of it.
            dragShadow = new View.DragShadowBuilder(layout.getChildAt(0));
            prepareDrag();
            if (Build.VERSION.SDK_INT < 24) {
                view.startDrag(data, dragShadow, view, 0);
            } else {
                view.startDragAndDrop(data, dragShadow, view, 0);
            }
            return true;
        }
    }

    //Class to handle touch events on app grid
    private class PressAnimationListener implements View.OnTouchListener {

        /**
         * Reacts only to ACTION_DOWN. A LinearLayout cell must hold an ImageView first, and a cell
         * without a drawable is not animated. Any other view must be a ViewGroup, and only its
         * first child animates. Returning false lets clicks and long presses still fire.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() != MotionEvent.ACTION_DOWN)
                return false;

            //check if current view has an image, then start animating
            if(v instanceof LinearLayout){

                ImageView icon = (ImageView) ((LinearLayout)v).getChildAt(0);
                if(icon.getDrawable() == null){
                    isClickAnimated = false;
                    return false;
                }
                else
                    isClickAnimated = true;
            }
            else {
                v = ((ViewGroup) v).getChildAt(0);
            }

            v.startAnimation(pressAnimation);

            return false;
        }
    }

    //class to handle quick dock click events
    private class QuickClickListener implements View.OnClickListener {

        /**
         * An empty dock slot does nothing. The view tag holds the quick row id, and columns 1 and
         * 2 of that row are passed to launchApp. Any exception, including a missing tag, leaves
         * the click without effect.
         */
        @Override
        public void onClick(View v) {
            try {
                ImageView icon = (ImageView) ((LinearLayout) v).getChildAt(0);

                if (icon.getDrawable() == null) {
                    isClickAnimated = false;
                    return;
                }

                // The press animation is stopped before the app launches.
                v.clearAnimation();

                //get selected app from database to perform action(quick action)
                SQLiteDatabase sdb = AppData.readDb;

                String check = "SELECT * FROM quick WHERE id=?";

                Cursor c = sdb.rawQuery(check, new String[]{v.getTag().toString()});
                if (c.getCount() > 0) {
                    if (c.moveToNext())
                        launchApp(c.getString(1), c.getString(2));
                }
                c.close();
            }
            catch (Exception e){}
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
            filterApps2(getString(R.string.oops_try_again_please));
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
                launchIntentUri(number.substring(4));
            return;
        }

        switch (quickNo){
            case 0:{
                clearSelection2();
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
        LinearLayout.LayoutParams drawerParams = (LinearLayout.LayoutParams) drawerLayout.getLayoutParams();
        DrawerLayout.LayoutParams clrParams = (DrawerLayout.LayoutParams) clrLayout.getLayoutParams();
        RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) overlayLayout.getLayoutParams();
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) allAppsButton.getLayoutParams();
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) findViewById(R.id.home_drawer_scrollview_container)
                .getLayoutParams();
        RelativeLayout.LayoutParams scrollHolderParams = (RelativeLayout.LayoutParams) findViewById(R.id.home_drawer_scrollview_clr_hlder)
                .getLayoutParams();
        if (prefs.getBoolean("ISNAVINDISP", false)) {
            int navBarHeight = getNavBarHeight();
            drawerParams.setMargins(0, topInset, 0, navBarHeight);
            clrParams.setMargins(0, topInset, 0, 0);
            RelativeLayout.LayoutParams dockParams = (RelativeLayout.LayoutParams) dockLayout.getLayoutParams();
            dockParams.height = dockHeight + navBarHeight;
            dockLayout.setLayoutParams(dockParams);
            dockLayout.setPadding(0, 0, 0, dpToPx(2) + navBarHeight);
            scrollHolderParams.height = dpToPx(258) + navBarHeight;
            overlayParams.setMargins(0, topInset, 0, navBarHeight);
            statusParams.setMargins(0, 0, 0, dockHeight + navBarHeight);
            buttonParams.setMargins(0, 0, 0, dpToPx(60) + navBarHeight);
            bottomContainer.setPadding(0, 0, 0, dpToPx(60) + navBarHeight);
            scrollParams.setMargins(0, 0, 0, navBarHeight);
        } else {
            // In this branch the dock, status text and all-apps button margins keep their current
            // values.
            drawerParams.setMargins(0, topInset, 0, 0);
            clrParams.setMargins(0, topInset, 0, 0);
            overlayParams.setMargins(0, topInset, 0, 0);
            scrollParams.setMargins(0, 0, 0, 0);
            bottomContainer.setPadding(0, 0, 0, dpToPx(60));
            scrollHolderParams.height = dpToPx(258);
        }
        // Params are set back after changing them so the views lay themselves out again.
        drawerLayout.setLayoutParams(drawerParams);
        clrLayout.setLayoutParams(clrParams);
        findViewById(R.id.home_drawer_scrollview_container).setLayoutParams(scrollParams);
        findViewById(R.id.home_drawer_scrollview_clr_hlder).setLayoutParams(scrollHolderParams);
        overlayLayout.setLayoutParams(overlayParams);
        statusText.setLayoutParams(statusParams);
        allAppsButton.setLayoutParams(buttonParams);
    }

    /**
     * The one-argument getColor is deprecated from API 23, where the overload taking a theme was
     * added.
     */
    private int getColorRes(int colorId) {
        if (Build.VERSION.SDK_INT < 23) {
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
                                notifyIconPack(s);
                                // Removing before adding keeps one copy per list when the package
                                // is added again. Entries not in isInList go to favorites; listed
                                // ones go to allShortcuts, and also to favorites while showAll is
                                // set.
                                AppData.favorites.remove(s);
                                AppData.allShortcuts.remove(s);
                                if(!isInList(s.number, s.source)) {
                                    AppData.favorites.add(s);
                                }
                                else{
                                    if(AppData.showAll)
                                        AppData.favorites.add(s);
                                    AppData.allShortcuts.add(s);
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
                notifyIconPack(s);

                AppData.favorites.remove(s);
                AppData.allShortcuts.remove(s);
                if(!isInList(s.number, s.source)) {
                    AppData.favorites.add(s);
                }
                else{
                    if(AppData.showAll)
                        AppData.favorites.add(s);
                    AppData.allShortcuts.add(s);
                }
            }
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing inside a for-each over
     * the same list throws ConcurrentModificationException. The second scan catches entries held
     * in allShortcuts but not in favorites.
     */
    private void removeAppsByPackage(String packageName) {
        //remove apps from all lists
        List<ContactEntry> remove = new ArrayList<>();
        for(ContactEntry s_ : AppData.favorites){
            if(s_.number.equals(packageName))
                remove.add(s_);
        }
        AppData.favorites.removeAll(remove);
        AppData.allShortcuts.removeAll(remove);
        AppData.pinned.removeAll(remove);
        remove.clear();


        for(ContactEntry s_ : AppData.allShortcuts){
            if(s_.number.equals(packageName))
                remove.add(s_);
        }

        AppData.allShortcuts.removeAll(remove);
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
            SQLiteDatabase sdb = AppData.readDb;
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
            applySettings();
        }
        else{
            reloadApps();
            WidgetPicker.scheduleRefresh(packageName);
            hided.notifyRefresh();
        }

    }

    /**
     * Data errors are ignored so the list cleanup still runs. If the package is the current icon
     * pack, the prefs fall back to the default pack before applySettings reads them.
     */
    private void onPackageAdded(String packageName) {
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
            applySettings();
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
        refreshLayout2();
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
            SQLiteDatabase readDb = AppData.readDb;


            readDb.execSQL("DELETE FROM quick WHERE pname=?", new Object[]{id});

            ContactEntry thisEntry = findAppEntry(id,"g.glauncher.folder");
            AppData.favorites.remove(thisEntry);
            // Linear search for the first item with this id; j becomes -1 when none matches, so
            // nothing is removed.
            int pos = AppData.items.size(),j=0;
            while(j<pos) { if(AppData.items.get(j).id.equals(id))break; j++; }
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
        while(j<pos) { if(AppData.items.get(j).id.equals(id))break; j++; }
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
        ownerImage = !prefs.getBoolean("OWNERIMG", false) ? null : new ProfileImageLoader().loadImage(this, "ownerimg");
    }

    private void loadGuestImage() {
        endIcon = !prefs.getBoolean("GUESTIMG", false) ? null : new ProfileImageLoader().loadImage(this, "guestimg");
    }

    //shows the current user's picture and name
    private void updateUserHeader() {
        // The default image is set first, so a missing custom image falls back to it.
        profileImageView.setImageDrawable(defaultImage);
        if (AppData.showAll) {
            if (prefs.getBoolean("OWNERIMG", false) && ownerImage != null) {
                profileImageView.setImageDrawable(ownerImage);
            }
            contactModeText.setText(prefs.getString("OWNERNAME", getString(R.string.owner)));
        } else {
            if (prefs.getBoolean("GUESTIMG", false) && endIcon != null) {
                profileImageView.setImageDrawable(endIcon);
            }
            contactModeText.setText(prefs.getString("GUESTNAME", getString(R.string.guest)));
        }
    }

    /**
     * Each supported permission has its own request code (100 to 500) so results can be told
     * apart; any other permission returns without showing a dialog. preDenialVal is passed as the
     * dialog tag.
     */
    private void requestPermission2(final String requiredPermission) {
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
        activeDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onResult(ConfirmDialog dialog, boolean result, String tag) {
                if(result){
                    ActivityCompat.requestPermissions(HomeActivity.this,new String[]{requiredPermission},requestCode);
                }
                else{
                    showPermissionDialog2(getString(toastId1));
                }
            }
        },String.format(getString(R.string.request_permission_with_detail),reason),getString(R.string.permission_needed),preDenialVal);
        activeDialog.show();

    }

    //offers to open the app settings after a permission was denied
    private void showPermissionDialog2(String message) {
        if(activeDialog !=null) activeDialog.dismiss();
        activeDialog =  new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onResult(ConfirmDialog dialog, boolean result, String tag) {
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

}
