/*
 * Opens HelpHelper from options-menu row 4 and taps two topics. Topic row 0 opens a Help page
 * whose video plays the appdrawer raw resource and whose step list starts with the first
 * open_app_drawer_help string. Topic row 7 opens the basics list, which scrolls to its row 4 and
 * animates that row.
 */
package app.launcher;

import static app.launcher.Screens.homeMenu;
import static app.launcher.Screens.next;
import static app.launcher.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help, from the home screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void aTopicOpensItsVideoPageAndABasicOpensTheBasicsListAtItsRow() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        HelpHelper topics = start(homeMenu(home, 4));
        ListView list = topics.findViewById(R.id.list_view);

        list.performItemClick(null, 0, 0);
        Help video = start(next());
        // The expected URI joins the package g.app.gl.al with the raw resource id of appdrawer.
        assertEquals("android.resource://g.app.gl.al/" + R.raw.appdrawer,
                shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString());
        ListView steps = video.findViewById(R.id.help_list_view);
        assertEquals(video.getResources().getStringArray(R.array.open_app_drawer_help)[0],
                ((TextView) steps.getAdapter().getView(0, null, steps).findViewById(R.id.textView)).getText());

        // "Set a password" is row 4 of the basics.
        list.performItemClick(null, 7, 7);
        Help basics = start(next());
        // The 200 ms idle lets the posted scroll and highlight run before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView rows = basics.findViewById(R.id.help_list_view);
        // getChildAt counts from the first visible row, so row 4 sits at index 4 minus
        // getFirstVisiblePosition.
        View password = rows.getChildAt(4 - rows.getFirstVisiblePosition());
        assertTrue(((TextView) password.findViewById(R.id.textView)).getText().toString().startsWith("Set a password"));
        // Exactly one animation is on the row, the highlight that points it out.
        assertEquals(1, shadowOf(password).getAnimations().size());
    }
}
