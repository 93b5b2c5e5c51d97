package ru.ralladex.client.android.services;

import android.os.AsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import ru.ralladex.client.android.utils.RunnableAsyncTask;
import ru.ralladex.client.core.services.IPlatformService;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class PlatformService implements IPlatformService {
	/**
	 * The platform thread: asyncExec tasks run here one after another, in call order, apart from
	 * the AsyncTasks that busy-wait on the shared serial executor.
	 */
	private static final Executor s_executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "platform");
			thread.setDaemon(true);
			return thread;
		}
	});

	@Override
	public void asyncExec(final Runnable... tasks) {
		new RunnableAsyncTask().executeOnExecutor(s_executor, tasks);
	}

	/**
	 * Runs the tasks on a pool thread and waits for them; failures are logged as in asyncExec.
	 */
	@Override
	public void syncExec(final Runnable... tasks) {
		try {
			new RunnableAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tasks).get();
		} catch (Exception e) {
			Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
		}
	}

	/**
	 * Runs the callable on a pool thread, not the platform thread, so a caller on the UI thread
	 * cannot deadlock with a platform task that waits for the UI. Its exception is rethrown as is.
	 */
	@Override
	public <T> T syncExecWithResult(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<T>(callable);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		try {
			return task.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw (Error) e.getCause();
		}
	}
}
