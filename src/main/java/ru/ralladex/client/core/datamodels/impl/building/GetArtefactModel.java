/*
 * Subclass of PutArtefactModel that keeps its behaviour but gives it its own packet ids:
 * getListCommand and getActionCommand return this class's values instead of the parent's.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public class GetArtefactModel extends PutArtefactModel
{
   private static final int PAKET_RENT = 62197;
   private static final int PAKET_RENT_ITEMS = 1607;

   public GetArtefactModel(BuildingModel model)
   {
      super(model);
   }

   @Override
   protected int getListCommand()
   {
      return GetArtefactModel.PAKET_RENT_ITEMS;
   }
   
   @Override
   protected int getActionCommand()
   {
      return GetArtefactModel.PAKET_RENT;
   }
}
