/*
 * Writes a placeholder text plus the current time into the all-users field of every UsersWidget
 * instance. It then arms a repeating alarm that starts this same service again, so each start both
 * refreshes that text and re-arms the alarm.
 */
package com.braledor.sas4_manager.Activities.Widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.braledor.sas4_manager.R;

public class UpdateService extends Service
{

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("UpdatingWidget", "In Alarm Service");

        //update widget views
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.users_widget);

        ComponentName myWidget = new ComponentName(this , UsersWidget.class);
        views.setTextViewText(R.id.txt_all_users , "myText"+System.currentTimeMillis());

        manager.updateAppWidget(myWidget, views);

        AlarmManager alm =(AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every start, so
        // AlarmManager replaces the earlier alarm rather than adding another.
        PendingIntent pi = PendingIntent.getService(this,0, new Intent(this, UpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // First trigger is now, then roughly every 60000 ms (one minute). Inexact timing lets the
        // system batch or delay deliveries, and RTC_WAKEUP wakes the device.
        alm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000L, pi);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

}
