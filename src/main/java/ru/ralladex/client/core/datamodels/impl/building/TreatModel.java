/*
 * Fetches the treatment cost from the server once and sends treatment commands for a hero. While
 * m_cost still holds -1, updateInternal sends a cost request, and the cost reply stores the price.
 * A treat call sends a set-health command. Its reply notifies listeners through onSuccess or
 * onFail before the packet goes to super.receive.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class TreatModel extends AbstractActionModel<TreatModel.ITreatModelListener> {

	public static final int PACKET_SET_HERO_HEALTH_COMMAND = 62097;
	public static final int PAKET_TREATMENT_COST = 1604;

	/**
	 * -1 means no cost has been loaded yet, and updateInternal keeps requesting while it holds. A
	 * failed cost reply leaves it at -1, so the next update asks again.
	 */
	double m_cost = -1;

	public TreatModel(BuildingModel model) {
		super(model);
	}

	@Override
	protected boolean updateInternal() {
		boolean updated = false;
		if (m_cost == -1) {
			Request request = new Request(PAKET_TREATMENT_COST);
			send(request);
			updated = true;
		}
		return updated;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {
			Response response = new Response(data);
			if (iPaketId == PAKET_TREATMENT_COST) {
				// The server sends the cost in hundredths: 1250 becomes 12.5.
				m_cost = response.readBigInteger() / 100.0;
            }
            else if (iPaketId == PACKET_SET_HERO_HEALTH_COMMAND) {
                // A successful treatment notifies listeners, then passes the reply to super.receive.
                fireSuccess();
                super.receive(btErrorId, btRequestId, iPaketId, data);
                return;
            }
        }
        else if (iPaketId == PACKET_SET_HERO_HEALTH_COMMAND) {
            fireOnFail(null);
        }
        super.receive(btErrorId, btRequestId, iPaketId, data);
    }


    private void fireSuccess() {
        // The emptiness check skips taking the lock when no one listens, and the loop itself runs
        // while holding m_listeners.
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ITreatModelListener l : m_listeners) {
                    l.onSuccess(this);
                }
            }
        }
    }

    public double getCost() {
        return m_cost;
    }

	/**
	 * Both ids are written in the order the server reads them: hero first, then health.
	 */
	public void treat(int heroId, int health) {
		Request request = new Request(PACKET_SET_HERO_HEALTH_COMMAND);
		request.writeBigInteger(heroId);
		request.writeBigInteger(health);
		send(request);
	}

	public interface ITreatModelListener extends IDataModelListener<TreatModel> {

		void onSuccess(TreatModel model);

	}
}
