package ru.ralladex.client.core.utils.logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Class provides logger functionality for common writing the messages, errors
 * and exceptions into the output log.
 * <p>
 * The logger is a singleton that must be initialized as first step of each
 * application by calling method {@link #initLogger(Properties)}. Then it can be
 * used for logging the information. The method
 * {@link #isLogLevelEnabled(LogLevel)} can be used for testing whether specified
 * log level is enabled. The log entry is written by using one of the method
 * {@link #log(LoggerCategory, LogLevel, String)} or
 * {@link #log(LoggerCategory, LogLevel, Throwable)}.
 * <p>
 * By default the log level is {@link LogLevel#INFO} but it can be modified by
 * using initialization parameters (see {@link #initLogger(Properties)}).
 * <p>
 * The logger is based on the modular architecture, so exists and uses
 * <i>logging modules</i> for handling each log entry. The module is a class
 * that implements {@link ILoggingModule} interface. The implementation class
 * must have default constructor (without any parameters). It's created by
 * initialization properties (see {@link #initLogger(Properties)}) and immediate
 * initialized for properly handling each log entry. Common logger uses one or
 * more such modules according to {@link #initLogger(Properties)} set up
 * parameters. The module accepts the log entry for handling only if entry's
 * level is equal or greater the module's log level, so each module can use any
 * own minimal log level. If no any log module is defined then the logger does
 * nothing.
 * <p>
 * Each log entry has a category specified. The category name can be simple
 * (like <code>game</code>) or complex (like <code>runtime.location</code>)
 * that composes by multiple simple names as hierarchy of loggers.
 * 
 */
public class Logger {
	// Logging properties:
	// idr.logging.level=<level>
	// - common log level for all messages
	// idr.logging.module.<module_id>.class=<full_class_name>
	// - module implementation class that must has default constructor
	// idr.logging.module.<module_id>.level=<level>
	// - module log level, the common log level is used if this param isn't set
	// idr.logging.module.<module_id>.<param>
	// - other module params passed to the module on init

	/** Logger configuration parameters prefix to handle in {@link #initLogger(Properties)} */
	private static final String LOGGER_PREFIX = "idr.logging";
	/** Logger module configuration parameters prefix to handle in
	 * {@link #initLogger(Properties)} */
	private static final String LOGGER_MODULE_PREFIX = LOGGER_PREFIX
			+ ".module";

	/**
	 * The single instance is created eagerly; initLogger only resets its state.
	 */
	private final static Logger s_instance = new Logger();
	private static Package s_internalPropertiesPackage = Logger.class
			.getPackage();

	private final List<ILoggingModule> m_modules = new ArrayList<ILoggingModule>();
	private LogLevel m_level = LogLevel.INFO;

	/**
	 * Set up the internal file with logger default properties i.e. such file
	 * with the name <code>logger.properties</code> must be presented inside the
	 * package which contains <code>refClass</code> class.
	 * By default for setting internal properties is used {@link Logger}
	 * class (this logger's properties file).
	 * 
	 * @param refClass
	 *            the reference class to detect internal properties package
	 *            for logger
	 * 
	 * @see #initLogger(Properties)
	 */
	public static void setInternalPropertiesPackage(Class<?> refClass) {
		// Passing null restores the logger's own package.
		s_internalPropertiesPackage = (refClass != null) ? refClass
				.getPackage() : Logger.class.getPackage();
	}

	/**
	 * Initializes the logger by using specified initialization properties.
	 * 
	 * @param props
	 *            the logger properties, if is <code>null</code> then internal
	 *            logger's properties file is used
	 * 
	 */
	public static void initLogger(Properties props) {
		initLogger(props, LogLevel.INFO);
	}

	public static void initLogger(Properties props, LogLevel defaultLevel) {
		// With null props, logger.properties is loaded. If it is missing or unreadable the result
		// is empty, no modules are created and nothing is logged.
		if (props == null) {
			props = loadInternalProperties();
		}
		// Modules from an earlier call are dropped. defaultLevel applies unless idr.logging.level
		// overrides it.
		s_instance.m_modules.clear();
		s_instance.m_level = defaultLevel;

		Map<String, Properties> properties = new HashMap<String, Properties>();
		Properties logger = new Properties();
		Properties module = new Properties();

		try {
			// Every key is expected to be a String. Names from the defaults of props are included
			// too.
			for (Enumeration<String> propEnum = (Enumeration<String>) props
					.propertyNames(); propEnum.hasMoreElements();) {
				String propertyName = propEnum.nextElement();
				// check and retrieve module-based logger properties
				if (propertyName.startsWith(LOGGER_MODULE_PREFIX)
						&& propertyName.length() > LOGGER_MODULE_PREFIX
								.length()) {
					// The +1 skips the dot after the prefix. Splitting at the first remaining dot
					// gives id and parameter, e.g. "idr.logging.module.file.out.path" gives
					// ["file", "out.path"].
					String[] params = propertyName.substring(
							LOGGER_MODULE_PREFIX.length() + 1).split("\\.", 2);
					if (params.length > 1) {
						Properties stored = properties.get(params[0]);
						if (stored == null) {
							stored = new Properties();
							properties.put(params[0], stored);
						}
						stored.put(params[1], props.getProperty(propertyName));
					} else {
						// A key with no parameter part, e.g. "idr.logging.module.file", is kept
						// apart from the per-module settings.
						module.put(params[0], props.getProperty(propertyName)); // global idr.logging.module.*
					}
				} else if (propertyName.startsWith(LOGGER_PREFIX)
						&& propertyName.length() > LOGGER_PREFIX.length()) {
					// retrieve common logger's properties
					logger.put(propertyName.substring(LOGGER_PREFIX.length()
							+ 1), props.getProperty(propertyName));
				}
			}

			// Common properties are resolved before modules are built, so a module without its own
			// level inherits the final common level.
			for (Iterator iterator = logger.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) iterator
						.next();
				// An invalid or null level is ignored and defaultLevel stays.
				if ("level".equals(entry.getKey())) {
					String s = null; // may be passed NULL
					if (entry.getValue() != null) {
						s = entry.getValue().toString().toUpperCase();
					}
					if (s != null) {
						try {
							s_instance.m_level = LogLevel.valueOf(s);
						} catch (IllegalArgumentException e) {
						}
					}
				}
			}

			// Modules are created in HashMap order, so the order in which they receive entries
			// does not follow the properties.
			for (Iterator iterator = properties.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry<String, Properties> entry = (Map.Entry<String, Properties>) iterator
						.next();
				Properties moduleProps = entry.getValue();
				String moduleImpl = moduleProps.getProperty("class");
				// A module id without a "class" key is skipped.
				if (moduleImpl != null) {
					try {
						Class<?> c = ILoggingModule.class;
						Class<?> moduleCls = Class.forName(moduleImpl);
						// Classes that do not implement ILoggingModule, or cannot be found, are
						// skipped without error. Any other exception is reported to System.err
						// and only that module is skipped.
						if (c.isAssignableFrom(moduleCls)) {
							ILoggingModule moduleInstance = (ILoggingModule) moduleCls
									.newInstance();
							if (!moduleProps.containsKey("level")) {
								moduleProps.put("level",
										s_instance.m_level.toString());
							}
							moduleInstance.init(moduleProps);
							s_instance.m_modules.add(moduleInstance);
						}
					} catch (ClassNotFoundException e) {
					} catch (Exception e) {
						System.err.println("Logging module " + entry.getKey()
								+ " could not be created: " + e);
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable t) {
			// ThreadDeath is rethrown so a thread stop still works. Every other error is swallowed
			// and the modules added so far stay in use.
			if (t instanceof ThreadDeath) {
				throw (ThreadDeath) t;
			}
		}
	}

	/**
	 * Tests whether the logger can log messages by using specified log level.
	 * The message with passed level can be really logged only if there is at
	 * least one initialized module which can handle the message.
	 * 
	 * @param level
	 *            the level to test for log
	 * @return return <code>true</code> if the log level is enabled
	 */
	public static boolean isLogLevelEnabled(LogLevel level) {
		// Checks only the common level; a module with a higher level may still drop the message.
		return (level.compareTo(s_instance.m_level) >= 0);
	}

	/**
	 * Flushes (writes) specified log entry message to log output according to
	 * specified category and level. The method can do nothing if specified
	 * level isn't enabled for the logger.
	 * 
	 * @param category
	 *            the log category for the message
	 * @param level
	 *            the log level for the message
	 * @param message
	 *            the message to log
	 */
	public static void log(LoggerCategory category, LogLevel level,
			String message) {
		// The common level filters before any module sees the entry, so a module set lower than
		// the common level never receives the entries in between.
		if (level.compareTo(s_instance.m_level) >= 0) {
			s_instance.log(new LogEntry(category, level, message, null));
		}
	}

	/**
	 * Flushes (writes) specified log entry exception to log output according to
	 * specified category and level.
	 * 
	 * @param category
	 *            the the log category for the exception
	 * @param level
	 *            the log level for the exception
	 * @param t
	 *            the exception to log
	 */
	public static void log(LoggerCategory category, LogLevel level, Throwable t) {
		if (level.compareTo(s_instance.m_level) >= 0) {
			// t must be non-null; its toString() becomes the message and its frames follow.
			s_instance.log(new LogEntry(category, level, t.toString(), t));
		}
	}

	/*
	 * Logs the specified log entry by using the appropriate modules that
	 * supports such entry.
	 */
	private void log(LogEntry entry) {
		// Calls are not synchronized here, which is why each module's log must be thread safe.
		for (ILoggingModule module : m_modules) {
			if (entry.getLevel().compareTo(module.getLevel()) >= 0) {
				module.log(entry);
			}
		}
	}

	/**
	 * Loads the logger internal properties from file <code>logger.properties
	 * </code> which supposed to be in the internal properties package.
	 */
	private static Properties loadInternalProperties() {
		Properties result = new Properties();
		try {
			StringBuffer url = new StringBuffer();
			// Example: package "a.b" gives the relative path "a/b/logger.properties".
			url.append((s_internalPropertiesPackage.getName() + ".").replace(
					'.', '/'));
			url.append("logger.properties");
			// The path is tried first as a file relative to the working directory, then as a
			// classpath resource.
			InputStream is = openFileOrResource(url.toString(), Logger.class);
			if (is != null) {
				try {
					// A load error is ignored and the stream is still closed.
					result.load(is);
				} catch (Exception e) {
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (Throwable e) {
			// do nothing
		}
		return result;
	}

	/**
	 * Open and returns <code>InputStream</code> for the physical file.
	 */
	private static InputStream openFile(String strFileName) {
		InputStream is = null;
		if (strFileName != null) {
			try {
				File file = new File(strFileName);
				// Missing paths and directories give null, so the caller falls back to resources.
				if (file.exists() && file.isFile()) {
					is = new BufferedInputStream(new FileInputStream(
							strFileName));
				}
			} catch (IOException e) {
			}
		}
		return is;
	}

	/**
	 * Open and returns <code>InputStream</code> for the package resource.
	 * <p>
	 * The input parameter <code>classLoaderRef</code> can be <code>null</code>
	 * to use the system class loader only or can refer to some class whose
	 * class loader is tried first.
	 * </p>
	 */
	private static InputStream openResource(String strFileName,
			Class<?> classLoaderRef) {
		InputStream is = null;
		ClassLoader classLoader = null;
		if (classLoaderRef != null) {
			classLoader = classLoaderRef.getClassLoader();
		}
		// The class loader is null for bootstrap classes; only the system loader is tried then.
		if (classLoader != null) {
			is = classLoader.getResourceAsStream(strFileName);
		}
		if (is == null) {
			is = ClassLoader.getSystemResourceAsStream(strFileName);
		}
		return is;
	}

	/**
	 * Open and returns <code>InputStream</code> for the physical file or
	 * package resource. First function tries to load the file from physical
	 * storage if such file path is specified by <code>strFileName</code>
	 * parameter. If such file can be found then appropriate input stream will
	 * be returned, else try to load specified file as package resource.
	 * 
	 * @see #openFile(String)
	 * @see #openResource(String, Class)
	 */
	private static InputStream openFileOrResource(String strFileName,
			Class<?> classLoaderRef) {
		InputStream is = openFile(strFileName);
		if (is == null) {
			is = openResource(strFileName, classLoaderRef);
		}
		return is;
	}
}
