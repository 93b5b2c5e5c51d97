/*
 * Handles union orders. When no positions are held, it asks the server for the position list. It
 * parses each reply into two maps, takes heroes from the union singleton, and gives the base class
 * its own command ids for setting tactic and positions.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.List;

import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class UnionOrderModel extends OrderModel {
	
	public static final int PAKET_POSITIONS = 41264;
	
	public static final int PAKET_SET_TACTIC = 62130;
	public static final int PAKET_SET_TACTIC_POS = 62113;
	
	@Override
	protected boolean updateInternal() {
		// The base update runs first. A positions request is added only while m_listPositions is
		// still null, and result becomes true to report that a request went out.
		boolean result = super.updateInternal();
		
		if(m_listPositions == null) {
			Request r = new Request(PAKET_POSITIONS);
			send(r);
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if(btErrorId == 0) {
			Response r = new Response(data);
			switch(iPaketId) {
				
			case PAKET_POSITIONS:
				// Both maps are replaced on each positions reply, so entries from an earlier reply
				// do not remain.
				m_listPositions = new IntToObjectHashMap<ObjectData>();
				m_listPositionsAtPos = new IntToObjectHashMap<ObjectData>();
				while(r.hasBytes()) {	
					ObjectData item = new ObjectData(	r.readBigInteger(),
														r.readString() /* name */,
														r.readInteger() /* pattern id */);
					
					// Three single bytes follow the id, name and pattern id of each record, and
					// they must be read in this order to stay aligned with the reply data.
					int[] mas = new int[] {	r.readByte() /* tactic */,
											r.readByte() /* deffense */,
											r.readByte() /* pos */
											};
					item.setProperty(ObjectProperty.TACTIC, mas);
					
					m_listPositions.put(item.getId(), item);
					// The key mixes position and defense as pos * 6 + defense. For example, pos 2
					// with defense 3 gives 15. Keys stay distinct only while defense is below 6.
					m_listPositionsAtPos.put(mas[2] * 6 + mas[1], item);
				}
				break;
			
			}
		} else  {
			fireOnFail(null);
		}
		// The base receive runs for every packet, error or not, after the local handling.
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}
	
	@Override
	public List<HeroData> getHeroes() {
		return UnionModel.getInstance().getUnionData().getHeroes();
	}
	
	@Override
	protected int getSetTacticCommand() {
		return PAKET_SET_TACTIC;
	}
	
	@Override
	protected int getSetPositionsCommand() {
		return PAKET_SET_TACTIC_POS;
	}
	
}
