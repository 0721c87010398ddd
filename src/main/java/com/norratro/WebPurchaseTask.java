package com.norratro;

import com.norratro.utils.android.GgeeLog;
import com.norratro.utils.android.WaitLock;

/**
 * get web purchase result
 * 
 */
class WebPurchaseTask extends PurchaseTaskBase {

    WebPurchaseTask(PurchaseManager manager) {
        super(manager);
    }

    /**
     * Blocks this background thread until onActivityResult releases webPurchaseLock for 238949852.
     * webPurchaseLock is null again afterwards, so a later release throws and is caught there.
     */
    protected Integer runInBackground(Void[] params) {
        GgeeLog.debug("WebPurchaseAsyncTask start");
        manager.webPurchaseLock = new WaitLock();
        manager.webPurchaseLock.await();
        manager.webPurchaseLock = null;
        return 0;
    }

    @Override
    protected void onTaskFinished(Integer result) {
        GgeeLog.debug("onResult:" + result);
        // The base version forwards any return URL saved by onActivityResult.
        super.onTaskFinished(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onTaskFinished((Integer) obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
