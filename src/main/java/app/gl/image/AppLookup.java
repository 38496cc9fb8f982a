/*
 * Reports whether the given package owns any ACTION_MAIN/CATEGORY_LAUNCHER activity, counting
 * disabled ones. A null or empty query result, or no match, yields false.
 */
package app.gl.image;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class AppLookup {


    public static boolean hasLauncherActivity(final Context context, final String packageName)
    {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activityList = 
		context.getPackageManager()
		.queryIntentActivities(mainIntent, PackageManager.GET_DISABLED_COMPONENTS);
        if(activityList != null) {
            if (activityList.size() == 0) return false;
            for (ResolveInfo ri : activityList) {
                // equals is called on packageName, so a null argument throws once the list is
                // non-empty.
                if (packageName.equals(ri.activityInfo.packageName))
                    return true;
            }
        }
		return false;
    }
}
