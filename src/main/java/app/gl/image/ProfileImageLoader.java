/*
 * Loads a file from the app's external files directory as a downsampled bitmap and wraps it in a
 * circular RoundedBitmapDrawable. If the decode fails, it sets the matching pref flag to false and
 * returns null.
 */
package app.gl.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import app.launcher.HomeActivity;

public class ProfileImageLoader {
	public RoundedBitmapDrawable loadProfileImage(Context context, String filename){
		String path = context.getExternalFilesDir(null)+"/"+filename;
		Bitmap image=new BitmapLoader().loadBitmap(path, context, false);
		if(image==null){
			SharedPreferences.Editor editor=HomeActivity.prefs.edit();
			// Any filename other than "ownerimg" clears GUESTIMG.
			editor.putBoolean(filename.equals("ownerimg")?"OWNERIMG":"GUESTIMG", false).apply();
			return null;
		}
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), image);
		if(drawable==null){
			return null;
		}
		drawable.setCircular(true);

		return drawable;
	}
}
