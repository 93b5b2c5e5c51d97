/*
 * Writes log entries to the Android system log under a tag taken from the activity class's simple
 * name, mapping each level to a log priority and printing each formatted line as its own log call.
 */
package ru.ralladex.client.android.logger;

import android.util.Log;

import ru.ralladex.client.android.IllodemiurActivity;
import ru.ralladex.client.core.utils.logger.AbstractLoggingModule;
import ru.ralladex.client.core.utils.logger.LogEntry;

public class AndroidLoggingModule extends AbstractLoggingModule {
	private static final String TAG_NAME = IllodemiurActivity.class.getSimpleName();

	@Override
	public void log(LogEntry entry) {
        // VERBOSE is the fallback for any level the switch does not list.
        int iPriority = Log.VERBOSE;
        switch (entry.getLevel()) {
        case TRACE:
            iPriority = Log.VERBOSE;
            break;
        case DEBUG:
            iPriority = Log.DEBUG;
            break;
        case INFO:
            iPriority = Log.INFO;
            break;
        case WARNING:
            iPriority = Log.WARN;
            break;
        case ERROR:
        // ERROR and CRITICAL share one priority because the system log has no level above ERROR in
        // this mapping.
        case CRITICAL:
            iPriority = Log.ERROR;
            break;
        }

        for (final String line : entry.getFormattedMessage(true)) {
            Log.println(iPriority, TAG_NAME, line);
        }
	}

}
