/*
 * Requests mobile pictures by ID under PAKET_PICTURE_EXT and stores the decoded bitmaps as
 * resources, supplying the application's default bitmap as the model's default value. Unlike the
 * AbstractPictureModel subclasses, it keeps no disk cache and filters no IDs. Every pending ID is
 * written with no count, and the reply is read as ID/size/bytes entries until its data ends.
 */
package ru.ralladex.client.android.datamodels.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.ralladex.client.android.IllodemiurActivity;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * 
 * 
 * <p>Data model provides images for the mobile applications</p> 
 *
 */
public class PicturesModel extends
			AbstractResourceModel<Bitmap, IDataModelListener<PicturesModel>>
{
	private static final int PAKET_PICTURE_EXT = 40962;
	
	@Override
	protected boolean updateInternal()
	{
		boolean bResult = false;
		
		Integer[] iaRequest = getRequestIdentifiers();
		
		if(iaRequest.length != 0)
		{
			Request request = new Request(PAKET_PICTURE_EXT);
			
			for(Integer iId : iaRequest)
			{
				request.writeInteger(iId);
			}
			
			send(request);
			
			bResult = true;
		}
		
		return bResult;
	}

	@Override
	public void receive(byte btErrorID, byte btBotID, int iPaketID,
					byte[] baData)
	{
		if(iPaketID == PAKET_PICTURE_EXT)
		{
			Response response = new Response(baData);
			
			while(response.hasBytes())
			{
				int iId = response.readInteger();
				
				int iSize = response.readBigInteger();
				
				// Every entry is read and decoded whatever its size, and a result that
				// BitmapFactory cannot decode reaches putResource as null.
				byte[] baImage = response.readByteArray(iSize);
				
				Bitmap bitmap = BitmapFactory.decodeByteArray(baImage, 0, baImage.length);
				
				putResource(iId, bitmap);
			}
		}
		
		super.receive(btErrorID, btBotID, iPaketID, baData);
	}
	
	@Override
	protected Bitmap getDefaultValue()
	{
		return IllodemiurActivity.getDefaultBitmap();
	}
}
