/*
 * Shows a building's notices in one merged list. An update sends three list requests, and each
 * reply adds its notices with a type that marks which list they came from. Notice text is fetched
 * on demand through updateData and stored as the description. Creating or removing a notice clears
 * the list, reloads it and fires onSuccess, while prolonging a notice only fires onProlongSuccess.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class NoticesModel extends ListModel
{
	private static final int PAKET_CREATE_NOTICE = 62772;

	private static final int PAKET_NOTICE_TEXT_PC = 1289;
	private static final int PAKET_LIST_NEWS = 62768;

	private static final int PAKET_REMOVE_NOTICE = 62773;
	private static final int PAKET_PROLONG_NOTICE = 62774;
	
	private static final int PAKET_LIST_MY_NOTICES = 62770;

	private static final int PAKET_LIST_COMMON_NOTICES = 62769;

	public NoticesModel(BuildingModel notices)
	{
		super(notices);
	}
	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId,
			byte[] aReceivedData)
	{
		if (btErrorId == 0) 
		{			
			Response response = new Response(aReceivedData);
			if (iPaketId == PAKET_LIST_NEWS || iPaketId == PAKET_LIST_MY_NOTICES || iPaketId == PAKET_LIST_COMMON_NOTICES) 
			{
				// If the map is null when a list reply arrives, it is recreated so the reply is
				// still stored.
				if (m_list == null) 
				{
					m_list = new IntToObjectHashMap<ObjectData>();
				}
				
				// The type is 1 for PAKET_LIST_MY_NOTICES, 2 for PAKET_LIST_NEWS and 3 for
				// PAKET_LIST_COMMON_NOTICES.
				int type = 1;
				if (iPaketId == PAKET_LIST_MY_NOTICES) 
				{
					type = 1;
				}
				else if (iPaketId == PAKET_LIST_NEWS) 
				{
					type = 2;
				}
				else 
				{
					type = 3;
				}
				
				while (response.hasBytes()) 
				{
					// Each record is a caption then an id; all three lists share one map keyed by
					// id.
					ObjectData notice = new ObjectData(response.readString(), response.readBigInteger(), 0);
					notice.setProperty(ObjectProperty.TYPE, type);
					m_list.put(notice.getId(), notice);
				}
			}
			else if (iPaketId == PAKET_NOTICE_TEXT_PC) 
			{
				int id = response.readBigInteger();
				ObjectData notice = m_list.get(id);
				if (notice != null) 
				{
					// Once set, the description makes needUpdated false, so later updateData calls
					// answer from the cache.
					notice.setProperty(ObjectProperty.DESCRIPTION, response.readString());
					fireOnUpdated(notice);
				}
				  
			}
			else if (iPaketId == PAKET_PROLONG_NOTICE) 
			{
				fireProlongSuccess();
			}
			else if (iPaketId == PAKET_REMOVE_NOTICE) 
			{
				m_list = null;
				update(true);
				fireSuccess();
			}
			else if (iPaketId == PAKET_CREATE_NOTICE) 
			{
				m_list = null;
				update(true);
				fireSuccess();
			}
			
		}
		else
		{
			// Any failure except a failed create reloads the list before reporting; after a failed
			// create the list is left as it is.
			if (iPaketId != PAKET_CREATE_NOTICE) 
			{
				m_list = null;
				update(true);
			}
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, aReceivedData);
	}
	
	private void fireProlongSuccess() {
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners) 
			{
				// Each listener is cast, so every listener registered on this model must implement
				// INoticesModelListener by the time a prolong succeeds.
				for (IListModelListener listener : m_listeners)
				{
					((INoticesModelListener)listener).onProlongSuccess();
				}
			}
		} 
	}
	
	@Override
	protected int[] getListRequest()
	{
		// The order in which the three list requests are sent on each reload.
		return new int[]{PAKET_LIST_COMMON_NOTICES, PAKET_LIST_MY_NOTICES, PAKET_LIST_NEWS};
	}
	
	@Override
	protected int getDescriptionRequest()
	{
		return PAKET_NOTICE_TEXT_PC;
	}
	
	@Override
	protected boolean needUpdated(ObjectData data)
	{
		return data.getProperty(ObjectProperty.DESCRIPTION) == null;
	}
	
	public void remove(int id) 
	{
		Request request = new Request(PAKET_REMOVE_NOTICE);
		request.writeBigInteger(id);
		send(request);
	}

	public void prolong(int id) 
	{
		Request request = new Request(PAKET_PROLONG_NOTICE);
		request.writeBigInteger(id);
		send(request);
	}
	
	public void create(String caption, String description) 
	{
		Request request = new Request(PAKET_CREATE_NOTICE);
		request.writeString(caption);
		request.writeString(description);
		send(request);
	}

	public interface INoticesModelListener extends IListModelListener
	{
		public void onProlongSuccess();
	}
}
