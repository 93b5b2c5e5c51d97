/*
 * Stores int-keyed objects in a HashMap of boxed keys; reads and writes pass straight through,
 * while entrySet, keySetSafe and valuesSafe return new lists that later changes to the map do not
 * affect.
 */
package ru.ralladex.client.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from int keys to objects. It is not thread-safe: callers lock around it.
 */
public class IntToObjectHashMap<T>
{
	public static class Entry<T>
	{
		private final int m_key;
		private final T m_value;

		Entry(int key, T value)
		{
			m_key = key;
			m_value = value;
		}

		public int getKey()
		{
			return m_key;
		}

		public T getValue()
		{
			return m_value;
		}
	}

	private final HashMap<Integer, T> m_map = new HashMap<Integer, T>();

	public T get(int key)
	{
		return m_map.get(key);
	}

	/**
	 * Tests containsKey rather than null, so a key stored with a null value returns null here, not
	 * the default.
	 */
	public T get(int key, T defaultValue)
	{
		return m_map.containsKey(key) ? m_map.get(key) : defaultValue;
	}

	public void put(int key, T value)
	{
		m_map.put(key, value);
	}

	/**
	 * Returns the removed value, or null both when the key was absent and when it mapped to null.
	 */
	public T remove(int key)
	{
		return m_map.remove(key);
	}

	public boolean containsKey(int key)
	{
		return m_map.containsKey(key);
	}

	public int size()
	{
		return m_map.size();
	}

	public void clear()
	{
		m_map.clear();
	}

	/**
	 * A snapshot, so the map may change while it is iterated.
	 */
	public List<Entry<T>> entrySet()
	{
		List<Entry<T>> result = new ArrayList<Entry<T>>(m_map.size());
		for (Map.Entry<Integer, T> e : m_map.entrySet())
		{
			result.add(new Entry<T>(e.getKey(), e.getValue()));
		}
		return result;
	}

	/**
	 * A copied key list, so a caller can remove entries from the map while iterating it.
	 */
	public Collection<Integer> keySetSafe()
	{
		return new ArrayList<Integer>(m_map.keySet());
	}

	/**
	 * The values in a new list, with the same independence from later changes as keySetSafe.
	 */
	public List<T> valuesSafe()
	{
		return new ArrayList<T>(m_map.values());
	}
}
