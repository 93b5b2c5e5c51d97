/*
 * Lists a building's assortment and sends item changes, on top of ArtefactsModel's list-and-action
 * flow. Its reply begins with an available count that is read before the base parses the items,
 * and every item is given a quantity of one.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Response;

public class AssortimentModel extends ArtefactsModel
{
   private static final int PAKET_CHANGE_ITEMS = 62643;
   private static final int PAKET_ASSORTMENT = 41238;

   /**
    * Own property list, returned by getRequestsProperties below so the base parser reads these
    * three values per item instead of its default five.
    */
   private ObjectProperty<Integer> m_requestedProperties [] = new ObjectProperty[] {
         ObjectProperty.PRICE,
         ObjectProperty.TYPE,
         ObjectProperty.SET_QUANTITY,
   };
   private int m_availableCount;

   
   public AssortimentModel(BuildingModel model)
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
      return PAKET_ASSORTMENT;
   }

   @Override
   protected int getActionCommand()
   {
      return PAKET_CHANGE_ITEMS;
   }
   

   @Override
   protected void handleResponse(Response response)
   {
      // Must run before the base loop, because the count is the first value in the reply and would
      // otherwise be parsed as an item header.
      m_availableCount = response.readBigInteger();
      super.handleResponse(response);
   }
   
   @Override
   protected void handleItem(ObjectData item)
   {
      // QUANTITY is not among the requested properties, so each item gets a fixed quantity of one
      // here.
      item.setProperty(ObjectProperty.QUANTITY, 1);
   }
   
   public int getAvailableCount()
   {
      return m_availableCount;
   }
}
