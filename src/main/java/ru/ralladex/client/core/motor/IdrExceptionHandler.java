/*
 * Logs any uncaught throwable in the runtime category, at CRITICAL for OutOfMemoryError and at
 * ERROR otherwise. IDRMotor's static initializer installs it as the default handler for every
 * thread.
 */
package ru.ralladex.client.core.motor;

import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class IdrExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
	    LogLevel level = LogLevel.ERROR;
	    if (e instanceof OutOfMemoryError) {
	        level = LogLevel.CRITICAL;
	    }
	    Logger.log(LoggerCategories.RUNTIME, level, e);
	}

}
