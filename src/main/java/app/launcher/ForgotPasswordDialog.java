/*
 * Shows a dialog with the user's saved security question and checks the typed answer against the
 * forgotans table. On a match the listener's onAnswerCorrect runs; any other close reports
 * onCancelled. Both buttons and dismiss close the dialog through cancel. The canceled flag carries
 * the outcome from the button handlers to the cancel listener, which calls onCancelled only while
 * the flag is still true.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class ForgotPasswordDialog {
	private AlertDialog dialog;
	private boolean canceled;

	interface ForgotPasswordListener{
		void onAnswerCorrect();
		void onCancelled();
	}

	ForgotPasswordDialog(Context context, ForgotPasswordListener listener, SQLiteDatabase database, SharedPreferences preferences){
		final View view = LayoutInflater.from(context).inflate(R.layout.forgot_password, null, false);
		view.findViewById(R.id.forgot_qn).setVisibility(View.GONE);
		view.findViewById(R.id.forgot_custom_qn).setVisibility(View.GONE);
		view.findViewById(R.id.forgot_qn_host).setVisibility(View.VISIBLE);
		canceled = true;
		boolean lightTheme;
		// THEME 0 selects the light look with black text; any other value gives white text.
		if(preferences.getInt("THEME", 0)  == 0){ lightTheme = true;
		}
		else{  lightTheme = false;
		}
		int color = lightTheme ? Color.BLACK : Color.WHITE;
		((TextView) view.findViewById(R.id.forgot_custom_qn_hint)).setTextColor(color);
		((TextView) view.findViewById(R.id.forgot_ans_text)).setTextColor(color);
		((TextView) view.findViewById(R.id.forgot_title)).setTextColor(color);
		((TextView) view.findViewById(R.id.forgot_ans)).setTextColor(color);
		((TextView) view.findViewById(R.id.forgot_ans)).setHint("");
		((TextView) view.findViewById(R.id.forgot_ans)).setHintTextColor(color == Color.BLACK ? 0x90000000 : 0x90FFFFFF);
		((TextView) view.findViewById(R.id.forgot_hint)).setText(R.string.forgot_ans_case_s);
		final TextView customQnTv = (TextView) view.findViewById(R.id.forgot_custom_qn_hint);
		final String[] defQns = {context.getString(R.string.what_is_your_fav_clr)	,context.getString(R.string.your_fav_car),
				context.getString(R.string.your_fav_food), context.getString(R.string.your_dob),
				context.getString(R.string.custom_question)};
		Cursor questionCursor =  database.rawQuery("SELECT * FROM forgot", null);
		// The first row of forgot holds a question index in column 0. Index 4 means a custom
		// question whose text is in column 1, and " ?" is appended if it has no question mark.
		// With no row, the first default question is shown.
		if(questionCursor.moveToNext()){
			if(questionCursor.getInt(0) == 4){
				String str = questionCursor.getString(1);
				if(!str.contains("?")){
					str += " ?";
				}
				customQnTv.setText(str);
			}
			else
				customQnTv.setText(defQns[questionCursor.getInt(0)]);
		}
		else
			customQnTv.setText(defQns[0]);
		questionCursor.close();
		view.findViewById(R.id.forgot_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				canceled = true;
				dialog.cancel();
			}
		});
		view.findViewById(R.id.forgot_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String typedAnswer = ((TextView) view.findViewById(R.id.forgot_ans)).getText().toString().trim();
				Cursor cursor = database.rawQuery("SELECT * FROM forgotans", null);
				if (cursor.moveToNext()) {
					String savedAnswer = cursor.getString(0);
					// The comparison is exact apart from the trimming of the typed text, so letter
					// case must match.
					if (!typedAnswer.equals(savedAnswer)) {
						//found error
						canceled = true;
						((TextView) view.findViewById(R.id.forgot_ans)).setText("");
						((TextView) view.findViewById(R.id.forgot_ans)).setHint(R.string.forgot_wrong_ans);
						cursor.close();
						return; //dont close dialog yet
					} else
						listener.onAnswerCorrect();
						// This is reached only on a match, because the mismatch branch returns
						// early.
						canceled = false;
				} else {
					// With no saved answer, only an empty typed answer counts as correct; anything
					// else closes the dialog as a cancellation.
					if (typedAnswer.equals("")) {
						canceled = false;
						listener.onAnswerCorrect();
					}
				}
				cursor.close();
				dialog.cancel();
			}
		});
		// THEME 1 picks the dark dialog style; every other value picks the light one.
		this.dialog = new AlertDialog.Builder(context, preferences.getInt("THEME", 0) == 1 ? R.style.AppThemeforPrefB : R.style.AppThemeforPrefW).setView(view).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(canceled){
					listener.onCancelled();
				}
			}
		});
		dialog.show();
	}

	public void dismiss() {
		if(dialog != null)
			dialog.cancel();
	}
}
