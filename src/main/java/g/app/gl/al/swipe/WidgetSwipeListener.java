package g.app.gl.al.swipe;

import android.appwidget.AppWidgetHostView;

/**
 * Reports a widget host view's new left, top, right and bottom with its tag.
 */
public interface WidgetSwipeListener {

    void onWidgetPositionChanged(AppWidgetHostView hostView, String tag, int left, int top, int right, int bottom);

}
