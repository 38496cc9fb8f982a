/*
 * Shows a PIN-pad or pattern lock as an overlay window above a screen where the user picks which
 * apps are locked and switches a background locking service on or off. On the first start, onStart
 * reads the stored lock type and secret from PasswordDB. It then works through a permission chain
 * of usage access followed by draw-over-apps, using YesNoDialog prompts and onActivityResult. Once
 * both are granted, showLock builds the app list and adds the overlay. A PIN or pattern that
 * matches in check() removes the overlay and reveals the list. Locked package names are kept in
 * LockDB's lockedapps table and mirrored in lockedApps, and the locked table's flag follows the
 * switch.
 */
package app.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import g.app.gl.locker.Passwordservice;
import g.app.gl.pattern.MaterialLockView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class LockActivity extends Activity implements View.OnClickListener,View.OnTouchListener {
WindowManager windowManager;
LinearLayout lockView;
TextView textView;
/**
 * Set while a permission dialog or settings screen is pending, so onStart does not restart the
 * permission chain when the activity comes back into view.
 */
boolean awaitPermission = false;
/**
 * enteredText holds the current input and textPassword holds the stored secret loaded in onStart;
 * check() compares the two with equals.
 */
String enteredText,textPassword="";
/**
 * Taken from the first column of the passwordhide row; it selects the pattern overlay or the
 * keypad overlay everywhere the lock is shown.
 */
boolean usePattern;
/**
 * Set only at the end of showLock; after that, onStart skips the password and permission checks
 * and just re-adds the overlay.
 */
boolean initialized=false;
/**
 * myDatabase is LockDB and passwordDb is PasswordDB; both are opened in onCreate and closed in
 * onDestroy.
 */
SQLiteDatabase myDatabase,passwordDb;
private ListView localListView;
private ChoiceDialog choiceDialog;
private TextView bubbleTextView;
private List<View> sideIndexViews;
private boolean vibrate=false;
private YesNoDialog yesNoDialog;
// list of apps
private List<ContactEntry> apps;
/**
 * Package names read from lockedapps, with the settings package always added first so it counts as
 * locked.
 */
private List<String> lockedApps;
/**
 * Parallel to apps: entry i is the uppercase first letter of apps[i].displayName, so list
 * positions index it directly.
 */
private List<String> appInitials;
/**
 * Maps each initial to the list position of its first app; a LinkedHashMap keeps insertion order,
 * which follows the sorted app list.
 */
private HashMap<String, Integer> sectionIndex;
/**
 * Keys of sectionIndex in order; index j matches child j of sideIndexLayout, which the scroll
 * listener relies on.
 */
private List<String> sectionTitles;
private LinearLayout sideIndexLayout;
/**
 * The one running bubble fade, or null; it is cancelled before any new fade starts.
 */
private ObjectAnimator bubbleAnimator = null;
/**
 * Scratch rect and location buffers reused by isViewAtY on every move event instead of allocating
 * new ones.
 */
private Rect touchedSectionRect = new Rect();
private int[] touchedSectionLocation = new int[2];
/**
 * Side-index position touched on ACTION_DOWN; scrollToSection starts its search from here.
 */
private int currentTouchedPosition = 0;
/**
 * Lock icon of the row most recently bound or tapped; both the adapter and the click listener
 * write it.
 */
private ImageView imageCheckBox;
private TextView appLabelView;
private RelativeLayout selectedRow;
/**
 * Assigned only by showPatternLock, so it is used only when usePattern is true.
 */
MaterialLockView materialLockView;





    /**
     * Only onPatternDetected does work: it hands the finished pattern's text to check(). The other
     * callbacks just defer to the base class.
     */
    MaterialLockView.PatternListener patternListener=new MaterialLockView.PatternListener() {
        @Override
        public void onPatternStart() {
            super.onPatternStart();
        }

        @Override
        public void onPatternCellAdded(List<MaterialLockView.PatternCell> pattern, String patternText) {
            super.onPatternCellAdded(pattern, patternText);
        }

        @Override
        public void onPatternCleared() {
            super.onPatternCleared();
        }

        @Override
        public void onPatternDetected(List<MaterialLockView.PatternCell> pattern, String patternText) {
            // Must be set before check(), which compares enteredText with textPassword.
            enteredText=patternText;
            check();
            super.onPatternDetected(pattern, patternText);
        }
    };
    private SharedPreferences sPreferences;
    /**
     * Package of the settings app, resolved by loadSettingsPackage; it is kept in lockedApps and
     * the click listener refuses to toggle it.
     */
    private String pkg="";
    /**
     * Shows one non-cancelable YesNoDialog whose message, title and result tag are all picked by
     * matching dialogTag; an unknown tag yields the literal "Criticalerror". A positive answer
     * opens the matching settings or password screen. A negative answer either finishes through
     * onBackPressed or moves from an "allow_" prompt to its "no_" prompt. For example, declining
     * "allow_usage_stats" shows "no_usage_stats", and declining that finishes the activity.
     */
    private void dialogPermission(String dialogTag){
        // Dismisses any earlier prompt so only one is on screen, because this method calls itself
        // from the negative path.
        if(yesNoDialog!=null){yesNoDialog.dismiss();}
        yesNoDialog= new YesNoDialog(LockActivity.this, new YesNoDialog.DialogResultListener() {
            @Override
            public void onResult(YesNoDialog dialog, boolean positive, String tag) {
                if (positive) {
                    switch (dialogTag.toString()) {
                        case "set_passwords": {
                            startActivity(new Intent(getApplicationContext(), password.class));
                        }
                        break;
                        case "no_usage_stats": {
                            // Request code 100 sends the return from usage-access settings into
                            // the usage branch of onActivityResult.
                            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 100);
                        }
                        break;
                        case "allow_usage_stats": {
                            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 100);
                        }
                        break;
                        case "no_draw_overlay": {
                            // The package: URI opens the overlay permission page for this app
                            // only; request code 65635 is the one onActivityResult matches for the
                            // overlay branch.
                            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(i, 65635);
                        }
                        break;
                        case "allow_draw_overlay": {
                            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(i, 65635);
                        }
                        break;
                        default:
                    }

                }
                else
                {     switch (dialogTag) {
                    // Negative answers: "set_" and "no_" tags close the activity, while "allow_"
                    // tags show the stronger "no_" version of the same prompt.
                    case "set_passwords": {
                        onBackPressed();
                    }
                        break;
                    case "no_usage_stats": {
                        onBackPressed();
                    }
                        break;
                    case "allow_usage_stats": {
                        dialogPermission("no_usage_stats");
                    }
                        break;
                    case "no_draw_overlay": {
                        onBackPressed();
                    }
                        break;
                    case "allow_draw_overlay": {
                        dialogPermission("no_draw_overlay");
                    }
                        break;
                    default:
                }
                }
            }
        }, (dialogTag.toString().equals("no_usage_stats"))
                ?getString(R.string.without_usage_access_locker_not_work)
                :
                (dialogTag.toString().equals("no_draw_overlay"))
                ?getString(R.string.without_draw_overlay_locker_not_work)
                :
                (dialogTag.toString().equals("allow_usage_stats"))
                        ?getString(R.string.allow_permission_usage_access)
                        :
                        (dialogTag.toString().equals("allow_draw_overlay"))
                                ?getString(R.string.allow_permission_draw_overlay)
                                :
                                (dialogTag.toString().equals("set_passwords"))?getString(R.string.set_both_passwords)
                                :
                                        "Criticalerror"
                ,
                                (dialogTag.toString().equals("no_usage_stats"))
                                        ?getString(R.string.no_permission)
                                        :
       (dialogTag.toString().equals("no_draw_overlay"))
                                ?getString(R.string.no_permission)
                                :
                           (dialogTag.toString().equals("allow_usage_stats"))
                                            ?getString(R.string.allow_the_permissions)
                                            :
                      (dialogTag.toString().equals("allow_draw_overlay"))
                                               ?getString(R.string.allow_the_permissions)
                                               :
                         (dialogTag.toString().equals("set_passwords"))?getString(R.string.set_passwords)
                                            :
                       "Criticalerror"
                ,
                   (dialogTag.toString().equals("no_usage_stats"))
                           ?"no_usage_stats"
                           :
           (dialogTag.toString().equals("no_draw_overlay"))
                            ?"no_draw_overlay"
                            :
         (dialogTag.toString().equals("allow_usage_stats"))
                               ?"allow_usage_stats"
                               :
                   (dialogTag.toString().equals("allow_draw_overlay"))
                                  ?"allow_draw_overlay"
                                  :
                (dialogTag.toString().equals("set_passwords"))?"set_passwords"
                               :
                         "Criticalerror");
        // Non-cancelable, so the user has to choose one of the two answers that drive the chain.
        yesNoDialog.setCancelable(false);
        yesNoDialog.show();
    }


    /**
     * Rebuilds lockedApps from scratch: the settings package first, then the first column of every
     * lockedapps row. showLock calls loadSettingsPackage before this so pkg is already resolved.
     */
    void loadLockedApps() {
        lockedApps = new ArrayList<String>();
        lockedApps.add(pkg);
        Cursor c = myDatabase.rawQuery("SELECT * FROM lockedapps", null);
        // The count test only skips the loop when the table is empty; the cursor is closed either
        // way.
        if (c.getCount() != 0) {
            while (c.moveToNext()) {
                lockedApps.add(c.getString(0));
            }
        }
        c.close();
    }


    /**
     * Compares the entered PIN or pattern text with the stored secret. A match clears the input
     * and removes the overlay. A mismatch shows the error state: red shaking text on the keypad,
     * or Wrong mode on the pattern view. It can also vibrate for 200 ms, and after a 200 ms delay
     * it resets the input. The keypad calls this after four characters, and the pattern listener
     * calls it on every detected pattern.
     */
    void check(){
        if(textPassword.equals(enteredText)) {
            if(!usePattern)textView.setText("");
            enteredText="";

            // Removing the overlay window uncovers the app-list screen this activity shows
            // underneath.
            removeLockView();

        }
        else {
            if(!usePattern) {
                textView.setTextColor(Color.RED);
                Animation sh = AnimationUtils.loadAnimation(LockActivity.this, R.anim.errorpassword);
                textView.startAnimation(sh);
            }
            else
            {
                materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
            }
            // If getting the vibrator or posting the delayed reset throws, the catch block resets
            // the input at once instead of after the delay.
            try {
                if(vibrate) {
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    v.vibrate(200);
                }
                // The delay keeps the error colour or the Wrong pattern visible for 200 ms before
                // it is cleared.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if(!usePattern)
                                {
                                    textView.setText("");
                                    textView.setTextColor(Color.BLACK);
                                }
                                else
                                {
                                    materialLockView.clearPattern();
                                }

                            }
                        }, 200);
            }
            catch (Exception ignored)
            {
                if(!usePattern) {
                    textView.setText("");
                    textView.setTextColor(Color.BLACK);
                }
                else
                {
                    materialLockView.clearPattern();
                }
            }
            // Cleared on a mismatch as well, so the next attempt starts empty.
            enteredText = "";

        }
    }
/**
 * Overlay permission is checked at runtime only from API 23 (M); older versions go straight to
 * showLock. Otherwise the user is prompted and awaitPermission is set so onStart does not repeat
 * the chain.
 */
private void checkOverlayPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (Settings.canDrawOverlays(getApplicationContext())) {
            showLock();
        }
        else
        {
            awaitPermission=true;
            dialogPermission("allow_draw_overlay");
        }
    }
    else {
        showLock();
    }
}
    /**
     * The order matters: lockedApps needs pkg from loadSettingsPackage, the adapter built in
     * setupAppList reads lockedApps for its icons, and the click listener needs the localListView
     * that setupAppList finds. removeLockView runs before a new overlay is added so at most one is
     * attached, and initialized is set last.
     */
    private void showLock(){
setContentView(R.layout.lockmain);
        setupLockSwitch();
        loadSettingsPackage();
        loadLockedApps();
        setupAppList();
        setupAppClickListener();
     removeLockView();
        if (usePattern) showPatternLock();
        else showKeypadLock();
    initialized=true;
}
    /**
     * Usage access is checked only from API 22 (LOLLIPOP_MR1). When it is missing, the lock flag
     * is cleared and the service is stopped while the user is prompted; when it is present, the
     * overlay check follows.
     */
    private void checkUsagePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!hasUsageStatsPermission(this)) {
                awaitPermission=true;
                dialogPermission("allow_usage_stats");
                myDatabase.execSQL("UPDATE locked SET no=0");
                LockActivity.this.
                        stopService(new Intent(LockActivity.this, Passwordservice.class));
            }
            else
            {
                checkOverlayPermission();
            }
        }
else {
            showLock();
        }
    }
    /**
     * Handles returns from the two settings screens. From overlay settings (65635), a granted
     * permission continues to showLock; otherwise the flag is cleared and the activity finishes.
     * From usage settings (100), a still-missing permission shows the "no_usage_stats" prompt;
     * otherwise the overlay check comes next.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

if(requestCode==65635) {
        if (Settings.canDrawOverlays(getApplicationContext())) {
            showLock();
        } else {
            myDatabase.execSQL("UPDATE locked SET no=0");
            LockActivity.this.finish();
        }
        // Returns early so the overlay result is not also tested against the usage request code.
        return;
}
if(requestCode==100) {
        if (!hasUsageStatsPermission(this) ){
            dialogPermission("no_usage_stats");
        }
        else {
            checkOverlayPermission();
        }
}
    }

    @Override
    public void onBackPressed() {
        // Closes any open permission prompt together with the activity.
        if(yesNoDialog!=null){yesNoDialog.dismiss();}

     finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plain);
        // Uses the preferences instance already held by HomeActivity when it exists, otherwise the
        // default shared preferences.
        sPreferences = (HomeActivity.prefs!=null)?HomeActivity.prefs:PreferenceManager.getDefaultSharedPreferences(getBaseContext());

myDatabase=this.openOrCreateDatabase("LockDB", MODE_PRIVATE, null);
myDatabase.execSQL("CREATE TABLE IF NOT EXISTS lockedapps(name VARCHAR);");
myDatabase.execSQL("CREATE TABLE IF NOT EXISTS locked(no NUMBER);");
myDatabase.execSQL("CREATE TABLE IF NOT EXISTS forgot(id NUMBER,question VARCHAR);");
myDatabase.execSQL("CREATE TABLE IF NOT EXISTS forgotans(answer VARCHAR);");

passwordDb=this.openOrCreateDatabase("PasswordDB", MODE_PRIVATE, null);
passwordDb.execSQL("CREATE TABLE IF NOT EXISTS password(type NUMBER,no VARCHAR);");

    }
    /**
     * Offers two help topics: item 0 opens the hide-notification dialog, and any other item opens
     * the why-it-doesn't-work dialog. helpinLock uses this below API 23.
     */
    private void showHelpDialog() {

        String[] options={getString(R.string.how_to_remove_notification),getString(R.string.why_locker_doesnt_work)};
        if(choiceDialog!=null){choiceDialog.dismiss();}
        choiceDialog = new ChoiceDialog(LockActivity.this, new ChoiceDialog.Listener() {
            @Override
            public void onItemSelected(ChoiceDialog dialog, int whichItem, String text) {
if(whichItem==0) {
    showHideNotificationDialog();
}
else {

    showWhyNotWorkingDialog();
}
            }

            @Override
            public void onCancel(ChoiceDialog dialog) {

            }
        }, options, sPreferences, 0, "locker");

        choiceDialog.show();

    }

    /**
     * Builds a one-button alert from the yes_no_alert_dialog layout, with the cancel button hidden
     * and OK closing the dialog.
     */
    private void showWhyNotWorkingDialog() {
        View view = getLayoutInflater().inflate(R.layout.yes_no_alert_dialog,
                null, false);
        view.setBackgroundColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.yes_no_alert_msg))
                .setTextColor(Color.BLACK);
        ((TextView) view.findViewById(R.id.yes_no_alert_msg))
                .setText(R.string.help_security_manager);
        ((TextView) view.findViewById(R.id.yes_no_alert_title))
                .setText(R.string.why_locker_doesnt_work);
        ((TextView) view.findViewById(R.id.yes_no_alert_title))
                .setTextColor(0xFFFF8000);
        ((Button) view.findViewById(R.id.yes_no_alert_ok))
                .setTextColor(Color.BLACK);
        ((Button) view.findViewById(R.id.yes_no_alert_ok))
                .setText(R.string.got_it);

        view.findViewById(R.id.yes_no_alert_cancel).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.yes_no_alert_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // alertDialog is read when the button is clicked, by which time it holds
                        // the dialog created below.
                        alertDialog.cancel();
                    }
                });
        // Cancels any earlier alert so the shared alertDialog field tracks only the visible one.
        if (alertDialog != null)
            alertDialog.cancel();
        alertDialog = new AlertDialog.Builder(LockActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(view).create();
        alertDialog.show();
    }

    /**
     * Two-button alert whose Remove button opens this app's details page in system settings, where
     * its notification can be changed.
     */
    private void showHideNotificationDialog() {
        View view = getLayoutInflater().inflate(R.layout.yes_no_alert_dialog,
                null, false);
        view.setBackgroundColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.yes_no_alert_msg))
                .setTextColor(Color.BLACK);
        ((TextView) view.findViewById(R.id.yes_no_alert_msg))
                .setText(R.string.hide_lock_status);
        ((TextView) view.findViewById(R.id.yes_no_alert_title))
                .setText(R.string.hide_notification);
        ((TextView) view.findViewById(R.id.yes_no_alert_title))
                .setTextColor(0xFFFF8000);
        ((Button) view.findViewById(R.id.yes_no_alert_ok))
                .setTextColor(Color.BLACK);
        ((Button) view.findViewById(R.id.yes_no_alert_ok))
                .setText(R.string.remove);
        ((Button) view.findViewById(R.id.yes_no_alert_cancel))
                .setTextColor(Color.BLACK);
        ((Button) view.findViewById(R.id.yes_no_alert_cancel))
                .setText(R.string.alert_dia_name_cancel);
        view.findViewById(R.id.yes_no_alert_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri pkgUri = Uri.parse("package:" + getPackageName());
                        Intent appDetailIntent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                pkgUri);
                        startActivity(appDetailIntent);
                        alertDialog.cancel();

                    }
                });
        view.findViewById(R.id.yes_no_alert_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
        if (alertDialog != null)
            alertDialog.cancel();
        alertDialog = new AlertDialog.Builder(LockActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(view).create();

        alertDialog.show();
    }


    /**
     * Click handler set from a layout (it takes a View). From API 23 it opens the
     * hide-notification dialog directly; older versions get the two-option help menu.
     */
    public void helpinLock(View view) {

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            showHideNotificationDialog();
        }
        else {
            showHelpDialog();
        }
    }

    private ForgotPasswordDialog forgotPasswordDialog;

    /**
     * Builds the recovery dialog with access to LockDB and the preferences. A correct answer
     * dismisses it, removes the overlay, finishes this activity and opens the password screen in
     * recovery mode. Cancelling rebuilds the lock screen through showLock.
     */
    private void startPasswordForgottenDialog() {
            forgotPasswordDialog = new ForgotPasswordDialog(LockActivity.this, new ForgotPasswordDialog.ForgotPasswordListener() {
                @Override
                public void onAnswerCorrect() {
                    forgotPasswordDialog.dismiss();
                    removeLockView();
                   // onBackPressed only asks for the activity to finish, so openPasswordForgotten
                   // below can still start an activity from this context.
                   onBackPressed();
                    openPasswordForgotten();

                }

                @Override
                public void onCancelled() {
                    showLock();
                }
            }, myDatabase, sPreferences);
        }

    /**
     * Sets password's static recoveryVerified flag and passes the extra "forgotted" = "opened"
     * before starting the password screen.
     */
    private void openPasswordForgotten() {
        Intent intent=new Intent(this,password.class);
        Bundle bundle = new Bundle();
        bundle.putString("forgotted", "opened");
        intent.putExtras(bundle);
        password.recoveryVerified = true;
        startActivity(intent);
    }

    /**
     * removeView throws when the view is not attached or was never created, so failures are
     * ignored and the method can be called in any state.
     */
    private void removeLockView() {
        try {
            windowManager.removeView(lockView); }
        catch (Exception ignored) {}
    }

    /**
     * Expects the view's layout params to be LinearLayout.LayoutParams, which holds only when its
     * parent is a LinearLayout; otherwise the cast fails.
     */
    private void setLockBottom(View myview,int h){
        LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)myview.getLayoutParams();
        params.bottomMargin = h;
        myview.setLayoutParams(params);
    }
    /**
     * Layout click handler: the overlay is removed first so the recovery dialog is not hidden
     * behind it.
     */
    public void forgottPattern(View view) {
        removeLockView();
        startPasswordForgottenDialog();
    }

    // package of the system settings app
    private void loadSettingsPackage() {
        // Takes the first activity that handles ACTION_SETTINGS; pkg is set to an empty string
        // when none resolves.
        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(settingsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        pkg = (list != null && list.size() != 0) ? list.get(0).activityInfo.packageName : "";
    }



    /**
     * Builds the keypad overlay. The window size comes from the WIDTH and HEIGHT preferences,
     * which default to the real screen size. The window type is APPLICATION_OVERLAY from API 26
     * (O) and SYSTEM_ALERT before that. The method wires the twelve keys to onClick, applies the
     * light or dark theme and adds the window. If the window cannot be added, the lock flag is
     * cleared and the activity finishes.
     */
    @SuppressWarnings("deprecation")
    private void showKeypadLock(){
        // Read here because check() uses it to decide whether to vibrate on a wrong entry.
        vibrate=sPreferences.getBoolean("VIBRATEPATTERN",false);
        windowManager=(WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams localLayoutParams;
        boolean oreo=Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if(oreo){
            localLayoutParams=new WindowManager.LayoutParams(sPreferences.getInt("WIDTH",getScreenSize().x),sPreferences.getInt("HEIGHT",getScreenSize().y), 0,0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 201393672,PixelFormat.TRANSLUCENT);
        }else{
            localLayoutParams=new WindowManager.LayoutParams(sPreferences.getInt("WIDTH",getScreenSize().x),sPreferences.getInt("HEIGHT",getScreenSize().y), 0,0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 201393672,PixelFormat.TRANSLUCENT);
        }
        // START|TOP gravity with zero x and y pins the window to the top-left corner.
        localLayoutParams.gravity=Gravity.START|Gravity.TOP;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        lockView = (LinearLayout)layoutInflater.inflate(R.layout.hopen, null, false);
        textView=lockView.findViewById(R.id.textPassword);
        // The default bottom margin is 80 dp; at a density of 3.0 that is 240 px.
        setLockBottom(lockView.findViewById(R.id.pattern),sPreferences.getInt("LOCKBOTTOM", dpToPx(80)));
        // Every key routes to onClick: digit Buttons are read by their text, and the two image
        // buttons by their tags, which onClick expects to be "clear" or "back".
        lockView.findViewById(R.id.button0).setOnClickListener(this);
        lockView.findViewById(R.id.button1).setOnClickListener(this);
        lockView.findViewById(R.id.button2).setOnClickListener(this);
        lockView.findViewById(R.id.button3).setOnClickListener(this);
        lockView.findViewById(R.id.button4).setOnClickListener(this);
        lockView.findViewById(R.id.button5).setOnClickListener(this);
        lockView.findViewById(R.id.button6).setOnClickListener(this);
        lockView.findViewById(R.id.button7).setOnClickListener(this);
        lockView.findViewById(R.id.button8).setOnClickListener(this);
        lockView.findViewById(R.id.button9).setOnClickListener(this);
        lockView.findViewById(R.id.buttonC).setOnClickListener(this);
        lockView.findViewById(R.id.buttonB).setOnClickListener(this);
        // The light theme is used when THEME is 0 or has never been stored.
        boolean l=(sPreferences.getInt("THEME",0)==0);
        lockView.setBackgroundColor(l?0xfff9f9f9:0xff363636);

        ((Button) lockView.findViewById(R.id.button0)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((Button) lockView.findViewById(R.id.button1)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((Button) lockView.findViewById(R.id.button2)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((Button) lockView.findViewById(R.id.button3)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((Button) lockView.findViewById(R.id.button4)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((Button) lockView.findViewById(R.id.button5)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((Button) lockView.findViewById(R.id.button6)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((Button) lockView.findViewById(R.id.button7)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((Button) lockView.findViewById(R.id.button8)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((Button) lockView.findViewById(R.id.button9)).setTextColor(l?Color.BLACK:Color.WHITE);
        ((ImageButton) lockView.findViewById(R.id.buttonB)).setColorFilter(l ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        ((ImageButton) lockView.findViewById(R.id.buttonC)).setColorFilter(l ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        ((TextView) lockView.findViewById(R.id.forgotpin)).setTextColor(Color.WHITE);
        textView.setTextColor(l?Color.BLACK:Color.WHITE);
        // Vertical gradient that fades from its first colour to transparent behind the header
        // area.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xFFFF8000,Color.TRANSPARENT,});
        lockView.findViewById(R.id.hopen_clr_hlder).setBackground(gradient);
        ((ImageView) lockView.findViewById(R.id.hopenImageView)).setImageResource(R.drawable.augl_locker);
        // If adding the window fails, for example without the overlay permission, the flag is
        // turned off and the activity closes instead of staying unlocked.
        try
        {
            windowManager.addView(lockView,localLayoutParams);
        }
        catch (Exception ignored) {
            myDatabase.execSQL("UPDATE locked SET no=0");
            LockActivity.this.finish();
    }
        }
    /**
     * Returns the full physical display size from getRealSize, including system bars, as the
     * default overlay size.
     */
    private Point getScreenSize(){
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point s = new Point();
        display.getRealSize(s);
        return s;
    }
    /**
     * Same window setup as the keypad, but with the pattern layout. HIDEPATTERN turns on stealth
     * mode and VIBRATEPATTERN turns on tactile feedback. patternListener forwards each finished
     * pattern to check().
     */
    @SuppressWarnings("deprecation")
    private void showPatternLock() {
        vibrate=sPreferences.getBoolean("VIBRATEPATTERN",false);
        windowManager=(WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams localLayoutParams;
        boolean oreo=Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if(oreo){
            localLayoutParams=new WindowManager.LayoutParams(sPreferences.getInt("WIDTH",getScreenSize().x),sPreferences.getInt("HEIGHT",getScreenSize().y), 0,0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 201393672,PixelFormat.TRANSLUCENT);
        }else{
            localLayoutParams=new WindowManager.LayoutParams(sPreferences.getInt("WIDTH",getScreenSize().x),sPreferences.getInt("HEIGHT",getScreenSize().y), 0,0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 201393672,PixelFormat.TRANSLUCENT);
        }
        localLayoutParams.gravity=Gravity.START|Gravity.TOP;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        lockView = (LinearLayout)layoutInflater.inflate(R.layout.hopen_pattern, null, false);
        int lockBottom=sPreferences.getInt("LOCKBOTTOM", dpToPx(80));
        // The view with id pattern gets the bottom margin here and is then used as the
        // MaterialLockView on the next line.
        setLockBottom(lockView.findViewById(R.id.pattern),lockBottom);
        materialLockView = lockView.findViewById(R.id.pattern);
        materialLockView.setInStealthMode(sPreferences.getBoolean("HIDEPATTERN",false));
        materialLockView.setTactileFeedbackEnabled(sPreferences.getBoolean("VIBRATEPATTERN",false));
        ((ImageView) lockView.findViewById(R.id.hopenImageView)).setImageResource(R.drawable.augl_locker);
        boolean l=(sPreferences.getInt("THEME",0)==0);
        lockView.setBackgroundColor(l?0xfff9f9f9:0xff363636);

        materialLockView.setCircleclr(l?Color.BLACK:Color.WHITE);
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xFFFF8000,Color.TRANSPARENT,});
        lockView.findViewById(R.id.hopen_clr_hlder).setBackground(gradient);
        ((TextView) lockView.findViewById(R.id.forgotpin)).setTextColor(Color.WHITE);
        materialLockView.setOnPatternListener(patternListener);

        try
        {
            windowManager.addView(lockView,localLayoutParams);
        }
        catch (Exception ignored) {
            myDatabase.execSQL("UPDATE locked SET no=0");
            LockActivity.this.finish();
        }

    }


    @Override
    protected void onDestroy() {
        // The overlay is removed before the databases close so no window outlives the activity.
        removeLockView();
        myDatabase.close();
        passwordDb.close();
        super.onDestroy();
    }

    /**
     * On the first start, the first passwordhide row supplies the lock type (column 0 non-zero
     * means pattern) and the secret (column 1). For example, the row (1, "1235") sets usePattern
     * true and textPassword "1235". The password table must also have rows; otherwise the
     * set-passwords prompt appears and the flag is cleared. After initialization, each start
     * re-adds a fresh overlay, because onStop removes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!initialized) {
            Cursor c = passwordDb.rawQuery("SELECT * FROM passwordhide", null);
            if (c.getCount() > 0) {
                if (c.moveToNext()) {
                    usePattern = (c.getInt(0) != 0);
                    textPassword = c.getString(1);
                }

                c.close();

                c = passwordDb.rawQuery("SELECT * FROM password", null);
                if (c.getCount() <= 0) {
                    textPassword = "";
                    showMessage(R.string.set_both_passwords);
                    myDatabase.execSQL("UPDATE locked SET no=0");
                    c.close();
                } else if (!awaitPermission) {
                    checkUsagePermission();
                }
            } else {
                textPassword = "";
                showMessage(R.string.set_both_passwords);
                myDatabase.execSQL("UPDATE locked SET no=0");
            }
            c.close();
        }
        else {
            // Removes the old overlay before a new one is added, so two are never stacked.
            removeLockView();
            if (usePattern) showPatternLock();
            else showKeypadLock();
        }
    }

    /**
     * Goes through onPermissionMessage, which maps the message text back to a dialog tag.
     */
    private void showMessage(int messageId) {
        onPermissionMessage(getString(messageId));
    }

    @Override
    protected void onStop() {
// The overlay is removed only after showLock has run, and restart refreshes the service when the
// switch is on; exceptions from either are ignored.
if(initialized)
    removeLockView();
    try{
    if(lockSwitch!=null&&lockSwitch.isChecked())restart();
    }catch (Exception ignored){}
        super.onStop();
    }

    Switch lockSwitch;

    /**
     * Stops the service and starts it again; startLockService picks the foreground variant on API
     * 26 and later.
     */
    private void restart(){
        stopService(new Intent(LockActivity.this, Passwordservice.class));

        startLockService();
    }
    /**
     * Converts using the display density and truncates toward zero; for example, 25 dp at density
     * 2.0 gives 50 px.
     */
    private  int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    private AlertDialog alertDialog;
    /**
     * Matches the localized message against the five known strings and shows the matching tagged
     * prompt; any other text does nothing.
     */
    public void onPermissionMessage(String message) {
        String allowOverlay=getString(R.string.allow_permission_draw_overlay);
        String allowUsage=getString(R.string.allow_permission_usage_access);
        String nooverlay=getString(R.string.without_draw_overlay_locker_not_work);
        String nousage=getString(R.string.without_usage_access_locker_not_work);
        String setPasswords=getString(R.string.set_both_passwords);

        if (message.equals(nooverlay))
        dialogPermission("no_draw_overlay");
        else if (message.equals(nousage))
        dialogPermission("no_usage_stats");
        else if (message.equals(setPasswords))
        dialogPermission("set_passwords");
        else if (message.equals(allowOverlay)) dialogPermission("allow_draw_overlay");
        else if (message.equals(allowUsage)) dialogPermission("allow_usage_stats");

    }


    /**
     * Reads the GET_USAGE_STATS app-op for this app's uid and package. Only MODE_ALLOWED counts as
     * granted, but if the lookup throws, granted stays true.
     */
    private static boolean hasUsageStatsPermission(Context context) {
        boolean granted=true;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {}
        return granted;
    }
    /**
     * Fills the side index with one touchable TextView per initial. Item height is the screen
     * height minus 70 dp, divided by the number of sections and clamped to 10–25 dp. For example,
     * 1920 px at density 3 gives 1920 - 210 = 1710 px; divided by 20 sections that is 85 px, which
     * is clamped to the 75 px maximum. Each item's touches go to onTouch.
     */
    private void buildSideIndex() {

        sideIndexLayout = findViewById(R.id.side_index);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // get side index height
        int size = displayMetrics.heightPixels - dpToPx(70);
        // remove all indexes
        sideIndexLayout.removeAllViews();
        // create a new side index list
        sectionTitles = null;
        // get section list from previous
        sectionTitles = new ArrayList<>(sectionIndex.keySet());
        // create a new list of side index views
        sideIndexViews = null;
        sideIndexViews = new ArrayList<>();
        int indexListSize = sectionTitles.size();
        // With no sections the layout stays empty and sideIndexViews is an empty list.
        if (indexListSize <= 0) {

            return;
        }
        // get side index item height by the current side index height and
        // number of sections
        int indexItemHeight = size / indexListSize;

        if (indexItemHeight > dpToPx(25))
            indexItemHeight = dpToPx(25);
        if (indexItemHeight < dpToPx(10))
            indexItemHeight = dpToPx(10);
        // insert side index views into side index layout
        for (String title : sectionTitles) {
            // make textview
            TextView tmpTV = (TextView) getLayoutInflater().inflate(
                    R.layout.side_index_item, null);
            tmpTV.setText(title);
            // add listeners to view
            tmpTV.setOnTouchListener(this);
            // add to side index view
            sideIndexLayout.addView(tmpTV, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, indexItemHeight));
            // add to view list
            sideIndexViews.add(tmpTV);
        }
    }

    /**
     * Looks for the side-index item under the finger's screen y, searching from the touched item
     * toward the drag direction. It updates the bubble and scrolls the list to the first app of
     * that section. If no item contains rawY, nothing changes.
     */
    private void scrollToSection(boolean upward, int rawY) {
        if (upward) { // dragging up
            for (int i = currentTouchedPosition; i >= 0; i--) {
                TextView sectionView = (TextView) sideIndexViews.get(i);
                if (isViewAtY(sectionView, rawY)) {
                    String sectionInitial = sectionView.getText().toString();
                    if (bubbleTextView != null)
                        bubbleTextView.setText(sectionInitial);
                    localListView.smoothScrollToPositionFromTop(sectionIndex.get(sectionInitial), 0, 0);
                    return; // done
                }
            }
        } else { // dragging down
            int totalSize = sideIndexViews.size();
            for (int i = currentTouchedPosition; i < totalSize; i++) {
                TextView sectionView = (TextView) sideIndexViews.get(i);
                if (isViewAtY(sectionView, rawY)) {
                    String sectionInitial = sectionView.getText().toString();
                    if (bubbleTextView != null)
                        bubbleTextView.setText(sectionInitial);
                    localListView.smoothScrollToPositionFromTop(sectionIndex.get(sectionInitial), 0, 0);
                    return; // done

                }
            }
        }
    }

    private boolean isLocked(String pkg) {
        // Linear search over lockedApps; the settings package is always found because
        // loadLockedApps adds it first.
        return lockedApps.contains(pkg);

    }

    /**
     * Fills apps from every launcher activity. Entries from package g.app.gl.al are skipped, and
     * the icon resource is loaded with loadIcon as the fallback. Any exception ends the loop
     * silently and keeps the entries added so far. apps must be non-null, which setupAppList
     * ensures by assigning it first.
     */
    private void loadLaunchableApps() {
        try {
            final PackageManager packageManager = getPackageManager();
            if (apps != null)
                apps.clear();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
            if (list != null) {
                for (ResolveInfo info : list) {
                    ContactEntry contactEntry = new ContactEntry();
                    ActivityInfo activityInfo = info.activityInfo;
                    contactEntry.displayName = activityInfo.loadLabel(packageManager).toString();
                    contactEntry.number = activityInfo.packageName;
                    contactEntry.source = activityInfo.name;
                    if (contactEntry.number.equals("g.app.gl.al"))
                        continue;
                    contactEntry.icon = packageManager.getDrawable(contactEntry.number, activityInfo.getIconResource(),
                            packageManager.getApplicationInfo(contactEntry.number, 0));
                    if (contactEntry.icon == null)
                        contactEntry.icon = activityInfo.loadIcon(packageManager);
                    apps.add(contactEntry);
                }
            }
        } catch (Exception localException) {
        }

    }public void setupAppList() {
        // Takes hidden apps (unless AppData.showAll is set) and non-folder favorites when
        // HomeActivity has preferences, otherwise the launcher query. It sorts them
        // case-insensitively by label and then builds the initials and section map. For example,
        // the sorted labels Camera, Chrome, Drive give initials C, C, D and the map {C:0, D:2}.
        // Every label needs at least one character for substring(0, 1).
        apps = new ArrayList<>();
        appInitials = new ArrayList<>();
        sectionIndex  = new LinkedHashMap<>();
        if (HomeActivity.prefs != null) {
            if (!AppData.showAll)
                for (ContactEntry shortcut : AppData.hiddenApps) apps.add(shortcut);
            for (ContactEntry favoriteEntry : AppData.favorites)
                if (!favoriteEntry.source.equals("g.glauncher.folder"))
                    apps.add(favoriteEntry);
        } else
            loadLaunchableApps();
        // sort apps
        Collections.sort(apps, new Comparator<Object>() {
            public int compare(Object first, Object second) {
                return compareEntries((ContactEntry) first, (ContactEntry) second);
            }

            private int compareEntries(ContactEntry first, ContactEntry second) {

                return first.displayName.compareToIgnoreCase(second.displayName);
            }
        });
        // build appInitials and sectionIndex list
        int i = 0;
        int size = apps.size();
        while (i < size) {
            ContactEntry localContactEntry = apps.get(i);
            String tmpString = localContactEntry.displayName.
                    substring(0, 1).toUpperCase();//tmpString = first initial
            appInitials.add(tmpString);
            // Only the first position of each initial is stored, so a section jump lands on its
            // first app.
            if (sectionIndex.get(tmpString) == null)
                sectionIndex.put(tmpString, i);
            i = i + 1;
        }
        // set apps adapter
        localListView = (ListView) (findViewById(R.id.locklist));
        bubbleTextView = (TextView) findViewById(R.id.fast_index_bubble);
        // An empty list gets no adapter and no side index, so the touch and scroll handlers are
        // never attached.
        if (apps.size() < 1)
            localListView.setAdapter(null);
        else {
            localListView.setAdapter(new AppListAdapter(this));
            buildSideIndex();
            setupScrollListener();
            localListView.smoothScrollToPosition(0);
        }
    }
    private void setupAppClickListener() {
        // Toggles the tapped app between locked and unlocked in both the table and lockedApps, and
        // updates the row's lock icon. The settings package cannot be toggled and shows an
        // explanation instead.
        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String selectedName = apps.get(pos).number;
                if (!selectedName.equals(pkg)) {
                    selectedRow = (RelativeLayout) view;
                    // Expects the row's second child to be the lock-icon ImageView from
                    // list_itemlock.
                    imageCheckBox = (ImageView) selectedRow.getChildAt(1);
                    if (isLocked(selectedName)) {
                        myDatabase.execSQL("DELETE FROM lockedapps WHERE name=?", new Object[]{apps.get(pos).number});
                        lockedApps.remove(apps.get(pos).number);
                        imageCheckBox.setImageDrawable(null);
                    } else {
                        // Deleting before inserting keeps a single row per package even if it was
                        // already stored.
                        myDatabase.execSQL("DELETE FROM lockedapps WHERE name=?", new Object[]{apps.get(pos).number});
                        lockedApps.remove(apps.get(pos).number);
                        myDatabase.execSQL("INSERT INTO lockedapps VALUES(?);", new Object[]{apps.get(pos).number});
                        lockedApps.add(apps.get(pos).number);
                        imageCheckBox.setImageResource(R.drawable.ic_lock_black_18dp);
                    }
                } else {
                    showCannotUnlockSettings();
                }
            }
        });
    }

    private void showCannotUnlockSettings() {
        // Plain light dialog whose only button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(LockActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(R.string.you_cant_unlock_settings);
        builder.setNegativeButton(R.string.got_it, null);
        builder.show();
    }

    /**
     * Adapter over the apps list. Each position is its own view type, because getItemViewType
     * returns the position and getViewTypeCount returns the count. A recycled row is therefore
     * only ever handed back for its own position, which is why getView fills a row only when
     * creating it.
     */
    private class AppListAdapter extends ArrayAdapter {
        private ImageView appImage;

        AppListAdapter(Context context) {
            super(context, R.layout.list_itemlock, apps);
        }

        public ContactEntry getAppAt(int pos) {
            return apps.get(pos);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int pos) {
            return getAppAt(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View row, ViewGroup parent) {
            // Fills a new row: a lock icon if the app is locked, the app icon falling back to
            // ic_launcher1, and the label falling back to the generic app string.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.list_itemlock, null, false);
                imageCheckBox = (ImageView) row.findViewById(R.id.list_itemlockCheckBox);
                if (isLocked(apps.get(pos).number))
                    imageCheckBox.setImageResource(R.drawable.ic_lock_black_18dp);
                try {
                    appImage = (ImageView) row.findViewById(R.id.list_itemlockImageView);
                    appImage.setImageDrawable(apps.get(pos).icon);
                } catch (Exception e) {
                    appImage.setImageResource(R.drawable.ic_launcher1);
                }

                try {
                    appLabelView = (TextView) row.findViewById(R.id.list_itemlockTextView);
                    appLabelView.setText(apps.get(pos).displayName);
                } catch (Exception e) {
                    appLabelView.setText(R.string.app);
                }

                return row;
            }
            // A recycled row already shows this position's app, so it is returned unchanged.
            return row;
        }

        @Override
        public int getViewTypeCount() {

            return getCount();
        }
    }

    private void startLockService() {
        // From API 26 (O) the service is started with startForegroundService; earlier versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(LockActivity.this, Passwordservice.class));
        }
        else {
            startService(new Intent(LockActivity.this, Passwordservice.class));
        }
    }
    /**
     * Sets the switch from the locked table, where each row overwrites the state so the last one
     * wins. The listener is attached afterwards so loading does not fire it. Turning the switch on
     * writes 1 to every row and starts the service; turning it off writes 0 and stops the service.
     */
    private void setupLockSwitch(){
        lockSwitch = (Switch) findViewById(R.id.lockswitch);
        Cursor c = myDatabase.rawQuery("SELECT * FROM locked", null);
        while (c.moveToNext()) {
            if (c.getInt(0) == 1) {
                lockSwitch.setChecked(true);
            } else {
                lockSwitch.setChecked(false);
            }
        }
        c.close();
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (lockSwitch.isChecked()) {
                    myDatabase.execSQL("UPDATE locked SET no=1");
                    startLockService();

                } else {
                    myDatabase.execSQL("UPDATE locked SET no=0");
                    stopService(new Intent(LockActivity.this, Passwordservice.class));
                }
            }
        });
    }
    /**
     * Keypad handler: the key comes from a Button's text or from the view's tag. "clear" empties
     * the input, "back" drops the last character, and any other key is appended. When the text
     * reaches exactly four characters, check() runs; for example, "123" plus "4" gives "1234".
     */
    @Override
    public void onClick(View view) {
            enteredText=textView.getText().toString();
    String key=(view instanceof Button)
            ?(((Button)view).getText().toString()):(view.getTag().toString());
        switch (key) {
            case "clear":{
                textView.setText("");
                enteredText = "";
            }
            break;
            case "back":{
                // Backspace on empty text does nothing, so substring never gets a negative end.
                if(!textView.getText().toString().equals(""))
                    textView.setText(enteredText.substring(0, enteredText.length() - 1));
            }
            break;
            default:textView.append(key);
        }
        // Re-read after the edit so the length test sees the new text.
        enteredText = textView.getText().toString();
        if(enteredText.length()==4) {
            check();
        }

    }


    /**
     * Moves the drawing rect into screen coordinates and tests rawY at the rect's own centre x, so
     * only the vertical position decides a hit.
     */
    private boolean isViewAtY(View v, int y) {
        v.getDrawingRect(touchedSectionRect);
        v.getLocationOnScreen(touchedSectionLocation);
        touchedSectionRect.offset(touchedSectionLocation[0],
                touchedSectionLocation[1]);
        return touchedSectionRect.contains(touchedSectionRect.centerX(), y);
    }
    private void showBubble() {
        if (bubbleTextView == null)
            return;

        if (bubbleAnimator != null)
            bubbleAnimator.cancel(); // cancel any hiding anim, whose listener hides the bubble
        // Made visible after the cancel, because the hide animation's cancel callback sets the
        // bubble invisible.
        bubbleTextView.setVisibility(View.VISIBLE);
        // Fades in over 100 ms from fully transparent.
        bubbleAnimator = ObjectAnimator.ofFloat(bubbleTextView, "alpha", 0f, 1f).setDuration(100);
        bubbleAnimator.start();
    }


    private void hideBubble() {
        if (bubbleTextView == null)
            return;
        if (bubbleAnimator != null)
            bubbleAnimator.cancel(); // cancel any showing anim
        // Fades out over 200 ms; both the end and cancel callbacks hide the view and clear
        // bubbleAnimator.
        bubbleAnimator = ObjectAnimator.ofFloat(bubbleTextView, "alpha", 1f, 0f).setDuration(200);
        bubbleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bubbleTextView.setVisibility(View.INVISIBLE);
                bubbleAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                bubbleTextView.setVisibility(View.INVISIBLE);
                bubbleAnimator = null;
            }
        });
        bubbleAnimator.start();
    }
    private void setupScrollListener() {
        // On every scroll, all index letters are dimmed, then the letters of the visible rows are
        // darkened. For example, first = 3 with vCount = 5 darkens the initials of rows 3 to 7.
        localListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int first, int vCount, int count) {
                int to = first + vCount;
                // get index list size
                int size = sectionTitles.size();
                // reset side index colors
                for (int j = 0; j < size; j++) {
                    View sTv = sideIndexLayout.getChildAt(j);
                    ((TextView) sTv).setTextColor(0x704B4B4B);
                }

                // highlight current visible side index sections
                for (int j = first; j < to; j++) {
                    // Relies on appInitials and sectionTitles sharing letters, so indexOf returns
                    // the matching child of sideIndexLayout.
                    View sTv = sideIndexLayout.getChildAt(sectionTitles.indexOf(appInitials.get(j)));
                    ((TextView) sTv).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // DOWN records the touched item, shows the bubble and jumps to its section. MOVE searches
        // upward when the finger is above the touched item (negative y) and downward otherwise. UP
        // and CANCEL fade the bubble out.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                currentTouchedPosition = sideIndexViews.indexOf(view);
                String section = ((TextView) view).getText().toString();
                if (bubbleTextView != null)
                    bubbleTextView.setText(section);
                showBubble();
                localListView.smoothScrollToPositionFromTop(sectionIndex.get(section), 0, 0);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // remove scroll thumb
                hideBubble();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (motionEvent.getY() < 0)
                    scrollToSection(true, (int) motionEvent.getRawY()); // scroll up
                else
                    scrollToSection(false, (int) motionEvent.getRawY()); // scroll down
                return true;
            }
            case MotionEvent.ACTION_CANCEL: // cancel scrolling
                hideBubble();
                return true;
        }

        // Always returns true so the touched item keeps receiving the rest of the gesture.
        return true;
    }
}
