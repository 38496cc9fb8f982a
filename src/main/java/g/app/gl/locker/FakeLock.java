/*
 * A full-screen lock shown in front of a locked app, asking for a four-digit PIN or a pattern.
 * onCreate reads settings and the expected secret from the launching intent, falling back to the
 * password table in PasswordDB, and then showLayout builds the PIN pad or the pattern view. Both
 * inputs end in checkPassword. A match finishes the activity, while a mismatch shows an error, may
 * vibrate, and clears the input after 200 ms. Back and the forgot handler send the user to the
 * home screen instead of the locked app.
 */
package g.app.gl.locker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.launcher.R;
import app.launcher.password;
import g.app.gl.pattern.MaterialLockView;

import java.util.List;

public class FakeLock extends Activity {

	private boolean adaptiveTheme;
	private boolean stealthMode;
	private boolean lightTheme;
	private String correctPassword;
	private boolean usePattern;
	/**
	 * This field is static, so every FakeLock instance in the process shares the package of the
	 * most recent launch.
	 */
	private static String lockedPackage;
	/**
	 * Holds the PIN typed so far, or the last pattern string. It is reset to empty after each
	 * check and in onStart.
	 */
	private String enteredPassword;
	private TextView passwordView;
	private MaterialLockView patternView;
	private LinearLayout hopenLayout;
	/**
	 * The current colour of the PIN text; the error reset in checkPassword restores the password
	 * text to this colour.
	 */
	private int textColor=0;
	private int bottomMargin=0;
	private boolean vibrate=false;


	
	private void launchPasswordActivity(){
		Intent intent=new Intent(FakeLock.this, password.class);
		Bundle extras=new Bundle();
		extras.putString("forgotted","fromService");
		intent.putExtras(extras);
		// NO_HISTORY keeps the password screen from staying in the back stack once the user leaves
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}
	
	private void setBottomMargin(View v){
		// The cast requires the view to sit inside a LinearLayout. The new margin only takes
		// effect once the params are set back on the view.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
		lp.bottomMargin=bottomMargin;
		v.setLayoutParams(lp);
	}

	private void goHome(){
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	private void showPinLayout(){

		setContentView(R.layout.hopen);

		 setBottomMargin(findViewById(R.id.pattern));

		hopenLayout = (LinearLayout)findViewById(R.id.hopen);
		passwordView = (TextView) findViewById(R.id.textPassword);
		// Every key gets its own instance of the same listener class, which tells keys apart by
		// button text, or by tag for the two image buttons.
		findViewById(R.id.button0).setOnClickListener(new PinButtonListener());
		findViewById(R.id.button1).setOnClickListener(new PinButtonListener());
		findViewById(R.id.button2).setOnClickListener(new PinButtonListener());
		findViewById(R.id.button3).setOnClickListener(new PinButtonListener());
		findViewById(R.id.button4).setOnClickListener(new PinButtonListener());
		findViewById(R.id.button5).setOnClickListener(new PinButtonListener());
		findViewById(R.id.button6).setOnClickListener(new PinButtonListener());
		findViewById(R.id.button7).setOnClickListener(new PinButtonListener());
		findViewById(R.id.button8).setOnClickListener(new PinButtonListener());
		findViewById(R.id.button9).setOnClickListener(new PinButtonListener());
		findViewById(R.id.buttonC).setOnClickListener(new PinButtonListener());
		findViewById(R.id.buttonB).setOnClickListener(new PinButtonListener());
		ImageView icon = (ImageView) findViewById(R.id.hopenImageView);
		final PackageManager pm = getPackageManager();
		Drawable ico;
		try {
			// The icon lookup falls back step by step: the package's declared icon resource, then
			// getApplicationIcon, then the system default icon. An unknown package still gets an
			// icon this way.
			ApplicationInfo ai = pm.getPackageInfo(lockedPackage, 0).applicationInfo;
			ico = pm.getDrawable(lockedPackage, ai.icon, null);
		} catch (Exception e) {
			try {
				ico = pm.getApplicationIcon(lockedPackage);
			} catch (Exception e1) {
				ico = pm.getDefaultActivityIcon();
			}
		}
		icon.setImageDrawable(ico);

		if (adaptiveTheme) {
			try {
				// Draws the icon into a bitmap of its intrinsic size so a colour can be sampled.
				// An icon with no intrinsic size (-1) makes createBitmap throw, which drops to the
				// plain theme colours in the outer catch.
				Bitmap b =Bitmap.createBitmap(ico.getIntrinsicWidth(),ico.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
				Canvas canvas=new Canvas(b);
				ico.setBounds(0 ,0,ico.getIntrinsicWidth(),ico.getIntrinsicHeight());
				ico.draw(canvas);
				canvas.save();
				//sample a pixel near the top left corner
				try {
					int j = b.getPixel(b.getWidth()/4,b.getHeight()/4);
					// A pixel with alpha below 200 says little about the icon's colour, so the
					// fixed fallback colour is used instead.
					j=Color.alpha(j)<200?0xffff8000:j;
					textColor = j;
				} catch (Exception e) {
				textColor=0xffff8000;
				}
				//prevent too bright/dark background
				int brightness=Color.red(textColor)+Color.green(textColor)+Color.blue(textColor);
				// The channel sum ranges from 0 to 765. For example, white (765) or a dark
				// 30,30,30 (sum 90) both switch to the fallback colour.
				if(brightness>665||brightness<100){
					textColor=0xffff8000;
				}
				//make a gradient
				int[] colors = new int[]{textColor, Color.TRANSPARENT};
				GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
				findViewById(R.id.hopen_clr_hlder).setBackground(gradient);
			
				//use white text on a strongly red background
				if(Color.red(textColor)>200&&Color.green(textColor)<90&&Color.blue(textColor)<90){
					((TextView) findViewById(R.id.forgotpin)).setTextColor(Color.WHITE);
				}

				// The sampled colour only tints the gradient header. In adaptive mode the keypad
				// always uses black digits on the light background.
				textColor=Color.BLACK;
				//bright color for disp layout
				hopenLayout.setBackgroundColor(0xfff9f9f9);
				passwordView.setTextColor(textColor);
				updateButtonColors();
			} catch (Exception e) {
				// Without adaptive colouring, the light theme gives black text on light grey and
				// the dark theme gives white text on dark grey.
				textColor = !lightTheme?Color.WHITE:Color.BLACK;
				passwordView.setTextColor(textColor);
				updateButtonColors();
				hopenLayout.setBackgroundColor(lightTheme?0xfff9f9f9:0xff363636);
			}
		} else {

			textColor = !lightTheme?Color.WHITE:Color.BLACK;
			passwordView.setTextColor(textColor);
			updateButtonColors();
			hopenLayout.setBackgroundColor(lightTheme?0xfff9f9f9:0xff363636);
		}
	}

	private void updateButtonColors() {
		((Button)findViewById(R.id.button0)).setTextColor(textColor);
		((Button)findViewById(R.id.button1)).setTextColor(textColor);
		((Button)findViewById(R.id.button2)).setTextColor(textColor);
		((Button)findViewById(R.id.button3)).setTextColor(textColor);
		((Button)findViewById(R.id.button4)).setTextColor(textColor);
		((Button)findViewById(R.id.button5)).setTextColor(textColor);
		((Button)findViewById(R.id.button6)).setTextColor(textColor);
		((Button)findViewById(R.id.button7)).setTextColor(textColor);
		((Button)findViewById(R.id.button8)).setTextColor(textColor);
		((Button)findViewById(R.id.button9)).setTextColor(textColor);
		((ImageButton)findViewById(R.id.buttonC)).setColorFilter(textColor==Color.WHITE?Color.WHITE:Color.BLACK, PorterDuff.Mode.SRC_ATOP);
		((ImageButton)findViewById(R.id.buttonB)).setColorFilter(textColor==Color.WHITE?Color.WHITE:Color.BLACK, PorterDuff.Mode.SRC_ATOP);
	}
	
	private void showPatternLayout(){

		setContentView(R.layout.hopen_pattern);
		
		setBottomMargin(findViewById(R.id.pattern));
		
		patternView = (MaterialLockView) findViewById(R.id.pattern);
		
		hopenLayout = (LinearLayout)findViewById(R.id.hopen_pattern);
		
		patternView.setInStealthMode(stealthMode);
		patternView.setTactileFeedbackEnabled(vibrate);
		ImageView icon = (ImageView) findViewById(R.id.hopenImageView);
		final PackageManager pm = getPackageManager();
		Drawable ico;
		try {
			ApplicationInfo ai = pm.getPackageInfo(lockedPackage, 0).applicationInfo;
			ico = pm.getDrawable(lockedPackage, ai.icon, null);
		} catch (Exception e) {
			try {
				ico = pm.getApplicationIcon(lockedPackage);
			} catch (Exception e1) {
				ico = pm.getDefaultActivityIcon();
			}
		}
		icon.setImageDrawable(ico);

		if (adaptiveTheme) {
			try {
				Bitmap b =Bitmap.createBitmap(ico.getIntrinsicWidth(),ico.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
				Canvas canvas=new Canvas(b);
				ico.setBounds(0 ,0,ico.getIntrinsicWidth(),ico.getIntrinsicHeight());
				ico.draw(canvas);
				canvas.save();
				//sample a pixel near the top left corner
				int j;
				try {
					j = b.getPixel(b.getWidth()/4,b.getHeight()/4);
					// The pattern screen is stricter and rejects alpha below 250. It keeps the
					// sample in the local j, so textColor stays unchanged.
					j=Color.alpha(j)<250?0xffff8000:j;
				} catch (Exception e) {
				j=0xffff8000;
				}
				//prevent too bright/dark background
				int brightness=Color.red(j)+Color.green(j)+Color.blue(j);
				if(brightness>665||brightness<100){
					j=0xffff8000;
				}
				//make a gradient
				int[] colors = new int[]{j, Color.TRANSPARENT};
				GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
				findViewById(R.id.hopen_clr_hlder).setBackground(gradient);
			
				//use white text on a strongly red background
				if(Color.red(j)>200&&Color.green(j)<90&&Color.blue(j)<90){
					((TextView) findViewById(R.id.forgotpin)).setTextColor(Color.WHITE);
				}

				
				//bright color for disp layout
				hopenLayout.setBackgroundColor(0xfff9f9f9);
				// Adaptive mode always draws black circles on the light background.
				patternView.setCircleclr(Color.BLACK);
			} catch (Exception e) {
				hopenLayout.setBackgroundColor(lightTheme?0xfff9f9f9:0xff363636);
				patternView.setCircleclr(lightTheme?Color.BLACK:Color.WHITE);
			}
		} else {
			hopenLayout.setBackgroundColor(lightTheme?0xfff9f9f9:0xff363636);
			patternView.setCircleclr(lightTheme?Color.BLACK:Color.WHITE);
		}
		patternView.setOnPatternListener(patternListener);

	}
	

	private void showLayout(){
		if (usePattern) {
			showPatternLayout();
		} else {
			showPinLayout();
		}
		
	}
	
	private void closeLock(){
		finish();
	}
	
	MaterialLockView.PatternListener patternListener =new MaterialLockView.PatternListener(){
		@Override
		public void onPatternStart() {
			super.onPatternStart();
		}

		@Override
		public void onPatternCellAdded(List<MaterialLockView.PatternCell> pattern, String simplePattern) {
			super.onPatternCellAdded(pattern,simplePattern);
		}

		@Override
		public void onPatternCleared() {
			super.onPatternCleared();
		}

		@Override
		public void onPatternDetected(List<MaterialLockView.PatternCell> pattern, String simplePattern) {
			// The pattern's string form is compared with the stored secret exactly as a PIN would
			// be.
			enteredPassword=simplePattern;
			checkPassword();
			super.onPatternDetected(pattern,simplePattern);
		}
	};
	
	private void checkPassword() {
		if (correctPassword.equals(enteredPassword)) {
			if (!usePattern) {
				passwordView.setText("");
			}
			enteredPassword="";
			try
			{
				closeLock();
			}
			catch (Exception e)
			{}
		} else {
			if (!usePattern) {
				passwordView.setTextColor(Color.RED);
				// A wrong PIN turns the text red and plays the errorpassword animation; pattern
				// mode uses the Wrong display mode instead.
				passwordView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.errorpassword));
			}else {
				patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
			}
			
			try {
				if (vibrate) {	
				Vibrator vibrator=(Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
				}

				// Clears the wrong input after 200 ms so the error shows briefly. If the vibrator
				// or handler throws, the catch does the same clearing at once.
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!usePattern) {
								passwordView.setText("");
								passwordView.setTextColor(textColor);
							}else {
								patternView.clearPattern();
							}
						}
					}, 200);
			}	catch (Exception e) {
				if (!usePattern) {
					passwordView.setText("");
					passwordView.setTextColor(textColor);
				}else {
					patternView.clearPattern();
				}

			}
			// Emptied right away so the next key starts from passwordView's text, which the
			// delayed task also empties.
			enteredPassword="";
		}
	}

	private class PinButtonListener implements View.OnClickListener {
		private String button;
		@Override
		public void onClick(View v) {
			// Re-read before and after handling the key so enteredPassword always matches the text
			// on screen.
			enteredPassword=passwordView.getText().toString();
			button = (v instanceof Button) ? ((Button) v).getText().toString() : v.getTag().toString();
			switch (button) {
				case "clear":
					passwordView.setText("");
					enteredPassword="";
					break;
				case "back":
					// Back removes the last character and does nothing when the field is empty.
					if (!passwordView.getText().toString().equals("")) passwordView.setText(enteredPassword.substring(0, enteredPassword.length()-1));
					break;
				default:
					passwordView.append(button);
					break;
			}
			enteredPassword=passwordView.getText().toString();
			// The check fires on the fourth character. For example, typing 1, 2, 3, 4 calls
			// checkPassword, and a wrong entry is then cleared.
			if (enteredPassword.length() == 4) {
				checkPassword();
			}

		}
	}
	

	

	
	
	/**
	 * Goes home first so the locked app is not revealed, then opens the password screen and closes
	 * the lock.
	 */
	public void forgottPattern(View v){
		goHome();
		launchPasswordActivity();
		finish();
	}
	
	

	@Override
	public void onBackPressed() {
		// Back never returns to the locked app; it only launches the home screen.
		goHome();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing 0,0 before super.onCreate suppresses the transition animation into the lock.
		overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        
		getWindow().addFlags(66048);
		
		Intent temp=getIntent();
		// When extras are missing, adaptive colours, the light theme and pattern input default to
		// on, and stealth and vibration default to off.
		adaptiveTheme=temp.getBooleanExtra("Adaptive", true);
		stealthMode=temp.getBooleanExtra("Hipdep", false);
		lightTheme=temp.getBooleanExtra("Wtheme", true);
        correctPassword = temp.getStringExtra("password");
		usePattern = temp.getBooleanExtra("pattern", true);
		lockedPackage = temp.getStringExtra("pname");
		vibrate=temp.getBooleanExtra("vibrate",false);
        bottomMargin=temp.getIntExtra("bottomM",0);
		
		// The database is read only when no password extra was passed. It also overrides
		// usePattern from the table's first column.
		if (correctPassword == null) {
            //pull info from the database
            SQLiteDatabase db = openOrCreateDatabase("PasswordDB", Context.MODE_PRIVATE, null);
            Cursor q = db.rawQuery("SELECT * FROM password", null);
            // An empty table means no lock is set, so the activity finishes.
            if (q.getCount() == 0) {
                //no password set
                correctPassword = "";
                finish();
            } else {
                // Each row overwrites both fields, so with several rows the last one wins.
                while (q.moveToNext()) {
                    usePattern = (q.getInt(0) != 0);
                    correctPassword = q.getString(1);
                }
            }
			q.close();
            db.close();
        }
        if (lockedPackage == null) {
            finish();
        }
		showLayout();
    }
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Returning to the activity drops any partial PIN. passwordView exists only in PIN mode,
		// hence the usePattern check.
		if (!usePattern) {
			passwordView.setText("");
		}
		enteredPassword = "";
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
