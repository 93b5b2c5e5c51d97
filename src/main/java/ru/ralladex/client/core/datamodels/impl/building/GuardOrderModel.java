/*
 * Loads the heroes garrisoned in a building and builds formation data for them. updateInternal
 * asks for the garrison list while the inherited position map is unset. The garrison reply resets
 * the hero list and both position maps, and for each hero it sends a description request for seven
 * parameter ids. Each description reply splits the values between the hero and its position, then
 * files the position under its grid cell. Replies are handled here before being passed on to the
 * base receive.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.OrderModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class GuardOrderModel extends OrderModel
{

    private final static int PAKET_GARRISON_HEROES = 62209;
	
    private final static int PAKET_HERO_DESCRIPTION = 1603;
    
	private static final int PAKET_SET_HERO_FORMATION = 62213;
		
	private static final int PAKET_SET_HERO_TACTIC = 62216;
	
	/**
	 * Position parameters: id 41 becomes the position's picture id, and the others are stored as
	 * position properties.
	 */
	private static final List<Integer> s_intrestPositionsParams = Arrays.asList(41, 37, 38, 39);
	
	/**
	 * Parameters stored on the hero itself; they are written before the position ids in each
	 * description request.
	 */
	private static final List<Integer> s_intrestHeroParams = Arrays.asList(6, 26, 5);
		
	private BuildingModel m_mdlBuilding = null;

	private List<HeroData> m_heroes = null;
		
	public GuardOrderModel(BuildingModel m_mdlBuilding)
	{
		this.m_mdlBuilding = m_mdlBuilding;
	}
	
    @Override
    protected boolean updateInternal()
    {
        // The base request still counts, so the result is true if either the base or the garrison
        // request was sent.
        boolean sended = super.updateInternal();
        if (m_listPositions == null)
        {
        	Request request = new Request(PAKET_GARRISON_HEROES);
        	request.writeBigInteger(m_mdlBuilding.getId());
            send(request);
            sended = true;
        } 
        
        return sended;
    }
    
    public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] aReceivedData)
    {
        // An error on any packet reports failure with no detail, then still falls through to the
        // base receive.
        if (btErrorId != 0)
        {
            fireOnFail(null);
        }
        else
        {
        	Response response = new Response(aReceivedData);
			if (iPaketId == PAKET_GARRISON_HEROES) 
			{
				// A garrison reply replaces all earlier heroes and positions rather than merging
				// with them.
				m_heroes = new ArrayList<HeroData>();
				m_listPositions = new IntToObjectHashMap<ObjectData>();
				m_listPositionsAtPos = new IntToObjectHashMap<ObjectData>();
				while (response.hasBytes()) 
				{
					// Each record is a name, an id and an integer, read in that order; the
					// position reuses the hero's id and name with 0 as its third value.
					HeroData hero = new HeroData(response.readString(), response.readBigInteger(), response.readInteger());
					ObjectData position = new ObjectData(hero.getId(), hero.getName(), 0);
					m_heroes.add(hero);
					m_listPositions.put(position.getId(), position);
					
		        	Request request = new Request(PAKET_HERO_DESCRIPTION);
		        	request.writeBigInteger(m_heroes.get(m_heroes.size() - 1).getId());
		        	// The count comes before the ids: 3 hero ids plus 4 position ids gives 7.
		        	request.writeInteger(s_intrestHeroParams.size() + s_intrestPositionsParams.size());
		        	for (Integer intrestParam : s_intrestHeroParams)
					{
						request.writeInteger(intrestParam);
					}
		        	for (Integer intrestParam : s_intrestPositionsParams)
					{
						request.writeInteger(intrestParam);
					}		            
		            send(request);
				}
			}
			else if (iPaketId == PAKET_HERO_DESCRIPTION)
			{
				int heroId = response.readBigInteger();
				ObjectData heroData = getHero(heroId);
				ObjectData position = m_listPositions.get(heroId);
				if (heroData != null) 
				{
					int countParam = response.readInteger();
					for (int i = 0; i < countParam; i++) 
					{
						int paramId = response.readInteger();
						// parameter name is skipped
						response.readString();
						
						// Every value arrives as text and must parse as an int, or parseInt throws
						// NumberFormatException.
						int value = Integer.parseInt(response.readString());
						// Ids in the hero list go to the hero; the rest go to the position, and
						// they are dropped if no position has this hero's id.
						if (s_intrestHeroParams.indexOf(paramId) != -1) 
						{
							heroData.setProperty(paramId, value);
						}
						else if (position != null)
						{
							if (paramId == 41) 
							{
								position.setPictureId(value);
							}
							else 
							{
								position.setProperty(paramId, value);
							}
						}
					}
					
					if (position != null) 
					{
						// For example, tactic[1] = 2 and tactic[2] = 1 gives cell 1 * 6 + 2 = 8.
						int[] tactic = position.getProperty(ObjectProperty.TACTIC);
						// cell index in a formation grid six cells wide
						m_listPositionsAtPos.put(tactic[2] * 6 + tactic[1], position);
					}
				}
			}
        }
        
        super.receive(btErrorId, btRequestId, iPaketId, aReceivedData);
    }
    
	public void apply()
	{
	}
	
	public List<HeroData> getHeroes()
	{
		return m_heroes;
	}
	
	@Override
	protected int getSetTacticCommand()
	{
		return PAKET_SET_HERO_TACTIC;
	}
	
	@Override
	protected int getSetPositionsCommand()
	{
		return PAKET_SET_HERO_FORMATION;
	}
}
