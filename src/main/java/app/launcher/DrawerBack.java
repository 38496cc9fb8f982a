/*
 * Lets the user set how the app drawer looks over the live wallpaper: a colour for the drawer and
 * a dim level for a black overlay, both saved in HomeActivity.prefs. onCreate sets up the window,
 * and onStart calls refreshAll to bind the views and paint them from the saved values. The colour
 * picker reports back through onOk. The dim dialog saves its value when the slider is released and
 * repaints when it is closed. The colorChanged and dialogCancelled flags record what happened, so
 * onDestroy can tell the event router that the drawer changed.
 */
package app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import g.app.gl.al.clrpicker.ColourPicker;

public class DrawerBack extends Activity implements ColourPicker.ColourPickerListener {

    /**
     * Holds the dim-level dialog while it is shown; onDestroy cancels it if it exists.
     */
    private AlertDialog dialog;
    private ImageView listImage;
    private Drawable bgDrawable;
    private TextView dimText;
    private boolean lightTheme;
    private RelativeLayout pageLayout;
    private int wallAlpha;
    private double dimPercent;
    /**
     * Static, so every instance shares it. onCreate sets it and onStart clears it after one
     * refreshAll, so later restarts of the screen skip the reload.
     */
    private static boolean firstRun = true;
    /**
     * Set when a colour is accepted, which tells applyColors to choose and store a new label
     * colour. Cancelling the dim dialog clears it.
     */
    private boolean colorChanged = false;
    private boolean dialogCancelled = false;

    /*  ----------------------------
        Private Helpers
       ---------------------------- */

    private void notifyIfChanged() {
        // After either action at least one flag is true, because each handler clears only the
        // other flag. If neither action happened, nothing is sent.
        if (colorChanged || dialogCancelled) AppData.eventRouter.notifyDrawerChanged();
    }

    private void initWallpaperSeekBar(View dialogView) {
        dimText = dialogView.findViewById(R.id.txt_wall);
        SeekBar seekBar = dialogView.findViewById(R.id.wall_seekbar);
        // The slider uses the same 0 to 255 range as the overlay's alpha, so the saved value is
        // used without conversion.
        seekBar.setMax(255);

        // The percent shown is the alpha as a share of 255, truncated. The default 50 gives 19.6,
        // shown as 19%.
        dimPercent = Double.parseDouble("" + wallAlpha);
        dimPercent = (dimPercent / 255) * 100;
        int alpha = (int) dimPercent;

        // Progress is set before the listener is attached, so the label is written here by hand
        // rather than through onProgressChanged.
        seekBar.setProgress(wallAlpha);
        dimText.setText(getString(R.string.dim_wallpaper) + " " + alpha + "%");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the field and the label follow the slider; nothing is saved
                // until the touch ends.
                wallAlpha = progress;
                dimPercent = Double.parseDouble("" + progress);
                dimPercent = (dimPercent / 255) * 100;
                int alpha = (int) dimPercent;
                dimText.setText(getString(R.string.dim_wallpaper) + " " + alpha + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved once per drag, on release. applyColors reads it back from prefs when the
                // dialog is cancelled.
                wallAlpha = seekBar.getProgress();
                SharedPreferences.Editor editor = HomeActivity.prefs.edit();
                editor.putInt("BACKALPHAWALL", wallAlpha);
                editor.apply();
            }
        });
    }

    private int getStatusBarHeight() {
        int height;
        Resources myResources = getResources();
        // Looks up the platform's own dimension resource; a result of 0 means it was not found.
        int idStatusBarHeight = myResources.getIdentifier("status_bar_height", "dimen", "android");
        if (idStatusBarHeight > 0) {
            height = getResources().getDimensionPixelSize(idStatusBarHeight);
        } else {
            // The fallback height is 24dp on API 23 and up and 25dp below, scaled by density and
            // rounded up. For example, 24dp at density 2.75 gives 66px.
            final int paddingDp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25;
            final float scale = myResources.getDisplayMetrics().density;
            height = (int) Math.ceil(paddingDp * scale);
        }
        return height;
    }

    /**
     * With a translucent status bar the layout draws underneath it. So the pager is pushed down by
     * the bar height, and status_bar_aug is sized to fill that strip. This runs on KitKat and up
     * only, matching the flag set in onCreate.
     */
    private void applyStatusBarInset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final RelativeLayout pagerHost = findViewById(R.id.pager_host);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pagerHost.getLayoutParams();
            params.setMargins(0, getStatusBarHeight(), 0, 0);
            pagerHost.setLayoutParams(params);

            final View statusBarAug = findViewById(R.id.status_bar_aug);
            RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusBarAug.getLayoutParams();
            statusParams.height = getStatusBarHeight();
            statusBarAug.setLayoutParams(statusParams);
        }
    }

    private void updateStatusBarColor() {
        // When ISINVISNAV is on (default true), a near-white drawer colour needs a tint behind the
        // status bar. Red plus green plus blue can reach 765, and white passes the 720 bar, so the
        // strip is shown in quarter-alpha black.
        if (HomeActivity.prefs.getBoolean("ISINVISNAV", true)) {
            int drawerClr = HomeActivity.prefs.getInt("DRAWERCLR", Color.WHITE);
            int alpha = Color.alpha(drawerClr);
            int red = Color.red(drawerClr);
            int blue = Color.blue(drawerClr);
            int green = Color.green(drawerClr);
            if (alpha > 100 && (red + green + blue) > 720) {
                findViewById(R.id.status_bar_aug).setVisibility(View.VISIBLE);
                findViewById(R.id.status_bar_aug).setBackgroundColor(0x40000000);
            } else {
                findViewById(R.id.status_bar_aug).setVisibility(View.INVISIBLE);
            }
        } else {
            // Otherwise the strip takes the saved status bar colour, and its visibility is left as
            // it was.
            findViewById(R.id.status_bar_aug).setBackgroundColor(
                    HomeActivity.prefs.getInt("STATUSBARCLR", Color.BLACK));
        }
    }

    /**
     * Order matters: loadViews creates the drawable and finds the views that applyColors then
     * uses.
     */
    private void refreshAll() {
        loadViews();
        applyColors();
        updateStatusBarColor();
    }

    private void pickDrawerColor() {
        ColourPicker cp = new ColourPicker(this, HomeActivity.prefs.getInt("DRAWERCLR", Color.WHITE), this);
        cp.show();
    }

    private void loadViews() {
        // Background
        pageLayout = findViewById(R.id.page);
        listImage = findViewById(R.id.activity_apps_listImageView);
        // Black overlay whose alpha sets how much the wallpaper is dimmed.
        bgDrawable = new ColorDrawable(Color.BLACK);
        wallAlpha = HomeActivity.prefs.getInt("BACKALPHAWALL", 50);

        int appColor = HomeActivity.prefs.getInt("DRAWERCLR", Color.WHITE);
        findViewById(R.id.chgtxtclrimgview).setBackgroundColor(appColor);
    }

    /**
     * Needs loadViews first, because bgDrawable, pageLayout and listImage are null before it. Any
     * exception in the block is caught and dropped.
     */
    private void applyColors() {
        try {
            bgDrawable.setAlpha(HomeActivity.prefs.getInt("BACKALPHAWALL", 50));
            pageLayout.setBackground(bgDrawable);

            int appColor = HomeActivity.prefs.getInt("DRAWERCLR", Color.WHITE);
            listImage.setImageDrawable(new ColorDrawable(appColor));

            int appColor2 = HomeActivity.prefs.getInt("APPSCOLR", Color.BLACK);

            // Pick a readable label colour for the newly chosen drawer colour
            if (colorChanged && Color.alpha(appColor) > 50) {
                int sum = Color.red(appColor) + Color.green(appColor) + Color.blue(appColor);
                if (sum < 385) {
                    appColor2 = Color.WHITE;
                } else {
                    appColor2 = Color.BLACK;
                }
                HomeActivity.prefs.edit().putInt("APPSCOLR", appColor2).apply();
            }
            ((TextView) findViewById(R.id.apps_picker)).setTextColor(appColor2);
            ((ImageView) findViewById(R.id.option)).setColorFilter(appColor2, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ignored) {

        }
    }

    /* -----------------------------
        ColourPicker.ColourPickerListener Methods
       ----------------------------- */

    @Override
    public void onCancel(ColourPicker colourPicker) {
    }

    @Override
    public void onOk(ColourPicker colourPicker, int color) {
        // The colour is stored first because applyColors and updateStatusBarColor read it back
        // from prefs, not from this argument.
        SharedPreferences.Editor editor = HomeActivity.prefs.edit();
        editor.putInt("DRAWERCLR", color);
        findViewById(R.id.chgtxtclrimgview).setBackgroundColor(color);
        editor.commit();

        // colorChanged makes applyColors choose a label colour for the new colour. Clearing
        // dialogCancelled keeps the flags pointing at the last action.
        colorChanged = true;
        dialogCancelled = false;

        applyColors();
        updateStatusBarColor();
    }

    /* -----------------------------
        OnClick Methods
       ----------------------------- */

    public void gridbackground(View view) {
        pickDrawerColor();
    }


    /* -----------------------------
        Activity Lifecycle Overrides
       ----------------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and the content view for it to take effect;
        // THEME 0 means light.
        lightTheme = (HomeActivity.prefs.getInt("THEME", 0) == 0);
        setTheme(lightTheme
                ? R.style.AppThemeforPrefW
                : R.style.AppThemeforPrefB);

        super.onCreate(savedInstanceState);

        // Must come before setContentView, after which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The wallpaper shows through the window, and the window background is made transparent,
        // so the black overlay's alpha previews the dimming.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.drawer_backgrnd);

        findViewById(R.id.ctrl_host).setBackgroundColor(lightTheme ? 0xffe7e7e7 : 0xff282828);
        applyStatusBarInset();

        colorChanged = false;
        dialogCancelled = false;
        // Arms the one-time refreshAll in onStart for this instance.
        firstRun = true;
    }

    @Override
    protected void onDestroy() {
        // The change notice is sent before teardown. Cancelling the dialog keeps its window from
        // outliving the activity.
        notifyIfChanged();

        if (dialog != null) {
            dialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only on the first start after onCreate; coming back from the picker or another
        // screen does not reload.
        if (firstRun) {
            refreshAll();
        }
        firstRun = false;
    }

    public void transparency(View v) {
        // The dialog theme follows the activity's light or dark choice.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, (lightTheme ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK));

        View dialogView = getLayoutInflater().inflate(R.layout.transparent_blur, null, false);
        dialogBuilder.setView(dialogView);
        // The OK button cancels rather than dismisses, so it goes through the same cancel listener
        // as the back key or a tap outside.
        dialogBuilder.setNegativeButton(getString(R.string.alert_dia_name_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        dialog = dialogBuilder.create();
        // Binds the slider in the inflated view to wallAlpha before the dialog appears.
        initWallpaperSeekBar(dialogView);

        dialog.show();
        // On close, the overlay is repainted from the saved alpha. colorChanged is cleared so the
        // label colour is not recomputed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                dialogCancelled = true;
                colorChanged = false;
                applyColors();
            }
        });
    }
}
