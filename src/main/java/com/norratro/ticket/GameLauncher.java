package com.norratro.ticket;

/**
 * The game's part in the ticket flow, handed to TicketLoaderWebView.setupGame.
 */
public interface GameLauncher {
	/** Opens the SNS (jacket) screen, in a new activity when asked. */
	void launchSns(boolean needNewActivity);

	/** Starts the game. */
	void launchGame();
}
