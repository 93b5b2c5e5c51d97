package ru.ralladex.client.core.utils.logger;

import java.util.Properties;

/**
 * Interface of modules which handle the logger messages.
 * 
 * Module has own initialization params that are described as simple name-value
 * pairs of <code>Properties</code> object. Each module must support mandatory
 * parameter <code>level</code> that describe minimum log level (<code>String
 * </code> type) for the module. See {@link #init(Properties)} and
 * {@link #getLevel()} methods description for details.
 * <code>Properties</code> object also contains the parameter <code>class</code>
 * that describes module's implementation class, but usually it's ignored.
 * 
 */
public interface ILoggingModule {

	/**
	 * Initializes the logging module properties.
	 * <p>
	 * Module tries to find parameter <code>level</code> in input properties and
	 * use it to set module's minimal level of messages to log. Input level value
	 * must be as string representation of the {@link LogLevel} class
	 * enumeration. However the method must be implemented to ignore invalid
	 * <code>level</code> parameters or its absence without to throw the
	 * exception.
	 * 
	 * @param props
	 *            the module's properties
	 * 
	 * @see #getLevel()
	 */
	public void init(Properties props);

	/**
	 * Returns the module's minimum log level of the messages to write. This
	 * level is defined by <code>level</code> parameter of the input properties
	 * and is specified via {@link #init(Properties)} method. The messages
	 * with levels _equal or greater_ the minimum log level will be logged by the
	 * module.
	 * 
	 * @return the module's minimal log level
	 */
	public LogLevel getLevel();

	/**
	 * Handles and writes the log entry. The method must work in thread safe
	 * mode and actually handle only the log entries with levels _equal_ or
	 * _greater_ the module's minimum log level.
	 * 
	 * @param entry
	 *            the entry to handle, non <code>null</code>
	 */
	public void log(LogEntry entry);
}
