/*
 * Sets an entry's icon to today's element of a calendar app's icon array. The array is read from
 * that app's resources, using entry.number as the package and entry.position as the array id.
 * entry.id records the day loaded, so a later call on the same day returns false without change
 * unless force is true.
 */
package app.gl.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import app.launcher.ContactEntry;

import java.util.Calendar;

public class CalendarIconLoader {
	private Context context;
	/**
	 * Before Lollipop, getDrawable2 goes through Resources.getDrawable, because
	 * Context.getDrawable does not exist there.
	 */
	private boolean isPreLollipop=android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP;
	
	public CalendarIconLoader(Context context) {
		super();
		this.context=context;
	}
	@SuppressWarnings("deprecation")
	public Drawable getDrawable2(int id){
		if(isPreLollipop)return context.getResources().getDrawable(id);
		return context.getDrawable(id);
	}
	
	
    public boolean loadCalendarIcon(ContactEntry entry, boolean force){
    	if(entry.position<1)return false;
    	PackageManager pkm=context.getPackageManager();
		TypedArray icons;
		try{
			Resources calRes=pkm.getResourcesForApplication(entry.number);
			icons=calRes.obtainTypedArray(entry.position);
		}catch(Exception e){return false;}
		
		if(icons==null)return false;
		Calendar today = Calendar.getInstance();
		int day=today.get(Calendar.DAY_OF_MONTH);
		// Array elements start at 0, so day 15 reads element 14 and day 1 reads element 0.
		if(force || entry.id != day){
			entry.id=day;
			try{entry.icon=entry.appIcon=icons.getDrawable(day-1);}catch(Exception e){icons.recycle();return false;}
		}else {
		    icons.recycle();
		    return false ;
        }
		icons.recycle();
		return true;
	}
}
