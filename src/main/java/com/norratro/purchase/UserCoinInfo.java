/*
 * Coin account record whose fields default to empty strings and version -1.
 */
package com.norratro.purchase;

class UserCoinInfo {

	String userId;
	String coinBalance;
	int version;
	String description;

	UserCoinInfo() {
		userId = "";
		coinBalance = "";
		version = -1;
		description = "";
	}
}
