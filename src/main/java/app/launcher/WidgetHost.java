/*
 * Hosts app widgets and routes each view creation through onCreateView to createWidgetView, which
 * returns a LauncherWidgetHostView, so callers can cast what createView returns to that type.
 */
package app.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

class WidgetHost extends AppWidgetHost {

    WidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    protected LauncherWidgetHostView createWidgetView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new LauncherWidgetHostView(context);
    }

    @Override
    public int allocateAppWidgetId() {
        return super.allocateAppWidgetId();
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return createWidgetView(context, appWidgetId, appWidget);
    }
}
