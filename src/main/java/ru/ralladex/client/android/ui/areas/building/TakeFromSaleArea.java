/*
 * An artefact screen whose data comes from a TakeFromSaleModel built on the building model;
 * getModel creates that model on its first call.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.TakeFromSaleModel;

public class TakeFromSaleArea extends ArtefactArea {

	public TakeFromSaleArea(BuildingModel.ActionData data, BuildingModel model, ISwitcher<BuildingActionArea> swicher) {
		super(data, model, swicher);
	}

	@Override
	protected ArtefactsModel getModel() {
		// Creating the model only when the field is null means repeated calls share one model per
		// area.
		if (m_mdlAction == null) {
			m_mdlAction = new TakeFromSaleModel(model);
		}
		
		return m_mdlAction;
	}
	
}
