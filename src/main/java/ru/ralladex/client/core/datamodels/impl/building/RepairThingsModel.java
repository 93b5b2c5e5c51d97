/*
 * Lists repairable items and sends repair orders. updateInternal requests the list only while none
 * is cached, and receive stores it in a map keyed by item id. repair sends one request per id and
 * counts each in m_process. Every repair reply, success or error, decrements the count. Only at
 * zero is the cache cleared and one refresh forced for the whole batch.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class RepairThingsModel extends AbstractActionModel<IDataModelListener<RepairThingsModel>> {
	private static final int PAKET_REPAIR_LIST = 41237;
	private static final int PAKET_REPAIR = 62914;

	private IntToObjectHashMap<ObjectData> m_artefacts = null;
	/**
	 * Counts the repair replies still outstanding across all batches.
	 */
	private AtomicInteger m_process = new AtomicInteger(0);

	public RepairThingsModel(BuildingModel building) {
		super(building);
	}

	@Override
	protected boolean updateInternal() {
		if (m_artefacts == null) {
			Request request = new Request(PAKET_REPAIR_LIST);
			send(request);
			return true;
		}
		return false;
	}

	@Override
	public void receive(byte errorCode, byte requestId, int paketId, byte[] data) {
		if (errorCode == 0) {
			Response response = new Response(data);
			if (paketId == PAKET_REPAIR_LIST) {
				m_artefacts = new IntToObjectHashMap<>();
				while (response.hasBytes()) {
					// Each record is read as a name, a big integer and an integer for the
					// constructor, then price and the three repair costs. Java evaluates arguments
					// left to right, so the reads follow the stream order.
					ObjectData item = new ObjectData(response.readString(), response.readBigInteger(),
							response.readInteger());
					item.setProperty(ObjectProperty.PRICE, response.readBigInteger());
					item.setProperty(ObjectProperty.REPAIR_COST, response.readBigInteger());
					item.setProperty(ObjectProperty.REPAIR_WOOD, response.readBigInteger());
					item.setProperty(ObjectProperty.REPAIR_ORE, response.readBigInteger());
					m_artefacts.put(item.getId(), item);
				}
			} else if (paketId == PAKET_REPAIR) {
				if (m_process.decrementAndGet() == 0) {
					m_artefacts = null;
					update(true);
				}
			}
		} else if (paketId == PAKET_REPAIR) {
			// Fail fires only if the reply that brings the count to zero is an error. For example,
			// with 3 pending, an error on the second reply leaves 1 and fires nothing.
			if (m_process.decrementAndGet() == 0) {
				m_artefacts = null;
				update(true);
				fireOnFail(null);
			}
		}
		super.receive(errorCode, requestId, paketId, data);
	}

	public List<Integer> getArtefactsIds() {
		if (m_artefacts != null) {
			synchronized (m_artefacts) {
				// The keys are copied into a new list, so the caller may change the result.
				return new ArrayList<>(m_artefacts.keySetSafe());
			}
		}
		return Collections.emptyList();
	}

	public List<ObjectData> getArtefacts() {
		if (m_artefacts != null) {
			synchronized (m_artefacts) {
				return m_artefacts.valuesSafe();
			}
		}
		return Collections.emptyList();
	}

	public ObjectData getArtefact(int item) {
		if (m_artefacts != null) {
			synchronized (m_artefacts) {
				return m_artefacts.get(item);
			}
		}
		return null;
	}

	public void repair(List<Integer> items) {
		// A new batch adds to the count of replies still pending. An empty list sends nothing and
		// never triggers a refresh.
		for (Integer item : items) {
			m_process.incrementAndGet();
			Request request = new Request(PAKET_REPAIR);
			request.writeBigInteger(item);
			send(request);
		}
	}
}
