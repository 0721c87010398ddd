/*
 * Base for purchase tasks that keeps the shared manager. After a task ends, a non-empty pending
 * returnUrl is handed to itemLoadTask on the UI thread and then cleared, so it is delivered once.
 */
package com.norratro;

abstract class PurchaseTaskBase<Params, Progress, Result> extends
        com.norratro.utils.android.AsyncTaskBase {

    final PurchaseManager manager;

    PurchaseTaskBase(PurchaseManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    protected void onPreExecute() {
    }

    protected void onTaskFinished(Integer result) {
        try {
            if ((manager.returnUrl != null)
                    && (manager.returnUrl.length() != 0)) {
                manager.itemLoadTask.handleReturnUrl(manager.returnUrl);
                // The clear happens only after handleReturnUrl returns; if that throws, the URL
                // stays set and a warning is logged.
                manager.returnUrl = null;
            }
            return;
        } catch (Exception e) {
            com.norratro.utils.android.GgeeLog.warn(
                    "unbind error", e);
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        onTaskFinished((Integer) obj);
    }
}
