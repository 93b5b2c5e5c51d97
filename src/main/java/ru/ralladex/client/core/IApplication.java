/*
 * Application-wide access point: registration and lookup of services by class, the stored and
 * runtime preference stores, screen and game dimensions, and client identity values.
 */
package ru.ralladex.client.core;

import ru.ralladex.client.core.services.IService;

public interface IApplication {

	<T extends IService> void registerService(Class<T> shellClass, T service);
	<T extends IService> T getService(Class<T> shellClass);
	
	IStoredPreferences getPreferences();
	IStoredPreferences getRuntimePreferences();
	
	int getScreenWidth();
	int getScreenHeight();
	
	byte getClientType();
	String getClientName();
	String getDeviceIdentifier();
	
	int getCellSizeImageGroup();
	
	int getGameWidth();
	int getGameHeight();
}
