/*
 * Rebuilds the shared lists AppData.favorites, hiddenApps and pinned from the package manager.
 * Calendar launcher activities whose metadata names a day-icon array come first, with today's icon
 * supplied by CalendarIconLoader. pinned then takes a snapshot of those calendar entries. Next,
 * every other launcher activity not already in pinned is added. Each entry goes to hiddenApps or
 * favorites according to isHidden, which depends on loadHiddenLists having run first;
 * AppData.hideDb must be open by then.
 */
package app.gl.image;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import app.launcher.AppData;
import app.launcher.ContactEntry;
import app.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class AppListBuilder {
	
	/**
	 * These are parallel lists read from columns 0 and 1 of the hide table, with one fixed package
	 * and one fixed activity prepended.
	 */
	private List<String> hiddenPackages, hiddenActivities;

	
	public AppListBuilder(Context context) {
        loadHiddenLists();
	    PackageManager pkm=null;
		AppData.favorites = null;
		AppData.hiddenApps = null;
		AppData.pinned = null;

		AppData.favorites=new ArrayList<ContactEntry>();
		AppData.hiddenApps=new ArrayList<ContactEntry>();
		AppData.pinned=new ArrayList<ContactEntry>();
		pkm=context.getPackageManager();
		// calendar apps that publish a dynamic day icon array
		Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
		mainIntent.addCategory(Intent.CATEGORY_APP_CALENDAR);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> calendarApps=pkm.queryIntentActivities(mainIntent, 0);
		if(calendarApps!=null && calendarApps.size()>0){
			for(ResolveInfo info : calendarApps){
				try {
					ContactEntry entry=new ContactEntry();
					entry.number=info.activityInfo.packageName;
					entry.source=info.activityInfo.name;
					ComponentName cn=new ComponentName(entry.number,entry.source);
					ActivityInfo ai=pkm.getActivityInfo(cn, PackageManager.GET_META_DATA);

					Bundle b=ai.metaData;
					entry.displayName=ai.loadLabel(pkm).toString();
					// An entry whose activity has no metadata is dropped here, after its label was
					// loaded but before it is added to any list.
					if(b==null)continue;
					int iconArrayId=b.getInt("com.teslacoilsw.launcher.calendarIconArray");
					// Bundle.getInt returns 0 for a missing key, so the second key is tried when
					// the first is absent or not positive.
					if(iconArrayId<1)iconArrayId=b.getInt("com.google.android.calendar.dynamic_icons");

					entry.selected=true;
					// position carries the array id to loadCalendarIcon, which gives up when it is
					// below 1.
					entry.position=iconArrayId;
					CalendarIconLoader iconLoader=new CalendarIconLoader(context);
					// loadCalendarIcon returns true only after it stored a fresh icon. Entries
					// whose array cannot be read, or whose stored day already equals today, are
					// not added.
					if(iconLoader.loadCalendarIcon(entry, false) && entry.icon!=null){
						entry.appIcon=entry.icon;
						if(isHidden(entry.number, entry.source))
							AppData.hiddenApps.add(entry);
						else
							AppData.favorites.add(entry);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// pinned holds only the calendar entries at this point, so containsApp below stops the
		// general scan from adding them a second time.
		AppData.pinned.addAll(AppData.favorites);
		AppData.pinned.addAll(AppData.hiddenApps);

		final Intent LaunchIntent = new Intent(Intent.ACTION_MAIN, null);
		LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activityList = pkm.queryIntentActivities(LaunchIntent, 0);
		if(activityList!=null)
		for(ResolveInfo info : activityList){
			ContactEntry entry=new ContactEntry();
			ActivityInfo ai=info.activityInfo;
			entry.number=ai.packageName;
			// Package g.app.gl.al is skipped entirely, so none of its activities lands in
			// favorites or hiddenApps.
			if(entry.number.equals("g.app.gl.al"))continue;
			
			entry.source=ai.name;
			if(containsApp(entry.number,entry.source)) continue;

			entry.displayName=ai.loadLabel(pkm).toString();
			// falls back to loadIcon below
			try{entry.icon=pkm.getDrawable(entry.number, ai.getIconResource(), null);}catch(Exception e){}
			if(entry.icon==null)entry.icon=ai.loadIcon(pkm);
			entry.appIcon=entry.icon;
			if(isHidden(entry.number, entry.source))
				AppData.hiddenApps.add(entry);
			else
				AppData.favorites.add(entry);
		}
		else Toast.makeText(context, R.string.cant_load_apps_make_sure_device_working,Toast.LENGTH_LONG).show();


	}

	
	private void loadHiddenLists() {
		hiddenPackages=new ArrayList<String>();
		hiddenActivities=new ArrayList<String>();
		Cursor cursor=AppData.hideDb.rawQuery("SELECT * FROM hide", null);
        hiddenActivities.add("g.app.gl.al.HomeActivity");
        hiddenPackages.add("g.app.gl.al");
		// When the table is empty, the early return still keeps the two fixed entries added above.
		if(cursor.getCount() == 0) {
            cursor.close();
            return;
        }
		while(cursor.moveToNext()){
			hiddenPackages.add(cursor.getString(0));
			hiddenActivities.add(cursor.getString(1));
		}
		cursor.close();
	}
	
	private boolean containsApp(String packageName, String activityName)
	{
		for(ContactEntry entry : AppData.pinned){
			if(entry.number.equals(packageName)){
				if(entry.source.equals(activityName))return true;
			}
		}
		return false;
	}

	
	private boolean isHidden(String packageName, String activityName){
		// The package and the activity are each looked up across all rows, not as one pair. A
		// package from one row and an activity from another row therefore count as hidden
		// together.
		return hiddenPackages.contains(packageName)
					&& hiddenActivities.contains(activityName);
	}
	
}
