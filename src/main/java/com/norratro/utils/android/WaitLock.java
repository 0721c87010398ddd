package com.norratro.utils.android;

/**
 * A Signal released by release.
 */
public class WaitLock extends Signal {
	public void release(boolean value) {
		signal(value);
	}
}
