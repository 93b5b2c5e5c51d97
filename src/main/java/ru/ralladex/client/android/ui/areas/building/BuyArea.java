/*
 * Artefact screen for buying, differing from its parent only in its model: a BuyModel over the
 * building model, created on first use and then reused.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.BuyModel;

public class BuyArea extends ArtefactArea {

	public BuyArea(BuildingModel.ActionData data, BuildingModel model,
			ISwitcher<BuildingActionArea> switcher) {
		super(data, model, switcher);
	}

	@Override
	protected ArtefactsModel getModel() {
		if (m_mdlAction == null) {
			m_mdlAction = new BuyModel(model);
		}
		return m_mdlAction;
	}
}
