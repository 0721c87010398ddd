/*
 * WebView for social purchase pages. set stores the handler, installs a
 * SocialPurchaseWebViewClient and exposes SocialPurchaseJI to page JavaScript under the name
 * "vividruntime". Each bridge method only posts a message to that handler, so set must run before
 * the page calls the bridge. The two server URLs are read once, when the class is first loaded.
 */
package com.norratro.purchase;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.norratro.config.ServerConfig;
import com.norratro.sns.JacketView;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.noProguardInterface;

public class SocialPurchaseWebView extends JacketView {

    /**
     * Static finals: later changes in ServerConfig do not reach these.
     */
    static final String primaryServerUrl = ServerConfig.getInstance().getJacketUrl(1);
    static final String secondaryServerUrl = ServerConfig.getInstance().getJacketUrl(2);

    Handler handler;
    
    public class SocialPurchaseJI extends JacketView.JI implements noProguardInterface {
        final SocialPurchaseWebView webView;
        public SocialPurchaseJI(SocialPurchaseWebView wVw) {
            super(wVw);
            webView = wVw;
        }
        /**
         * Blocks repeated purchaseStart calls for about 500 ms. For example, calls at 0 and 200 ms
         * send one message, and a call at 600 ms sends another.
         */
        boolean lockPurchaseStart = false;
        
        @Override
        public void jacket_viewRemove(String usrJs) {
            DebugLog.debug("jacket_viewRemove() name:" + usrJs);
            webView.handler.sendMessage(webView.handler.obtainMessage(MSG_VIEW_REMOVE));
        }
        
        public void closePurchaseView(String usrJs) {
            DebugLog.debug("SocialPurchaseJI closePurchaseView() url:" + usrJs);
            // The message object carries the string passed in from JavaScript.
            webView.handler.sendMessage(webView.handler.obtainMessage(458755, usrJs));
        }

        public void close() {
            DebugLog.debug("SocialPurchaseJI close()");
            webView.handler.sendMessage(webView.handler.obtainMessage(MSG_VIEW_REMOVE));
        }
    
        // may be called several times in a row from JavaScript
        public void purchaseStart(int coinId) {
            
            DebugLog.debug("SocialPurchaseJI purchaseStart() coinId:" + coinId + " lockPurchaseStart:" + lockPurchaseStart);

            if (lockPurchaseStart == false) {
                lockPurchaseStart = true;
            } else {
                return;
            }
            
            // arg1 carries the coin id, and arg2 is -1.
            webView.handler.sendMessage(
                webView.handler.obtainMessage(
                    458754, coinId, -1));

            // A separate thread clears the lock after the sleep. If the sleep is interrupted, it
            // still clears the lock, only sooner.
            new Thread(new Runnable() {
    
                public void run() {
                    try {
                        // wait only for communication start
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e) {
                        /* nop */                          
                    }
    
                    lockPurchaseStart = false;
                    
                }
            }).start();
        }
    }

    public SocialPurchaseWebView(Context context) {
        super(context);
    }
    
    @Override
    public void set(Handler handler, String id, String jp, String jn, ProgressBar progressBar) {
    
        super.set(handler, id, jp, jn, progressBar);
        
        this.handler = handler;
        setWebViewClient(new SocialPurchaseWebViewClient(this, getContext()));
        addJavascriptInterface(new SocialPurchaseJI(this), "vividruntime");
    }
}
