/*
 * A building model that never requests data: updateInternal reports that nothing was sent, which
 * leaves all behaviour to AbstractActionModel.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public class InformationModel extends AbstractActionModel<IDataModelListener<InformationModel>>
{
	public InformationModel(BuildingModel model)
	{
		super(model);
	}

	@Override
	protected boolean updateInternal()
	{
		return false;
	}
}
