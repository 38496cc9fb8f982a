/*
 * Builds and shows a feedback dialog as soon as it is constructed. It inflates the contact layout,
 * tints the send button for the saved theme and fills the subject spinner. Pressing send runs
 * submitFeedback, which appends device details to the message and hands it to an email app the
 * user picks from a chooser.
 */
package g.app.gl.al.preference;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.launcher.HomeActivity;
import app.launcher.R;

public class FeedbackDialog {

    private Context context;
    private EditText bodyEdit;
    private AlertDialog dialog;
    private Spinner subjectSpinner;


    FeedbackDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.contact, null, false);
		// A THEME value of 0 selects the light dialog theme below, so the button text is black
		// there and white for any other stored value.
		int buttonColour=Color.WHITE;

        if (HomeActivity.prefs.getInt("THEME",0)==0) {
            buttonColour = Color.BLACK;
        }

        subjectSpinner = (Spinner) view.findViewById(R.id.mail_subject);
		bodyEdit = (EditText) view.findViewById(R.id.mail_body);
		Button sendButton = (Button) view.findViewById(R.id.email);
		sendButton.setTextColor(buttonColour);
        // This must run before any send, because sendEmail casts the spinner's selected item to
        // String to use as the subject.
        populateSubjects();
		sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitFeedback();
				}
			});
        if (dialog != null) {
            dialog.cancel();
        }
		dialog = new AlertDialog.Builder(context, (HomeActivity.prefs.getInt("THEME", 0) == 0 ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK))
			.setView(view)
			.create();
        dialog.show();
    }

    private void populateSubjects() {
        String[] subjects = {"Feedback", "Bug report", "Other"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, subjects);
        subjectSpinner.setAdapter(adapter);
    }

    private void sendEmail( String[] recipients, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // An empty mailto URI with ACTION_SENDTO limits the chooser to email apps; the recipients
        // go in EXTRA_EMAIL rather than in the URI.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, (String) subjectSpinner.getSelectedItem());
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email_via)));
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(context, R.string.there_r_no_apps_for_send_email, Toast.LENGTH_LONG).show();
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void submitFeedback() {
        // An empty body sets an inline error and returns, so the dialog stays open for another
        // try.
        if (bodyEdit.getText().toString().isEmpty()) {
            bodyEdit.setError(context.getString(R.string.email_cant_empty));
            return;
        }
        String body = bodyEdit.getText().toString() + "\n\n( Please don't remove this information,\n\n OS version : " + Build.VERSION.RELEASE +
				"\n App Version : " + context.getString(R.string.version_name) +
				"("+context.getString(R.string.version_code)+")" +
				"\n Device Brand : " + Build.BRAND +
				"\n Device Model : " + Build.MODEL +
				"\n Device Api : " + Build.VERSION.SDK_INT+" )"+ "\n";
        // The dialog is cancelled before the chooser starts, so it does not stay on screen behind
        // the email app.
        dismissDialog();
        sendEmail(new String[]{"support@mail.example"}, body);
    }
}
