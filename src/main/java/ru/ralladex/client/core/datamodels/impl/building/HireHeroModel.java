/*
 * Lists the heroes that can be hired in a building and hires one. An update sends the list
 * request, and each hero id in the reply triggers a description request for the ten ids in
 * s_parameters; those replies fill that hero's parameter map. The getters read these maps under a
 * lock on the hero map. A successful hire drops all data and reloads it. Subclasses change
 * behaviour by overriding the list and hire codes and needBuildingId.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class HireHeroModel extends AbstractActionModel<IDataModelListener<HireHeroModel>>
{
	
	/**
	 * One parameter as the server sends it: a display name and a value, both kept as text.
	 */
	class HeroParameter
	{
		public String name;
		public String value;
		
		public HeroParameter(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}
	
	/**
	 * Sent in this order with every description request; getName reads id 0 from the replies and
	 * getPictureId reads id 35.
	 */
	private static int[] s_parameters = {0, 35, 6, 36, 26, 5, 4, 3, 2, 1};
	
	public static final String DOUBLE_ZERO = "00";
	public static final int PAKET_HEROES_FOR_HIRE_LIST = 62000;
	public static final int PAKET_HERO_DESCRIPTION = 1603;
	public static final int PAKET_HIRE_HERO = 62002;
	
	private IntToObjectHashMap<Map<Integer, HeroParameter>> m_heroes = null;

	public HireHeroModel(BuildingModel x_historyBuilding)
	{
		super(x_historyBuilding);
	}

	public int[] getInterestParameters()
	{
		return s_parameters;
	}
	
	protected boolean updateInternal()
	{
		boolean sended = false;
		
		if (m_heroes == null)
		{
			// The map is created before the request goes out, so a second update sends nothing
			// until a hire reply resets the map to null.
			m_heroes = new IntToObjectHashMap<Map<Integer, HeroParameter>>();
			Request request = new Request(getListCommand());
			request.writeBigInteger(model.getId());
			send(request);
			sended = true;
		}
		
		return sended;
	}
	
	protected int getListCommand()
	{
		return PAKET_HEROES_FOR_HIRE_LIST;
	}
	
	protected int getHireCommand()
	{
		return PAKET_HIRE_HERO;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] aReceivedData)
	{

		if (btErrorId == 0)
		{
			Response response = new Response(aReceivedData);
			
			if (iPaketId == getListCommand())
			{
				int id;
				while (response.hasBytes())
				{
					id = response.readBigInteger();
					// Each listed id gets a fresh empty map; description replies for ids not
					// listed here are ignored.
					m_heroes.put(id, new HashMap<Integer, HeroParameter>());
						
					Request request = new Request(PAKET_HERO_DESCRIPTION);
					request.writeBigInteger(id);
					request.writeInteger(getInterestParameters().length);
					
					for (int i = 0; i < getInterestParameters().length; i++)
					{
						request.writeInteger(getInterestParameters()[i]);
					}
					send(request);
				}
			}
			else if (iPaketId == PAKET_HERO_DESCRIPTION)
			{
				int id = response.readBigInteger();
				Map<Integer, HeroParameter> heroData = m_heroes.get(id);
				if (heroData != null)
				{
					int count = response.readInteger();
					// Each entry is read as id, then name, then value, which relies on Java
					// evaluating arguments left to right.
					for (int i = 0; i < count; i++)
						heroData.put(response.readInteger(), new HeroParameter(response.readString(), response.readString()));
				}
			}
			else if (iPaketId == getHireCommand())
			{
				// Clearing the map makes update(true) request the candidate list again from the
				// server.
				m_heroes = null;
				update(true);
			}
		}
		else if (iPaketId == getHireCommand())
		{
			fireOnFail(null);
		}
		
		super.receive(btErrorId, btRequestId, iPaketId, aReceivedData);
	}
	
	public List<Integer> getHeroes()
	{
		List<Integer> result;
		if (m_heroes != null)
		{
			synchronized (m_heroes)
			{
				// Returns a copy of the ids, so callers can iterate over it while replies keep
				// arriving; the list is empty when no hero list exists.
				result = new ArrayList<Integer>(m_heroes.keySetSafe());
			}
		}
		else 
		{
			result = new ArrayList<Integer>();
		}
		
		return result;
	}
	
	/**
	 * The callers of these getters must pass a hero id from getHeroes whose description reply has
	 * already arrived.
	 */
	public String getName(int iHeroId) 
	{
		synchronized (m_heroes)
		{
			Map<Integer, HeroParameter> parameters = m_heroes.get(iHeroId);
			return parameters.get(0).value;
		}
	}
	
	public int getPictureId(int iHeroId) 
	{
		synchronized (m_heroes) 
		{
			Map<Integer, HeroParameter> parameters = m_heroes.get(iHeroId);
			// Parameter 35 must hold an integer as text, or parseInt throws NumberFormatException.
			return Integer.parseInt(parameters.get(35).value);
		}
	}
	
	public String getParameterName(int iHeroId, int iParameterId)
	{
		synchronized (m_heroes)
		{
			Map<Integer, HeroParameter> parameters = m_heroes.get(iHeroId);
			return parameters.get(iParameterId).name;
		}
	}
	
	public String getParameterValue(int iHeroId, int iParameterId)
	{
		synchronized (m_heroes)
		{
			Map<Integer, HeroParameter> parameters = m_heroes.get(iHeroId);
			return parameters.get(iParameterId).value;
		}
	}
	
	/**
	 * Flattens the result into name and value pairs in the requested order and skips parameters
	 * that are missing or have an empty name or value; for example, ids {6, 26} where 26 has an
	 * empty value yield [name of 6, value of 6].
	 */
	public List<String> getParameters(int iHeroId, int aParameters[]) 
	{
		synchronized (m_heroes)
		{
			Map<Integer, HeroParameter> parameters = m_heroes.get(iHeroId);
			List<String> result = new ArrayList<String>();
			for (int i = 0; i < aParameters.length; i++)
			{
				HeroParameter parameter = parameters.get(aParameters[i]);
				if (parameter != null) 
				{
					if (parameter.name != null && parameter.name.length() != 0 &&
						parameter.value != null && parameter.value.length() != 0)
					{
						result.add(parameter.name);
						result.add(parameter.value);
					}
				}
			}
			return result;
		}
	}

	public void hire(int id)
	{
		Request request = new Request(getHireCommand());
		// When needBuildingId is true, the building id goes before the hero id; a subclass
		// returning false sends only the hero id.
		if (needBuildingId()) 
		{
			request.writeBigInteger(model.getId());
		}
		request.writeBigInteger(id);
		send(request);
	}
	
	protected boolean needBuildingId() 
	{
		return true;
	}
}
