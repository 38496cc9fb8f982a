/*
 * Callback contract used while a RecyclerView child is drawn during a drag or swipe. c.b
 * implements it by moving the view by dX/dY, and c.a also raises its elevation; a(View) resets the
 * view afterwards.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface b {
    void a(Canvas canvas, RecyclerView parent, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void a(View view);

    void b(Canvas canvas, RecyclerView parent, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void b(View view);
}
