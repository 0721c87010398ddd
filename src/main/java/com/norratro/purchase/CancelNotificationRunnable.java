/*
 * Cancels the notification with the stored id through the system NotificationManager when run;
 * PurchaseNotifier posts it to the main looper so the cancel happens on the main thread.
 */
package com.norratro.purchase;

import android.app.NotificationManager;
import android.content.Context;

final class CancelNotificationRunnable implements Runnable
{
    final Context context;
    final int id;
    
    CancelNotificationRunnable(Context context, int id)
    {
        this.context = context;
        this.id = id;
    }
    
    @Override
    public void run()
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
        notificationManager.cancel( id );
    }
}
