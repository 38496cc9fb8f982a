package g.app.gl.al.swipe;

import android.appwidget.AppWidgetHostView;

/**
 * Reports a widget long-pressed and released in place: its panel, list index, top, height, x offset.
 */
public interface WidgetSwipeListener {

    void onWidgetLongPressed(AppWidgetHostView hostView, String panel, int index, int top, int height, int offsetX);

}
