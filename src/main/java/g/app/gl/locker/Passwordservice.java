/*
 * Runs as a foreground service that watches which app is in front and covers chosen apps with a
 * full-screen PIN or pattern overlay until the stored secret is entered. onCreate checks the
 * locked and owner tables. loadStateFromDb then reads the secret, the theme settings and the
 * locked-app list, registers a screen-off receiver and starts a 500 ms polling loop. Each poll
 * asks getForegroundPackage, which picks a detection method by SDK level; when the front app
 * changes to a locked package it calls showLockOverlay, and a correct entry in checkPassword fades
 * the overlay and removes it. The static package fields carry the detected app from the poller to
 * the overlay builders and the screen-off handler.
 */
package g.app.gl.locker;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.launcher.LockActivity;
import app.launcher.R;
import app.launcher.password;
import g.app.gl.pattern.MaterialLockView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class Passwordservice extends Service {


    /**
     * Listens only for screen-off; it is registered in loadStateFromDb and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver screenReceiver;

    /**
     * The secret that input is compared against: a four-character PIN for the keypad, or the
     * simplePattern string from MaterialLockView, depending on usePattern. It is set to an empty
     * string when the password table has no rows.
     */
    private String storedPassword;

    /**
     * Read from the theme table in loadStateFromDb. adaptiveTheme tints the overlay header from
     * the locked app's icon, and whiteTheme picks the light background and dark text; whiteTheme
     * is true when its column holds 0, not 1.
     */
    private boolean adaptiveTheme;
    /**
     * Read with vibrateEnabled from the passwordpattern table, then handed to the pattern view and
     * forwarded to FakeLock.
     */
    private boolean stealthMode;
    private boolean whiteTheme;
    /**
     * Chooses which overlay showLockOverlay builds and how checkPassword resets a wrong entry.
     */
    private boolean usePattern;

    /**
     * Space below the keypad or pattern, taken as the raw value of the theme table's third column.
     * applyBottomMargin applies it, and launchFakeLock forwards it to FakeLock.
     */
    private int bottomMargin = 0;

    /**
     * Input shared by the keypad listener and the pattern listener; checkPassword reads it and
     * clears it after every check.
     */
    private String enteredText;
    /**
     * Colour of the digits and the PIN text. checkPassword puts it back after flashing a wrong
     * entry red, so it must hold the colour last applied to the keypad.
     */
    private int textColor = 0;

    /**
     * Cleared by onCreate when the locked or owner table says not to lock, after which
     * isLockedPackage reports nothing as locked.
     */
    private boolean lockEnabled = true;
    private boolean vibrateEnabled = false;
    private TextView passwordText;

    //new SDK Variable
    private final boolean newLockScreen = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    /**
     * Static, so the poller, the screen-off handler and the overlay builders all see the same
     * value. It stays null until the first poll detects a package, which onScreenOff checks for.
     */
    private static String currentPackage; // To pass from polling task to overlay constructor
    /**
     * The poller compares each detection against this value and reacts only to a change, so
     * staying in a locked app after unlocking it does not lock it again.
     */
    private static String lastPackage = "old";  // To check if current one with last one;
    private static String detectedPackage; // For setting current package in pollingTask
    /**
     * Package of the first activity that answers the system settings intent. isLockedPackage
     * always treats it as locked, and on Android O and later FakeLock guards it instead of the
     * overlay.
     */
    private static String settingsPackage = "";
    // Whether the lock overlay is currently shown
    private boolean overlayShown = false;

    // The screen size used for the overlay.
    private int screenWidth;
    /**
     * Both come from the display's real size in loadStateFromDb and set the overlay window's size.
     */
    private int screenHeight;

    //Overlay initialization
    private WindowManager windowManager;

    //Screen overlay initialization
    private LinearLayout overlayLayout;

    //List of packages which are to be locked.
    private List<String> lockedPackages;

    //Pattern view used by the pattern overlay
    private MaterialLockView patternView;


    /**
     * Sets the bottom margin from the theme setting. The view's layout params must be
     * LinearLayout.LayoutParams, or the cast throws.
     */
    private void applyBottomMargin(View view) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        view.setLayoutParams(layoutParams);
    }

    //method to hide Overlay
    private void hideOverlay(boolean reset) { // True pe reset and false pe no reset
        // Cleared before any removal runs, so the poller and goHome already treat the overlay as
        // gone.
        overlayShown = false;
        // With reset, the overlay starts fading at 200 ms, fades for 300 ms and is removed at 500
        // ms, just after the fade ends. Without reset, the current overlay is removed at once.
        if (reset) {
            // The overlay being hidden now, not one a later lock shows before these run.
            final LinearLayout overlay = overlayLayout;
            try {
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        ObjectAnimator oA = ObjectAnimator.ofPropertyValuesHolder(overlay, PropertyValuesHolder.ofFloat("Alpha", 0f));
                        oA.setDuration(300).start();
                    }
                }, 200);
                mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {

                        try {
                            windowManager.removeView(overlay);
                        } catch (Exception ex) {
                            // Its possible that it is already removed.
                        }
                    }
                }, 500);
            } catch (Exception ex) {
                // Reached only if posting the delayed work throws; it removes whatever
                // overlayLayout points to at that moment.
                try {  // Cause maybe sometimes the op doesn't work, so do it instantly.
                    windowManager.removeView(overlayLayout);
                } catch (Exception exx) {
                }
            }
        } else {
            try {
                // Removing a view that was never added, or is already gone, throws; the empty
                // catch turns that case into a no-op.
                windowManager.removeView(overlayLayout);
            } catch (Exception exx) {
            }

        }
    }


    /**
     * Asks the package manager which activities answer the settings intent and takes the first
     * match. With no match, settingsPackage is left empty.
     */
    private void loadSettingsPackage() {

        Intent temp = new Intent(Settings.ACTION_SETTINGS);
        List<ResolveInfo> s = getPackageManager().queryIntentActivities(temp, PackageManager.MATCH_DEFAULT_ONLY);
        //noinspection ConstantConditions
        if (s == null || s.size() == 0) {
            settingsPackage = "";
            //No settings app present.
        } else {
            settingsPackage = s.get(0).activityInfo.packageName;
        }
    }

    /**
     * With locking off, every package counts as unlocked. Otherwise the settings app is locked in
     * addition to the packages read from lockedapps.
     */
    private boolean isLockedPackage(String pkg) {
        if (lockEnabled) {
            if (pkg.equals(settingsPackage)) return true;

            return lockedPackages.contains(pkg);
        }
        return false;
    }

    private void openForgotPassword() {

        Intent intent = new Intent(this, password.class);
        Bundle extras = new Bundle();
        // Marks this start as coming from the service, under the key and value the password
        // activity receives.
        extras.putString("forgotted", "fromService");
        intent.putExtras(extras);
        // NEW_TASK is needed because the activity is started from a service context, and
        // NO_HISTORY keeps it out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Builds the PIN overlay for currentPackage and adds it as a full-screen window. The window
     * type follows newLockScreen, because TYPE_APPLICATION_OVERLAY exists only from Android O and
     * TYPE_SYSTEM_ALERT serves before that.
     */
    private void showPasswordOverlay() {

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params;
        if (newLockScreen) {
            params = new WindowManager.LayoutParams(
                    screenWidth, // Width
                    screenHeight, // Height
                    0, // X
                    0, // Y
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, // Type
                    201393672, // Flags
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    screenWidth, // Width
                    screenHeight, // Height
                    0, // X
                    0, // Y
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, // Type
                    201393672, // Flags
                    PixelFormat.TRANSLUCENT);
        }
        // Gravity
        params.gravity = Gravity.TOP | Gravity.START;
        // Check the first variable of the above "new WindowManager.LayoutParams();), which are '0','0' this are the X and Y and set them here to change the position of the overlay.

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // LayoutInflater initialization;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A fresh layout is inflated on every call and stored in overlayLayout, which hideOverlay,
        // updateKeypadColors and checkPassword read afterwards.
        overlayLayout = (LinearLayout) inflater.cloneInContext(this).inflate(R.layout.hopen, null, false);
       applyBottomMargin(overlayLayout.findViewById(R.id.pattern));

        passwordText = (TextView) overlayLayout.findViewById(R.id.textPassword);

        // Every key gets its own listener instance. The listener tells keys apart by their text or
        // tag, not by which instance was clicked.
        overlayLayout.findViewById(R.id.button0).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.button1).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.button2).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.button3).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.button4).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.button5).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.button6).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.button7).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.button8).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.button9).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.buttonC).setOnClickListener(new KeypadClickListener());
        overlayLayout.findViewById(R.id.buttonB).setOnClickListener(new KeypadClickListener());

        ImageView appIcon = (ImageView) overlayLayout.findViewById(R.id.hopenImageView);

        Drawable appIcondrw = null;

        PackageManager pm = getPackageManager();

        // The icon lookup falls back in three steps: the icon resource from the package info, then
        // the application icon, then the system's default activity icon. A missing or unreadable
        // package therefore still shows an icon.
        try { // Its here just to make sure, it doesn't crash on loading icon.
            ApplicationInfo info = pm.getPackageInfo(currentPackage, 0).applicationInfo;
            appIcondrw = pm.getDrawable(currentPackage, info.icon, null);
        } catch (Exception ex) {
            try {
                appIcondrw = pm.getApplicationIcon(currentPackage);
            } catch (Exception exx) {
                appIcondrw = pm.getDefaultActivityIcon();
            }
        }


        appIcon.setImageDrawable(appIcondrw);

        // Adaptive mode draws the icon into a bitmap and samples one pixel a quarter of the way in
        // from the top-left corner to colour the header gradient.
        if (adaptiveTheme) {

            try {
                Bitmap b = Bitmap.createBitmap(appIcondrw.getIntrinsicWidth(), appIcondrw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                appIcondrw.setBounds(0, 0, appIcondrw.getIntrinsicWidth(), appIcondrw.getIntrinsicHeight());
                appIcondrw.draw(canvas);
                canvas.save();
                try {
                    // A sample with alpha below 200, such as a transparent corner, is replaced by
                    // DEFAULT_ACCENT.
                    textColor = b.getPixel(b.getWidth() / 4, b.getHeight() / 4);
                    textColor = Color.alpha(textColor) < 200 ? DEFAULT_ACCENT : textColor; // Hopefully wouldn't fail.
                } catch (Exception exe) {
                    textColor = DEFAULT_ACCENT;
                }
                // The channel sum runs from 0 to 765. For example, red 250, green 240 and blue 200
                // add up to 690, which is above 665, so the near-white colour is swapped for
                // DEFAULT_ACCENT; a near-black sum under 100 is swapped the same way.
                int brightness = Color.red(textColor) + Color.green(textColor) + Color.blue(textColor);
                if (brightness > 665 || brightness < 100) textColor = DEFAULT_ACCENT;

                int[] colors = {textColor, Color.TRANSPARENT};

                // The gradient runs from the sampled colour at the top to transparent at the
                // bottom of hopen_clr_hlder.
                GradientDrawable gradient = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        colors);
                overlayLayout.findViewById(R.id.hopen_clr_hlder).setBackground(gradient);
                // A strongly red header, for example red 230, green 40 and blue 40, gets white
                // forgot-PIN text so it stays readable.
                if (Color.red(textColor) > 200 && Color.green(textColor) < 90 && Color.blue(textColor) < 90) {
                    TextView forgotPass = (TextView) overlayLayout.findViewById(R.id.forgotpin);
                    forgotPass.setTextColor(Color.WHITE);
                }

                // Once the gradient is set, the keypad text is forced to black on the light
                // background, so the sampled colour only tints the header.
                textColor = Color.BLACK;
                overlayLayout.setBackgroundColor(0xfff9f9f9);
                passwordText.setTextColor(textColor);
                updateKeypadColors();
            } catch (Exception ex) {
                // Any failure while drawing or sampling, such as an icon whose intrinsic size the
                // bitmap cannot take, falls back to the plain theme colours.
                textColor = whiteTheme ? Color.BLACK : Color.WHITE;
                passwordText.setTextColor(textColor);
                updateKeypadColors();
                overlayLayout.setBackgroundColor(whiteTheme ? 0xfff9f9f9 : 0xff363636);
            }

        } else {
            textColor = whiteTheme ? Color.BLACK : Color.WHITE;
            passwordText.setTextColor(textColor);
            updateKeypadColors();

            overlayLayout.setBackgroundColor(whiteTheme ? 0xfff9f9f9 : 0xff363636);
        }

        try {
            // When adding the window fails, notifyAndStop also writes 0 to the locked table, so
            // the next start of the service stops at onCreate's check.
            windowManager.addView(overlayLayout, params);
        } catch (Exception e) {
            // The overlay could not be shown: notify the user and stop locking.
            notifyAndStop();
        }

    }

    /**
     * Digits take textColor directly. The clear and back image buttons are tinted white only when
     * textColor is exactly white, and black for any other colour, including a sampled accent.
     */
    private void updateKeypadColors() {
        Button a = (Button) overlayLayout.findViewById(R.id.button0);
        a.setTextColor(textColor);
        Button b = (Button) overlayLayout.findViewById(R.id.button1);
        b.setTextColor(textColor);
        Button c = (Button) overlayLayout.findViewById(R.id.button2);
        c.setTextColor(textColor);
        Button d = (Button) overlayLayout.findViewById(R.id.button3);
        d.setTextColor(textColor);
        Button e = (Button) overlayLayout.findViewById(R.id.button4);
        e.setTextColor(textColor);
        Button f = (Button) overlayLayout.findViewById(R.id.button5);
        f.setTextColor(textColor);
        Button g = (Button) overlayLayout.findViewById(R.id.button6);
        g.setTextColor(textColor);
        Button h = (Button) overlayLayout.findViewById(R.id.button7);
        h.setTextColor(textColor);
        Button i = (Button) overlayLayout.findViewById(R.id.button8);
        i.setTextColor(textColor);
        Button j = (Button) overlayLayout.findViewById(R.id.button9);
        j.setTextColor(textColor);
        ImageButton k = (ImageButton) overlayLayout.findViewById(R.id.buttonC);
        k.setColorFilter(textColor == Color.WHITE ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        ImageButton l = (ImageButton) overlayLayout.findViewById(R.id.buttonB);
        l.setColorFilter(textColor == Color.WHITE ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * Builds the pattern overlay the same way as the PIN overlay, but tints a MaterialLockView
     * instead of keypad buttons and leaves textColor unchanged.
     */
    private void showPatternOverlay() {

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params;
        if (newLockScreen) {
            params = new WindowManager.LayoutParams(
                    screenWidth, // Width
                    screenHeight, // Height
                    0, // X
                    0, // Y
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, // Type
                    201393672, // Flags
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    screenWidth, // Width
                    screenHeight, // Height
                    0, // X
                    0, // Y
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, // Type
                    201393672, // Flags
                    PixelFormat.TRANSLUCENT);
        }
        // Gravity
        params.gravity = Gravity.TOP | Gravity.START;
        // Check the first variable of the above "new WindowManager.LayoutParams();), which are '0','0' this are the X and Y and set them here to change the position of the overlay.

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // LayoutInflater initialization;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        overlayLayout = (LinearLayout) inflater.cloneInContext(this).inflate(R.layout.hopen_pattern, null, false);
      applyBottomMargin(overlayLayout.findViewById(R.id.pattern));

        // Found by the same id that applyBottomMargin just used; stealth and vibration come from
        // the passwordpattern table.
        patternView = (MaterialLockView) overlayLayout.findViewById(R.id.pattern);
        patternView.setInStealthMode(stealthMode);
        patternView.setTactileFeedbackEnabled(vibrateEnabled);

        ImageView appIcon = (ImageView) overlayLayout.findViewById(R.id.hopenImageView);
        Drawable appIcondrw = null;

        PackageManager pm = getPackageManager();

        try { // Its here just to make sure, it doesn't crash on loading icon.
            ApplicationInfo info = pm.getPackageInfo(currentPackage, 0).applicationInfo;
            appIcondrw = pm.getDrawable(currentPackage, info.icon, null);
        } catch (Exception ex) {
            try {
                appIcondrw = pm.getApplicationIcon(currentPackage);
            } catch (Exception exx) {
                appIcondrw = pm.getDefaultActivityIcon();
            }
        }

        appIcon.setImageDrawable(appIcondrw);
        if (adaptiveTheme) {

            try {

                Bitmap b = Bitmap.createBitmap(appIcondrw.getIntrinsicWidth(), appIcondrw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                appIcondrw.setBounds(0, 0, appIcondrw.getIntrinsicWidth(), appIcondrw.getIntrinsicHeight());
                appIcondrw.draw(canvas);
                canvas.save();
                int forOverlay;
                try {
                    forOverlay = b.getPixel(b.getWidth() / 4, b.getHeight() / 4);
                    // The pattern overlay rejects samples with alpha below 250, stricter than the
                    // PIN overlay's 200, and keeps the result in a local instead of textColor.
                    forOverlay = Color.alpha(forOverlay) < 250 ? DEFAULT_ACCENT : forOverlay;
                } catch (Exception firstCatch) {
                    forOverlay = DEFAULT_ACCENT;
                }
                int brightness = Color.red(forOverlay) + Color.green(forOverlay) + Color.blue(forOverlay);
                if (brightness > 665 || brightness < 100) forOverlay = DEFAULT_ACCENT;

                int[] colors = {forOverlay, Color.TRANSPARENT};

                GradientDrawable gradient = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        colors);
                overlayLayout.findViewById(R.id.hopen_clr_hlder).setBackground(gradient);
                if (Color.red(forOverlay) > 200 && Color.green(forOverlay) < 90 && Color.blue(forOverlay) < 90) {
                    TextView forgotPass = (TextView) overlayLayout.findViewById(R.id.forgotpin);
                    forgotPass.setTextColor(Color.WHITE);
                }


                overlayLayout.setBackgroundColor(0xfff9f9f9);
                // Adaptive mode always draws the pattern in black, because the overlay background
                // was set to the light colour just above.
                patternView.setCircleclr(Color.BLACK);

            } catch (Exception exx) {
                overlayLayout.setBackgroundColor(whiteTheme ? 0xfff9f9f9 : 0xff363636);
                patternView.setCircleclr(whiteTheme ? Color.BLACK : Color.WHITE);
            }

        } else {
            overlayLayout.setBackgroundColor(whiteTheme ? 0xfff9f9f9 : 0xff363636);
            patternView.setCircleclr(whiteTheme ? Color.BLACK : Color.WHITE);
        }

        // A completed pattern goes through patternListener to checkPassword.
        patternView.setOnPatternListener(patternListener);


        try {
            windowManager.addView(overlayLayout, params);
        } catch (Exception e) {
            // The overlay could not be shown: notify the user and stop locking.
            notifyAndStop();
        }

    }


    /**
     * Removes any overlay still attached, without a fade, then shows a new one for currentPackage.
     */
    private void showLockOverlay() {
        hideOverlay(false); // False to not reset and remove overlay as it will be removed a moment.
        // On Android O and later, the FakeLock activity covers the settings app instead of a
        // window, and overlayShown stays false in that case.
        if (newLockScreen && currentPackage.equals(settingsPackage)) {
            launchFakeLock();
            return; // Don't show an additional overlay at top.
        } else {
            if (usePattern) showPatternOverlay();
            else showPasswordOverlay();
            // Tells the poller to hide this overlay once the user moves to an unlocked app.
            overlayShown = true;
        }
    }

   /**
    * Only onPatternDetected does any work; the other callbacks simply defer to the base listener.
    */
   MaterialLockView.PatternListener patternListener = new MaterialLockView.PatternListener() {
        @Override
        public void onPatternStart() {
            super.onPatternStart();
        }

        @Override
        public void onPatternCleared() {
            super.onPatternCleared();
        }

        @Override
        public void onPatternCellAdded(List<MaterialLockView.PatternCell> pattern, String simplePattern) {
            super.onPatternCellAdded(pattern, simplePattern);
        }

        // The finished pattern is checked like a typed password.
        @Override
        public void onPatternDetected(List<MaterialLockView.PatternCell> pattern, String simplePattern) {
            // The pattern is compared in its string form, so storedPassword must be saved in the
            // same simplePattern format.
            enteredText = simplePattern;
            checkPassword();
            super.onPatternDetected(pattern, simplePattern);
        }
    };

    /**
     * Rebuilds enteredText from the text field on every press, so the field is the single source
     * of the typed PIN.
     */
    private class KeypadClickListener implements View.OnClickListener {
        private String label;

        @Override
        public void onClick(View button) {

            enteredText = passwordText.getText().toString();

            // Digit keys are Buttons whose text is the digit. The clear and back keys are
            // ImageButtons told apart by their tag, which must be "clear" or "back" and must not
            // be null.
            label = button instanceof Button ? ((Button) button).getText().toString() : button.getTag().toString();

            switch (label) {
                case "clear": // Clear Button
                    passwordText.setText("");
                    enteredText = "";
                    break;
                case "back": // Back Button
                    // Back on an empty field does nothing; otherwise it drops the last character,
                    // so "123" becomes "12".
                    if (!passwordText.getText().toString().equals("")) {
                        passwordText.setText(enteredText.substring(0, enteredText.length() - 1));
                    }
                    break;
                default: // Button with a number
                    passwordText.append(label);
                    break;
            }

            enteredText = passwordText.getText().toString();
            // The check fires on the fourth character with no enter key, so typing 1, 2, 3 and 4
            // checks "1234".
            if (enteredText.length() == 4) {
                checkPassword();
            }
        }
    }

    /**
     * Compares enteredText with storedPassword exactly. A match clears the input and fades the
     * overlay away; a miss shows the error state for 200 ms and then resets it.
     */
    private void checkPassword() {
        if (storedPassword.equals(enteredText)) {
            if (!usePattern) {
                passwordText.setText("");
            }

            enteredText = "";
            try {
                hideOverlay(true);
            } catch (Exception ex) {
            }

        } else {
            if (!usePattern) {
                // The text turns red and shakes with the errorpassword animation; the delayed
                // reset below restores textColor.
                passwordText.setTextColor(Color.RED);
                passwordText.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.errorpassword));
            } else {
                patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);

            }
            try {
                if (vibrateEnabled) {
                    Vibrator v = (Vibrator) getBaseContext()
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    // A 200 ms buzz, given only when the vibrate setting is on.
                    v.vibrate(200);
                }



                // The reset waits 200 ms so the red text or the wrong-pattern display is visible
                // before it is cleared.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {

                        if (!usePattern) {
                            passwordText.setText("");
                            passwordText.setTextColor(textColor);
                        } else {
                            patternView.clearPattern();
                        }
                    }
                }, 200);

            } catch (Exception ex) {
                // If scheduling fails, the input is reset at once so the next attempt starts
                // empty.
                if (!usePattern) {
                    passwordText.setText("");
                    passwordText.setTextColor(textColor);
                } else {
                    patternView.clearPattern();
                }
            }

            // Cleared in both outcomes so a partial entry never carries into the next check.
            enteredText = "";
        }
    }

    /**
     * Runs first in onCreate so the service is in the foreground before any stop or database work.
     * The channel is created only on Android O and later, where notifications need one.
     */
    private void startForegroundNotification() {

        final String NOTIFICATION_CHANNEL_ID = "noti.augl";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.locker_noti_title), NotificationManager.IMPORTANCE_MIN);
            chan.enableLights(false);
            chan.enableVibration(false);
            chan.setSound(null, null);
            chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            chan.setShowBadge(false);
            chan.setImportance(NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(chan);
            }
        }

        // Uses the same channel id as above; NotificationCompat ignores the id on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "noti.augl");

        builder.setSmallIcon(R.drawable.gl_icon_small_transparent);
        builder.setContentTitle(getString(R.string.locker_noti_title));
        builder.setContentText(getString(R.string.locker_noti_content));
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        builder.setSound(null); // Ensures no notification Sound
        // The fixed id 1337 keeps a single ongoing notification for the service.
        startForeground(1337, builder.build());
    }

    /**
     * Posts a high-importance alert that opens LockActivity when tapped; it is used when the
     * overlay window cannot be added.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private void showAlertNotification() {
        Intent notificationIntent = new Intent(this, LockActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Android 12+ refuses a PendingIntent without a mutability flag when targeting it.
        PendingIntent intent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager, no alert is posted.
        if (manager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.locker_noti_title);
            String id = "aug l";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // The id "aug l" keeps this channel apart from the silent foreground channel, so the
            // alert can use high importance.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            manager.createNotificationChannel(mChannel);
            builder = new Notification.Builder(this, "aug l")
                    .setContentTitle(getString(R.string.locker_noti_title));
        } else {
            builder = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.locker_noti_title));
        }
        builder.setContentText(getString(R.string.no_draw_notification));
        builder.setSmallIcon(R.drawable.no_draw_alert_noti);
        builder.setContentIntent(intent);
        // Auto-cancel removes the alert once it is tapped.
        builder.setAutoCancel(true);

        // A fixed id makes a repeated alert replace the earlier one instead of stacking.
        int NOTIFICATION_ID = 1338;
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Called from both overlay builders when addView throws.
     */
    private void notifyAndStop(){
        showAlertNotification();
        disableLocking();
    }

    /**
     * Writes 0 to the locked table, which onCreate reads on the next start and then stops at once.
     * stopSelf runs only if the write succeeds, and any failure is ignored.
     */
    private void disableLocking(){
        try {
            SQLiteDatabase db;
            db = openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null);
            db.execSQL("UPDATE locked SET no=0");
            db.close();
            stopSelf();
        } catch (Exception ex) {
        }
    }

    /**
     * Locks the current app again when the screen turns off, so returning to it needs the secret
     * even if it was unlocked before.
     */
    private void onScreenOff(){
        if (currentPackage != null && isLockedPackage(currentPackage)) {
            lastPackage = currentPackage;
            showLockOverlay();
        }
    }

    /**
     * Runs after onCreate's checks and loads everything the overlays need. Polling starts only at
     * its end, so no overlay is built before the state has been read.
     */
    private void loadStateFromDb(){
        // Screen Off Receiver Method
        screenReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                // On screen off
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    onScreenOff();
                }
            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);

        // Database setting locked packages method.

        SQLiteDatabase db = openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null);
        SQLiteDatabase database = openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);

        // Database getting password
        Cursor cursor = database.rawQuery("SELECT * FROM password", null);
        // An empty password table leaves nothing to check against, so locking is turned off.
        if (cursor.getCount() == 0) {
            storedPassword = "";
            // No password set yet.
            disableLocking();

        } else {
            // If several rows exist, the last one read wins. A non-zero column 0 selects the
            // pattern, and column 1 holds the secret.
            while (cursor.moveToNext()) {
                usePattern = cursor.getInt(0) == 0 ? false : true;
                storedPassword = cursor.getString(1);
            }
        }
        cursor.close();

        //Database getting pattern stealth and vibration settings

        cursor = database.rawQuery("SELECT * FROM passwordpattern", null);
        while (cursor.moveToNext()) {
            // Each flag is on only for the value 1.
            stealthMode = cursor.getInt(0) == 1 ? true : false;
            vibrateEnabled = cursor.getInt(1) == 1 ? true : false;
        }
        cursor.close();

        // Setting screen width

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point size = new Point();
        // The real size includes the system bars, so the overlay covers the whole display.
        windowManager.getDefaultDisplay().getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Method to get themes



        cursor = database.rawQuery("SELECT * FROM theme", null);

        while (cursor.moveToNext()) {
            adaptiveTheme = cursor.getInt(0) == 1 ? true : false;
            // whiteTheme is true for 0, the opposite sense of the adaptive flag in column 0.
            whiteTheme = cursor.getInt(1) == 0 ? true : false;
            bottomMargin = cursor.getInt(2);
        }

        cursor.close();

        // Method for setting list of locked packages. (initialized in global for references)

        lockedPackages = new ArrayList<>();
        // Column 0 of each lockedapps row is a package name. Duplicates are kept but do not change
        // the contains check in isLockedPackage.
        Cursor lockCursor = db.rawQuery("SELECT * FROM lockedapps", null);
        if (lockCursor.getCount() != 0) {
            while (lockCursor.moveToNext()) {
                lockedPackages.add(lockCursor.getString(0));
            }
        }
        lockCursor.close();
        db.close();
        database.close();
        // The settings package must be known before polling starts, because the first poll may
        // already compare against it.
        loadSettingsPackage();
        startPolling();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        // Sticky, so the system recreates the service after killing it. All setup happens in
        // onCreate, so the intent is never read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        startForegroundNotification();
        // Clears any overlay left from earlier state; when there is none yet, the call fails and
        // is ignored.
        try {
            windowManager.removeView(overlayLayout);
        } catch (Exception ex) {
            // The overlay may not exist yet.
        }

        try {
            SQLiteDatabase db = openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null);

            // Any row whose first column is not 1 turns locking off and stops the service before
            // anything else is loaded.
            Cursor cursor = db.rawQuery("SELECT * FROM locked", null);
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) != 1) {
                    lockEnabled = false;
                    stopSelf();
                    cursor.close();
                    db.close();
                    return;
                } else {
                    lockEnabled = true;
                }
            }
            cursor.close();

            // Read only after the locked table passed; a row holding 1 stops the service the same
            // way.
            cursor = db.rawQuery("SELECT * FROM owner", null);
            while (cursor.moveToNext()) {
                // Check if the profile is a owner profile.
                if (cursor.getInt(0) == 1) {
                    // Not applying to owner profiles.
                    lockEnabled = false;
                    stopSelf();
                    cursor.close();
                    db.close();
                    return;
                } else {
                    lockEnabled = true;
                }
            }
            cursor.close();
            db.close();

            loadStateFromDb();
        } catch (Exception ex) {
            // A missing table, or any other failure during start, stops the service.
            stopSelf();
            return;
        }

    }


    /**
     * Runs on the main thread through handler and reposts itself every 500 ms until onDestroy
     * removes it.
     */
    private class PollingTask implements Runnable {

        @Override
        public void run() {
            detectedPackage = getForegroundPackage();
            // A null detection skips the tick and leaves currentPackage and lastPackage as they
            // were, so a detector that cannot decide never shows or hides anything.
            if (detectedPackage != null) {
                currentPackage = detectedPackage;
                // For example, moving from locked app A to an unlocked launcher B fades away an
                // overlay still shown over A. Coming back to A then differs from lastPackage B, so
                // A locks again.
                if (!currentPackage.equals(lastPackage)) {
                    // New app opened
                    if (isLockedPackage(currentPackage)) {
                        lastPackage = currentPackage;
                        showLockOverlay();
                    } else if (overlayShown) {
                        try {
                            hideOverlay(true);
                        } catch (Exception ex) {
                        } // If this is not the locked app, remove overlay
                    }
                }
                // Updated on every successful detection, so staying in one app does not trigger
                // the overlay again.
                lastPackage = currentPackage;
            }
            handler.postDelayed(this, 500);
        }
    }

    /**
     * Public and taking a View, it has the shape of a click handler. It leaves the locked app for
     * the home screen, then opens the password screen.
     */
    public void forgottPattern(View view) {
        goHome();
        openForgotPassword();
    }

    /**
     * Sends the home intent only while the overlay is shown.
     */
    private void goHome() {
        if (overlayShown) {
            Intent s = new Intent(Intent.ACTION_MAIN);
            s.addCategory(Intent.CATEGORY_HOME);
            s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(s);
        }
    }

    /**
     * Kept as fields so onDestroy can remove the pending repost.
     */
    private PollingTask pollingTask;
    private Handler handler;

    private void startPolling() {
        handler = new Handler();
        pollingTask = new PollingTask();
        // The first poll runs 500 ms after start.
        handler.postDelayed(pollingTask, 500);
    }


    /**
     * Used below API 21; reads the top activity of the most recent task.
     */
    private String getTopActivityPackage() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
        return taskInfo.get(0).topActivity.getPackageName();

    }

    /**
     * Used on API 21 only. It reads the hidden processState field by reflection and returns the
     * first package of the foreground process whose state equals 2, or null if the field is
     * missing or no process matches.
     */
    private String getRunningProcessPackage() {

        // For API level 21
        Field processStateField = null;
        try {
            processStateField = android.app.ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            // Empty
        }

        String sCurrentAppPackage = null;

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appInfo : appList) {
            if (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appInfo.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {

                Integer processState = null;
                if (processStateField != null) {
                    try {
                        processState = processStateField.getInt(appInfo);
                    } catch (Exception e) {
                        // ignore
                    }
                }

                if (processState != null && processState == 2 /*PROCESS_STATE_TOP*/) {
                    sCurrentAppPackage = appInfo.pkgList[0];
                    break; //break as only one app will have this state as top
                }

            }
        }
        return sCurrentAppPackage;


    }


    /**
     * Used on API 22 to 25. It takes the package with the latest last-used time in the past 10
     * seconds, and returns it only if the very last usage event, up to 30 seconds ahead, is that
     * package moving to the foreground; otherwise it returns null.
     */
    private String getUsageStatsPackage() {

        // Api level 22 to 25
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

        long end = System.currentTimeMillis();
        long start = end - 10000;
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end + 1000);
        if (stats != null && !stats.isEmpty()) {
            SortedMap<Long, UsageStats> runningTask = new TreeMap<Long,UsageStats>();
            for (UsageStats usageStats : stats) {
                // Keys are timestamps, so when two packages share a last-used time, only the one
                // met later in the list is kept.
                runningTask.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!runningTask.isEmpty()) {
                // For stats with A at 1000 and B at 1500, the candidate is B.
                String sCurrentAppPackage = runningTask.get(runningTask.lastKey()).getPackageName();
                long tempTime = end + 30000;

                try {
                    UsageEvents usageEvents = usageStatsManager.queryEvents(start, tempTime);
                    UsageEvents.Event event = new UsageEvents.Event();
                    if (usageEvents != null) {
                        // Looping to reach the latest event.
                        while (usageEvents.hasNextEvent()) {
                            // One Event object is reused, so after the loop it holds the latest
                            // event in the range.
                            usageEvents.getNextEvent(event);
                        }

                        // If the latest event is B moving to the background, or belongs to another
                        // package, the method falls through to null; any exception also gives
                        // null.
                        if (event.getPackageName().equals(sCurrentAppPackage) && event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            return sCurrentAppPackage;
                        }
                    }
                } catch (Exception ex) {
                }

            }

        }

        return null;

    }


    /**
     * Same detection as getUsageStatsPackage, used from API 26, with one extra mapping for the
     * FakeLock activity.
     */
    private String getForegroundPackageOreo() {

        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

        long end = System.currentTimeMillis();
        long start = end - 10000;
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end + 1000);
        if (stats != null && !stats.isEmpty()) {
            SortedMap<Long, UsageStats> runningTask = new TreeMap<Long,UsageStats>();
            for (UsageStats usageStats : stats) {
                runningTask.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!runningTask.isEmpty()) {
                String sCurrentAppPackage = runningTask.get(runningTask.lastKey()).getPackageName();
                long tempTime = end + 30000;

                try {
                    UsageEvents usageEvents = usageStatsManager.queryEvents(start, tempTime);
                    UsageEvents.Event event = new UsageEvents.Event();
                    if (usageEvents != null) {
                        // Looping to reach the latest event.
                        while (usageEvents.hasNextEvent()) {
                            usageEvents.getNextEvent(event);
                        }

                        if (event.getPackageName().equals(sCurrentAppPackage) && event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            // The fake lock screen stands in for the settings app.
                            if (sCurrentAppPackage.equals(getPackageName())
                                    && event.getClassName().equals("g.app.gl.locker.FakeLock")) {
                                // Reporting the settings package keeps currentPackage equal to
                                // lastPackage while FakeLock is in front, so the poller neither
                                // locks again nor hides anything.
                                return settingsPackage;
                            }
                            return sCurrentAppPackage;
                        }
                    }
                } catch (Exception ex) {
                }

            }

        }

        return null;

    }

    /**
     * Dispatches by SDK level. Any exception from a detector becomes null, which the poller treats
     * as no change.
     */
    private String getForegroundPackage() {

        try {
            int os = Build.VERSION.SDK_INT;
            if (os < 21) {
                return getTopActivityPackage();
            } else if (os == 21) {
                return getRunningProcessPackage();
            } else if (os < 26) {
                return getUsageStatsPackage();
            } else if (os >= 26) {
                return getForegroundPackageOreo();
            }
        } catch (Exception ex) {
            // Returning null just in case.
            return null;
        }

        return null;
    }

    /**
     * Passes every setting FakeLock needs as extras, including the secret and the settings package
     * it stands in for.
     */
    private void launchFakeLock(){

        Intent intent = new Intent(Passwordservice.this, FakeLock.class);

        intent.putExtra("Adaptive", adaptiveTheme);
        intent.putExtra("Hipdep", stealthMode);
        intent.putExtra("Wtheme", whiteTheme);
        intent.putExtra("password", storedPassword);
        intent.putExtra("pattern", usePattern);
        intent.putExtra("vibrate", vibrateEnabled);
        intent.putExtra("pname", settingsPackage);
        intent.putExtra("bottomM",bottomMargin);

        // NEW_TASK lets the service start an activity, and CLEAR_TASK makes FakeLock start in a
        // fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding returns null, so the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes an overlay that is still attached so it does not outlive the service.
        try {
            windowManager.removeView(overlayLayout);
        } catch (Exception ex){
            // It means view is already removed.
        }

        try {
            unregisterReceiver(screenReceiver);
            // Stops the 500 ms polling loop.
            handler.removeCallbacks(pollingTask);
        } catch (Exception ex){
            // The receiver might not have been registered when service is starting.
        }
    }

    /**
     * Fallback header colour for when the sampled icon pixel is too transparent, too bright, too
     * dark or unreadable.
     */
    private final static int DEFAULT_ACCENT = 0xffff8000;

}
