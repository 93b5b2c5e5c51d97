/*
 * Tracks the player's money, deposit and tax, and deposits money. updateInternal sends three
 * requests at once, and each reply fills one field. isDataReady stays false until all three fields
 * have left their -1 marker. A deposit reply carries the new money and deposit totals, which are
 * stored and then pushed to listeners through onDepositMoney.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class PutArgentsModel extends AbstractDataModel<PutArgentsModel.IPutArgentsModelListener> {
	private static final int PAKET_GET_MONEY = 62192;
	private static final int PAKET_GET_DEPOSIT = 62193;
	private static final int PAKET_DEPOSIT_MONEY = 62200;

	/**
	 * A value of -1 means not yet received, and isDataReady checks all three fields against it.
	 */
	private int m_money = -1;
	private int m_deposit = -1;
	private int m_tax = -1;

	@Override
	protected boolean updateInternal() {
		// 1605 requests the tax value
		send(new Request(1605));
		send(new Request(PAKET_GET_MONEY));
		send(new Request(PAKET_GET_DEPOSIT));
		return true;
	}

	@Override
	public boolean isDataReady() {
		return m_tax != -1 && m_money != -1 && m_deposit != -1 && super.isDataReady();
	}

	@Override
	public void receive(byte errorCode, byte requestId, int paketId, byte[] data) {
		// A failed reply changes no field here and is only passed on to the base class.
		if (errorCode == 0) {
			if (paketId == PAKET_GET_MONEY) {
				m_money = Response.asBigInteger(data, 0);
			} else if (paketId == PAKET_GET_DEPOSIT) {
				m_deposit = Response.asBigInteger(data, 0);
			} else if (paketId == 1605) {
				// Only the first byte of the reply is used, and it is sign-extended into the int.
				m_tax = data[0];
			} else if (paketId == PAKET_DEPOSIT_MONEY) {
				Response response = new Response(data);
				// The first value of the reply is skipped. The next two are the new money and
				// deposit totals.
				response.readBigInteger();
				m_money = response.readBigInteger();
				m_deposit = response.readBigInteger();
				fireOnDepositMoney(m_money, m_deposit);
			}
		}
		super.receive(errorCode, requestId, paketId, data);
	}

	public int getMoney() {
		return m_money;
	}

	public int getDeposit() {
		return m_deposit;
	}

	public int getTax() {
		return m_tax;
	}

	public void depositMoney(int money) {
		Request request = new Request(PAKET_DEPOSIT_MONEY);
		request.writeBigInteger(money);
		send(request);
	}
	
	private void fireOnDepositMoney(int money, int deposit) {
		// The isEmpty check outside the lock skips locking when nobody is listening.
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IPutArgentsModelListener listener : m_listeners) {
					listener.onDepositMoney(money, deposit);
				}
			}
		}
	}

	public interface IPutArgentsModelListener extends IDataModelListener<PutArgentsModel> {
		void onDepositMoney(int money, int deposit);
	}
}
