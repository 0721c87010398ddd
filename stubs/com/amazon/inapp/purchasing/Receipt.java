package com.amazon.inapp.purchasing;

/**
 * STAND-IN: Amazon in-app purchasing (v1). The receipt of a purchase: its SKU and token.
 */
public final class Receipt {
	private final String sku;
	private final String purchaseToken;

	Receipt(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	@Override
	public String toString() {
		return "(" + sku + ", " + purchaseToken + ")";
	}
}
