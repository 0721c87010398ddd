/*
 * Reads typed values out of the JSON body that PurchaseRequests.post stored. Each getter parses
 * again on every call, so two calls build separate objects. A missing required array or object
 * raises JSONException, while getOrderId falls back to an empty string.
 */
package com.norratro.api;

import com.norratro.item.ItemDetail;
import com.norratro.model.CoinOption;
import com.norratro.model.SettlementOption;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Body of the item, order and charge option answers.
 */
public class ItemResponse extends ApiResponse {
	public String getOrderId() {
		return json.optString("orderId", "");
	}

	public ArrayList<PurchaseItem> getItems() throws JSONException {
		return PurchaseItem.parseList(json.getJSONArray("items"));
	}

	public ItemDetail getItemDetail() throws JSONException {
		return new ItemDetail(json.getJSONObject("item"));
	}

	public ArrayList<SettlementOption> getSettlementOptions() throws JSONException {
		ArrayList<SettlementOption> options = new ArrayList<SettlementOption>();
		// "settlements" must be present; an empty array gives an empty list.
		JSONArray settlements = json.getJSONArray("settlements");
		for (int i = 0; i < settlements.length(); i++) {
			options.add(new SettlementOption(settlements.getJSONObject(i)));
		}
		return options;
	}

	/**
	 * The coin amounts of each settlement method, in the order of getSettlementOptions.
	 */
	public ArrayList<ArrayList<CoinOption>> getCoinOptions() throws JSONException {
		ArrayList<ArrayList<CoinOption>> options = new ArrayList<ArrayList<CoinOption>>();
		JSONArray settlements = json.getJSONArray("settlements");
		for (int i = 0; i < settlements.length(); i++) {
			ArrayList<CoinOption> coins = new ArrayList<CoinOption>();
			// Every settlement must carry a "coins" array, so the outer list lines up index for
			// index with getSettlementOptions. For example, two settlements with 3 and 0 coins
			// give a list of three options, then an empty list.
			JSONArray array = settlements.getJSONObject(i).getJSONArray("coins");
			for (int j = 0; j < array.length(); j++) {
				coins.add(new CoinOption(array.getJSONObject(j)));
			}
			options.add(coins);
		}
		return options;
	}
}
