/*
 * Walks the first start of the home screen: the start helper and its tutorial, then the chain of
 * message boxes, each followed by the screen it opens. It then checks that a later start shows
 * only the default launcher prompt.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The first run: the start helper's tutorial, then the password, welcome and default-launcher prompts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstRunTest {

    /** The open message box's text; its button is pressed. */
    static String answerMessageBox() throws InterruptedException {
        // Keeps the last dialog that still shows a message box; with none, box stays null and the
        // test fails on the next line.
        Dialog box = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.message_box_msg) != null) box = d;
        String text = ((TextView) box.findViewById(R.id.message_box_msg)).getText().toString();
        box.findViewById(R.id.message_box_btn).performClick();
        // Runs what the button posted, so the next prompt or started activity is ready.
        ShadowLooper.idleMainLooper();
        return text;
    }

    @Test
    public void tutorialThenPasswordWelcomeAndDefaultLauncherPromptsThenOnlyTheLast() throws Exception {
        ActivityController<HomeActivity> home = StartLauncher.startHomeController();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        StartHelper helper = Robolectric.buildActivity(StartHelper.class, started).setup().get();
        // The helper marks itself completed as soon as it is set up, before any choice is made.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(helper).getBoolean("STARTHELPERCOMPLETED", false));
        helper.findViewById(R.id.goTutorial).performClick();
        // Pages 1 to 5 of 6; each leftward swipe from x 600 to 200 moves on one page.
        for (int page = 1; page <= 5; page++) {
            assertEquals(page + "/6", ((TextView) helper.findViewById(R.id.page_number)).getText().toString());
            StartLauncher.swipe(helper, 600, 600, 200, 600);
        }
        helper.findViewById(R.id.got_it).performClick();
        assertTrue(helper.isFinishing());
        StartHelper skipped = Robolectric.buildActivity(StartHelper.class, started).setup().get();
        ((ViewGroup) skipped.findViewById(R.id.buttonHost)).getChildAt(0).performClick();
        assertTrue(skipped.isFinishing());

        // Pausing and resuming home brings up the first prompt.
        home.pause().resume();
        assertEquals(home.get().getString(R.string.make_a_password_description), answerMessageBox());
        // The password screen is opened and closed without entering anything, and closing it leads
        // to the next prompt.
        Robolectric.buildActivity(password.class, shadowOf(home.get()).getNextStartedActivity()).setup().pause().stop();
        assertEquals(home.get().getString(R.string.goto_gesture_list_first), answerMessageBox());
        // The gesture list prompt opens geshome.
        assertEquals(geshome.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(home.get().getString(R.string.set_aug_l_as_your_default_launcher), answerMessageBox());
        // The home settings, and before them the home chooser while FakeLauncherActivity was on.
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(home.get()).getNextStartedActivity().getAction());
        assertTrue(shadowOf(home.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The next start asks only whether to make this the default launcher.
        home.pause().stop().destroy();
        StartLauncher.startHomeController();
        assertEquals(home.get().getString(R.string.set_aug_l_as_your_default_launcher), answerMessageBox());
    }
}
