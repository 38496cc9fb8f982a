/*
 * Shows a two-row ChoiceDialog, taps its second row and checks what reaches the listener and that
 * the dialog closes.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list dialog, as the security screen asks for Pattern or Pin with it. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceDialogTest {

    @Test
    public void tappedRowReachesTheListenerWithItsIndexAndTheDialogsTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array is used because the anonymous listener can only write through a final capture.
        final Object[] chosen = new Object[2];
        ChoiceDialog choice = new ChoiceDialog(activity, new ChoiceDialog.Listener() {
            @Override
            public void onItemSelected(ChoiceDialog dialog, int index, String gesture) {
                chosen[0] = index;
                chosen[1] = gesture;
            }

            @Override
            public void onCancel(ChoiceDialog dialog) {
                fail("only the cancel button cancels");
            }
        }, new String[]{"Pattern", "Pin"}, PreferenceManager.getDefaultSharedPreferences(activity), 0, "password");
        choice.show();
        ListView list = (ListView) choice.dialog.findViewById(R.id.multiple_list_dialog_listview);
        // Builds the view for position 1 from the adapter to check that the row shows the second
        // label.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.multi_list_dia_TextView);
        assertEquals("Pin", row.getText().toString());

        // Clicks position 1 with id 1 and no row view.
        list.performItemClick(null, 1, 1);

        assertEquals(1, chosen[0]);
        assertEquals("password", chosen[1]);
        // Picking a row closes the dialog without calling onCancel.
        assertFalse(choice.dialog.isShowing());
    }
}
