/*
 * Keeps key-value settings in the game activity's private SharedPreferences. Each put method opens
 * an editor, writes one key and commits it before returning. Each get method returns the stored
 * value, or the given default when the key is absent.
 */
package ru.ralladex.client.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import ru.ralladex.client.core.IStoredPreferences;

public class AndroidStoredPreferences implements IStoredPreferences {

	private SharedPreferences m_internal;
	
	public AndroidStoredPreferences() {
		GameActivity activity = GameActivity.getInstance();
		// Needs GameActivity to exist already; getPreferences ties the stored file to that
		// activity, and MODE_PRIVATE limits access to this app.
		m_internal = activity.getPreferences(Activity.MODE_PRIVATE);
	}
	@Override
	public void putString(String key, String value) {
		Editor editor = m_internal.edit();
		editor.putString(key, value);
		// commit writes synchronously, so a get that runs right after this put sees the new value.
		editor.commit();
	}
	@Override
	public String getString(String key, String defValue) {
		return m_internal.getString(key, defValue);
	}
	@Override
	public void putBoolean(String key, boolean value) {
		Editor editor = m_internal.edit();
		editor.putBoolean(key, value);
		editor.commit();		
	}
	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return m_internal.getBoolean(key, defValue);
	}
	@Override
	public void putInteger(String key, int value) {
		Editor editor = m_internal.edit();
		editor.putInt(key, value);
		editor.commit();		
	}
	@Override
	public int getInteger(String key, int defValue) {
		return m_internal.getInt(key, defValue);
	}
}
