package com.norratro;

/**
 * Receives the return URL of a social web purchase.
 */
public interface ItemLoadTask {
    void handleReturnUrl(String url);
}
