package com.norratro.ticket.push;

import android.content.Context;
import android.content.Intent;

import com.norratro.utils.android.DebugLog;

/**
 * Gift push messages. They reach the device through the platform's registration, so this service
 * has nothing of its own to post.
 */
public final class GiftC2dmService extends C2dmServiceBase {
	@Override
	public void onStart(Context context, Intent intent, int startId) {
		DebugLog.debug("GiftC2dmService onStart " + intent);
	}

	@Override
	public boolean postServer(Context context, String status) {
		DebugLog.debug("GiftC2dmService postServer " + status);
		return true;
	}
}
