/*
 * Built from the "item" object of an item detail answer, with every field read once in the
 * constructor.
 */
package com.norratro.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's detail: id, code, name, description and coin price.
 */
public class ItemDetail {
	private final int id;
	private final String code;
	private final String name;
	private final String detail;
	private final String coinQuantity;

	/**
	 * "itemId" must read as an int, and "itemCode", "name" and "price" must be present, or
	 * JSONException is thrown. Only "detail" may be absent, and it becomes "".
	 */
	public ItemDetail(JSONObject json) throws JSONException {
		id = json.getInt("itemId");
		code = json.getString("itemCode");
		name = json.getString("name");
		detail = json.optString("detail", "");
		coinQuantity = json.getString("price");
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public String getCoinQuantity() {
		return coinQuantity;
	}
}
