package com.norratro;

/**
 * Receives the return URL of a social web purchase, and loads the items when the game asks.
 */
public interface ItemLoadTask {
    void handleReturnUrl(String url);

    void loadItems();
}
