/*
 * Fetches full-resolution pictures. The base class passes the pending IDs to getRequest, which
 * packs them into a single PAKET_PICTURES request. receive unpacks the reply and hands each entry
 * to createBitmap, which decodes it, caches it on disk under "bs" and stores it.
 */
package ru.ralladex.client.android.datamodels.impl;

import java.util.List;

import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * 
 * 
 * <p>Data model that provides images (object images, icons&sprites, backgrounds, portraits)
 *  on the maximal resolution</p> 
 *
 */
public class BigSizePicturesModel extends AbstractPictureModel
{
	private static final int PAKET_PICTURES = 40965;
	
	/**
	 * Creates the object of the class
	 */
	public BigSizePicturesModel()
	{
		super();
	}

	@Override
	protected String getDirName()
	{
		return "bs";
	}

	@Override
	protected Request getRequest(List<Integer> iIDs)
	{
		// No count precedes the IDs, so receive likewise reads entries until the reply's bytes run
		// out.
		Request request = new Request(PAKET_PICTURES);
		
		for(Integer iID : iIDs)
		{
			request.writeInteger(iID);
		}
		
		return request;
	}

	@Override
	public void receive(byte btErrorID, byte btBotID, int iPaketID,
					byte[] baData)
	{
		if(iPaketID == PAKET_PICTURES)
		{
			Response response = new Response(baData);
			
			while(response.hasBytes())
			{
				int iID = response.readInteger();
				int iSize = response.readBigInteger();
				
				// A size of zero or less means the entry carries no image bytes, so nothing more
				// is read and the next ID follows.
				if(iSize > 0)
				{
					byte[] baImage = response.readByteArray(iSize);
					
					createBitmap(iID, baImage);
				}
			}
		}
		super.receive(btErrorID, btBotID, iPaketID, baData);
	}
}
