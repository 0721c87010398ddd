/*
 * Feeds install, session and purchase measurements to a MobileAppTracker instance and passes
 * Activity lifecycle callbacks on to Chartboost. setContext stores the Context, then runs
 * setupSession and then initTracker. initTracker creates the tracker, marks returning users from a
 * SharedPreferences flag and hands the tracker device identifiers. setupSession marks the session
 * valid only once that tracker exists, and the event methods check this flag; trackPurchaseItem is
 * the only one that sends data, on a new thread. onResume uses the tracker without a null check,
 * so initTracker has to run before it.
 */
package com.norratro.utils.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class TrackerGameOriginal implements noProguardInterface, AnalyticsTracker {

    /**
     * Assigned only by setContext while the session is invalid; the preference helpers and
     * initTracker dereference it, so setContext must come first.
     */
    Context mContext = null;
    private Activity mActivity = null;
    /**
     * Gates trackEvent and trackPurchaseItem; setupSession sets it and stopSession clears it.
     */
    private boolean sessionValid = false;

    private final static String appId = "YOUR_CHARTBOOST_APP_ID";
    private final  static String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
    public static final String TAG = "TrackerGameOriginal";

    // this key is for mobileapptracker
    public static final String ADVERTISER_ID = "YOUR_ADVERTISER_ID";
    public static final String CONVERSION_KEY = "YOUR_CONVERSION_KEY";
    public static final String COIN_PURCHASE_EVENT = "purchase";
    public static final String CURRENCY_CODE = "USD";


    /**
     * Stays null until initTracker assigns the singleton, and setupSession reads it to decide
     * validity.
     */
    public com.mobileapptracker.MobileAppTracker mobileAppTracker = null;

    /**
     * Holds the result of the latest isExistingUser call.
     */
    public boolean _isExistingUser = false;

    @Override
    public void setRootTag(String tag) {
        // The tag is ignored; the only effect is re-running setupSession, which turns the session
        // valid once initTracker has created the tracker.
        if (!sessionValid)
            setupSession();
    }

    public void setKey(String key, String userKey) {
        if (!sessionValid)
            setupSession();
    }

    @Override
    public void setContext(Context context) {
        // setupSession runs before initTracker here, so on a first call with mobileAppTracker
        // still null the session stays invalid until setupSession runs again, directly or through
        // setRootTag or setKey. While the session is invalid, each call replaces the context and
        // runs initTracker again.
        if (!sessionValid) {
            mContext = context;
            setupSession();
            initTracker();
        }
    }

    @Override
    public void trackEvent(String event) {
        // Only logs the event name, and only while the session is valid.
        try {
            if (sessionValid) {
                Logger.debug("trackEvent : " + event);
            }
        } catch (Throwable e) {
            Logger.error(""
                    + e);
        }
    }

    /**
     * Does nothing, like trackEventWithString and both setAttribute methods below.
     */
    public void trackEventWithInt(String event, TrackerKey key, int value) {

    }

    @Override
    public void trackEventWithString(String event, String value) {

    }

    @Override
    public void setAttributeInt(boolean required, int table, String category,
                                TrackerKey key, int value) {

    }

    @Override
    public void setAttributeString(boolean required, int table,
                                   String category, String value) {

    }

    public void setupSession() {
        try {
            // Both constants are non-null, so the result depends only on mobileAppTracker. Before
            // initTracker it is null and sessionValid becomes false; after it, true.
            if (ADVERTISER_ID != null
                    && CONVERSION_KEY != null && mobileAppTracker != null) {
                sessionValid = true;
            } else {
                sessionValid = false;
            }
        } catch (Throwable e) {
            Logger.error("" + e);
        }
        Log.d("MAT", "setup session");
    }

    @Override
    public void stopSession() {
        try {
            Logger.debug("stop session");
        } catch (Throwable e) {
            Logger.error(""
                    + e);
        }
        // Placed outside the try so the flag is cleared even if logging throws.
        sessionValid = false;
    }

    @Override
    public void dispatch() {
    }

    @Override
    public void trackPageView(String pageView) {
        try {
            Logger.debug("get page view");
        } catch (Throwable e) {
            Logger.error("" + e);
        }
    }

    @Override
    public void trackPurchaseCoin(String paymentType, int value,
                                  String paymentId) {
        // Logs only and does not check sessionValid.
        Logger.debug("trackPurchaseCoin");
    }

    @Override
    public void trackPurchaseItem(String purchase, String name, int price,
                                  int quantity, String paymentId) {
        try {
            // Each valid call starts its own thread that reports price as revenue in USD under the
            // purchase event. Exceptions inside the thread are swallowed, and the outer catch
            // covers only creating and starting the thread.
            if (sessionValid)
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            mobileAppTracker.measureAction(COIN_PURCHASE_EVENT, price,
                                    CURRENCY_CODE);
                            Log.d(TAG, "item purchase name :" + purchase
                                    + " value" + price + CURRENCY_CODE
                                    + " PaymentId" + paymentId);
                        } catch (Exception e) {
                        }
                    }
                }).start();
        } catch (Throwable e) {
            Logger.error("" + e);
        }
    }



        public void onCreate(Activity activity) {
            // Starts the SDK with this class's app id and signature, then forwards onCreate.
            Chartboost.startWithAppId(activity, appId, appSignature);

            Chartboost.onCreate(activity);
            Log.d("Chartboost", "OnCreate()");

        }

        public void onStart(Activity activity) {
            Chartboost.onStart(activity);

        }

        public void onResume(Activity activity) {
            // The activity is kept in mActivity. On every resume it sets referral sources and
            // measures a session.
            mActivity = activity;
            if (mActivity != null) {
                mobileAppTracker.setReferralSources(mActivity);
                mobileAppTracker.measureSession();
            }

            Chartboost.onResume(activity);
        }

        public void onPause(Activity activity) {
            Chartboost.onPause(activity);
        }

        public void onDestroy(Activity activity) {
            Chartboost.onDestroy(activity);
        }

        public void onStop(Activity activity) {
            Chartboost.onStop(activity);
        }



        public void initTracker() {

            /*
             * MAT init Tracker
             */
            com.mobileapptracker.MobileAppTracker.init(mContext, ADVERTISER_ID, CONVERSION_KEY);
            // Fetches the instance configured by the init call just above.
            mobileAppTracker = com.mobileapptracker.MobileAppTracker.getInstance();

            // isExistingUser writes its marker on the first call, so the very first initialization
            // reports a new user and every later one an existing user.
            if (isExistingUser()) {
                mobileAppTracker.setExistingUser(true);
            }
            // get the advertising id on a background thread, falling back to the android id
            new Thread(new Runnable() {
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = null;
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                        mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                        Log.d(TAG, "setGoogleAdvertisingId " + adInfo.getId());
                    } catch (IOException e) {
                        Log.d(TAG,
                                "Unrecoverable error connecting to Google Play services (e.g.,the old version of the service doesn't support getting AdvertisingId).");
                        mobileAppTracker.setAndroidId(Settings.Secure.getString(
                                mContext.getContentResolver(),
                                Settings.Secure.ANDROID_ID));

                    } catch (GooglePlayServicesNotAvailableException e1) {
                        // Google Play services is not available entirely.
                        Log.d(TAG, "Google Play services is not available entirely.");
                        mobileAppTracker.setAndroidId(Settings.Secure.getString(
                                mContext.getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                    } catch (GooglePlayServicesRepairableException e) {
                        // Encountered a recoverable error connecting to Google Play
                        // services.
                        Log.d(TAG, "Encountered a recoverable error connecting to Google Play services.");
                        mobileAppTracker.setAndroidId(Settings.Secure.getString(
                                mContext.getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                    }
                }
            }).start();

            // set the data for mat
            // get android id
            String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The Android ID is set synchronously in any case, whatever the background lookup
            // later reports.
            mobileAppTracker.setAndroidId(androidId);

            // get device id
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The cast service and the returned id are used without a check.
            String device_id = telephonyManager.getDeviceId();
            mobileAppTracker.setDeviceId(device_id);

            // get mac address
            try {
                // The NullPointerException catch covers a missing WifiManager or connection info,
                // and then the MAC address is simply not set.
                WifiManager wifiManager = (WifiManager) mContext
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                String macAddress = wInfo.getMacAddress();
                mobileAppTracker.setMacAddress(macAddress);
            } catch (NullPointerException e) {

            }
            Log.d("MAT", "init Tracker");
    }


    // save / get shared preference
    public boolean getBooleanPref(String key) {
        // Reads the private "USER_PREF" file, where an absent key yields false.
        SharedPreferences prefs = mContext.getSharedPreferences(
                "USER_PREF", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public void saveBooleanPref(String key, boolean value) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                "USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, value);
        // commit writes synchronously, and its success result is discarded.
        ed.commit();
    }

    // -> is existing user; marks the user as existing on the first call
    public boolean isExistingUser() {
        // Example: on the first call "user" is absent, so the method reads false, stores true, and
        // returns false. From then on every call returns true, even later in the same process.
        if (!getBooleanPref("user")) {
            _isExistingUser = false;
            saveBooleanPref("user", true);
            Log.d("isExistingUser", "NO");
        } else {
            _isExistingUser = true;
            Log.d("isExistingUser", "YES");

        }
        return _isExistingUser;
    }

}
