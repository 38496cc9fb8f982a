/*
 * Lists the help topics under a themed action bar and opens Help for a tapped row, passing the row
 * position as the "which" extra that Help maps to a page. The theme comes from HomeActivity.prefs
 * before super.onCreate, and the list is built once, in onStart.
 */
package app.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class HelpHelper extends Activity {
	/**
	 * onStart runs every time the activity becomes visible, so this flag keeps the list and action
	 * bar from being rebuilt on return from Help.
	 */
	private boolean setupDone = false;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must come before super.onCreate to take effect; THEME 0 picks the W style and
		// any other value the B style.
		int theme = HomeActivity.prefs.getInt("THEME", 0);
		setTheme(theme == 0 ? R.style.AppThemeforPrefW : R.style.AppThemeforPrefB);
		super.onCreate(savedInstanceState);
		setupDone = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The up arrow enabled in setupActionBar closes this screen.
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (setupDone) return;
		setupActionBar();
		setContentView(R.layout.help_first);
		String[] items = getResources().getStringArray(R.array.help_items);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item_for_help, items);
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), Help.class);
				intent.putExtra("which", position);
				startActivity(intent);
			}
		});
		setupDone = true;
	}
}
