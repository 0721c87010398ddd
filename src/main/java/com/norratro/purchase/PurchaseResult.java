package com.norratro.purchase;

/**
 * 購入結果
 * RESULT_OK 
 * 購入完了
 * RESULT_CANCELED
 * 購入キャンセル、購入画面が閉じられた
 * UNKNOWN
 * 不明
 * 
 */
public enum PurchaseResult {

	RESULT_OK,
	RESULT_CANCELED,
	/**
	 * handleResult turns UNKNOWN with no error code into -32768.
	 */
	UNKNOWN;
}
