/*
 * Runs every task in turn on one shared worker thread and reports back to the main thread through
 * a Handler; status moves from PENDING to RUNNING to FINISHED.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.helper.ExceptionLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task whose doInBackground runs off the main thread, between onPreExecute and onPostExecute on the
 * main thread. Tasks run one after another in the order they were started. A doInBackground that
 * throws ends in onCancelled instead of onPostExecute.
 */
public abstract class BackgroundTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * One daemon thread is shared by all tasks, so a long task delays the next ones and the thread
	 * never keeps the process alive.
	 */
	private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundTask");
		thread.setDaemon(true);
		return thread;
	});

	public volatile Status status = Status.PENDING;

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	/**
	 * Must be called on the main thread, since onPreExecute runs on the caller's thread.
	 */
	public final void execute(Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		SERIAL.execute(() -> {
			try {
				final Object result = doInBackground();
				main.post(() -> {
					onPostExecute(result);
					// Set after the callback, so status reads RUNNING while onPostExecute runs.
					status = Status.FINISHED;
				});
			} catch (RuntimeException ex) {
				ExceptionLogger.log(ex);
				main.post(() -> {
					onCancelled();
					status = Status.FINISHED;
				});
			}
		});
	}
}
