/*
 * Key-value store for strings, booleans and integers, where each getter takes a default for a
 * missing key.
 */
package ru.ralladex.client.core;

public interface IStoredPreferences {

	void putString(String key, String value);
	
	String getString(String key, String def);

	void putBoolean(String key, boolean value);
	
	boolean getBoolean(String key, boolean def);

	void putInteger(String key, int value);
	
	int getInteger(String key, int def);
}
