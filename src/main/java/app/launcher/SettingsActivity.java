/*
 * Hosts the app's settings: a themed PreferenceActivity whose content is replaced by
 * SettingsFragment, with a custom action-bar title and an up arrow that finishes it. A receiver
 * for the theme-changed broadcast recreates the activity, so onCreate runs again and applies the
 * new THEME value. The fragment wires the rate, restart and make-default preferences in onCreate
 * and, on each resume, shows the make-default preference only while this app is not the preferred
 * home.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
	private BroadcastReceiver themeReceiver;

	/**
	 * Replaces the title with a custom view carrying the activity title, shows an up arrow and
	 * sets a fixed opaque background colour; does nothing when the theme has no action bar.
	 */
	private void setupActionBar() {
		ActionBar bar = getActionBar();
		if (bar != null) {
			LayoutInflater inflate = getLayoutInflater();
			View titleView = inflate.inflate(R.layout.titleview, null);
			TextView title = (TextView) titleView.findViewById(R.id.title);
			title.setText(getTitle());
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowHomeEnabled(false);
			bar.setBackgroundDrawable(new ColorDrawable(0xFFFF8000));
			bar.setCustomView(titleView);
		}
	}

	/**
	 * Masks the size bits of screenLayout before comparing, so only xlarge screens count;
	 * onIsMultiPane uses this to show headers and content side by side.
	 */
	private static boolean isLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = HomeActivity.prefs.getInt("THEME", 0);
		int themeStyle = (theme == 0 ? R.style.AppThemeforPrefW : R.style.AppThemeforPrefB);
		setTheme(themeStyle);
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		themeReceiver = new ThemeChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("g.app.gl.al.THEME_CHANGED");
		// Registered here and unregistered in onDestroy. The pair must stay matched, or
		// unregisterReceiver throws.
		// From Android 14 a receiver of the app's own broadcast must say it is not exported.
		if (Build.VERSION.SDK_INT < 26)
			registerReceiver(themeReceiver, filter);
		else registerReceiver(themeReceiver, filter, RECEIVER_NOT_EXPORTED);
		setupActionBar();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(themeReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onIsMultiPane() {
		return isLargeScreen(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public static class SettingsFragment extends PreferenceFragment {
		private Context context;
		private PreferenceScreen screen;
		private Preference notDefaultPref, proPref, thankProPref;

		/**
		 * Opens the store app through its market: URI as a separate, history-free document in its
		 * own task; if no app handles that scheme, opens the same listing as a web page instead.
		 */
		private void rateApp() {
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
						+ context.getPackageName())));
			}
		}

		/**
		 * Enables FakeLauncherActivity only while the HOME intent is sent, then returns it to its
		 * manifest-declared state; DONT_KILL_APP keeps this process running through both changes.
		 * NEW_TASK is needed because the application context starts the activity.
		 */
		private void setHomeDefault() {
			PackageManager pm = context.getPackageManager();
			ComponentName cName = new ComponentName(context, FakeLauncherActivity.class);
			pm.setComponentEnabledSetting(cName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			Intent selector = new Intent(Intent.ACTION_MAIN);
			selector.addCategory(Intent.CATEGORY_HOME);
			selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(selector);
			pm.setComponentEnabledSetting(cName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		}

		/**
		 * Asks PackageManager for preferred activities matching MAIN with HOME and DEFAULT,
		 * limited to this package; any match means this app is the chosen home, and an empty
		 * result gives false.
		 */
		private boolean isDefaultHome() {
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_HOME);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			List<IntentFilter> filters = new ArrayList<>();
			filters.add(filter);
			String myPackageName = context.getPackageName();
			List<ComponentName> activities = new ArrayList<>();
			final PackageManager packageManager = context.getPackageManager();
			packageManager.getPreferredActivities(filters, activities, context.getPackageName());
			for (ComponentName activity : activities)
				if (myPackageName.equals(activity.getPackageName()))
					return true;
			return false;
		}

		/**
		 * makeRestartActivityTask clears the task and starts the launcher activity afresh;
		 * System.exit then ends the process, so static state such as HomeActivity.prefs is built
		 * again on the next start.
		 */
		private void restartApp() {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
			ComponentName componentName = intent.getComponent();
			Intent mainIntent = Intent.makeRestartActivityTask(componentName);
			context.startActivity(mainIntent);
			System.exit(0);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.gl_header_preference);
			// The application context is kept because it outlives the activity and the helpers
			// above use it after clicks.
			context = getActivity().getApplicationContext();
			findPreference("RATEME").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(@SuppressWarnings("unused") Preference preference) {
					rateApp();
					return false;
				}
			});
			findPreference("RESTART").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(@SuppressWarnings("unused") Preference preference) {
					restartApp();
					return false;
				}
			});
			screen = (PreferenceScreen) findPreference("PrefScreen");
			notDefaultPref = findPreference("Notdefault");
			proPref = findPreference("AUGLPROPREF");
			thankProPref = findPreference("ThankPro");
			// After setHomeDefault, platforms below API 21 fire the HOME intent again, while API
			// 21 and later open the home settings screen, falling back to the HOME intent if that
			// screen can't be started.
			notDefaultPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@SuppressLint("NewApi")
				public boolean onPreferenceClick(@SuppressWarnings("unused") Preference preference) {
					setHomeDefault();
					if (Build.VERSION.SDK_INT < 21) {
						Intent selector = new Intent(Intent.ACTION_MAIN);
						selector.addCategory(Intent.CATEGORY_HOME);
						selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(selector);
					} else {
						try {
							Intent intent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
							startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
					return false;
				}
			});
			setHasOptionsMenu(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			// Clears the padding the framework puts around the preference list, so rows run edge
			// to edge.
			View v = super.onCreateView(inflater, container, savedInstanceState);
			if (v != null) {
				ListView listView = (ListView) v.findViewById(android.R.id.list);
				listView.setPadding(0, 0, 0, 0);
			}
			return v;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int itemId = item.getItemId();
			// Unlike the activity's own handler, the up arrow here opens a fresh SettingsActivity
			// instead of finishing.
			if (itemId == android.R.id.home) {
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
				return true;
			} else {
				return super.onOptionsItemSelected(item);
			}
		}

		/**
		 * Checked again on every resume, since the user may have changed the default home in
		 * system settings and come back; any exception leaves the screen as it was.
		 */
		@Override
		public void onResume() {
			super.onResume();
			try {
				boolean ispro = HomeActivity.prefs.getBoolean("ISPRO", false);
				if (true || ispro) {
					screen.addPreference(thankProPref);
					screen.removePreference(proPref);
				} else {
					screen.addPreference(proPref);
					screen.removePreference(thankProPref);
				}
				if (isDefaultHome())
					screen.removePreference(notDefaultPref);
				else
					screen.addPreference(notDefaultPref);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Non-static so it can call recreate on the activity that registered it, which rebuilds it
	 * with the new theme.
	 */
	class ThemeChangeReceiver extends BroadcastReceiver {
		public void onReceive(@SuppressWarnings("unused") Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("g.app.gl.al.THEME_CHANGED")) {
				recreate();
			}
		}
	}

}
