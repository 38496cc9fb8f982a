/*
 * Opens the feedback dialog from settings and tries to send with an empty body. It then sends with
 * text and checks the mail intent.
 */
package app.launcher;

import static app.launcher.Screens.click;
import static app.launcher.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Feedback by mail, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    @Test
    public void sendsTheChosenSubjectAndTheTextButNotAnEmptyText() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        SettingsActivity settings = Screens.settings(home);
        Screens.drain();
        click(settings, settings.getString(R.string.pref_feedback));
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((Spinner) feedback.findViewById(R.id.mail_subject)).setSelection(1);
        EditText body = feedback.findViewById(R.id.mail_body);

        feedback.findViewById(R.id.email).performClick();
        // An empty body sets an error, keeps the dialog open and starts nothing.
        assertNotNull(body.getError());
        assertTrue(feedback.isShowing());
        assertNull(next());

        body.setText("The dock hides my widget");
        feedback.findViewById(R.id.email).performClick();
        // The started intent wraps the mail in EXTRA_INTENT, as a chooser does.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // No address is filled in.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // startsWith, since more text may follow the body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The dock hides my widget"));
        // A sent mail closes the dialog.
        assertFalse(feedback.isShowing());
    }
}
