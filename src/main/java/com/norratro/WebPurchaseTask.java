package com.norratro;

/**
 * get web purchase result
 * 
 */
class WebPurchaseTask extends AsyncTaskBase {

    final PurchaseManager manager3;

    WebPurchaseTask(PurchaseManager purchasemanager) {
        super(purchasemanager);
        manager3 = purchasemanager;
    }

    /**
     * Blocks this background thread until onActivityResult releases webTask for 238949852. webTask
     * is null again afterwards, so a later release throws and is caught there.
     */
    protected Integer runInBackground(Void[] avoid) {
        com.norratro.utils.android.GgeeLog.debug("WebPurchaseAsyncTask start");
        manager3.webTask = new com.norratro.utils.android.WaitLock();
        manager3.webTask.await();
        manager3.webTask = null;
        return Integer.valueOf(0);
    }

    @Override
    protected void onTaskFinished(Integer result) {
        com.norratro.utils.android.GgeeLog.debug((new StringBuilder()).append("onResult:")
                .append(result).toString());
        // The base version forwards any return URL saved by onActivityResult.
        super.onTaskFinished(result);
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        Void aVoid[] = (Void[]) aobj;
        return runInBackground(aVoid);
    }

    @Override
    protected void onPostExecute(Object obj) {
        Integer obj1 = (Integer) obj;
        onTaskFinished(obj1);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
