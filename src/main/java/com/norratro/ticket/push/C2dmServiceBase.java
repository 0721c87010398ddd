package com.norratro.ticket.push;

import android.content.Context;
import android.content.Intent;

/**
 * A service that C2dmManager hands push messages and registration changes to.
 */
public abstract class C2dmServiceBase {
	/**
	 * A push message arrived.
	 */
	public abstract void onStart(Context context, Intent intent, int startId);

	/**
	 * Reports the registration to the service's server.
	 * @param status "1" registered, "0" unregistered
	 * @return true when the server accepted it
	 */
	public abstract boolean postServer(Context context, String status);
}
