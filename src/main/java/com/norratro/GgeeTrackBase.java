/*
 * Gives tracking subclasses the game code held by GgeeSession.
 */
package com.norratro;

import com.norratro.utils.ActivityTrackSimpleBase;

public class GgeeTrackBase extends ActivityTrackSimpleBase {
	protected String getGameCode() {
		return GgeeSession.getInstance().getGameCode();
	}
}
