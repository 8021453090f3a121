// Stands for the system's app-widget service as the home screen sees it: Robolectric's AppWidgetManager
// shadow, plus updateAppWidget(provider, views), which the system applies to every widget of that provider.
package standin;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Resetter
    public static void reset() {
        ShadowAppWidgetManager.reset();
    }
}
