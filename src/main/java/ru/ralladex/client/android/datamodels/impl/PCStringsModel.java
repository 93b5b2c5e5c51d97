/*
 * Requests text strings by ID under PAKET_STRINGS and stores each returned string as a resource.
 * updateInternal sends all pending IDs in one request, preceded by their count, and receive reads
 * ID/string pairs from the reply.
 */
package ru.ralladex.client.android.datamodels.impl;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * 
 * 
 * <p>Data model that provides strings from PC formatted text</p> 
 *
 */
public class PCStringsModel extends
			AbstractResourceModel<String, IDataModelListener<PCStringsModel>>
{
	private static final int PAKET_STRINGS = 1795;
	
	@Override
	protected boolean updateInternal()
	{
		boolean bResult = false;
		
		// With no pending IDs, nothing is sent and false is returned, so the caller can tell that
		// no request went out.
		Integer[] iaRequest = getRequestIdentifiers();
		
		if(iaRequest.length != 0)
		{
			Request request = new Request(PAKET_STRINGS);
			// The count is written as a plain integer, whereas the picture models write their
			// counts with writeBigInteger.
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
			
			// strings count, not needed: entries are read until the data ends
			response.readInteger();
			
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
