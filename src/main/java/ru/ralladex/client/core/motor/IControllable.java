/*
 * Lifecycle contract; ControllableRegistrator calls stop on each registered implementation.
 */
package ru.ralladex.client.core.motor;

public interface IControllable {
	
	void start();

	void stop();

    void pause();

    void resume();
	
}
