package g.app.gl.al.swipe;

import android.appwidget.AppWidgetHostView;

/**
 * Reports a widget host view with its panel tag, list index, top, height and horizontal offset.
 */
public interface WidgetSwipeListener {

    void onWidgetPositionChanged(AppWidgetHostView hostView, String panel, int index, int top, int height, int offsetX);

}
