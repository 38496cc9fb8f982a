/*
 * Builds the list of widgets that a single package offers, as AppInfoHolder entries that each
 * carry an icon, a label and a provider component. For the launcher's own package it returns two
 * fixed clock entries. For any other package it keeps the installed providers whose package
 * matches aps.number, preferring each provider's preview image over the entry's own icon.
 */
package app.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.gl.image.CalendarIconLoader;

import java.util.ArrayList;
import java.util.List;

class WidgetListBuilder {



    @SuppressWarnings({"deprecation", "ConstantConditions", "Since15"})
    static List<AppInfoHolder> buildWidgetList(ContactEntry aps, Context c) {
        List<AppInfoHolder> l = new ArrayList<>();
        AppInfoHolder ap;
        // The launcher's own package gets two built-in clocks.
        if (aps.number.equals(c.getPackageName())) {
            ap = new AppInfoHolder();
            // Both clock entries use the launcher icon, and their component class names are fixed
            // strings within this package.
            ap.icon = new CalendarIconLoader(c).getDrawable2(R.mipmap.ic_launcher);
            ap.label = "Slide clock";
            ap.component = new ComponentName(c.getPackageName(), "g.app.gl.widgets.SideClockWidget");
            l.add(ap);

            ap = new AppInfoHolder();
            ap.icon = new CalendarIconLoader(c).getDrawable2(R.mipmap.ic_launcher);
            ap.label = "Center clock";
            ap.component = new ComponentName(c.getPackageName(), "g.app.gl.widgets.CenterClockWidget");
            l.add(ap);

            return l;
        }

        String pName = aps.number;
        PackageManager pManager = c.getPackageManager();
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(c);
        // loadLabel is available only from API 21, the first level above KITKAT_WATCH; older
        // versions read the label field instead.
        boolean canLoadLabel = (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH);

        List<AppWidgetProviderInfo> providers = new ArrayList<>();
        try {
            providers = mAppWidgetManager.getInstalledProviders();

        } catch (Exception ignored) {
        }
        // A failed or empty provider lookup returns an empty list.
        if (providers.size() < 1) {
            return l;
        }
        String providerPackage;
        Drawable loadIcon;
        for (AppWidgetProviderInfo aw : providers) {
            providerPackage = aw.provider.getPackageName();
            // Matching entries keep the order in which the manager returned the providers.
            if (pName.equals(providerPackage)) {
                ap = new AppInfoHolder();
                loadIcon = null;

                // previewImage is 0 when the provider declares no preview. A failed load leaves
                // loadIcon null, so the entry falls back to aps.icon.
                if (aw.previewImage > 0) {
                    try {
                        loadIcon = pManager.getDrawable(providerPackage, aw.previewImage, null);

                    } catch (Exception ignored) {
                    }
                }

                if (loadIcon == null) {
                    loadIcon = aps.icon;
                }


                ap.icon = loadIcon;
                ap.label = !canLoadLabel ? aw.label : aw.loadLabel(pManager);
                ap.component = aw.provider;
                l.add(ap);
            }

        }
        return l;

    }
}
