/*
 * Drives HomeActivity through touches, clicks, drag events and permission results the way a user
 * would. Outcomes are checked in started intents, view visibility, SharedPreferences and the rows
 * of the app's databases, which LockScreens.rows reads. The helpers at the top turn each act into
 * events and find grid cells and dock slots by their visible label, so they only see views that
 * are on screen. After each act StartLauncher.idle runs, so queued work has finished before
 * anything is asserted. Each test starts the home screen afresh and, where it needs to, opens the
 * app list with an upward swipe.
 */
package app.launcher;

import static app.launcher.LockScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import g.app.gl.widget.transform.ZoomOutPageTransformer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's app jobs, driven through HomeActivity as a user drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeAppsTest {

    // ---- what a user does ----

    /** A finger held on the view until the long press fires, then lifted. */
    private static void longPress(HomeActivity home, View view) throws InterruptedException {
        // A movement of 0 means the finger lifts where it pressed, so the app stays selected
        // rather than dragged.
        press(home, view, 0);
    }

    /** A long press on a list app, then the finger moves on: the app is dragged. */
    private static void pressAndMove(HomeActivity home, View view) throws InterruptedException {
        // 80 px is well past the touch slop, so the long press turns into a drag.
        press(home, view, 80);
    }

    /** A long press on the view; then the finger is lifted (by 0) or moves on by the given px. */
    private static void press(HomeActivity home, View view, float by) throws InterruptedException {
        Touch.longPress(home, view, by);
        StartLauncher.idle();
    }

    /**
     * The system's drag and drop onto the target: the window hears the start and the drop at the
     * target's place, the target hears the drag enter, the window the end.
     */
    private static void drop(HomeActivity home, View target) throws InterruptedException {
        // The drop point is the centre of the target on screen: a target at (100, 500) that is 80
        // × 80 gives (140, 540).
        View window = home.getWindow().getDecorView();
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        // Started and drop go to the window and entered goes to the target, matching the order in
        // which the system delivers them.
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, x, y));
        target.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENTERED, x, y));
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, x, y));
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, x, y));
        // A second's idle lets the drop's animations and saves finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static DragEvent dragEvent(int action, float x, float y) {
        // All four events carry the same clip data, labelled "TYPE" with the text "toquick".
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                .setClipData(ClipData.newPlainText("TYPE", "toquick")).build();
    }

    /** The letter "w" as the shipped gesture library holds it, drawn by a finger on home. */
    private static void drawW(HomeActivity home) throws InterruptedException {
        // x, y pairs in the gesture library's own coordinates, 17 points in all.
        float[] w = {20, 40, 33, 83, 47, 127, 60, 170, 70, 200, 83, 167, 97, 134, 110, 101, 120, 80,
                133, 112, 147, 145, 160, 178, 170, 200, 183, 156, 197, 112, 210, 69, 220, 40};
        long down = SystemClock.uptimeMillis();
        int n = w.length / 2;
        for (int i = 0; i < n; i++)
            home.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 60, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 150 + 2 * w[2 * i], 400 + 2 * w[2 * i + 1], 0));
        // Two seconds of idle let the gesture handling that runs after the stroke ends take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StartLauncher.idle();
    }

    /** The actions of the activities started since the last look. */
    private static List<String> started(HomeActivity home) {
        List<String> actions = new ArrayList<>();
        // Drains the queue of started activities; an intent without an action adds null to the
        // list.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) actions.add(i.getAction());
        return actions;
    }

    /** The labels of the grid's cells on screen. */
    static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        // Only children on screen are read, not the whole adapter, so scrolled-off cells are
        // missing.
        for (int i = 0; i < grid.getChildCount(); i++) labels.add(findLabel(grid.getChildAt(i)).getText().toString());
        return labels;
    }

    /** The phone's contacts, whose names the query's "name%" begins. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI});
            // The selection argument's "%" is stripped and the lower-cased names are matched by
            // prefix: "w%" matches Walter and Wendy, not Ann. Photos are always null.
            for (String[] contact : new String[][]{{"Ann", "5551234"}, {"Walter", "555 0100"}, {"Wendy", "555 0101"}})
                if (contact[0].toLowerCase().startsWith(args[0].replace("%", ""))) c.addRow(new Object[]{contact[0], contact[1], null});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The first page of the paged list, as it stands now. */
    private static GridView page(HomeActivity home) {
        return (GridView) home.findViewById(R.id.gshort);
    }

    private static View slot(HomeActivity home, int i) {
        // Slot i is the first child of the dock host's i-th child; slotLabel reads that slot's
        // second child as its text.
        return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.dock_host)).getChildAt(i)).getChildAt(0);
    }

    private static String slotLabel(HomeActivity home, int i) {
        return ((TextView) ((ViewGroup) slot(home, i)).getChildAt(1)).getText().toString();
    }

    private static View cell(GridView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = findLabel(grid.getChildAt(i));
            // Cells with no text view are skipped; when no cell matches, the test fails naming the
            // label.
            if (text != null && label.contentEquals(text.getText())) return grid.getChildAt(i);
        }
        throw new AssertionError("no " + label);
    }

    private static TextView findLabel(View v) {
        // A depth-first search that returns the first TextView found, so a cell's label must come
        // before any other text inside it.
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findLabel(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the grid's cell with this label. */
    static void tap(GridView grid, String label) throws InterruptedException {
        View v = cell(grid, label);
        // The position is taken from the cell view, since the grid may have scrolled.
        grid.performItemClick(v, grid.getPositionForView(v), 0);
        StartLauncher.idle();
    }

    private static void click(View view) throws InterruptedException {
        view.performClick();
        StartLauncher.idle();
    }

    /** Types a name into the name dialog and presses its OK. */
    static void typeName(String name) throws InterruptedException {
        // Works on the most recent alert dialog, so it must follow the act that opens the name
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name_alert_hint)).setText(name);
        dialog.findViewById(R.id.name_alert_ok).performClick();
        StartLauncher.idle();
    }

    /** The text of the home screen's message box. */
    static String message(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.info_alert_msg)).getText().toString();
    }

    private static HomeActivity openList() throws InterruptedException {
        HomeActivity home = StartLauncher.startHome();
        // An upward swipe from y 800 to 200 opens the app list; the tests check that the list
        // layer is visible afterwards.
        StartLauncher.swipe(home, 360, 800, 360, 200);
        return home;
    }

    private static void prefs(String key, int value) {
        // commit writes at once, so a value set before the home screen starts is already there
        // when it reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(key, value).commit();
    }

    // ---- the jobs ----

    @Test
    public void appLaunchesFromTheListAndAGoneAppLosesItsRows() throws Exception {
        // Set before start, so the list comes up as the scrolling R.id.grid that this test taps.
        prefs("VIEWSTYLE", 1);
        HomeActivity home = openList();
        GridView list = (GridView) home.findViewById(R.id.grid);

        tap(list, "Mail");
        assertEquals("org.example.mail/org.example.mail.Main", shadowOf(home).getNextStartedActivity().getComponent().flattenToString());

        // The store, which the dock holds, is uninstalled while the launcher was not told.
        shadowOf(home.getPackageManager()).removeActivity(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
        shadowOf(home.getPackageManager()).removePackage("com.android.vending");
        tap(list, "Store");
        // Tapping the gone app starts nothing and drops its dock row, leaving slot 2 without a
        // label.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList(), rows("ViewDB", "SELECT * FROM quick"));
        assertEquals("", slotLabel(home, 2));
    }

    @Test
    public void pagedListOpensBySwipeTurnsPagesAndClosesByBackAndHome() throws Exception {
        // The extra apps push the list past one page.
        for (int i = 0; i < 20; i++) StartLauncher.install("org.example.app" + i, "App " + i);
        prefs("PAGEANIM", 4);
        HomeActivity home = openList();
        View list = home.findViewById(R.id.activity_homeRelativeLayout), homeLayer = home.findViewById(R.id.drawerLayout);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, homeLayer.getVisibility());

        // 29 apps at 4 x 6 a page: two pages, two dots, the page animation PAGEANIM names.
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.pager_indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // The transformer is read from the pager's private field, since the pager does not expose
        // it.
        assertTrue(ReflectionHelpers.getField(pager, "mPageTransformer") instanceof ZoomOutPageTransformer);
        // A right-to-left swipe turns to page 1, and dot 1 switches to the current-page drawable.
        StartLauncher.swipe(home, 600, 600, 100, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.page_indicator_current, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // Back closes the list and brings the home layer back.
        home.onBackPressed();
        assertEquals(View.VISIBLE, homeLayer.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());

        StartLauncher.swipe(home, 360, 800, 360, 200);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A HOME intent arriving while the list is open also closes it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        StartLauncher.idle();
        assertEquals(View.VISIBLE, homeLayer.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void alphabeticalListScrollsToATouchedIndexLetter() throws Exception {
        // Enough apps that the list overflows the screen, and "Zoo" makes Z the last index letter.
        for (int i = 0; i < 20; i++) StartLauncher.install("org.example.app" + i, "App " + i);
        for (int i = 0; i < 10; i++) StartLauncher.install("org.example.dial" + i, "Dial " + i);
        for (int i = 0; i < 12; i++) StartLauncher.install("org.example.radio" + i, "Radio " + i);
        StartLauncher.install("org.example.zoo", "Zoo");
        prefs("VIEWSTYLE", 1);
        HomeActivity home = openList();
        GridView list = (GridView) home.findViewById(R.id.grid);
        ViewGroup index = (ViewGroup) home.findViewById(R.id.side_index);
        TextView bubble = (TextView) home.findViewById(R.id.fast_index_bubble);
        TextView z = (TextView) index.getChildAt(index.getChildCount() - 1);
        assertEquals("Z", z.getText().toString());
        // A precondition: the last row is not yet visible, so reaching it proves that the list
        // scrolled.
        assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);

        int[] at = new int[2];
        z.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        // Pressing Z shows the bubble with Z and scrolls the list to its end; lifting the finger
        // hides the bubble within a second.
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Z", bubble.getText().toString());
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        home.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, bubble.getVisibility());

        // D, then B, whose first app lies just above D's row: each comes to the grid's top.
        for (String[] letter : new String[][]{{"D", "Dial 0"}, {"B", "Browser"}}) {
            View key = null;
            for (int i = 0; i < index.getChildCount(); i++)
                if (letter[0].contentEquals(((TextView) index.getChildAt(i)).getText())) key = index.getChildAt(i);
            key.getLocationOnScreen(at);
            down = SystemClock.uptimeMillis();
            home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
            StartLauncher.idle();
            // B is touched while D's bubble still fades out, and its bubble shows all the same.
            assertEquals(View.VISIBLE, bubble.getVisibility());
            assertEquals(letter[1], labels(list).get(0));
            // The first row sits exactly at the grid's top padding, not merely in view.
            assertEquals(list.getPaddingTop(), list.getChildAt(0).getTop());
            // The finger is lifted at the end of each pass so the next letter starts a new press.
            home.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        }
    }

    @Test
    public void gestureLettersSearchTheAppsAndTheQueryIsEdited() throws Exception {
        // Two apps beginning with W, one of which has a blank after the W.
        StartLauncher.install("org.example.wallet", "Wallet");
        StartLauncher.install("org.example.wradio", "W Radio");
        HomeActivity home = StartLauncher.startHome();
        GridView results = (GridView) home.findViewById(R.id.mainGridView);
        TextView query = (TextView) home.findViewById(R.id.mainGridView_text);

        drawW(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainGridView_host).getVisibility());
        assertEquals("w", query.getText().toString());
        assertEquals(Arrays.asList("W Radio", "Wallet"), labels(results));
        click(home.findViewById(R.id.ges_space));
        // The space button appends a blank to the query, and only "W Radio" still matches.
        assertEquals("w ", query.getText().toString());
        assertEquals(Arrays.asList("W Radio"), labels(results));
        // The back button removes the last character, so both apps come back.
        click(home.findViewById(R.id.ges_back));
        assertEquals(Arrays.asList("W Radio", "Wallet"), labels(results));

        // A locked home lets no result be dragged to the dock.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("HOMELOCKED", true).commit();
        longPress(home, cell(results, "Wallet"));
        assertEquals(home.getString(R.string.home_locked_unlock_for_dock), message(home));
        // The drop button stays hidden, so a locked home leaves no target to drag to.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.remove_or_uninstall).getVisibility());
        tap(results, "Wallet");
        // Tapping still launches, so the lock only blocks dragging.
        assertEquals("org.example.wallet/org.example.wallet.Main", shadowOf(home).getNextStartedActivity().getComponent().flattenToString());
    }

    @Test
    public void contactModeFindsAContactAndCallsItOnceCallingIsAllowed() throws Exception {
        // The fake provider answers queries made under the contacts authority.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HomeActivity home = StartLauncher.startHome();
        String[] contacts = {Manifest.permission.READ_CONTACTS}, call = {Manifest.permission.CALL_PHONE};
        int[] granted = {PackageManager.PERMISSION_GRANTED}, refused = {PackageManager.PERMISSION_DENIED};

        // A double tap asks for READ_CONTACTS; the grant is reported back with request code 100,
        // after which contact mode shows.
        Touch.doubleTap(home, 360, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(contacts);
        home.onRequestPermissionsResult(100, contacts, granted);
        assertEquals(View.VISIBLE, home.findViewById(R.id.contact_mode).getVisibility());

        drawW(home);
        GridView results = (GridView) home.findViewById(R.id.mainGridView);
        // The drawn "w" becomes the query "w%", so the provider returns Walter and Wendy.
        assertEquals(Arrays.asList("Walter", "Wendy"), labels(results));

        // Calling refused: nothing is called and the user is told how to allow it.
        tap(results, "Walter");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The call permission uses request code 200; a refusal starts no call and shows a dialog
        // instead.
        home.onRequestPermissionsResult(200, call, refused);
        assertFalse(started(home).contains(Intent.ACTION_CALL));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        tap(results, "Walter");
        shadowOf(home.getApplication()).grantPermissions(call);
        home.onRequestPermissionsResult(200, call, granted);
        Intent dial = shadowOf(home).getNextStartedActivity();
        // The call uses the number exactly as stored, blank included.
        assertEquals(Intent.ACTION_CALL + " tel:555 0100", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void dockLaunchesTakesMovesAndLosesAppsUnlessHomeIsLocked() throws Exception {
        HomeActivity home = openList();
        // Slot 2 holds the store.
        click(slot(home, 2));
        assertEquals("com.android.vending", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        // A list app pressed and moved is dragged onto the store's slot, whose app steps aside to
        // the nearest free slot; a finger that trembles within the slop leaves it selected.
        press(home, cell(page(home), "Mail"), 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.dragop).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.remove_or_uninstall).getVisibility());
        pressAndMove(home, cell(page(home), "Mail"));
        drop(home, slot(home, 2));
        // Row ids run one above the slot index: Mail dropped on slot 2 becomes quick3, and the
        // store moves to slot 1 as quick2.
        assertEquals(Arrays.asList("quick2 com.android.vending com.android.vending.AssetBrowserActivity",
                "quick3 org.example.mail org.example.mail.Main"), rows("ViewDB", "SELECT * FROM quick ORDER BY id"));
        assertEquals(Arrays.asList("Store", "Mail"), Arrays.asList(slotLabel(home, 1), slotLabel(home, 2)));

        // A slot held and dragged moves to another slot, or onto the drop button and away.
        longPress(home, slot(home, 2));
        // Mail moves from slot 2 to slot 4 (quick5), and the store is then dropped onto the drop
        // button and removed.
        drop(home, slot(home, 4));
        longPress(home, slot(home, 1));
        drop(home, home.findViewById(R.id.remove_or_uninstall));
        assertEquals(Arrays.asList("quick5 org.example.mail org.example.mail.Main"), rows("ViewDB", "SELECT * FROM quick"));
        assertEquals(Arrays.asList("", "", "Mail"), Arrays.asList(slotLabel(home, 1), slotLabel(home, 2), slotLabel(home, 4)));

        // A locked home keeps its dock.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("HOMELOCKED", true).commit();
        longPress(home, slot(home, 4));
        assertEquals(home.getString(R.string.home_locked_unlock_for_dock), message(home));
        pressAndMove(home, cell(page(home), "Maps"));
        drop(home, slot(home, 0));
        // With HOMELOCKED set, neither the held slot nor the dragged Maps changes the dock rows.
        assertEquals(Arrays.asList("quick5 org.example.mail org.example.mail.Main"), rows("ViewDB", "SELECT * FROM quick"));
        assertEquals("Mail", slotLabel(home, 4));
    }

    @Test
    public void selectedOrDraggedAppsAreUninstalledShownHiddenOrFiled() throws Exception {
        HomeActivity home = openList();
        TextView count = (TextView) home.findViewById(R.id.selected_text);

        longPress(home, cell(page(home), "Mail"));
        tap(page(home), "Maps");
        // The long press starts the selection with Mail, and the tap adds Maps, giving a count of
        // 2.
        assertEquals("2", count.getText().toString());
        click(home.findViewById(R.id.uninstall_img));
        List<String> deletes = new ArrayList<>();
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) deletes.add(i.getAction() + " " + i.getData());
        // The delete intents are sorted, so their order of starting does not matter.
        Collections.sort(deletes);
        assertEquals(Arrays.asList(Intent.ACTION_DELETE + " package:org.example.mail", Intent.ACTION_DELETE + " package:org.example.maps"), deletes);
        // The selection bar closes after uninstalling.
        assertEquals(View.GONE, home.findViewById(R.id.dragop).getVisibility());

        longPress(home, cell(page(home), "Clock"));
        click(home.findViewById(R.id.infoi));
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:org.example.clock", info.getAction() + " " + info.getData());

        longPress(home, cell(page(home), "Music"));
        click(home.findViewById(R.id.hided_img));
        Intent hide = shadowOf(home).getNextStartedActivity();
        assertEquals(hided.class.getName(), hide.getComponent().getClassName());
        assertTrue(hide.getBooleanExtra("TOHIDE", false));
        // The apps to hide are passed through AppData.appsToHide, not through the intent.
        assertEquals("Music", AppData.appsToHide.get(0).displayName);

        // An app dragged onto the drop button opens the side bar, whose actions act on it.
        pressAndMove(home, cell(page(home), "Camera"));
        drop(home, home.findViewById(R.id.remove_or_uninstall));
        assertEquals(View.VISIBLE, home.findViewById(R.id.drag_n_drop_option_view).getVisibility());
        click(home.findViewById(R.id.info_drag));
        assertEquals("package:org.example.camera", shadowOf(home).getNextStartedActivity().getData().toString());
        pressAndMove(home, cell(page(home), "Gallery"));
        drop(home, home.findViewById(R.id.remove_or_uninstall));
        click(home.findViewById(R.id.folder_drag));
        ListView picker = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.multiple_list_dialog_listview);
        // Row 0 of the folder picker always offers to make a new folder.
        assertEquals(home.getString(R.string.create_new_folder), picker.getAdapter().getItem(0));
    }

    @Test
    public void foldersAreMadeFilledOpenedRenamedEmptiedAndDeleted() throws Exception {
        HomeActivity home = openList();

        longPress(home, cell(page(home), "Mail"));
        tap(page(home), "Maps");
        click(home.findViewById(R.id.folder_img));
        Screens.choose(0);
        // A name with "/" is refused and the dialog shows folder_name_rule; the next typeName
        // works on the dialog that is then latest.
        typeName("Work/Play");
        assertEquals(home.getString(R.string.folder_name_rule),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name_alert_msg)).getText().toString());
        typeName("Work");
        // The first folder gets id 1, and both selected apps are filed under it.
        assertEquals(Arrays.asList("1 Work"), rows("FlDB", "SELECT * FROM folder"));
        assertEquals(Arrays.asList("1 org.example.mail org.example.mail.Main", "1 org.example.maps org.example.maps.Main"),
                rows("FlDB", "SELECT * FROM folderapps"));
        // The folder comes first on the page with an icon, and its apps no longer appear there.
        assertEquals("Work", labels(page(home)).get(0));
        assertTrue(((ImageView) cell(page(home), "Work").findViewById(R.id.item_app_icon)).getDrawable() != null);
        assertFalse(labels(page(home)).contains("Mail"));

        // Another app joins through the folder picker.
        longPress(home, cell(page(home), "Clock"));
        click(home.findViewById(R.id.folder_img));
        // Existing folders follow the create row, so Work is at row 1.
        assertEquals("Work", ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.multiple_list_dialog_listview)).getAdapter().getItem(1));
        Screens.choose(1);
        assertEquals(3, rows("FlDB", "SELECT * FROM folderapps").size());

        tap(page(home), "Work");
        GridView folder = (GridView) home.findViewById(R.id.folder_grid);
        assertEquals(Arrays.asList("Clock", "Mail", "Maps"), labels(folder));
        // A long press on the open folder's name asks for a new name.
        longPress(home, home.findViewById(R.id.folder_name));
        typeName("Jobs");
        assertEquals(Arrays.asList("1 Jobs"), rows("FlDB", "SELECT * FROM folder"));

        folder = (GridView) home.findViewById(R.id.folder_grid); // the folder is shown afresh
        longPress(home, cell(folder, "Clock"));
        // removefolderi takes the selected Clock out of the folder, leaving two rows.
        click(home.findViewById(R.id.removefolderi));
        assertEquals(2, rows("FlDB", "SELECT * FROM folderapps").size());
        tap(folder, "Mail");
        assertEquals("org.example.mail", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        home.onBackPressed();
        // Back closes the folder view, so its grid is gone.
        assertNull(home.findViewById(R.id.folder_grid));

        longPress(home, cell(page(home), "Jobs"));
        click(home.findViewById(R.id.uninstall_img));
        // Uninstalling a selected folder deletes its folder rows and puts its apps back on the
        // page.
        assertEquals(Arrays.asList(), rows("FlDB", "SELECT * FROM folder"));
        assertEquals(Arrays.asList(), rows("FlDB", "SELECT * FROM folderapps"));
        assertTrue(labels(page(home)).contains("Mail"));
    }

    @Test
    public void optionsMenuStartsItsScreensAndTheListTitleTakesAPickedColour() throws Exception {
        HomeActivity home = openList();
        String[] screens = {SettingsActivity.class.getName(), hided.class.getName(), LockActivity.class.getName(),
                GLsettings.class.getName(), HelpHelper.class.getName()};
        // Options-menu rows 0 to 4 start these screens in order; row 3 also carries which =
        // "app_drawer".
        for (int row = 0; row < screens.length; row++) {
            Intent screen = Screens.homeMenu(home, row);
            assertEquals(screens[row], screen.getComponent().getClassName());
            if (row == 3) assertEquals("app_drawer", screen.getStringExtra("which"));
        }

        longPress(home, home.findViewById(R.id.apps_picker));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
        // A touch at the left edge and bottom of the saturation/brightness square, which the test
        // expects to give opaque black.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, square.getHeight(), 0));
        click(picker.findViewById(R.id.txt_clr_picker_ok));
        assertEquals(0xFF000000, PreferenceManager.getDefaultSharedPreferences(home).getInt("APPSCOLR", 0));
        // The title takes the picked colour at once, and the colour is also stored as APPSCOLR.
        assertEquals(0xFF000000, ((TextView) home.findViewById(R.id.apps_picker)).getCurrentTextColor());
    }

    @Test
    public void menuBarToggleActionHidesAndShowsTheListMenuBar() throws Exception {
        HomeActivity home = StartLauncher.startHome();
        // The user chose the toggle for a swipe down in the swipe settings.
        home.openOrCreateDatabase("SwipeDB", 0, null).execSQL("INSERT INTO swipe VALUES(?,?,?)",
                new Object[]{"swipedown", "g.app.gl.al", "g.app.gl.al.TOGGLEMENUBAR"});
        View menuBar = home.findViewById(R.id.apps_picker_host);

        // A downward swipe runs the toggle, setting SHOWMENUBAR to false and hiding the bar; a
        // second swipe shows it again.
        StartLauncher.swipe(home, 360, 300, 360, 900);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("SHOWMENUBAR", true));
        assertEquals(View.GONE, menuBar.getVisibility());
        StartLauncher.swipe(home, 360, 300, 360, 900);
        assertEquals(View.VISIBLE, menuBar.getVisibility());
    }
}
