package com.norratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norratro.c2dm.C2dmManager;
import com.norratro.facebook.FacebookApiError;
import com.norratro.facebook.FacebookManager;
import com.norratro.sns.JacketActivity;
import com.norratro.utils.service.PurchaseTracker;
import com.norratro.utils.service.ResourceExtractor;
import com.norratro.utils.service.ServiceSettings;

/**
 * The central class of the SDK. It sets up the services, starts payments and
 * opens the jacket screens. This class is a singleton.
 */
public final class GgeeSession {
    /**
     * Set only by create; getInstance returns null until then, and every create replaces the
     * previous session.
     */
    private static GgeeSession instance;
    private String sdkVersion = "13.11.02";
    private int sdkVersionCode = 131102;
    private String buildVersion = "13.11.00";
    private int timeout = 300;

    private String title;

    private int iconId;

    private String appId = Integer.toString(-1);
    private String gameCode;
    private int platformType = -1;
    private int stagingFlag = -1;

    private final int regionJapan = 0;
    private final int regionKorea = 1;
    private final int regionGlobal = 2;

    private Thread mainThread;

    /**
     * Setup order matters: PurchaseManager must get its context and app type first, because the
     * app id, staging flag and app key are all read through it. The server can only be chosen once
     * the staging flag is known. The thread running this constructor is recorded as the main
     * thread.
     */
    private GgeeSession(Context context, int appType, String title, int iconId,
            String gameCode, int platform) {
        this.title = title;
        this.iconId = iconId;
        this.gameCode = gameCode;
        this.platformType = platform;

        // set context and type to purchase manager by this products app type
        com.norratro.config.ResourceHelper.getInstance().setApplicationContext(
                context.getApplicationContext());
        PurchaseManager.getInstance().setContextAndType(context, appType);
        // Platforms 6 and 12 get a decrypted id. If decryption fails the id is an empty string,
        // not "-1".
        appId = PurchaseManager.getInstance().getAppId(platformType);
        // 0 when no mode metadata is set, otherwise 1.
        stagingFlag = PurchaseManager.getInstance().isStaging();
        PurchaseManager.getInstance().loadAppKey();
        ResourceExtractor.init(context);

        // set service
        int region = regionGlobal;
        // Region mapping: platforms 1, 6, 11 and 12 give 0, platforms 4 and 10 give 1, and any
        // other value, including -1, keeps 2.
        if (platformType == 1
                || platformType == 6
                || platformType == 11
                || platformType == 12) {
            region = regionJapan;
        } else if (platformType == 4
                || platformType == 10) {
            region = regionKorea;
        }
        // Needs the staging flag and region from the steps above. Server 1 is production, so a
        // staging mode selects server 0.
        com.norratro.config.ServerConfig.getInstance().setServerAndRegion(
                stagingFlag == 1 ? 0 : 1, region);
        com.norratro.config.ServiceManager.getInstance().setService(platformType);
        com.norratro.config.ServiceManager.getInstance().setAppId(appId);

        // The timeout passed here is always 300.
        ServiceSettings.init(context, timeout);
        ServiceSettings.addParameter("dalvikVersion=" + buildVersion);

        // set c2dm service
        C2dmManager.getInstance().addService(new C2dmService());

        // set gift service
        C2dmManager.getInstance().addService(new com.norratro.ticket.push.GiftC2dmService());

        // set ticket service
        C2dmManager.getInstance().addService(new com.norratro.ticket.push.TicketC2dmService());

        // set facebook service
        FacebookManager.getInstance().setErrorHandler(new FacebookApiError());

        // Runs after setService and setAppId so the stored info includes both.
        com.norratro.config.ServiceManager.getInstance().storeServiceInfo(context);

        // begin and end bracket the tracker setup under this class's simple name.
        PurchaseTracker.begin(getClass().getSimpleName());
        PurchaseTracker.init(context);
        PurchaseTracker.setAppId(this.appId);
        PurchaseTracker.end(getClass().getSimpleName());

        // keep the main thread instance
        mainThread = Thread.currentThread();
    }

    /**
     * Get ggee session.
     * 
     * @return GgeeSession
     */
    public static GgeeSession getInstance() {
        return instance;
    }

    /**
     * Create ggee session.
     * 
     * @param appType
     *            application type
     * @param title
     *            application title
     * @param iconId
     *            application icon resource id
     * @param gameCode
     *            class name of the game activity
     * @param platform
     *            platform type
     * @return GgeeSession
     */
    public static GgeeSession create(Context context, int appType,
            String title, int iconId, String gameCode, int platform) {
        // Runs the full setup again on every call, including adding the push services and
        // replacing the singleton. The calling thread becomes the one AccessTokenFetcher refuses
        // to run on.
        instance = new GgeeSession(context, appType, title, iconId, gameCode,
                platform);
        return instance;
    }

    /**
     * get a resource id by its name
     * 
     * @param resourceName
     *            R + . + resource type + . + resource name
     * @return resource id
     */
    public int getResourceId(String resourceName) {
        return PurchaseManager.getInstance().getResourceId(resourceName);
    }

    /**
     * set activity for billing
     * 
     * @param activity
     *            billing activity
     */
    public void setActivity(Activity activity) {
        PurchaseManager.getInstance().setActivity(activity);
    }

    /**
     * start a payment
     * 
     * @param paymentRequest
     *            payment request info
     * @param requestId
     *            your request id
     */
    public void startPurchase(PaymentRequest paymentRequest, int requestId) {
        PurchaseManager.getInstance().startPurchaseActivityForResult(
                paymentRequest, requestId);
    }

    /**
     * Opens JacketActivity from the activity given to setActivity. Any exception, including one
     * caused by no activity being set, is swallowed, so the screen just does not open.
     */
    void startJacketActivity(String jacketAddPost, String startUrl) {
        try {
            Activity activity = PurchaseManager.getInstance().getActivity();
            Intent i = new Intent(activity, JacketActivity.class);
            i.putExtra("appid", appId);
            String url = com.norratro.config.ServiceManager.getInstance()
                    .getServerAddress();

            // Optional extras are left out rather than sent as null.
            if (url != null) {
                i.putExtra("cookie_url", url);
            }

            if (jacketAddPost != null) {
                i.putExtra("jacket_add_post", jacketAddPost);
            }

            if (startUrl != null) {
                i.putExtra("start_url", startUrl);
            }

            // Passes the caller's current orientation so the jacket screen can match it.
            i.putExtra("orientation", activity.getResources()
                    .getConfiguration().orientation);

            if (title != null) {
                i.putExtra("title", title);
            }

            // PurchaseManager.onActivityResult only claims the pending purchase code and
            // 238949852, so a result for 65539 is not handled there unless it equals the pending
            // code.
            activity
                    .startActivityForResult(i, 65539);
        } catch (Exception e) {
            // do nothing.
        }
    }

    /**
     * set resultCode from activity
     * 
     * @param requestCode
     *            payment process request code
     * @param resultCode
     *            payment process result code
     * @param data
     *            payment result data
     * @return true is handled processed
     */
    public boolean onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // True only when the code matches the pending purchase request and the purchase controller
        // exists.
        return PurchaseManager.getInstance().onActivityResult(requestCode,
                resultCode, data);
    }

    /**
     * get registered application id
     * 
     * @return application id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * show social webview
     * 
     * @param addPost
     *            post data
     */
    public void openJacket(String addPost) {
        // Starts at the social redirect URL with the given post data.
        String url = com.norratro.config.UrlBuilder.getSocialRedirectUrl();
        startJacketActivity(addPost, url);
    }

    /**
     * get sdk version
     * 
     * @return sdk version
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * get sdk version code
     * 
     * @return sdk version code
     */
    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    /**
     * get platform type
     * 
     * @return type
     */
    public int getPlatformType() {
        return platformType;
    }

    /**
     * open jacket default
     */
    public void openDefaultJacket() {
        startJacketActivity(null, null);
    }

    /**
     * open jacket at a preset start url
     */
    public void openPurchaseJacket() {
        // Starts at the mail setting URL with no post data.
        String url = com.norratro.config.UrlBuilder.getMailSettingUrl();
        startJacketActivity(null, url);
    }

    int getStagingFlag() {
        return stagingFlag;
    }

    String getTitle() {
        return title;
    }

    String getGameCode() {
        return gameCode;
    }

    int getIconId() {
        return iconId;
    }

    /**
     * The thread that ran create; AccessTokenFetcher refuses to run on it.
     */
    Thread getMainThread() {
        return mainThread;
    }

    /**
     * The addresses of the platform pages, on the current environment.
     */
    public com.norratro.core.GgeeConfig getConfig() {
        return new com.norratro.core.GgeeConfig();
    }
}
