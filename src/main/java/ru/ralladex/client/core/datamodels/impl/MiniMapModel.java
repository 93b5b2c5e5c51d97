/*
 * Fetches minimap data from the server once and keeps it. updateInternal sends a single request
 * only while nothing is stored, receive turns a successful reply into an ObjectData, and init
 * clears it so the next update asks again.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class MiniMapModel extends AbstractDataModel<IDataModelListener<MiniMapModel>> {

	public static final int PAKET_GET_MINIMAP = 62544;

	private ObjectData m_data = null;

	@Override
	protected boolean updateInternal() {
		boolean bReturn = false;
		if (m_data == null) {
			Request req = new Request(PAKET_GET_MINIMAP);
			send(req);
			bReturn = true;
		}
		return bReturn;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {
			Response response = new Response(data);

			switch (iPaketId) {
				case PAKET_GET_MINIMAP: {
					List<Integer> values = new ArrayList<Integer>();
					values.add(response.readBigInteger());
					values.add(response.readBigInteger());
					values.add(response.readBigInteger());
					values.add(response.readBigInteger());
					// The four values read above go into the LIST_INTEGERS property, and the
					// integer read after them becomes the ObjectData's third constructor argument.
					// The reply is consumed in sequence, so the read order must match the packet
					// layout.
					m_data = new ObjectData(0, "", response.readInteger());
					m_data.setProperty(ObjectProperty.LIST_INTEGERS, values);
					break;
				}
			}
		}

		// The superclass receive runs for every packet, including errors and ids this class
		// ignores.
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	public ObjectData getData() {
		return m_data;
	}

	public void init() {
		m_data = null;
	}
}
