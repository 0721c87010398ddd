package com.norratro.c2dm;

import android.content.Context;
import android.content.Intent;

import com.norratro.ticket.push.C2dmServiceBase;
import com.norratro.utils.android.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands push messages and registration changes to every added service.
 */
public final class C2dmManager {
	private static final C2dmManager instance = new C2dmManager();
	private final List<C2dmServiceBase> services = new ArrayList<C2dmServiceBase>();

	private C2dmManager() {
	}

	public static C2dmManager getInstance() {
		return instance;
	}

	public synchronized void addService(C2dmServiceBase service) {
		services.add(service);
	}

	private synchronized List<C2dmServiceBase> getServices() {
		return new ArrayList<C2dmServiceBase>(services);
	}

	/**
	 * Keeps the new id (null or empty: unregistered) and reports it to each service.
	 * @return true when every service's server accepted it
	 */
	public boolean onRegistration(Context context, String registrationId) {
		C2dmRegistration.setRegistrationId(context, registrationId);
		String status = (registrationId == null || registrationId.length() == 0) ? "0" : "1";
		boolean ok = true;
		for (C2dmServiceBase service : getServices()) {
			boolean posted = service.postServer(context, status);
			DebugLog.debug("C2dmManager " + service.getClass().getSimpleName() + " status:" + status + " " + posted);
			ok &= posted;
		}
		return ok;
	}

	/**
	 * Hands a push message to each service.
	 */
	public void onMessage(Context context, Intent intent, int startId) {
		for (C2dmServiceBase service : getServices()) {
			service.onStart(context, intent, startId);
		}
	}
}
