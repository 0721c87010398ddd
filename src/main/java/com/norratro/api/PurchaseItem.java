package com.norratro.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An item of the item list: its code, name and coin price.
 */
public class PurchaseItem {
	private final String itemCode;
	private final String name;
	private final String price;

	public PurchaseItem(JSONObject json) throws JSONException {
		itemCode = json.getString("itemCode");
		name = json.getString("name");
		price = json.getString("price");
	}

	/**
	 * The items of a JSON array, as the item list answer and the game's item list hold them.
	 */
	public static ArrayList<PurchaseItem> parseList(JSONArray array) throws JSONException {
		ArrayList<PurchaseItem> items = new ArrayList<PurchaseItem>();
		for (int i = 0; i < array.length(); i++) {
			items.add(new PurchaseItem(array.getJSONObject(i)));
		}
		return items;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
