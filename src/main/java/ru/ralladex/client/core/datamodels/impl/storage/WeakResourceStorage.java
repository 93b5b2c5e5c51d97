/*
 * Holds resources in a WeakHashMap keyed by boxed Integer ids. An entry can vanish once no strong
 * reference to its key object remains. As a result, contains may report true and a later get still
 * return null, a case that get with a default value covers.
 */
package ru.ralladex.client.core.datamodels.impl.storage;

import java.util.Map;
import java.util.WeakHashMap;

import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;

/**
 * Хранилище ресурсов на основе WeakHashMap, ключом которого является идентификатор ресурса
 */
public class WeakResourceStorage<R> implements AbstractResourceModel.IResourceStorage<R> {

	private final Map<Integer, R> m_mapResources = new WeakHashMap<Integer, R>();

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
		// May return null at any time for a key that was stored, as soon as its entry has been
		// collected.
		return m_mapResources.get(key);
	}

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
