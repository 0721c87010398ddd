package com.norratro.utils.android;

import android.os.AsyncTask;

/**
 * Untyped AsyncTask whose tasks run in parallel, so one task may block its worker while another
 * waits.
 */
public abstract class AsyncTaskBase extends AsyncTask<Object, Object, Object> {
	public final AsyncTask<Object, Object, Object> executeTask(Object... params) {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
