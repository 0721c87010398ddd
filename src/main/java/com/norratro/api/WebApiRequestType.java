package com.norratro.api;

/**
 * The requests of the purchase API, each with the method it posts to.
 */
public enum WebApiRequestType {
	UNKNOWN(""),
	COIN_BALANCE("coin.getBalance"),
	ITEM_LIST("item.getList"),
	ITEM_DETAIL("item.getDetail"),
	CHARGE_OPTIONS("coin.getOptions"),
	ORDER("order.create"),
	ITEM_PURCHASE("item.purchase"),
	COIN_CHARGE("coin.charge"),
	COIN_CHARGE_WITH_ITEM("coin.chargeWithItem");

	final String method;

	WebApiRequestType(String method) {
		this.method = method;
	}

	public static WebApiRequestType fromCode(int code) {
		return values()[code];
	}
}
