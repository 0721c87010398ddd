package com.norratro;

/**
 * The Class PaymentRequest.
 */
public final class PaymentRequest {
    private String itemCode;
    private PaymentCallback callback;
    private String description;
    private String returnUrl;
    private String price;
    private int amount;
    /**
     * -1 means no raw key resource, so applyPaymentRequest falls back to data.
     */
    private int requestCode = -1;
    private byte[] data;
    private int resultCode;
    private String paymentId;

    /**
     * Clear save payment.
     */
    public static void clearSavedPayment() {
        // Errors are swallowed. PurchaseManager creates its controller first if none exists.
        try {
            PurchaseManager.getInstance().clearSavedPaymentId();
        } catch (Exception e) {
        }
    }

    /**
     * Instantiates a new payment request.
     * 
     * @param itemCode
     *            the item code
     */
    public PaymentRequest(String itemCode) {
        // Only the item code is required. The other fields keep their defaults: null, 0, or -1 for
        // the request code.
        this.itemCode = itemCode;
    }

    String getItemCode() {
        return itemCode;
    }

    /**
     * Sets the callback.
     * 
     * @param callback
     *            the new callback
     */
    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the return url.
     * 
     * @param url
     *            the new return url
     */
    public void setReturnUrl(String url) {
        returnUrl = url;
    }

    /**
     * PurchaseTask picks its path from these fields: a non-null paymentId wins, then a non-null
     * returnUrl, else a plain purchase.
     */
    String getPaymentId() {
        return paymentId;
    }

    /**
     * Sets the price.
     * 
     * @param price
     *            the new price
     */
    public void setPrice(String price) {
        // On the plain purchase path the price is passed as the key argument.
        this.price = price;
    }

    String getReturnUrl() {
        return returnUrl;
    }

    String getPrice() {
        return price;
    }

    byte[] getData() {
        return data;
    }

    int getRequestCode() {
        return requestCode;
    }

    int getResultCode() {
        return resultCode;
    }

    String getDescription() {
        return description;
    }

    int getAmount() {
        return amount;
    }

    PaymentCallback getCallback() {
        return callback;
    }
}
