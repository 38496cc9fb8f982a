/*
 * Shows the widgets stored in the widgetdrawer table of WidgetDB as a RecyclerView list that can
 * be reordered and swiped away. The constructor reads the rows in position order, builds a host
 * view for each through the shared WidgetHost, and keeps those views in memory. Binding then moves
 * a stored view into whichever holder RecyclerView supplies. Moves and swipes, reported through
 * ItemSwipeListener, change the table and the list together. The holder's ItemStateListener
 * callbacks use the shared dragging flag to tell a plain long press from a drag, and after a long
 * press they report the widget's offsets to the WidgetSwipeListener.
 */
package app.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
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

class WidgetDrawerAdapter extends RecyclerView.Adapter implements ItemSwipeListener {

    /**
     * Filled once by the constructor in table order, so its indices are the adapter positions that
     * every later callback uses to look up a widget.
     */
    private List<LauncherWidgetHostView> widgets;
    private Context c;
    private SQLiteDatabase DBwidget;
    private WidgetHost mAppWidgetHost;
    private final WidgetSwipeListener listener;
    /**
     * onItemMove sets this flag and onItemSelected clears it, so onItemClear can tell whether the
     * pick-up ended with a move.
     */
    private boolean dragging = false;

    WidgetDrawerAdapter(Context con, WidgetSwipeListener li, WidgetHost wid) {
        c = con;
        mAppWidgetHost = wid;

        listener = li;
        DBwidget = c.openOrCreateDatabase("WidgetDB", Context.MODE_PRIVATE, null);
        // Under SELECT *, the columns come back in the order wiid, position, height, width, pname;
        // the loop reads them by index 0, 2 and 3.
        DBwidget.execSQL("CREATE TABLE IF NOT EXISTS widgetdrawer(wiid NUMBER,position NUMBER,height NUMBER,width NUMBER,pname VARCHAR);");
        widgets = new ArrayList<>();
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(c);
        Cursor query = DBwidget.rawQuery("SELECT * FROM widgetdrawer ORDER BY position ASC", null);
        if (query.getCount() <= 0) {
            query.close();
            return;
        }
        AppWidgetHostView mAppWidgetHostView;
        int id;
        int heightPx, heightCells, width;
        // Height of one cell in pixels, or 100 when the preference is unset; both stored sizes are
        // counted in these cells.
        int h = HomeActivity.prefs.getInt("HEIGHTONECELL", 100);
        while (query.moveToNext()) {
            id = query.getInt(0);
            AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(id);
            // The system no longer knows this id, so its row is deleted and no view is made for
            // it.
            if(appWidgetInfo == null) {
                DBwidget.execSQL("DELETE FROM widgetdrawer WHERE wiid=" + id);
                continue;
            }
            // Widgets from a package on the hidden list are left out unless HIDEDSHOWWIDGET is
            // true; their rows stay in the table.
            if(!HomeActivity.prefs.getBoolean("HIDEDSHOWWIDGET",false) && HomeActivity.isInHiddenList(appWidgetInfo.provider.getPackageName()))continue;
            mAppWidgetHostView = mAppWidgetHost.createView(con, id, appWidgetInfo);
            ((LauncherWidgetHostView) mAppWidgetHostView).setAppWidget(id, appWidgetInfo);
            mAppWidgetHostView.setPadding(0, 5, 0, 5);
            heightCells = query.getInt(2);
            width = query.getInt(3);
            // Both sizes are scaled by the one-cell height. A row with height 2 and width 4, with
            // h at 100, gives a view 400 px wide and 200 px high.
            heightPx = heightCells * h;
            width = width * h;

            // The same size is passed as both minimum and maximum, so the provider is told a
            // single fixed size.
            mAppWidgetHostView.updateAppWidgetSize(null, width, heightPx, width, heightPx);
            mAppWidgetHostView.setLayoutParams(new ViewGroup.LayoutParams(width, heightPx));

            widgets.add((LauncherWidgetHostView) mAppWidgetHostView);
        }
        query.close();

    }

    /**
     * Hands the widget at index i to the listener with the widget_drawer tag; in that call x comes
     * after height.
     */
    private void reportWidgetBounds(int i, int y, int height, int x) {
        AppWidgetHostView view = widgets.get(i);
        listener.onWidgetLongPressed(view, "widget_drawer", i, y, height, x);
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
            // A view can have only one parent, so the host view is removed from the holder it was
            // last bound to before it is added here. Any exception ends the bind silently.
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
        // Marks the current pick-up as a drag so that onItemClear does not treat it as a long
        // press.
        dragging = true;
        try {
            // The two rows trade position values, using ids read before the list is swapped. For
            // example, moving 2 to 3 stores position 3 for the widget at index 2 and position 2
            // for the widget at index 3.
            DBwidget.execSQL("UPDATE widgetdrawer SET position=" + i2 + " WHERE wiid=" + widgets.get(i).getAppWidgetId());
            DBwidget.execSQL("UPDATE widgetdrawer SET position=" + i + " WHERE wiid=" + widgets.get(i2).getAppWidgetId());
            Collections.swap(widgets, i, i2);
            notifyItemMoved(i, i2);
        } catch (Exception e) {
            // A failed write or a bad index reports the move as not done, and the list is left
            // unswapped.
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
            // The id is released from the host and its row deleted while the item is still in the
            // list; the list entry and adapter item are removed last.
            mAppWidgetHost.deleteAppWidgetId(widgets.get(i).getAppWidgetId());
            DBwidget.execSQL("DELETE FROM widgetdrawer WHERE wiid=" + widgets.get(i).getAppWidgetId());
            widgets.remove(i);
            notifyItemRemoved(i);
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
            // A fresh pick-up counts as a long press until onItemMove says otherwise.
            dragging = false;
            Vibrator vibe = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(80L);
            itemView.setBackgroundColor(0x40FFFFFF);
            AnimatorSet scaleDown = new AnimatorSet();
            // Grows the held item by 10 percent over 200 ms; onItemClear animates it back to full
            // size.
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
            if (!dragging) {
                // Walks four parents up the tree; if any level is missing, nothing is reported.
                ViewGroup vp1 = (ViewGroup) itemView.getParent();
                if (vp1 == null) return;
                ViewGroup vp2 = (ViewGroup) vp1.getParent();
                if (vp2 == null) return;
                ViewGroup vp3 = (ViewGroup) vp2.getParent();
                if (vp3 == null) return;
                ViewGroup vp4 = (ViewGroup) vp3.getParent();
                if (vp4 == null) return;

                // Adds the item's top to the tops of three parents, which gives its vertical
                // offset within the fourth parent.
                int y = ((int) (itemView.getY() + vp1.getY() + vp2.getY() + vp3.getY()));
                int h = itemView.getHeight();
                // x also adds the fourth parent's left edge, then halves the sum. For example,
                // offsets of 0, 10, 0, 30 and 60 give 50.
                int x = ((int) ((itemView.getX() + vp1.getX() + vp2.getX() + vp3.getX() + vp4.getX()) / 2f));
                reportWidgetBounds(position, y, h, x);
            }
        }
    }
}
