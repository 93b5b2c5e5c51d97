/*
 * Captures one log record when it is built: the current time as text, the category, the level, the
 * trimmed message and the stack frames of an optional throwable. It later renders these as output
 * lines, each with an optional time, category and level prefix.
 */
package ru.ralladex.client.core.utils.logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class represents one log entry
 * 
 */
public class LogEntry {
	public static final DateFormat TIME_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	private final String m_time;
	private final LoggerCategory m_category;
	private final LogLevel m_level;
	private final StackTraceElement[] m_stackTrace;
	private final String m_message;

	public LogEntry(LoggerCategory category, LogLevel level, String message,
			Throwable throwable) {
		// SimpleDateFormat is not thread-safe, so the shared formatter is locked while entries are
		// created from several threads.
		synchronized (TIME_FORMATTER) {
			m_time = TIME_FORMATTER.format(new Date());
		}
		m_category = category;
		m_level = level;
		m_stackTrace = throwable != null ? throwable.getStackTrace() : null;
		// A null message is stored as the text "null", so formatting never has to handle null.
		m_message = (message != null) ? message.trim() : "null";
	}

	public LoggerCategory getCategory() {
		return m_category;
	}

	public LogLevel getLevel() {
		return m_level;
	}

	public String getMessage() {
		return m_message;
	}

	public String getTime() {
		return m_time;
	}

	/**
	 * Returns the log entry formatted line by line for output writing.
	 */
	public String[] getFormattedMessage(boolean bWithLinePrefix) {
		// For example, the message "a\nb" in category runtime.location gives
		// "[t][runtime.location][L]a" and "[t][runtime.location][L]b", then one line per stack
		// frame with the same prefix.
		String[] lines = m_message.split("\\n");
		List<String> listLines = new ArrayList<String>();
		String prefix = null;
		if (bWithLinePrefix) {
			prefix = "[" + m_time + "]" + "[" + m_category.getFullName() + "]"
					+ "[" + m_level.getName() + "]";
		} else {
			prefix = "";
		}
		for (String s : lines) {
			listLines.add(prefix + s);
		}
		if (m_stackTrace != null) {
			for (StackTraceElement e : m_stackTrace) {
				listLines.add(prefix + e.toString());
			}
		}
		return listLines.toArray(new String[listLines.size()]);
	}

	/**
	 * Returns the log entry as single formatted string with all line
	 * separators.
	 */
	public String getSingleFormattedMessage(boolean bWithLinePrefix) {
		String[] lines = getFormattedMessage(bWithLinePrefix);
		StringBuilder builder = new StringBuilder();
		for (String l : lines) {
			// The newline goes only between lines, so the result has no leading or trailing
			// separator.
			if (builder.length() > 0) {
				builder.append('\n');
			}
			builder.append(l);
		}
		return builder.toString();
	}
}
