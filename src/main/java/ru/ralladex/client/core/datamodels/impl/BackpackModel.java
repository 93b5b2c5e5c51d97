/*
 * Mirrors the current union's backpack, held in the UnionData that UnionModel provides. The
 * constructor subscribes to inventory notifications, and updateInternal requests the full
 * inventory until the backpack has been initialized. receive runs while holding the model's lock:
 * it parses full-inventory, drop and per-type replies through setData, and turns each notification
 * into a request for only the changed item types. Listeners get onBackpackChanged only after drop
 * and per-type replies.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.model.data.UnionData;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class BackpackModel extends AbstractDataModel<BackpackModel.IBackpackModelListener>
{
	public static final int PAKET_INV = 0x00000601;
	public static final int PAKET_DROP_ITEM  = 0x00000604;
	private static final int PAKET_INV_NOTIFICATION = 0x0000d600;
	public static final int PAKET_INV_TYPE=0x610;
	private UnionData m_unionData;
	
	public BackpackModel()
	{
		IDRMotor.getMotor().subscribe(PAKET_INV_NOTIFICATION, this);
	}
	
	@Override
	protected boolean updateInternal()
	{
		// UnionData is captured on the first update and kept afterwards; setData and processTypes
		// both need it set.
		if(m_unionData==null)
			m_unionData = UnionModel.getInstance().getUnionData();
		
		boolean bResult = false;
		if(!m_unionData.backpackInintialized())
		{
			Request r = new Request(PAKET_INV);
			r.writeByte((byte)2);
			send(r);
			bResult=true;
		}
		return bResult;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data)
	{
		synchronized(this)
		{
			if(btErrorId == 0)
			{
				Response r = new Response(data);
				// Starts true; only drop and per-type replies keep it true and so notify
				// listeners.
				boolean changed=true;
				switch(iPaketId)
				{
					case PAKET_INV:
						setData(r, true);
						changed=false;
						break;
					case PAKET_DROP_ITEM:
					{
						// Drop replies carry one leading byte before the same layout as a full
						// inventory.
						r.readByte();
						setData(r, true);
						break;
					}
					case PAKET_INV_NOTIFICATION:
					{
						r.readByte();
						List<Integer> changedTypes = new ArrayList<Integer>();
						// Each remaining byte names one changed item type.
						while(r.hasBytes())
							changedTypes.add((int)r.readByte());
						// Notifications are ignored until the backpack has been loaded once.
						if(m_unionData!=null && m_unionData.backpackInintialized() && changedTypes.size()>0)
						{	
							processTypes(changedTypes);
						}
						changed=false;
						break;
					}
					case PAKET_INV_TYPE:
					{
						setData(r, false);
						break;
					}
					default:
						changed=false;
						break;
				}
				if(changed)
					fireOnChanged();
			}
			else
			{
				fireOnFail(null);
			}
			super.receive(btErrorId, btRequestId, iPaketId, data);
		}
	}
	
	/**
	 * Local items of the changed types are removed first, then only those types are requested. For
	 * types 3 and 5 the request bytes are 2, 3, 5, 2: the count, the types, then the trailing 2.
	 */
	private void processTypes(List<Integer> changedTypes)
	{
		removeItems(changedTypes);
		Request r = new Request(PAKET_INV_TYPE);
		r.writeByte((byte)changedTypes.size());
		for(int i=0;i<changedTypes.size();i++)
			r.writeByte(changedTypes.get(i).byteValue());
		r.writeByte((byte)2);
		send(r);
	}
	
	private void removeItems(List<Integer> changedTypes)
	{
		m_unionData.removeItems(changedTypes);
	}
	
	private void fireOnChanged()
	{
		if(!m_listeners.isEmpty())
			synchronized(m_listeners)
			{
				for(IBackpackModelListener l:m_listeners)
					l.onBackpackChanged(null);
			}
	}
	
	/**
	 * Layout: backpack number, available, item count, then for each item its type, name, id, an
	 * integer, quantity and strength. The backpack is reset only when initBackpack is true, so
	 * per-type replies add to the items left after removeItems.
	 */
	private void setData(Response r,boolean initBackpack)
	{
		m_unionData.setProperty(ObjectProperty.NUMBER_BACKPACK, r.readBigInteger());
		m_unionData.setProperty(ObjectProperty.AVAILABLE_BACKPACK, r.readBigInteger());
		int cnt = r.readBigInteger();
		if(initBackpack)
		{
			m_unionData.initBackpack();
		}
		// Runs cnt times; a count of zero or below reads no items.
		for(int type;cnt-->0;)
		{
			type = r.readInteger();
			ObjectData data = new ObjectData(r.readString(), r.readBigInteger(), r.readInteger());
			data.setProperty(ObjectProperty.QUANTITY, r.readBigInteger());
			data.setProperty(ObjectProperty.STRENGTH, r.readInteger());
			data.setProperty(ObjectProperty.TYPE, type);
			m_unionData.addItem(type, data);
		}
	}
	
	/**
	 * The server's reply arrives as PAKET_DROP_ITEM and is parsed in receive, which then notifies
	 * listeners.
	 */
	public void outItem(int itemId,int itemNumber)
	{
		Request r = new Request(PAKET_DROP_ITEM);
		r.writeBigInteger(itemId);
		r.writeBigInteger(itemNumber);
		r.writeByte((byte)2);
		send(r);
	}
	
	public interface IBackpackModelListener extends IDataModelListener<BackpackModel>
	{
		public void onBackpackChanged(List<Integer> changedTypes);
	}
}
