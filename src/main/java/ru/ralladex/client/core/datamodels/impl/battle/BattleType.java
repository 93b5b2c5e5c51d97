/*
 * Battle readiness choices, each carrying the byte that setType sends to the server.
 */
package ru.ralladex.client.core.datamodels.impl.battle;

public enum BattleType {
	DISCARD_FIGHT (0),
	READY_FIGHT (1), 
	READY_FIGHT_AUTO (2), 
	READY_FIGHT_MANUAL (3);
	
	private final byte value;
	
	private BattleType(int value) {
		// Stored as a byte because readyToFight writes one byte.
		this.value = (byte) value;
	}
	
	public byte value() {
		return value;
	}
}
