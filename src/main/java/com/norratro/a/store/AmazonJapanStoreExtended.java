/*
 * Same as AmazonJapanStore in every method except the service id, 12.
 */
package com.norratro.a.store;

public class AmazonJapanStoreExtended extends AmazonJapanStore {

	@Override
	public int getServiceId() {
		return 12;
	}
}
