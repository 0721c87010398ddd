package com.norratro.sns;

/**
 * Passes each web view callback on to the launcher method of the same name.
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
}
