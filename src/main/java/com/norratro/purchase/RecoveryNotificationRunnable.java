/*
 * Builds and posts an ongoing recovery notification under the given id when run on the main
 * looper; cancelRecoveryNotification removes it by the same id.
 */
package com.norratro.purchase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norratro.utils.android.DebugLog;
import com.norratro.utils.android.NotificationBuilder;

final class RecoveryNotificationRunnable implements Runnable
{
    final int id;
    final long when;
    final Context context;
    
    RecoveryNotificationRunnable(int id, long when, Context context)
    {
        this.id = id;
        this.when = when;
        this.context = context;
    }
    
    @Override
    public void run()
    {
        DebugLog.info("showNotificationRecovery() id:" + id + " when:" + when);
        
        try
        {
            int stringId = context.getResources().getIdentifier("ggee_notification_msg_coin_charge_recovery", "string", context.getPackageName());
            String message = context.getString(stringId);
            
            Intent intent = new Intent();
            // The pending intent wraps an empty intent, with request code 0 and no flags.
            PendingIntent myIntent = PendingIntent.getActivity( context, 0, intent, 0 );
            NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
            // The shown time is the current time; when is only logged.
            Notification notification = NotificationBuilder.build( context, id, message, System.currentTimeMillis(), myIntent );
            // Assignment replaces whatever flags NotificationBuilder set and leaves only the
            // ongoing flag, so the user cannot swipe the notification away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify( id, notification );
        }

        catch (Exception exception)
        {
            // Failures, such as a missing string resource, are only logged, and no notification is
            // posted.
            DebugLog.error("showNotificationRecovery()", exception);
        }
    }
}
