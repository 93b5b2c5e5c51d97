/*
 * Holds the purse state: the amount is fetched once by updateInternal. The payment list is fetched
 * on demand for the date range set in FilterModel, and both replies are passed to listeners from
 * receive.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.FilterModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class PurseModel extends AbstractDataModel<PurseModel.IPurseModelListener>
{
	/**
	 * получение списка платежей.
	 */
	private static final int PAKET_LIST_PAYMENTS = 1586;

	/**
	 * состояние кошелька.
	 */
	private static final int PAKET_PAYMENTS_INFO = 41254;
	
	/**
	 * -1 means the amount has not arrived yet, and while it stays -1 every update sends
	 * PAKET_PAYMENTS_INFO again.
	 */
	private int m_amount = -1;
	
	public PurseModel()
	{
	}
	
	public static interface IPurseModelListener extends IDataModelListener<PurseModel>
	{
		public void onListPayments(List<ObjectData> data);

		public void onSuccess(String message);
		
		public void onDataChanged();
	}

	@Override
	protected boolean updateInternal()
	{
		boolean updated = false;
		if(m_amount == -1){
			final Request request = new Request(PAKET_PAYMENTS_INFO);
			send(request);
			updated = true;
		}
		return updated;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data)
	{
		Response response = new Response(data);
		if(btErrorId == 0){
			switch(iPaketId){
				// Each record is a type byte, a date, the amount as a decimal string parsed to an
				// int, and a name. A type byte of 1 maps to TYPE 8; any other value maps to 7.
				case PAKET_LIST_PAYMENTS:
					int size = response.readInteger();
					List<ObjectData> list = new ArrayList<ObjectData>();
					for (int index=0; index < size; index++)
					{
						final byte type = response.readByte();
						final ObjectData payment = new ObjectData(0, "", type);
						payment.setProperty(ObjectProperty.TYPE, Integer.valueOf(type == 1 ? 8 : 7));
						payment.setProperty(ObjectProperty.DATE, response.readString());
						payment.setProperty(ObjectProperty.PAYMENT, Integer.valueOf(Integer.parseInt(response.readString())));
						payment.setName(response.readString());
						list.add(payment);
					}
					fireOnListPayments(list);
				break;
				case PAKET_PAYMENTS_INFO:
					m_amount = response.readBigInteger();
					fireOnDataChanged();
					break;
				default:
					fireOnFail(null);
					break;
			}
		}else{
			fireOnFail(null);
		}
		// super.receive runs after the model's own handling in every case, failures included.
		super.receive(btErrorId, btRequestId, iPaketId, data);		
	}
	
	private void fireOnListPayments(List<ObjectData> list)
	{
		if(!m_listeners.isEmpty()){ // избавляем себя от синхронизации если слушатали нет
			synchronized(m_listeners){
				for(IPurseModelListener l : m_listeners){
					l.onListPayments(list);
				}
			}
		}		
	}
	
	private void fireOnDataChanged()
	{
		if(!m_listeners.isEmpty()){ // избавляем себя от синхронизации если слушатали нет
			synchronized(m_listeners){
				for(IPurseModelListener l : m_listeners){
					l.onDataChanged();
				}
			}
		}		
	}

	public int getAmount(){
		return m_amount;
	}
	
	/**
	 * Packet 1586 is the same id as PAKET_LIST_PAYMENTS. The from and to dates are read from
	 * FilterModel when the call is made, and the reply goes to listeners through onListPayments.
	 */
	public void retreivePayments(){
		final Request request = new Request(1586);
		request.writeDate(FilterModel.getInstance().getDateFrom().getTime());
		request.writeDate(FilterModel.getInstance().getDateTo().getTime());
		send(request);
	}

}
