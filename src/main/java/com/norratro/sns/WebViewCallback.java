package com.norratro.sns;

/**
 * コールバック機能を実装。 WebView画面からアプリへの呼び出しに使用される。
 */
public interface WebViewCallback {

    public abstract void showOffline();

    /**
     * type, message and dataSet are passed unchanged to GameLauncher.onPageMessage.
     */
    public abstract void onPageMessage(final String type,
	    final String message, final String dataSet);

    public abstract void finishGame();

    public abstract void onViewReady();

    /** The game menu's main button. */
    public abstract void onMainButtonClick();

    /** The game menu's start button. */
    public abstract void startGame();

    /** The game menu's update button. */
    public abstract void updateGame();

}
