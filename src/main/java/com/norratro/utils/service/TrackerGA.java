/*
 * Reports app analytics through the Google Analytics v2 library behind the AnalyticsTrackerApi
 * interface, sending events, page views and purchase transactions on the default tracker under a
 * "/v2/<root tag>" path. A session starts only once a context, a root tag and a non-empty tracking
 * key are all present; setContext, setRootTag and setKey each call setupSession, which first stops
 * any running session. The mIsValid flag gates every send, and failures are logged rather than
 * thrown. mPageName holds the last page path passed in, and session start and stop clear it.
 */
package com.norratro.utils.service;

import android.content.Context;

import com.norratro.utils.android.DebugLog;
import com.norratro.utils.noProguardInterface;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

final class TrackerGA implements noProguardInterface, AnalyticsTrackerApi {
    
    private static final String TrackingUA = "";
    private static final String PAGE_EVENT_PREFIX = "page/";
    
    /**
     * Starts as TrackingUA; setContext replaces it from a string resource only while it still
     * equals that constant.
     */
    private String mSessionKey = TrackingUA;
    private Context mContext = null;
    /**
     * Set true only at the end of a successful setupSession and cleared by stopSession, so every
     * send is skipped until all session prerequisites are in place.
     */
    private boolean mIsValid = false;
    private String mRootTag = null;
    private String mPageName = null;
    /**
     * Each send is wrapped in begin and end calls on this helper, which gets this instance and the
     * tracker being used.
     */
    private AttributeHelper mAttr = new AttributeHelper(this);
    private GoogleAnalytics mGa = null;
    
    //! 引数つきイベントのvaluse
    private void _trackEvent(String key, String value)
    {
        try {
            if(mIsValid) {
                DebugLog.log("trackEvent(" + key + "," + value + ")");
                Tracker tracker = mGa.getDefaultTracker();
                // For key "login" and root tag "game", begin gets "/v2/game" and "login/", then
                // the event goes out with category "/v2/game", action "login", the value as label
                // and a value of 0.
                mAttr.begin("/v2/" + mRootTag, key + "/", this, tracker);
                tracker.sendEvent("/v2/" + mRootTag, key, value, 0L);
                mAttr.end();
            }
        } catch(Throwable e) {
            DebugLog.logException(e);
        }
    }
    
    //! 属性を待避
    private void _setAttribute(boolean tracker, int index, String key, String value)
    {
        try {
            if(mIsValid) {
                DebugLog.log("setAttribute(" + tracker + "," + index + "," + key + "," + value + ")");
                // Attributes set before a session starts are dropped, because mIsValid is still
                // false.
                mAttr.set(tracker, index, key, value);
            }
        } catch(Throwable e) {
            DebugLog.logException(e);
        }
    }
    
    //! セッション開始処理
    private void setupSession()
    {
        // A NoClassDefFoundError, raised when the analytics library is absent, is swallowed
        // without logging and leaves the session inactive.
        try {
            DebugLog.log("setupSession() Key=" + mSessionKey);
            if(mIsValid) {
                // Stopping first lets a changed key or tag take effect, and stopSession leaves
                // mIsValid false so the check below can pass again.
                stopSession();
            }
            // If any prerequisite is missing, mIsValid stays false and a later setter call retries
            // the setup.
            if (!mIsValid &&
                mContext != null &&
                mRootTag != null &&
                !mSessionKey.equals(""))
            {
                Tracker tracker = mGa.getTracker(mSessionKey);
                mGa.setDefaultTracker(tracker);
                tracker.setStartSession(true);
                GAServiceManager.getInstance().dispatch();
                mIsValid = true;
                DebugLog.log(".. setupSession() success");
            }
        } catch(NoClassDefFoundError e) {
        } catch(Throwable e) {
            DebugLog.logException(e);
        }
        mPageName = null;
    }
    
    //======================================================================
    // Life cycle
    //======================================================================
    @Override
    public void dispatch()
    {
        try {
            if(mIsValid) {
                DebugLog.log("dispatch()");
                GAServiceManager.getInstance().dispatch();
            }
        } catch(Throwable e) {
            DebugLog.logException(e);
        }
    }
    
    @Override
    public void setContext(Context context)
    {
        // Once a session is valid, later calls are ignored, including ones passing a different
        // context.
        if (!mIsValid) {
            try {
                if (mSessionKey.equals(TrackingUA)) {
                    // getIdentifier returns 0 when no such string resource exists, and the key is
                    // then left unchanged.
                    int uaId = context.getResources().getIdentifier("ggee_ga_id", "string", context.getPackageName());
                    if (uaId != 0) {
                        mSessionKey = context.getString(uaId);
                    }
                }
            } catch (Exception e) {
                DebugLog.logWarning("resource error", e);
            }
            
            try {
                mContext = context;
                mGa = GoogleAnalytics.getInstance(mContext);
                // setupSession registers the tracker of the current key as the default again.
                Tracker tracker = mGa.getTracker(mSessionKey);
                mGa.setDefaultTracker(tracker);
                setupSession();
            } catch (NoClassDefFoundError e) {
            }
        }
    }
    
    @Override
    public void setRootTag(String tag)
    {
        // mRootTag is dereferenced only while valid, and a valid session implies it was non-null
        // at setup. A new tag during a session is stored without restarting, so later sends use it
        // under the same session.
        if ((!mIsValid) || (!mRootTag.equals(tag))) {
            mRootTag = tag;
            if(!mIsValid) {
                setupSession();
            }
        }
    }
    public void setKey(String sessionKey, String userKey)
    {
        // A session restarts only when none is active or the key differs; setupSession then stops
        // and registers again.
        if ((!mIsValid) || (!mSessionKey.equals(sessionKey))) {
            mSessionKey = sessionKey;
            setupSession();
        }
    }
    
    @Override
    public void stopSession()
    {
        try {
            if(mIsValid) {
                DebugLog.log("stopSession()");
                // Pending hits are dispatched before the session-end flag is set on the tracker.
                GAServiceManager.getInstance().dispatch();
                Tracker tracker = mGa.getDefaultTracker();
                tracker.setStartSession(false);
            }
        } catch(Throwable e) {
            DebugLog.logException(e);
        }
        // Cleared even when the calls above threw.
        mIsValid = false;
        mPageName = null;
    }
    
    //======================================================================
    // Track process
    //======================================================================
    @Override
    public void trackEvent(String cat)
    {
        _trackEvent(cat, null);
    }
    
    @Override
    public void trackEventWithString(String cat, String str)
    {
        _trackEvent(cat, str);
    }
    
    public void trackEventWithInt(String cat, ValueConverter value, int num)
    {
        // The converter turns the int into the label string passed as the event value.
        _trackEvent(cat, value.convert(num));
    }
    
    @Override
    public void trackPageView(String path)
    {
        try {
            if(mIsValid) {
                DebugLog.log("trackPageView(" + path + ") src=" + mPageName);
                Tracker tracker = mGa.getDefaultTracker();
                // For path "shop" and tag "game", begin gets "/v2/game" and "page/shop/", and the
                // view is sent as "/v2/game/shop".
                mAttr.begin("/v2/" + mRootTag, PAGE_EVENT_PREFIX + path  + "/", this, tracker);
                tracker.sendView("/v2/" + mRootTag + "/" + path);
                mAttr.end();
            }
        } catch(Throwable e) {
            DebugLog.logException(e);
        }
        // Updated even when no view was sent, so the next page view logs this path as its source.
        mPageName = path;
    }
    
    @Override
    public void setAttributeString(boolean tracker, int index, String name, String value)
    {
        _setAttribute(tracker, index, name, value);
    }
    
    @Override
    public void setAttributeInt(boolean tracker, int index, String name, ValueConverter value, int number)
    {
        _setAttribute(tracker, index, name, value.convert(number));
    }
    
    public void trackInstallReferer(String referrer)
    {
        try {
            if(mIsValid) {
                // Only sets the referrer on the tracker; no hit is sent here.
                DebugLog.log("trackInstallReferer(" + referrer + ")");
                Tracker tracker = mGa.getDefaultTracker();
                tracker.setReferrer(referrer);
            }
        } catch(Throwable e) {
            DebugLog.logException(e);
        }
    }
    
    //======================================================================
    // E-commerce
    //======================================================================
    @Override
    public void trackPurchaseCoin(String buyCoinType, int buyCoinNum, String orderId)
    {
        // Reported as a plain event whose label is the coin count, so 30 coins gives "30".
        _trackEvent("purchase_coin", Integer.toString(buyCoinNum));
    }
    
    @Override
    public void trackPurchaseItem(String itemType, String itemName, int itemPrice, int itemNum, String orderId)
    {
        try {
            if(mIsValid) {
                DebugLog.log("trackPurchaseItem(" + itemType + "," + itemName + "," + itemPrice + ","
                             + itemNum + "," + orderId + ")");
                Tracker tracker = mGa.getDefaultTracker();
                String rootTag = "/v2/" + mRootTag;
                // orderId serves as both the transaction id and the item SKU, and itemPrice is
                // passed as the transaction total. The root tag path is set as the affiliation.
                Transaction.Builder transactionBuilder = new Transaction.Builder(orderId,itemPrice);
                transactionBuilder.setAffiliation(rootTag);
                Transaction transaction = transactionBuilder.build();
                Transaction.Item transactionItem = new Transaction.Item.Builder(orderId,
                            itemName,itemPrice,itemNum).build();
                transaction.addItem(transactionItem);
                // Both path arguments are null here, unlike the event and page-view sends.
                mAttr.begin(null, null, this, tracker);
                tracker.sendTransaction(transaction);
                mAttr.end();
            }
        } catch(Throwable e) {
            DebugLog.logException(e);
        }
        // This event is sent whether or not the transaction above was sent, with the price as its
        // label.
        _trackEvent("purchase_item", Integer.toString(itemPrice));
    }
}
