/*
 * Loads a list of objects from the server and sends an action on a chosen entry, with subclasses
 * supplying the type byte and action command. updateInternal requests the list only while m_list
 * is null, and init sets it back to null to force a reload. Each list reply rebuilds the list and
 * fires onDataChanged. An action reply fires onSuccess, and any error fires onFail.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public abstract class AbstractButtonActionsListModel extends AbstractDataModel<AbstractButtonActionsListModel.IAbstractButtonActionsListModelListener> {

	public static final int PAKET_LIST_UNIONS = 41248;

	protected List<ObjectData> m_list = null;
	protected ObjectData m_data = null;

	@Override
	protected boolean updateInternal() {
		boolean updated = false;
		if (m_list == null) {
			Request request = new Request(getListCommand());
			// A negative type sends the bare list command with no type byte.
			if (getType() >= 0) {
				request.writeByte(getType());
			}
			send(request);
			updated = true;
		}
		return updated;
	}

	protected int getListCommand() {
		return PAKET_LIST_UNIONS;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		Response response = new Response(data);
		if (btErrorId == 0) {
			if (iPaketId == getListCommand()) {
				// A fresh list on each reply keeps repeated replies from adding duplicate entries.
				m_list = new ArrayList<>();
				handleListResponse(response);
				fireOnDataChanged();
			} else if (iPaketId == getActionCommand()) {
				fireOnSuccess(btErrorId, null);
			}
		} else {
			// Errors fire onFail whichever command failed, list or action.
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	protected void handleListResponse(Response response) {
		while (response.hasBytes()) {
			// Each entry is a string, a bigInteger and an integer, followed by one extra field
			// chosen by type. Types 0, 1, 2 and 4 read a guild name string, type 3 reads a
			// quantity, and any other type reads nothing more. If this does not match what the
			// server sends, every later entry is misread.
			ObjectData object = new ObjectData(response.readString(), response.readBigInteger(), response.readInteger());
			switch (getType()) {
			case 0:
			case 1:
			case 2:
			case 4:
				object.setProperty(ObjectProperty.GUILD_NAME, response.readString());
				break;
			case 3:
				object.setProperty(ObjectProperty.QUANTITY, response.readBigInteger());
				break;
			}
			m_list.add(object);
		}
	}

	protected void fireOnDataChanged() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IAbstractButtonActionsListModelListener l : m_listeners) {
					l.onDataChanged();
				}
			}
		}
	}

	protected void fireOnSuccess(byte btErrorCode, String message) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IAbstractButtonActionsListModelListener l : m_listeners) {
					l.onSuccess(btErrorCode, message);
				}
			}
		}
	}

	/**
	 * Returns a fresh copy, so callers cannot change the cached list, and returns an empty list
	 * before the first load.
	 */
	public List<ObjectData> getList() {
		List<ObjectData> result = new ArrayList<>();
		if (m_list != null) {
			result.addAll(m_list);
		}
		return result;
	}

	public void action(ObjectData data) {
		// Remembers the chosen entry in the protected field before the request goes out.
		m_data = data;
		Request request = new Request(getActionCommand());
		request.writeBigInteger(data.getId());
		send(request);
	}

	protected abstract int getActionCommand();

	protected abstract byte getType();

	public void init() {
		m_list = null;
	}

	public interface IAbstractButtonActionsListModelListener extends IDataModelListener<AbstractButtonActionsListModel> {

		void onDataChanged();

		void onSuccess(byte btErrorCode, String message);

	}
}
