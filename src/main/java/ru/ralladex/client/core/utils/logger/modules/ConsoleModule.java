/*
 * Writes each log entry's formatted lines to the console, choosing standard error or standard
 * output by the entry's level.
 */
package ru.ralladex.client.core.utils.logger.modules;

import java.io.PrintStream;

import ru.ralladex.client.core.utils.logger.AbstractLoggingModule;
import ru.ralladex.client.core.utils.logger.LogEntry;
import ru.ralladex.client.core.utils.logger.LogLevel;

public class ConsoleModule
    extends AbstractLoggingModule {

    @Override
    public void log(LogEntry entry) {
        PrintStream stream;

        // Levels that ERROR compares greater than or equal to, ERROR itself included, go to
        // standard error; all other levels go to standard output.
        if (LogLevel.ERROR.compareTo(entry.getLevel()) >= 0) {
            stream = System.err;
        } else {
            stream = System.out;
        }
        for (String line : entry.getFormattedMessage(true)) {
            stream.println(line);
        }
    }
}
