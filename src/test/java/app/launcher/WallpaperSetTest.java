/*
 * Tests the WallpaperSet crop screen against a fake gallery. Before each test, a 1000 x 1500 red
 * PNG is written to the cache, and Gallery is registered under MediaStore's "media" authority so
 * that picked image URIs resolve to that file. The helpers answer the screen's pick request, drag
 * the image, press crop and wait for the screen to finish. Each test then checks the saved guest
 * picture, the wallpaper held by the WallpaperManager shadow, the preferences, the home screen, or
 * the denied-storage route to app settings.
 */
package app.launcher;

import static app.launcher.Screens.idle;
import static app.launcher.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** A picture from the gallery, cropped to the wallpaper or to the guest's picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSetTest {

    /** The gallery: one picture, found by its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the setup before the provider is registered; every query returns it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with only the DATA column, whatever the URI, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void galleryWithARedPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        // Taller than wide and all red, so any crop that stays inside it is red in every pixel.
        Bitmap red = Bitmap.createBitmap(1000, 1500, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        // "media" is MediaStore's authority, so EXTERNAL_CONTENT_URI and its item URIs reach this
        // provider.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Picks the gallery's picture for the crop screen. */
    private static void pick(WallpaperSet crop) {
        // The crop screen must already have started its ACTION_PICK request, or this fails.
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Item id 1 is arbitrary, because the provider ignores the id.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        idle();
    }

    /** Picks the gallery's picture for the crop screen, then crops it and waits for the result. */
    private static void pickAndCrop(WallpaperSet crop, float panY) throws Exception {
        pick(crop);
        ImageView image = crop.findViewById(R.id.cp_img);
        long t = SystemClock.uptimeMillis();
        // One drag of panY px down on the image view; a negative value drags up.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400 + panY, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400 + panY, 0));
        // The image view is passed as the clicked view.
        crop.onCropImageButton(image);
        // Polls for at most 500 × 10 ms, about five seconds, idling each time; it does not fail on
        // timeout itself, and the later asserts show the result.
        for (int i = 0; i < 500 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void guestPictureIsPannedWithinTheImageCroppedSavedAndShownOnTheHomeScreen() throws Exception {
        ActivityController<HomeActivity> homeController = StartLauncher.startHomeController();
        HomeActivity home = homeController.get();
        // The long press on home comes first; the long click on the profile picture then sends the
        // crop intent with which GUEST.
        home.onLongPressed();
        home.findViewById(R.id.img_profile).performLongClick();
        Intent guest = next();
        assertEquals("GUEST", guest.getStringExtra("which"));
        // Home is paused and stopped, so the restart below goes through the path that shows the
        // new picture.
        homeController.pause().stop();
        WallpaperSet crop = Robolectric.buildActivity(WallpaperSet.class, guest).setup().get();

        // -5000 px is far more than the picture's height, so the pan has to stop at its edge.
        pickAndCrop(crop, -5000);

        float[] pan = new float[9];
        ((ImageView) crop.findViewById(R.id.cp_img)).getImageMatrix().getValues(pan);
        // Panned up as far as the picture goes: its bottom edge stays on the crop's bottom edge.
        Bitmap picture = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.cp_img)).getDrawable()).getBitmap();
        // Within 1 px; for example, at scale 0.3 the 1500 px picture is 450 px tall, so its top
        // sits at 300 - 450 = -150.
        assertEquals(300 - picture.getHeight() * pan[Matrix.MSCALE_Y], pan[Matrix.MTRANS_Y], 1);
        assertTrue(crop.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(new File(crop.getExternalFilesDir(null), "guestimg").getPath());
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // Red at the corners and the centre shows that no part of the 300 × 300 crop fell outside
        // the picture.
        for (int[] p : new int[][]{{0, 0}, {299, 0}, {0, 299}, {299, 299}, {150, 150}}) {
            assertEquals(Color.RED, saved.getPixel(p[0], p[1]));
        }
        assertTrue(HomeActivity.prefs.getBoolean("GUESTIMG", false));
        assertEquals(0, HomeActivity.prefs.getInt("GUESTIMGINDICATOR", -1));

        // Restarting home must switch the profile view to a RoundedBitmapDrawable made from the
        // saved picture.
        homeController.restart().start().resume();
        assertTrue(((ImageView) home.findViewById(R.id.img_profile)).getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void wallpaperIsCroppedToTheScreenAndSet() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        home.findViewById(R.id.wallpaper_drawer).performClick();
        // The click sends a chooser, and the intent it wraps is the one the crop screen is started
        // with.
        Intent chooser = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // The crop screen must be the first activity that answers the wrapped intent.
        assertEquals(WallpaperSet.class.getName(),
                home.getPackageManager().queryIntentActivities(chooser, 0).get(0).activityInfo.name);
        WallpaperSet crop = Robolectric.buildActivity(WallpaperSet.class, chooser).setup().get();

        pickAndCrop(crop, 0);

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(home)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int width = home.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, wallpaper.getWidth());
        // The far corner is red only if the crop covers the full screen width.
        assertEquals(Color.RED, wallpaper.getPixel(width - 1, wallpaper.getHeight() - 1));
    }

    @Test
    public void aChangedPictureIsCroppedToTheScreenAndNavigationBarOnce() throws Exception {
        // Set in the default preferences before the screen is created, so it is read from the
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ISNAVINDISP", true).apply();
        // Started with no extras, then given a picture, then told to change it, so the second pick
        // comes through the change route.
        WallpaperSet crop = Robolectric.buildActivity(WallpaperSet.class).setup().get();
        pick(crop);
        crop.onChangeImageButton(null);

        pickAndCrop(crop, 0);

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The height is the screen plus the navigation bar counted once; adding the bar a second
        // time after the change would fail this check.
        assertEquals(crop.getResources().getDisplayMetrics().heightPixels + crop.getNavigationBarHeight(), wallpaper.getHeight());
    }

    @Test
    public void withoutStorageTheUserIsSentToTheAppsPermissions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, creating the screen for OWNER asks for the permission with request
        // code 500.
        WallpaperSet crop = Robolectric.buildActivity(WallpaperSet.class, new Intent().putExtra("which", "OWNER")).setup().get();
        assertEquals(500, shadowOf(crop).getLastRequestedPermission().requestCode);

        // Delivered by hand as the system's denial, since the shadow does not answer requests
        // itself.
        crop.onRequestPermissionsResult(500, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Confirms the dialog the denial shows; the app-details settings intent for the app's
        // package is expected next.
        Touch.yes();

        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:g.app.gl.al", settings.getDataString());
    }
}
