/*
 * Holds a deposit amount fetched from the server and sends requests that change it. Each update
 * asks for the current deposit; a change reply updates the deposit and tells listeners both the
 * amount of the change and the new total.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class GetArgentsModel extends AbstractDataModel<GetArgentsModel.IGetArgentsModelListener>
{
   private static final int PAKET_GET_DEPOSIT = 62193;
   private static final int PAKET_RENT_MONEY = 62201;


   /**
    * -1 means no deposit has been received yet, and isDataReady reports false until one has.
    */
   private int m_deposit = -1;

   @Override
   protected boolean updateInternal()
   {
      // Every update sends the request; no cached value stops it.
      send(new Request(PAKET_GET_DEPOSIT));
      return true;
   }
   
   @Override
   public boolean isDataReady()
   {
      return m_deposit != -1 && super.isDataReady();
   }
   
   @Override
   public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data)
   {
      if (btErrorId == 0)
      {
         if (iPaketId == PAKET_GET_DEPOSIT)
         {
            // The whole deposit reply is decoded as one big integer starting at offset 0.
            m_deposit = Response.asBigInteger(data, 0);
         }
         else if (iPaketId == PAKET_RENT_MONEY)
         {
            Response response = new Response(data);
            // The reply holds three big integers: one skipped value, the change, and the new
            // deposit.
            response.readBigInteger(); // skipped
            int moneyChange = response.readBigInteger(); 
            m_deposit = response.readBigInteger();
            fireOnRentMoney (moneyChange, m_deposit);
         }
      }
      super.receive(btErrorId, btRequestId, iPaketId, data);
   }

   public int getDeposit()
   {
      return m_deposit;
   }
   
   /**
    * Only sends the request; getDeposit changes once the reply has arrived.
    */
   public void rentMoney(int moneyChange)
   {
      Request paket = new Request(PAKET_RENT_MONEY);
      paket.writeBigInteger(moneyChange);
      send(paket);
   }
   
   private void fireOnRentMoney(int change, int deposit)
   {
      // Locks the listener collection while calling each listener with the same change and
      // deposit.
      if (!m_listeners.isEmpty())
      {
         synchronized (m_listeners)
         {
            for (IGetArgentsModelListener l : m_listeners)
            {
               l.onRentMoney(change, deposit);
            }
         }
      }
   }
   
   public interface IGetArgentsModelListener extends IDataModelListener<GetArgentsModel>
   {
      void onRentMoney (int change, int deposit);
   }
}
