package ru.ralladex.client.core.ui.images;

/**
 * DR storage for images received from resource providers
 */
public abstract class ImageStorage<T> 
{
	/**
	 * Parent cache storage
	 */
	protected ImageStorage<T> m_parent;
	
	/**
	 * Creates cache storage without a parent instance
	 */
	public ImageStorage()
	{
		// A null parent means lookups end at this storage.
		this(null);
	}
	
	/**
	 * Creates a cache storage with a parent instance
	 * @param parent image storage
	 */
	public ImageStorage(ImageStorage<T> parent)
	{
		this.m_parent = parent;
	}
	
	/**
	 * Obtains image from the storage
	 * @param group image group
	 * @param id image id
	 * @return extracted image or null if image hasn't been found
	 */
	public T getImage(ImageGroup group, int id)
	{
		// A fresh key is built on every call; lookups rely on ImageEntry equality, so the id form
		// and the path form are separate keys.
		return getImage(new ImageEntry(group, id));
	}
	
	/**
	 * Obtains image by it's path
	 * @param group image group
	 * @param path image path
	 * @return extracted image or null if image hasn't been found
	 */
	public T getImage(ImageGroup group, String path)
	{
		// The path key keeps id -1 and is matched by path text.
		return getImage(new ImageEntry(group, path));
	}
	
	/**
	 * Obtains image by it's group and id or path
	 * @param entry image parameters
	 * @return extracted image or null
	 */
	public abstract T getImage(ImageEntry entry);
}
