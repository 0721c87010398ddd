package com.amazon.device.iap.model;

/**
 * STAND-IN: Amazon in-app purchasing (version 2). The answer to a purchase, with the receipt of a
 * paid one.
 */
public final class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED
	}

	private final Receipt receipt;

	public PurchaseResponse(Receipt receipt) {
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return receipt != null ? RequestStatus.SUCCESSFUL : RequestStatus.FAILED;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
