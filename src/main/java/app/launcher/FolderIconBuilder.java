/*
 * Builds and caches a folder's launcher icon as a mosaic of up to four member icons drawn on a
 * shared folder background. getFolderIcon is the entry point: it makes sure
 * AppData.folderBackground exists, returns a cached entry from AppData.items by key, and otherwise
 * calls buildFolderEntry. buildFolderEntry reads the folder's rows from the folderapps table and
 * resolves nested folders and apps, putting nested folders first and then apps by label. It takes
 * icons from nested folders through a recursive getFolderIcon call and passes them to
 * createMosaic. Rows whose app cannot be resolved are deleted from folderapps along the way.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.gl.image.CalendarIconLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class FolderIconBuilder {
	/**
	 * Lays out tiles two per row on a scaled copy of the folder background. Each tile is half
	 * the folder background's size. With a 100x100 folder background, w = h = 50, the bitmap is 130x130, and
	 * tiles start at x 12 or 67 and y 12 or 67.
	 */
	private Bitmap createMosaic(List<Drawable> drawables){
		int w = AppData.folderBackground.getWidth()/2, h = AppData.folderBackground.getHeight()/2;
		Bitmap bitmap;
		try {
			// If the scaled copy cannot be allocated, the unscaled folder background is returned with no
			// tiles.
			bitmap = Bitmap.createScaledBitmap(AppData.folderBackground, 2*w+w/2+5, 2*h+h/2+5, false);
		} catch (OutOfMemoryError e) {
			return AppData.folderBackground;
		}
		Canvas canvas = new Canvas(bitmap);
		// rows is the number of drawables divided by two, rounded up, so 3 drawables give 2 rows.
		int no = drawables.size(), index = 0, rows = 0;
		boolean inc = no %2 !=0;
		rows = no/2;
		if(inc)
			rows++;
		boolean update = false;
		for(int i=0;i<rows;i++){
			for(int j=0;j<2;j++){
				// With an odd count the loop stops here, leaving the second slot of the last row
				// empty.
				if(no - 1 < index)
					break;
				canvas.save();
				Drawable d = drawables.get(index);

				int imgHeight=d.getIntrinsicHeight();
				int imgWidth=d.getIntrinsicWidth();

				float x; int y;
				// Column 0 starts a quarter tile in, and column 1 is shifted one tile plus 5
				// pixels further; each row below the first adds one tile height plus 5 pixels.
				if(j == 0){
					if(i != 0){
						x = w/4;
						y = h*i+h/4+5*i;
					}
					else{
						x = w/4;
						y = h/4;
					}
					update = true;
				}
				else{
					if(i != 0){
						x = (w*j+w/4+5*j);
						y = h*i + +h/4+5*i;
					}
					else{
						x = w*j+w/4+5*j;
						y = h/4;
					}
					update = true;
				}
				canvas.translate(x,y);
				// The drawable is drawn at tile size and then reset to its intrinsic bounds,
				// because cached app and folder icons are drawn here and are used elsewhere too.
				d.setBounds(0,0, w, h);
				d.draw(canvas);
				d.setBounds(0,0,imgWidth, imgHeight);
				canvas.restore();
				// update is set in both column branches, so index advances once per drawn tile.
				if(update)
					index++;
			}
		}

		return bitmap;
	}

	private AppData.CachedItem buildFolderEntry(String query, Context con){
		List<Drawable> drawables = new ArrayList<>();
		List<ContactEntry> maps = new ArrayList<>();
		List<ContactEntry> folderlist = new ArrayList<>();
		PackageManager manager = con.getPackageManager();
		// Column 1 of each row holds a package name or a nested folder id, and column 2 holds an
		// activity class name or the nested-folder marker.
		Cursor cursor = AppData.writeDb.rawQuery("SELECT * FROM folderapps WHERE id="+query,  null);
		// A folder with no rows is deleted, along with any folderapps rows that list it as a
		// member. The returned disabled entry is not added to the cache, so the next lookup
		// queries again.
		if(cursor.getCount() <= 0){
			cursor.close();
			AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname='"+query+"'");
			AppData.writeDb.execSQL("DELETE FROM folder WHERE id="+query);
			AppData.CachedItem cachedItem = new AppData.CachedItem();
			cachedItem.icon = null;
			cachedItem.key = query;
			cachedItem.enabled = false;
			return cachedItem;
		}
		while(cursor.moveToNext()){
			ContactEntry contact = new ContactEntry();
			contact.number = cursor.getString(1);
			contact.source = cursor.getString(2);
			if(contact.source.equals("g.glauncher.folder")){
				// A folder listed inside itself is skipped; otherwise getFolderIcon would recurse
				// into it endlessly.
				if(contact.number.equals(query)){
					continue;
				}
				Cursor fCursor = AppData.writeDb.rawQuery("SELECT * FROM folder WHERE id="+contact.number, null);
				if(fCursor.moveToNext()){
					// The nested folder's name comes from column 1 of its folder row, or "folder"
					// if no row exists.
					contact.displayName = fCursor.getString(1);
				}
				else{
					contact.displayName = "folder";
				}
				fCursor.close();
				folderlist.add(contact);
				continue;
			}
			try{
				ActivityInfo info = manager.getActivityInfo(new ComponentName(contact.number, contact.source), 0);
				contact.displayName = info.loadLabel(manager).toString();
				if (contact.displayName == null) {
					contact.displayName = manager.getApplicationLabel(manager.getApplicationInfo(contact.number, 0)).toString();
				}
			} catch (Exception ignored) {
				AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname='"+contact.number+"'");
				continue;
			}
			maps.add(contact);
		}
		cursor.close();
		Collections.sort(maps, new Comparator<ContactEntry>() {
			@Override
			public int compare(ContactEntry lhs, ContactEntry rhs) {
				return lhs.displayName.compareToIgnoreCase(rhs.displayName);
			}
		});
		Collections.sort(folderlist, new Comparator<ContactEntry>() {
			@Override
			public int compare(ContactEntry lhs, ContactEntry rhs) {
				return lhs.number.compareToIgnoreCase(rhs.number);
			}
		});
		// Collections.sort is stable, so nested folders end up ordered by name, and folders with
		// equal names stay ordered by id.
		Collections.sort(folderlist, new Comparator<ContactEntry>() {
			@Override
			public int compare(ContactEntry lhs, ContactEntry rhs) {
				return lhs.displayName.compareToIgnoreCase(rhs.displayName);
			}
		});
		int i = 0;
		// Nested folders are inserted at the front in their sorted order, ahead of the
		// label-sorted apps.
		for (ContactEntry folderTemp : folderlist)
		{
			maps.add(i,folderTemp);
			i++;
		}
		boolean enabled = false;
		for(ContactEntry localMap : maps){
			// Only the first four resolvable members contribute tiles.
			if(drawables.size() == 4){
				break;
			}
			if(localMap.source.equals("g.glauncher.folder")){
				// A nested folder adds its own cached or newly built icon and passes on its
				// enabled flag. Nested folders with a null icon add nothing.
				AppData.CachedItem item = getFolderIcon(localMap.number, con);
				if(item != null && item.icon != null){
					drawables.add(item.icon);
					if(item.enabled)
						enabled = true;
				}
				continue;
			}
			try {
				Drawable icon;
				// A cached app entry is preferred, and only such an entry can mark the folder
				// enabled. Otherwise the icon is loaded from the activity's icon resource.
				AppData.CachedItem appInfo = HomeActivity.findAppInfo(localMap.number, localMap.source);
				if (appInfo == null) {
					ActivityInfo activityInfo = manager.getActivityInfo(new ComponentName(localMap.number, localMap.source), 0);
					icon = manager.getDrawable(localMap.number, activityInfo.getIconResource(), null);
					if (icon == null) {
						AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname='"+localMap.number+"'");
						continue;
					}
				}
				else{
					if(appInfo.enabled)
						enabled = true;
					icon = appInfo.icon;
				}
				drawables.add(icon);
			} catch (PackageManager.NameNotFoundException ex){
				AppData.writeDb.execSQL("DELETE FROM folderapps WHERE pname='"+localMap.number+"'");
			} catch (Exception ignored){
			}
		}
		maps.clear();
		// When no icons were found, an entry with a null icon is still cached under the folder id.
		if(drawables.size() < 1){
			AppData.CachedItem cachedItem = new AppData.CachedItem();
			cachedItem.icon = null;
			cachedItem.key = query;
			cachedItem.enabled = enabled;
			AppData.items.add(cachedItem);
			return cachedItem;
		}
		try {
			AppData.CachedItem cachedItem = new AppData.CachedItem();
			cachedItem.icon = new BitmapDrawable(con.getResources(), createMosaic(drawables));
			cachedItem.key = query;
			cachedItem.enabled = enabled;
			AppData.items.add(cachedItem);
			return cachedItem;
		} catch (Exception ignored){
			AppData.CachedItem cachedItem = new AppData.CachedItem();
			cachedItem.icon = new CalendarIconLoader(con).getDrawable2(R.drawable.augl_folder);
			cachedItem.key = query;
			cachedItem.enabled = enabled;
			return cachedItem;
		}
	}

	AppData.CachedItem getFolderIcon(String query, Context con){
		// createMosaic reads the folder background's size, so the background must exist before any build.
		if(AppData.folderBackground == null){
			new FolderIconCreator(con);
		}
		// The cache is searched linearly by key, so each folder id is built at most once while its
		// entry stays in AppData.items.
		for(AppData.CachedItem item : AppData.items){
			if(item.key.equals(query))
				return item;
		}
		return buildFolderEntry(query, con);
	}
}
