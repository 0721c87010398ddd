package com.norratro.config;

import android.content.Context;

import com.norratro.utils.android.DebugLog;

/**
 * ResourceHelper
 */
public final class ResourceHelper {
	// context
	private Context context = null;

	// instance
	private static ResourceHelper instance = new ResourceHelper();

    /**コンストラクタ*/
    private ResourceHelper(){
    }

    /**
     * インスタンスを取得
     * @return インスタンス
     */
    public static ResourceHelper getInstance(){
    	// The instance is created when the class loads, so every caller shares one context set
    	// through setApplicationContext.
    	return instance;
    }

	/**
	 * ApplicationContextをセット
	 * @param context ApplicationContext
	 */
	public void setApplicationContext(final Context context) {
		DebugLog.debug("setApplicaionContext:" + context);
		this.context = context;
	}
	
	/**
	 * リソースIDを取得
	 * @param type - リソース種別
	 * @param name - リソース名
	 * @return リソースID
	 */
	public int getResourceId(final String type, final String name) {
		int id = 0;
		try {
			// If no context has been set, this throws; the catch then returns 0, the same value
			// getIdentifier gives for an unknown name.
			id = context.getResources().getIdentifier(name, type, context.getPackageName());
		} catch (Exception e) {
			DebugLog.error("getIdentifier error name:" + name + " defType:" + type, e);
		}		
		return id;
	}
}
