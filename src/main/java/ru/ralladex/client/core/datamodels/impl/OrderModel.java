/*
 * Keeps the tactic commands and per-hero tactic data, and sends batches of changes to the server,
 * reporting the result to listeners. updateInternal requests the tactics and tactic-names packets
 * while no command list exists. Whichever of those replies arrives first builds the list, and the
 * other fills in pictures or names. action compares the requested tactics with the current ones,
 * sends the changes and sets a counter of expected replies. receive counts that down and fires
 * success or fail at zero. Subclasses supply the two batch packet ids and the hero list.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public abstract class OrderModel extends AbstractDataModel<OrderModel.IOrderModelListener> {

	public static final int PAKET_TACTICS = 1615;
	public static final int PAKET_ALL_TACTICS_NAMES = 62129;

	protected IntToObjectHashMap<ObjectData> m_listCommands = null;
	protected IntToObjectHashMap<ObjectData> m_listPositions = null;
	/**
	 * Keyed by col * 6 + row, as getHeroAtPos computes it: col 2, row 3 gives key 15.
	 */
	protected IntToObjectHashMap<ObjectData> m_listPositionsAtPos = null;

	/**
	 * Batch replies still expected from the last action call. It is decremented once for each
	 * tactic or position reply, whether that reply succeeded or carried an error.
	 */
	private AtomicInteger m_commandCounter = new AtomicInteger(0);
	/**
	 * Set by any errored reply in the current batch and cleared at the start of each action.
	 */
	private volatile boolean m_batchFailed = false;
	/**
	 * Pending position changes as {heroId, new slot 1, new slot 2} of the TACTIC array. They are
	 * applied locally only when the positions reply arrives.
	 */
	protected List<int[]> m_updatedPositions = new ArrayList<int[]>();

	@Override
	protected boolean updateInternal() {
		boolean bReturn = false;
		if (m_listCommands == null) {
			Request req = new Request(PAKET_TACTICS);
			send(req);
			req = new Request(PAKET_ALL_TACTICS_NAMES);
			send(req);
			bReturn = true;
		}
		return bReturn;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {

			Response response = new Response(data);

			if (iPaketId == PAKET_TACTICS) {
				int id;
				// A tactics reply that arrives before the names reply creates commands from (id,
				// picture) pairs. Otherwise it only sets pictures on commands already present and
				// skips unknown ids.
				if (m_listCommands == null) {
					m_listCommands = new IntToObjectHashMap<ObjectData>();
					ObjectData command;
					while (response.hasBytes()) {
						command = new ObjectData("", response.readInteger(), response.readInteger());
						m_listCommands.put(command.getId(), command);
					}
				} else {
					while (response.hasBytes()) {
						id = response.readInteger();
						int picution = response.readInteger();
						ObjectData command = m_listCommands.get(id);
						if (command != null) {
							command.setPictureId(picution);
						}
					}
				}
			} else if (iPaketId == PAKET_ALL_TACTICS_NAMES) {
				// Mirrors the tactics case: the first reply builds commands with picture 0, and a
				// later one renames known ids. The id is read here as a big integer, not as an
				// integer.
				if (m_listCommands == null) {
					m_listCommands = new IntToObjectHashMap<ObjectData>();
					ObjectData command;
					while (response.hasBytes()) {
						command = new ObjectData(response.readString(), response.readBigInteger(), 0);
						m_listCommands.put(command.getId(), command);
					}
				} else {
					int id;
					while (response.hasBytes()) {
						String name = response.readString();
						id = response.readBigInteger();
						ObjectData command = m_listCommands.get(id);
						if (command != null) {
							command.setName(name);
						}
					}
				}
			} else if (iPaketId == getSetTacticCommand()) {
				int heroId = response.readBigInteger();
				int idCommand = response.readBigInteger();

				// The local tactic changes only once the server confirms it; slot 0 of the TACTIC
				// array holds the command id.
				ObjectData hero = m_listPositions.get(heroId);
				if (hero != null) {
					int m_tactic[] = hero.getProperty(ObjectProperty.TACTIC);
					m_tactic[0] = idCommand;
				}

				// Each tactic reply counts down by one. The last pending reply fires success, or
				// fail if any request in the batch failed.
				if (m_commandCounter.decrementAndGet() == 0) {
					if (m_batchFailed) {
						fireOnFail(null);
					} else {
						fireSuccess();
					}
				}
			} else if (iPaketId == getSetPositionsCommand()) {
				// This reply carries no hero data, so the values that action saved in
				// m_updatedPositions are applied to the matching heroes.
				for (int[] tacticInfo : m_updatedPositions) {
					ObjectData hero = m_listPositions.get(tacticInfo[0]);
					if (hero != null) {
						int m_tactic[] = hero.getProperty(ObjectProperty.TACTIC);
						m_tactic[1] = tacticInfo[1];
						m_tactic[2] = tacticInfo[2];
					}
				}

				if (m_commandCounter.decrementAndGet() == 0) {
					if (m_batchFailed) {
						fireOnFail(null);
					} else {
						fireSuccess();
					}
				}
			}
		} else if (iPaketId == getSetTacticCommand() || iPaketId == getSetPositionsCommand()) {
			// Errors on batch replies count down too and mark the batch failed. Whichever reply
			// brings the count to zero decides between success and fail.
			m_batchFailed = true;
			if (m_commandCounter.decrementAndGet() == 0) {
				fireOnFail(null);
			}
		}

		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	/**
	 * Builds a new list while holding the map's lock, so later map changes do not alter the
	 * returned list.
	 */
	public List<ObjectData> getListCommands() {
		synchronized (m_listCommands) {
			return new ArrayList<ObjectData>(m_listCommands.valuesSafe());
		}
	}

	public List<ObjectData> getListPositions() {
		synchronized (m_listPositions) {
			return new ArrayList<ObjectData>(m_listPositions.valuesSafe());
		}
	}

	protected void fireSuccess() {
		// The emptiness check runs without the lock; only the iteration is synchronized on the
		// listener list.
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IOrderModelListener listener : m_listeners) {
					listener.onSuccess();
				}
			}
		}
	}

	protected void fireOnUpdated(ObjectData obj) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IOrderModelListener listener : m_listeners) {
					listener.onDataUpdated(obj);
				}
			}
		}
	}

	public ObjectData getCommand(int id) {
		synchronized (m_listCommands) {
			return m_listCommands.get(id);
		}
	}

	public abstract List<HeroData> getHeroes();

	public ObjectData getHeroAtPos(int col, int row) {
		// For example, col 1 and row 2 look up key 8.
		return m_listPositionsAtPos.get(col * 6 + row);
	}

	/**
	 * Searches the subclass-supplied hero list one by one and returns null when no hero has this
	 * id.
	 */
	public HeroData getHero(int id) {
		List<HeroData> heroes = getHeroes();
		for (HeroData hero : heroes) {
			if (hero.getId() == id) {
				return hero;
			}
		}
		return null;
	}

	/**
	 * updatedTactics maps a hero id to a three-slot array laid out like TACTIC. Heroes missing
	 * from m_listPositions or without TACTIC are skipped. A change in slot 0 gets its own
	 * set-tactic request, while a change in slot 1 or 2 goes into one shared positions packet.
	 * Example: hero 7 at {3,1,2} requested as {4,1,5} gives one tactic request and one positions
	 * entry, so the counter becomes 2.
	 */
	public void action(IntToObjectHashMap<int[]> updatedTactics) {
		List<int[]> updatedCommands = new ArrayList<int[]>();
		m_updatedPositions.clear();

		for (IntToObjectHashMap.Entry<int[]> entry : updatedTactics.entrySet()) {
			ObjectData hero = m_listPositions.get(entry.getKey());
			if (hero != null) {
				int[] m_tactics = hero.getProperty(ObjectProperty.TACTIC);
				if (m_tactics != null) {

					int[] tactic = entry.getValue();
					if (m_tactics[0] != tactic[0]) {
						int updateTactic[] = {entry.getKey(), tactic[0]};
						updatedCommands.add(updateTactic);
					}
					if (m_tactics[1] != tactic[1] || m_tactics[2] != tactic[2]) {
						int updatePositions[] = {entry.getKey(), tactic[1], tactic[2]};
						m_updatedPositions.add(updatePositions);
					}
				}
			}
		}

		// The flag and counter are reset before any send so replies count against this batch. With
		// no changes the counter is 0, nothing is sent and no listener fires.
		m_batchFailed = false;
		m_commandCounter.set(updatedCommands.size() + (m_updatedPositions.size() > 0 ? 1 : 0));

		for (int[] command : updatedCommands) {
			Request req = new Request(getSetTacticCommand());
			req.writeBigInteger(command[0]);
			req.writeBigInteger(command[1]);
			send(req);
		}

		if (m_updatedPositions.size() > 0) {
			// все позиции уходят одним пакетом
			Request req = new Request(getSetPositionsCommand());
			// Each hero adds three big integers: its id and then the two new values.
			for (int[] position : m_updatedPositions) {
				req.writeBigInteger(position[0]);
				req.writeBigInteger(position[1]);
				req.writeBigInteger(position[2]);
			}
			send(req);
		}
	}

	/**
	 * Packet id of the per-hero tactic request; receive also matches replies and errors against
	 * it.
	 */
	protected abstract int getSetTacticCommand();

	protected abstract int getSetPositionsCommand();

	public ObjectData getPosition(int heroId) {
		return m_listPositions.get(heroId);
	}

	/**
	 * onSuccess marks a batch in which every reply succeeded; onDataUpdated is fired through
	 * fireOnUpdated.
	 */
	public interface IOrderModelListener extends IDataModelListener<OrderModel> {
		public void onDataUpdated(ObjectData data);

		public void onSuccess();
	}
}
