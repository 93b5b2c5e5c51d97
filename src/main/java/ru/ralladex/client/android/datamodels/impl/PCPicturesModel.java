/*
 * Fetches PC pictures. getRequest writes a count followed by the IDs under PAKET_PC_PICTURES.
 * receive reads the announced number of ID/size/bytes entries and passes the non-empty ones to
 * createBitmap for decoding, disk caching under "pc" and storage.
 */
package ru.ralladex.client.android.datamodels.impl;

import java.util.List;

import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * 
 * 
 * <p>Class that provides paket to request server images for PC</p> 
 *
 */
public class PCPicturesModel extends AbstractPictureModel
{
	private static final int PAKET_PC_PICTURES = 1800;
	
	@Override
	protected String getDirName()
	{
		return "pc";
	}
	
	@Override
	protected Request getRequest(List<Integer> iIDs)
	{
		Request request = new Request(PAKET_PC_PICTURES);
		request.writeBigInteger(iIDs.size());
		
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
		if(iPaketID == PAKET_PC_PICTURES)
		{
			Response response = new Response(baData);
			
			// The reply's leading count bounds the loop, and an entry with size zero or less
			// contributes no bytes and is skipped.
			for(int iPictures = response.readBigInteger(); iPictures > 0; iPictures--)
			{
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
