/*
 * Opens About through the settings list and checks that its first entry shows the open source
 * notice text in an alert dialog.
 */
package app.launcher;

import static app.launcher.Screens.click;
import static app.launcher.Screens.next;
import static app.launcher.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** About, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheOpenSourceNotice() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        SettingsActivity settings = Screens.settings(home);
        click(settings, settings.getString(R.string.pref_about));
        // next() yields the intent the click started, and start turns it into the running About
        // screen.
        About about = start(next());

        about.findViewById(R.id.about_1).performClick();
        // The notice is the most recent alert dialog, and its message must equal the string
        // resource exactly.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.open_source_notice_text), shadowOf(notice).getMessage().toString());
    }
}
