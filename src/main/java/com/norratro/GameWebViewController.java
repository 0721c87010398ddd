/*
 * Bridges a GgeeGameWebView to native actions. init gives the web view a Handler, and the what
 * code of each message it receives picks the action: acquire or delete a ticket, reload items
 * through the ItemLoadTask, start another app, or open a purchase flow. Separately,
 * getSocialGameUrl pulls a URL from the launching Intent, and loadGameUrl passes it as eventurl to
 * the social game page. init must run before item or purchase messages arrive, since listener is
 * set there.
 */
package com.norratro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.norratro.config.ServiceManager;
import com.norratro.config.UrlBuilder;
import com.norratro.utils.android.DebugLog;

import java.net.URLEncoder;

public class GameWebViewController {
	
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that creates the
	 * controller. Any exception during handling, such as one from a wrongly typed obj or from case
	 * 6 before init, is caught and dropped.
	 */
	private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                DebugLog.debug("mGameHandler: msg.what:" + msg.what);
                switch (msg.what) {
                case 2:
                    if (msg.obj != null)
                        ticket.acquireTicket((String) msg.obj, null);
                    break;
                case 3:
                    if (msg.obj != null)
                        ticket.deleteTicket((String) msg.obj, null);
                    break;
                case 6:
                    listener.loadItems();
                    break;
                case 327685:
                    // obj must hold at least a package/activity pair and a fallback URL.
                    String[] target = (String[])msg.obj;
                    launchGameApp(target[0], target[1]);
                    break;
                case 327684:
                case 327686:
                case 393217:
                case 393218:
                case 393219:
                case 458754:
                case 458755:
                    DebugLog.warn("HANDLER_TYPE not support what:" + msg.what);
                    break;
                case 458753:
                    DebugLog.debug("HANDLER_TYPE_OPEN_PURCHASE_VIEW");
                    String[] purchase = (String[])msg.obj;
                    openPurchaseView(purchase[0], purchase[1], purchase[2]);
                    break;
                default:
                    break;
                }
            } catch( Exception e ) {
            }
        }
    };

	ItemLoadTask listener;
	GameTicketHandler ticket;
	private GgeeGameWebView webView;

	GameWebViewController(GgeeGameWebView webView) {
		DebugLog.info("Constructor");
		this.webView = webView;
		ticket = new GameTicketHandler(this, getContext());
	}

	private Context getContext() {
		return webView.getContext();
	}
	
	/**
	 * packageName must look like "com.example.game/com.example.game.Main". With no slash, pkgs[1]
	 * throws, and with an unknown activity, startActivity throws; both cases fall back to viewing
	 * url. NEW_TASK is needed because the web view's context need not be an Activity.
	 */
	private void launchGameApp(String packageName, String url) {
        try {
            String[] pkgs = packageName.split("/");
            Intent intent = new Intent();
            intent.setClassName(pkgs[0], pkgs[1]);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("playtype", "direct");
            getContext().startActivity(intent);
        } catch (Exception ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                DebugLog.warn("jacket_browserLaunch url:" + url);
            }
        }
    }
	
	final void openPurchaseView(final String paymentId, final String productId, final String completeParam) {
		DebugLog.info("openPurchaseViewAbstract()" + " paymentId:" + paymentId + " appId:" + productId);
	    PurchaseManager.getInstance().startSocialWebPurchase(listener, paymentId, productId, completeParam);
	}

	String getSocialGameUrl(Intent data) {
		String ret = null;
		try {
			if(!data.hasExtra("arguments")){
				return null;
			}
			String[] args = data.getStringArrayExtra("arguments");
			for (String arg : args) {
				DebugLog.debug("data:"+arg);
				if (arg.startsWith("http")) {
					ret = arg;
	                int index = arg.indexOf("eventurl=");
	                DebugLog.debug("index=:"+index);
	                if (index != -1) {
	                    String base = arg.substring(0, index + "eventurl=".length());
	                    String param = arg.substring(index + "eventurl=".length());
	                    
	                    if (param.indexOf("://") != -1) {
	                        param = URLEncoder.encode(param, "UTF-8");
	                    }
	                    ret = base + param;
	                    DebugLog.debug("socialGameUrl base:"+base+"  param:"+param);
	                }
	            }
			}
			if (UrlBuilder.getSocialGameUrlWithAppId().equals(ret)) {
	            ret = null;
	        }
		}
		catch (Exception e) {
			DebugLog.error("getSocialGameUrl error", e);
		}
		return ret;

	}

	void init(ItemLoadTask listener, Intent data) {
		try {
			this.listener = listener;
			DebugLog.info("init set call");
			webView.set(handler, GgeeSession.getInstance().getAppId(), "portrait", ServiceManager.getInstance().getServerAddress(), null, "");
		} catch (Exception e) {
			DebugLog.error("init error", e);
		}
	}

	/**
	 * The whole argument is encoded again, so an eventurl that getSocialGameUrl already encoded
	 * arrives double-encoded; a null argument loads the bare page.
	 */
	void loadGameUrl(String socialGameUrl) {
		String url = UrlBuilder.getSocialGameUrlWithAppId();
		try {
			if (socialGameUrl != null) {
                url += "?eventurl=" + URLEncoder.encode(socialGameUrl, "UTF-8");
            }
			webView.loadUrl(url);
		} catch (Exception e) {
			DebugLog.error("loadGameUrl error", e);
		}
	}
	
}
