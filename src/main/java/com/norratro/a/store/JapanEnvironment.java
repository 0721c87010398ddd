/*
 * Implements the Environment interface with fixed values only. It reports type 0, ports 80 and 443
 * whatever subDomainIndex is, and one host shared by server, game and download traffic. Store,
 * jacket, API and payment each have their own host, the region is jp, and there is an avatar
 * package with platform app id 1681.
 */
package com.norratro.a.store;

import com.norratro.config.Environment;

/* japan production settings */
public class JapanEnvironment implements Environment {
	@Override
	public int getType() { return 0; }

	@Override
	public int getHttpPort(int subDomainIndex) { return 80; }
	@Override
	public int getHttpsPort(int subDomainIndex) { return 443; }

	@Override
	public String getServerHost() { return "ap.playportal.example"; }
	@Override
	public String getGameHost() { return "ap.playportal.example"; }
	@Override
	public String getDownloadHost() { return "ap.playportal.example"; }
	@Override
	public String getStoreHost() { return "store.playportal.example"; }
	@Override
	public String getJacketHost() { return "jacket.playhub.example"; }
	@Override
	public String getApiHost() { return "api.playhub.example"; }

	@Override
	public String getSupportEmail() { return "support@playhub.example"; }
	@Override
	public String getPaymentErrorUrl() { return "http://playhub.example/google-iab/1/paymenterror.html"; }

	@Override
	public String getPaymentHost() { return "pf.playhub.example"; }

	@Override
	public String getRegionCode() { return "jp"; }
	@Override
	public String getAvatarPackage() { return "com.norratro.avatar"; }
	/**
	 * SandboxEnvironment uses the same region and avatar package but app id 1657.
	 */
	@Override
	public String getAvatarPlatformAppId() { return "1681"; }
}
