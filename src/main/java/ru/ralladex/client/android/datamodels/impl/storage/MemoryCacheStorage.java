package ru.ralladex.client.android.datamodels.impl.storage;

import android.support.v4.util.LruCache;

import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;

public class MemoryCacheStorage<T> implements AbstractResourceModel.IResourceStorage<T> {
	private final LruCache<Integer, T> cache;
	
	public MemoryCacheStorage() {
		// sizeOf is not overridden, so LruCache counts each entry as 1. This caps the entry count,
		// e.g. a 64 MB heap gives 8388608 entries.
		this((int)(Runtime.getRuntime().maxMemory()/8));
	}
	
	public MemoryCacheStorage(final int maxSize) {
		super();
		cache = new LruCache<Integer, T>(maxSize);
	}
	
	@Override
	public boolean contains(int id) {
		// Uses get, so a contains check counts as an access and moves the entry to most recently
		// used.
		return cache.get(id) != null;
	}

	@Override
	public void store(int id, T resource) {
		cache.put(id, resource);
	}

	@Override
	public T get(int id) {
		return cache.get(id);
	}

	@Override
	public T get(int id, T defaultValue) {
		final T value = cache.get(id);
		return null == value ? defaultValue : value;
	}

	@Override
	public void clean() {
		cache.evictAll();
	}
}
