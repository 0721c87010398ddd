/*
 * Builds the push intent action string from ServiceManager's current service ID and app ID.
 */
package com.norratro.config;

/**
 * Pushで使用するインテントの詳細
 */
public class PushIntentAction {
	/**プッシュ起動で使用するアクション*/
	public static final String getPushAction(){
		return "android.intent.action.vividruntime.push_" + ServiceManager.getInstance().getServiceId() + "_" + ServiceManager.getInstance().getAppId();
	}
}
