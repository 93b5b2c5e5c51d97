package ru.ralladex.client.core.ui.images;

/**
 * Set of parameters identifying single image
 */
public class ImageEntry 
{
	/**
	 * Image ID
	 */
	private int id = -1;
	
	/**
	 * Image unique path
	 */
	private String path = null;
	
	/**
	 * Image group
	 */
	private ImageGroup group;
	
	/**
	 * Cached hash code
	 */
	private int hashCode = -1;
	
	/**
	 * Creates an entry by image id
	 * @param group image group
	 * @param id image ID
	 */
	public ImageEntry(ImageGroup group, int id) 
	{
		this.group = group;
		this.id = id;
	}
	
	/**
	 * Creates an entry by image path
	 * @param group image group
	 * @param path image full unique name
	 */
	public ImageEntry(ImageGroup group, String path) 
	{
		this.group = group;
		this.path = path;
	}
	
	/**
	 * @return image group
	 */
	public ImageGroup getGroup()
	{
		return this.group;
	}
	
	/**
	 * @return image ID
	 */
	public int getId()
	{
		return this.id;
	}
	
	/**
	 * @return image path
	 */
	public String getPath()
	{
		return this.path;
	}
	
	@Override
	public int hashCode() 
	{
		// The hash is computed once; -1 marks "not computed", so an entry whose hash really is -1
		// recomputes on every call.
		if (this.hashCode == -1)
		{
			final int prime = 31;
			int result = 1;
			// An id entry has a null path, which adds 0; a path entry keeps id -1, so id and path
			// keys for the same image never match.
			result = prime * result + this.id;
			result = prime * result + ((this.group == null) ? 0 : this.group.hashCode());
			result = prime * result + ((this.path == null) ? 0 : this.path.hashCode());
			this.hashCode = result;
		}
		return this.hashCode;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Exact class comparison, so a subclass instance never equals a plain entry.
		if (!(getClass() == obj.getClass()))
		{
			return false;
		}
		ImageEntry other = (ImageEntry) obj;
		if (this.id != other.id)
		{
			return false;
		}
		// Identity comparison is enough because ImageGroup is an enum.
		if (this.group != other.group)
		{
			return false;
		}
		if (this.path == null) 
		{
			if (other.path != null)
			{
				return false;
			}
		}
		else 
		{
			if (!this.path.equals(other.path)) 
			{
				return false;
			}
		}
		return true;
	}
}
