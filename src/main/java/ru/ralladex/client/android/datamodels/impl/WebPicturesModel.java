/*
 * Fetches web pictures in a PAKET_PC_PICTURES request and caches them on disk under "w". The base
 * class filters the pending IDs before getRequest packs them. Non-empty reply entries go through
 * createBitmap for decoding, disk storage and the resource cache.
 */
package ru.ralladex.client.android.datamodels.impl;

import java.util.List;

import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * 
 *
 * <p>The data model of ZRPG web images(smallest resolution that ZeROnica use)</p>
 *
 */
public class WebPicturesModel extends AbstractPictureModel
{
	private static final int PAKET_PC_PICTURES = 1798;
	
	@Override
	protected String getDirName()
	{
		return "w";
	}
	
	@Override
	protected Request getRequest(List<Integer> iIDs)
	{
		Request request = new Request(PAKET_PC_PICTURES);
		// The request holds a count, then for each ID the integer 114, the ID and a true flag. The
		// reply mirrors this with a count and one leading integer per entry, which receive skips.
		request.writeBigInteger(iIDs.size());
		
		for(Integer iID : iIDs)
		{
			request.writeInteger(114);
			request.writeInteger(iID);
			request.writeBoolean(true);
		}
		
		return request;
	}

	@Override
	public void receive(byte btErrorID, byte btBotID, int iPaketID,
					byte[] baData)
	{
		if(iPaketID == PAKET_PC_PICTURES)
		{
			Response response = new Response(baData);
			
			// The loop runs for the announced number of entries, and those with size zero or less
			// are skipped without reading image bytes.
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
}
