/*
 * Loads one building's pass modes and lets the user pick one. updateInternal asks for the list
 * only while none is cached. receive parses the reply and remembers which entry is flagged
 * current. A successful set clears the cache and forces a refresh.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class PassModeModel extends AbstractActionModel<IDataModelListener<PassModeModel>> {
	private static final int PAKET_PASSMODES_LIST = 61992;
	private static final int PAKET_SET_PASSMODE = 61993;

	/**
	 * Null means the list is not loaded yet or was invalidated by a set, and updateInternal sends
	 * its request only in that state.
	 */
	private List<ObjectData> m_list = null;
	private int m_current = 0;

	public PassModeModel(BuildingModel building) {
		super(building);
	}

	@Override
	protected boolean updateInternal() {
		if (m_list == null) {
			Request request = new Request(PAKET_PASSMODES_LIST);
			request.writeBigInteger(model.getId());
			send(request);
			return true;
		}
		return false;
	}

	@Override
	public void receive(byte errorCode, byte requestId, int paketId, byte[] data) {
		if (errorCode == 0) {
			Response response = new Response(data);
			if (paketId == PAKET_PASSMODES_LIST) {
				m_list = new ArrayList<>();
				while (response.hasBytes()) {
					String item = response.readString();
					int value = response.readBigInteger();
					int id = response.readInteger();
					m_list.add(new ObjectData(id, item, -1));
					// A flag of 1 marks the active mode. If several entries are flagged, the last
					// one read wins. If none is flagged, m_current keeps its old value.
					if (value == 1) {
						m_current = id;
					}
				}
			} else if (paketId == PAKET_SET_PASSMODE) {
				// Dropping the list lets the forced update pass its null check and request the
				// list again.
				m_list = null;
				update(true);
			}
		} else {
			fireOnFail(null);
		}
		super.receive(errorCode, requestId, paketId, data);
	}

	public List<ObjectData> getList() {
		if (m_list != null) {
			synchronized (m_list) {
				return m_list;
			}
		}
		return new ArrayList<>();
	}

	public int getCurrent() {
		return m_current;
	}

	public void set(int rule) {
		Request request = new Request(PAKET_SET_PASSMODE);
		request.writeBigInteger(model.getId());
		request.writeInteger(rule);
		send(request);
	}
}
