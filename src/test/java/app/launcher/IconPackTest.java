/*
 * Checks that the launcher uses an icon pack chosen through the ICONPACK and ICONPACKPACKAGE
 * preferences, and that it resets those preferences when the pack is removed or its appfilter
 * fails to parse. installPack fakes a pack package: its Resources answer getIdentifier and getXml
 * from a given appfilter string, and the package manager resolves one drawable id to a red
 * ColorDrawable. Each test sets the preferences before the home screen starts. It then compares an
 * entry's icon with its appIcon; a different object means the pack's icon is shown.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

/** An icon pack chosen in the settings: its icons show, and a removed or broken pack falls back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IconPackTest {

    static final String PACK = "org.example.pack";
    /**
     * These are the ids the fake pack's getIdentifier hands out. Any other name and type yields 0.
     */
    static final int APPFILTER = 0x7f0b0001, MAIL_ICON = 0x7f020001;

    /** Installs a pack whose res/xml/appfilter holds the given text and whose drawable mail_icon is red. */
    static void installPack(final String appfilter) {
        Context context = RuntimeEnvironment.getApplication();
        StartLauncher.install(PACK, "Pack");
        shadowOf(context.getPackageManager()).addDrawableResolution(PACK, MAIL_ICON, new ColorDrawable(0xffff0000));
        Resources own = context.getResources();
        // The fake reuses the app's own assets, metrics and configuration; only the two lookups
        // below differ.
        ShadowPackageManager.resources.put(PACK, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Name and type are concatenated for matching, so "appfilter"/"xml" and
                // "mail_icon"/"drawable" are the only hits. The package argument is ignored.
                return (name + type).equals("appfilterxml") ? APPFILTER : (name + type).equals("mail_icondrawable") ? MAIL_ICON : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    // Every call builds a fresh parser over the same string, so each read starts
                    // at the beginning.
                    final XmlPullParser xml = Xml.newPullParser();
                    xml.setInput(new StringReader(appfilter));
                    // The proxy forwards calls to the pull parser by name. close is answered with
                    // null.
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{XmlResourceParser.class},
                            (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(xml, args));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    static ContactEntry app(String label) {
        // Returns the first AppData.favorites entry with that display name, or null when none
        // matches.
        for (ContactEntry e : AppData.favorites) if (e.displayName.equals(label)) return e;
        return null;
    }

    @Test
    public void packIconsShowAndARemovedPackFallsBackToTheAppsOwnIcons() throws Exception {
        // Only the mail app's component is mapped, so Maps keeps its own icon.
        installPack("<resources><item component=\"ComponentInfo{org.example.mail/org.example.mail.Main}\" drawable=\"mail_icon\"/></resources>");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("ICONPACK", true).putString("ICONPACKPACKAGE", PACK).commit();
        StartLauncher.startHome();
        ContactEntry mail = app("Mail"), maps = app("Maps");
        assertNotSame(mail.appIcon, mail.icon);
        assertSame(maps.appIcon, maps.icon);

        // The package is uninstalled first, so the launcher finds it gone when the removal
        // broadcast arrives.
        PackageChangesTest.uninstall(PACK);
        PackageChangesTest.broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, PACK);
        assertFalse(prefs.getBoolean("ICONPACK", true));
        // The package preference resets to g.app.gl.al and the mail entry goes back to its own
        // icon.
        assertEquals("g.app.gl.al", prefs.getString("ICONPACKPACKAGE", null));
        assertSame(mail.appIcon, mail.icon);
    }

    @Test
    public void aBrokenPackFallsBackToTheDefaults() throws Exception {
        // The appfilter is cut off mid-attribute, so parsing fails while the home screen starts.
        installPack("<resources><item component=");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("ICONPACK", true).putString("ICONPACKPACKAGE", PACK).commit();
        StartLauncher.startHome();
        assertFalse(prefs.getBoolean("ICONPACK", true));
        // The pack label resets to "Default" along with the switch.
        assertEquals("Default", prefs.getString("ICONPACKPACKAGELABEL", null));
        assertSame(app("Mail").appIcon, app("Mail").icon);
    }
}
