package com.norratro;

import android.os.Message;

/**
 * Told by GgeeGameWebView what its pages do.
 */
public interface GgeeWebPurchaseListener {
    /** A social purchase ended with this return URL. */
    void onPurchaseSuccess(String data);

    /** Every message of the pages, after GameWebViewController has handled it. */
    void onMessage(Message msg);

    /** The pages close the screen. */
    void onClose();
}
