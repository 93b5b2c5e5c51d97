/*
 * Sends a donation for the building and reports the result to listeners, and loads nothing on
 * update. A successful donation reply fires onSuccess and returns before the base receive runs. A
 * failed one fires onFail and is then passed on to the base.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.motor.Request;

public class SacrificeModel extends AbstractActionModel<SacrificeModel.ISacrificeModelListener> {
	private static final int PAKET_DONATION = 62225;

	public SacrificeModel(BuildingModel building) {
		super(building);
	}

	@Override
	protected boolean updateInternal() {
		return false;
	}

	@Override
	public void receive(byte errorCode, byte requestId, int paketId, byte[] data) {
		if (errorCode == 0) {
			if (paketId == PAKET_DONATION) {
				fireSuccess();
				return;
			}
		} else if (paketId == PAKET_DONATION) {
			fireOnFail(null);
		}
		super.receive(errorCode, requestId, paketId, data);
	}

	private void fireSuccess() {
		// The isEmpty check outside the lock avoids locking when nobody listens.
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ISacrificeModelListener listener : m_listeners) {
					listener.onSuccess();
				}
			}
		}
	}

	public void sacrifice() {
		Request request = new Request(PAKET_DONATION);
		request.writeBigInteger(model.getId());
		request.writeBigInteger(-1);
		send(request);
	}

	public interface ISacrificeModelListener extends IDataModelListener<SacrificeModel> {
		void onSuccess();
	}
}
