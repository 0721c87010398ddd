/*
 * Holds the selected server environment in a process-wide singleton and turns its hosts and ports
 * into base URLs. setServerAndRegion, or setServer, which fixes the server value at 0, replaces
 * the environment object. Every getter reads whichever environment is current at the time of the
 * call. Most URL getters pass a subdomain index to buildUrl, which asks the environment for that
 * index's HTTP and HTTPS ports and leaves out the default ones. The instance starts on
 * SandboxEnvironment because the constructor selects region 0 of the non-1 server branch.
 */
package com.norratro.config;

import com.norratro.a.store.JapanEnvironment;
import com.norratro.a.store.KoreaEnvironment;
import com.norratro.a.store.KoreaStagingEnvironment;
import com.norratro.a.store.ProductionEnvironment;
import com.norratro.a.store.SandboxEnvironment;
import com.norratro.a.store.StagingEnvironment;
import com.norratro.utils.android.DebugLog;

public class ServerConfig {
	
	/**
	 * Current environment; it is null after an unmatched region is set, and from then on the
	 * wrapped getters fall back to an empty string.
	 */
	private Environment server = null;
	private static ServerConfig instance = new ServerConfig();
	
	
    private ServerConfig(){
		setServer(0);
    }
    
    public static ServerConfig getInstance(){
    	return instance;
    }

    /**
     * 対応するプラットフォームでの鯖環境をセットします。
     * @param server - 鯖の種類
     * @param region - 対応するプラットフォームでの鯖環境
     */
    public void setServerAndRegion(final int server, final int region) {
    	DebugLog.debug("set server:" + server + " region:" + region);
    	
    	// Server value 1 chooses among the Japan, Korea and Production environments. Any other
    	// value, including 0, chooses among Sandbox, Korea staging and Staging with the same
    	// region index.
    	switch (server) {
    	case 1:
    		switch (region) {
    		case 0:
    			this.server = new JapanEnvironment();
    			break;
    		case 1:
    			this.server = new KoreaEnvironment();
    			break;
    		case 2:
    			this.server = new ProductionEnvironment();
    			break;
    		// A region outside 0–2 clears the environment instead of keeping the previous one.
    		default:
    			this.server = null;
    			break;
    		}
    		break;
    	default:
    		switch (region) {
    		case 0:
    			this.server = new SandboxEnvironment();
    			break;
    		case 1:
    			this.server = new KoreaStagingEnvironment();
    			break;
    		case 2:
    			this.server = new StagingEnvironment();
    			break;
    		default:
    			this.server = null;
    			break;
    		}
    		break;
    	}
    }

	/**
	 * サーバとリージョンをセット
	 * @param region リージョン
	 */
	public void setServer(final int region) {
		// Always takes the non-1 server branch, so setServer(1) selects KoreaStagingEnvironment
		// and setServer(0) selects SandboxEnvironment.
		setServerAndRegion(0, region);
	}

	
	public int getServerType() {
		return server.getType();
	}

	/**
	 * @param scheme スキーム
	 * @return URL
	 */
	public String getStoreUrl(final int scheme) {
		// サブドメイン指定
		int subDomainIndex = 1;
		String url;
		try {
			url = buildUrl(scheme, subDomainIndex, server.getStoreHost());
			DebugLog.debug("getStore:" + url);
		}
		catch (Exception e) {
			// Any exception, such as a null environment or a failing port lookup inside buildUrl,
			// gives an empty string instead of propagating to the caller.
			url = "";
		}
		return url;
	}
	
	/**
	 * @param scheme スキーム
	 * @return URL
	 */
	public String getMarketUrl(final int scheme) {
		// サブドメイン指定
		int subDomainIndex = 5;
		String url;
		try {
			url = buildUrl(scheme, subDomainIndex, server.getApiHost());
			DebugLog.debug("getMarket:" + url);
		}
		catch (Exception e) {
			url = "";
		}
		return url;
	}
	
	/**
	 * @param scheme スキーム
	 * @return URL
	 */	
	public String getOriginalMarketUrl(final int scheme) {
		// サブドメイン指定
		int subDomainIndex = 5;
		String url;
		try {
			url = buildUrl(scheme, subDomainIndex, server.getServerHost());
			DebugLog.debug("getOriginalMarket:" + url);
		}
		catch (Exception e) {
			url = "";
		}
		return url;
	}
	
	/**
	 * @param scheme スキーム
	 * @return URL
	 */
	public String getOldMarketUrl(final int scheme) {
		// サブドメイン指定
		int subDomainIndex = 5;
		String url;
		try {
			url = buildUrl(scheme, subDomainIndex, server.getDownloadHost());
			DebugLog.debug("getOldMarket:" + url);
		}
		catch (Exception e) {
			url = "";
		}
		return url;
	}	
	
	/**
	 * @param scheme スキーム
	 * @return URL
	 */
	public String getJacketUrl(final int scheme) {
		// サブドメイン指定
		int subDomainIndex = 2;
		String url;
		try {
			url = buildUrl(scheme, subDomainIndex, server.getJacketHost());
			DebugLog.debug("getJacket:" + url);
		}
		catch (Exception e) {
			url = "";
		}
		return url;
	}
	
	/**
	 * ポート指定なしでURLを構築します。
	 * @param scheme スキーム
	 * @return URL
	 */
	public String getSocialGameUrl(final int scheme) {
		String url = server.getGameHost();
		switch (scheme) {
		case 0:
			break;
		case 1:
			url = "http://" + url + "/";
			break;
		case 2:
			url = "https://" + url + "/";
			break;
		default:
			url = "";
			break;
		}
		DebugLog.debug("getSocialGame:" + url);
		return url;
	}
	
	/**
	 * @param scheme スキーム
	 * @return URL
	 */
	public String getSocialUrl(final int scheme) {
		// サブドメイン指定
		int subDomainIndex = 3;
		String url;
		try {
			url = buildUrl(scheme, subDomainIndex, server.getServerHost());
			DebugLog.debug("getSocial:" + url);
		}
		catch (Exception e) {
			url = "";
		}
		return url;
	}
	
	/**
	 * 決済エラー時のURL
	 * @return URL
	 */
	public String getPaymentErrorUrl() {
		String url = server.getPaymentErrorUrl();
		DebugLog.debug("getPaymentErrorUrl:" + url);
		return url;
	}
	
	/**
	 * ggeeお問い合わせメールアドレスを取得
	 * @return アドレス
	 */
	public String getSupportEmailAddress() {
		String address = server.getSupportEmail();
		DebugLog.debug("getSupportEmailAddress:" + address);
		return address;
	}

	/**
	 * ggee地域の取得
	 * @return 地域
	 */
	public String getRegionString() {
		String str = "";
		
		try {
			str = server.getRegionCode();
			DebugLog.debug("getRegionString:" + str);
		}
		catch(Exception e) {
			// The failure is only logged, and the empty string set above is returned.
			DebugLog.warn(e.toString());
		}
	
		return str;
	}

	/**
	 * ggeeパッケージを取得
	 * @return パッケージ名
	 */
	public String getAvatarPackage() {
		String str = "";
		
		try {
			str = server.getAvatarPackage();
			DebugLog.debug("getAvatarPackage:" + str);
		}
		catch (Exception e) {
			DebugLog.warn(e.toString());
		}
	
		return str;
	}

	/**
	 * ggeeプラットフォームとのアプリIDと取得
	 * @return アプリID
	 */
	public String getAvatarPlatformAppId() {
		String str = "";
		
		try {
			str = server.getAvatarPlatformAppId();
			DebugLog.debug("getAvatarPlatformAppID:" + str);
		}
		catch (Exception e) {
			DebugLog.warn(e.toString());
		}
	
		return str;
	}
	

	/**
	 * 引数で渡したスキーム、サブドメイン、ホスト名からアドレスを構築します。
	 * ポート番号が８０、４４３の場合は構築アドレスからポート部分をけします。そのため、ポート指定が不要です。
	 * そうでない場合のみ、ポート指定が必要です。
	 * @param scheme スキーム
	 * @param subDomainIndex サブドメイン番号
	 * @param host ホスト名
	 */
	private String buildUrl(int scheme, int subDomainIndex, String host) {
		String url = "";
		String https = "https";
		String http = "http";
		String sp = "://";
		String port = "";
		String httpsPort = "";

		// Both ports are looked up even for scheme 0, so a failing lookup stops the build before
		// the scheme switch runs.
		if (server.getHttpPort(subDomainIndex) != 80) {
			port = ":" + server.getHttpPort(subDomainIndex);
		}
		if (server.getHttpsPort(subDomainIndex) != 443) {
			httpsPort = ":" + server.getHttpsPort(subDomainIndex);
		} 

		switch(scheme) {
		case 0:
			// スキームなしの場合はホスト名をそのまま返す
			url = host;
			break;
		case 1:
			url = http +  sp + host + port + "/";
			break;
		case 2:
			url = https +  sp + host + httpsPort + "/";
			break;
		default:
			break;
		}

		return url;
	}
}
