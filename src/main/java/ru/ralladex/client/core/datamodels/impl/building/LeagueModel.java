/*
 * Tracks two league lists, the one used for joining and the one used for leaving (the second also
 * answers isParticipant), plus an optional rating table. An update requests whichever of the two
 * lists is unset, and each reply rebuilds its list from name, id and integer records. Joining or
 * leaving clears both lists and reloads them, so lookups reflect the server once the reply
 * arrives. The rating is fetched only by an explicit updateRating call.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class LeagueModel extends AbstractActionModel<IDataModelListener<LeagueModel>>
{
	private static final int PAKET_LIST_LEAGUES = 62978;
	private static final int PAKET_UNION_LEAGUE_RATING = 1616;
	
	private static final int PAKET_LIST_LEAVE_LEAGUES = 62979;

	public static final int PAKET_JOIN_TO_LEAGUE = 62976;
	public static final int PAKET_LEAVE = 62977;
	
	private List<ObjectData> m_enterList = null;	
	private List<ObjectData> m_leaveList = null;
	
	private List<String[]> m_rating = null;

	public LeagueModel(BuildingModel model)
	{
		super(model);
	}

	@Override
	protected boolean updateInternal()
	{
		boolean sended = false;
		// The two checks are independent, so one update may send one list request or both.
		if (m_enterList == null)
		{
			Request request = new Request(PAKET_LIST_LEAGUES);
			send(request);
			sended = true;
		}
		if (m_leaveList == null)
		{
			Request request = new Request(PAKET_LIST_LEAVE_LEAGUES);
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
			if (iPaketId == PAKET_LIST_LEAGUES)
			{
				m_enterList = new ArrayList<ObjectData>();
				while (response.hasBytes())
				{
					// Each league is read as name, then id, then integer.
					ObjectData league = new ObjectData(response.readString(),
							response.readBigInteger(), response.readInteger());
					m_enterList.add(league);
				}
			}
			else if (iPaketId == PAKET_UNION_LEAGUE_RATING) 
			{
				m_rating = new ArrayList<String[]>();
				while (response.hasBytes()) 
				{
					// Each rating row holds four strings, kept in the order they arrive.
					m_rating.add(new String[] 
					{	
						response.readString(),
						response.readString(),
						response.readString(),
						response.readString()
					});
				}
			}
			else if (iPaketId == PAKET_LIST_LEAVE_LEAGUES)
			{
				m_leaveList = new ArrayList<ObjectData>();
				while (response.hasBytes())
				{
					ObjectData league = new ObjectData(response.readString(),
					response.readBigInteger(), response.readInteger());
					m_leaveList.add(league);
				}
			}
			else if (iPaketId == PAKET_JOIN_TO_LEAGUE || iPaketId == PAKET_LEAVE)
			{
				// Both lists are cleared after either operation, so update(true) fetches both
				// again.
				m_enterList = null;
				m_leaveList = null;

				update(true);
			}
		}
		else if (iPaketId == PAKET_JOIN_TO_LEAGUE || iPaketId == PAKET_LEAVE)
		{
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, aReceivedData);
	}
	
	public List<ObjectData> getAll()
	{
		// Builds a new list on each call, with the join list's leagues first and the leave list's
		// after; a list that has not loaded adds nothing.
		List<ObjectData> result = new ArrayList<ObjectData>();
		if (m_enterList != null) 
		{
			result.addAll(m_enterList);
		}
		if (m_leaveList != null) 
		{
			result.addAll(m_leaveList);
		}
		return result;
	}
	
	public void join(int id)
	{
		Request request = new Request(PAKET_JOIN_TO_LEAGUE);
		request.writeBigInteger(id);
		send(request);
	}
	
	public ObjectData getLeague(int id)
	{
		// The join list is searched before the leave list, so for an id present in both, the join
		// list's entry is returned.
		if (m_enterList != null)
		{
			for (ObjectData league : m_enterList)
			{
				if (league.getId() == id) 
				{
					return league;
				}
			}
		}
		
		if (m_leaveList != null) 
		{
			for (ObjectData league : m_leaveList) 
			{
				if (league.getId() == id)
				{
					return league;
				}
			}
		}
		
		return null;
	}

	public boolean isParticipant(int id) 
	{
		// Membership means the id appears in the leave list; before that list loads, the answer is
		// false.
		if (m_leaveList != null) 
		{
			for (ObjectData league : m_leaveList) 
			{
				if (league.getId() == id)
				{
					return true;
				}
			}
		}
		return false;
	}

	public void leave(int leagueId)
	{
		Request request = new Request(PAKET_LEAVE);
		request.writeBigInteger(leagueId);
		send(request);
	}
	
	public void updateRating()
	{
		Request request = new Request(PAKET_UNION_LEAGUE_RATING);
		send(request);
	}
	
	public List<String[]> getRating() 
	{
		// Null until the first rating reply arrives.
		return m_rating;
	}

    
}
