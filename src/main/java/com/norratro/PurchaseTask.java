/*
 * Background task that carries out the pending purchase and reports it through the request's
 * callback. The constructor sets requestType to 1. That branch reloads the request's key data and
 * then picks the set-item-list, direct-item or plain purchase call. onTaskFinished then runs on
 * the UI thread and hands the result to the callback, with the item code and payment id read back
 * from the controller.
 */
package com.norratro;

import com.norratro.utils.android.GgeeLog;

/**
 * get purchase result
 */
class PurchaseTask extends PurchaseTaskBase {
    private int requestType;

    public PurchaseTask(PurchaseManager manager) {
        super(manager);
        requestType = 1;
    }

    protected Integer runInBackground(Void[] params) {
        GgeeLog.debug("PurchaseAsyncTask start mRequest=" + requestType);
        int result = 0;
        if (requestType == 1) {
            manager.applyPaymentRequest(manager.pendingRequest);
            // Path order: paymentId first, then returnUrl, else a plain purchase.
            if (manager.pendingRequest.getPaymentId() != null) {
                // The payment id travels in startSetItemList's url position.
                result = PurchaseManager.getInstance().startSetItemList(manager.pendingRequest.getItemCode(),
                        manager.pendingRequest.getPaymentId(), manager.pendingRequest.getPrice());
            } else if (manager.pendingRequest.getReturnUrl() != null) {
                result = PurchaseManager.getInstance().startSetItemListDirect(manager.pendingRequest.getItemCode(),
                        manager.pendingRequest.getReturnUrl(), manager.pendingRequest.getPrice());
            } else {
                // Price is passed in startPurchase's key position.
                result = PurchaseManager.getInstance().startPurchase(manager.pendingRequest.getItemCode(),
                        manager.pendingRequest.getPrice());
            }
        } else if (requestType == 2) {
            result = PurchaseManager.getInstance().startCoinSelectWithItem(manager.pendingRequest.getItemCode(),
                    manager.pendingRequest.getReturnUrl());
        } else if (requestType == 3) {
            result = PurchaseManager.getInstance().startCoinSelect(manager.pendingRequest.getItemCode(),
                    manager.pendingRequest.getDescription(), manager.pendingRequest.getAmount());
        } else if (requestType == 4) {
            result = PurchaseManager.getInstance().showTerms();
        }
        return result;
    }

    @Override
    protected void onTaskFinished(Integer result) {
        GgeeLog.debug("onPostExecute mRequest:" + requestType + " result:" + result
                + " ItemCode:" + manager.getItemCode() + " PaymentId:" + manager.getPaymentId());
        if (manager.pendingRequest != null) {
            PaymentCallback paymentCallback = manager.pendingRequest
                    .getCallback();
            if (paymentCallback != null) {
                paymentCallback.onPurchaseResult(manager.pendingRequest,
                        result, manager.getItemCode(), manager.getPaymentId());
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // PurchaseManager passes new Void[0], which arrives as the params array itself, so the
        // cast holds.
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
