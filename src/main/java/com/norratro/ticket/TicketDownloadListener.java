package com.norratro.ticket;

/**
 * Hears the end of a download that did not bring the package.
 */
public interface TicketDownloadListener {
	/** @param result false: the package did not come */
	void onDownloadFinished(boolean result);
}
