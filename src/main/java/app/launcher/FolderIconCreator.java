package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import app.gl.image.CalendarIconLoader;

/**
 * Builds the shared folder background in AppData.folderBackground, tinted with FOLDERICCLR. The
 * default 0x96FFFFFF gives alpha 150. ARGB_4444 uses two bytes per pixel.
 */
class FolderIconCreator {
	@SuppressWarnings("deprecation")
    FolderIconCreator(Context con) {
		Drawable d1 = new CalendarIconLoader(con).getDrawable2(R.drawable.folder_back_white);
		d1.setAlpha(Color.alpha(HomeActivity.prefs.getInt("FOLDERICCLR", 0x96FFFFFF)));
		d1.setColorFilter(HomeActivity.prefs.getInt("FOLDERICCLR", 0x96FFFFFF), PorterDuff.Mode.SRC_ATOP);
		int x1 = d1.getIntrinsicWidth(), y1 = d1.getIntrinsicHeight();
		AppData.folderBackground = Bitmap.createBitmap(x1, y1, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(AppData.folderBackground);
		d1.setBounds(0, 0, x1, y1);
		d1.draw(canvas);
		canvas.save();
	}
}
