package com.norratro.ticket;

/**
 * Hears the ticket flow's errors.
 */
public interface TicketErrorListener {
	/** @param errorCode the HTTP status of the failed request, -1 when none came */
	void onError(int errorCode);
}
