/*
 * Keeps the account's list of unions and loads each union's details from the server one request at
 * a time. updateInternal asks for the list only while it is still null, and receive turns the
 * reply into an unmodifiable list. It then walks that list with m_iCurrentUnionInfo, sending one
 * information request per union and filling in its heroes, chief hero, location and guild name as
 * each reply comes back. When the walk ends, or the list is empty, listeners are told to choose or
 * create a union. chooseUnion and deleteUnion send requests whose replies store the chosen id or
 * replace the list, and every reply also goes on to the superclass receive.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class AccountUnionsModel extends AbstractDataModel<AccountUnionsModel.IAccountUnionsListener>
{
	private static final int PAKET_ALL_ACCOUNT_UNIONS=0x0000F260;
	private static final int PAKET_UNION_INFORMATION = 0x0000F244;
	private static final int PAKET_CHOOSE_UNION  = 0x0000F261;
	private static final int PAKET_DELETE_UNION =  0x0000F262;
	
	/**
	 * Identity rests on id alone, so a probe built with an empty name and the same id matches the
	 * real entry in indexOf and remove.
	 */
	public static class UnionData
	{
		private String name;
		private int id;
		
		private String chiefHero;
		private String location;
		private String guildName;
		private List<HeroData> heroes;
		
		public UnionData(String name,int id)
		{
			this.name = name;
			this.id=id;
		}
		
		public String getName(){return name;}
		public int getId(){return id;}
		public String getChiefHero() {return chiefHero;}
		private void setChiefHero(String chiefHero) {this.chiefHero = chiefHero;}
		public String getLocation() {return location;}
		private void setLocation(String location) {this.location = location;	}
		public String getGuildName() {return guildName;}
		private void setGuildName(String guildName) {this.guildName = guildName;}
		public List<HeroData> getHeroes() {return heroes;}
		private void setHeroes(List<HeroData> heroes) {this.heroes = heroes;}
		@Override
		public int hashCode(){return id;}
		@Override
		public boolean equals(Object o){return (o instanceof UnionData) && id == ((UnionData)o).id;}
	}
	
	private List<UnionData> m_unions;
	
	/**
	 * Position in m_unions of the union whose information reply is awaited, or -1 when no walk is
	 * running. Starting at -1 makes the first increment point at index 0.
	 */
	private int m_iCurrentUnionInfo = -1;
	
	@Override
	protected boolean updateInternal()
	{
		boolean bResult = false;
		// The list is requested only while it is null, so once a reply has set it, later updates
		// send nothing.
		if(m_unions==null)
		{
			send(new Request(PAKET_ALL_ACCOUNT_UNIONS));
			bResult=true;
		}
		return bResult;
	}
	
	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data)
	{
		if(btErrorId == 0)
		{
			if(iPaketId==PAKET_ALL_ACCOUNT_UNIONS)
			{
				Response r = new Response(data);
				List<UnionData> unions = new ArrayList<>();
				// The payload is a flat run of name and id pairs read until no bytes remain; two
				// pairs give a two-entry list, and an empty payload gives an empty one.
				for(;r.hasBytes();)
					unions.add(new UnionData(r.readString(), r.readBigInteger()));
				
				m_unions = Collections.unmodifiableList(unions);
				if(m_unions.isEmpty())
					fireOnCreateUnionRequired();
				else
					requestNextUnionInformation();
			}
			else if(iPaketId == PAKET_UNION_INFORMATION)
			{
				// The reply carries no union id, so it is matched by position; this holds because
				// only one information request is in flight at a time.
				UnionData unionData = m_unions.get(m_iCurrentUnionInfo);
				Response r = new Response(data);
				int size = r.readBigInteger();
				List<HeroData> heroes = new ArrayList<>(size);
				
				for(int i=0;i<size;i++)
				{
					// Reads must follow the stream order: hero id, an integer, then level, health,
					// max health, experience, next-level and current-level experience. The hero's
					// name is left empty.
					HeroData hero = new HeroData("", r.readBigInteger(), r.readInteger());
					hero.setProperty(ObjectProperty.LEVEL, r.readBigInteger());
					hero.setProperty(ObjectProperty.HEALTH, r.readBigInteger());
					hero.setProperty(ObjectProperty.MAX_HEALTH, r.readBigInteger());
					hero.setProperty(ObjectProperty.EXPA, r.readBigInteger());
					hero.setProperty(ObjectProperty.NEXT_LEVEL_EXPA, r.readBigInteger());
					hero.setProperty(ObjectProperty.CURRENT_LEVEL_EXPA, r.readBigInteger());
					
					heroes.add(hero);
				}
				unionData.setHeroes(Collections.unmodifiableList(heroes));
				// Three strings follow the hero records, so they can be read only after the loop
				// has consumed exactly size heroes.
				unionData.setChiefHero(r.readString());
				unionData.setLocation(r.readString());
				unionData.setGuildName(r.readString());
				requestNextUnionInformation();
			}
			else if(iPaketId==PAKET_DELETE_UNION)
			{
				// The id of the deleted union is read from offset 0. A fresh list replaces the old
				// one because m_unions is unmodifiable.
				int id = Response.asBigInteger(data, 0);
				List<UnionData> unions = new ArrayList<>(m_unions);
				unions.remove(new UnionData("", id));
				m_unions = Collections.unmodifiableList(unions);
				
				fireOnUnionsListChanged();
			}
			else if(iPaketId == PAKET_CHOOSE_UNION)
			{
				Response r = new Response(data);
				UnionData u = findUnion(r.readBigInteger());
				boolean fight = r.readBoolean();
				// The chosen id is stored under "unionid" before listeners run, so their handlers
				// can already read it.
				IDRMotor.getApplication().getRuntimePreferences().putInteger("unionid", u.getId());
				fireOnUnionHasChosen(u, fight);
			}
		}
		else
		{
			// A failed delete is reported through the same choose-failed callback as a failed
			// choice.
			if(iPaketId == PAKET_CHOOSE_UNION || iPaketId == PAKET_DELETE_UNION)
			{
				fireOnUnionChooseFailed();
			}
			else if(iPaketId == PAKET_UNION_INFORMATION && m_iCurrentUnionInfo != -1)
			{
				requestNextUnionInformation();
			}
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}
	
	/**
	 * Advances the index and returns whether a request went out. With two unions, the index goes
	 * from -1 to 0 (request sent), then 0 to 1 (sent), then 1 to 2, which resets it to -1 and
	 * fires onChooseUnionRequired.
	 */
	private boolean requestNextUnionInformation()
	{
		m_iCurrentUnionInfo++;
		boolean ok;
		if(ok = (m_iCurrentUnionInfo < m_unions.size()))
		{
			Request r = new Request(PAKET_UNION_INFORMATION);
			r.writeBigInteger(m_unions.get(m_iCurrentUnionInfo).getId());
			send(r);
		}
		else
		{
			m_iCurrentUnionInfo = -1;
			fireOnChooseUnionRequired();
		}
		return ok;
	}
	
	public List<UnionData> getAccountUnions() {return m_unions;}
	
	/**
	 * An unknown id makes findUnion return null, so nothing is sent; deleteUnion(int) behaves the
	 * same way.
	 */
	public void chooseUnion(int id) {chooseUnion(findUnion(id));}
	public void chooseUnion(UnionData data)
	{
		if(data!=null)
		{
			Request r = new Request(PAKET_CHOOSE_UNION);
			r.writeBigInteger(data.getId());
			send(r);
		}
	}
	
	public void deleteUnion(int id) {deleteUnion(findUnion(id));}
	public void deleteUnion(UnionData data)
	{
		if(data!=null)
		{
			Request r = new Request(PAKET_DELETE_UNION);
			r.writeBigInteger(data.getId());
			send(r);
		}
	}
	
	/**
	 * Linear search that uses id-only equality; it returns null when no union has that id.
	 */
	private UnionData findUnion(int id)
	{
		UnionData result = null;
		int i = m_unions.indexOf(new UnionData("", id));
		if(i!=-1)
			result=m_unions.get(i);
		return result;
	}
	
	private void fireOnCreateUnionRequired()
	{
		// Emptiness is checked without the lock only as a quick exit, and the iteration itself
		// runs while holding the listener collection's monitor.
		if(!m_listeners.isEmpty())
			synchronized(m_listeners)
			{
				for(IAccountUnionsListener l:m_listeners)
					l.onCreateUnionRequired();
			}
	}
	
	private void fireOnChooseUnionRequired()
	{
		if(!m_listeners.isEmpty())
			synchronized(m_listeners)
			{
				for(IAccountUnionsListener l:m_listeners)
					l.onChooseUnionRequired();
			}
	}
	
	private void fireOnUnionsListChanged()
	{
		if(!m_listeners.isEmpty())
			synchronized(m_listeners)
			{
				for(IAccountUnionsListener l:m_listeners)
					l.onUnionsListChanged();
			}
	}
	
	private void fireOnUnionHasChosen(UnionData data,boolean inFight)
	{
		if(!m_listeners.isEmpty())
			synchronized(m_listeners)
			{
				for(IAccountUnionsListener l:m_listeners)
					l.onUnionHasChosen(data, inFight);
			}
	}
	
	private void fireOnUnionChooseFailed()
	{
		if(!m_listeners.isEmpty())
			synchronized(m_listeners)
			{
				for(IAccountUnionsListener l:m_listeners)
					l.onUnionChooseFailed();
			}
	}
	
	public interface IAccountUnionsListener extends IDataModelListener<AccountUnionsModel>
	{
		public void onCreateUnionRequired();
		
		public void onChooseUnionRequired();
		
		public void onUnionsListChanged();
		
		public void onUnionHasChosen(UnionData data,boolean inFight);
		
		public void onUnionChooseFailed();
	}
}
