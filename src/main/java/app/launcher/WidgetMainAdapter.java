/*
 * Shows the widgets stored in the widgetmain table of WidgetDB as a RecyclerView list that can be
 * reordered and swiped away, and keeps the HEIGHTOFMRE preference in step with the rows. The
 * constructor rebuilds a host view for each stored row in position order. Binding moves those
 * views into holders, and moves and swipes change the table, the list and the adapter together.
 * The holder uses the shared dragging flag to detect a long press without a drag, and then reports
 * the widget and its vertical offset to the WidgetSwipeListener.
 */
package app.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import g.app.gl.al.swipe.ItemStateListener;
import g.app.gl.al.swipe.ItemSwipeListener;
import g.app.gl.al.swipe.WidgetSwipeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class WidgetMainAdapter extends RecyclerView.Adapter implements ItemSwipeListener {

    /**
     * Indices match adapter positions; after construction the list changes only through swaps and
     * swipes.
     */
    private List<LauncherWidgetHostView> widgets;
    private final WidgetSwipeListener listener;
    private Context con;
    private WidgetHost widgetHost;
    private SQLiteDatabase DBwidget;
    /**
     * onItemMove sets this flag and onItemSelected clears it; onItemClear reads it to decide
     * whether to report a long press.
     */
    private boolean dragging = false;

    WidgetMainAdapter(Context c, WidgetSwipeListener li, WidgetHost wid) {
        con = c;
        listener = li;
        widgetHost = wid;
        DBwidget = c.openOrCreateDatabase("WidgetDB", Context.MODE_PRIVATE, null);
        // Under SELECT *, the columns come back in the order wiid, position, height, width, pname.
        // The height column, counted in cells, is what gets subtracted from HEIGHTOFMRE.
        DBwidget.execSQL("CREATE TABLE IF NOT EXISTS widgetmain(wiid NUMBER,position NUMBER,height NUMBER,width NUMBER,pname VARCHAR);");

        widgets = new ArrayList<>();
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(c);
        Cursor query = DBwidget.rawQuery("SELECT * FROM widgetmain ORDER BY position ASC", null);
        // With no rows left, HEIGHTOFMRE is reset to 0.
        if (query.getCount() <= 0) {
            SharedPreferences.Editor ed = HomeActivity.prefs.edit();
            ed.putInt("HEIGHTOFMRE", 0);
            ed.apply();
            query.close();
            return;
        }
        AppWidgetHostView mAppWidgetHostView;
        int id, heightPx, heightCells, width;
        // Height of one cell in pixels, or 100 when the preference is unset.
        int h = HomeActivity.prefs.getInt("HEIGHTONECELL", 100);
        while (query.moveToNext()) {
            id = query.getInt(0);
            AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(id);
            if (appWidgetInfo == null) {
                // A widget the system no longer knows gives back its height and its row is
                // deleted. For example, a total of 6 with a stale row of height 2 leaves 4.
                int totalHeight = HomeActivity.prefs.getInt("HEIGHTOFMRE", 0) - query.getInt(2);
                HomeActivity.prefs.edit().putInt("HEIGHTOFMRE", totalHeight).apply();
                DBwidget.execSQL("DELETE FROM widgetmain WHERE wiid=" + id);
                continue;
            }
            // The hidden check reads the stored pname column rather than the provider's package.
            // Hidden rows stay in the table and are not subtracted from HEIGHTOFMRE.
            if (!HomeActivity.prefs.getBoolean("HIDEDSHOWWIDGET", false) && HomeActivity.isInHiddenList(query.getString(4)))
                continue;
            mAppWidgetHostView = widgetHost.createView(con, id, appWidgetInfo);
            ((LauncherWidgetHostView) mAppWidgetHostView).setAppWidget(id, appWidgetInfo);
            mAppWidgetHostView.setPadding(0, 0, 0, 0);
            heightCells = query.getInt(2);
            width = query.getInt(3);
            // Height 3 and width 4, with h at 100, make a view 400 px wide and 300 px high. The
            // same sizes are set as the view's minimums and passed to the provider as both minimum
            // and maximum.
            heightPx = heightCells * h;
            width = width * h;
            mAppWidgetHostView.setMinimumHeight(heightPx);
            mAppWidgetHostView.setMinimumWidth(width);
            mAppWidgetHostView.updateAppWidgetSize(null, width, heightPx, width, heightPx);
            mAppWidgetHostView.setLayoutParams(new ViewGroup.LayoutParams(width, heightPx));
            widgets.add((LauncherWidgetHostView) mAppWidgetHostView);
        }
        query.close();

    }

    /**
     * x is always 0 here, because this list measures only y and height.
     */
    private void reportWidgetBounds(int i, int y, int height) {
        AppWidgetHostView view = widgets.get(i);
        listener.onWidgetLongPressed(view, "widget_main", i, y, height, 0);
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        attachWidget((WidgetViewHolder) holder, position);
    }

    public void attachWidget(WidgetViewHolder holder, int poz) {
        try {
            // A view can have only one parent, so the host view is removed from its previous
            // holder first. Any failure ends the bind silently.
            View v = widgets.get(poz);
            ViewParent p = v.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(v);
            }
            holder.container.addView(v);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onItemMove(int i, int i2) {
        try {
            // Flags the pick-up as a drag so that onItemClear skips the long-press report.
            dragging = true;
            // Swaps the two rows' position values, using ids read before the list swap. For
            // example, moving 0 to 1 stores position 1 for the old first widget and position 0 for
            // the old second.
            DBwidget.execSQL("UPDATE widgetmain SET position=" + i2 + " WHERE wiid=" + widgets.get(i).getAppWidgetId());
            DBwidget.execSQL("UPDATE widgetmain SET position=" + i + " WHERE wiid=" + widgets.get(i2).getAppWidgetId());
            Collections.swap(widgets, i, i2);
            notifyItemMoved(i, i2);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public WidgetViewHolder createHolder(ViewGroup p, int vT) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.widgets, p, false);
        return new WidgetViewHolder(v);
    }

    @Override
    public void onItemSwiped(int i) {
        try {
            // The id is released from the host before its row is looked up.
            int widgId = widgets.get(i).getAppWidgetId();
            widgetHost.deleteAppWidgetId(widgId);
            Cursor c = DBwidget.rawQuery("SELECT * FROM widgetmain WHERE wiid=" + widgId, null);
            // The row's height comes off HEIGHTOFMRE before the row, the list entry and the
            // adapter item are removed. If no row matches, the list and adapter are left
            // unchanged.
            if (c.moveToNext()) {
                int height = c.getInt(2);
                c.close();
                int totalHeight = HomeActivity.prefs.getInt("HEIGHTOFMRE", 0);
                SharedPreferences.Editor ed = HomeActivity.prefs.edit();
                ed.putInt("HEIGHTOFMRE", (totalHeight - height));
                ed.apply();
                DBwidget.execSQL("DELETE FROM widgetmain WHERE wiid=" + widgId);
                widgets.remove(i);
                notifyItemRemoved(i);
            } else c.close();
        } catch (Exception ignored) {
        }

    }

    class WidgetViewHolder extends RecyclerView.ViewHolder implements ItemStateListener {

        private RelativeLayout container;

        WidgetViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.widgethostview);
        }

        @Override
        public void onItemSelected(int poz) {
            // Each pick-up starts as a possible long press.
            dragging = false;
            Vibrator vibe = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(80L);
            itemView.setBackgroundColor(0x40FFFFFF);
            // Grows the held item by 10 percent over 200 ms; onItemClear animates it back.
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.play(ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f)).setDuration(200));
            scaleDown.start();
        }

        @Override
        public void onItemClear(int position) {
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.play(ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f)).setDuration(200));
            scaleDown.start();
            itemView.setBackgroundColor(Color.TRANSPARENT);
            // Only a pick-up without a move reports the widget, and only when all three parents
            // exist.
            if (!dragging) {
                ViewGroup vp1 = (ViewGroup) itemView.getParent();
                if (vp1 == null) return;
                ViewGroup vp2 = (ViewGroup) vp1.getParent();
                if (vp2 == null) return;
                ViewGroup vp3 = (ViewGroup) vp2.getParent();
                if (vp3 == null) return;
                // Adds the item's top to the tops of three parents, which gives its vertical
                // offset within the third parent's own parent.
                int y = ((int) (itemView.getY() + vp1.getY() + vp2.getY() + vp3.getY()));
                int h = itemView.getHeight();
                reportWidgetBounds(position, y, h);
            }
        }
    }

}
