/*
 * Fetches mobile pictures with PAKET_PICTURE_EXT requests and caches them on disk under "m". It
 * also keeps a table of ModelSprite objects shared per resource ID. Access to that table is
 * synchronized on the model, and clean detaches every shared sprite from its model before emptying
 * the table.
 */
package ru.ralladex.client.android.datamodels.impl;

import java.util.List;

import ru.ralladex.client.android.datamodels.impl.storage.BitmapCacheStorage;
import ru.ralladex.client.android.ui.paint.ModelSprite;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

/**
 * 
 * 
 * <p>Class that provides paket to request server images</p> 
 *
 */
public class MobilePicturesModel extends AbstractPictureModel
{
	private static final int PAKET_PICTURE_EXT = 1802;

	/**
	 * Maps a resource ID to the sprite shared by users of that picture; it is guarded by this
	 * object's monitor.
	 */
	private final IntToObjectHashMap<ModelSprite> m_sharedSprites = new IntToObjectHashMap<ModelSprite>();
	
	/**
	 * 
	 * Creates the object of the class
	 */
	public MobilePicturesModel()
	{
		super();
	}
	
	public MobilePicturesModel(BitmapCacheStorage bitmapStorage)
	{
		super(bitmapStorage);
	}

	@Override
	protected String getDirName()
	{
		return "m";
	}
	
	@Override
	protected Request getRequest(List<Integer> iIDs)
	{
		Request request = new Request(PAKET_PICTURE_EXT);
		// The request holds a count, then for each ID a zero, the ID and a false flag. receive
		// expects the reply to begin with a count as well.
		request.writeBigInteger(iIDs.size());
		
		for(Integer iID : iIDs)
		{
			request.writeInteger(0);
			request.writeInteger(iID);
			request.writeBoolean(false);
		}
		
		return request;
	}

	@Override
	public void receive(byte btErrorID, byte btBotID, int iPaketID,
					byte[] baData)
	{
		if(iPaketID == PAKET_PICTURE_EXT)
		{
			Response response = new Response(baData);
			
			// Exactly the announced number of entries is read. Each entry holds a leading integer,
			// the image ID and a size, and entries of size zero carry no bytes.
			for(int iPictures = response.readBigInteger(); iPictures > 0; iPictures--)
			{
				// unused leading field of each entry
				response.readInteger();
				int iImageID = response.readInteger();
				int iSize = response.readBigInteger();
				
				if(iSize > 0)
				{
					byte[] baImage = response.readByteArray(iSize);
					
					createBitmap(iImageID, baImage);
				}
			}
		}
		super.receive(btErrorID, btBotID, iPaketID, baData);
	}
	
	public ModelSprite getSharedSprite(int iResource)
	{
		synchronized (this)
		{
			return m_sharedSprites.get(iResource);
		}
	}
	
	public void putSharedSprite(int iResource, ModelSprite sprite)
	{
		synchronized (this)
		{
			m_sharedSprites.put(iResource, sprite);
		}
	}
	
	@Override
	public void clean()
	{
		super.clean();
		
		synchronized (this)
		{
			// Each shared sprite has its model set to null, so none keeps pointing at this model
			// after clean.
			for(ModelSprite sprite : m_sharedSprites.valuesSafe())
			{
				sprite.setModel(null);
			}
			m_sharedSprites.clear();
		}
	}
}
