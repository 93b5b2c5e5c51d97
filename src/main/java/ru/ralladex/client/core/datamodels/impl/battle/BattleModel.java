/*
 * Handles the client side of battles. It sends attack, building attack, readiness and help answer
 * requests, and turns incoming packets into listener callbacks. The constructor subscribes to six
 * packet ids, and replies to its own requests also reach receive. m_wait[0] is set when an attack
 * request goes out and cleared on its reply, whether it succeeds or fails. The whole flag array is
 * reset when a fight end packet arrives, and isWait reports the flags. m_attackedId and m_type
 * carry the last target and type from sending to the reply or to readyToFight.
 */
package ru.ralladex.client.core.datamodels.impl.battle;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.datamodels.impl.buttonactions.AbstractButtonActionsListModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.AttackModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class BattleModel extends AbstractDataModel<BattleModel.IBattleModelListener> {

	private static final int PAKET_BAND_READY_BATTLE = 62072;
	private static final int PAKET_HELP_ACCEPT = 62076;
	
	public static final int PAKET_ATTACK = 57984;
	public static final int PAKET_BUILDING_ATTACK = 62288;
	public static final int PAKET_BUILDING_STORM = 62293;
	public static final int PAKET_BUILDING_ATTACK_LAIR_MONSTER = 62528;
	
	public static final String RESTART_BATTLE_EVENT = "restart";
	
	/**
	 * Экземпляр класса замка для {@link #buildingAttack(int, int)}
	 */
	public static final int CASTLE = 0;
	/**
	 * Экземпляр класса ворот страны для {@link #buildingAttack(int, int)}
	 */
	public static final int GATE = 1;
	/**
	 * Экземпляр класса логова монстра для {@link #buildingAttack(int, int)} 
	 */
	public static final int LAIR = 2;
	
	/**
	 * Target of the last attack or building attack. It is reported to onAttack when any attack
	 * reply arrives.
	 */
	private int m_attackedId = 0;
	
	/**
	 * Last attack type or battle type. readyToFight writes it as one byte.
	 */
	private int m_type = 0;
	
	/**
	 * Two pending flags. isWait is true while either one is set.
	 */
	private boolean[] m_wait = {false, false};
	

	
	/**
	 * Registers with the motor for six packet ids, so receive also gets these packets.
	 */
	public BattleModel() {
		IDRMotor.getMotor().subscribe(62070, this);
		IDRMotor.getMotor().subscribe(62079, this);
		IDRMotor.getMotor().subscribe(62071, this);
		IDRMotor.getMotor().subscribe(62291, this);
		IDRMotor.getMotor().subscribe(62073, this);
		IDRMotor.getMotor().subscribe(57976, this);
	}
	
	/**
	 * Looks up the shared instance in SingletonModels, passing a callback that can build a new
	 * BattleModel.
	 */
	public static final BattleModel getInstance() {
		return SingletonModels.getInstance(BattleModel.class,
				new SingletonModels.ISingletonCallback<BattleModel>() {
					@Override
					public BattleModel createInstance() {
						return new BattleModel();
					}
				});
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		// The response is built before the error check but is read only on the success path.
		Response r = new Response(data);
		if(btErrorId == 0) {
			switch (iPaketId) {
			
			case PAKET_BUILDING_ATTACK_LAIR_MONSTER:
			case PAKET_BUILDING_STORM:
			case PAKET_BUILDING_ATTACK:
			// All four attack replies clear the pending flag and report the stored target id. No
			// id is read from the reply.
			case PAKET_ATTACK:
				m_wait[0] = false;
				fireOnAttack(m_attackedId);
				break;

			case 62070:
				// Read in reply order: two strings, an id, then three flags passed as canRunway,
				// needConfirm and canGuildHelp.
				fireOnUnionHasAttaked(	r.readString(),
										r.readString(),
										r.readBigInteger(),
										r.readBoolean(),
										r.readBoolean(),
										r.readBoolean());
				break;
				
			case 62079:
				fireOnHelp(		r.readBigInteger(),
								r.readString());
				break;
				
			case 62291:
			case 62071:
				// A new array clears both pending flags at the end of a fight.
				m_wait = new boolean[] {false, false};
				fireOnEndFight(r.readString());
				break;
				
			case 62073:
				// The flag is read before the message. fireOnAssistConfirm hands them to listeners
				// in the other order.
				fireOnAssistConfirm(r.readBoolean(), r.readString());
				break;
				
			case 57976:
				fireOnBattleRestart();
				break;
				
			default:
				break;
			}
		} else  {
			switch (iPaketId) {
			case PAKET_BUILDING_ATTACK_LAIR_MONSTER://TODO проверить работоспособность
			case PAKET_BUILDING_STORM:
			case PAKET_BUILDING_ATTACK:
			case PAKET_ATTACK:
				// On error the pending flag still clears, so isWait does not stay true. No
				// onAttack fires, and every error then fires onFail with null.
				m_wait[0] = false;
				break;
			}
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	@Override
	protected boolean updateInternal() {
		// Returns false because update fetches nothing. Data arrives through subscriptions and
		// request replies.
		return false;
	}
	
	/**
	 * Sends m_type as the only byte, so setType must assign m_type before calling this.
	 */
	private void readyToFight() {
		Request r = new Request(PAKET_BAND_READY_BATTLE);
		r.writeByte(m_type);
		send(r);
	}
	
	/**
	 * Target and type are stored before sending so the later reply can report the target. The
	 * pending flag is set after send.
	 */
	public void attack(int id, byte attackType) {
		m_attackedId = id;
		m_type = attackType;
		
		Request r = new Request(PAKET_ATTACK);
		r.writeBigInteger(m_attackedId);
		r.writeByte(m_type);
		send(r);
		
		m_wait[0] = true;
	}
	
	public void setType(BattleType type) {
		// For example, READY_FIGHT_AUTO sets m_type to 2, and 2 is then sent.
		m_type = type.value();
		readyToFight();
	}
	
	private void fireOnHelp(int id, String message) {
		// The isEmpty check outside the lock skips locking when nobody listens, while iteration
		// itself runs under the listeners lock.
		if(!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleModelListener l : m_listeners) {
					l.onHelp(id, message);
				}
			}
		}
	}
	
	private void fireOnAttack(int id) {
		if(!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleModelListener l : m_listeners) {
					l.onAttack(id);
				}
			}
		}
	}
	
	private void fireOnUnionHasAttaked(String message, String enemy, int id, boolean canRunway, boolean needConfirm, boolean canGuildHelp) {
		if(!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleModelListener l : m_listeners) {
					l.onUnionHasAttaked(message, enemy, id, canRunway, needConfirm, canGuildHelp);
				}
			}
		}
	}
	
	private void fireOnEndFight(String message) {
		if(!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleModelListener l : m_listeners) {
					l.onEndFight(message);
				}
			}
		}
	}
	
	private void fireOnAssistConfirm(boolean admit, String message) {
		if(!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleModelListener l : m_listeners) {
					// The arguments are swapped to match the listener's order of message, then
					// flag.
					l.onAssistConfirm(message, admit);
				}
			}
		}
	}
	
	private void fireOnBattleRestart() {
		if(!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleModelListener l : m_listeners) {
					l.onBattleRestart();
				}
			}
		}
	}
	
	public boolean isWait() {
		return m_wait[0] || m_wait[1];
	}
	
	/**
	 * Answers a help request: the id, then whether it is accepted.
	 */
	public void admit(int id, boolean admit) {
		Request r = new Request(PAKET_HELP_ACCEPT);
		r.writeBigInteger(id);
		r.writeBoolean(admit);
		send(r);
	}

	/**
	 * @param id
	 *            ID страны
	 * @param type
	 *            тип структуры 0-замок, 1-врата, 2-логово
	 */
	public void buildingAttack(int id, int type) {
		m_attackedId = id;
		m_type = (byte) type;
		
		// 0 means no command. A type outside 0 to 2 leaves 0, sends nothing and fires onFail with
		// null. Type 1 selects PAKET_BUILDING_STORM.
		int command = 0;
		switch (type) {
		case 0:
			command = PAKET_BUILDING_ATTACK;
			break;

		case 1:
			command = PAKET_BUILDING_STORM;
			break;
			
		case 2:
			command = PAKET_BUILDING_ATTACK_LAIR_MONSTER;
			break;

		default:
			break;
		}
		
		if(command == 0) {
			fireOnFail(null);
		} else {
			Request r = new Request(command);
			r.writeBigInteger(m_attackedId);
			// Only the id is written, with no type byte as attack sends.
			send(r);
			m_wait[0] = true;
		}		
	}
	
	
	/**
	 * метод типа checkAndAttack(id)
	 * {
	 * 		mdl = new Attack()
	 * 		mdl.addListener(this.onAttackReady)
	 * 		mdl.update()
	 * }
	 * 
	 * onAttackReady(id): 
	 * 		for obj in mdl:
	 * 			if obj.id == id:
	 * 				attack(id)
	 */
	public void checkAndAttack(int id, byte attackType) {
		// A new AttackModel is used on each call. The attack is sent only if the id appears in its
		// fetched list. If it does not, nothing is sent and no failure is reported, because onFail
		// is empty.
		final AttackModel mdlAttack = new AttackModel();
		
		final int finalId = id;
		final byte finalType = attackType;
		
		mdlAttack.addDataModelListener(new AbstractButtonActionsListModel.IAbstractButtonActionsListModelListener() {
			
			@Override
			public void onUpdateFinish(AbstractButtonActionsListModel model) {
				// Detaching first means a later update of this model cannot trigger another
				// attack.
				mdlAttack.removeDataModelListener(this);
				for (ObjectData data : model.getList()) {
					if(data.getId() == finalId) {
						attack(finalId, finalType);
						break;
					}
				}
			}
			
			@Override
			public void onFail(Throwable e) {

			}

			@Override
			public void onDataChanged() {
			}

			@Override
			public void onSuccess(byte btErrorCode, String message) {
			}

		});
		// update starts the fetch, so any attack happens later inside onUpdateFinish.
		mdlAttack.update();
	}
	
	public void dispathEvent(String event) {
		// Only the restart string fires onBattleRestart. Other strings and null are ignored.
		if(RESTART_BATTLE_EVENT.equals(event)) {
			fireOnBattleRestart();
		}
	}
	
	/**
	 * Callbacks fired by the model. Parameter names here differ from those in the fire methods.
	 */
	public interface IBattleModelListener extends IDataModelListener<BattleModel> {
		
		void onHelp(int gid, String username);
		
		void onAssistConfirm(String message, boolean hasAssist);
		
		void onEndFight(String battleReportKey);
		
		void onUnionHasAttaked(String message, String who, int gid, boolean runaway, boolean assist, boolean hasUni);
		
		void onAttack(int id);
		
		void onBattleRestart();
		
	}
	
}
