/*
 * Requests strings by ID under PAKET_STRINGS and stores each returned string as a resource.
 * updateInternal sends a count followed by all pending IDs in a single request, and receive reads
 * ID/string pairs until the reply's data ends.
 */
package ru.ralladex.client.android.datamodels.impl;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * 
 * 
 * <p>Data model that provides strings</p> 
 *
 */
public class StringsModel extends
			AbstractResourceModel<String, IDataModelListener<StringsModel>>
{
	private static final int PAKET_STRINGS = 40961;
	
	@Override
	protected boolean updateInternal()
	{
		boolean bResult = false;
		
		Integer[] iaRequest = getRequestIdentifiers();
		
		if(iaRequest.length != 0)
		{
			Request request = new Request(PAKET_STRINGS);
			// The request carries a count, but the reply does not, so receive reads ID/string
			// pairs from the very start of the data.
			request.writeInteger(iaRequest.length);
			
			for(Integer iString : iaRequest)
			{
				request.writeInteger(iString);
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
		if(iPaketID == PAKET_STRINGS)
		{
			Response response = new Response(baData);
			
			while(response.hasBytes())
			{
				int iID = response.readInteger();
				
				String sString = response.readString();
				
				putResource(iID, sString);
			}
		}
		super.receive(btErrorID, btBotID, iPaketID, baData);
	}
}
