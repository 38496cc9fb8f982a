package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class c {

    static class a extends c.b {
        a() {
        }

        // highest elevation among the other children of the parent
        private float a(RecyclerView parent, View view) {
            // Starts at 0, so with no other children the value passed to ViewCompat.setElevation in a is 1.
            float maxElevation = 0.0F;
            int childCount = parent.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                if(child != view) {
                    float elevation = ViewCompat.getElevation(child);
                    if(elevation > maxElevation) {
                        maxElevation = elevation;
                    }
                }
            }

            return maxElevation;
        }

        @Override
        public void a(Canvas canvas, RecyclerView parent, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The tag doubles as a flag: only the first active call while it is empty stores the
            // ViewCompat.getElevation value, so later frames keep the value from before the first raise.
            if(isCurrentlyActive && view.getTag(android.support.v7.d.a.b.item_touch_helper_previous_elevation) == null) {
                Float previousElevation = Float.valueOf(ViewCompat.getElevation(view));
                // Example: other children at 4 and 8 give 9.
                ViewCompat.setElevation(view, this.a(parent, view) + 1.0F);
                view.setTag(android.support.v7.d.a.b.item_touch_helper_previous_elevation, previousElevation);
            }

            super.a(canvas, parent, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void a(View view) {
            // Clearing the tag lets the next active call store a fresh value; a tag that is not a
            // Float is cleared without being applied.
            Object tag = view.getTag(android.support.v7.d.a.b.item_touch_helper_previous_elevation);
            if(tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, ((Float)tag).floatValue());
            }

            view.setTag(android.support.v7.d.a.b.item_touch_helper_previous_elevation, null);
            super.a(view);
        }
    }

    static class b implements android.support.v7.widget.a.b {
        b() {
        }

        @Override
        public void a(Canvas canvas, RecyclerView parent, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }

        @Override
        public void b(Canvas canvas, RecyclerView parent, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        @Override
        public void b(View view) {
        }

        @Override
        public void a(View view) {
            view.setTranslationX(0.0F);
            view.setTranslationY(0.0F);
        }
    }
}
