/*
 * Runs the security settings screen, which sets, checks and deletes two passcodes: a hidden-area
 * passcode stored in the passwordhide table and a locker passcode stored in the password table of
 * PasswordDB. A PIN pad or pattern view feeds entered text into submit(), which either verifies it
 * against savedPassword or runs the two-step enter-then-confirm flow driven by entryStage. The
 * main layout holds the toggles, the delete and new buttons and the recovery question dialog,
 * whose question and answer live in LockDB. The static recoveryVerified flag lets a relaunched
 * instance skip the gate once after a correct recovery answer. Every passcode or setting change
 * restarts Passwordservice so the service picks up the new values.
 */
package app.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import g.app.gl.locker.Passwordservice;
import g.app.gl.pattern.MaterialLockView;

import java.util.List;

/**
 * Activity and dialog listener in one: onClick handles PIN keys, and onResult handles the delete
 * confirmation. Each screen swap replaces the whole content view, so view fields are valid only
 * while their layout is showing.
 */
public class password extends Activity implements View.OnClickListener, YesNoDialog.DialogResultListener
{

    /**
     * 0 means nothing entered yet, 1 means the first entry of a new code is held in savedPassword,
     * and 2 or more means each further entry is compared with it.
     */
    private int entryStage = 0;

    /**
     * The PIN display, valid only after showPinLayout.
     */
    private TextView passwordView;
    private EditText answerField, customQuestionField;
    private CheckBox useSameCheck;
    /**
     * usePattern picks pattern or PIN; hiddenMode picks which table a save or delete targets;
     * settingNew switches submit() from verifying to setup; useSamePass mirrors the USESAMEPASS
     * preference.
     */
    private boolean usePattern, hiddenMode, settingNew, useSamePass;

    private boolean hidePattern;
    private boolean vibratePattern;

    /**
     * True only when launched with the fromService extra, so that cancelling recovery closes the
     * screen.
     */
    private boolean fromService = false;
    /**
     * Each is true when its table holds no row; they drive the enabled and dimmed state of the
     * delete buttons.
     */
    private boolean hiddenDisabled, lockerDisabled;
    private boolean darkTheme;
    /**
     * Gates the recovery dialog's cancel button, and is false while the first-run question setup
     * is forced.
     */
    private boolean dialogCancelable = true;

    // Set by whoever checked the recovery answer just before opening this screen with "opened".
    static boolean recoveryVerified = false;

    private SharedPreferences prefs;

    /**
     * savedPassword holds the stored code during verification, but holds the first entry during
     * setup; enteredText is the current attempt.
     */
    private String savedPassword, enteredText;
    private SQLiteDatabase passwordDb, lockDb;

    private InfoAlert infoPanel;

    private ForgotPasswordDialog recoveryDialog;
    private ChoiceDialog choiceDialog;
    private YesNoDialog confirmDialog;
    private AlertDialog forgotDialog;
    private Spinner questionSpinner;

    private TextView messageView;
    private MaterialLockView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reuses the home screen's preferences object when one exists, otherwise opens the default
        // preferences.
        prefs = HomeActivity.prefs != null ? HomeActivity.prefs : PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        darkTheme = prefs.getInt("THEME", 0) == 1;
        // The theme must be set before super.onCreate so that views built later use it.
        setTheme(darkTheme ? R.style.AppThemeforPrefB : R.style.AppThemeforPrefW);

        super.onCreate(savedInstanceState);

        // Runs before the setTitle call below, so the custom title view shows the title as it
        // stood before that call.
        setupActionBar();
        setTitle("Security");

        // Creates every table this screen reads, so later queries work on a first launch.
        passwordDb = openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS password(type NUMBER,no VARCHAR);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS passwordpattern(hidep NUMBER,vibra NUMBER);");
        passwordDb.execSQL("CREATE TABLE IF NOT EXISTS passwordhide(type NUMBER,no VARCHAR);");

        lockDb = openOrCreateDatabase("LockDB", Context.MODE_PRIVATE, null);
        lockDb.execSQL("CREATE TABLE IF NOT EXISTS lockedapps(name VARCHAR);");
        lockDb.execSQL("CREATE TABLE IF NOT EXISTS locked(no NUMBER);");
        lockDb.execSQL("CREATE TABLE IF NOT EXISTS forgot(id NUMBER,question VARCHAR);");
        lockDb.execSQL("CREATE TABLE IF NOT EXISTS forgotans(answer VARCHAR);");

        // The hidden passcode decides the entry gate: with no row the settings open directly,
        // otherwise a code must be entered first.
        Cursor hopen = passwordDb.rawQuery("SELECT * FROM passwordhide", null);

        if (hopen.getCount() == 0) {
            hiddenDisabled = true;
            showMainLayout();
        }
        else {
            // If several rows exist, the last one read wins.
            while (hopen.moveToNext()) {
                hiddenDisabled = false;
                settingNew = false;
                usePattern = hopen.getInt(0) == 1;
                savedPassword = hopen.getString(1);
            }

            // With no extras this is a normal open, so the user must pass the PIN or pattern gate.
            Bundle extras = getIntent().getExtras();

            if (extras == null) {
                fromService = false;
                showLayout();
            }
            else {
                // "opened" comes from relaunchForForgot; the gate is skipped only if the static
                // flag is still set, and the flag is cleared at once so it works a single time.
                if (extras.getString("forgotted").equals("opened")) {
                    fromService = false;
                    if (recoveryVerified) {
                        recoveryVerified = false;
                        showMainLayout();
                    }
                    else {
                        showLayout();
                    }
                }
                else
                if (extras.getString("forgotted").equals("fromService")) {
                    showLayout();
                    fromService = true;
                    forgottPattern(null);
                }
            }
        }

        hopen.close();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Both databases stay open for the activity's life, because listeners and dialogs query
        // them at any time.
        passwordDb.close();
        lockDb.close();
        super.onDestroy();
    }

    /**
     * Only a finished pattern matters: its string becomes enteredText and goes through the same
     * submit() path as a four-digit PIN.
     */
    MaterialLockView.PatternListener patternListener = new MaterialLockView.PatternListener() {
        @Override
        public void onPatternStart() {
            super.onPatternStart();
        }

        @Override
        public void onPatternCellAdded(List<MaterialLockView.PatternCell> patternCells, String s) {
            super.onPatternCellAdded(patternCells, s);
        }

        @Override
        public void onPatternCleared() {
            super.onPatternCleared();
        }

        @Override
        public void onPatternDetected(List<MaterialLockView.PatternCell> patternCells, String s) {
            enteredText = s;
            submit();

            super.onPatternDetected(patternCells, s);
        }
    };

    /**
     * Sets the static flag before startActivity so that the new instance's onCreate sees it and
     * opens the main layout without asking for the code.
     */
    private void relaunchForForgot() {

        Intent intent = new Intent(password.this, password.class);

        recoveryVerified = true;

        Bundle bundle = new Bundle();
        bundle.putString("forgotted", "opened");

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Replaces the action bar title with a custom view, keeps the up arrow, and hides the home
     * icon.
     */
    private void setupActionBar() {

        ActionBar actbar = getActionBar();
        if (actbar != null) {
            View titlebar = getLayoutInflater().inflate(R.layout.titleview, null);

            TextView title = (TextView) titlebar.findViewById(R.id.title);
            title.setText(getTitle());

            actbar.setDisplayShowCustomEnabled(true);
            actbar.setDisplayShowTitleEnabled(false);
            actbar.setDisplayHomeAsUpEnabled(true);
            actbar.setDisplayShowHomeEnabled(false);

            actbar.setBackgroundDrawable(new ColorDrawable(0xFFFF8000));
            actbar.setCustomView(titlebar);
        }
    }

    /**
     * The up arrow closes the screen instead of navigating to a parent.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The single entry point for a complete PIN or pattern; settingNew chooses between the setup
     * flow and verification.
     */
    private void submit() {

        if (settingNew) {
            checkPatternLength();
        }
        else {
            verifyPassword();
        }
    }

    /**
     * A match opens the settings. A miss shows red text and a shake for a PIN, or the Wrong
     * display mode for a pattern, and then clears the input.
     */
    private void verifyPassword() {

        if (savedPassword.equals(enteredText)) {
            showMainLayout();
        }
        else {
            if (!usePattern) {
                passwordView.setTextColor(Color.RED);
                passwordView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.errorpassword));
            }
            else {
                patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
            }

            // If showWrongFeedback throws, the same reset runs at once instead of after the delay.
            try {
                showWrongFeedback();
            }
            catch (Exception e) {
                if (!usePattern) {
                    passwordView.setText("");
                    passwordView.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                }
                else{
                    patternView.clearPattern();
                }
            }

            // Clears the attempt so the next keypress starts from nothing.
            enteredText = "";
        }
    }

    /**
     * recoveryDialog is not included here, so it is left to its own listener.
     */
    private void dismissDialogs() {

        if (forgotDialog != null) forgotDialog.cancel();
        if (confirmDialog != null) confirmDialog.dismiss();
        if (choiceDialog != null) choiceDialog.dismiss();
    }

    /**
     * Vibrates for 200 ms when VIBRATEPATTERN is set, then clears the input 200 ms later on this
     * thread's Handler, so the red text or Wrong pattern stays visible briefly.
     */
    private void showWrongFeedback() {

        if (prefs.getBoolean("VIBRATEPATTERN", false)) {
            ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!usePattern) {
                    passwordView.setText("");
                    passwordView.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                }
                else{
                    patternView.clearPattern();
                }
            }
        }, 200);
    }

    /**
     * Example for a PIN: entering 1234 moves entryStage from 0 to 1, stores 1234 in savedPassword
     * and asks for confirmation. Entering 1234 again reaches stage 2 and commits. Entering 5678
     * instead shows the retry message, and entryStage keeps climbing while each later try is still
     * compared with 1234.
     */
    private void handleSetupStep() {

        if (entryStage == 1) {
            if (!usePattern) {
                messageView.setText(R.string.confirm_pin);
                passwordView.setText("");
            }
            else {
                messageView.setText(R.string.confirm_pattern);
            }

            savedPassword = enteredText;
            enteredText = "";
        }
        else
        if (entryStage >= 2) {
            if (enteredText.equals(savedPassword)) {
                commitPassword();
            }
            else {
                if (!usePattern) {
                    messageView.setText(R.string.confirm_pin_crctly);
                    passwordView.setText("");
                }
                else{
                    messageView.setText(R.string.confirm_pattern_crctly);
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);

                    try {
                        showWrongFeedback();
                    } catch (Exception e) {
                        if (!usePattern) {
                            passwordView.setText("");
                            passwordView.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                        }
                        else{
                            patternView.clearPattern();
                        }
                    }
                }

                enteredText = "";
            }
        }
    }

    /**
     * hiddenMode was set by whichever new-password button opened the chooser.
     */
    private void commitPassword() {

        if (hiddenMode)
            saveHiddenPassword();
        else
            savePassword();
    }

    private void savePassword() {

        // The table holds at most one row, so the old code is deleted before inserting; type 1
        // marks a pattern and 0 a PIN.
        passwordDb.execSQL("DELETE FROM password");

        if (usePattern)
            passwordDb.execSQL("INSERT INTO password VALUES(1,'" + enteredText + "')");
        else
            passwordDb.execSQL("INSERT INTO password VALUES(0,'" + enteredText + "')");

        lockerDisabled = false;

        // onBackPressed runs while the entry layout is showing with settingNew true, so it
        // rebuilds the main layout; showMessage must follow it because infoPanel is created there.
        restartLockService();
        onBackPressed();

        showMessage(getString(R.string.password_set_success));
    }

    /**
     * Stops and then starts the service so that it reloads the stored code and settings; on API 26
     * and later it starts as a foreground service.
     */
    private void restartLockService() {

        stopService(new Intent(this, Passwordservice.class));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(new Intent(this, Passwordservice.class));
        else
            startService(new Intent(this, Passwordservice.class));
    }

    private void saveHiddenPassword() {

        passwordDb.execSQL("DELETE FROM passwordhide");

        if (usePattern)
            passwordDb.execSQL("INSERT INTO passwordhide VALUES(1,'" + enteredText + "')");
        else
            passwordDb.execSQL("INSERT INTO passwordhide VALUES(0,'" + enteredText + "')");

        hiddenDisabled = false;

        // With the same-password option on, the new hidden code is also copied into the locker
        // table before the main layout is rebuilt.
        migratePassword();
        onBackPressed();
        // Runs after onBackPressed so it updates the freshly inflated main layout.
        refreshControls();

        showMessage(getString(R.string.password_set_success));
    }

    /**
     * Patterns shorter than four cells are rejected without advancing entryStage; a PIN always
     * passes, because onClick submits only at length 4. Example: a 3-cell pattern at stage 0 shows
     * the four-cell hint, and at stage 1 it shows the confirm-again message.
     */
    private void checkPatternLength() {

        if (!usePattern || enteredText.length() >= 4) {
            entryStage++;

            handleSetupStep();
        }
        else{
            if (entryStage >= 1) {
                messageView.setText(R.string.confirm_pattern_crctly);
            }
            else{
                messageView.setText(R.string.pattern_have_4_dig);
            }

            patternView.clearPattern();
        }
    }

    /**
     * Buttons report their label, such as a digit, and image buttons report their tag, which the
     * switch expects to be "clear" or "back"; any other value is appended as text.
     */
    @Override
    public void onClick(View v) {

        enteredText = passwordView.getText().toString();

        String op = "";
        if (v instanceof Button)
            op = ((Button) v).getText().toString();
        else
            op = v.getTag().toString();

        switch (op) {

            case "clear":

                passwordView.setText("");
                enteredText = "";
                break;

            // Removes the last character, so "123" becomes "12"; nothing happens on an empty
            // field.
            case "back":

                if (!passwordView.getText().toString().equals("")) {
                    passwordView.setText(enteredText.substring(0, enteredText.length() - 1));
                }
                break;

            default:

                passwordView.append(op);
                break;
        }

        enteredText = passwordView.getText().toString();

        // Exactly four characters triggers submit(), which makes four the PIN length; setup and
        // failed checks clear the field so entry can start again.
        if (enteredText.length() == 4) {
            submit();
        }
    }

    /**
     * Resets entryStage so that every new layout starts a fresh entry or setup.
     */
    private void showLayout() {

        entryStage = 0;

        if (usePattern)
            showPatternLayout();
        else
            showPinLayout();
    }

    /**
     * Converts dp to pixels with the screen density and truncates. Example: 10 dp at density 2.0
     * gives 20 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The PIN layout also contains a pattern view, and its margin is set here as well.
     */
    private void showPinLayout() {

        setContentView(R.layout.hopen);

        passwordView = (TextView) findViewById(R.id.textPassword);
        findViewById(R.id.hopenImageView).setVisibility(View.GONE);

        messageView = (TextView) findViewById(R.id.msgpass);

        View keysContainer = findViewById(R.id.hopen_container);
        RelativeLayout.LayoutParams keysContainerLayoutParams = (RelativeLayout.LayoutParams) keysContainer.getLayoutParams();
        keysContainerLayoutParams.topMargin = dpToPx(10);
        keysContainer.setLayoutParams(keysContainerLayoutParams);

        View forgotPin = findViewById(R.id.forgotpin);
        RelativeLayout.LayoutParams forgotPinLayoutParams = (RelativeLayout.LayoutParams) forgotPin.getLayoutParams();
        forgotPinLayoutParams.topMargin = dpToPx(10);
        forgotPin.setLayoutParams(forgotPinLayoutParams);

        View patternView = findViewById(R.id.pattern);
        LinearLayout.LayoutParams patternViewLayoutParams = (LinearLayout.LayoutParams) patternView.getLayoutParams();
        patternViewLayoutParams.bottomMargin = dpToPx(10);
        patternView.setLayoutParams(patternViewLayoutParams);

        // Hides the forgot link while a new PIN is being set, since there is nothing to recover
        // yet.
        if (settingNew) {
            messageView.setText(R.string.enter_new_pin);
            findViewById(R.id.forgotpin).setVisibility(View.GONE);
        }
        else {
            messageView.setText(R.string.enter_pin);
        }

        findViewById(R.id.button0).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.buttonC).setOnClickListener(this);
        findViewById(R.id.buttonB).setOnClickListener(this);

        ((ImageButton) findViewById(R.id.buttonB)).setColorFilter(darkTheme ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        ((ImageButton) findViewById(R.id.buttonC)).setColorFilter(darkTheme ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
    }

    private void showPatternLayout() {

        setContentView(R.layout.hopen_pattern);
        patternView = (MaterialLockView)findViewById(R.id.pattern);

        LinearLayout.LayoutParams patternViewLayoutParams = (LinearLayout.LayoutParams) patternView.getLayoutParams();
        patternViewLayoutParams.bottomMargin = dpToPx(10);
        patternView.setLayoutParams(patternViewLayoutParams);

        View forgotPin = findViewById(R.id.forgotpin);
        LinearLayout.LayoutParams forgotPinLayoutParams = (LinearLayout.LayoutParams) forgotPin.getLayoutParams();
        forgotPinLayoutParams.topMargin = dpToPx(10);
        forgotPin.setLayoutParams(forgotPinLayoutParams);

        // Applies the hide and vibrate preferences and a circle color based on the theme, then
        // routes finished patterns to patternListener.
        patternView.setInStealthMode(prefs.getBoolean("HIDEPATTERN", false));
        patternView.setTactileFeedbackEnabled(prefs.getBoolean("VIBRATEPATTERN", false));
        patternView.setCircleclr(prefs.getInt("THEME", 0) == 0 ? Color.BLACK : Color.WHITE);
        patternView.setOnPatternListener(patternListener);

        findViewById(R.id.hopenImageView).setVisibility(View.GONE);

        messageView = (TextView) findViewById(R.id.msgpass);

        if (settingNew) {
            messageView.setText(R.string.draw_new_pattern);
            findViewById(R.id.forgotpin).setVisibility(View.GONE);
        }
        else {
            messageView.setText(R.string.enter_pattern);
        }
    }

    /**
     * Lets the user pick the kind of the new code: position 0 is pattern and position 1 is PIN.
     * Picking one starts setup in the current hiddenMode.
     */
    private void showMethodChooser() {

        final String[] methods = new String[]{"Pattern", "Pin"};

        if (choiceDialog != null) choiceDialog.dismiss();

        choiceDialog = new ChoiceDialog(this, new ChoiceDialog.Listener() {
            @Override
            public void onCancel(ChoiceDialog choiceDialog) {}

            @Override
            public void onItemSelected(ChoiceDialog choiceDialog, int pos, String text) {

                settingNew = true;
                usePattern = (pos == 0);

                showLayout();
            }
        }, methods, prefs, 0, "password");

        choiceDialog.show();
    }

    /**
     * When the same-password option is on, the locker section is dimmed and its buttons disabled,
     * because the locker code mirrors the hidden one. The checkbox can only be used, and only
     * shows as checked, while a hidden code exists.
     */
    private void refreshControls() {

        findViewById(R.id.locker_container).setAlpha(useSamePass ? 0.5f : 1f);
        findViewById(R.id.locker_delete_password).setEnabled(!useSamePass);
        findViewById(R.id.locker_new_password).setEnabled(!useSamePass);

        if (!useSamePass) {
            findViewById(R.id.locker_delete_password).setEnabled(!lockerDisabled);
            findViewById(R.id.locker_delete_password).setAlpha(lockerDisabled ? 0.5f : 1f);
        }

        useSameCheck.setChecked(!hiddenDisabled && useSamePass);
        useSameCheck.setClickable(!hiddenDisabled);
    }

    /**
     * The delete button exists only in the main layout, so a null result means an entry layout is
     * showing. During setup, back returns to the settings; in every other case the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {

        if (findViewById(R.id.locker_delete_password) == null) {
            if (settingNew) {
                showMainLayout();
                return;
            }
        }

        finish();
    }

    /**
     * While useSamePass is on, copies the hidden row into the password table, or leaves that table
     * empty if no hidden row exists, and restarts the service. This also overwrites usePattern and
     * savedPassword, and any exception is ignored.
     */
    private void migratePassword() {

        try {
            if (useSamePass) {
                savedPassword = "";
                Cursor k = passwordDb.rawQuery("SELECT * FROM passwordhide", null);

                if (k.moveToNext()) {
                    usePattern = k.getInt(0) == 1;
                    savedPassword = k.getString(1);
                }

                k.close();

                passwordDb.execSQL("DELETE FROM password");

                if (!savedPassword.equals("")) {
                    if (usePattern)
                        passwordDb.execSQL("INSERT INTO password VALUES(1,'" + savedPassword + "')");
                    else
                        passwordDb.execSQL("INSERT INTO password VALUES(0,'" + savedPassword + "')");
                }

                restartLockService();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Rebuilds the settings page from the database and preferences, and creates infoPanel, which
     * showMessage needs.
     */
    private void showMainLayout() {

        setContentView(R.layout.password_main);
        RelativeLayout host = (RelativeLayout)findViewById(R.id.password_host);

        Cursor lockc = passwordDb.rawQuery("SELECT * FROM password", null);

        if (lockc.getCount() == 0) {
            lockerDisabled = true;
        }
        else {
            while (lockc.moveToNext()) {
                lockerDisabled = false;
            }
        }

        lockc.close();

        findViewById(R.id.hided_delete_password).setEnabled(!hiddenDisabled);
        findViewById(R.id.hided_delete_password).setAlpha(hiddenDisabled ? 0.5f : 1f);

        // infoPanel is replaced every time this layout is built.
        ViewGroup alertView = (ViewGroup) getLayoutInflater().inflate(R.layout.info_alert_dialog, null, false);
        infoPanel = new InfoAlert(this, host, alertView);

        hidePattern = prefs.getBoolean("HIDEPATTERN", false);
        vibratePattern = prefs.getBoolean("VIBRATEPATTERN", false);
        useSamePass = prefs.getBoolean("USESAMEPASS", false);

        useSameCheck = (CheckBox)findViewById(R.id.password_use_same);
        CheckBox hidePatternCheck = (CheckBox)findViewById(R.id.pattern_hide);
        CheckBox vibratePatternCheck = (CheckBox)findViewById(R.id.pattern_vibrate);

        hidePatternCheck.setChecked(hidePattern);
        vibratePatternCheck.setChecked(vibratePattern);

        // Runs before the listeners are attached, so the initial setChecked calls do not write
        // preferences or restart the service.
        refreshControls();

        useSameCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                useSamePass = b;

                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("USESAMEPASS", useSamePass);
                prefsEdit.apply();

                refreshControls();
                migratePassword();
            }
        });

        // Writes the choice both to preferences and to the passwordpattern table, then restarts
        // the service.
        hidePatternCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                hidePattern = b;

                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("HIDEPATTERN", hidePattern);

                passwordDb.execSQL("UPDATE passwordpattern SET hidep=" + (hidePattern ? 1 : 0));

                prefsEdit.apply();

                restartLockService();
            }
        });

        vibratePatternCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                vibratePattern = b;

                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("VIBRATEPATTERN", vibratePattern);
                prefsEdit.apply();

                passwordDb.execSQL("UPDATE passwordpattern SET vibra=" + (vibratePattern ? 1 : 0));

                restartLockService();
            }
        });

        // Until a recovery question is saved, the question dialog is forced open: neither its
        // cancel button nor back dismisses it. dialogCancelable returns to true once it is
        // dismissed.
        if (!prefs.getBoolean("PASSWORDINITIALIZED", false)) {
            forgotPattern(null);

            dialogCancelable = false;
            forgotDialog.setCancelable(false);

            forgotDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogCancelable = true;
                }
            });
        }

        // Records that the settings page has been shown at least once.
        prefs.edit().putBoolean("PASSWORDVISITED", true).apply();
    }

    /**
     * The YesNoDialog result arrives in onResult, and hiddenMode decides which code gets deleted.
     */
    private void confirmDelete() {

        if (forgotDialog != null) forgotDialog.cancel();
        if (confirmDialog != null) confirmDialog.dismiss();

        confirmDialog = new YesNoDialog(this, this, "Delete ?", "Remove Password ?", "delete_password", prefs);
        confirmDialog.show();
    }

    @Override
    public void onResult(YesNoDialog confirmDialog, boolean choice, String tag) {

        if (choice) {
            // Deleting the hidden code also turns off the same-password option and clears the
            // locker code copied from it.
            if (hiddenMode) {
                hiddenDisabled = true;

                findViewById(R.id.hided_delete_password).setEnabled(!hiddenDisabled);
                findViewById(R.id.hided_delete_password).setAlpha(hiddenDisabled ? 0.5f : 1f);

                if (useSamePass) {
                    useSamePass = false;

                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putBoolean("USESAMEPASS", useSamePass);
                    prefsEdit.apply();

                    passwordDb.execSQL("DELETE FROM password");
                }

                refreshControls();
                passwordDb.execSQL("DELETE FROM passwordhide");
            }
            else {
                lockerDisabled = true;

                findViewById(R.id.locker_delete_password).setEnabled(!lockerDisabled);
                findViewById(R.id.locker_delete_password).setAlpha(lockerDisabled ? 0.5f : 1f);

                passwordDb.execSQL("DELETE FROM password");
            }


            // Every delete sets the locked table's no column to 0 and restarts the service.
            lockDb.execSQL("UPDATE locked SET no=0");

            showMessage(getString(R.string.locker_is_off));
            restartLockService();
        }
    }

    /**
     * Valid only after showMainLayout has created infoPanel.
     */
    public void showMessage(String text) {

        infoPanel.showMessage(text);
    }

    /**
     * Sets the recovery question and answer. The answer must be 4 to 20 characters after trimming,
     * and a custom question 10 to 50 characters; otherwise OK does nothing.
     */
    public void forgotPattern(View v) {

        AlertDialog.Builder forgotDialogBuilder = new AlertDialog.Builder(this, prefs.getInt("THEME", 0) == 1 ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        final View forgotView = getLayoutInflater().inflate(R.layout.forgot_password, null, false);
        questionSpinner = (Spinner)forgotView.findViewById(R.id.forgot_qn);
        answerField = (EditText)forgotView.findViewById(R.id.forgot_ans);
        customQuestionField = (EditText)forgotView.findViewById(R.id.forgot_custom_qn);

        forgotView.findViewById(R.id.forgot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialogCancelable)
                    forgotDialog.cancel();
            }
        });

        forgotView.findViewById(R.id.forgot_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String answer = answerField.getText().toString().trim();
                if (answer.equals("") || answer.length() <= 3 || answer.length() >= 21)
                    return;

                // Position 4 is the custom question, the fifth entry of the list below. For preset
                // questions only the index is stored, with empty question text.
                if (questionSpinner.getSelectedItemPosition() != 4) {
                    lockDb.execSQL("DELETE FROM forgot");

                    lockDb.execSQL("INSERT INTO forgot VALUES(" + questionSpinner.getSelectedItemPosition() + "," +
                            "'" + "" + "'" + ")");
                }
                else {
                    String text = customQuestionField.getText().toString().trim();
                    if (text.equals("") || text.length() <= 9 || text.length() >= 51)
                        return;

                    lockDb.execSQL("DELETE FROM forgot");

                    lockDb.execSQL("INSERT INTO forgot VALUES(?,?)",
                            new Object[]{questionSpinner.getSelectedItemPosition(), text});
                }

                lockDb.execSQL("DELETE FROM forgotans");

                lockDb.execSQL("INSERT INTO forgotans VALUES(?)", new Object[]{answerField.getText().toString().trim()});

                // Marks setup as done, so showMainLayout stops forcing this dialog.
                prefs.edit().putBoolean("PASSWORDINITIALIZED", true).apply();

                forgotDialog.cancel();
            }
        });

        String []questions = new String[]{
                getString(R.string.what_is_your_fav_clr),
                getString(R.string.your_fav_car),
                getString(R.string.your_fav_food),
                getString(R.string.your_dob),
                getString(R.string.custom_question)};

        ArrayAdapter<String> questionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, questions);
        questionSpinner.setAdapter(questionAdapter);

        // Prefills the dialog with the stored answer.
        Cursor ansc = lockDb.rawQuery("SELECT * FROM forgotans", null);
        if (ansc.moveToNext()) {
            answerField.setText(ansc.getString(0));
        }
        ansc.close();

        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Shows the custom question field only for position 4 and fills it from the stored
                // row.
                if (i == 4) {
                    forgotView.findViewById(R.id.forgot_qn_host).setVisibility(View.VISIBLE);
                    Cursor ansc = lockDb.rawQuery("SELECT * FROM forgot", null);

                    if (ansc.moveToNext()) {
                        customQuestionField.setText(ansc.getString(1));
                    }
                    ansc.close();
                }
                else {
                    forgotView.findViewById(R.id.forgot_qn_host).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Restores the saved question index, or the first question if none is stored.
        Cursor questionc = lockDb.rawQuery("SELECT * FROM forgot", null);

        if (questionc.moveToNext())
            questionSpinner.setSelection(questionc.getInt(0));
        else
            questionSpinner.setSelection(0);

        questionc.close();

        forgotDialogBuilder.setView(forgotView);
        // Cancels any earlier copy before replacing the field, so only one stays open.
        if (forgotDialog != null) forgotDialog.cancel();

        forgotDialog = forgotDialogBuilder.create();
        forgotDialog.show();
    }

    /**
     * Builds the recovery check dialog from LockDB. On a correct answer this activity closes
     * through onBackPressed, and a new instance opens the settings without the gate.
     */
    public void forgottPattern(View v) {

        recoveryDialog = new ForgotPasswordDialog(this, new ForgotPasswordDialog.ForgotPasswordListener() {
            @Override
            public void onAnswerCorrect() {
                recoveryDialog.dismiss();

                onBackPressed();
                relaunchForForgot();
            }

            @Override
            public void onCancelled() {
                if (fromService) {
                    finish();
                }
            }
        }, lockDb, prefs);
    }

    /**
     * The public methods below are view click handlers; each sets which code the next action
     * targets.
     */
    public void hided_delete_password(View v) {

        hiddenMode = true;
        confirmDelete();
    }

    public void hided_new_password(View v) {

        hiddenMode = true;
        showMethodChooser();
    }

    public void locker_delete_password(View v) {

        hiddenMode = false;
        confirmDelete();
    }

    public void locker_new_password(View v) {

        hiddenMode = false;
        showMethodChooser();
    }

    /**
     * Dismisses its dialogs and finishes whenever the screen stops, so returning to it always
     * starts again from onCreate and the entry gate.
     */
    @Override
    protected void onStop() {
        super.onStop();

        dismissDialogs();
        finish();
    }
}
