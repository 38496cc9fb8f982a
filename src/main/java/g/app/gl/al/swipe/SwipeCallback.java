/*
 * Drives RecyclerView drag-to-reorder through ItemTouchHelper: a long press starts a vertical drag
 * unless dragLocked is set, moves between items of the same view type go to ItemSwipeListener, and
 * holders that implement ItemStateListener hear when a drag starts and ends. While dragging, it
 * draws the item itself, raising it above its siblings and translating it only while it stays
 * within the list. The selected flag, set in onSelectedChanged and cleared in clearView, lets the
 * scroll listeners it installs shift the dragged item by each scroll delta.
 */
package g.app.gl.al.swipe;

import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import app.launcher.R;

public class SwipeCallback extends ItemTouchHelper.Callback {

    private final ItemSwipeListener listener;
    private boolean dragLocked;
    /**
     * True from drag start until clearView; read by the scroll listeners installed in onChildDraw.
     */
    private boolean selected;

    public SwipeCallback(ItemSwipeListener listener, boolean dragLocked) {
        this.listener = listener;
        this.dragLocked = dragLocked;
    }

    /**
     * Highest elevation among the list's attached children other than itemView, or 0 when there
     * are none.
     */
    private float getMaxElevation(RecyclerView recyclerView, View itemView) {
        int childCount = recyclerView.getChildCount();
        float max = 0;
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child == itemView) {
                continue;
            }
            float elevation = ViewCompat.getElevation(child);
            if (elevation > max) {
                max = elevation;
            }
        }
        return max;
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up/down dragging is granted only while dragLocked is false; the swipe directions are
        // always 0.
        return makeMovementFlags(this.dragLocked ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View itemView = viewHolder.itemView;
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isCurrentlyActive) {
                    // The tag holds the item's pre-drag elevation, and a non-null tag means the
                    // item was already raised, so the raise happens once per drag.
                    Object originalElevation = itemView.getTag(R.id.item_touch_helper_previous_elevation);
                    if (originalElevation == null) {
                        originalElevation = ViewCompat.getElevation(itemView);

                        // Sitting one above the tallest sibling keeps the dragged item drawn on
                        // top; siblings at 2 and 4 give 5.
                        float newElevation = 1f + getMaxElevation(recyclerView, itemView);
                        ViewCompat.setElevation(itemView, newElevation);
                        itemView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                    }
                }
            }

            // Only follow the finger while the item stays inside the list bounds
            boolean restrictY = ((dY > -itemView.getTop()) & (dY < Math.abs((float) recyclerView.getHeight() - itemView.getBottom())));

            // With top 100, bottom 200 and a list height of 1000, dY must lie between -100 and
            // 800; outside that range the item keeps its last translation. The & evaluates both
            // sides.
            if (restrictY) {
                ViewCompat.setTranslationY(itemView, dY);
            }
            // Redraws decorations so they follow the moved item.
            recyclerView.invalidateItemDecorations();

            // Each drag draw installs a fresh scroll listener, replacing the previous one; while
            // selected, it adds the scroll delta to the item's translation, using scrollY minus
            // oldScrollY here and onScrolled's dy on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (selected)
                            ViewCompat.setTranslationY(itemView, itemView.getTranslationY() + scrollY - oldScrollY);
                    }
                });
            } else {
                recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView2, int newState) {
                        super.onScrollStateChanged(recyclerView2, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (selected) ViewCompat.setTranslationY(itemView, itemView.getTranslationY() + dy);
                    }
                });
            }

        } else {
            // States other than drag use ItemTouchHelper's default drawing.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Forwards the swiped holder's adapter position.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state sets selected, but only for holders that implement ItemStateListener;
        // other holders leave the flag unchanged.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemStateListener) {
                selected = true;
                ((ItemStateListener) viewHolder).onItemSelected(viewHolder.getAdapterPosition());
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Items of different view types cannot swap places; returning false leaves both where they
        // are.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
        // Super runs first to reset the drawing state; selected is then cleared so the scroll
        // listeners stop moving the view, and alpha is restored to fully opaque.
        super.clearView(recyclerView, viewHolder);
        selected = false;
        viewHolder.itemView.setAlpha(1f);
        recyclerView.invalidateItemDecorations();
        if (viewHolder instanceof ItemStateListener)
            ((ItemStateListener) viewHolder).onItemClear(viewHolder.getAdapterPosition());
    }
}
