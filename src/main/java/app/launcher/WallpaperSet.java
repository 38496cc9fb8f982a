/*
 * Runs a full-screen editor where the user picks an image, pans, pinch-zooms and rotates it inside
 * a target frame, then crops it and either sets it as the system wallpaper or saves it as an owner
 * or guest picture. onCreate checks the storage-write permission, setupCropView picks the layout
 * and mode and launches the gallery picker, and onActivityResult passes the chosen file to
 * loadImage. updateMatrix fits the image to the frame, while the touch listeners change scale and
 * translation and onTouch clamps them and rebuilds the matrix. onCropImageButton crops on a worker
 * thread and posts the result through CropHandler to cropCallback, which calls applyWallpaper. The
 * static croppedBitmap first holds the loaded image and is then replaced by the crop result.
 */
package app.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.gl.image.BitmapLoader;
import g.app.gl.al.gesture.ScaleDragDetector;

import java.io.File;
import java.io.FileOutputStream;

public class WallpaperSet
        extends Activity
        implements View.OnTouchListener {

    /**
     * setupCropView maps the "which" extra: IMAGE to 1, OWNER to 2, GUEST to 3, and anything else
     * or no extras to 0.
     */
    private int cropMode = 0;      // 0 - set wallpaper; 1 - image only; 2 - set owner picture; 3 - set guest picture
    /**
     * Both updateMatrix and onTouch rebuild this from scratch in the same order: scale, then
     * rotate about the scaled centre, then translate.
     */
    private Matrix imageMatrix = new Matrix();
    private float scale = 1.0f;
    /**
     * Starts as the display size in onCreate. Face modes replace it with a 300dp square, and
     * loadImage may add the navigation bar height.
     */
    private int targetHeight;
    private int targetWidth;
    /**
     * PanListener adds pan deltas here, and onTouch clamps the result to between a negative limit
     * and 0.
     */
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    private ScaleGestureDetector scaleDetector;
    private ScaleDragDetector panZoomDetector;
    /**
     * Shift that puts the top-left corner of an image turned by 90 or 270 degrees back at the
     * origin. offsetY is always -offsetX.
     */
    private float offsetX;
    private float offsetY;
    private int bitmapHeight;
    private boolean cropFace = false;
    /**
     * True only for rotations of 90 or 270 degrees, when the bitmap's width and height swap on
     * screen.
     */
    private boolean rotated = false;
    /**
     * Despite the names, rotatedWidth is the image's unscaled vertical extent on screen and
     * rotatedHeight its horizontal one. updateMatrix and onTouch compare them with targetHeight
     * and targetWidth.
     */
    private int rotatedWidth;
    private int rotatedHeight;
    /**
     * Smallest scale at which the image covers both target dimensions. onTouch never lets scale
     * drop below it.
     */
    private float minScale;
    /**
     * Degrees, stepped by 90 in rotateImage and wrapped to 0 at 360.
     */
    private float rotation = 0.0f;
    private int bitmapWidth;
    /**
     * Keeps the navigation bar height from being added to targetHeight more than once across image
     * picks.
     */
    private boolean navBarAdded = false;
    /**
     * These are static so that the static CropHandler can reach the callback, and the callback the
     * dialog and bitmap. onDestroy clears them.
     */
    private static ProgressDialog progressDialog;
    private static Bitmap croppedBitmap;
    private static CropCallback cropCallback;
    private SharedPreferences prefs;
    /**
     * Created on the main thread in setupCropView, so the no-argument Handler constructor binds it
     * to the main looper.
     */
    private CropHandler handler;
    private ImageView cropView;
    private RelativeLayout cropHost;
    /**
     * Rebuilt in setupCropView against the crop layout's host once the plain layout is replaced.
     */
    private InfoAlert infoHelper;
    /**
     * Inflated once in onCreate and reused by both InfoAlert instances.
     */
    private ViewGroup infoDialogView;

    /**
     * Truncates toward zero. For example, 300dp at density 2.0 gives 600px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Returns 0 when the platform defines no status_bar_height dimension.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Get absolute file path from intent data URI
     */
    private String getPathFromUri(Uri imageUri) {
        String imgPath;
        // A null projection returns all columns, and the DATA column is looked up by name below.
        Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
        boolean flag = false;
        // Only the first row is read. An empty cursor or a missing or null DATA column yields "".
        while (cursor.moveToNext()) {
            try {
                imgPath = (Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))).getPath();
            } catch (IllegalArgumentException | NullPointerException iae) {
                flag = true;
                imgPath = "";
            }
            // On a parse failure the loop breaks to the close and "" below, rather than returning
            // the empty path from inside.
            if (flag) break;
            cursor.close();
            return imgPath;
        }
        cursor.close();
        return "";

    }

    /**
     * The isFinishing check makes a second dismissal a no-op. Any failure while removing the
     * dialog view is swallowed so that finish still runs.
     */
    private void finishWithAnimation(ViewGroup infoHost, ViewGroup infoAlertDialog) {
        if (isFinishing()) return;
        try {
            if (infoHost != null) {
                infoAlertDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                infoHost.removeView(infoAlertDialog);
            }
        } catch (Exception ignored) {
        }
        finish();
    }

    /**
     * Every message shown through here ends the activity once the user dismisses it.
     */
    private void showInfo(String message) {
        InfoAlert.Callback callback = new InfoAlert.Callback() {
            @Override
            public void onDismiss(ViewGroup infoHost, ViewGroup infoAlertDialog) {
                finishWithAnimation(infoHost, infoAlertDialog);
            }
        };
        infoHelper.showMessage(message, callback);
    }

    /**
     * data comes back as the id in onResult. "wallpaper_permission" asks the system again, any
     * other id opens this app's details settings, and declining goes back. The dialog cannot be
     * cancelled, so one of the two choices must be made.
     */
    private void showPermissionDialog(String text, String title, String data) {
        YesNoDialog.DialogResultListener listener = new YesNoDialog.DialogResultListener() {
            @Override
            public void onResult(YesNoDialog dialog, boolean result, String id) {
                if (result) {
                    if (id.equals("wallpaper_permission")) {
                        requestStoragePermission();
                    } else {
                        Uri packageUri = Uri.parse("package:" + getPackageName());
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
                    }
                } else {
                    onBackPressed();
                }
            }
        };
        YesNoDialog permissionDialog = new YesNoDialog(this, listener, text, title, data);
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    private boolean saveBitmap(String filename) {
        // Written to the app-specific external files directory, so the same name overwrites the
        // previous picture. PNG is lossless, so the quality argument of 100 has no effect.
        File f = new File(getExternalFilesDir(null), filename);
        try (FileOutputStream fos = new FileOutputStream(f)) {
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return true;
        } catch (Exception ignored) {
            showInfo(getString(R.string.sorry));
            return false;
        }
    }

    private void loadImage(String absPath) {
        // The preference defaults to true. On KitKat and later the navigation bar is translucent,
        // so for wallpaper and plain image crops the target grows by the bar's height. This adds
        // to targetHeight once, when the first image loads.
        if (!navBarAdded && prefs.getBoolean("ISNAVINDISP", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (cropMode == 0 || cropMode == 1)) {
            targetHeight += getNavigationBarHeight();
            navBarAdded = true;
        }
        try {
            // The third argument is true for wallpaper and image modes and false for the face
            // modes.
            croppedBitmap = new BitmapLoader().loadBitmap(absPath, this, !cropFace);
        } catch (Exception ignored) {
            showInfo(getString(R.string.cant_operate_inform_us));
        }
        if (croppedBitmap == null) {
            showInfo(getString(R.string.cant_decode_img_select_less_size));
            return;
        }
        cropView.setImageBitmap(croppedBitmap);
        // Fits the freshly loaded image to the target at minimum scale.
        updateMatrix();
    }

    private void requestStoragePermission() {
        // Request code 500 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
    }

    private void setupCropView() {
        Bundle extras = this.getIntent().getExtras();
        this.cropFace = false;
        if (extras != null) {
            if (extras.getString("which").equals("IMAGE")) {
                setContentView(R.layout.activity_crop);
                cropMode = 1;
            } else if (extras.getString("which").equals("OWNER")) {
                setContentView(R.layout.activity_crop_face);
                // Face crops use a fixed 300dp square frame, replacing the display size set in
                // onCreate.
                targetHeight = dpToPx(300);
                targetWidth = dpToPx(300);
                cropMode = 2;
                cropFace = true;
            } else if (extras.getString("which").equals("GUEST")) {
                setContentView(R.layout.activity_crop_face);
                targetHeight = dpToPx(300);
                targetWidth = dpToPx(300);
                cropMode = 3;
                cropFace = true;
            } else {
                setContentView(R.layout.activity_crop);
                cropMode = 0;
            }
        } else {
            setContentView(R.layout.activity_crop);
            cropMode = 0;
        }
        // The new content view replaces the plain layout, so the info helper is rebuilt on the
        // crop layout's host.
        cropHost = (RelativeLayout) findViewById(R.id.crop_host);
        infoHelper = new InfoAlert(this, cropHost, infoDialogView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout controlsHost = (RelativeLayout) findViewById(R.id.controls_host);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlsHost.getLayoutParams();
            // Pushes the controls below the translucent status bar, plus 5px.
            params.setMargins(0, getStatusBarHeight(this) + 5, 0, 0);
            controlsHost.setLayoutParams(params);
        }
        // Check storage space and show result
        switch (getStorageState()) {
            case "true":
                // The picker is launched before cropView and the detectors are set below. Its
                // result comes back through onActivityResult only after this method has returned.
                onChangeImageButton(null);
                break;
            case "false":
                showInfo(getString(R.string.free_memory_and_try_again));
                break;
            default:
                showInfo(getString(R.string.mount_media_if_not_mounted));
        }
        // set essentials
        cropView = (ImageView) findViewById(R.id.cp_img);
        cropView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        panZoomDetector = new ScaleDragDetector(getApplicationContext(), new PanListener());
        handler = new CropHandler();
    }

    /**
     * Returns one of three strings. "true" needs more than 5 whole MiB free: 5,242,880 bytes
     * divides to exactly 5 and gives "false", while 6 MiB gives "true". Any exception counts as
     * "notmounted".
     */
    private String getStorageState() {
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return "notmounted";
            } else {
                File storage = new File("" + Environment.getExternalStorageDirectory());
                long freeBytes = storage.getFreeSpace();
                int dimen = 1048576;
                long memory = freeBytes / dimen;
                return memory > 5L ? "true" : "false";
            }
        } catch (Exception ignored) {
            return "notmounted";
        }
    }

    private void applyWallpaper() {
        if (cropMode == 0) {
            WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
            try {
                wm.setBitmap(croppedBitmap);
                // Before KitKat the suggested height also includes the status bar, since that bar
                // is not translucent there.
                wm.suggestDesiredDimensions(targetWidth, targetHeight + (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? getStatusBarHeight(this) : 0));
            } catch (Exception ignored) {
                showInfo(getString(R.string.try_again_please));
                return;
            }
        } else if (cropMode == 2) {
            try {
                // saveBitmap shows its own write failures, which finish once dismissed, and
                // returns false. The preferences below are then left as they were.
                if (!saveBitmap("ownerimg")) return;
                // The indicator flips between 0 and 1 on every save. With no stored value it reads
                // as 1, so the first save writes 0.
                boolean ownerImg = prefs.getInt("OWNERIMGINDICATOR", 1) > 0;
                int indicator = ownerImg ? 0 : 1;
                SharedPreferences.Editor ed = prefs.edit();
                // OWNERIMG is only ever switched on here, never back off.
                if (!prefs.getBoolean("OWNERIMG", false)) {
                    ed.putBoolean("OWNERIMG", true);
                }
                ed.putInt("OWNERIMGINDICATOR", indicator);
                ed.apply();
            } catch (Exception ignored) {
                showInfo(getString(R.string.try_again_please));
                return;
            }
        } else if (cropMode == 3) {
            try {
                if (!saveBitmap("guestimg")) return;
                // Same flip as the owner branch, kept under separate guest keys.
                boolean guestImg = prefs.getInt("GUESTIMGINDICATOR", 1) > 0;
                int indicator = guestImg ? 0 : 1;
                SharedPreferences.Editor ed = prefs.edit();
                if (!prefs.getBoolean("GUESTIMG", false)) {
                    ed.putBoolean("GUESTIMG", true);
                }
                ed.putInt("GUESTIMGINDICATOR", indicator);
                ed.apply();
            } catch (Exception ignored) {
                showInfo(getString(R.string.try_again_please));
                return;
            }
        } else {
            // Image-only mode, and any other mode, returns without finishing, so the activity
            // stays open.
            return;
        }
        try {
            finish();
        } catch (Exception ignored) {
            showInfo(getString(R.string.try_again_please));
        }
    }

    /**
     * Called on each image load and rotation, and it resets scale to minScale.
     */
    private void updateMatrix() {
        bitmapHeight = croppedBitmap.getHeight();
        bitmapWidth = croppedBitmap.getWidth();
        rotated = rotation == 90.0f || rotation == 270.0f;
        rotatedWidth = rotated ? bitmapWidth : bitmapHeight;
        rotatedHeight = rotated ? bitmapHeight : bitmapWidth;
        // smallest scale at which the image still covers the target area
        double minScaleX = (Double.parseDouble("" + targetWidth) - Double.parseDouble("" + rotatedHeight)) / (Double.parseDouble("" + rotatedHeight) / Double.parseDouble("100")) / (Double.parseDouble("100"));
        double minScaleY = (Double.parseDouble("" + targetHeight) - Double.parseDouble("" + rotatedWidth)) / (Double.parseDouble("" + rotatedWidth) / Double.parseDouble("100")) / (Double.parseDouble("100"));
        minScale = (float) (Math.max(minScaleX, minScaleY) + 1.0);
        scale = minScale;
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        // Rotates about the centre of the scaled, unrotated bitmap, so a turned image ends up
        // centred on the same point.
        imageMatrix.postRotate(rotation, bitmapWidth * scale / 2f, bitmapHeight * scale / 2f);
        if (rotated) {
            // For a 2000x1000 bitmap at scale 1 turned by 90, the rotated top-left sits at (500,
            // -500). offsetX is -500 and offsetY is 500, so translating by (-500, 500) moves it to
            // (0, 0). Here the value is truncated to an int.
            offsetX = (int) ((bitmapHeight * scale - bitmapWidth * scale) / 2f);
            offsetY = -offsetX;
            imageMatrix.postTranslate(-offsetY, -offsetX);
        } else {
            imageMatrix.postTranslate(0, 0);
        }
        cropView.setImageMatrix(this.imageMatrix);
    }

    /**
     * Returns 0 when the platform defines no navigation_bar_height dimension.
     */
    public int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK, including cancelling the picker, finishes the activity.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                try {
                    // Request code 1 is the gallery pick started in onChangeImageButton.
                    String absPath = getPathFromUri(data.getData());
                    loadImage(absPath);
                } catch (Exception ignored) {
                    showInfo(getString(R.string.cant_operate_inform_us));
                }
            }
        } else {
            finish();
        }
    }

    public void onChangeImageButton(View view) {
        // The result arrives in onActivityResult with request code 1.
        Intent pickImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickImage, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // A plain layout is shown first so that permission dialogs and messages have a host before
        // setupCropView picks the real layout.
        setContentView(R.layout.plain);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        cropHost = (RelativeLayout) findViewById(R.id.plain_host);
        infoDialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.info_alert_dialog, null, false);
        infoHelper = new InfoAlert(this, cropHost, infoDialogView);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // Full display size in pixels is the default target for wallpaper and image modes.
        targetHeight = metrics.heightPixels;
        targetWidth = metrics.widthPixels;
        // The crop view is set up only once the permission is held, either here or from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String text = getString(R.string.request_permission_with_detail);
                String reason = getString(R.string.reason_permission_storage);
                text = String.format(text, reason);
                String title = getString(R.string.permission_needed);
                showPermissionDialog(text, title, "wallpaper_permission");
            } else {
                requestStoragePermission();
            }
        } else {
            setupCropView();
        }
    }

    public void onCropImageButton(final View view) {

        // Replaced on each press. CropHandler calls it on the main thread with the crop result.
        cropCallback = new CropCallback() {
            @Override
            public void onCropped(Bitmap croppedImage) {
                progressDialog.dismiss();
                croppedBitmap = croppedImage;
                applyWallpaper();
            }
        };

        progressDialog = new ProgressDialog(view.getContext());
        // The dialog cannot be cancelled, so it stays up until the callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.cropping_img_please_wait));
        progressDialog.show();
        cropView.buildDrawingCache(true);
        cropView.setDrawingCacheEnabled(true);
        // The copy keeps the pixels after the cache is disabled on the next line, which lets the
        // cache be dropped.
        final Bitmap drawingCache = cropView.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
        cropView.setDrawingCacheEnabled(false);
        // A copy of the drawing cache, taken on the main thread, is centred off it. The result
        // goes back through handler with what 3 so the callback runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cb = BitmapCenterMirror.copyCentered(drawingCache, targetWidth, targetHeight);
                handler.obtainMessage(3, -1, -1, cb).sendToTarget();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Clearing the statics stops them from outliving this activity.
        croppedBitmap = null;
        cropCallback = null;
        progressDialog = null;
        scaleDetector = null;
        panZoomDetector = null;
        imageMatrix = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 500) {
            // If the permission is denied, the dialog id differs from the one in onCreate, so
            // accepting opens app settings instead of asking again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupCropView();
            } else {
                showPermissionDialog(getString(R.string.storage_deny_toast), getString(R.string.no_permission), "wallpaper_permission_allow");
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        scaleDetector.onTouchEvent(motionEvent);
        panZoomDetector.onTouchEvent(motionEvent);
        // Scale is clamped to between minScale and 10, so the image always covers the frame.
        if (scale > 10.0f) scale = 10.0f;
        scale = Math.max(minScale, scale);
        // Despite the names, maxTranslateX limits translateY and maxTranslateY limits translateX.
        // With targetWidth 1080, a horizontal extent of 2000 and scale 1, maxTranslateY is -920,
        // so translateX stays within [-920, 0].
        int maxTranslateX = targetHeight - (int) (rotatedWidth * scale);
        // Taking the minimum with 0 means an image no larger than the frame cannot be moved.
        maxTranslateX = Math.min(0, maxTranslateX);
        int maxTranslateY = targetWidth - (int) (rotatedHeight * scale);
        maxTranslateY = Math.min(0, maxTranslateY);
        if (translateX < maxTranslateY) {
            translateX = maxTranslateY;
        } else if (translateX > 0f) {
            translateX = 0f;
        }
        if (translateY < maxTranslateX) {
            translateY = maxTranslateX;
        } else if (translateY > 0f) {
            translateY = 0f;
        }
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postRotate(rotation, bitmapWidth * scale / 2f, bitmapHeight * scale / 2f);
        if (rotated) {
            // This is the same rotation shift as in updateMatrix, computed without int truncation.
            // The pan offsets are then added on top.
            offsetX = (float) ((Double.parseDouble("" + bitmapHeight) * Double.parseDouble("" + scale)
                    - Double.parseDouble("" + bitmapWidth) * Double.parseDouble("" + scale)) / Double.parseDouble("2"));
            offsetY = -offsetX;
            imageMatrix.postTranslate(translateX - offsetY, translateY - offsetX);
        } else {
            imageMatrix.postTranslate(translateX, translateY);
        }
        cropView.setImageMatrix(imageMatrix);
        return true;
    }

    /**
     * Steps through 0, 90, 180 and 270, then back to 0. updateMatrix resets the zoom each time.
     */
    public void rotateImage(View view) {
        rotation += 90.0f;
        rotation = rotation >= 360f ? 0.0f : rotation;
        updateMatrix();
    }

    interface CropCallback {
        void onCropped(Bitmap cropped);
    }

    /**
     * Static, so it reaches only the static cropCallback and not the activity's instance fields.
     */
    private static class CropHandler extends Handler {

        CropHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The value 3 matches the message sent from the crop thread. After onDestroy,
            // cropCallback is null and the result is dropped.
            if (msg.what == 3 && cropCallback != null) {
                Bitmap cb = (Bitmap) msg.obj;
                cropCallback.onCropped(cb);
            }
        }
    }

    private class PanListener extends ScaleDragDetector.PanListener {

        @Override
        public boolean onPan(ScaleDragDetector detector) {
            final PointF panDistance = detector.getPanDelta();
            // Only accumulates the pan here, since onTouch clamps it after the detectors run.
            translateX = translateX + panDistance.x;
            translateY = translateY + panDistance.y;
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Compounds the pinch factor on the current scale. The limits to minScale and 10 are
            // applied in onTouch.
            scale = scale * detector.getScaleFactor();
            return true;
        }
    }
}
