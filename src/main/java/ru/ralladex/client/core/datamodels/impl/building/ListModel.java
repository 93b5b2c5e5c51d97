/*
 * Base for building models that show a list of objects gathered by several requests and fill in
 * their details on demand. updateInternal creates the shared id map and sends one request per code
 * from getListRequest; subclasses parse the replies into m_list. updateData asks for a description
 * only when needUpdated says the entry needs one. Listeners learn of results through
 * onDataUpdated, onSuccess or the inherited failure event.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public abstract class ListModel extends AbstractActionModel<ListModel.IListModelListener>
{

	protected IntToObjectHashMap<ObjectData> m_list = null;
	/**
	 * An optional display order given by ids; when it is null, getList falls back to the map's own
	 * value order.
	 */
	protected List<Integer> m_order = null;
	
	public ListModel(BuildingModel model)
    {
        super(model);
    }
    
	protected boolean updateInternal() 
	{
		boolean sended = false;
		
		if (m_list == null) 
		{
			// Created before the requests go out, so replies have somewhere to be stored, and
			// further updates send nothing until a subclass resets the map.
			m_list = new IntToObjectHashMap<ObjectData>();
			int[] requestList = getListRequest();
			for (int request = 0; request < requestList.length; request++) 
			{
				Request listRequest = new Request(requestList[request]);
				// Each request carries the building id when a building is set, followed by the
				// union id when needUnionId is true.
				if (model != null)
				{
					listRequest.writeBigInteger(model.getId());
				}
				if (needUnionId()) 
				{
					listRequest.writeBigInteger(UnionModel.getInstance().getUnionData().getId());
				}
				send(listRequest);
			}
			
			sended = true;
		}
		return sended;
	}
	
	protected boolean needUnionId() 
	{
		return false;
	}

	public List<ObjectData> getList()
	{
		// Locks on m_list, so the map must already exist, created by updateInternal or by a
		// subclass.
		synchronized (m_list)
		{
			List<ObjectData> result;
			if (m_order != null) 
			{
				result = new ArrayList<ObjectData>();
				for (Integer id : m_order)
				{
					result.add(m_list.get(id));
				}
			}
			else
			{
				result = new ArrayList<ObjectData>(m_list.valuesSafe());
			}
			return result;
		}
	}

	protected void fireSuccess()
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners) 
			{
				for (IListModelListener listener : m_listeners)
				{
					listener.onSuccess();
				}
			}
		} 
	}

	protected void fireOnUpdated(ObjectData data)
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners) 
			{
				for (IListModelListener listener : m_listeners)
				{
					listener.onDataUpdated(data);
				}
			}
		} 
	}
	
	public void updateData(int id) {
		if (m_list != null) 
		{
			ObjectData data = m_list.get(id);
			if (data != null) 
			{
				// A cached entry is reported at once; only entries that still need details cost a
				// request, and the subclass handles the reply.
				if (needUpdated(data))
				{
					Request request = new Request(getDescriptionRequest());
					request.writeBigInteger(id);
					send(request);
				}
				else 
				{
					fireOnUpdated(data);
				}
			}
			else 
			{
				// An unknown id, or a list that does not exist yet, is reported as a failure with
				// no detail.
				fireOnFail(null);
			}
		}
		else 
		{
			fireOnFail(null);
		}
	}
	
	public ObjectData getData(int id) 
	{
		synchronized (m_list) 
		{
			return m_list.get(id);
		}
	}
	
	protected abstract int getDescriptionRequest();
	
	protected abstract int[] getListRequest();
	
	protected abstract boolean needUpdated(ObjectData data);

	public interface IListModelListener extends IDataModelListener<ListModel>
	{
		public void onDataUpdated(ObjectData data);
		public void onSuccess();
	}
}
