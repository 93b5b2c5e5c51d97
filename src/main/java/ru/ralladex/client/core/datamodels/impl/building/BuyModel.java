/*
 * ArtefactsModel with its own list and buy packet ids; it keeps every other base behaviour,
 * including the building id in both requests and the five default properties.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public class BuyModel extends ArtefactsModel
{
   private static final int PAKET_BUY = 62177;
   private static final int PAKET_BUY_ITEMS = 1620;

   public BuyModel(BuildingModel model)
   {
      super(model);
   }
   
   @Override
   protected int getListCommand()
   {
      return PAKET_BUY_ITEMS;
   }

   @Override
   protected int getActionCommand()
   {
      return PAKET_BUY;
   }
}
