/*
 * Fixed Environment values for a sandbox: type 1 like the staging classes, but on ports 80 and 443
 * for every sub-domain. Download, store, jacket, API and payment use sandbox hosts, and the game
 * host is JapanEnvironment's. The region and avatar package match JapanEnvironment, with a
 * different app id, 1657.
 */
package com.norratro.a.store;

import com.norratro.config.Environment;

public class SandboxEnvironment implements Environment {
	@Override
	public int getType() { return 1; }

	@Override
	public int getHttpPort(int subDomainIndex) { return 80; }
	@Override
	public int getHttpsPort(int subDomainIndex) { return 443; }

	@Override
	public String getServerHost() { return "sb-ap.playportal.example"; }
	@Override
	public String getGameHost() { return "ap.playportal.example"; }
	@Override
	public String getDownloadHost() { return "ap.sb.playhub.example"; }
	@Override
	public String getStoreHost() { return "store.sb.playhub.example"; }
	@Override
	public String getJacketHost() { return "jacket.sb.playhub.example"; }
	@Override
	public String getApiHost() { return "api.sb.playhub.example"; }

	@Override
	public String getSupportEmail() { return "support@playhub.example"; }
	@Override
	public String getPaymentErrorUrl() { return "http://stg-web.playhub.example/google-iab/1/paymenterror.html"; }

	@Override
	public String getPaymentHost() { return "sb.pf.playhub.example"; }

	@Override
	public String getRegionCode() { return "jp"; }
	@Override
	public String getAvatarPackage() { return "com.norratro.avatar"; }
	@Override
	public String getAvatarPlatformAppId() { return "1657"; }
}
