package com.norratro.c2dm;

import android.content.Context;
import android.content.Intent;

import com.norratro.config.ServiceManager;
import com.norratro.ticket.push.C2dmServiceBase;
import com.norratro.utils.android.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.PushService;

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
	 * Asks the push service for an id for the store's sender id and reports it to each service.
	 * Blocking: call it off the main thread.
	 * @return true when every service's server accepted it
	 */
	public boolean register(Context context) {
		try {
			return onRegistration(context, PushService.register(context.getPackageName(),
					ServiceManager.getInstance().getC2dmSenderId()));
		} catch (IOException e) {
			DebugLog.warn("C2dmManager register " + e.getMessage());
			return false;
		}
	}

	/**
	 * Drops the app's push registration and reports it to each service. Blocking, as register.
	 */
	public boolean unregister(Context context) {
		PushService.unregister(context.getPackageName());
		return onRegistration(context, null);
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
