/*
 * App widget provider showing just a plus button; on each update, every widget id gets its button
 * wired to the getPlusIntent intent for that id, with a null final argument, and the layout is
 * pushed to the manager.
 */
package ru.dalretra.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import ru.dalretra.android.R;

public class PlusWidget extends AppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {

            PendingIntent pendingIntent = getPlusIntent(context, this.getClass(), appWidgetId, null);

            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.plus_widget);
            updateViews.setOnClickPendingIntent(R.id.plus_button, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }
}
