/*
 * Same as GooglePlayAmStore in every method except service id 6.
 */
package com.norratro.a.store;

public class GooglePlayAmStoreAlt extends GooglePlayAmStore {
	@Override
	public int getServiceId() {
		return 6;
	}
}
