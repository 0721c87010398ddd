/*
 * Fixed Environment values with region gg. Game and download share one host, store, jacket and API
 * each have their own, and the server host matches JapanEnvironment's. The payment host is the
 * text not_support, and the avatar package and app id are empty.
 */
package com.norratro.a.store;

import com.norratro.config.Environment;

/**
 * Production settings, type 0, on ports 80 and 443 for every sub-domain. The subDomainIndex
 * argument is ignored.
 */
public class ProductionEnvironment implements Environment {
	@Override
	public int getType() { return 0; }

	@Override
	public int getHttpPort(int subDomainIndex) { return 80; }
	@Override
	public int getHttpsPort(int subDomainIndex) { return 443; }

	@Override
	public String getServerHost() { return "ap.playportal.example"; }
	@Override
	public String getGameHost() { return "g-ap.playhub.example"; }
	@Override
	public String getDownloadHost() { return "g-ap.playhub.example"; }
	@Override
	public String getStoreHost() { return "g-store.playhub.example"; }
	@Override
	public String getJacketHost() { return "g-jacket.playhub.example"; }
	@Override
	public String getApiHost() { return "g-api.playhub.example"; }

	@Override
	public String getSupportEmail() { return "support-am@playhub.example"; }
	/**
	 * The same payment error page that JapanEnvironment and KoreaEnvironment return.
	 */
	@Override
	public String getPaymentErrorUrl() { return "http://playhub.example/google-iab/1/paymenterror.html"; }

	@Override
	public String getPaymentHost() { return "not_support"; }

	@Override
	public String getRegionCode() { return "gg"; }
	@Override
	public String getAvatarPackage() { return ""; }
	@Override
	public String getAvatarPlatformAppId() { return ""; }
}
