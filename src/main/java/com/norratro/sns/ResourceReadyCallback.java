package com.norratro.sns;

/**
 * Told once the footer resources are loaded.
 */
public interface ResourceReadyCallback {
	void onResourcesReady();
}
