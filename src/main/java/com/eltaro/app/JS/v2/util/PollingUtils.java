/*
 * Schedules and cancels a repeating ELAPSED_REALTIME alarm that starts a service. start and stop
 * must be given the same class and action, or the cancel will not match the alarm.
 */
package com.eltaro.app.JS.v2.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service with the given action now and then every few seconds through AlarmManager, and
 * stops it again.
 */
public class PollingUtils {

    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run fires at once. ELAPSED_REALTIME does not wake a sleeping device, so runs
        // wait until the device is awake. seconds is widened to long before the multiply, so 30
        // gives 30000 ms.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                seconds * 1000L, pendingIntent(context, cls, action));
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent(context, cls, action));
    }

    /**
     * The same service and action give an equal PendingIntent, so stop cancels what start set.
     */
    private static PendingIntent pendingIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // Calling start again replaces the earlier alarm, because AlarmManager matches alarms by
        // this equal PendingIntent, which always uses request code 0.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
