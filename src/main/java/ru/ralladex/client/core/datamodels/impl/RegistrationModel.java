/*
 * Drives account registration. updateInternal always requests the registration picture and returns
 * true, and the reply bytes are stored for getImageSecretData. registration sends the form, and a
 * successful reply notifies listeners. An error id of 2 on any reply calls update(true).
 */
package ru.ralladex.client.core.datamodels.impl;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.Request;

public class RegistrationModel extends AbstractDataModel<RegistrationModel.IRegistrationModelListener> {

	private final static int PAKET_REGISTRATION_PICTURE = 61953;
	private final static int PAKET_REGISTRATION = 61954;

	private byte[] m_imageSecretData;

	@Override
	protected boolean updateInternal() {
		Request request = new Request(PAKET_REGISTRATION_PICTURE);
		send(request);
		return true;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {
			if (iPaketId == PAKET_REGISTRATION_PICTURE) {
				// The reply bytes are kept exactly as received, without parsing.
				m_imageSecretData = data;
			} else if (iPaketId == PAKET_REGISTRATION) {
				fireOnSuccess();
			}
		} else if (btErrorId == 2) {
			update(true);
		}

		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	private void fireOnSuccess() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IRegistrationModelListener listener : m_listeners) {
					listener.registrationSucces();
				}
			}
		}
	}

	public byte[] getImageSecretData() {
		return m_imageSecretData;
	}

	/**
	 * The wire order is login, password, confirmation, secret, fio, email: secret goes before fio
	 * and email, not in parameter order.
	 */
	public void registration(String login, String password, String confirmation, String fio, String email, String secret) {
		Request request = new Request(PAKET_REGISTRATION);
		request.writeString(login);
		request.writeString(password);
		request.writeString(confirmation);

		request.writeString(secret);

		request.writeString(fio);
		request.writeString(email);
		send(request);
	}

	public interface IRegistrationModelListener extends IDataModelListener<RegistrationModel> {
		void registrationSucces();
	}
}
