package com.norratro.ticket;

/**
 * Hears the state of the ticket flow. onResult is the other SDK version's name for a state
 * report: it reaches onStateChanged as a single check.
 */
public abstract class TicketStateListener {
	public abstract void onStateChanged(boolean singleCheck, int code);

	public void onResult(int code) {
		onStateChanged(true, code);
	}
}
