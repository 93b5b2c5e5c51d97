/*
 * Provides an artefact area whose model is an AuctionModel, built lazily from the building model
 * and the type byte that each subclass returns from getType; list, selection and action handling
 * all come from ArtefactArea.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.AuctionModel;

public abstract class AuctionArea extends ArtefactArea
{	
	public AuctionArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> parent)
	{
		super(actionData, model, parent);
	}

	@Override
	protected ArtefactsModel getModel()
	{
		if(m_mdlAction == null)
			m_mdlAction = new AuctionModel(model, getType());
		
		return m_mdlAction;
	}	
	
	protected abstract byte getType();
}
