/*
 * Loads the union's achievement list through ListModel. getListRequest names the single list
 * packet, and receive parses name, id and integer triples into m_list keyed by id. Any error reply
 * is reported through fireOnFail before everything is handed to super.receive.
 */
package ru.ralladex.client.core.datamodels.impl;

import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.motor.Response;

public class AchievmentsModel extends ListModel
{
	private static final int PAKET_ACHIEVEMENT_LIST = 0x0000F245;
	
	/**
	 * @param parent can be null
	 */
	public AchievmentsModel(BuildingModel parent)
	{
		super(parent);
	}
	
	public AchievmentsModel()
	{
		super(null);
	}
	
	@Override
	protected int[] getListRequest() {return new int[]{PAKET_ACHIEVEMENT_LIST};}
	@Override
	protected int getDescriptionRequest() {return 0;}
	
	@Override
	protected boolean needUnionId()
	{
		return true;
	}
	@Override
	protected boolean needUpdated(ObjectData old)
	{
		return true;
	}
	
	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data)
	{
		if(btErrorId == 0)
		{
			Response r = new Response(data);
			if(iPaketId == PAKET_ACHIEVEMENT_LIST)
			{
				for(;r.hasBytes();)
				{
					ObjectData data1 = new ObjectData(r.readString(), r.readBigInteger(), r.readInteger());
					// Keyed by id, so a repeated id in the same reply replaces the earlier entry.
					m_list.put(data1.getId(),data1);
				}
			}
		}
		else
		{
			// Fires for an error on any packet id, not only the list packet.
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}
}
