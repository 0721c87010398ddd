package com.norratro.utils.android;

/**
 * One-shot signal: await blocks until signal is called and returns the value it was given.
 */
public class Signal {
	private boolean signaled = false;
	private boolean value = false;

	public synchronized boolean await() {
		while (!signaled) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return value;
	}

	public synchronized void signal(boolean value) {
		this.value = value;
		signaled = true;
		notifyAll();
	}
}
