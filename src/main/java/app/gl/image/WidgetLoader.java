/*
 * Builds launcher entries for packages that publish app widgets, taking the provider list from
 * AppWidgetManager and each package's label and icon from PackageManager. Each entry holds the
 * package name in number and "Widgets" in source. getWidgets lists every provider package once,
 * together with an entry for this app, sorted by name. getWidgetsForPackage builds a single entry
 * for one given package. Both use the same chain of label and icon fallbacks.
 */
package app.gl.image;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.launcher.ContactEntry;
import app.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetLoader {
    public static List<ContactEntry> getWidgets(Context context) {

        PackageManager pm = context.getPackageManager();
        AppWidgetManager wm = AppWidgetManager.getInstance(context);

        List<ContactEntry> entries = new ArrayList<>();
        // This app's entry is added first, and its package is seeded into done below, so this
        // app's own providers are not listed a second time.
        ContactEntry ownEntry = new ContactEntry();
        ownEntry.number = context.getPackageName();
        ownEntry.source = "Widgets";
        ownEntry.icon = new CalendarIconLoader(context).getDrawable2(R.mipmap.ic_launcher);
        ownEntry.displayName = "AUG L Clock Widgets";
        entries.add(ownEntry);
        boolean APICompat;
        // APICompat is true from API 21 up, where AppWidgetProviderInfo.loadLabel exists. Older
        // releases fall back to the public label field.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            APICompat = true;
        } else
            APICompat = false;
        List<AppWidgetProviderInfo> widgets = new ArrayList<>();
        try {
            widgets = wm.getInstalledProviders();
        } catch (Exception e) {
            // This early return skips the sort, but the list then holds only this app's entry.
            return entries;
        }
        if (widgets.size() < 1) {
            return entries;
        } else {
            List<String> done = new ArrayList<>();
            done.add(ownEntry.number);
            List<String> errors = new ArrayList<>();
            // A package with several providers produces an entry for each provider, but only the
            // first one reaches the list, through the done check.
            for (AppWidgetProviderInfo widget : widgets) {
                String pkgName = widget.provider.getPackageName();
                ContactEntry entry = new ContactEntry();
                entry.number = pkgName;
                entry.source = "Widgets";
                String appName = null;
                Drawable icon = null;
                // Set once the package's own icon resource was read, even if it gave null
                boolean iconLoaded = false;
                // If getPackageInfo throws, appName stays null and iconLoaded stays false, so both
                // fallbacks below run.
                try {
                    PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                    ApplicationInfo ai = pi.applicationInfo;
                    appName = ai.loadLabel(pm).toString();
                    try {
                        icon = pm.getDrawable(pkgName, ai.icon, ai);
                        iconLoaded = true;
                    } catch (Exception e) {
                    }
                } catch (Exception e1) {
                }
                // NameNotFoundException means the package is gone. It is recorded in errors and
                // the provider is skipped. Any other failure uses the default activity icon.
                if (!iconLoaded)
                    try {
                        icon = pm.getApplicationIcon(pkgName);
                    } catch (PackageManager.NameNotFoundException e) {
                        errors.add(pkgName);
                        continue;
                    } catch (Exception e) {
                        icon = pm.getDefaultActivityIcon();
                    }

                if (appName == null)
                    if (APICompat)
                        appName = widget.loadLabel(pm);
                    else
                        appName = widget.label;

                if (icon == null)
                    icon = pm.getDefaultActivityIcon();

                entry.displayName = appName;
                entry.icon = icon;
                if (!done.contains(pkgName)) {
                    entries.add(entry);
                    done.add(pkgName);
                }
            }
            // Drops any listed entry whose package later hit NameNotFoundException, including one
            // added earlier by another provider of that package.
            List<ContactEntry> bads = new ArrayList<>();
            for (ContactEntry e : entries) {
                if (errors.contains(e.number))
                    bads.add(e);
            }
            entries.removeAll(bads);
        }
        // The names are compared ignoring case, so "alarm" sorts before "Clock" even though 'C'
        // comes before 'a' in plain string order.
        Collections.sort(entries, new Comparator<ContactEntry>() {
            @Override
            public int compare(ContactEntry lhs, ContactEntry rhs) {
                return lhs.displayName.compareToIgnoreCase(rhs.displayName);
            }
        });
        return entries;
    }

    /**
     * Returns null if the provider query throws, if it returns nothing, or if no provider belongs
     * to pack. Otherwise it returns a list with one entry, built from the first matching provider
     * that resolves. If every matching provider throws NameNotFoundException, the list created at
     * 135 comes back empty, not null.
     */
    public static List<ContactEntry> getWidgetsForPackage(Context context, String pack) {
        PackageManager pm = context.getPackageManager();
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        boolean APICompat;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            APICompat = true;
        } else
            APICompat = false;
        List<AppWidgetProviderInfo> widgets = new ArrayList<>();
        try {
            widgets = wm.getInstalledProviders();
        } catch (Exception e) {
            return null;
        }
        if (widgets.size() < 1) {
            return null;
        } else {
            List<ContactEntry> entries = null;
            for (AppWidgetProviderInfo widget : widgets) {
                String pkgName = widget.provider.getPackageName();
                if(!pkgName.equals(pack))
                    continue;
                entries = new ArrayList<>();
                ContactEntry entry = new ContactEntry();
                entry.number = pkgName;
                entry.source = "Widgets";
                String appName = null;
                Drawable icon = null;
                // Set once the package's own icon resource was read, even if it gave null
                boolean iconLoaded = false;
                try {
                    PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                    ApplicationInfo ai = pi.applicationInfo;
                    appName = ai.loadLabel(pm).toString();
                    try {
                        icon = pm.getDrawable(pkgName, ai.icon, ai);
                        iconLoaded = true;
                    } catch (Exception e) {
                    }
                } catch (Exception e1) {
                }
                if (!iconLoaded)
                    try {
                        icon = pm.getApplicationIcon(pkgName);
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    } catch (Exception e) {
                        icon = pm.getDefaultActivityIcon();
                    }

                if (appName == null)
                    if (APICompat)
                        appName = widget.loadLabel(pm);
                    else
                        appName = widget.label;

                // Unlike getWidgets, a null icon is kept here with no default substituted.
                entry.displayName = appName;
                entry.icon = icon;
                entries.add(entry);
                break;
            }
            return entries;
        }
    }
}
