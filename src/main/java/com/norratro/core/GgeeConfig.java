package com.norratro.core;

import com.norratro.config.UrlBuilder;

/**
 * Addresses of the platform pages that the SDK's dialogs show, on the jacket server of the
 * current environment.
 */
public class GgeeConfig {
	public String getPublishMigrationTokenUrl() {
		return UrlBuilder.getJacketServerUrl() + "jacket/migration/publish";
	}

	public String getAcceptMigrationTokenUrl() {
		return UrlBuilder.getJacketServerUrl() + "jacket/migration/accept";
	}

	public String getNotificationSettingsUrl() {
		return UrlBuilder.getJacketServerUrl() + "jacket/notificationSetting";
	}
}
