/*
 * Listens for server push 62307 from construction on and never requests data itself, since
 * updateInternal returns false. Each push is read as a single string and passed to listeners
 * through onExchange. rollbackExchange sends 1350, the same value as ExchangeModel.PAKET_ROLLBACK.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class ButtonActionsModel extends AbstractDataModel<ButtonActionsModel.IButtonActionsModelListener> {

	public ButtonActionsModel() {
		IDRMotor.getMotor().subscribe(62307, this);
	}

	@Override
	protected boolean updateInternal() {
		return false;
	}

	private void fireOnExchange(String message) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IButtonActionsModelListener l : m_listeners) {
					l.onExchange(message);
				}
			}
		}
	}

	@Override
	public synchronized void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {
			if (iPaketId == 62307) {
				Response response;
                try {
                    response = new Response(data);
                    String query = response.readString();
                    fireOnExchange(query);
                } catch (Throwable e) {
					super.receive(btErrorId, btRequestId, iPaketId, data);
					throw e;
				}
			}
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	public void rollbackExchange() {
		Request request = new Request(1350);
		send(request);
	}

	public interface IButtonActionsModelListener extends IDataModelListener<ButtonActionsModel> {
		void onExchange(String message);
	}
}
