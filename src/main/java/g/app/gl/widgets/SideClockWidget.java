/*
 * Sets the side clock layout on all the given widget ids at once; nothing is stored between
 * updates, so each call builds the same RemoteViews afresh.
 */
package g.app.gl.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import app.launcher.R;

/**
 * The launcher's own clock widget, the time and date at the start side. The clock in the
 * layout keeps itself up to date, so each update only sets the layout.
 */
public class SideClockWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, new RemoteViews(context.getPackageName(), R.layout.side_clock_widget));
    }
}
