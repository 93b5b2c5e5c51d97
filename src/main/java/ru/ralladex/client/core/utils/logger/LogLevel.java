package ru.ralladex.client.core.utils.logger;

/**
 * Log levels in ascending severity; the declaration order is what compareTo uses.
 */
public enum LogLevel
{
	TRACE, DEBUG, INFO, WARNING, ERROR, CRITICAL;

	public String getName()
	{
		return name();
	}
}
