/*
 * Lists this app first as "Default" and then every activity answering the theme intent,
 * preselecting the one whose package is stored in ICONPACKPACKAGE. A pick writes all three keys at
 * once and updates the summary. ICONPACK is true for every entry except the first.
 */
package g.app.gl.al.preference;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.launcher.ChoiceDialog;
import app.launcher.ContactEntry;
import app.launcher.HomeActivity;

/**
 * Chooses the icon pack: the launcher's own icons ("Default", this package) or an installed pack
 * (an app answering org.adw.launcher.THEMES, whose appfilter IconPackLoader reads). Stores
 * ICONPACK, ICONPACKPACKAGELABEL and ICONPACKPACKAGE.
 */
public class IconPackPref extends Preference {

    public IconPackPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The summary comes from the stored label and shows "Default" before any pick has been
        // made.
        setSummary(HomeActivity.prefs.getString("ICONPACKPACKAGELABEL", "Default"));
        return super.onCreateView(parent);
    }

    @Override
    protected void onClick() {
        Context c = getContext();
        PackageManager pm = c.getPackageManager();
        // With no pack stored, current is this package, which matches no theme app, so entry 0
        // stays preselected.
        String current = HomeActivity.prefs.getString("ICONPACKPACKAGE", c.getPackageName());
        final List<ContactEntry> packs = new ArrayList<>();
        ContactEntry own = new ContactEntry();
        own.source = c.getPackageName();
        own.displayName = "Default";
        own.icon = c.getApplicationInfo().loadIcon(pm);
        packs.add(own);
        int selected = 0;
        // Each matching activity becomes its own entry, so a package with two matching activities
        // appears twice.
        for (ResolveInfo info : pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0)) {
            ContactEntry pack = new ContactEntry();
            pack.source = info.activityInfo.packageName;
            pack.displayName = info.loadLabel(pm).toString();
            pack.icon = info.loadIcon(pm);
            // packs.size() before the add is the index this entry will take: the first theme app
            // is at 1, right after the default. If the stored package is no longer installed, 0
            // stays selected.
            if (pack.source.equals(current)) selected = packs.size();
            packs.add(pack);
        }
        new ChoiceDialog(c, new ChoiceDialog.Listener() {
            @Override
            public void onItemSelected(ChoiceDialog dialog, int index, String gesture) {
                ContactEntry pack = packs.get(index);
                // The three keys go into one editor and apply writes them asynchronously; only
                // index 0, the app's own icons, stores ICONPACK as false.
                HomeActivity.prefs.edit().putBoolean("ICONPACK", index != 0)
                        .putString("ICONPACKPACKAGELABEL", pack.displayName)
                        .putString("ICONPACKPACKAGE", pack.source).apply();
                // The summary is set here at once, because onCreateView only reads the stored
                // label when the view is built again.
                setSummary(pack.displayName);
            }

            @Override
            public void onCancel(ChoiceDialog dialog) {
            }
        }, packs, selected, "icon_pack").show();
    }
}
