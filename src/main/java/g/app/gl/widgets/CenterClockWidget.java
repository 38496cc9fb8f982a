/*
 * Gives every instance of this widget the same fixed layout in one updateAppWidget call; no
 * per-instance state is kept, so the ids only say which instances to refresh.
 */
package g.app.gl.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import app.launcher.R;

/**
 * The launcher's own clock widget, the time and date in the middle. The clock in the
 * layout keeps itself up to date, so each update only sets the layout.
 */
public class CenterClockWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, new RemoteViews(context.getPackageName(), R.layout.center_clock_widget));
    }
}
