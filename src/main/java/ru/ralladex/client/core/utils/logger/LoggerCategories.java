package ru.ralladex.client.core.utils.logger;

/**
 * Class for utility support of application's loggers categories.
 * <p>
 * Class contains the common definitions of categories used for various
 * application parts, e.g.:
 * <ul>
 * <li>{@link #RUNTIME}
 * <li>{@link #LOCATION}
 * <li>{@link #DEBUG}
 * </ul>
 * <p>
 * Each category type is reference for {@link LoggerCategory} object which can be 
 * parent, so one can define own sub-categories.
 * 
 */
public class LoggerCategories {

	/** Main logger category of core part of the framework */
	public static final LoggerCategory RUNTIME = new LoggerCategory("runtime");
	/** Main logger category for the game-depended part of the application */
	public static final LoggerCategory GAME = new LoggerCategory("game");
	/** Logger category of the location generator */
	public static final LoggerCategory LOCATION = new LoggerCategory(
			RUNTIME, "location");
	/** Logger category for debug purposes */
	public static final LoggerCategory DEBUG = new LoggerCategory("debug");
}
