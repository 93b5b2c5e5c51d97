/*
 * Keeps a process-wide set of IControllable objects so they can all be stopped together. Every
 * method synchronizes on the class, so registering, unregistering and the stop sweep never
 * interleave.
 */
package ru.ralladex.client.core.motor;

import java.util.HashSet;

import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class ControllableRegistrator {

	private static final HashSet<IControllable> s_controllableObjects = new HashSet<IControllable>();
	
	public static synchronized void register(IControllable controllable) {
		s_controllableObjects.add(controllable);
	}
	
	public static synchronized void unregister(IControllable controllable) {
		s_controllableObjects.remove(controllable);
	}
	
	public static synchronized void stopAndUnregisterAll() {
		// A failing stop is logged and the sweep goes on, so one object cannot keep the others
		// running; ThreadDeath is rethrown so the thread can still die.
		for (IControllable c: s_controllableObjects) {
			try {
				c.stop();
			} catch (ThreadDeath t) {
                throw t;
            } catch (Throwable t) {
                Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, t);
            }
		}
		s_controllableObjects.clear();
	}
	
}
