/*
 * Artefact area whose model is a GetArtefactModel. getModel creates it on the first call and keeps
 * it in m_mdlAction, so later calls return the same instance.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.GetArtefactModel;

public class GetArtefactArea extends ArtefactArea {
	
	public GetArtefactArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
		super(actionData, model, switcher);
	}

	@Override
    protected ArtefactsModel getModel(){
		if(m_mdlAction == null) {
			m_mdlAction = new GetArtefactModel(model);
		}
		return m_mdlAction;
	}
}
