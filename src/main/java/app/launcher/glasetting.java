/*
 * Activity that previews and adjusts how one launcher grid looks, with the grid picked by the TYPE
 * intent extra ("view", "viewges", "folder" or "dock"). It lets the user change icon size, label
 * size, text colour, background colour and columns or rows. onCreate measures the usable screen
 * area, then initFromPrefs reads the type's stored values and wires the two seekbars.
 * updateSizeControls limits the sizes to bounds derived from the screen and grid, fills the
 * preview with items and rebuilds the adapter. Each styled cell is recorded in holders so later
 * changes restyle it in place, and needsLayout makes the shared cell layout params be recomputed
 * once per pass. Changes go to HomeActivity.prefs; changed gates size writes, and dirty asks for a
 * refresh on destroy.
 */
package app.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.gl.image.CalendarIconLoader;
import g.app.gl.al.clrpicker.ColourPicker;

import java.util.ArrayList;
import java.util.List;

public class glasetting extends Activity implements ColourPicker.ColourPickerListener {
    /**
     * Largest icon size in pixels; the icon seekbar's max and the base of the icon percentage.
     */
    private int iconMax;
    /**
     * Pixel height of one cell, computed for "view" and "dock" only; labels get whatever the icon
     * leaves of it.
     */
    private int cellHeight;
    /**
     * Largest label text size; the label seekbar's max and the base of the label percentage.
     */
    private int labelMax;
    private int imgHeight;
    private int txtHeight;
    private int txtWidth;
    /**
     * Screen width and height left for the grid after margins and system bars, set in onCreate
     * before anything reads them.
     */
    private int availWidth;
    private int availHeight;
    /**
     * Which grid is being edited; every switch in this class picks preference keys and defaults by
     * it.
     */
    private String type;
    /**
     * Set only when "view" settings are written. onDestroy then asks AppData.eventRouter to
     * refresh.
     */
    private boolean dirty = false;
    private double percent;
    private int percentValue;
    private TextView gridTxt;
    private GridView grid;
    /**
     * 0 or 1; while 1, saveSizePrefs writes the size values. Only onCreate sets it back to 0.
     */
    private int changed = 0;
    private int textSize;
    /**
     * When true, the next cell that gets styled recomputes iconParams and itemParams;
     * applyItemLayout clears it so the rest of that pass reuses them.
     */
    private boolean needsLayout = true;
    /**
     * Rows are only read and stored for "view"; the other types stay at 0 unless the grid dialog
     * returns a value.
     */
    private int rows = 0;
    private int columns = 0;
    private View txtColorView;
    private View bgColorView;
    private SeekBar txtSeekBar;
    private SeekBar imgSeekBar;
    private TextView iconSizeText;
    private TextView labelSizeText;
    /**
     * Chooses which colour onOk stores: true for the grid background, false for the label text.
     */
    private boolean pickingBg;

    private int txtColor;

    /**
     * Both params objects are shared by every preview cell, so one recompute in applyItemLayout
     * resizes them all.
     */
    private ViewGroup.LayoutParams iconParams;
    private LinearLayout.LayoutParams itemParams;

    private List<ContactEntry> items;
    private List<ItemHolder> holders;
    private int gridBgColor;

    /**
     * Converts density-independent pixels to screen pixels with the display's density; at density
     * 2.0, dpToPx(8) gives 16.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Views of one styled preview cell, kept so colour and size changes reach cells that already
     * exist.
     */
    private class ItemHolder {
        ImageView icon;
        RelativeLayout layout;
        TextView label;
    }

    /**
     * Rebuilds the shared params from the current sizes. The icon becomes an imgHeight square and
     * the cell becomes txtWidth wide and imgHeight + txtHeight tall. The 50 passed to the
     * constructor is always replaced by that sum.
     */
    private void applyItemLayout(ImageView icon) {
        iconParams = icon.getLayoutParams();

        itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                50);
        iconParams.height = imgHeight;
        iconParams.width = imgHeight;
        itemParams.width = txtWidth;
        // Folder and gesture cells reserve room for several label lines (4 and 3) measured at the
        // current textSize; other types keep the txtHeight already set.
        if (type.equals("folder")) {
            txtHeight = measureTextHeight() * 4;
        } else if (type.equals("viewges")) {
            txtHeight = measureTextHeight() * 3;
        }
        itemParams.height = imgHeight + txtHeight;

        needsLayout = false;
    }

    /**
     * Preview adapter over items. Only a freshly inflated view is styled, bound and added to
     * holders. A view passed in for reuse is returned unchanged.
     */
    private class GridAdapter extends ArrayAdapter<ContactEntry> {
        private RelativeLayout itemLayout;
        private ImageView icon;
        private TextView label;

        GridAdapter(Context context) {
            super(context, R.layout.list_item, items);
            // A new adapter starts an empty holder list, so restyle methods touch only the cells
            // of the current adapter.
            holders = null;
            holders = new ArrayList<ItemHolder>();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.list_item, null, false);
                icon = (ImageView)view.findViewById(R.id.item_app_icon);
                label = (TextView)view.findViewById(R.id.item_app_label);
                itemLayout = (RelativeLayout) view.findViewById(R.id.list_itemRelativeLayout);
                // The first cell inflated after needsLayout is set takes its own icon params as
                // the base for the shared params.
                if (needsLayout) {
                    applyItemLayout(icon);
                }
                icon.setLayoutParams(iconParams);
                label.setTextSize(textSize);
                label.setTextColor(txtColor);
                itemLayout.setLayoutParams(itemParams);
                // Any failure reading the item or its icon falls back to the launcher icon, and a
                // failing name falls back to the generic app label.
                try {
                    icon.setImageDrawable(items.get(i).icon);
                } catch (Exception e) {
                    icon.setImageResource(R.drawable.ic_launcher1);
                }
                try {
                    label.setText(items.get(i).displayName);
                } catch (Exception e) {
                    label.setText(R.string.app);
                }
                ItemHolder holder = new ItemHolder();
                holder.icon = icon;
                holder.layout = itemLayout;
                holder.label = label;
                holders.add(holder);
            }
            return view;
        }
    }

    /**
     * Replaces the action bar title with a custom view showing the activity title on an orange
     * bar. The up arrow it enables is handled in onOptionsItemSelected.
     */
    private void setupActionBar() {
        ActionBar b = getActionBar();
        if (b != null) {
            LayoutInflater inflator = getLayoutInflater();
            View v = inflator.inflate(R.layout.titleview, null);
            TextView tv = (TextView) v.findViewById(R.id.title);
            //the string to display on the titlebar
            tv.setText(getTitle());
            //set the textview to the action bar
            b.setDisplayShowCustomEnabled(true);
            b.setDisplayShowTitleEnabled(false);
            b.setDisplayHomeAsUpEnabled(true);
            b.setDisplayShowHomeEnabled(false);
            b.setBackgroundDrawable(new ColorDrawable(0xffff8000));
            b.setCustomView(v);
        }
    }
    /**
     * Fills items with exactly cols preview entries. It copies the icon and name of favorites
     * whose source is not a folder, stopping once cols are taken, then pads with placeholder
     * entries. For example, with cols 4 and two non-folder favorites, two placeholders are added.
     */
    private void loadItems(int cols) {
        items = new ArrayList<>();
        for(ContactEntry item : AppData.favorites) {
            if (!item.source.equals("g.glauncher.folder")) {
                ContactEntry entry = new ContactEntry();
                entry.icon = item.icon;
                entry.displayName = item.displayName;
                items.add(entry);
            }
            // Checked after each favorite, so the loop ends as soon as enough entries are
            // collected.
            if (items.size() >= cols) {
                break;
            }
        }
        while (items.size() < cols) {
            ContactEntry item = new ContactEntry();
            item.icon = new CalendarIconLoader(this).getDrawable2(R.drawable.aug_launcher);
            item.displayName = getString(R.string.app);
            items.add(item);
        }
    }

    /**
     * Recolours only the labels recorded in holders; cells made later get txtColor in getView.
     */
    private void updateTextColor() {
        for (ItemHolder holder : holders) {
            holder.label.setTextColor(txtColor);
        }
    }

    /**
     * Setting needsLayout first makes the first holder recompute the shared params with the new
     * imgHeight, and every holder then receives them. If holders is empty, nothing is recomputed
     * here.
     */
    private void updateIconSize() {
        needsLayout = true;
        for (ItemHolder holder : holders) {
            if (needsLayout) {
                applyItemLayout(holder.icon);
            }
            holder.icon.setLayoutParams(iconParams);
            holder.layout.setLayoutParams(itemParams);
        }
    }

    /**
     * Same pattern as updateIconSize, but reapplies textSize. The cell height follows it because
     * folder and gesture labels are measured from it.
     */
    private void updateTextSize() {
        needsLayout = true;
        for (ItemHolder holder : holders) {
            if (needsLayout) {
                applyItemLayout(holder.icon);
            }
            holder.label.setTextSize(textSize);
            holder.layout.setLayoutParams(itemParams);
        }
    }

    /**
     * Applies the column count and a new adapter. Marking needsLayout makes the first new cell
     * rebuild the shared params.
     */
    private void updateGrid() {
        needsLayout = true;
        grid.setNumColumns(columns);
        // Gesture grids are sized to their column count in quarter-width columns. For example,
        // availWidth 1064 and 2 columns give a width of 266 * 2 = 532.
        if (type.equals("viewges")) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) grid.getLayoutParams();
            layoutParams.width = (availWidth / 4) * columns;
            grid.setLayoutParams(layoutParams);
        }
        grid.setAdapter(new GridAdapter(this));
    }

    /**
     * Colour picker callback. It stores the colour under the key for the current type and updates
     * the preview and the colour swatch.
     */
    @Override
    public void onOk(ColourPicker cP, int color) {
        SharedPreferences.Editor editor = HomeActivity.prefs.edit();
        String key;
        // The background branch has no "view" case, so for the drawer nothing is written, yet
        // gridBgColor still takes the new colour.
        if (pickingBg) {
            switch (type) {
                case "folder":
                    key = "FOLDERBACKCLR";
                    editor.putInt(key, color);
                    grid.setBackgroundColor(color);
                    bgColorView.setBackgroundColor(color);
                    break;
                case "dock":
                    key = "DOCKCOLOUR";
                    editor.putInt(key, color);
                    grid.setBackgroundColor(color);
                    bgColorView.setBackgroundColor(color);
                    break;
                case "viewges":
                    key = "HOMEGESBACK";
                    editor.putInt(key, color);
                    grid.setBackgroundColor(color);
                    bgColorView.setBackgroundColor(color);
                    break;
            }
            editor.apply();

            gridBgColor = color;
        } else {
            switch (type) {
                case "folder":
                    key = "FOLDERTXTCLR";
                    editor.putInt(key, color);
                    break;
                case "dock":
                    key = "DOCKTXTCLR";
                    editor.putInt(key, color);
                    break;
                case "viewges":
                    key = "GESTXTCLR";
                    editor.putInt(key, color);
                    break;
                // Only drawer text colour marks the activity dirty. It also sets changed, so the
                // next size save writes the sizes too.
                case "view":
                    key = "TXTCLR";
                    editor.putInt(key, color);
                    changed = 1;
                    dirty = true;
                    break;
            }
            editor.apply();
            txtColorView.setBackgroundColor(color);
            txtColor = color;
            updateTextColor();
        }
    }

    @Override
    public void onCancel(ColourPicker cP) {

    }

    /**
     * Reads the current type's colours, counts and background into fields and views, then runs
     * loadSizes and updateSizeControls. The seekbar listeners are attached only after that, so
     * this first round of setProgress calls does not reach them.
     */
    private void initFromPrefs() {
        switch (type) {
            case "view": {
                // The drawer preview hides the background colour control and gets 8dp side margins
                // instead.
                findViewById(R.id.bk_host).setVisibility(View.GONE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid.getLayoutParams();
                params.leftMargin = dpToPx(8);
                params.rightMargin = dpToPx(8);

                grid.setLayoutParams(params);

                setTitle(getString(R.string.app_drawer_items));

                applyGridBackground();

                rows = HomeActivity.prefs.getInt("ROWNO", 5);
                columns = HomeActivity.prefs.getInt("COLUMNNO", 4);
                txtColor = HomeActivity.prefs.getInt("TXTCLR", Color.BLACK);
                txtColorView.setBackgroundColor(txtColor);
                int alpha = HomeActivity.prefs.getInt("BACKALPHAWALL", 50);
                RelativeLayout v = (RelativeLayout) findViewById(R.id.page_setview);
                ImageView iv = (ImageView) findViewById(R.id.activity_apps_listImageView_setview);

                // Black overlay whose alpha comes from BACKALPHAWALL, behind the drawer preview.
                ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
                colorDrawable.setAlpha(alpha);
                v.setBackground(colorDrawable);
                iv.setBackgroundColor(HomeActivity.prefs.getInt("DRAWERCLR", Color.WHITE));

                break;
            }
            case "viewges": {
                setTitle(getString(R.string.home_ges_items));

                gridBgColor = HomeActivity.prefs.getInt("HOMEGESBACK", 0x30000000);
                grid.setBackgroundColor(gridBgColor);

                columns = HomeActivity.prefs.getInt("GESCOLUMNNO", 2);
                txtColor = HomeActivity.prefs.getInt("GESTXTCLR", Color.WHITE);

                txtColorView.setBackgroundColor(txtColor);
                bgColorView.setBackgroundColor(gridBgColor);
                break;
            }
            case "folder": {
                setTitle(getString(R.string.folder_items));

                gridBgColor = HomeActivity.prefs.getInt("FOLDERBACKCLR", Color.WHITE);
                grid.setBackgroundColor(gridBgColor);
                columns = HomeActivity.prefs.getInt("FOLDERCLNNO", 3);
                txtColor = HomeActivity.prefs.getInt("FOLDERTXTCLR", Color.BLACK);
                txtColorView.setBackgroundColor(txtColor);
                bgColorView.setBackgroundColor(gridBgColor);
                break;
            }
            case "dock": {
                setTitle(getString(R.string.dock));

                gridBgColor = HomeActivity.prefs.getInt("DOCKCOLOUR", Color.TRANSPARENT);
                grid.setBackgroundColor(gridBgColor);
                columns = HomeActivity.prefs.getInt("DOCKITEMSNO", 5);

                txtColor = HomeActivity.prefs.getInt("DOCKTXTCLR", Color.WHITE);
                txtColorView.setBackgroundColor(txtColor);
                bgColorView.setBackgroundColor(gridBgColor);
                break;
            }
        }
        loadSizes();
        updateSizeControls();
        // Live label-size changes restyle the preview; the value is written only when the finger
        // lifts.
        txtSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress != textSize) {
                    changed = 1;
                    textSize = progress;
                    percent = Double.parseDouble("" + textSize);
                    // The percentage is relative to labelMax; for example, textSize 6 with
                    // labelMax 12 shows 50 %.
                    percent = (percent / labelMax) * 100;

                    percentValue = (int) percent;
                    labelSizeText.setText(getString(R.string.label_size) + " " + percentValue + " %");
                    updateTextSize();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveSizePrefs();
            }
        });

        imgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress != imgHeight) {
                    changed = 1;
                    imgHeight = progress;

                    // For drawer and dock the cell height stays fixed, so the label gets what the
                    // icon leaves. For example, cellHeight 300 and imgHeight 120 leave 180.
                    if (type.equals("view") || type.equals("dock")) {
                        txtHeight = cellHeight - imgHeight;
                    }
                    percent = Double.parseDouble("" + imgHeight);
                    // The icon percentage is relative to iconMax in the same way as the label
                    // percentage.
                    percent = (percent / iconMax) * 100;
                    percentValue = (int) percent;
                    iconSizeText.setText(getString(R.string.icon_size) + " " + percentValue + " %");
                    updateIconSize();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveSizePrefs();
            }
        });
    }

    // A visible navigation bar makes the usable display smaller than the real one.
    private boolean hasNavBar() {
        // The window size is compared with the physical display size on each axis. A smaller
        // window on either axis counts as a navigation bar.
        Point realSize = getRealScreenSize();
        Point windowSize = getWindowSize();

        if (windowSize.y < realSize.y) {
            return true;
        }
        if (windowSize.x < realSize.x) {
            return true;
        }
        return false;
    }

    /**
     * Size available to the app on the default display, excluding system decorations.
     */
    private Point getWindowSize() {
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point pt = new Point();
        d.getSize(pt);

        return pt;
    }
    /**
     * Full physical size of the default display, including system bars.
     */
    private Point getRealScreenSize() {
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point pt = new Point();
        d.getRealSize(pt);

        return pt;
    }

    /**
     * Loads the type's stored icon height, label width and text size. It also looks up the grid
     * label and both seekbars, which updateSizeControls and initFromPrefs use afterwards.
     */
    private void loadSizes() {
        switch (type) {
            case "view": {
                imgHeight = HomeActivity.prefs.getInt("IMGHEIGHT", 50);
                txtWidth = HomeActivity.prefs.getInt("TXTWIDTH", 50);

                textSize = HomeActivity.prefs.getInt("TXTSIZE", 10);
                break;
            }
            case "viewges": {
                imgHeight = HomeActivity.prefs.getInt("GESIMGHEIGHT", 50);
                txtWidth = HomeActivity.prefs.getInt("GESTXTWIDTH", 50);
                textSize = HomeActivity.prefs.getInt("GESTXTSIZE", 10);
                break;
            }
            case "folder": {
                imgHeight = HomeActivity.prefs.getInt("FOLDERIMGHEIGHT", 50);
                // The folder width default depends on availWidth, which onCreate sets before this
                // runs.
                txtWidth = HomeActivity.prefs.getInt("FOLDERTXTWIDTH", availWidth / 3);
                textSize = HomeActivity.prefs.getInt("FOLDERTXTSIZE", 10);
                txtHeight = HomeActivity.prefs.getInt("FOLDERTXTHEIGHT", 20);

                break;
            }
            case "dock": {
                imgHeight = HomeActivity.prefs.getInt("DOCKIMGHEIGHT", 50);
                txtWidth = HomeActivity.prefs.getInt("DOCKTXTWIDTH", 50);
                textSize = HomeActivity.prefs.getInt("DOCKTXTSIZE", 10);
                break;
            }
        }

        gridTxt =  findViewById(R.id.grid_txt);
        imgSeekBar = findViewById(R.id.imgseekbar);
        txtSeekBar = findViewById(R.id.txtseekbar);

    }

    /**
     * Measures one line of text at textSize with unconstrained specs to get its natural height. It
     * also stores the result in txtHeight as a side effect.
     */
    private int measureTextHeight() {
        TextView tv = new TextView(this);
        tv.setTextSize(textSize);
        tv.measure(0, 0);
        txtHeight = tv.getMeasuredHeight();
        return txtHeight;
    }

    /**
     * Derives the seekbar limits from screen size and grid shape, limits the current sizes to
     * them, shows the percentages, then refills and rebuilds the preview. When this runs again
     * after the listeners exist, setProgress calls that change a seekbar's value fire those
     * listeners.
     */
    private void updateSizeControls() {
        // Each listed type replaces this max of 18 with its own labelMax.
        txtSeekBar.setMax(18);

        switch (type) {
            case "view": {
                // Gaps of 2dp between rows are taken out before splitting the height. For example,
                // availHeight 1800, 5 rows and density 2 give (1800 - 16) / 5 = 356.
                cellHeight = (availHeight - dpToPx(2*(rows - 1))) / rows;
                // The icon may fill at most the smaller of cell width and cell height, divided by
                // 1.3. For example, 1064 / 4 = 266 is below 356, so iconMax = 204 and labelMax =
                // 40.
                iconMax = availWidth / columns;
                iconMax = cellHeight > iconMax ? iconMax : cellHeight;
                iconMax = (int)(iconMax / 1.3);
                imgSeekBar.setMax(iconMax);
                labelMax = iconMax / 5;
                txtSeekBar.setMax(labelMax);
                imgHeight = iconMax > imgHeight ? imgHeight : iconMax;
                txtHeight = cellHeight - imgHeight;
                // Splits the width after 2dp per inner gap plus 4dp; with 4 columns at density 2
                // that is (1064 - 20) / 4 = 261.
                txtWidth = (availWidth - (2 * (columns - 1) + 4) * dpToPx(1)) / columns;

                gridTxt.setText(String.format(getString(R.string.n_rows_n_columns), rows, columns));
                break;
            }
            case "viewges": {
                // Gesture cells are always a quarter of the usable width, whatever the column
                // count.
                txtWidth = availWidth / 4;
                iconMax = txtWidth;
                iconMax = (int)(iconMax / 1.3);

                imgSeekBar.setMax(iconMax);

                labelMax = iconMax / 8;
                txtSeekBar.setMax(labelMax);
                imgHeight = imgSeekBar.getMax() > imgHeight ? imgHeight : imgSeekBar.getMax();

                gridTxt.setText(String.format(getString(R.string.n_columns), columns));
                break;
            }
            case "folder": {
                txtWidth = (availWidth - (2 * (columns - 1) + 4) * dpToPx(1)) / columns;
                iconMax = (int)((availWidth / columns) / 1.3);

                imgSeekBar.setMax(iconMax);
                labelMax = iconMax / 8;

                txtSeekBar.setMax(labelMax);
                imgHeight = imgSeekBar.getMax() > imgHeight ? imgHeight : imgSeekBar.getMax();
                gridTxt.setText(String.format(getString(R.string.n_columns), columns));
                break;
            }
            case "dock": {
                // Dock cells have a fixed 58dp height, so the icon limit is the smaller of that
                // and the column width, divided by 1.3.
                cellHeight = dpToPx(58);
                txtWidth = (availWidth - dpToPx(columns * 2)) / columns;
                iconMax = availWidth / columns;
                iconMax = cellHeight > iconMax ? iconMax : cellHeight;
                iconMax = (int)(iconMax / 1.3);

                imgSeekBar.setMax(iconMax);
                labelMax = iconMax / 8;

                txtSeekBar.setMax(labelMax);
                imgHeight = imgSeekBar.getMax() > imgHeight ? imgHeight : imgSeekBar.getMax();
                txtHeight = cellHeight - imgHeight;
                gridTxt.setText(String.format(getString(R.string.n_columns), columns));

                break;
            }
        }

        // Final limit for every type, so the seekbar progress never exceeds its max.
        imgHeight = iconMax > imgHeight ? imgHeight : iconMax;
        imgSeekBar.setProgress(imgHeight);
        percent = Double.parseDouble("" + imgHeight);
        percent = (percent / iconMax) * 100;

        percentValue = (int) percent;
        iconSizeText.setText(getString(R.string.icon_size) + " " + percentValue + " %");

        // Text size is limited to labelMax the same way before the percentage is computed.
        textSize = labelMax > textSize ? textSize : labelMax;
        txtSeekBar.setProgress(textSize);
        percent = Double.parseDouble("" + textSize);
        percent = (percent / labelMax) * 100;

        percentValue = (int) percent;

        labelSizeText.setText(getString(R.string.label_size) + " " + percentValue + " %");
        loadItems(columns);
        updateGrid();
        // Writes only if a change already happened; the first call from initFromPrefs writes
        // nothing.
        saveSizePrefs();
    }

    /**
     * Stores the type's label height, icon height and text size when changed is 1; only the "view"
     * case sets dirty.
     */
    private void saveSizePrefs() {
        if (changed == 1) {
            SharedPreferences.Editor editor = HomeActivity.prefs.edit();

            switch (type) {
                case "view": {
                    editor.putInt("TXTHEIGHT", txtHeight);
                    editor.putInt("IMGHEIGHT", imgHeight);
                    editor.putInt("TXTSIZE", textSize);
                    dirty = true;
                    break;
                }
                case "viewges": {
                    editor.putInt("GESTXTHEIGHT", txtHeight);
                    editor.putInt("GESIMGHEIGHT", imgHeight);
                    editor.putInt("GESTXTSIZE", textSize);
                    break;
                }
                case "folder": {
                    editor.putInt("FOLDERTXTHEIGHT", txtHeight);
                    editor.putInt("FOLDERIMGHEIGHT", imgHeight);
                    editor.putInt("FOLDERTXTSIZE", textSize);
                    break;
                }
                case "dock": {
                    editor.putInt("DOCKTXTHEIGHT", txtHeight);
                    editor.putInt("DOCKIMGHEIGHT", imgHeight);
                    editor.putInt("DOCKTXTSIZE", textSize);
                    break;
                }
            }

            editor.apply();
        }
    }

    /**
     * Opens the colour picker on the current text colour; onOk stores the text colour because
     * pickingBg is cleared first.
     */
    private void openTxtColorPicker() {
        pickingBg = false;
        new ColourPicker(this, txtColor, this).show();
    }

    // Returns 0 unless the navigation bar is taken as shown on the display.
    public int getNavigationBarHeight() {
        // The stored ISNAVINDISP choice wins over detection; hasNavBar is only its default.
        if (!HomeActivity.prefs.getBoolean("ISNAVINDISP", hasNavBar())) {
            return 0;
        }
        Resources resources = getResources();
        // The system navigation bar height is looked up by resource name; 0 is returned when the
        // platform does not define it.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Uses the system status bar dimension. Without it, it falls back to 24dp on API 23 and later,
     * otherwise 25dp, rounded up. For example, 24 at density 2.625 gives 63.
     */
    private int getStatusBarHeight() {
      Resources resources = getResources();
      int result = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        } else {
            int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? 24 : 25;
            result = (int) Math.ceil(height * getResources().getDisplayMetrics().density);
        }

      return result;
    }

    /**
     * Clears the drawer grid background, then optionally sets a card drawable tinted with
     * CARDBKGRNDCLR. The colour's alpha becomes the card alpha, and an alpha of 5 or below leaves
     * no background.
     */
    private void applyGridBackground() {
        grid.setBackground(null);
        if (HomeActivity.prefs.getBoolean("CARDBKGRND", false)) {
            int cardBgColor = HomeActivity.prefs.getInt("CARDBKGRNDCLR", Color.WHITE);
            if (Color.alpha(cardBgColor) > 5) {
                Drawable card = new CalendarIconLoader(this).getDrawable2(R.drawable.card);
                card.setAlpha(Color.alpha(cardBgColor));
                card.setColorFilter(cardBgColor, PorterDuff.Mode.SRC_ATOP);
                grid.setBackground(card);
            }
        }
    }


    /**
     * The theme is applied before super.onCreate and setContentView so the layout is inflated with
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = HomeActivity.prefs;
        int theme;
        theme = prefs.getInt("THEME", 0);

        setTheme(theme == 0 ? R.style.AppThemeforPrefW : R.style.AppThemeforPrefB);

        super.onCreate(savedInstanceState);
        // The window is transparent and shows the wallpaper, so previews appear over the real home
        // background.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int stHt = getStatusBarHeight();
        type = getIntent().getStringExtra("TYPE");
        setContentView(R.layout.setview);
        int color = theme == 0 ? 0xFFE7E7E7 : 0xFF282828;
        findViewById(R.id.ctrl_host).setBackgroundColor(color);

        changed = 0;

        Point pt = getRealScreenSize();
        // Usable area is the real screen less 16dp of width. Its height loses the status bar, 74dp
        // of controls and the navigation bar height (0 when none is counted).
        availWidth = pt.x - dpToPx(16);
        availHeight =  (pt.y - (stHt + dpToPx(74) + getNavigationBarHeight()));

        // These views must be found before initFromPrefs, which colours and sizes them.
        txtColorView = findViewById(R.id.chgtxtclrimgview);
        bgColorView = findViewById(R.id.chgbkclrimgview);
        labelSizeText = (TextView) findViewById(R.id.txt_size);
        iconSizeText = (TextView) findViewById(R.id.icon_size);
        grid = (GridView) findViewById(R.id.setviewgrid);

        initFromPrefs();
        setupActionBar();
    }

    /**
     * Only drawer changes ask the event router to refresh, when dirty was set by a drawer write.
     */
    @Override
    protected void onDestroy() {
        if (dirty) {
            AppData.eventRouter.refresh();
        }

        items = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes a View so it can serve as a click handler. It opens the picker on the current
     * background colour, and onOk then stores a background colour.
     */
    public void changebkclr(View v) {
        pickingBg = true;
        new ColourPicker(this, gridBgColor, this).show();
    }

    public void changetxtclr(View v){
        openTxtColorPicker();
    }

    /**
     * Opens the grid dialog with the current rows and columns. A result that differs is stored
     * under the type's key and then applied through updateSizeControls.
     */
    public void screengrid(View v) {
        new GridPickerDialog(this, type, rows, columns, new GridPickerDialog.GridPickerListener() {
            @Override
            public void onGridChosen(int oldColumns, int oldRows, int columns, int rows, String type) {
                SharedPreferences.Editor editor;
                String key;

                if (oldColumns != columns || oldRows != rows) {
                    changed = 1;
                    glasetting.this.columns = columns;
                    glasetting.this.rows = rows;
                    editor = HomeActivity.prefs.edit();
                    // Row counts are persisted only for the drawer, which also marks the activity
                    // dirty.
                    if (type.equals("view")) {
                        editor.putInt("ROWNO", glasetting.this.rows);
                        dirty = true;
                    }
                    switch (type) {
                        case "view":
                            key = "COLUMNNO";
                            editor.putInt(key, glasetting.this.columns);

                            break;
                        case "viewges":
                            key = "GESCOLUMNNO";
                            editor.putInt(key, glasetting.this.columns);
                            break;
                        case "folder":
                            key = "FOLDERCLNNO";
                            editor.putInt(key, glasetting.this.columns);
                            break;
                        case "dock":
                            key = "DOCKITEMSNO";
                            editor.putInt(key, glasetting.this.columns);
                            break;
                    }
                    editor.apply();
                    updateSizeControls();
                }
            }
        });
    }
}
