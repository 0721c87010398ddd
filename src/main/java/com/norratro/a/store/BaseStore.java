/*
 * Shared base for store profiles, giving a per-region data directory and default market search and
 * query values.
 */
package com.norratro.a.store;

import com.norratro.config.AppConstants;
import com.norratro.config.ServerConfig;
import com.norratro.config.ServiceProvider;

public abstract class BaseStore implements ServiceProvider {
	/**
	 * Returns the region directory under AppConstants.dataDirectory for rootdir, that directory
	 * plus the avatar app id for avatar, and an empty string for any other type; a null type
	 * throws. With region jp and app id 1681, the avatar path ends in a/jp/1681/.
	 */
	public String getCommonAppDir(String type) {
		String binderPath = "";
		String avatarPath = AppConstants.dataDirectory + "a/" + ServerConfig.getInstance().getRegionString() + "/";
		if (type.equals("avatar")) {
			binderPath = avatarPath + ServerConfig.getInstance().getAvatarPlatformAppId() + "/";
		} else if (type.equals("rootdir")) {
			binderPath = avatarPath;
		}
		return binderPath;
	}

    public String getMarketSearchBase() {
        return "market://details?id=";
    }

    public String getAddDefaultQuery() {
        return "";
    }
}
