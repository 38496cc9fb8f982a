/*
 * Decodes an image file downsampled to a target size. loadBitmap takes the target from prefs
 * HEIGHT/WIDTH (default 1000 each) or from the real screen size, then checks that the file exists.
 * decodeSampledFile reads the bounds first and decodes second, using calculateInSampleSize. An
 * OutOfMemoryError in either pass returns null.
 */
package app.gl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.widget.Toast;

import app.launcher.HomeActivity;
import app.launcher.R;

import java.io.File;

public class BitmapLoader {

	/**
	 * Both fields are overwritten on every loadBitmap call.
	 */
	private int height, width;
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight, boolean fullSize) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    // Outside full size, sampling starts at 2, so a thumbnail is always at least halved, even
	    // when the image is already small.
	    int inSampleSize = fullSize ? 1 : 2;

	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	private Bitmap decodeSampledFile(String filePath,
	        int reqWidth, int reqHeight, boolean fullSize) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // This pass only fills outWidth/outHeight and returns no bitmap.
	    try{BitmapFactory.decodeFile(filePath, options);}catch(OutOfMemoryError e){return null;}

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, fullSize);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    
	    try{return BitmapFactory.decodeFile(filePath, options);}catch(OutOfMemoryError e){return null;}
	}

	private android.graphics.Point getScreenSize(Context context)
	{
	    android.view.WindowManager wm = (android.view.WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    android.view.Display display = wm.getDefaultDisplay();

	    Point size = new android.graphics.Point();
	    display.getRealSize(size);
	    return size;
	}

	public Bitmap loadBitmap(String filePath, Context context, boolean fullSize) {
		
		if(HomeActivity.prefs!=null){
			height=HomeActivity.prefs.getInt("HEIGHT", 1000);
			width=HomeActivity.prefs.getInt("WIDTH", 1000);
		}else {
			Point size=getScreenSize(context);
			width=size.x; height=size.y;
		}
		
    	if(!new File(filePath).exists())
    	{
    		Toast.makeText(context, R.string.selected_image_cant_make_sure_in_device,Toast.LENGTH_SHORT).show();
			return null;
    	}
    	
		if(fullSize)return decodeSampledFile(filePath, width, height, fullSize);
			
		// Thumbnails use height/2 for both dimensions, which gives a square target.
		return decodeSampledFile(filePath, height/2, height/2, fullSize);
	}

	
}
