/*
 * Fetches the cost list for one operation code. A request is sent only when the code is positive
 * and no costs are cached. The reply is read as big integers until its bytes run out. Nothing
 * clears m_costs, so the costs load at most once per model.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class RuanOperationsModel extends AbstractActionModel<IDataModelListener<RuanOperationsModel>> {
	public static int PAKET_RUAN_OPERATIONS_COSTS = 41239;

	private List<Integer> m_costs;
	private int m_code = 0;

	public RuanOperationsModel(BuildingModel building, int code) {
		super(building);
		m_code = code;
	}

	@Override
	protected boolean updateInternal() {
		if (m_code > 0 && m_costs == null) {
			Request request = new Request(PAKET_RUAN_OPERATIONS_COSTS);
			request.writeInteger(m_code);
			send(request);
			return true;
		}
		return false;
	}

	@Override
	public void receive(byte errorCode, byte requestId, int paketId, byte[] data) {
		if (errorCode == 0) {
			Response response = new Response(data);
			if (paketId == PAKET_RUAN_OPERATIONS_COSTS) {
				m_costs = new ArrayList<>();
				while (response.hasBytes()) {
					int item = response.readBigInteger();
					m_costs.add(item);
				}
			}
		}
		super.receive(errorCode, requestId, paketId, data);
	}

	/**
	 * This returns null, not an empty list, until the reply arrives or when the code is not
	 * positive.
	 */
	public List<Integer> getCosts() {
		return m_costs;
	}
}
