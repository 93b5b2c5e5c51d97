/*
 * Holds resources in an in-memory least-recently-used cache keyed by id. A bitmap weighs its byte
 * count and any other value weighs 1, so maxSize is bytes for bitmaps and an item count for
 * everything else; once the total weight goes over maxSize, the least recently used entries are
 * evicted.
 */
package ru.ralladex.client.android.datamodels.impl.storage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;

public class MemoryCacheStorage<T> implements AbstractResourceModel.IResourceStorage<T> {
	private final LruCache<Integer, T> cache;
	
	public MemoryCacheStorage() {
		// An eighth of the heap, in bytes: a bitmap counts its bytes, any other value 1.
		this((int)(Runtime.getRuntime().maxMemory()/8));
	}
	
	public MemoryCacheStorage(final int maxSize) {
		super();
		cache = new LruCache<Integer, T>(maxSize) {
			@Override
			protected int sizeOf(Integer key, T value) {
				return value instanceof Bitmap ? ((Bitmap) value).getByteCount() : 1;
			}
		};
	}
	
	@Override
	public boolean contains(int id) {
		// Goes through get, so checking an id also counts as a use and moves it to the most
		// recently used end.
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
		// Empties the cache without recycling any bitmaps it held.
		cache.evictAll();
	}
}
