/*
 * Runs every Runnable passed to execute, in order, on the AsyncTask background thread; a failing
 * runnable is logged and the remaining ones still run.
 */
package ru.ralladex.client.android.utils;

import android.os.AsyncTask;

import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class RunnableAsyncTask extends AsyncTask<Runnable, Void, Void> {
	
	@Override
	protected Void doInBackground(Runnable... params) {
		for (Runnable r : params)
			try {
				r.run();
			} catch (ThreadDeath td) {
				throw td;
			} catch (Throwable t) {
				Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, t);
			}
		return null;
	}
	
}
