package com.norratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.norratro.sns.GameMenuWebView;
import com.norratro.sns.JacketView;

/**
 * Web view of a game's pages. GameWebViewController handles the messages of the pages' bridge
 * (tickets, items, launching a game, the purchase view); then each goes to the listener, and
 * JacketView.MSG_VIEW_REMOVE closes the screen. The view loads the items and the purchase's return
 * URL for the controller.
 */
public class GgeeGameWebView extends GameMenuWebView implements ItemLoadTask {
    private GgeeWebPurchaseListener listener;
    private Handler pageHandler;
    private String firstPostData;

    /**
     * The pages' bridge, with the purchase view besides the menu's messages.
     */
    public class GameJI extends JI {
        public void openPurchaseView(final String paymentId, final String productId, final String completeParam) {
            pageHandler.sendMessage(pageHandler.obtainMessage(458753, new String[] { paymentId, productId, completeParam }));
        }
    }

    public GgeeGameWebView(Context context) {
        super(context);
    }

    /**
     * Sets up the controller; the game's page (the launch intent's event page, if any) loads once
     * the view is shown, so the post data set after this goes with it.
     */
    public void init(final GgeeWebPurchaseListener listener, final Intent data) {
        this.listener = listener;
        final GameWebViewController controller = new GameWebViewController(this);
        controller.init(this, data);
        post(new Runnable() {
            public void run() {
                controller.loadGameUrl(controller.getSocialGameUrl(data));
            }
        });
    }

    void set(final Handler handler, final String appId, final String orientation, final String cookieUrl,
            final ProgressBar progress, final String version) {
        pageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == JacketView.MSG_VIEW_REMOVE) {
                    listener.onClose();
                    return;
                }
                handler.handleMessage(msg);
                listener.onMessage(msg);
            }
        };
        initialize(pageHandler, appId, orientation, cookieUrl, progress, version);
        addJavascriptInterface(new GameJI(), "vividruntime");
    }

    /**
     * Not kept: the view starts its screens from its own context.
     */
    public void setActivity(Activity activity) {
    }

    /**
     * The first page loaded is posted with this data.
     */
    public void setFirstPostData(String data) {
        firstPostData = data;
    }

    @Override
    public void loadUrl(String url) {
        String data = firstPostData;
        firstPostData = null;
        if (data == null) {
            super.loadUrl(url);
        } else {
            postUrl(url, data.getBytes());
        }
    }

    /**
     * The pages need no screen result: a purchase comes back as its return URL.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleReturnUrl(String url) {
        listener.onPurchaseSuccess(url);
    }

    /**
     * The page loads again, with the items as they are now.
     */
    public void loadItems() {
        reload();
    }
}
