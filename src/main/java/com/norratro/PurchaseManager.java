/*
 * Singleton that holds the context, activity and app type and a lazily created PurchaseController,
 * and forwards purchase calls to that controller. GgeeSession sets the context and type first,
 * then reads the app id, staging flag and app key from app metadata. setActivity creates the
 * controller, so it must come before any purchase. startPurchaseActivityForResult stores the
 * pending request and runs PurchaseTask in the background. onActivityResult routes the matching
 * result to the controller, or stores the web purchase return URL and releases the lock
 * WebPurchaseTask waits on.
 */
package com.norratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.norratro.config.ServiceManager;
import com.norratro.purchase.PurchaseController;
import com.norratro.purchase.SocialWebPurchaseActivity;
import com.norratro.purchase.billing.BillingHelper;
import com.norratro.utils.Base64Coder;
import com.norratro.utils.CryptoUtil;
import com.norratro.utils.service.HttpConnection;
import com.norratro.utils.service.ResourceExtractor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONObject;

final class PurchaseManager {
    private static PurchaseManager instance;
    /**
     * Created only by setActivity or clearSavedPaymentId; the forwarding methods dereference it
     * without a check.
     */
    private PurchaseController purchaseSession;
    /**
     * Created and awaited by WebPurchaseTask on its worker thread and released from
     * onActivityResult; it is null while no web purchase is waiting.
     */
    com.norratro.utils.android.WaitLock webPurchaseLock;
    /**
     * Set from the web purchase activity's result; PurchaseTaskBase hands it on and clears it.
     */
    String returnUrl;
    PaymentRequest pendingRequest;
    ItemLoadTask itemLoadTask;
    private Context context;
    private Activity activity;
    /**
     * Stays 0 until a purchase sets it, and onActivityResult compares incoming request codes
     * against it.
     */
    private int pendingRequestCode;
    private int appType;

    private PurchaseManager() {
    }

    static {
        // Eager creation means getInstance never returns null.
        instance = new PurchaseManager();
    }

    /**
     * Reads the raw resource into a buffer sized by available() and passes it with rc to the
     * controller's handleRawData. It returns the controller's result, or -1 when reading fails.
     */
    private int loadRawKey(int rid, int rc) {
        InputStream is = context.getResources().openRawResource(rid);
        byte[] buffer = null;
        try {
            buffer = new byte[is.available()];
            while (is.read(buffer) != -1) {
                continue;
            }
            if (buffer != null) {
                return processBytes(buffer, rc);
            }
        } catch (IOException e) {
            com.norratro.utils.android.GgeeLog.error("Exception :: " + e.toString());
        } finally {
            try {
                // Closing in finally releases the stream on both the success and the failure path.
                is.close();
            } catch (IOException e) {
                com.norratro.utils.android.GgeeLog.error("Exception :: " + e.toString());
            }
        }
        return -1;
    }

    int startPurchase(String item, String key) {
        return purchaseSession.startPurchase(item, key);
    }

    int startCoinSelect(String title, String subtitle, int ticker) {
        return purchaseSession.startCoinSelect(title, subtitle, ticker);
    }

    int startSetItemList(String itemList, String url, String price) {
        return purchaseSession.startSetItemList(itemList, url, price);
    }

    private int processBytes(byte[] buffer, int index) {
        return purchaseSession.handleRawData(buffer, buffer.length, index);
    }

    static PurchaseManager getInstance() {
        return instance;
    }

    void applyPaymentRequest(PaymentRequest paymentRequest) {
        // -1 is PaymentRequest's default, meaning no raw resource; inline data is used next, and
        // with neither present nothing is loaded.
        if (paymentRequest.getRequestCode() != -1) {
            getInstance().loadRawKey(paymentRequest.getRequestCode(),
                    paymentRequest.getResultCode());
        } else if (paymentRequest.getData() != null) {
            getInstance().processBytes(paymentRequest.getData(),
                    paymentRequest.getResultCode());
        }
    }

    final int startCoinSelectWithItem(String item, String s) {
        return purchaseSession.startCoinSelectWithItem(item, s);
    }

    final int startSetItemListDirect(String item, String returnurl, String price) {
        return purchaseSession.startSetItemCode(item, returnurl, price);
    }

    final int showTerms() {
        purchaseSession.showTerms();
        return 0;
    }

    final String getPaymentId() {
        return purchaseSession.getPaymentId();
    }

    final String getItemCode() {
        return purchaseSession.getItemCode();
    }

    /**
     * Takes the text between the first and last dots as the type and the text after the last dot
     * as the name. For "R.drawable.icon" the dots are at 1 and 10, giving type "drawable" and name
     * "icon". With no dot it logs and returns 0, and getIdentifier also gives 0 when nothing
     * matches.
     */
    public int getResourceId(String id) {
        int resourceId = 0;
        String resName = null;
        String resType = null;
        String pkgName = null;
        int start = id.indexOf(".");
        int end = id.lastIndexOf(".");
        if ((start != -1) && (end != -1)) {
            resName = id.substring(end + 1, id.length());
            resType = id.substring(start + 1, end);
            pkgName = context.getPackageName();
            resourceId = context.getResources().getIdentifier(resName, resType,
                    pkgName);
            com.norratro.utils.android.GgeeLog.debug("ResName: " + resName + " ResType: "
                    + resType + " ResIdx: " + resourceId);
        } else {
            com.norratro.utils.android.GgeeLog.error("Get ResourceId Fail");
        }
        return resourceId;
    }

    String getAppId(int platform) {
        String id = "";

        // For platforms 6 and 12 the metadata value is Base64, decrypted with an IV equal to the
        // MD5 digest of a fixed string; any failure logs and returns "".
        if (platform != 6 && platform != 12) {
            id = com.norratro.utils.AppMetaData.getAppId(context, appType);
        } else {
            // these platforms store the app id encrypted
            try {
                String base64id = com.norratro.utils.AppMetaData.getAppId(context, appType);
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] IV = md
                        .digest("YOUR_APP_ID_KEY".getBytes());

                Base64Coder decoder = new Base64Coder();
                id = new String(CryptoUtil.decrypt(decoder.decode(base64id), IV),
                        "UTF-8");

            } catch (Exception e) {
                com.norratro.utils.android.GgeeLog.debugException("getAppId error", e);
            }
        }
        return id;
    }

    void setActivity(Activity activity) {
        com.norratro.utils.android.GgeeLog.debug("setActivity");
        // The context is replaced by the activity, so getContext returns the activity from here
        // on.
        context = activity;
        this.activity = activity;
        // The first call builds the controller with the app id from ServiceManager; later calls
        // only rebind the activity.
        if (purchaseSession == null) {
            purchaseSession = new PurchaseController(context, this.activity,
                    null, null);
            purchaseSession.setAppId(ServiceManager.getInstance().getAppId());
        } else {
            purchaseSession.setActivity(activity);
        }
        // Every orientation other than portrait, including undefined, counts as landscape.
        PurchaseController.setOrientation(context.getResources()
                .getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? "landscape"
                : "portrait");
    }

    public void setContextAndType(Context context, int type) {
        this.context = context;
        appType = type;
    }

    /**
     * WebPurchaseTask is started before the activity. It waits on webPurchaseLock until the result
     * for 238949852 releases it, and the loader then gets the return URL.
     */
    void startSocialWebPurchase(ItemLoadTask loader, String paymentId,
            String appId, String price) {
        itemLoadTask = loader;
        new WebPurchaseTask(this).executeTask(new Void[0]);
        Intent intent = new Intent(getContext(),
                SocialWebPurchaseActivity.class);
        intent.putExtra("paymentId", paymentId);
        intent.putExtra("appId", appId);
        intent.putExtra("price", price);
        // The result comes back only if the host activity forwards its onActivityResult through
        // GgeeSession.
        getActivity().startActivityForResult(intent, 238949852);
    }

    void startPurchaseActivityForResult(PaymentRequest paymentRequest,
            int requestCode) {
        com.norratro.utils.android.GgeeLog.debug("startPurchaseActivityForResult:"
                + paymentRequest + " requestCode:" + requestCode);
        // This runs on the calling thread, and PurchaseTask applies the same request again on its
        // worker before dispatching.
        applyPaymentRequest(paymentRequest);
        pendingRequest = paymentRequest;
        pendingRequestCode = requestCode;
        purchaseSession.setRequestCode(pendingRequestCode);
        new PurchaseTask(this).executeTask(new Void[0]);
    }

    boolean onActivityResult(int activityRequestCode, int resultCode,
            Intent data) {
        com.norratro.utils.android.GgeeLog.debug("extActivityResult requestCode:"
                + activityRequestCode + " resultCode:" + resultCode + " data:" + data);
        // This branch is tested first, so a caller whose own request code equals 238949852 is
        // routed to the controller, not to the web purchase branch.
        if (activityRequestCode == pendingRequestCode) {
            if (purchaseSession != null) {
                purchaseSession.onActivityResult(pendingRequestCode, resultCode,
                        data);
                return true;
            }
        } else if (activityRequestCode == 238949852) {
            try {
                // With no data or no extra, the lock is still released and the waiting task ends
                // with returnUrl unchanged.
                if (data != null && data.hasExtra("returnUrl")) {
                    returnUrl = data.getStringExtra("returnUrl");
                    com.norratro.utils.android.GgeeLog
                            .debug("onActivityResult() returnUrl:" + returnUrl);
                }
                // When no task is waiting, webPurchaseLock is null, and the resulting exception is
                // logged by the catch.
                webPurchaseLock.release(true);
            } catch (Exception e) {
                com.norratro.utils.android.GgeeLog.warn("extActivityResult error", e);
            }
        }
        // True is returned only when the controller took the result; the web purchase branch falls
        // through to false.
        return false;
    }

    public Context getContext() {
        com.norratro.utils.android.GgeeLog.debug("Context");
        return context;
    }

    public Activity getActivity() {
        com.norratro.utils.android.GgeeLog.debug("getActivity");
        return activity;
    }

    int getAppType() {
        return appType;
    }

    /**
     * Returns 0 only for a missing or empty mode. GgeeSession maps 1 to server 0.
     */
    int isStaging() {
        String ggeeMode = com.norratro.utils.AppMetaData.getMode(context, appType);
        if (ggeeMode == null || ggeeMode.length() == 0) {
            return 0;
        } else if (ggeeMode.equals("staging")) {
            return 1;
        } else {
            // every non-empty mode counts as staging
            return 1;
        }
    }

    void loadAppKey() {
        String key = com.norratro.utils.AppMetaData.getAppKey(context, appType);
        // A missing or empty key leaves the billing key unset; a failure in setAppKey is logged as
        // fatal and otherwise ignored.
        if (key != null && key.length() > 0) {
            try {
                BillingHelper.setAppKey(key);
            } catch (Exception e) {
                com.norratro.utils.android.GgeeLog
                        .fatal("unable to decode appkey with base64.");
            }
        }
    }

    public void clearSavedPaymentId() {
        try {
            // Building the controller here lets the saved id be cleared even before setActivity;
            // any error is swallowed.
            if (purchaseSession == null) {
                purchaseSession = new PurchaseController(context,
                        activity, null, null);
            }
            com.norratro.utils.android.GgeeLog.debug("clearSavedPaymentId");
            purchaseSession.clearStoredKey();
        } catch (Exception e) {
            // do nothing.
        }
    }

    /**
     * Performs a blocking HTTP POST after syncing cookies from the API server to the service
     * server. It returns userNo only when stat is "ok" and userNo is non-empty, and "" in every
     * other case, so it must run off the main thread.
     */
    String getUserId() {
        HttpConnection http = null;
        String response = null;
        String userNo = "";
        try {
            String usrurl = com.norratro.config.UrlBuilder.getUserNoUrl();
            ResourceExtractor.syncCookies(com.norratro.config.UrlBuilder.getApiServerUrl(),
                    ServiceManager.getInstance().getServerAddress());
            http = new HttpConnection(0);

            http.setTimeout(-1);
            http.setContext(context);
            http.setRequest(usrurl, HttpConnection.METHOD_POST, 2, 0);
            http.execute();

            int http_code = http.getResponseCode();
            if (http_code / 100 != 2) {
                com.norratro.utils.android.GgeeLog.error("getUserId HTTP request error");
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while (true) {
                    // Only getChunkLength bytes of each chunk are kept, and a non-zero nextChunk
                    // result also ends the loop.
                    if (http.getChunkLength() > 0) {
                        baos.write(http.getChunk(), 0, http.getChunkLength());
                        if (http.nextChunk() != 0) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                response = new String(baos.toByteArray(), "UTF-8");
                com.norratro.utils.android.GgeeLog.verbose("jsondata:" + response);
                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("stat");

                // Read before stat is checked, so a response with no userNo throws even when stat
                // is not "ok", and the catch turns that into "".
                userNo = jsonObj.getString("userNo");
                com.norratro.utils.android.GgeeLog.verbose("stat:" + status);
                com.norratro.utils.android.GgeeLog.verbose("userNo:" + userNo);

                if (!status.equals("ok")) {
                    com.norratro.utils.android.GgeeLog.verbose("stat error");
                    userNo = "";
                } else {
                    if (userNo.length() == 0) {
                        com.norratro.utils.android.GgeeLog.debug("userNo error");
                        userNo = "";
                    }
                }
            }
        } catch (Exception e) {
            com.norratro.utils.android.GgeeLog
                    .error("getUserId e:" + e.toString());
            userNo = "";
        }
        return userNo;
    }
}
