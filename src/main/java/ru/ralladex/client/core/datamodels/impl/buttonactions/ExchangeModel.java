/*
 * Holds both sides of an item exchange and sends confirm, cancel, finish and rollback commands.
 * The model subscribes to two server pushes. A list-change push triggers a PAKET_LIST_ITEMS
 * request, whose reply rebuilds only the opponent list, and a ready push fires onRollback. The
 * first update loads both lists through PAKET_EXCHANGE_INFO. commit and exchange turn item
 * selections into id lists through getChoosenArtefacts and fillRequest. getUpdates reports change
 * flags and clears them.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class ExchangeModel extends AbstractDataModel<ExchangeModel.IExchangeModelListener> {

	private static final int PAKET_LIST_ITEMS = 1347;

	private static final int PAKET_EXCHANGE_INFO = 1344;
	private static final int PAKET_EXCANGE_READY_NOTIFY = 62308;

	private static final int PAKET_CONFIRM = 1348;
	private static final int PAKET_CANCEL_CONFIRM = 1351;

	private static final int EXC_LIST_CHANGE_NOTIFICATION = 62313;

	public static final int PAKET_ROLLBACK = 1350;
	private static final int PAKET_FINISH = 1349;

	private List<ObjectData> m_artefacts = null;
	private List<ObjectData> m_opponentsArtefacts = null;

	/**
	 * Three change flags, all true at first so the first getUpdates reports everything. Only index
	 * 2, the opponent list, is set again here.
	 */
	private boolean[] m_updates = new boolean[]{true, true, true};

	public ExchangeModel() {
		IDRMotor.getMotor().subscribe(EXC_LIST_CHANGE_NOTIFICATION, this);
		IDRMotor.getMotor().subscribe(PAKET_EXCANGE_READY_NOTIFY, this);
	}

	@Override
	protected boolean updateInternal() {
		boolean updated = false;
		if (m_artefacts == null) {
			Request request = new Request(PAKET_EXCHANGE_INFO);
			send(request);
			updated = true;
		}
		return updated;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {
			Response response = new Response(data);
			if (iPaketId == PAKET_EXCHANGE_INFO) {
				m_artefacts = new ArrayList<>();
				// Layout: own count and items, then an opponent count and items, read by
				// fillOpponentsList.
				int count = response.readInteger();
				for (int i = 0; i < count; i++) {
					m_artefacts.add(getItemFromResponse(response, true));
				}
				fillOpponentsList(response);
				fireOnDataChanged();
            }
            else if (iPaketId == EXC_LIST_CHANGE_NOTIFICATION) {
                // The notification's payload is not read. It only triggers a fresh opponent list
                // request.
                Request request = new Request(PAKET_LIST_ITEMS);
                send(request);
            }
            else if (iPaketId == PAKET_LIST_ITEMS) {
                // This reply holds only the opponent block, so own items and their selections stay
                // as they were.
                fillOpponentsList(response);
                m_updates[2] = true;
                fireOnDataChanged();
            }
            else if (iPaketId == PAKET_EXCANGE_READY_NOTIFY) {
                String message = response.readString();
                Logger.log(LoggerCategories.GAME, btErrorId == 1 ? LogLevel.ERROR : LogLevel.WARNING, message);
                fireOnRollback();
            }
            else if (iPaketId == PAKET_CANCEL_CONFIRM || iPaketId == PAKET_FINISH || iPaketId == PAKET_CONFIRM) {
                fireOnSuccess();
            }
            super.receive(btErrorId, btRequestId, iPaketId, data);
        } else if (iPaketId != PAKET_FINISH){
            fireOnFail(null);
        }
    }

	private void fillOpponentsList(Response response) {
		m_opponentsArtefacts = new ArrayList<>();
		int count = response.readInteger();
		for (int i = 0; i < count; i++) {
			m_opponentsArtefacts.add(getItemFromResponse(response, false));
		}
	}

	/**
	 * Item layout: bigInteger id, type byte, name, price, picture id, then a count of bigInteger
	 * ids. In own items, each id is followed by a boolean marking it selected. Example: three ids
	 * flagged true, false, true give QUANTITY 3 and SET_QUANTITY 2. Opponent items always get
	 * SET_QUANTITY 0.
	 */
	private ObjectData getItemFromResponse(Response response, boolean own) {
		ObjectData item = new ObjectData(response.readBigInteger(), "", -1);
		item.setProperty(ObjectProperty.TYPE, (int) response.readByte());
		item.setName(response.readString());
		item.setProperty(ObjectProperty.PRICE, response.readBigInteger());
		item.setPictureId(response.readInteger());
		int counter = 0;
		int itemsCount = response.readInteger();
		List<Integer> items = new ArrayList<>(itemsCount);
		for (int j = 0; j < itemsCount; j++) {
			items.add(response.readBigInteger());
			if (own) {
				if (response.readBoolean()) {
					counter++;
				}
			}
		}
		item.setProperty(ObjectProperty.LIST_INTEGERS, items);
		item.setProperty(ObjectProperty.SET_QUANTITY, counter);
		item.setProperty(ObjectProperty.QUANTITY, itemsCount);
		return item;
	}

	private void fireOnDataChanged() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IExchangeModelListener l : m_listeners) {
					l.onDataChanged();
				}
			}
		}
	}

	private void fireOnRollback() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IExchangeModelListener l : m_listeners) {
					l.onRollback();
				}
			}
		}
	}

	protected void fireOnSuccess() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IExchangeModelListener l : m_listeners) {
					l.onSuccess();
				}
			}
		}
	}

	/**
	 * Searches own items before the opponent's, so an id found in both returns the own entry, and
	 * an id in neither returns null.
	 */
	public ObjectData getArtefact(int id) {
		for (ObjectData data : m_artefacts) {
			if (data.getId() == id) {
				return data;
			}
		}
		for (ObjectData data : m_opponentsArtefacts) {
			if (data.getId() == id) {
				return data;
			}
		}
		return null;
	}

	public List<ObjectData> getArtefacts() {
		// Gives an empty list before the first load. getOpponentsArtefacts has no such fallback
		// and returns null until then.
		return m_artefacts != null ? m_artefacts : Collections.<ObjectData>emptyList();
	}

	public List<ObjectData> getOpponentsArtefacts() {
		return m_opponentsArtefacts;
	}

	/**
	 * Keeps only own items with at least one selected id. Each copy has QUANTITY set to the
	 * selected count, for example 2 out of 3, and LIST_INTEGERS set explicitly from the source
	 * item.
	 */
	public List<ObjectData> getChoosenArtefacts() {
		List<ObjectData> result = new ArrayList<>();
		for (ObjectData data : m_artefacts) {
			Integer set = data.getProperty(ObjectProperty.SET_QUANTITY);
			if (set != null && set > 0) {
				ObjectData item = data.copy();
				item.setProperty(ObjectProperty.QUANTITY, set);
				item.setProperty(ObjectProperty.LIST_INTEGERS, data.getProperty(ObjectProperty.LIST_INTEGERS));
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Confirming sends the chosen ids, while cancelling sends the cancel command with no payload.
	 */
	public void commit(boolean isChecked) {
        if (isChecked) {
            Request request = new Request(PAKET_CONFIRM);
            fillRequest(request, getChoosenArtefacts());
            send(request);
        } else {
            Request request = new Request(PAKET_CANCEL_CONFIRM);
            send(request);
        }
    }

	/**
	 * Writes one count followed by the gathered ids. Items with a null or empty id list are
	 * skipped.
	 */
	private void fillRequest(Request request, List<ObjectData> items) {
		List<Integer> result = new ArrayList<>();
		for (ObjectData data : items) {
			List<Integer> ids = data.getProperty(ObjectProperty.LIST_INTEGERS);
			if (ids == null || ids.size() == 0) {
				continue;
			}
			Integer set = data.getProperty(ObjectProperty.QUANTITY);
			// Caps the take at the list size: QUANTITY 5 with 3 ids takes 3.
			if (set > ids.size()) {
				set = ids.size();
			}
			// take the last "set" ids, from the end of the list
			while (set-- > 0) {
				result.add(ids.get(set));
			}
		}
		request.writeInteger(result.size());
		for (Integer id : result) {
			request.writeBigInteger(id);
		}
	}

	public void rollback() {
		Request request = new Request(PAKET_ROLLBACK);
		send(request);
	}

	/**
	 * Two count-prefixed blocks in order: the own chosen ids, then the opponent ids. Opponent
	 * items carry QUANTITY equal to their full id count.
	 */
	public void exchange() {
		Request request = new Request(PAKET_FINISH);
		fillRequest(request, getChoosenArtefacts());
		fillRequest(request, getOpponentsArtefacts());
		send(request);
	}

	public boolean[] getUpdates() {
		// Returns the current flags and resets all three to false, so each change is reported
		// once.
		boolean[] result = m_updates.clone();
		m_updates = new boolean[]{false, false, false};
		return result;
	}

    public interface IExchangeModelListener extends IDataModelListener<ExchangeModel> {
		void onDataChanged();

        void onRollback();

        void onSuccess();
    }
}
