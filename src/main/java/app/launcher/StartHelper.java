/*
 * Runs a first-start walkthrough: a welcome screen, five tutorial pages that each loop a bundled
 * video above a list of help strings, and a closing list of basics with icons. The page field
 * drives the flow: 0 is the welcome screen, 1 to 5 are video pages and 6 is the end screen. Swipe
 * gestures reported by SwipeGestureListener move it through nextPage and previousPage, which call
 * refreshPage to pick what to show. Each layout switch calls setContentView again, so views are
 * looked up anew and status and navigation bar heights are reapplied as margins.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.gl.image.CalendarIconLoader;

import java.util.ArrayList;
import java.util.List;

public class StartHelper extends Activity implements SwipeGestureListener.SwipeCallback {
	private int displayHeight;
	/**
	 * Current position: 0 welcome, 1 to 5 video pages, 6 the end screen reached by one swipe past
	 * the last video.
	 */
	private int page = 0;
	/**
	 * Number of video pages and of indicator dots; the page counter shown to the user adds one for
	 * the end screen.
	 */
	private final int pageCount = 5;
	private VideoView videoView;
	private ListView helpList;
	private String[] helpTexts;
	private List<HelpItem> items;
	private LinearLayout buttonHost;
	private TextView tutorialButton;
	private ImageView[] imageViews;
	/**
	 * Created only in setupWelcomeScreen, so touch dispatch relies on onStart having built the
	 * welcome screen first.
	 */
	private SwipeGestureListener gestures;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the wallpaper from being drawn behind this activity's window.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
	}

	/**
	 * Converts density-independent pixels to pixels for this screen, e.g. 30dp at density 2.0
	 * gives 60 px; the cast truncates any fraction.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, displayMetrics);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try{	
		// The completion flag is written before the layout is built, so the helper counts as done
		// even if setup then fails and the catch finishes the activity.
		HomeActivity.prefs.edit().putBoolean("STARTHELPERCOMPLETED",true).commit();
		setContentView(R.layout.welcome_screen);
		setupWelcomeScreen();
		} catch(Exception e){finish();}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing whenever the activity stops means leaving it never resumes the tutorial later.
		finish();
	}
	
	public void startHome(View v) {
		finish();
	}
	
	private void setupWelcomeScreen()
	{
		// Translucent bars let content draw behind them, which is why the content host is then
		// pushed in by the bar heights as margins.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		// set layout margins
		RelativeLayout contentHost = (RelativeLayout) findViewById(R.id.content_host);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) contentHost.getLayoutParams();
		p.setMargins(0, getStatusBarHeight(), 0, getNavigationBarHeight());
		contentHost.setLayoutParams(p);
		
		
		buttonHost = (LinearLayout) findViewById(R.id.buttonHost);
		tutorialButton = (TextView) findViewById(R.id.goTutorial);
		
		// Both button areas stay hidden until the welcome icon animation ends, then they appear
		// with a blink animation.
		buttonHost.setVisibility(View.INVISIBLE);
		tutorialButton.setVisibility(View.INVISIBLE);
		
		ImageView img = (ImageView) findViewById(R.id.welcomeIcon);
		Animation anim = AnimationUtils.loadAnimation(StartHelper.this, R.anim.welcome_anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
				            	Animation buttonsBlink=AnimationUtils.loadAnimation(StartHelper.this, R.anim.blink);
				            	buttonHost.setVisibility(View.VISIBLE);
								buttonHost.startAnimation(buttonsBlink);
								
								Animation tutorialBlink=AnimationUtils.loadAnimation(StartHelper.this, R.anim.blink);
				            	tutorialButton.setVisibility(View.VISIBLE);
								tutorialButton.startAnimation(tutorialBlink);
				            	
								
				            }
        });
		img.startAnimation(anim);
		
	// Real height includes system bars; it sizes the video host to half the full screen in
	// showBasicHelp.
	displayHeight = getRealDisplaySize().y;
	gestures=new SwipeGestureListener(this,this, 0, dpToPx(30));
	}

	/**
	 * One row of a help list; icon is filled only for the end-screen basics list.
	 */
	private class HelpItem {
		String text;
		Drawable icon;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is fed to the gesture detector first, then handled normally, so swipes work
		// without consuming taps on buttons.
		gestures.dispatchTouch(ev);

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onLongPressed() {
	}

	@Override
	public void onDoubleTapped() {
	}

	@Override
	public void onRawTouch(MotionEvent ev) {
	}

	@Override
	public void onGesture(String gesture) {
		// Left swipes advance only while the video layout is shown, which keeps the welcome screen
		// from being swiped past without tapping the tutorial button. Right swipes always call
		// previousPage, which ignores them below page 2.
		switch (gesture) {
		case "swiperight":
		case "swiperight2":
		case "swiperightspecial":
			previousPage();
			break;
		case "swipeleft":
		case "swipeleft2":
			if (findViewById(R.id.video_host) != null)
				nextPage();
			break;
		}
	}

	private void playVideo(String url) {
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoView.start();
		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarting the player on completion makes each tutorial video loop until the
				// page changes.
				mp.start();
			}
		});
		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(StartHelper.this, R.string.cant_play_video,
						Toast.LENGTH_SHORT).show();
				try {
					mp.stop();
				} catch (Exception e) {
				}
				// Returning true marks the error handled, so MediaPlayer does not go on to call
				// the completion listener, which would restart the failed video.
				return true;
			}
		});
	}

	public void gotoTutorial(View v) {
		LayoutInflater inflater=getLayoutInflater();
		View toastView=inflater.inflate(R.layout.navigate_tutorial, null);
		Toast toast;
		// Falls back to a plain text toast if the custom layout cannot be inflated.
		if(toastView!=null){
			toast=new Toast(this);
			toast.setView(toastView);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else	
		Toast.makeText(this, R.string.navigate_through_tutorial, Toast.LENGTH_LONG).show();
		showBasicHelp();
		// Sets page 1 after the video layout exists, so refreshPage can start the first video,
		// indicator and help list.
		page = 1;
		refreshPage();
	}

	@Override
	public void onBackPressed() {
		// back is ignored while the tutorial is shown
	}

	public void skipTutorial(View v)
	{
		finish();
	}
	
	/**
	 * Reinflates the video page layout and rebuilds the dots; previousPage also calls it when
	 * coming back from the end screen, because that screen replaced this layout.
	 */
	private void showBasicHelp() {
		setContentView(R.layout.basic_help_summary);
		
		// set layout margins
		final RelativeLayout contentHost = (RelativeLayout) findViewById(R.id.content_host);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) contentHost.getLayoutParams();
		p.setMargins(0, getStatusBarHeight(), 0,getNavigationBarHeight());
		contentHost.setLayoutParams(p);
		
		videoView = (VideoView) findViewById(R.id.video);
		helpList = (ListView) findViewById(R.id.help_list_view);

		// set height of video host to half screen
		View videoHost = findViewById(R.id.video_host);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoHost
				.getLayoutParams();
		params.height = displayHeight / 2;
		videoHost.setLayoutParams(params);
		setupPageIndicator();
	}

	private boolean hasNavigationBar() {
		Point realDisplaySize = getRealDisplaySize();
		Point displaySize = getDisplaySize();

		// A default-display size smaller than the real size in either axis means system decoration
		// takes space, e.g. real 1080x1920 with usable 1080x1794 returns true.
		return displaySize.y < realDisplaySize.y
				|| displaySize.x < realDisplaySize.x;
	}

	private Point getDisplaySize() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	private Point getRealDisplaySize() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		return size;
	}

	private int getStatusBarHeight() {
		int result = 0;
		Resources resources = getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
		if (resourceId > 0)
			result = resources.getDimensionPixelSize(resourceId);
		else {
			// Fallback when the system dimension is missing: 24dp from Android M on, 25dp before,
			// rounded up, e.g. 24 at density 2.625 gives 63 px.
			final int baseline = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24
					: 25;
			final float density = resources.getDisplayMetrics().density;
			result = (int) Math.ceil(baseline * density);
		}
		return result;
	}

	private int getNavigationBarHeight() {
		// A stored ISNAVINDISP value overrides the size-based guess; false gives a zero bottom
		// margin.
		boolean hasNavBarPref = HomeActivity.prefs.getBoolean("ISNAVINDISP",
				hasNavigationBar());
		if (!hasNavBarPref)
			return 0;
		int result = 0;
		Resources resources = getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		if (resourceId > 0)
			result = resources.getDimensionPixelSize(resourceId);
		return result;
	}
	
	/**
	 * Maps pages 1 to 5 to their help string arrays; any other page returns early and leaves the
	 * current list untouched.
	 */
	private void loadHelpStrings() {
		switch (page) {
		case 1:
			helpTexts = getResources().getStringArray(
					R.array.open_app_drawer_help);
			break;
		case 2:
			helpTexts = getResources().getStringArray(
					R.array.how_to_use_gestue_help);
			break;
		case 3:
			helpTexts = getResources().getStringArray(
					R.array.contact_search_help);
			break;
		case 4:
			helpTexts = getResources()
					.getStringArray(R.array.home_menu_help);
			break;
		case 5:
			helpTexts = getResources().getStringArray(R.array.widget_help);
			break;
		default:
			return;
		}
		buildHelpItems();
		setupHelpList();
	}

	private void setupPageIndicator() {
		LinearLayout pageIndicator = (LinearLayout) findViewById(R.id.page_indicator);
		// Old dots are removed because this runs on every reinflation of the video layout. The
		// margins of 10 are raw pixels, unlike the 12dp dot size.
		pageIndicator.removeAllViews();
		imageViews = null;
		imageViews = new ImageView[pageCount];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dpToPx(12), dpToPx(12));
		params.setMargins(10, 0, 10, 0);
		for (int i = 0; i < pageCount; i++) {
			imageViews[i] = new ImageView(this);
			imageViews[i].setImageResource(R.drawable.page_indicator_default);
			imageViews[i].setScaleType(ScaleType.CENTER_INSIDE);
			pageIndicator.addView(imageViews[i], params);
		}
	}
	private void buildHelpItems() {
		items = new ArrayList<HelpItem>();
		for (String s : helpTexts) {
			HelpItem item = new HelpItem();
			item.text = s;
			items.add(item);
		}
	}

	private void setupHelpList() {
		BaseAdapter adapter = new ArrayAdapter<HelpItem>(this,
				R.layout.help_list_item, items) {
			private TextView title;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(StartHelper.this)
							.inflate(R.layout.help_list_item, null, false);
				try {
					title = (TextView) convertView
							.findViewById(R.id.textView);
					title.setText(items.get(position).text);
				} catch (Exception e) {
					title.setText(R.string.error);
				}
				return convertView;
			}
		};
		helpList.setAdapter(adapter);
	}

	private void refreshPage() {
		if (page == 0)
			return;
		if (page <= 5)
			showPage();
		else
			showTutorialEnd();
	}

	/**
	 * From the end screen (page 6) the video layout is rebuilt first, then page drops to 5 and its
	 * video plays. Page 1 stays put, so the welcome screen is never returned to.
	 */
	private void previousPage() {
		if (page >= (pageCount + 1))
			showBasicHelp();
		if (page >= 2) {
			page--;
			refreshPage();
		}
	}

	private void nextPage() {
		// Allows page to reach pageCount + 1 (6), which refreshPage turns into the end screen;
		// beyond that swipes do nothing.
		if (page <= pageCount) {
			page++;
			refreshPage();
		}
	}

	private void showPage() {
		switch (page) {
		case 1:
			// Builds an android.resource URI from the package name and the raw resource id, so the
			// video is read from the app's own resources.
			playVideo("android.resource://" + getPackageName() + "/"
					+ R.raw.appdrawer);
			break;
		case 2:
			playVideo("android.resource://" + getPackageName() + "/"
					+ R.raw.gestureanddrag);
			break;
		case 3:
			playVideo("android.resource://" + getPackageName() + "/"
					+ R.raw.contact);
			break;
		case 4:
			playVideo("android.resource://" + getPackageName() + "/"
					+ R.raw.homedrawer);
			break;
		case 5:
			playVideo("android.resource://" + getPackageName() + "/"
					+ R.raw.widget);
			break;
		default:
			return;
		}
		// All dots are reset and then only index page - 1 is highlighted, e.g. page 3 lights the
		// third dot and shows 3/6.
		for (int i = 0; i < pageCount; i++)
			imageViews[i].setImageResource(R.drawable.page_indicator_default);
		imageViews[page - 1].setImageResource(R.drawable.page_indicator_current);
		((TextView) findViewById(R.id.page_number)).setText((page) + "/"+ (pageCount + 1));
		loadHelpStrings();
	}

	private void showTutorialEnd() {
		setContentView(R.layout.basics_help);
		
		// set layout margins
		RelativeLayout contentHost = (RelativeLayout) findViewById(R.id.content_host);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) contentHost.getLayoutParams();
		p.setMargins(0, getStatusBarHeight(), 0, getNavigationBarHeight());
		contentHost.setLayoutParams(p);
		
		loadBasicsItems();
		Toast.makeText(this, R.string.tap_to_close_tutorial, Toast.LENGTH_SHORT).show();
	}

	private void loadBasicsItems() {
		String[] strings = getResources().getStringArray(R.array.basics_help);
		// Slot 0 holds the notify_trial text and the basics_help array fills from slot 1, so that
		// array may have at most 11 entries; fewer leaves trailing slots null.
		helpTexts = new String[12];
		int j = 0;
		helpTexts[j++] = getString(R.string.notify_trial);
		for (String s : strings)
			helpTexts[j++] = s;
		buildBasicsItems();
		setupBasicsList();
	}

	private void buildBasicsItems() {
		items = new ArrayList<StartHelper.HelpItem>();
		// Twelve icons, one per helpTexts slot in order; the loop below indexes this array by the
		// same position.
		int[] imgRes = { R.mipmap.basic_ges_new, R.mipmap.basic_ges_new, R.mipmap.basic_ges_add,
				R.mipmap.basic_ges_add, R.mipmap.basic_ges_add, R.mipmap.p_main_img,
				R.mipmap.hided_help_img, R.mipmap.owner_help_img, R.mipmap.owtogu_img,
				R.mipmap.long_icons, R.mipmap.chnge_apps_clr,
				R.mipmap.chnge_apps_clr };
		int i = 0;
		int size = helpTexts.length;
		for (i = 0; i < size; i++) {
			HelpItem item = new HelpItem();
			item.text = helpTexts[i];
			item.icon = new CalendarIconLoader(StartHelper.this).getDrawable2(imgRes[i]);
			items.add(item);
		}
	}

	private void setupBasicsList() {
		helpList = (ListView) findViewById(R.id.help_list_view);
		BaseAdapter adapter = new ArrayAdapter<HelpItem>(this,
				R.layout.basics_list_item, items) {

			private TextView title;
			private ImageView icon;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(StartHelper.this)
							.inflate(R.layout.basics_list_item, null, false);
				// Rows 0, 2, 3, 4 and 10 keep whatever image the row layout itself defines; other
				// rows get the loaded icon from their item.
				if (position == 0 || position == 2 || position == 3
						|| position == 4 || position == 10) {
				} else
					try {
						icon = (ImageView) convertView
								.findViewById(R.id.imageView);
						icon.setImageDrawable(items.get(position).icon);
					} catch (Exception e) {
						icon.setImageResource(R.drawable.aug_launcher);
					}
				try {
					title = (TextView) convertView
							.findViewById(R.id.textView);
					title.setText(items.get(position).text);
				} catch (Exception e) {
					title.setText(R.string.cant_load_text);
				}
				// Row 1 also shows a second image and caption, views that the row layout provides
				// for it.
				if (position == 1) {
					try {
						icon = (ImageView) convertView
								.findViewById(R.id.imageView1);
						icon.setVisibility(View.VISIBLE);
						icon.setImageResource(R.mipmap.basic_ges_add);
					} catch (Exception e) {
						icon.setImageResource(R.drawable.aug_launcher);
					}
					try {
						title = (TextView) convertView
								.findViewById(R.id.textView1);
						title.setVisibility(View.VISIBLE);
						title.setText(R.string.save_gesture_basic);
					} catch (Exception e) {
						title.setText(R.string.cant_load_text);
					}
				}
				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				// Giving every position its own view type means a recycled row is only reused for
				// the same position, so row 1's extra visible views never show up in another row.
				return getCount();
			}

			@Override
			public int getItemViewType(int position) {
				return position;
			}
		};
		helpList.setAdapter(adapter);
	} 
}
