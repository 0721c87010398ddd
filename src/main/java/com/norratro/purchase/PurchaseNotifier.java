/*
 * Static helpers around coin purchases: parsing a coin amount out of display text, posting a
 * charge-success notification, and showing or cancelling an ongoing recovery notification. Both
 * recovery methods write the static recoveryPending flag before posting their runnable to the main
 * looper. isRecoveryPending therefore reflects the latest request, not what the notification
 * manager has done yet. getGameDirectory prepares ResourceExtractor and extracts under the store
 * server's game path.
 */
package com.norratro.purchase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norratro.config.ServiceManager;
import com.norratro.config.UrlBuilder;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.android.NotificationBuilder;
import com.norratro.utils.service.ResourceExtractor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseNotifier
{
    /**
     * Set by showRecoveryNotification and cleared by cancelRecoveryNotification; it starts false.
     */
    private static boolean recoveryPending = false;
    
    // UTF-8 for the full-width comma (U+FF0C)
    private static final byte[] stripBytes = {
                                               (byte) 0xEF,
                                               (byte) 0xBC,
                                               (byte) 0x8C
                                             };
    // UTF-8 for the full-width digit zero (U+FF10)
    private static final byte[] rangeStartBytes = {
                                                   (byte) 0xEF,
                                                   (byte) 0xBC,
                                                   (byte) 0x90
                                                  };
    // UTF-8 for the full-width digit nine (U+FF19)
    private static final byte[] rangeEndBytes = {
                                                 (byte) 0xEF,
                                                 (byte) 0xBC,
                                                 (byte) 0x99
                                                };
    
    /**
     * Returns the first run of digits as an int, or -1 for null, empty, digit-free or unparseable
     * text. ASCII digits are searched before full-width ones, so text containing both yields the
     * ASCII number. For example, "1,200 coins" becomes "1200 coins" and returns 1200, "10 for 500"
     * returns 10, and "99999999999" overflows int, so parseInt throws and the catch returns -1.
     */
    public static int parseCoinValue(String coinQuantity)
    {
        int itemCoinQuantity;
        DebugLog.debug("getCoinIntValue() coinText:" + coinQuantity);
        
        if ( (null == coinQuantity) || (0 == coinQuantity.length()) )
        {
            itemCoinQuantity = -1;
        }
        else
        {
            try
            {
                // Removing separators first keeps "1,200" as one run of digits instead of matching
                // only "1".
                coinQuantity = coinQuantity.replaceAll(",", "");
                coinQuantity = coinQuantity.replaceAll( new String(stripBytes, "UTF-8"), "" );
                
                Matcher matcher = Pattern.compile("([0-9]+)").matcher(coinQuantity);
                itemCoinQuantity = -1;
                int searchType = 0;
                
                // First pass looks for ASCII digits, second pass for full-width digits
                while (searchType < 2)
                {
                    if (1 == searchType)
                    {
                        // Integer.parseInt accepts the full-width digits matched here, because it
                        // reads any Unicode decimal digit through Character.digit.
                        matcher = Pattern.compile( "([" +
                                                   new String(rangeStartBytes, "UTF-8") +
                                                   "-" +
                                                   new String(rangeEndBytes, "UTF-8") +
                                                   "]+)" ).matcher( coinQuantity );
                    }
                    
                    if (matcher.find())
                    {
                        itemCoinQuantity = Integer.parseInt(matcher.group(0));
                        break;
                    }
                    
                    searchType++;
                }
            }
            
            catch (Exception exception)
            {
                // Besides overflow, this catches the checked encoding exception that new
                // String(bytes, "UTF-8") declares.
                DebugLog.debug("getCoinIntValue() Exception e:" + exception.toString());
                itemCoinQuantity = -1;
            }
        }
        
        DebugLog.debug("getCoinIntValue() val:" + itemCoinQuantity);
        
        return itemCoinQuantity;
    }

    public static void showChargeSuccessNotification(Context context)
    {
    	DebugLog.info("showNotificationCoinChargeSuccess()");
    	long when = System.currentTimeMillis();
        // The id is the current time narrowed to int, which keeps its low 32 bits and may be
        // negative. Calls made in different milliseconds therefore post separate notifications
        // instead of replacing one.
        postChargeSuccessNotification( context, (int) when, when );
    }

    public static void showChargeSuccessNotificationWithId( Context context, int id )
    {
    	DebugLog.info("showNotificationCoinChargeSuccess() id:" + id);
        postChargeSuccessNotification( context, id, System.currentTimeMillis() );
    }
    
    public static void showRecoveryNotification( Context context, int id, long when )
    {
        // Set before the runnable runs, so the flag is already true while the notification is
        // still queued.
        recoveryPending = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post( new RecoveryNotificationRunnable(id, when, context) );
    }
    
    public static boolean isRecoveryPending()
    {
        return recoveryPending;
    }
    
    public static String getGameDirectory(Context context)
    {
        // init must run before extractToDir; the target is the store server URL with "game/"
        // appended.
        ResourceExtractor.init( context );
        String storeServerUrl = UrlBuilder.getStoreServerUrl();
        return ResourceExtractor.extractToDir( context, storeServerUrl + "game/",
		                                  true, true);
    }

    public static void cancelRecoveryNotification( Context context, int id )
    {
        recoveryPending = false;
        Handler handler = new Handler( Looper.getMainLooper() );
        handler.post( new CancelNotificationRunnable(context, id) );
    }
    
    private static void postChargeSuccessNotification( Context context, int id, long when )
    {
    	DebugLog.info("showNotificationCoinChargeSuccessSub() id:" + id + " when:" + when);
        
        try
        {
            ServiceManager serviceMgr = ServiceManager.getInstance();
            String strAppId = serviceMgr.getAppId();
            
            // Only a numeric app id is passed on
            try
            {
                // The parse only validates the id: "123" is kept, while "abc", an empty id or a
                // null id make parseInt throw and become "".
                Integer.parseInt(strAppId);
            }
            catch ( Exception e )
            {
                strAppId = "";
            }
            
            DebugLog.info("showNotificationCoinChargeSuccess() appId:" + strAppId);
            
            // getIdentifier returns 0 when the string is absent; getString(0) then throws, and the
            // outer catch only logs a warning.
            int stringId = context.getResources().getIdentifier("ggee_notification_msg_coin_charge_success", "string", context.getPackageName());
            String message = context.getString(stringId);
            
            // The notification id doubles as the request code. FLAG_CANCEL_CURRENT cancels any
            // matching PendingIntent that already exists, so the new one carries the fresh launch
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, serviceMgr.getLaunchIntent(strAppId), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
            // The timestamp given is the current time, not the when argument, which is only
            // logged.
            Notification notification = NotificationBuilder.build( context, id, message, System.currentTimeMillis(), pendingIntent );
            notificationManager.notify( id, notification );
        }
        
        catch (Exception exception)
        {
            DebugLog.warn("showNotificationCoinChargeSuccess() Exception e:" + exception.toString());
        }
    }
}
