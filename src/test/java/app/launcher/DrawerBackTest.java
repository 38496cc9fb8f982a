/*
 * Drives the drawer background screen from the home menu. It picks a dark colour and drags the
 * wallpaper dim to full, then checks the prefs and, once the screen closes, the home screen's
 * drawer. The DrawerBack controller is kept so that its lifecycle can be ended by hand.
 */
package app.launcher;

import static app.launcher.Screens.click;
import static app.launcher.Screens.homeMenu;
import static app.launcher.Screens.next;
import static app.launcher.Screens.pickColour;
import static app.launcher.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app drawer's background colour and wallpaper dim. */
@RunWith(RobolectricTestRunner.class)
public class DrawerBackTest {

    @Test
    public void colourAndDimAreSavedAndTheHomeDrawerTakesThemOnClose() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        // A white drawer with black labels, so that the dark colour picked later is opaque too.
        HomeActivity.prefs.edit().putInt("DRAWERCLR", Color.WHITE).putInt("APPSCOLR", Color.BLACK).commit();
        GLsettings appDrawer = start(homeMenu(home, 3));
        click(appDrawer, appDrawer.getString(R.string.pref_drawer_back));
        // Built from the intent the click started, and kept as a controller so the screen can be
        // closed later.
        ActivityController<DrawerBack> controller = Robolectric.buildActivity(DrawerBack.class, next()).setup();
        DrawerBack back = controller.get();

        int before = HomeActivity.prefs.getInt("DRAWERCLR", Color.WHITE);
        // The clickable row is the image's parent.
        View colourRow = (View) back.findViewById(R.id.chgtxtclrimgview).getParent();
        colourRow.performClick();
        pickColour(1, 0.5f);
        int colour = HomeActivity.prefs.getInt("DRAWERCLR", before);
        assertNotEquals(before, colour);
        // A dark drawer gets white app labels.
        assertEquals(Color.WHITE, HomeActivity.prefs.getInt("APPSCOLR", 0));

        ((ViewGroup) colourRow.getParent()).getChildAt(1).performClick();
        Screens.idle();
        SeekBar dim = ShadowDialog.getLatestDialog().findViewById(R.id.wall_seekbar);
        GlasettingTest.drag(dim, 1f);
        // Dragging to the far end stores the full value, 255.
        assertEquals(255, HomeActivity.prefs.getInt("BACKALPHAWALL", 0));
        // The value is already saved while dragging, so cancelling the dialog keeps it.
        ShadowDialog.getLatestDialog().cancel();

        // The home screen takes up the new colour, dim and label colour only after DrawerBack
        // closes.
        controller.pause().stop().destroy();
        Screens.idle();
        ImageView drawer = home.findViewById(R.id.activity_apps_listImageView);
        assertEquals(colour, ((ColorDrawable) drawer.getDrawable()).getColor());
        assertEquals(255, drawer.getBackground().getAlpha());
        assertEquals(Color.WHITE, ((TextView) home.findViewById(R.id.apps_picker)).getCurrentTextColor());
    }
}
