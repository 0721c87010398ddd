package com.norratro.purchase.amazon;

import java.io.Serializable;

/**
 * A coin charge kept in the file "AIA.bin" until the server has taken it, with the checksum that
 * AmazonInAppControl.loadCache checks.
 */
public class ChargeCache implements Serializable {
	private static final long serialVersionUID = 1L;

	String accessToken;
	String settlementType;
	String requestId;
	String receipt;
	String userId;
	String purchaseToken;
	int coinId;
	String itemCode;
	String paymentId;
	String appId;
	boolean jacket;
	String checksum;

	String getAccessToken() { return accessToken; }
	String getSettlementType() { return settlementType; }
	String getRequestId() { return requestId; }
	String getReceipt() { return receipt; }
	String getUserId() { return userId; }
	String getPurchaseToken() { return purchaseToken; }
	int getCoinId() { return coinId; }
	String getItemCode() { return itemCode; }
	String getPaymentId() { return paymentId; }
	String getAppId() { return appId; }
	boolean isJacket() { return jacket; }
	String getChecksum() { return checksum; }
}
