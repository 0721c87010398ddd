package com.norratro;

/**
 * get purchase result
 */
class PurchaseTask extends AsyncTaskBase {
    private int requestType;
    final PurchaseManager manager2;

    public PurchaseTask(PurchaseManager purchasemanager) {
        super(purchasemanager);
        // Always 1 here, which selects the purchase branch below.
        requestType = 1;
        manager2 = purchasemanager;
    }

    protected Integer runInBackground(Void avoid[]) {
        com.norratro.utils.android.GgeeLog.debug((new StringBuilder())
                .append("PurchaseAsyncTask start mRequest=").append(requestType)
                .toString());
        int result = 0;
        if (requestType == 1) {
            // Loads the key again on the background thread; startPurchaseActivityForResult already
            // did so on the calling thread.
            manager2.applyPaymentRequest(manager2.pendingRequest);
            PurchaseManager purchasemanager;
            PaymentRequest paymentrequest;
            String itemCode;
            String paymentId;
            String price;
            // Path order: paymentId first, then returnUrl, else a plain purchase. Depending on the
            // branch, the local named paymentId carries the payment id, the return URL or the
            // price.
            if (manager2.pendingRequest.getPaymentId() != null) {
                purchasemanager = PurchaseManager.getInstance();
                paymentrequest = manager2.pendingRequest;
                itemCode = paymentrequest.getItemCode();
                paymentId = manager2.pendingRequest.getPaymentId();
                price = manager2.pendingRequest.getPrice();
                result = purchasemanager
                        .startSetItemList(itemCode, paymentId, price);
            } else if (manager2.pendingRequest.getReturnUrl() != null) {
                purchasemanager = PurchaseManager.getInstance();
                paymentrequest = manager2.pendingRequest;
                itemCode = paymentrequest.getItemCode();
                paymentId = manager2.pendingRequest.getReturnUrl();
                price = manager2.pendingRequest.getPrice();
                result = purchasemanager.startSetItemListDirect(itemCode,
                        paymentId, price);
            } else {
                purchasemanager = PurchaseManager.getInstance();
                paymentrequest = manager2.pendingRequest;
                itemCode = paymentrequest.getItemCode();
                // The price is passed as startPurchase's key argument.
                paymentId = manager2.pendingRequest.getPrice();
                result = purchasemanager.startPurchase(itemCode, paymentId);
            }
        } else if (requestType == 2) {
            PurchaseManager purchasemanager1 = PurchaseManager.getInstance();
            PaymentRequest paymentrequest1 = manager2.pendingRequest;
            String itemCode1 = paymentrequest1.getItemCode();
            String paymentId1 = manager2.pendingRequest.getReturnUrl();
            result = purchasemanager1.startCoinSelectWithItem(itemCode1,
                    paymentId1);
        } else if (requestType == 3) {
            PurchaseManager purchasemanager2 = PurchaseManager.getInstance();
            PaymentRequest paymentrequest2 = manager2.pendingRequest;
            String itemCode2 = paymentrequest2.getItemCode();
            String paymentId2 = manager2.pendingRequest.getDescription();
            int amount = manager2.pendingRequest.getAmount();
            result = purchasemanager2.startCoinSelect(itemCode2, paymentId2,
                    amount);
        } else if (requestType == 4) {
            result = PurchaseManager.getInstance().showTerms();
        }
        // This value becomes the result code given to the callback.
        return Integer.valueOf(result);
    }

    @Override
    protected void onTaskFinished(Integer result) {
        com.norratro.utils.android.GgeeLog
                .debug((new StringBuilder()).append("onPostExecute mRequest:")
                        .append(requestType).append(" result:").append(result)
                        .append(" ItemCode:").append(manager2.getItemCode())
                        .append(" PaymentId:").append(manager2.getPaymentId())
                        .toString());
        if (manager2.pendingRequest != null) {
            PaymentCallback paymentCallback = manager2.pendingRequest
                    .getCallback();
            if (paymentCallback != null) {
                paymentCallback.onPurchaseResult(manager2.pendingRequest,
                        result, manager2.getItemCode(), manager2.getPaymentId());
            }
        }
    }

    /**
     * These overrides bridge the untyped base AsyncTask methods to the typed ones.
     */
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
