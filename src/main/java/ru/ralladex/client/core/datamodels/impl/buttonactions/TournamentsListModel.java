/*
 * Shows the tournament list and lets the user decline a tournament by id. The list reply is
 * decoded entry by entry into ObjectData records with properties, followed by a trailing string
 * kept as m_error. A successful decline reply discards the current entries and forces an update,
 * while any nonzero error id fires onFail; every reply is then passed to the superclass.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class TournamentsListModel extends AbstractButtonActionsListModel {

	private static final int PAKET_TURNIRES = 41251;
	private static final int PAKET_DECLINE_TURNIR = 1378;

	private String m_error = "";

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {
			switch (iPaketId) {
			case PAKET_DECLINE_TURNIR:
				// Clears the entries before the forced update so that the declined tournament does
				// not linger.
				m_list = null;
				update(true);
				break;
			}
		} else {
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	@Override
	protected byte getType() {
		return -1;
	}

	@Override
	protected int getActionCommand() {
		return 0;
	}

	@Override
	protected int getListCommand() {
		return PAKET_TURNIRES;
	}

	@Override
	protected void handleListResponse(Response response) {
		// Entries are read in a fixed field order that must match the server's layout; a count of
		// 0 leaves the list unchanged and still reads the error string.
		int count = response.readBigInteger();
		for (int index = 0; index < count; index++) {
			ObjectData object = new ObjectData(response.readBigInteger(), response.readString(), response.readInteger());
			object.setProperty(ObjectProperty.HERO_MOBILE_IMAGE_CODE, response.readInteger());
			object.setProperty(ObjectProperty.LEVEL, (int) response.readByte());
			object.setProperty(ObjectProperty.AIM, response.readString());
			object.setProperty(ObjectProperty.TOURNIRS_PLACE, response.readString());
			object.setProperty(ObjectProperty.TOURNIRS_PLACE_LOCATION, response.readString());
			object.setProperty(ObjectProperty.TOURNIRS_START_TIME, response.readString());
			object.setProperty(ObjectProperty.PLAYERS, response.readByte());
			object.setProperty(ObjectProperty.MAX_PLAYERS, response.readByte());
			object.setProperty(ObjectProperty.TOURNIRS_PAYMENT, response.readBigInteger());
			object.setProperty(ObjectProperty.TOURNIRS_CHALLENGE, response.readString());
			boolean bJoined = response.readBoolean();
			boolean bOwn = response.readBoolean();
			// Own beats joined: with joined true and own true the type is 2, joined alone gives 1,
			// and neither gives 0.
			object.setProperty(ObjectProperty.TYPE, bOwn ? 2 : bJoined ? 1 : 0);
			m_list.add(object);
		}
		// The string after all entries becomes the value that getError returns.
		m_error = response.readString();
	}

	public void remove(int id) {
		Request request = new Request(PAKET_DECLINE_TURNIR);
		request.writeBigInteger(id);
		send(request);
	}

	public String getError() {
		return m_error;
	}

}
