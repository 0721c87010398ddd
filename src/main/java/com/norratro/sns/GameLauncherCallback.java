package com.norratro.sns;

import com.norratro.config.ServiceManager;

/**
 * Passes each web view callback on to the launcher method of the same name.
 * The menu buttons start, update and show the main page through the launcher.
 */
class GameLauncherCallback implements WebViewCallback {
	private final GameLauncher launcher;

	GameLauncherCallback(final GameLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
    public void showOffline() {
		launcher.showOfflineView();
	}

	@Override
	public void onPageMessage(final String type, final String message, final String dataSet) {
		launcher.onPageMessage(type, message, dataSet);
	}

	@Override
	public void finishGame() {
		launcher.finishGame();
	}

	@Override
	public void onViewReady() {
		launcher.onViewReady();
	}

	/**
	 * Shows the menu's main page, the launch page that startGame posts.
	 */
	@Override
	public void onMainButtonClick() {
		launcher.loadUrlWithParams("targetPageCode=AMLAUNCH");
	}

	@Override
	public void startGame() {
		launcher.startDirectPlay(launcher.appId);
	}

	/**
	 * Opens the app's page in the market, where the new version is.
	 */
	@Override
	public void updateGame() {
		launcher.openUrl(ServiceManager.getInstance().getMarketSearchBase() + launcher.context.getPackageName());
	}
}
