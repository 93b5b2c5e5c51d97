/*
 * Fetches two lists of id-keyed objects and sends action or info commands on a pair of ids. Every
 * update requests both lists, or just one when both list commands are equal, in which case list 2
 * becomes a copy of list 1. Each entry holds a bigInteger, an integer and then one bigInteger per
 * getParameters property. Action replies fire onSuccess and info replies fire onInfo, each with a
 * string read from the reply, and errors fire onFail.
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

public abstract class AbstractButtonActionsTwoListsModel extends AbstractDataModel<AbstractButtonActionsTwoListsModel.IAbstracButtonActionsTwoListsModelListener> {

	private List<ObjectData> m_list1 = null;
	private List<ObjectData> m_list2 = null;

	@Override
	protected boolean updateInternal() {
		// Unlike the single-list model, this always refetches and always returns true, whether or
		// not lists are already loaded.
		Request request = new Request(getListCommand1());
		send(request);
		if (getListCommand1() != getListCommand2()) {
			Request request1 = new Request(getListCommand2());
			send(request1);
		}
		return true;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		Response response = new Response(data);
		if (btErrorId == 0) {
			if (iPaketId == getListCommand1()) {
				m_list1 = new ArrayList<>();
				while (response.hasBytes()) {
					// Entries get an empty name, because this layout carries no string.
					ObjectData object = new ObjectData("", response.readBigInteger(), response.readInteger());
					// Properties are read in array order, so the array must match the server's
					// field order and count, or later entries misalign.
					for (int index = 0; index < getParameters().length; index++) {
						object.setProperty(getParameters()[index], response.readBigInteger());
					}
					m_list1.add(object);
				}
				// With a shared command, a second reply never arrives, so list 2 is filled here as
				// its own container holding the same entries.
				if (getListCommand1() == getListCommand2()) {
					m_list2 = new ArrayList<>(m_list1);
				}
			} else if (iPaketId == getListCommand2()) {
				m_list2 = new ArrayList<>();
				while (response.hasBytes()) {
					ObjectData object = new ObjectData("", response.readBigInteger(), response.readInteger());
					for (int index = 0; index < getParameters().length; index++) {
						object.setProperty(getParameters()[index], response.readBigInteger());
					}
					m_list2.add(object);
				}
			} else if (iPaketId == getActionCommand()) {
				// The request ends first, so the listener's reload finds the model idle and asks anew.
				super.receive(btErrorId, btRequestId, iPaketId, data);
				fireOnSuccess(response.readString());
				return;
			} else if (iPaketId == getInfoCommand()) {
				// The info reply carries a single string, which goes straight to onInfo.
				fireOnInfo(response.readString());
			}
		} else {
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	private void fireOnInfo(String message) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IAbstracButtonActionsTwoListsModelListener l : m_listeners) {
					l.onInfo(message);
				}
			}
		}
	}

	protected void fireOnSuccess(String message) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IAbstracButtonActionsTwoListsModelListener l : m_listeners) {
					l.onSuccess(message);
				}
			}
		}
	}

	public List<ObjectData> getList1() {
		List<ObjectData> result = new ArrayList<>();
		if (m_list1 != null) {
			result.addAll(m_list1);
		}
		return result;
	}

	public List<ObjectData> getList2() {
		List<ObjectData> result = new ArrayList<>();
		if (m_list2 != null) {
			result.addAll(m_list2);
		}
		return result;
	}

	public void action(int id1, int id2) {
		Request request = new Request(getActionCommand());
		request.writeBigInteger(id1);
		request.writeBigInteger(id2);
		send(request);
	}

	public void info(int id1, int id2) {
		Request request = new Request(getInfoCommand());
		request.writeBigInteger(id1);
		request.writeBigInteger(id2);
		send(request);
	}

	protected abstract int getListCommand1();

	protected abstract int getListCommand2();

	protected abstract int getActionCommand();

	protected abstract int getInfoCommand();

	protected abstract ObjectProperty<Integer>[] getParameters();

	public interface IAbstracButtonActionsTwoListsModelListener extends IDataModelListener<AbstractButtonActionsTwoListsModel> {

		void onInfo(String message);

		void onSuccess(String message);

	}
}
