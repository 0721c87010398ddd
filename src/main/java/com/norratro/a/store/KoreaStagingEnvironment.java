/*
 * Staging counterpart of KoreaEnvironment, with type 1 and region kr. Its game host is the
 * production one from KoreaEnvironment, while download, store, jacket and API all point at one
 * staging host, and the payment error page is a staging page.
 */
package com.norratro.a.store;

import com.norratro.config.Environment;

public class KoreaStagingEnvironment implements Environment {
	@Override
	public int getType() { return 1; }

	/**
	 * Ports are fixed at 10080 and 10443 whatever subDomainIndex is, unlike StagingEnvironment, which
	 * switches on it.
	 */
	@Override
	public int getHttpPort(int subDomainIndex) { return 10080; }
	@Override
	public int getHttpsPort(int subDomainIndex) {	return 10443; }

	@Override
	public String getServerHost() { return "stg.playportal.example"; }
	@Override
	public String getGameHost() { return "k-ap.playhub.example"; }
	@Override
	public String getDownloadHost() { return "stg-k.playhub.example"; }
	@Override
	public String getStoreHost() { return "stg-k.playhub.example"; }
	@Override
	public String getJacketHost() { return "stg-k.playhub.example"; }
	@Override
	public String getApiHost() { return "stg-k.playhub.example"; }

	@Override
	public String getSupportEmail() { return "contact-gb@playhub.example"; }
	@Override
	public String getPaymentErrorUrl() { return "http://stg-web.playhub.example/google-iab/1/paymenterror.html"; }

	/**
	 * The not_support text stands where a payment host name would be. The avatar package and app
	 * id are also empty.
	 */
	@Override
	public String getPaymentHost() { return "not_support"; }

	@Override
	public String getRegionCode() { return "kr"; }
	@Override
	public String getAvatarPackage() { return ""; }
	@Override
	public String getAvatarPlatformAppId() { return ""; }
}
