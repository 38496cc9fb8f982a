/*
 * Loads the gesture library file, lists its entry names sorted with a thumbnail for each, and
 * turns every drawn gesture into a saved entry whose name encodes the target. A drawing opens a
 * choice of kind, which opens a second dialog (word, app, shortcut maker or action), and
 * onItemSelected routes each answer by its mode string. The fields pendingGesture, found,
 * actionLabels and shortcutPackage carry state from one dialog to the next, so each step reads
 * what the step before it stored. Deletion goes through a yes/no dialog whose answer arrives in
 * onResult.
 */
package app.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import g.app.gl.al.preference.Swipe_pref;

/**
 * The gesture list. It shows the gestures of the home screen's library (the geshome file in the
 * external files folder), saves a gesture drawn on the pad under a name that
 * HomeActivity.handleLaunchCommand reads, and deletes a gesture that is tapped.
 */
public class geshome extends Activity implements GestureOverlayView.OnGesturePerformedListener,
        ChoiceDialog.Listener, YesNoDialog.DialogResultListener {

    /**
     * Request code that lets onActivityResult tell the shortcut maker's answer apart from any
     * other result.
     */
    private static final int SHORTCUT_REQUEST = 113;
    /**
     * Quick toggles run by QuickActionHandler.execute, saved as "/EvnT?!/torch/EvnTAct?!/toggle/Evntend!/",
     * and the call, saved with the name to call in place of the mode.
     */
    private static final String[] TOGGLES = {"torch", "wifi", "data", "bluetooth", "hotspot", "call"};
    /**
     * Parallel to TOGGLES by index; "call" must stay last, because the save_action case treats
     * index TOGGLES.length - 1 as the call.
     */
    private static final int[] TOGGLE_LABELS = {R.string.geshome_torch, R.string.geshome_wifi,
            R.string.geshome_data, R.string.geshome_bluetooth, R.string.geshome_hotspot, R.string.geshome_call};

    private GestureLibrary library;
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int gestureColor;
    /**
     * The drawn gesture waiting for a kind and name; save adds whatever is stored here.
     */
    private Gesture pendingGesture;
    /**
     * Last activity query, sorted in the same order as the labels shown, so a dialog index maps
     * straight back to an entry.
     */
    private List<ResolveInfo> found;
    private String[] actionLabels;
    /**
     * Package of the chosen shortcut maker, kept across startActivityForResult because
     * onActivityResult builds the saved name from it.
     */
    private String shortcutPackage;
    /**
     * Name awaiting delete confirmation; onResult always clears it.
     */
    private String toDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme 0 picks the light style; the theme is set before super.onCreate and setContentView
        // so that the inflated views use it.
        boolean light = HomeActivity.prefs.getInt("THEME", 0) == 0;
        setTheme(light ? R.style.AppThemeforPrefW : R.style.AppThemeforPrefB);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geshome_main);
        setupActionBar();
        // Black strokes on the light theme and white on the dark one, used for both the list
        // thumbnails and the save preview.
        gestureColor = light ? Color.BLACK : Color.WHITE;

        library = GestureLibraries.fromFile(getExternalFilesDir(null) + "/geshome");
        // Reads the existing gestures into memory; later edits only reach the file when save is
        // called.
        library.load();

        ((GestureOverlayView) findViewById(R.id.geshome_pad)).addOnGesturePerformedListener(this);
        ListView list = (ListView) findViewById(R.id.geshome_list);
        final int size = dpToPx(48);
        // Backed directly by the names list, so showGestures changes that list and then notifies
        // the adapter.
        adapter = new ArrayAdapter<String>(this, R.layout.geshome_item, R.id.geshome_item_name, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                String name = names.get(position);
                ((TextView) view.findViewById(R.id.geshome_item_name)).setText(label(name));
                ((ImageView) view.findViewById(R.id.geshome_item_img))
                        .setImageBitmap(library.getGestures(name).get(0).toBitmap(size, size, dpToPx(4), gestureColor));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap does not delete at once: it remembers the name and asks for confirmation,
                // and the answer comes back in onResult.
                toDelete = names.get(position);
                new YesNoDialog(geshome.this, geshome.this, getString(R.string.delete), label(toDelete),
                        "delete_gesture", HomeActivity.prefs).show();
            }
        });
        showGestures();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View v = getLayoutInflater().inflate(R.layout.titleview, null);
            ((TextView) v.findViewById(R.id.title)).setText(getTitle());
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(0xFFFF8000));
            actionBar.setCustomView(v);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int dpToPx(int dp) {
        // Converts through the display density and truncates; at density 2.0, 48dp gives 96px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void showGestures() {
        names.clear();
        names.addAll(library.getGestureEntries());
        // Plain String order, so upper-case names sort before lower-case ones; list positions
        // index this sorted list on click.
        Collections.sort(names);
        adapter.notifyDataSetChanged();
    }

    /**
     * The readable part of a name: the command and its mode of a toggle, else the text before
     * the first " /" marker (the word, label or search text).
     */
    private static String label(String name) {
        // Toggle and call names: "/EvnT?!/torch/EvnTAct?!/toggle/Evntend!/" takes the text after
        // the 8-character prefix up to the action marker ("torch"), then the text after the
        // 11-character marker up to the end marker ("toggle"), giving "torch toggle".
        if (name.startsWith("/EvnT?!/") && name.contains("/EvnTAct?!/") && name.contains("/Evntend!/")) {
            return name.substring(8, name.indexOf("/EvnTAct?!/")) + " "
                    + name.substring(name.indexOf("/EvnTAct?!/") + 11, name.indexOf("/Evntend!/"));
        }
        // App, shortcut and action names start with their label and then " /", so "Maps /OnApp?!/
        // ..." shows "Maps"; a search word has no "/" at all and is shown whole.
        int end = name.indexOf(" /");
        return end < 0 ? name : name.substring(0, end);
    }

    private void save(String name) {
        // addGesture adds to any gestures already under the same name, so a repeated name still
        // shows as one row.
        library.addGesture(name, pendingGesture);
        // A failed save leaves the gesture in memory only; the toast warns of that and the list
        // still refreshes.
        if (!library.save()) {
            Toast.makeText(this, R.string.mount_media_if_not_mounted_and_restart_for_save_ges, Toast.LENGTH_LONG).show();
        }
        showGestures();
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        pendingGesture = gesture;
        // Positions 0 to 3 here are the cases of the save_gesture branch in onItemSelected, and
        // the icons array is parallel to this one.
        String[] kinds = {getString(R.string.search_for_ges), getString(R.string.app),
                getString(R.string.swipe_pref_shortcut), getString(R.string.swipe_pref_action)};
        int[] icons = {R.drawable.ic_gesture_black_24dp, R.drawable.ic_allapps_pref,
                R.drawable.ic_more_horiz_black_24dp, R.drawable.ic_touch_app_black_18dp};
        int size = dpToPx(96);
        new ChoiceDialog(this, this, kinds, icons, gesture.toBitmap(size, size, dpToPx(8), gestureColor), "save_gesture").show();
    }

    private void choose(String[] labels, String mode) {
        // The mode string is what routes the pick back to the matching case in onItemSelected.
        new ChoiceDialog(this, this, labels, HomeActivity.prefs, 0, mode).show();
    }

    /**
     * Lists the activities that answer the intent, by name, for the next choice.
     */
    private void chooseActivity(Intent intent, String mode) {
        PackageManager pm = getPackageManager();
        found = pm.queryIntentActivities(intent, 0);
        // With no matching activity no dialog opens, and the drawn gesture is never saved.
        if (found.isEmpty()) return;
        // Sorting found itself, before the labels are built, keeps label i and found.get(i) as the
        // same activity.
        Collections.sort(found, new ResolveInfo.DisplayNameComparator(pm));
        String[] labels = new String[found.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = found.get(i).loadLabel(pm).toString();
        choose(labels, mode);
    }

    /**
     * Saves the typed word between prefix and suffix: a search text, or the name a call gesture
     * calls.
     */
    private void askWord(int title, final String prefix, final String suffix) {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this, HomeActivity.prefs.getInt("DALERTTHEME", 5))
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.alert_dia_name_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A word with "/" would break the markers HomeActivity reads.
                        String word = input.getText().toString().trim().toLowerCase();
                        // The word is trimmed and lower-cased; an empty word saves nothing.
                        if (!word.isEmpty() && !word.contains("/")) save(prefix + word + suffix);
                    }
                })
                .setNegativeButton(R.string.alert_dia_name_cancel, null)
                .show();
    }

    @Override
    public void onItemSelected(ChoiceDialog dialog, int index, String mode) {
        switch (mode) {
            case "save_gesture":
                switch (index) {
                    case 0:
                        askWord(R.string.search_for_ges, "", "");
                        break;
                    case 1:
                        chooseActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "save_app");
                        break;
                    case 2:
                        chooseActivity(new Intent(Intent.ACTION_CREATE_SHORTCUT), "save_shortcut");
                        break;
                    case 3:
                        // Toggles come first and then the Swipe_pref actions; with six toggles,
                        // index 6 picks Swipe_pref.ACTIONS[0].
                        actionLabels = new String[TOGGLES.length + Swipe_pref.ACTIONS.length];
                        for (int i = 0; i < TOGGLES.length; i++) actionLabels[i] = getString(TOGGLE_LABELS[i]);
                        for (int i = 0; i < Swipe_pref.ACTIONS.length; i++)
                            actionLabels[TOGGLES.length + i] = getString(Swipe_pref.ACTION_LABELS[i]);
                        choose(actionLabels, "save_action");
                        break;
                }
                break;
            case "save_app": {
                ActivityInfo ai = found.get(index).activityInfo;
                String appLabel = found.get(index).loadLabel(getPackageManager()).toString();
                // Saved as "label /OnApp?!/ label[!na]package[!cln]class"; label() shows only the
                // text before " /".
                save(appLabel + " /OnApp?!/ " + appLabel + "[!na]" + ai.packageName + "[!cln]" + ai.name);
                break;
            }
            case "save_shortcut": {
                // The shortcut maker answers in onActivityResult.
                ActivityInfo ai = found.get(index).activityInfo;
                shortcutPackage = ai.packageName;
                startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT)
                        .setComponent(new ComponentName(ai.packageName, ai.name)), SHORTCUT_REQUEST);
                break;
            }
            case "save_action":
                // With six toggles, index 5 is the call, which needs a typed name rather than a
                // fixed mode.
                if (index == TOGGLES.length - 1) {
                    // The call asks for the name it calls.
                    askWord(R.string.geshome_call, "/EvnT?!/call/EvnTAct?!/", "/Evntend!/");
                } else if (index < TOGGLES.length) {
                    save("/EvnT?!/" + TOGGLES[index] + "/EvnTAct?!/toggle/Evntend!/");
                } else {
                    // Swipe actions are saved with this app's package and the action string, under
                    // the label the user picked.
                    save(actionLabels[index] + " /OnAUG?!/ [!na]" + getPackageName() + "[!cln]"
                            + Swipe_pref.ACTIONS[index - TOGGLES.length]);
                }
                break;
        }
    }

    @Override
    public void onCancel(ChoiceDialog dialog) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled maker and an empty result.
        if (requestCode != SHORTCUT_REQUEST || resultCode != RESULT_OK || data == null) return;
        Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (shortcutIntent == null || name == null) {
            Toast.makeText(this, R.string.cant_select_sh, Toast.LENGTH_SHORT).show();
            return;
        }
        // toUri(0) turns the shortcut's intent into text so it can sit in the gesture name after
        // the maker's package.
        save(name + " /OnShortcut?![!na]" + shortcutPackage + "[!cln]" + shortcutIntent.toUri(0));
    }

    @Override
    public void onResult(YesNoDialog dialog, boolean result, String action) {
        // A "no" answer only clears toDelete; removeEntry drops every gesture stored under the
        // name.
        if (result && toDelete != null) {
            library.removeEntry(toDelete);
            library.save();
            showGestures();
        }
        toDelete = null;
    }
}
