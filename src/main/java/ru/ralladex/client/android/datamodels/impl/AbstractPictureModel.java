package ru.ralladex.client.android.datamodels.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.datamodels.impl.storage.BitmapCacheStorage;
import ru.ralladex.client.android.datamodels.impl.storage.ByteArrayDiskStorage;
import ru.ralladex.client.android.utils.AndroidUtils;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

/**
 * 
 * 
 * <p>The base class of all data model that request and keep pictures</p> 
 *
 */
public abstract class AbstractPictureModel
				extends AbstractResourceModel<Bitmap, IDataModelListener<?>>
{
	/**
	 * getDirName() is called while the object is still being constructed, before subclass fields
	 * are set, so overrides must return a value that does not depend on them. Each subclass uses
	 * its own folder, so the disk caches never mix.
	 */
	private ByteArrayDiskStorage m_disk = new ByteArrayDiskStorage(
					new File(AndroidUtils.getCacheDir(GameActivity.getInstance()), getDirName()));
	
	/**
	 * Creates the object of the class
	 */
	public AbstractPictureModel()
	{
		super(new BitmapCacheStorage());
	}
	
	/**
	 * Creates the object using <code>IResourceStorage</code>
	 */
	public AbstractPictureModel(IResourceStorage<Bitmap> storage)
	{
		super(storage);
	}
	
	/**
	 * Creates the object from the other <code>AbstractPictureModel</code>
	 */
	public AbstractPictureModel(AbstractPictureModel other)
	{
		super(other.getStorage());
	}
	
	@Override
	protected boolean updateInternal()
	{
		boolean bResult = false;
		
		Integer[] iaRequest = getRequestIdentifiers();
		
		if(iaRequest.length != 0)
		{
			List<Integer> lstIDs = new ArrayList<Integer>();
			
			for(Integer iImage : iaRequest)
			{
				// Identifiers equal to 65535 are never sent to the server.
				if(iImage.intValue() != 65535)
				{
					lstIDs.add(iImage);
				}
			}
			
			// When every identifier was filtered out, nothing is sent and the method returns
			// false.
			if(lstIDs.size() != 0)
			{
				send(getRequest(lstIDs));
				
				bResult = true;
			}
		}
		return bResult;
	}

	@Override
	protected Bitmap getCachedValue(int iKey)
	{
		Bitmap btmRetVal = null;
		
		// A disk hit is decoded through createBitmap, so it also lands in the in-memory storage.
		// Returns null when the key is not on disk.
		if(m_disk.contains(iKey))
		{
			byte[] baImage = m_disk.get(iKey);
			
			if(baImage != null)
			{
				btmRetVal = createBitmap(iKey, baImage);
			}
		}
		return btmRetVal;
	}
	
	public long getCachedValueLength(int iKey)
	{
		return m_disk.getSize(iKey);
	}
	
	/**
	 * 
	 * @param resId	Identifier of the resource to be created
	 * @param btm	Bitmap of resource with resId id
	 * @return		Bitmap created
	 */
	protected Bitmap createBitmap(int resId, byte[] btm)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeByteArray(btm, 0, btm.length);
			
			// Bytes that do not decode are only logged and never written to disk.
			if (bitmap == null)
			{
				Logger.log(LoggerCategories.DEBUG, LogLevel.ERROR, "Unable to decode image " + resId);
			}
			// Bytes are written to disk only once, so bitmaps loaded from disk are not written
			// back.
			else if (m_disk.get(resId) == null)
			{
				m_disk.store(resId, btm);
			}
			
			putResource(resId, bitmap);
		}
		catch(Throwable th)
		{
			// Any failure, including the disk write, clears this model and notifies listeners.
			clean();
			fireOnFail(th);
		}
		
		return bitmap;
	}
	
	/**
	 * Entries found in another model are copied here and set to -1 in the caller's array, so the
	 * array passed in is changed.
	 */
	public void request(Collection<AbstractResourceModel<?, ?>> requestSources, int... aResources)
	{
		for(int i = 0; i < aResources.length; i++)
		{
			for(AbstractResourceModel<?, ?> model : requestSources)
			{
				if(model == this)	continue;
				
				Bitmap btm = (Bitmap) model.getResource(aResources[i]);
				if(btm == null)		continue;
				
				putResource(aResources[i], btm);
				// already taken from another model, not requested again
				aResources[i] = -1;
				break;
			}
		}
	
		request(aResources);
	}
	
	/**
	 * Name of this model's subfolder under the application cache directory.
	 */
	protected abstract String getDirName();
	
	/**
	 * 
	 * @param lstIDs
	 * 			List of IDs to request
	 * @return
	 * 		The request object
	 */
	protected abstract Request getRequest(List<Integer> lstIDs);
}
