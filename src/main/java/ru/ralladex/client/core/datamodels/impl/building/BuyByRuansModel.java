/*
 * ArtefactsModel variant with its own list and buy packet ids and three properties per item. It
 * also turns a negative quantity from the server into an effectively unlimited one.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class BuyByRuansModel extends ArtefactsModel
{
   private static final int PAKET_BUY = 62865;
   private static final int PAKET_BUY_RUAN_ITEMS = 1610;

   /**
    * Only three values follow each item header in this list's reply.
    */
   protected ObjectProperty<Integer> m_requestedProperties [] = new ObjectProperty[] {
         ObjectProperty.QUANTITY,
         ObjectProperty.PRICE,
         ObjectProperty.TYPE,
   };
  
   public BuyByRuansModel(BuildingModel model)
   {
      super(model);
   }


   @Override
   protected ObjectProperty<Integer> [] getRequestsProperties()
   {
      return m_requestedProperties;
   }

   @Override
   protected int getListCommand()
   {
      return PAKET_BUY_RUAN_ITEMS;
   }

   @Override
   protected int getActionCommand()
   {
      return PAKET_BUY;
   }

   @Override
   protected void handleItem(ObjectData item)
   {
      Integer number = item.getProperty(ObjectProperty.QUANTITY);
      // A negative quantity, for example -1, becomes Integer.MAX_VALUE, and TIME is set to 100 for
      // that item.
      if (number != null && number < 0)
      {
         item.setProperty(ObjectProperty.QUANTITY, Integer.MAX_VALUE);
         item.setProperty(ObjectProperty.TIME, 100);
      }
   }
   
}
