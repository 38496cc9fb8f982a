/*
 * Loads an installed icon pack's appfilter definition and uses it to replace the icons of launcher
 * entries with the pack's drawables, or with icons composed from the pack's back, mask and upon
 * layers. The constructor runs init, which resolves the pack's Resources and then loadIconPack,
 * which parses the XML into componentIcons, the three layer lists and the scale factor.
 * computeScale then turns the scale into a pixel size and centering offset. applyIcon is then
 * applied to favorites and, unless AppData.showAll is set, to hidden apps. On a missing pack or a
 * parse failure, the preferences are reset to the default package.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class IconPackLoader
{
    private String packageName;
    
    private Resources resources;
    
    private PackageManager packageManager;
    
    /**
     * Maps the component string from appfilter to a drawable name, or to "/" followed by a
     * calendar prefix; it stays null when no pack is loaded, which makes applyIcon a no-op.
     */
    private HashMap<String, String> componentIcons;

    /**
     * Each layer list holds icon-size bitmaps; composeIcon picks one at random per icon, so a pack
     * with several backs can vary between apps.
     */
    private List<Bitmap> backBitmaps = null;
     
    private List<Bitmap> maskBitmaps = null;
    
    private List<Bitmap> uponBitmaps = null;
    
    /**
     * These tag and attribute names must stay final with literal initializers, because
     * loadIconPack uses them as case labels in a String switch, which needs compile-time
     * constants.
     */
    private final String tagIconBack = "iconback";
    
    private final String tagIconUpon = "iconupon";
     
    private final String tagIconMask = "iconmask";

    private final String tagScale = "scale";
    
    private final String attrFactor = "factor";
    
    private final String tagCalendar = "calendar";
    
    private final String attrPrefix = "prefix";
    
    private final String tagItem = "item";
    
    private final String attrComponent = "component";
    
    private final String attrDrawable = "drawable";
    
    /**
     * The offsets and scaledSize are only valid after computeScale has run, and composeIcon reads
     * them directly.
     */
    private int offsetX;
    
    private int offsetY;
    
    private int scaledSize;
    
    /**
     * This is the fraction of AppData.iconSize that the app's own icon occupies inside a composed
     * icon; 0.75 applies unless the pack supplies a scale factor.
     */
    private float scale = 0.75f;
    
    private boolean hasCustomScale = false;
    
    IconPackLoader(Context ctx) {
        init(ctx);
    }
    
    /**
     * Builds an icon of AppData.iconSize pixels square, drawing the back layer, then the scaled
     * icon (masked if a mask exists), then the upon layer.
     */
    private Drawable composeIcon(Drawable default_drawable) {
        // A non-positive size cannot back a bitmap, so the original drawable is returned as is.
        if (AppData.iconSize <= 0) {return default_drawable;}
        // With no layers and full scale, composing would only redraw the original icon, so it is
        // returned unchanged.
        if (backBitmaps.size() < 1 && uponBitmaps.size() < 1 && maskBitmaps.size() < 1 && scale == 1f) {
            return default_drawable;
        }
        
        Bitmap finalBitmap = Bitmap.createBitmap(AppData.iconSize, AppData.iconSize, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(finalBitmap);
        
        if (backBitmaps.size() > 0) {
            int i = new Random().nextInt(backBitmaps.size());
            Bitmap iback = backBitmaps.get(i);
            if (iback != null) {
                c.drawBitmap(iback, 0f, 0f, null);
            }
        }
        
        // The original icon is first rendered at scaledSize. For example, iconSize 192 and scale
        // 0.75 give a 144-pixel square that is later placed at offset 24 on both axes.
        if (scaledSize > 0) {
            Bitmap bm = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_4444);
            Canvas bm_c = new Canvas(bm);
            default_drawable.setBounds(0, 0, scaledSize, scaledSize);
            default_drawable.draw(bm_c);
            bm_c.save();
            
            if (maskBitmaps.size() > 0) {
                int i = new Random().nextInt(maskBitmaps.size());
                Bitmap imaskb = maskBitmaps.get(i);
                if (imaskb != null) {
                    // The mask is applied on a separate full-size canvas, so DST_OUT removes
                    // pixels only from the placed icon and not from the back layer already drawn
                    // on c.
                    Bitmap mutableMask = Bitmap.createBitmap(AppData.iconSize, AppData.iconSize, Bitmap.Config.ARGB_4444);
                    Canvas maskCanvas = new Canvas(mutableMask);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    maskCanvas.drawBitmap(bm,offsetX,offsetY,null);
                    maskCanvas.save();
                    maskCanvas.restore();
                    // cut the mask shape out of the scaled icon
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    maskCanvas.drawBitmap(imaskb, 0, 0, paint);
                    paint.setXfermode(null);
                    maskCanvas.save();
                    c.drawBitmap(mutableMask, 0f, 0f, null);
                }
            } else {
                c.drawBitmap(bm,offsetX,offsetY,null);
            }
        }
        
        // The upon layer is drawn last so it overlays both the back layer and the icon.
        if (uponBitmaps.size() > 0) {
            
            int i = new Random().nextInt(uponBitmaps.size());
            Bitmap uback = uponBitmaps.get(i);
            if (uback != null) {
                c.drawBitmap(uback, 0f, 0f, null);
            }
            
        }
        
        c.save();
        return new BitmapDrawable(resources,finalBitmap);
    }
    
    
    /**
     * Returns null when the pack has no drawable with that name; callers use that null to fall
     * back to a composed icon.
     */
    private Drawable loadDrawable(String name) {
        Bitmap bm = loadScaledBitmap(name);
        if (bm == null) {return null;}
        return new BitmapDrawable(resources, bm);
    }
    
    private void loadIconPack() {
        // The default package means no pack is selected; componentIcons stays null, so applyIcon
        // later returns at once.
        if (packageName.equals("g.app.gl.al")) {return;}
        componentIcons = new HashMap<>();
        // Returning here leaves an empty map, which also makes applyIcon skip every entry.
        if (AppData.favorites == null) {return;}
        if (AppData.hiddenApps == null) {return;}
        
        XmlPullParser parser = null;
        InputStream inputStream = null;
        try 
        {
            // The compiled res/xml/appfilter resource is preferred; getIdentifier returns 0 when
            // it is absent, and the raw assets file is tried instead. Any failure in either path
            // leaves parser null and ends loading.
            int xmlID = resources.getIdentifier("appfilter", "xml", packageName);
            if (xmlID != 0)
            {
                parser = resources.getXml(xmlID);
            } 
            else
            {
                inputStream = resources.getAssets().open("appfilter.xml");
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8");
            }
        }
        catch (Exception e) {}
        if (parser == null) {return;}

        try
        {
            // This walks the document event by event. Only start tags are inspected, and next()
            // advances past every event type.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG)
                {
                    String tag = parser.getName();
                    switch (tag) {
                        case tagIconBack:
                            // Every attribute value of a layer tag, whatever its name, is treated
                            // as a drawable name; names that do not resolve are skipped.
                            int l = parser.getAttributeCount();
                            if (l > 0) {
                                for (int i = 0; i < l; i++) {
                                    Bitmap bm = getBitmap(parser.getAttributeValue(i));
                                    if (bm != null) {backBitmaps.add(bm);}
                                }
                            }
                            break;
                        case tagIconUpon:
                            int k = parser.getAttributeCount();
                            if (k > 0) {
                                for (int i = 0; i < k; i++) {
                                    Bitmap dm = getBitmap(parser.getAttributeValue(i));
                                    if (dm != null) {uponBitmaps.add(dm);}
                                }
                            }
                            break;
                        case tagIconMask:
                            int m = parser.getAttributeCount();
                            if (m > 0) {
                                for (int i = 0; i < m; i++) {
                                    Bitmap dm = getBitmap(parser.getAttributeValue(i));
                                    if (dm != null) {maskBitmaps.add(dm);}
                                }
                            }
                            break;
                        case tagScale:
                            String factor = parser.getAttributeValue(null, attrFactor);
                            if (!TextUtils.isEmpty(factor)) {
                                try {
                                    // For example, factor "0.8" sets scale to 0.8. An unparsable
                                    // value restores 0.75 and leaves hasCustomScale unchanged.
                                    scale = Float.parseFloat(factor);
                                    hasCustomScale = true;
                                } catch (Exception e) {
                                    scale = 0.75f;
                                }
                            }
                            break;
                        case tagCalendar:
                            String cal_component = parser.getAttributeValue(null, attrComponent);
                            String cal_prefix = parser.getAttributeValue(null, attrPrefix);
                            if (cal_component != null && cal_prefix != null) {
                                // The drawable for day 11 is probed to check that the prefix names
                                // real day-numbered drawables; when it is missing, the calendar
                                // entry is dropped.
                                int cal_resID = resources.getIdentifier(cal_prefix + "11", "drawable", packageName);
                                if (cal_resID != 0) {
                                    // a leading "/" marks a calendar prefix rather than a drawable name
                                    cal_prefix = "/" + cal_prefix;
                                    componentIcons.put(cal_component, cal_prefix);
                                }
                            }
                            break;
                        case tagItem:
                            String component = parser.getAttributeValue(null, attrComponent);
                            String drawable = parser.getAttributeValue(null, attrDrawable);
                            if (component != null && drawable != null) {
                                // The first item for a component wins, unless a later duplicate
                                // names a drawable that actually resolves. In that case the later
                                // one replaces it, even if it replaces a calendar entry.
                                if (!componentIcons.containsKey(component)) {
                                    componentIcons.put(component, drawable);
                                } else {
                                    int resID = resources.getIdentifier(drawable, "drawable", packageName);
                                    if (resID != 0) { 
                                        componentIcons.put(component, drawable);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                parser.next();
            }
            
            // This must run after parsing, because it depends on the layer counts and the final
            // scale, and before the applyIcon loops, because composeIcon reads its results.
            computeScale();
            
            int l = AppData.favorites.size();
            for (int i = 0; i < l; i++) {
                ContactEntry appItem = AppData.favorites.get(i);
                // Entries whose source is the folder marker are skipped, since they are not app
                // components.
                if (!appItem.source.equals("g.glauncher.folder")) {
                    applyIcon(appItem);
                }
            }
            
            if (!AppData.showAll) {
                int m = AppData.hiddenApps.size();
                for (int j = 0; j < m; j++) {
                    ContactEntry shortcut = AppData.hiddenApps.get(j);
                    if (!shortcut.source.equals("g.glauncher.folder")) {
                        applyIcon(shortcut);
                    }
                }
            }
            
           
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or apply failure switches the stored preference back to the default pack,
            // so the next init loads no pack; entries processed before the failure keep their new
            // icons.
            HomeActivity.prefs.edit().putBoolean("ICONPACK",false).putString("ICONPACKPACKAGE", "g.app.gl.al").putString("ICONPACKPACKAGELABEL", "Default").apply();
        }
        // XmlResourceParser needs an explicit close; the assets stream, used only in the fallback
        // path, is closed separately.
        if (parser instanceof XmlResourceParser) {((XmlResourceParser) parser).close();}
        try {if (inputStream != null) {inputStream.close();}} catch (Exception e) {}
    }
    
    private void init(Context ctx) {
        packageManager = null;
        resources = null;
        packageManager = ctx.getPackageManager();
        packageName = HomeActivity.prefs.getString("ICONPACKPACKAGE", "g.app.gl.al");
        try {
            // When the pack is not installed, the preferences are reset and init returns early.
            // The layer lists and componentIcons then stay null, and applyIcon returns before
            // anything reads them.
            resources = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            HomeActivity.prefs.edit().putBoolean("ICONPACK",false).putString("ICONPACKPACKAGE", "g.app.gl.al").putString("ICONPACKPACKAGELABEL", "Default").apply();
            return;
        }

        backBitmaps = null;
        uponBitmaps = null;
        maskBitmaps = null;
        
        // The lists must exist before loadIconPack, which appends to them while parsing.
        backBitmaps = new ArrayList<>();
        maskBitmaps = new ArrayList<>();
        uponBitmaps = new ArrayList<>();
        hasCustomScale = false;
        scale = 0.75f;
        loadIconPack();
    }
    
    @SuppressWarnings( "deprecation" )
    private void applyCalendarIcon(ContactEntry app, String prefix) {
        
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The "/" marker is stripped and the day number appended, so prefix "/cal_" on day 7 loads
        // "cal_7".
        String drawable_toload = prefix.substring(1) + String.valueOf(dayOfMonth);
        Drawable d = loadDrawable(drawable_toload);
        
        if (d != null) {
            // An app not yet in AppData.pinned is appended. One already there is removed and
            // reinserted at the same index, which keeps its position in the list.
            if (!AppData.pinned.contains(app)) {
                app.id = dayOfMonth;
                app.hidden = true;
                app.icon = d;
                AppData.pinned.add(app);
            } else {
                int index = AppData.pinned.indexOf(app);
                if (index >= 0) {
                    AppData.pinned.remove(index);
                    app.id = dayOfMonth;
                    app.hidden = true;
                    app.icon = d;
                    AppData.pinned.add(index, app);
                }
            }
        } else {
            // When the day's drawable is missing, the calendar app still gets a composed icon like
            // any unmatched app.
            Drawable oldDrawable = composeIcon(app.appIcon);
            if (oldDrawable != null) {
                app.icon = oldDrawable;
            }
        }
    }
    
    private Bitmap getBitmap(String drawableName) {
        return loadScaledBitmap(drawableName);
    }
    
    private void computeScale() {
        scale = Math.abs(scale);
        if (hasCustomScale) {
            if (scale == 0f) {
                if (backBitmaps.size() < 1 && uponBitmaps.size() < 1 && maskBitmaps.size() < 1) {
                    scale = 1f;
                }
            }
        } else {
            if (backBitmaps.size() < 1 && uponBitmaps.size() < 1 && maskBitmaps.size() < 1) {
                scale = 1f;
            }
        }
        // The size is truncated to whole pixels, and the remaining space is split evenly; for
        // example, 192 at scale 0.5 gives 96 with an offset of 48.
        scaledSize = (int) (scale * AppData.iconSize);
        offsetX = (AppData.iconSize - scaledSize)/2;
        offsetY = offsetX;
    }
    
    /**
     * Returns null when the pack has no drawable of that name; otherwise renders it onto an
     * AppData.iconSize square bitmap.
     */
    private Bitmap loadScaledBitmap(String drawableName) {
        Bitmap bm = null;
        // A 0 id means the pack has no such drawable, and the method returns null without
        // rendering.
        int id = resources.getIdentifier(drawableName, "drawable", packageName);
        if (id != 0) {
            Drawable drawable = packageManager.getDrawable(packageName, id, null);
            if (drawable == null) {
                return null;
            }

            bm = Bitmap.createBitmap(AppData.iconSize, AppData.iconSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bm);
            // Pack drawables of any intrinsic size are stretched to the square icon size, so
            // layers line up when drawn at 0,0.
            drawable.setBounds(0, 0, AppData.iconSize, AppData.iconSize);
            drawable.draw(canvas);
        }
        return bm;
    }
    
    void applyIcon(ContactEntry app) {
        if (componentIcons == null) {return;}
        if (componentIcons.size() < 1) {return;}
            
        // The key must match the appfilter component attribute text exactly, in the form
        // ComponentInfo{number/source}.
        String component = "ComponentInfo{" + app.number + "/" + app.source + "}";
        Drawable toReturn;
        if (componentIcons.containsKey(component)) {
            String drawableToLoad = componentIcons.get(component);
            // A leading "/" can only come from a calendar tag, so the date-based icon path takes
            // over entirely.
            if (drawableToLoad.startsWith("/")) {
                 applyCalendarIcon(app, drawableToLoad);
                return;
            } else {
                // When the entry is selected and the dynamic-icon preference is on, the pack's own
                // drawable is bypassed and an icon is composed from the app's icon instead.
                if (app.selected && HomeActivity.prefs.getBoolean("SHOULDSHOWDYNAMICICON", false)) {
                    Drawable composed;
                    if ((composed = composeIcon(app.appIcon)) != null) {
                        toReturn = composed;
                    } else {
                        return;
                    }
                } else {
                    Drawable drawable = loadDrawable(drawableToLoad);
                    if (drawable != null) {
                        app.icon = drawable;
                        return;
                    } else {
                        // Removing the entry that does not resolve means later calls for this
                        // component go straight to composition instead of retrying the lookup.
                        componentIcons.remove(component);
                        if ((drawable = composeIcon(app.appIcon)) != null) {
                            toReturn = drawable;
                        } else {
                            return;
                        }
                    }
                }
            }
        } else {
            Drawable drawable;
            if ((drawable = composeIcon(app.appIcon)) != null) {
                toReturn = drawable;
            } else {
                return;
            }
        }
        // app.icon is only replaced when a composed drawable was obtained; a null result leaves
        // the existing icon in place.
        app.icon = toReturn;
    }
}
