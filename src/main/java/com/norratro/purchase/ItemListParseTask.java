package com.norratro.purchase;

import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.PurchaseItem;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * As ItemListFetchTask, with the item list the game gave: a JSON array of items.
 */
class ItemListParseTask extends ItemListFetchTask {
	ItemListParseTask(ItemListActivity activity) {
		super(activity);
	}

	void start(String itemListJson) {
		executeTask(itemListJson);
	}

	@Override
	ApiResult loadItems(Object[] params) throws JSONException {
		items = PurchaseItem.parseList(new JSONArray((String) params[0]));
		ApiResult result = new ApiResult();
		result.setResultCode(ApiResultCodes.RESULT_OK);
		return result;
	}
}
