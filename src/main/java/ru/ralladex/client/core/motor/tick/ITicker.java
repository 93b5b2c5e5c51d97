/*
 * Runnable, controllable ticker contract: add or remove handlers at priorities, clear them all,
 * and read the tick period.
 */
package ru.ralladex.client.core.motor.tick;

import ru.ralladex.client.core.motor.IControllable;

public interface ITicker extends IControllable, Runnable
{
	void addHandler(ITickHandler ticker);

	void addHandler(ITickHandler ticker, int priority);

	void removeHandler(ITickHandler ticker);

	void removeHandler(ITickHandler ticker, int priority);

	void clear();

	long getTickTime();
}
