/*
 * Hosts an app widget and, when the widget cannot be shown, displays the app's widget_error layout
 * in place of the platform's default error view.
 */
package app.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.View;

public class LauncherWidgetHostView extends AppWidgetHostView {
    private Context context;

    public LauncherWidgetHostView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View getErrorView() {
        return inflate(context, R.layout.widget_error, null);
    }

    @Override
    public void setAppWidget(int appWidgetId, AppWidgetProviderInfo info) {
        super.setAppWidget(appWidgetId, info);
    }

}
