/*
 * In-memory IStoredPreferences backed by one HashMap of boxed values, so nothing outlives the
 * instance.
 */
package ru.ralladex.client.core;

import java.util.HashMap;
import java.util.Map;

public class RuntimePreferences implements IStoredPreferences {

	/**
	 * Strings, Booleans and Integers share one map, so a key written with one type and read with
	 * another throws ClassCastException on the getter's cast.
	 */
	private final Map<String, Object> m_preferences = new HashMap<String, Object>();
	
	@Override
	public void putString(String key, String value) {
		m_preferences.put(key, value);
	}

	@Override
	public String getString(String key, String def) {
		// A stored null string also yields the default.
		String strVal = (String) m_preferences.get(key);
		if(strVal == null){
			strVal = def;
		}
		return strVal;
	}

	@Override
	public void putBoolean(String key, boolean value) {
		m_preferences.put(key, value);
	}

	@Override
	public boolean getBoolean(String key, boolean def) {
		Boolean bVal = (Boolean) m_preferences.get(key);
		return bVal != null ? bVal.booleanValue() : def; 
	}

	@Override
	public void putInteger(String key, int value) {
		m_preferences.put(key, value);
	}

	@Override
	public int getInteger(String key, int def) {
		Integer iVal = (Integer) m_preferences.get(key);
		return iVal != null ? iVal.intValue() : def;
	}

}
