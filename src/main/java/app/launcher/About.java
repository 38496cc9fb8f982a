/*
 * Shows an about screen whose theme and view backgrounds follow the integer "THEME" preference in
 * HomeActivity.prefs: 0 picks the light resources and any other value picks the dark ones.
 * onCreate sets the theme, the layout and a custom action bar, and onStart reapplies the
 * backgrounds each time the screen becomes visible. The up button finishes the activity, and the
 * two View-taking handlers open the open-source notice or the privacy policy in another app.
 */
package app.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class About extends Activity {

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if(actionBar!=null) {
            // Inflated without a parent; setCustomView below attaches it to the action bar.
            View v = getLayoutInflater().inflate(R.layout.titleview, null);
            TextView textView = (TextView) v.findViewById(R.id.title);
            textView.setText(getTitle());
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(0xFFFF8000));

            actionBar.setCustomView(v);
        }
    }

    private void openPrivacyPolicy(){
        Uri pp = Uri.parse("https://privacy.example/");
        // NO_HISTORY keeps the viewer out of the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as a separate task each time.
        Intent intent = new Intent(Intent.ACTION_VIEW,pp).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // If no installed app can handle the link, startActivity throws and a toast is shown
        // instead of the screen crashing.
        try{
            startActivity(intent);
        } catch (Exception e) { Toast.makeText(this, R.string.there_r_no_apps_for_access_internet, Toast.LENGTH_LONG).show(); }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        int theme = HomeActivity.prefs.getInt("THEME", 0);

        // Theme 0 is the light variant, every other value uses the dark one
        setTheme(theme == 0 ? R.style.AppThemeforPrefW : R.style.AppThemeforPrefB);

        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_main);
        setupActionBar();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onStart() {
        super.onStart();
        int theme = HomeActivity.prefs.getInt("THEME", 0);
        int aboutBackgroud;
        if(theme==0) aboutBackgroud = R.drawable.about_w;
        else aboutBackgroud = R.drawable.about_b;

        View view = findViewById(R.id.about_1);
        view.setBackgroundResource(aboutBackgroud);
        View view1 = findViewById(R.id.about_2);
        view1.setBackgroundResource(aboutBackgroud);
    }

    /**
     * openSource and privacyPolicy take the clicked View, as click callbacks do, and ignore it.
     */
    public void openSource(View v) {
        new OpenSourceNotice(this);
    }

    public void privacyPolicy(View v) {
        openPrivacyPolicy();
    }
}
