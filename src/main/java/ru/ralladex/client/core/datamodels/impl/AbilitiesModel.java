/*
 * Loads and refreshes hero abilities from union data. update(heroId, force) and change send
 * ability or learn requests, each queued with its hero id so receive can match replies in send
 * order and parse them into that hero. Notification packets and packet 1602 trigger forced
 * reloads, listeners hear onAbilitiesChanged per hero, and the base class does request-id
 * bookkeeping.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.model.data.UnionData;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class AbilitiesModel extends AbstractDataModel<AbilitiesModel.IAbilitiesModelListener> {

	public interface IAbilitiesModelListener extends IDataModelListener<AbilitiesModel> {
		void onAbilitiesChanged(HeroData hero);
	}

	// pakets
	private final static int PAKET_ABILITIES = 1542;
	private final static int PAKET_LEARN = 1541;
	
	//for update from server
	private static final int NOT_HERO_ABILITY_NOTIFICATION = 62905;
	
	/**
	 * Fetched lazily from UnionModel and kept once non-null; stays null until union data exists.
	 */
	private UnionData m_unionData;
	
	class AbilitiesRequest {
		private final int heroId;
		public AbilitiesRequest(int heroId) {
			this.heroId = heroId;
		}
	}
	
	/**
	 * One entry is added per sent request. receive takes one entry for every response to
	 * PAKET_ABILITIES or PAKET_LEARN, error or not.
	 */
	private Queue<AbilitiesRequest> m_qAbilitiesRequest = new LinkedBlockingQueue<AbilitiesRequest>();

	/**
	 * Subscribing makes receive also get packets 62417, 1602 and the notification packet, which
	 * this model never requested and which take no queue entry.
	 */
	public AbilitiesModel() {
		
		IDRMotor.getMotor().subscribe(62417, this);
		IDRMotor.getMotor().subscribe(1602, this);
		
		IDRMotor.getMotor().subscribe(NOT_HERO_ABILITY_NOTIFICATION, this);
	}
	
	/**
	 * Plain update() sends nothing and finishes at once; real loading goes through update(heroId,
	 * force).
	 */
	@Override
	protected boolean updateInternal() {
		return false;
	}
	
	public void update(int heroId, boolean force){
		
		if(m_unionData == null){
			m_unionData = UnionModel.getInstance().getUnionData();
		}
		
		final HeroData hero = m_unionData != null ? m_unionData.getHero(heroId) : null;
		// An unknown hero, or one already loaded without force, ends with onUpdateFinish and no
		// request.
		if(hero == null || hero.abilitiesInitialized() && !force){
			fireOnUpdateFinish();
			return;
		}
		
		// Queue add and send share one lock so queue order matches send order, which receive
		// relies on.
		synchronized (m_qAbilitiesRequest) {
			
			m_qAbilitiesRequest.add(new AbilitiesRequest(heroId));
			Request request = new Request(PAKET_ABILITIES);
			request.writeBigInteger(heroId);
			send(request);
		}
	}
	
	public void change(HeroData m_heroData, ObjectData abil) {
		synchronized (m_qAbilitiesRequest) {
			// Keyed by the hero, not the ability, so the learn reply rebuilds that hero's
			// abilities.
			m_qAbilitiesRequest.add(new AbilitiesRequest(m_heroData.getId()));
			Request request = new Request(PAKET_LEARN);
			request.writeBigInteger(abil.getId());
			send(request);
		}
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		
		// Only responses to own requests take a queue entry, error or not.
		AbilitiesRequest abiRequest = null;
		if (iPaketId == PAKET_ABILITIES || iPaketId == PAKET_LEARN) {
			abiRequest = m_qAbilitiesRequest.poll();
		}
		// On error only the base bookkeeping runs.
		if(btErrorId == 0){
			
			Response response = new Response(data);
			
			HeroData heroData = null;
			if (abiRequest != null) {
				heroData = m_unionData.getHero(abiRequest.heroId);
			}
			
			switch (iPaketId) {
			
			case 1602:{
				if(m_unionData == null){
					m_unionData = UnionModel.getInstance().getUnionData();
				}
				if(m_unionData == null){
					break;
				}
				// All heroes are cleared before any reload, so none keeps stale abilities while
				// replies arrive.
				for (HeroData hero : m_unionData.getHeroes()) {
					hero.clearAbilities();
				}
				for (HeroData hero : m_unionData.getHeroes()) {
					update(hero.getId(), true);
				}
			}break;
			case PAKET_LEARN:
			case PAKET_ABILITIES: {
				setData(heroData, response);
				fireOnHeroUpdated(heroData);
			}break;
			case 62417:
			case NOT_HERO_ABILITY_NOTIFICATION:
				int heroId = response.readBigInteger();
				if(m_unionData == null){
					m_unionData = UnionModel.getInstance().getUnionData();
				}
				// Ids not found among the union's heroes are ignored.
				if (m_unionData != null && m_unionData.getHero(heroId) != null) {
					update(heroId, true);
				}
				break;
			}
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}
	
	private void setData(HeroData hero, Response response){
		// Reply layout: a byte stored as ABILITIES_TO_LEARN, a byte count, then per ability a big
		// integer, an integer, a big-integer level and a byte time; a count of 2 reads two
		// entries.
		hero.setProperty(ObjectProperty.ABILITIES_TO_LEARN, response.readByte());
		
		int size = response.readByte();
		hero.setAbilitiesLoaded();
		while (size-- > 0) {
			// Arguments are evaluated left to right, so the big integer is read before the
			// integer, matching the reply order.
			ObjectData ability = new ObjectData(null, response.readBigInteger(), response.readInteger());
			
			ability.setProperty(ObjectProperty.LEVEL, response.readBigInteger());
			ability.setProperty(ObjectProperty.TIME, (int)response.readByte());
			
			hero.setAbility(ability);
		}
	}
	
	private void fireOnHeroUpdated(HeroData hero){
		if(!m_listeners.isEmpty()){
			synchronized (m_listeners) {
				for(IAbilitiesModelListener l: m_listeners){
					l.onAbilitiesChanged(hero);
				}
			}
		}
	}
}
