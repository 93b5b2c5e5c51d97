/*
 * Keeps resources in memory by int key, holding strong references until clean() empties the map,
 * so nothing is dropped on its own.
 */
package ru.ralladex.client.core.datamodels.impl.storage;

import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class DefaultResourceStorage<R> implements AbstractResourceModel.IResourceStorage<R> {

	private final IntToObjectHashMap<R> m_mapResources = new IntToObjectHashMap<R>();

	@Override
	public boolean contains(int key) {
		return m_mapResources.containsKey(key);
	}

	@Override
	public void store(int key, R resource) {
		m_mapResources.put(key, resource);
	}

	@Override
	public R get(int key) {
		return m_mapResources.get(key);
	}

	/**
	 * A stored null value and an absent key both yield defaultValue.
	 */
	@Override
	public R get(int key, R defaultValue) {
		R value = m_mapResources.get(key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public void clean() {
		m_mapResources.clear();
	}
}
