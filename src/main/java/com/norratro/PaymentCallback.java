package com.norratro;

/**
 * The Interface PaymentCallback.
 */
public interface PaymentCallback {
    /**
     * On purchase result.
     * 
     * @param request
     *            the request
     * @param resultCode
     *            the result code
     * @param itemCode
     *            the item code
     * @param paymentId
     *            the payment id
     */
    public void onPurchaseResult(PaymentRequest request, int resultCode, String itemCode, String paymentId);
}
