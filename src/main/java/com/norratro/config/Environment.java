package com.norratro.config;

/**
 * The hosts, ports and values of one server environment, read by ServerConfig.
 */
public interface Environment {
	int getType();
	int getHttpPort(int subDomainIndex);
	int getHttpsPort(int subDomainIndex);
	String getServerHost();
	String getGameHost();
	String getDownloadHost();
	String getStoreHost();
	String getJacketHost();
	String getApiHost();
	String getSupportEmail();
	String getPaymentErrorUrl();
	String getPaymentHost();
	String getRegionCode();
	String getAvatarPackage();
	String getAvatarPlatformAppId();
}
