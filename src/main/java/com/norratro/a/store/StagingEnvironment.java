package com.norratro.a.store;

import com.norratro.config.Environment;

/**
 * Staging settings, type 1. This is the only environment whose ports depend on subDomainIndex.
 */
public class StagingEnvironment implements Environment {
	@Override
	public int getType() { return 1; }

	@Override
	public int getHttpPort(int subDomainIndex) {
		// Sub-domains 2 and 3 share port 10080. Any other index, including unknown ones, gets 30080.
		switch (subDomainIndex) {
		case 2:
		case 3:
			return 10080;
		default:
			return 30080;
		}
	}
	@Override
	public int getHttpsPort(int subDomainIndex) {
		// HTTPS uses the same split: 10443 for sub-domains 2 and 3, and 30443 for everything else.
		switch (subDomainIndex) {
		case 2:
		case 3:
			return 10443;
		default:
			return 30443;
		}
	}

	@Override
	public String getServerHost() { return "stg.playportal.example"; }
	@Override
	public String getGameHost() { return "g-ap.playhub.example"; }
	@Override
	public String getDownloadHost() { return "stg-g-dl.playhub.example"; }
	@Override
	public String getStoreHost() { return "stg-g-dl.playhub.example"; }
	@Override
	public String getJacketHost() { return "stg-g.playhub.example"; }
	@Override
	public String getApiHost() { return "stg-g.playhub.example"; }

	@Override
	public String getSupportEmail() { return "support-am@playhub.example"; }
	@Override
	public String getPaymentErrorUrl() { return "http://stg-web.playhub.example/google-iab/1/paymenterror.html"; }

	@Override
	public String getPaymentHost() { return "not_support"; }

	@Override
	public String getRegionCode() { return "gg"; }
	@Override
	public String getAvatarPackage() { return ""; }
	@Override
	public String getAvatarPlatformAppId() { return ""; }
}
