package com.norratro.dialog.platform;

/**
 * Told the migration token that the user entered on the accept page.
 */
public interface GgeeAcceptMigrationTokenListener {
	void onComplete(String token);
}
