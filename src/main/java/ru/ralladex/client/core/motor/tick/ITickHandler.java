/*
 * Callbacks a ticker uses to attach, detach and run handlers.
 */
package ru.ralladex.client.core.motor.tick;

public interface ITickHandler
{
	boolean isHandling();

	void onHandle(ITicker ticker);

	void onUnhandle(ITicker ticker);

	void tick(long lTime, boolean overtime);
}
