package com.amazon.device.iap.model;

/**
 * STAND-IN: Amazon in-app purchasing (version 2). The receipt of a paid purchase.
 */
public final class Receipt {
	private final String receiptId;

	public Receipt(String receiptId) {
		this.receiptId = receiptId;
	}

	public String getReceiptId() {
		return receiptId;
	}
}
