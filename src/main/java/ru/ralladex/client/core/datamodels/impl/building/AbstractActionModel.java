/*
 * Base for data models that act on one building: it keeps the BuildingModel it is given, and
 * subclasses write that model's getId into their requests.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public abstract class AbstractActionModel <T extends IDataModelListener<?>> extends AbstractDataModel<T>
{
   protected BuildingModel model;
   
   public AbstractActionModel(BuildingModel model)
   {
      super();
      this.model = model;
   }
}
