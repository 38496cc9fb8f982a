/*
 * Wraps an AlertDialog built from the yes_no_alert_dialog layout and reports the user's choice,
 * together with an action string, to a DialogResultListener. Each of the three constructors
 * inflates the layout, styles it, wires both buttons and creates the dialog last; show must then
 * be called to display it. Pressing either button cancels the dialog and then calls onResult, with
 * true for the OK button and false for the cancel button.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class YesNoDialog {

    /**
     * Assigned at the end of each constructor; the button handlers read it only when clicked, and
     * by then it is set.
     */
    private AlertDialog dialog;

    private DialogResultListener listener;


    /**
     * Takes its colours and theme from preferences but sets no text on the message, title or
     * buttons.
     */
    YesNoDialog(final Context c, DialogResultListener l, final String action, SharedPreferences prefs) {
        listener = l;
        LayoutInflater inflater = LayoutInflater.from(c);
        View dialogCustomView = inflater.inflate(R.layout.yes_no_alert_dialog, null, false);
        // When a colour preference is unset, it falls back to the same default that the
        // six-argument constructor uses.
        int textColor = prefs.getInt("DALERTTXTCLR", Color.BLACK);
        int btxtColor = prefs.getInt("DALERTBTNCLR", 0xFF1198E6);
        int titleColor = prefs.getInt("DALERTTITLECLR", 0xFFFF8000);
        dialogCustomView.setBackgroundColor(prefs.getInt("DALERTBKCLR", Color.WHITE));
        ((TextView) dialogCustomView.findViewById(R.id.yes_no_alert_msg)).setTextColor(textColor);
        ((TextView) dialogCustomView.findViewById(R.id.yes_no_alert_title)).setTextColor(titleColor);
        ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_ok)).setTextColor(btxtColor);
        ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_cancel)).setTextColor(btxtColor);

        dialogCustomView.findViewById(R.id.yes_no_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The action given to the constructor is passed back unchanged with the result.
                listener.onResult(YesNoDialog.this, true, action);
            }
        });
        dialogCustomView.findViewById(R.id.yes_no_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.onResult(YesNoDialog.this, false, action);
            }
        });
        if (dialog != null)
            dialog.cancel();
        // The stored DALERTTHEME value, or 5 when unset, is passed as the builder's theme
        // argument.
        dialog = new AlertDialog.Builder(c, prefs.getInt("DALERTTHEME", 5)).setView(dialogCustomView).create();
    }

    /**
     * Uses fixed styling, with a white background and the device default light theme, and picks
     * both button labels from the action rather than from preferences.
     */
    YesNoDialog(Context c, DialogResultListener l, String text, String title, final String action) {
        listener = l;
        LayoutInflater inflater = LayoutInflater.from(c);
        View dialogCustomView = inflater.inflate(R.layout.yes_no_alert_dialog, null, false);
        dialogCustomView.setBackgroundColor(Color.WHITE);
        ((TextView) dialogCustomView.findViewById(R.id.yes_no_alert_msg)).setText(text);
        ((TextView) dialogCustomView.findViewById(R.id.yes_no_alert_title)).setText(title);

        // The OK label depends on the action. free_trial gets goto_gesture_list, admin_approve
        // gets activate, and set_passwords and make_password get set_password. Every other action,
        // wallpaper_permission included, gets give_permission.
        switch (action) {
            case "free_trial":
                ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_ok)).setText(R.string.goto_gesture_list);
                break;
            case "wallpaper_permission_allow":
            case "no_draw_overlay":
            case "no_usage_stats":
                ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_ok)).setText(R.string.give_permission);
                break;
            case "admin_approve":
                ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_ok)).setText(R.string.activate);
                break;
            case "set_passwords":
            case "make_password":
                ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_ok)).setText(R.string.set_password);
                break;
            default:
                ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_ok)).setText(R.string.give_permission);
                break;

        }
        ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_cancel)).setText(R.string.alert_dia_name_cancel);

        // The cancel label becomes exit for the five actions listed and stays
        // alert_dia_name_cancel otherwise. So set_passwords shows set_password with exit, while
        // make_password shows set_password with the plain cancel label.
        switch (action) {
            case "wallpaper_permission":
            case "no_draw_overlay":
            case "no_usage_stats":
            case "wallpaper_permission_allow":
            case "set_passwords":
                ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_cancel)).setText(R.string.exit);
                break;
            default:
                break;

        }
        dialogCustomView.findViewById(R.id.yes_no_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.onResult(YesNoDialog.this, true, action);
            }
        });
        dialogCustomView.findViewById(R.id.yes_no_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.onResult(YesNoDialog.this, false, action);
            }
        });
        if (dialog != null)
            dialog.cancel();
        // A fixed light theme is used here, unlike the other two constructors, which read
        // DALERTTHEME.
        dialog = new AlertDialog.Builder(c, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(dialogCustomView).create();
    }

    /**
     * Combines the first constructor's colours and theme from preferences with a given title and
     * message. Here the title argument comes before the text, the reverse of the five-argument
     * constructor.
     */
    YesNoDialog(Context c, DialogResultListener l, String title, String text, final String action, SharedPreferences prefs) {
        listener = l;

        LayoutInflater inflater = LayoutInflater.from(c);
        View dialogCustomView = inflater.inflate(R.layout.yes_no_alert_dialog, null, false);
        int textColor = prefs.getInt("DALERTTXTCLR", Color.BLACK);
        int btxtColor = prefs.getInt("DALERTBTNCLR", 0xFF1198E6);
        int titleColor = prefs.getInt("DALERTTITLECLR", 0xFFFF8000);
        dialogCustomView.setBackgroundColor(prefs.getInt("DALERTBKCLR", Color.WHITE));
        ((TextView) dialogCustomView.findViewById(R.id.yes_no_alert_msg)).setTextColor(textColor);
        ((TextView) dialogCustomView.findViewById(R.id.yes_no_alert_msg)).setText(text);
        ((TextView) dialogCustomView.findViewById(R.id.yes_no_alert_title)).setText(title);
        ((TextView) dialogCustomView.findViewById(R.id.yes_no_alert_title)).setTextColor(titleColor);
        ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_ok)).setTextColor(btxtColor);
        ((Button) dialogCustomView.findViewById(R.id.yes_no_alert_cancel)).setTextColor(btxtColor);

        dialogCustomView.findViewById(R.id.yes_no_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.onResult(YesNoDialog.this, true, action);
            }
        });
        dialogCustomView.findViewById(R.id.yes_no_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.onResult(YesNoDialog.this, false, action);
            }
        });
        if (dialog != null)
            dialog.cancel();
        // As in the first constructor, the stored theme value, or 5 when unset, becomes the
        // builder's theme argument.
        dialog = new AlertDialog.Builder(c, prefs.getInt("DALERTTHEME", 5)).setView(dialogCustomView).create();
    }

    /**
     * Displays the dialog that the constructor built.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Passing false stops the back key and outside touches from closing the dialog, so only the
     * two buttons can close it.
     */
    void setCancelable(boolean b) {
        dialog.setCancelable(b);
    }

    /**
     * Closes the dialog through cancel, the same call the buttons make, but does not notify the
     * listener.
     */
    public void dismiss() {
        dialog.cancel();
    }


    /**
     * Receives the dialog itself, whether OK was pressed, and the action string given at
     * construction.
     */
    interface DialogResultListener {
        void onResult(YesNoDialog dialog, boolean result, String action);
    }
}
