/*
 * Service that reconnects a game connection and returns an int status.
 */
package ru.ralladex.client.core.services;

import ru.ralladex.client.core.motor.GameConnection;

public interface IReconnectService extends IService
{
	int reconnect(GameConnection connection);
}
