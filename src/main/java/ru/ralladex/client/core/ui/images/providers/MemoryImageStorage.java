package ru.ralladex.client.core.ui.images.providers;

import java.util.Map;
import java.util.WeakHashMap;

import ru.ralladex.client.core.ui.images.ImageEntry;
import ru.ralladex.client.core.ui.images.ImageStorage;

/**
 * Memory image storage
 */
public class MemoryImageStorage<T> extends ImageStorage<T> 
{
	/**
	 * Creates new instance of memory cache storage 
	 * without initial predefined collection of images
	 */
	public MemoryImageStorage()
	{
		super();
	}
	
	/**
	 * Creates new instance of memory cache storage 
	 * with initial predefined collection of images
	 * @param parent image storage
	 */
	public MemoryImageStorage(ImageStorage<T> parent)
	{
		super(parent);
	}
	
	/**
	 * Map between image description and image
	 */
	private Map<ImageEntry, T> m_cache = new WeakHashMap<ImageEntry, T>();
	
	@Override
	public T getImage(ImageEntry entry) 
	{
		T result = this.m_cache.get(entry);
		// Only hits are cached; misses go to the parent every time, and with no parent nothing is
		// ever stored, so the result is always null.
		if(result == null && this.m_parent != null)
		{
			result = this.m_parent.getImage(entry);
			if(result != null)
			{
				// The map holds keys weakly, so an entry can vanish once nothing else references
				// its key, and the parent is then asked again.
				this.m_cache.put(entry, result);
			}
		}
		return result;
	}
}
