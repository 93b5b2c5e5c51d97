/*
 * Stores int-to-long pairs in a HashMap of boxed keys and values; entrySet copies every mapping
 * into fresh immutable Entry objects, so the list it returns does not follow later puts or
 * removes.
 */
package ru.ralladex.client.core.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from int keys to long values. It is not thread-safe: callers lock around it.
 */
public class IntToLongHashMap
{
	public static class Entry
	{
		private final int m_key;
		private final long m_value;

		Entry(int key, long value)
		{
			m_key = key;
			m_value = value;
		}

		public int getKey()
		{
			return m_key;
		}

		public long getValue()
		{
			return m_value;
		}
	}

	private final HashMap<Integer, Long> m_map = new HashMap<Integer, Long>();

	public void put(int key, long value)
	{
		m_map.put(key, value);
	}

	public void remove(int key)
	{
		m_map.remove(key);
	}

	public void clear()
	{
		m_map.clear();
	}

	/**
	 * The list follows the HashMap's iteration order, which is unspecified, so callers must not
	 * rely on key order.
	 */
	public List<Entry> entrySet()
	{
		List<Entry> result = new ArrayList<Entry>(m_map.size());
		for (Map.Entry<Integer, Long> e : m_map.entrySet())
		{
			result.add(new Entry(e.getKey(), e.getValue()));
		}
		return result;
	}
}
