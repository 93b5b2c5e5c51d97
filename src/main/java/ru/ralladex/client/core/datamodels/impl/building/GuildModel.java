/*
 * Drives guild creation from a building: it fetches a default name and cost, then the list of
 * available signs, and sends the create request. The first update sends the check request, and
 * that reply triggers updateSings, whose reply fills the sign list; getSigns therefore stays null
 * until both replies arrive. A successful create clears the signs, so the next update repeats the
 * whole sequence, and it notifies listeners through onSuccess.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class GuildModel extends AbstractActionModel<GuildModel.IGuildModelListener>
{

	private static final int PAKET_CHECK_GUILD = 62624;
	private static final int PAKET_SIGNS_LIST = 62625;
	public static final int PAKET_CREATE_GUILD = 62626;
	
	private String m_error = null;
	private String m_defaultName = "";
	private int m_cost = 0;
	
	private List<Integer> m_signs = null;
	
	
	public GuildModel(BuildingModel guild)
	{
		super(guild);
	}
	
	@Override
	protected boolean updateInternal()
	{
		// Only the sign list is tested, so the check request is sent again on each update until a
		// sign list reply arrives.
		boolean sended = false;
		if (m_signs == null)
		{
			Request request = new Request(PAKET_CHECK_GUILD);
			send(request);
			sended = true;
		}
		return sended;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] aReceivedData)
	{
		Response response = new Response(aReceivedData);
		if (btErrorId == 0)
		{
			if (iPaketId == PAKET_CHECK_GUILD) {
				m_defaultName = response.readString();
				m_cost = response.readInteger();
				updateSings();
			}
			
			if (iPaketId == PAKET_SIGNS_LIST) 
			{
				m_signs = new ArrayList<Integer>();
				while (response.hasBytes()) {
					m_signs.add(response.readInteger());
				}
			}
			else if (iPaketId == PAKET_CREATE_GUILD) {
				m_signs = null;
				fireSuccess();
				// The early return means a successful create reply is never passed to the base
				// receive.
				return;
			}
		}
		else 
		{
			if (iPaketId == PAKET_CHECK_GUILD)
			{
				// The body of a failed check reply holds an error text, exposed by getError;
				// m_signs stays null.
				m_error = response.readString();
			}
			else if (iPaketId == PAKET_CREATE_GUILD) 
			{
				fireOnFail(null);
			}
		}
		super.receive(btErrorId, btRequestId, iPaketId, aReceivedData);
	}
	
	private void fireSuccess()
	{
		// The emptiness test runs outside the lock, while the loop runs holding the listener list.
		if (!m_listeners.isEmpty()) 
		{
			synchronized (m_listeners) 
			{
				for (IGuildModelListener l : m_listeners) 
				{
					l.onSuccess();
				}
			}
		}
		
	}

	public List<Integer> getSigns()
	{
		return m_signs;
	}

	public void create(String name, int icon)
	{
		Request request = new Request(PAKET_CREATE_GUILD);
		// The body order is building id, icon, name.
		request.writeBigInteger(model.getId());
		request.writeInteger(icon);
		request.writeString(name);
		send(request);
	}

	public String getError()
	{
		return m_error;
	}

	public String getDefaultName()
	{
		return m_defaultName;
	}

	public int getCost()
	{
		return m_cost;
	}
	
	public void updateSings()
	{
        Request request = new Request(PAKET_SIGNS_LIST);
        send(request);
	}
	
	public interface IGuildModelListener extends IDataModelListener<GuildModel>
	{
		public void onSuccess();
	}
}
