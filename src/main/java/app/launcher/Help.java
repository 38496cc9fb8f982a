/*
 * Shows one help page chosen by the "which" extra: either a looping raw-resource video above a
 * plain text list, or an illustrated list of basics tips with one row scrolled to and flashed.
 * onCreate turns the extra into helpType and highlightPosition and sets up the summary layout for
 * video pages. nextPage then raises helpType by one, and showHelp dispatches on it: 1 to 5 play a
 * video and load the matching string array, and 6 builds the basics layout. helpTexts and items
 * are shared between the loaders and the adapters, so texts are loaded before items are built, and
 * items before an adapter is attached.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import app.gl.image.CalendarIconLoader;

public class Help extends Activity {
	/**
	 * Set once the highlight animation has run, so later getView calls for that row, such as after
	 * scrolling, don't replay it.
	 */
	private boolean animationPlayed;
	/**
	 * After nextPage, helpType is 1 to 5 for video pages and 6 for the basics list;
	 * highlightPosition is the basics row to scroll to and flash, or -1 for none.
	 */
	private int screenHeight, helpType = 0, highlightPosition = -1;
	private ListView listView;
	private VideoView videoView;
	private String[] helpTexts;
	private List<HelpItem> items;

	/**
	 * Uses the real display size, including system decoration areas, so the video area is half the
	 * full physical height.
	 */
	private Point getRealScreenSize() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		return size;
	}

	/**
	 * The completion listener restarts playback so the video loops. The error handler returns true
	 * to mark the error handled, which keeps MediaPlayer from also calling the completion
	 * listener, so a failing video isn't restarted.
	 */
	private void playVideo(String videoPath) {
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.requestFocus();
		videoView.start();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.start();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(Help.this, R.string.cant_play_video, Toast.LENGTH_SHORT).show();
				try {
					mp.stop();
				} catch (Exception e) {
				}
				return true;
			}
		});
	}

	/**
	 * Uses the same helpType numbering as playHelpVideo; any other value leaves the list
	 * untouched.
	 */
	private void loadHelpTexts() {
		switch (helpType) {
			case 1:
				helpTexts = getResources().getStringArray(R.array.open_app_drawer_help);
				break;
			case 2:
				helpTexts = getResources().getStringArray(R.array.how_to_use_gestue_help);
				break;
			case 3:
				helpTexts = getResources().getStringArray(R.array.contact_search_help);
				break;
			case 4:
				helpTexts = getResources().getStringArray(R.array.home_menu_help);
				break;
			case 5:
				helpTexts = getResources().getStringArray(R.array.widget_help);
				break;
			default:
				return;
		}
		buildTextItems();
		setupHelpList();
	}

	private void loadBasicsHelp() {
		helpTexts = getResources().getStringArray(R.array.basics_help);
		buildBasicsItems();
		setupBasicsList();
	}

	private void setupBasicsList() {
		listView = (ListView) findViewById(R.id.help_list_view);
		// Each row gets its own view type, so a recycled view is only reused for the same
		// position; this keeps row 0's extra image and caption, made visible below, from appearing
		// on other rows.
		ArrayAdapter<HelpItem> adapter = new ArrayAdapter<HelpItem>(this, R.layout.basics_list_item, items) {
			private TextView textView;
			private ImageView imageView;

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}

			@Override
			public View getView(final int position, View view, ViewGroup parent) {
				if (view == null)
					view = LayoutInflater.from(Help.this).inflate(R.layout.basics_list_item, null, false);
				// Rows 1, 2, 3 and 9 keep the image the layout declares instead of an item icon.
				if (position != 1 && position != 2 && position != 3 && position != 9)
					try {
						imageView = (ImageView) view.findViewById(R.id.imageView);
						imageView.setImageDrawable(items.get(position).icon);
					} catch (Exception e) {
						imageView.setImageResource(R.drawable.aug_launcher);
					}
				try {
					textView = (TextView) view.findViewById(R.id.textView);
					textView.setText(items.get(position).text);
				} catch (Exception e) {
					textView.setText(R.string.cant_load_text);
				}
				if (position == 0) {
					try {
						imageView = (ImageView) view.findViewById(R.id.imageView1);
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.mipmap.basic_ges_add);
					} catch (Exception e) {
						imageView.setImageResource(R.drawable.aug_launcher);
					}
					try {
						textView = (TextView) view.findViewById(R.id.textView1);
						textView.setVisibility(View.VISIBLE);
						textView.setText(R.string.save_gesture_basic);
					} catch (Exception e) {
						textView.setText(R.string.cant_load_text);
					}
				}
				// The flash starts 200 ms after the row is bound, giving the list time to lay out
				// after setSelection; the flag is also set when the lookup fails, so it is never
				// retried.
				if (position == highlightPosition && !animationPlayed) {
					try {
						final View itemView = view.findViewById(R.id.basic_list_item_host);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								itemView.startAnimation(AnimationUtils.loadAnimation(Help.this, R.anim.highlight_help));
								animationPlayed = true;
							}
						}, 200);
					} catch (Exception e) {
						animationPlayed = true;
					}
				}
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setSelection(highlightPosition);
	}

	/**
	 * Row data for both lists; icon stays null on text-only video pages.
	 */
	private class HelpItem {
		Drawable icon;
		String text;
	}

	private void buildTextItems() {
		items = new ArrayList<>();
		for (String text : helpTexts) {
			HelpItem item = new HelpItem();
			item.text = text;
			items.add(item);
		}
	}

	private void buildBasicsItems() {
		items = new ArrayList<>();
		// Icon i is paired with text i of basics_help, so this order must match that string array.
		int[] drawables = {R.mipmap.basic_ges_new, R.mipmap.basic_ges_add,
				R.mipmap.basic_ges_add, R.mipmap.basic_ges_add, R.mipmap.p_main_img,
				R.mipmap.hided_help_img, R.mipmap.owner_help_img, R.mipmap.owtogu_img,
				R.mipmap.long_icons, R.mipmap.chnge_apps_clr, R.mipmap.chnge_apps_clr};
		int length = helpTexts.length;
		for (int i = 0; i < length; i++) {
			HelpItem item = new HelpItem();
			item.text = helpTexts[i];
			item.icon = new CalendarIconLoader(this).getDrawable2(drawables[i]);
			items.add(item);
		}
	}

	private void setupHelpList() {
		ArrayAdapter<HelpItem> adapter = new ArrayAdapter<HelpItem>(this, R.layout.help_list_item, items) {
			private TextView textView;

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) view = LayoutInflater.from(Help.this).inflate(R.layout.help_list_item, null, false);
				try {
					textView = (TextView) view.findViewById(R.id.textView);
					textView.setText(items.get(position).text);
				} catch (Exception e) {
					textView.setText(R.string.error);
				}
				return view;
			}

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}
		};
		listView.setAdapter(adapter);
	}

	private void playHelpVideo() {
		StringBuilder videoPath = new StringBuilder();
		switch (helpType) {
			case 1:
				videoPath.append("android.resource://");
				videoPath.append(getPackageName());
				videoPath.append("/");
				videoPath.append(R.raw.appdrawer);
				break;
			case 2:
				videoPath.append("android.resource://");
				videoPath.append(getPackageName());
				videoPath.append("/");
				videoPath.append(R.raw.gestureanddrag);
				break;
			case 3:
				videoPath.append("android.resource://");
				videoPath.append(getPackageName());
				videoPath.append("/");
				videoPath.append(R.raw.contact);
				break;
			case 4:
				videoPath.append("android.resource://");
				videoPath.append(getPackageName());
				videoPath.append("/");
				videoPath.append(R.raw.homedrawer);
				break;
			case 5:
				videoPath.append("android.resource://");
				videoPath.append(getPackageName());
				videoPath.append("/");
				videoPath.append(R.raw.widget);
				break;
			default:
				return;
		}
		playVideo(videoPath.toString());
		loadHelpTexts();
	}

	private void showHelp() {
		if (helpType == 0) return;
		if (helpType <= 5) playHelpVideo();
		else setupBasicsLayout();
	}

	/**
	 * Callers hold helpType 0 to 5 here, which become 1 to 6 before dispatch.
	 */
	private void nextPage() {
		if (helpType > 5) return;
		helpType++;
		showHelp();
	}

	/**
	 * Needs screenHeight set first. The top margin moves content below the status bar, and the
	 * video host gets half the real height, e.g. 1080 px on a 2160 px screen. The cast assumes
	 * content_host sits in a LinearLayout.
	 */
	private void setupSummaryLayout() {
		setContentView(R.layout.basic_help_summary);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.content_host);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
		layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
		layout.setLayoutParams(layoutParams);
		videoView = (VideoView) findViewById(R.id.video);
		listView = (ListView) findViewById(R.id.help_list_view);
		layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.video_host).getLayoutParams();
		layoutParams.height = screenHeight / 2;
		findViewById(R.id.video_host).setLayoutParams(layoutParams);
		findViewById(R.id.page_indicator).setVisibility(View.GONE);
		findViewById(R.id.page_number).setVisibility(View.GONE);
	}

	/**
	 * Reads the platform's status_bar_height dimension; if it is missing, falls back to 24 dp on
	 * Android M and later or 25 dp before, in pixels rounded up, e.g. 24 × 2.75 density gives 66
	 * px.
	 */
	private int getStatusBarHeight() {
		Resources res = getResources();
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			return res.getDimensionPixelSize(resourceId);
		else
			return (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) * res.getDisplayMetrics().density);
	}

	/**
	 * Same status-bar margin as the summary layout; listView is looked up later in
	 * setupBasicsList.
	 */
	private void setupBasicsLayout() {
		setContentView(R.layout.basics_help);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.content_host);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
		layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
		layout.setLayoutParams(layoutParams);
		findViewById(R.id.got_it).setVisibility(View.GONE);
		loadBasicsHelp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Positions 4 and up are shifted down by one, so 3 and 4 both reach the home-menu page.
		// Shifted values 5 to 11 pick a basics row to highlight and are then clamped to 5, which
		// nextPage turns into the basics page. Example: which 8 becomes 7, highlights row 5 and
		// shows basics scrolled there; which 1 becomes the gesture video once nextPage raises it
		// to 2.
		helpType = getIntent().getIntExtra("which", 0);
		if (helpType >= 4)
			helpType--;
		switch (helpType) {
			case 5:
				highlightPosition = 0;
				break;
			case 6:
				highlightPosition = 4;
				break;
			case 7:
				highlightPosition = 5;
				break;
			case 8:
				highlightPosition = 6;
				break;
			case 9:
				highlightPosition = 8;
				break;
			case 10:
				highlightPosition = 9;
				break;
			case 11:
				highlightPosition = 10;
				break;
			default:
				highlightPosition = -1;
				break;
		}
		animationPlayed = false;
		if (helpType > 5) helpType = 5;
		screenHeight = getRealScreenSize().y;
		// The basics page sets its own layout in setupBasicsLayout.
		if (helpType < 5) setupSummaryLayout();
		nextPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Closes this page; the View parameter fits the signature Android needs for a click handler
	 * named in layout XML.
	 */
	public void startHome(@SuppressWarnings("unused") View view) {
		finish();
	}
}
