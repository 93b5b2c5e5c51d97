/*
 * Reads and sets a building's tax rate. updateInternal always asks for the current rate, and the
 * reply sets m_tax, which makes isDataReady true. tax sends a new rate; because the confirmation
 * carries no rate, the value kept in m_sendTax is applied and reported to onSetTax. Any error
 * reply raises a failure event and leaves m_tax unchanged.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * Модель данных ставки обложения здания
 */
public class TaxModel extends AbstractActionModel<TaxModel.ITaxModelListener>
{
	public static interface ITaxModelListener extends IDataModelListener<TaxModel>
	{
		public void onSetTax(int taxRate);
	}
	
	/**
	 * Пакет: Запрос текущий ставки обложения
	 */
	private static final int PAKET_GET_TAX                = 62656;                                      // Пакет запроса текущей ставки обложения
	
	/**
	 * Пакет: Запрос установки ставки обложения
	 */
	private static final int PAKET_SET_TAX                = 62657;                                      // Пакет запроса установки ставки обложения
	
	/**
	 * -1 until the first rate reply; isDataReady depends on it.
	 */
	private int             m_tax     = -1;
	/**
	 * Rate from the last tax call, applied when the server confirms it.
	 */
	private int             m_sendTax = -1;
	
	public TaxModel(BuildingModel buildingModel)
	{
		super(buildingModel);
	}
	
	/**
	 * Sends the request on every update and reports that it did.
	 */
	@Override
	protected boolean updateInternal()
	{
		// Пакет: Пакет запроса текущей ставки обложения
		Request request = new Request(PAKET_GET_TAX);
		request.writeBigInteger(model.getId());
		
		send(request);
		
		return true;
	}
	
	@Override
	public boolean isDataReady()
	{
		return m_tax != -1 && super.isDataReady();
	}
	
	@Override
	public void receive(byte errorID, byte categoryID, int requestID, byte data[])
	{
		if (errorID == 0)
		{
			if (requestID == PAKET_GET_TAX)
			{
				// The rate is read as a big integer from the start of the reply.
				m_tax = Response.asBigInteger(data, 0);
			}
			else if (requestID == PAKET_SET_TAX)
			{
				m_tax = m_sendTax;

				// Оповестим всех слушателей
				fireOnSetTax(m_tax);
			}
		}
		else
		{
			fireOnFail(null);
		}
		
		super.receive(errorID, categoryID, requestID, data);
	}
	
	public int getTax()
	{
		return m_tax;
	}
	
	public void tax(int taxRate)
	{
		// Пакет: Пакет запроса установки ставки обложения
		Request request = new Request(PAKET_SET_TAX);
		request.writeBigInteger(model.getId());
		request.writeBigInteger(taxRate);
		
		// Stored before sending so that the confirmation can apply it.
		m_sendTax = taxRate;
		
		send(request);
	}
	
	private void fireOnSetTax(int taxRate)
    {
        // Оповестим всех слушателей
        if (m_listeners.isEmpty() == false)
        {
            // Emptiness is checked outside the lock; delivery happens inside it.
            synchronized (m_listeners)
            {
                for (ITaxModelListener listener : m_listeners)
                {
                    listener.onSetTax(taxRate);
                }
            }
        }
    }
}
