/*
 * On a click, creates a FeedbackDialog with the preference's context and keeps no reference to it.
 */
package g.app.gl.al.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Opens the feedback mail dialog.
 */
public class FeedbackPref extends Preference {

    public FeedbackPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        new FeedbackDialog(getContext());
    }
}
