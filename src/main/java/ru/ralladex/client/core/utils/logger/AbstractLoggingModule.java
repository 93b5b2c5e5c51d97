package ru.ralladex.client.core.utils.logger;

import java.util.Map;
import java.util.Properties;

/**
 * Base class for implementation of logging module.
 * 
 */
public abstract class AbstractLoggingModule implements ILoggingModule {
	/** Parameter name for set log level value */
	private static final String OPT_LEVEL = "level";

	private LogLevel m_level = LogLevel.INFO;

	@Override
	public void init(Properties props) {
		// entrySet() sees only entries stored directly in props, not its defaults.
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			if (OPT_LEVEL.equals(entry.getKey())) {
				String s = null; // may be passed NULL
				if (entry.getValue() != null) {
					// Upper-casing lets "debug" match DEBUG. An unknown name is ignored and the
					// previous level, INFO by default, stays.
					s = entry.getValue().toString().toUpperCase();
				}
				if (s != null) {
					try {
						m_level = LogLevel.valueOf(s);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
	}

	@Override
	public LogLevel getLevel() {
		return m_level;
	}
}
