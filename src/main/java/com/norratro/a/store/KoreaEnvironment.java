/*
 * Fixed values for the Environment interface. The server host is the one JapanEnvironment and
 * ProductionEnvironment use, while game and download share a host of their own. There is no avatar
 * package or app id; both are empty strings.
 */
package com.norratro.a.store;

import com.norratro.config.Environment;

/**
 * Korea production settings: type 0, ports 80 and 443 for every sub-domain, and k-prefixed game,
 * download, store, jacket and API hosts.
 */
public class KoreaEnvironment implements Environment {
	@Override
	public int getType() { return 0; }

	@Override
	public int getHttpPort(int subDomainIndex) { return 80; }
	@Override
	public int getHttpsPort(int subDomainIndex) { return 443; }

	@Override
	public String getServerHost() { return "ap.playportal.example"; }
	@Override
	public String getGameHost() { return "k-ap.playhub.example"; }
	@Override
	public String getDownloadHost() { return "k-ap.playhub.example"; }
	@Override
	public String getStoreHost() { return "k-store.playhub.example"; }
	@Override
	public String getJacketHost() { return "k-jacket.playhub.example"; }
	@Override
	public String getApiHost() { return "k-api.playhub.example"; }

	@Override
	public String getSupportEmail() { return "contact-gb@playhub.example"; }
	@Override
	public String getPaymentErrorUrl() { return "http://playhub.example/google-iab/1/paymenterror.html"; }

	/**
	 * Returns the text not_support in place of a host name, as KoreaStagingEnvironment,
	 * ProductionEnvironment and StagingEnvironment also do.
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
