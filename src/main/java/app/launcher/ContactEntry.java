/*
 * Mutable record for one contact match; queryContacts fills name, number and source, and id starts
 * at -1.
 */
package app.launcher;

import android.graphics.drawable.Drawable;

public class ContactEntry {

    public int id = -1;
    public String name;
    public String number;
    public String source;

    public String displayName;
    public Drawable icon;
    public boolean hidden;
    public int position;
    public Drawable appIcon;
    public boolean selected;

}
