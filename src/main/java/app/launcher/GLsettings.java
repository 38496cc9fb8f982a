/*
 * Shows one settings section at a time, picking a preference fragment from the launch intent's
 * "which" extra and setting the matching title and action bar. onCreate also stores a
 * ShortcutCallback in a static field, which preference code reaches through getShortcutCallback.
 * Through it, a swipe preference can ask for a launcher shortcut and the theme screen can ask for
 * a restart. A shortcut request saves its target in fields and starts the system shortcut picker.
 * onActivityResult then passes the reply to handleShortcutResult, which writes it to the SwipeDB
 * database and to prefs. The static drawerMode and widgetMode flags tell the home gesture fragment
 * where to scroll.
 */
package app.launcher;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import g.app.gl.al.preference.Swipe_pref;

public class GLsettings extends PreferenceActivity {
    
	/**
	 * Returns the callback built by the most recent onCreate; it is null until one has run.
	 */
	public static ShortcutCallback getShortcutCallback() {
		return shortcutCallback;
	}
	
	/**
	 * Together with swipeType and swipePref, this is set by onShortcutSelected and read back by
	 * handleShortcutResult, so a result must follow a request on the same instance.
	 */
	private ComponentName shortcutComponent = null;
	private String swipeType = null;
	/**
	 * Static so the nested static fragment classes can read them. Only the three home cases in
	 * onCreate set them.
	 */
	private static boolean drawerMode;
	private static boolean widgetMode;
	/**
	 * Final and given a constant, so it can serve as a case label in onActivityResult.
	 */
	private final int shortcutRequestCode = 112;
	private Swipe_pref swipePref;
	private static ShortcutCallback shortcutCallback;
	private SQLiteDatabase db;
	
	/**
	 * Turns the picker's reply into a stored swipe action. A reply with no extras or no shortcut
	 * intent is ignored without a message.
	 */
	private void handleShortcutResult(Intent data) {
		try {
			Bundle extras = data.getExtras();
			if (extras == null) return;
			Intent shortcutIntent = (Intent) extras.get(Intent.EXTRA_SHORTCUT_INTENT);
			if (shortcutIntent == null) return;
			// The display name is the shortcut's own name plus a suffix. A missing name throws,
			// and the outer catch shows cant_select_sh.
			String name = extras.get(Intent.EXTRA_SHORTCUT_NAME).toString().concat(getString(R.string.shortcut));
			// The prefix marks the stored value as a shortcut intent URI.
			String fullShortcut = "!sh!" + shortcutIntent.toUri(0);
			try {
				db = openOrCreateDatabase("SwipeDB", MODE_PRIVATE, null);
				// Deleting before inserting leaves one row per swipe type, so choosing again for
				// the same gesture replaces the old entry. String.valueOf turns a null type into
				// the text "null".
				String sql = "DELETE FROM swipe " + "WHERE type=?";
				db.execSQL(sql, new Object[]{String.valueOf(swipeType)});
				sql = "INSERT INTO " + "swipe" + " " + "VALUES" + "(?,?,?);";
				db.execSQL(sql, new Object[]{String.valueOf(swipeType), shortcutComponent.getPackageName(), fullShortcut});
				// Prefs keep the class name under the type plus "cna", and the display name under
				// the type itself.
				HomeActivity.prefs.edit().putString(swipeType + "cna", shortcutComponent.getClassName()).putString(swipeType, name).apply();
				db.close();
				swipePref.setSummary(name);
			} catch (Exception e) { 
				e.printStackTrace();
				// On a database error, the handle is closed if it was opened and a generic message
				// is shown; the preference summary stays unchanged.
				if (db != null) db.close();
				showToast(R.string.sorry);
			}
		} catch (Exception e) {
			showToast(R.string.cant_select_sh);
		}
	}

	private void showToast(int toast_message) {
		Toast.makeText(GLsettings.this, toast_message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Callbacks from the settings fragments to this activity.
	 */
	public interface ShortcutCallback {
		void onShortcutSelected(ComponentName component, String swipeType, Swipe_pref pref);
		void onThemeChanged(int themeResId);
	}

	/**
	 * True only for the extra large size class or above, and onIsMultiPane uses this to choose a
	 * multi-pane layout.
	 */
	private static boolean isLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Replaces the default title with a custom view showing the current title, so it must run
	 * after onCreate has set the title for the chosen section. The up arrow reaches
	 * onOptionsItemSelected as android.R.id.home.
	 */
	private void setupActionBar() {
		ActionBar bar = getActionBar();
		if (bar != null) {
			View action_bar = getLayoutInflater().inflate(R.layout.titleview, null);
			TextView tv = action_bar.findViewById(R.id.title);
			tv.setText(getTitle());

			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowHomeEnabled(false);

			bar.setBackgroundDrawable(new ColorDrawable(0xFFFF8000));
			bar.setCustomView(action_bar);
		}
    }
	
	private void sendThemeChangedBroadcast() {
		Intent intent = new Intent();
		// Sent as an implicit broadcast with this action so other components can react to the
		// theme switch.
		intent.setAction("g.app.gl.al.THEME_CHANGED");
		sendBroadcast(intent);
    }

	@Override
	public Resources.Theme getTheme() {
		return super.getTheme();
	}
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return PreferenceFragment.class.getName().equals(fragmentName) || HomeGestureFragment.class.getName().equals(fragmentName)
				|| AppDrawerFragment.class.getName().equals(fragmentName) || DockFragment.class.getName().equals(fragmentName)
				|| FolderFragment.class.getName().equals(fragmentName) || SwipeFragment.class.getName().equals(fragmentName)
				|| ThemeFragment.class.getName().equals(fragmentName);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case shortcutRequestCode:
					handleShortcutResult(data);
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the preference layout is built with it; THEME
		// 0 means light.
		setTheme(HomeActivity.prefs.getInt("THEME", 0)==0? R.style.AppThemeforPrefW : R.style.AppThemeforPrefB);
		super.onCreate(savedInstanceState);
		getListView().setPadding(0,0,0,0);
		try {
			// Built anew each time onCreate runs, so the static callback always points at the
			// latest activity.
			shortcutCallback = new ShortcutCallback() {
				@Override public void onThemeChanged(int themeResId) {
					// recreate runs onCreate again, which reads THEME from prefs and so applies
					// the new choice.
					sendThemeChangedBroadcast(); recreate();
				}
				
				@Override public void onShortcutSelected(ComponentName component, String swipeType, Swipe_pref swipePref) {
					GLsettings.this.shortcutComponent = component;
					GLsettings.this.swipeType = swipeType;
					GLsettings.this.swipePref = swipePref;
					// Asks the chosen app's shortcut-creation activity for a shortcut. Its reply
					// comes back to onActivityResult under shortcutRequestCode.
					Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					intent.setComponent(GLsettings.this.shortcutComponent);
					startActivityForResult(intent, shortcutRequestCode);
				}
			};

			Bundle bundle = getIntent().getExtras();
			FragmentTransaction transaction;
			PreferenceFragment fragment;
			// A missing extras bundle or "which" value throws here, and the catch below shows the
			// sorry toast. An unknown value adds no fragment. Each case replaces the content area,
			// so only one section is shown.
			switch (bundle.getString("which")) {
				// The three home cases share one fragment and differ only in the scroll flags:
				// home_gest sets neither, home_widget sets widgetMode, and home_drawer sets
				// drawerMode.
				case "home_gest":
					setTitle(getString(R.string.home_ges));
					drawerMode = false;
					widgetMode = false;
					transaction = getFragmentManager().beginTransaction();
					fragment = new GLsettings.HomeGestureFragment();
					transaction.replace(android.R.id.content, fragment).commit();
					break;
				case "home_widget":
					setTitle(getString(R.string.home_ges));
					drawerMode = false;
					widgetMode = true;
					transaction = getFragmentManager().beginTransaction();
					fragment = new GLsettings.HomeGestureFragment();
					transaction.replace(android.R.id.content, fragment).commit();
					break;
				case "home_drawer":
					setTitle(getString(R.string.home_ges));
					drawerMode = true;
					widgetMode = false;
					transaction = getFragmentManager().beginTransaction();
					fragment = new GLsettings.HomeGestureFragment();
					transaction.replace(android.R.id.content, fragment).commit();
					break;
				// The cases from here on leave the scroll flags as they were; only
				// HomeGestureFragment reads them.
				case "app_drawer":
					setTitle(getString(R.string.app_drawer));
					transaction = getFragmentManager().beginTransaction();
					fragment = new GLsettings.AppDrawerFragment();
					transaction.replace(android.R.id.content, fragment).commit();
					break;
				case "dock":
					setTitle(getString(R.string.dock));
					transaction = getFragmentManager().beginTransaction();
					fragment = new GLsettings.DockFragment();
					transaction.replace(android.R.id.content, fragment).commit();
					break;
				case "folder":
					setTitle(getString(R.string.folder));
					transaction = getFragmentManager().beginTransaction();
					fragment = new GLsettings.FolderFragment();
					transaction.replace(android.R.id.content, fragment).commit();
					break;
				case "swipe":
					setTitle(getString(R.string.swipe));
					transaction = getFragmentManager().beginTransaction();
					fragment = new GLsettings.SwipeFragment();
					transaction.replace(android.R.id.content, fragment).commit();
					break;
				case "look_feel":
					setTitle(getString(R.string.look_and_feel));
					transaction = getFragmentManager().beginTransaction();
					fragment = new GLsettings.ThemeFragment();
					transaction.replace(android.R.id.content, fragment).commit();
					break;
			}
		} catch (Exception e) { Toast.makeText(this, R.string.sorry, Toast.LENGTH_SHORT).show(); }
		// Runs even after a failure above, using whatever title was set.
		setupActionBar();
	}

    @Override
	public boolean onIsMultiPane() {
		return isLargeScreen(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// The up arrow closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*---- Preference screens for each settings section. ----*/

	@SuppressWarnings({"unused", "WeakerAccess"})
    static public class HomeGestureFragment extends PreferenceFragment {
		// Taken from the fragment's view in onCreateView, which runs before onStart uses it.
		ListView list;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.gl_home_ges);
			setHasOptionsMenu(true);
			// Arms a one-time scroll for when the list first starts.
			you_should_scroll = true;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (rootView != null) {
				list = rootView.findViewById(android.R.id.list);
				list.setPadding(0, 0, 0, 0);
			}
			return rootView;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			final int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

		private boolean you_should_scroll = false;

		@Override
		public void onStart() {
			super.onStart();
			// Scrolls to row 10 in drawer mode or row 15 in widget mode, and otherwise stays at
			// the top. The flag is then cleared, so returning to the screen keeps the user's
			// position.
			if (you_should_scroll) {
				if (drawerMode) {
					list.smoothScrollToPositionFromTop(10, 0);
				} else if (widgetMode) {
					list.smoothScrollToPositionFromTop(15, 0);
				}
			}
			you_should_scroll = false;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
    static public class AppDrawerFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.gl_appdrawer_pref);
			setHasOptionsMenu(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (rootView != null) {
				final ListView list = rootView.findViewById(android.R.id.list);
				list.setPadding(0, 0, 0, 0);
			}
			return rootView;
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			final int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
    static public class DockFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.gl_dock_pref);
			setHasOptionsMenu(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (rootView != null) {
				final ListView list = rootView.findViewById(android.R.id.list);
				list.setPadding(0, 0, 0, 0);
			}
			return rootView;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			final int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
    static public class FolderFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.gl_folder_pref);
			setHasOptionsMenu(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (rootView != null) {
				final ListView list = rootView.findViewById(android.R.id.list);
				list.setPadding(0, 0, 0, 0);
			}
			return rootView;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			final int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
    static public class SwipeFragment extends PreferenceFragment {
		private boolean just_opened = false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			just_opened = false;
			addPreferencesFromResource(R.xml.gl_swipe_pref);
			setHasOptionsMenu(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (rootView != null) {
				final ListView list = rootView.findViewById(android.R.id.list);
				list.setPadding(0, 0, 0, 0);
			}
			return rootView;
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			final int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	
		@Override
		public void onResume() {
			super.onResume();
			just_opened = false;
		}
	
		@Override
		public void onStop() {
			super.onStop();
			just_opened = true;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
    static public class ThemeFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.gl_theme_pref);
			setHasOptionsMenu(true);
			// When ISNAVINDISP is set, the ISINVISNAV entry shows a different summary.
			if(HomeActivity.prefs.getBoolean("ISNAVINDISP", false)) findPreference("ISINVISNAV").setSummary(R.string.transparent_navigation_status);
			// Theme changes go through the activity's static callback, which broadcasts and
			// recreates the screen. Returning true lets the preference keep the new value.
			findPreference("THEME").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The new value is cast to int, and 0 maps to the light style, as in onCreate.
					shortcutCallback.onThemeChanged(((int) newValue == 0? R.style.AppThemeforPrefW : R.style.AppThemeforPrefB));
					return true;
				}
			});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (rootView != null) {
				final ListView list = rootView.findViewById(android.R.id.list);
				list.setPadding(0, 0, 0, 0);
			}
			return rootView;
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			final int id = item.getItemId();
			if (id == android.R.id.home) {
				// This screen's up action starts SettingsActivity in a new task.
				startActivity(new Intent(getActivity(), SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}
}
