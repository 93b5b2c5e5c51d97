/*
 * Uses ArtefactArea's screen with a PutArtefactModel as its artefacts model.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.PutArtefactModel;

public class PutArtefactArea extends ArtefactArea {

	public PutArtefactArea(BuildingModel.ActionData data, BuildingModel mdlBuilding, ISwitcher<BuildingActionArea> switcher) {
		super(data, mdlBuilding, switcher);
	}

	@Override
	protected ArtefactsModel getModel() {
		// The model is created on the first call and then reused.
		if (m_mdlAction == null)
			m_mdlAction = new PutArtefactModel(model);
		return m_mdlAction;
	}
}
