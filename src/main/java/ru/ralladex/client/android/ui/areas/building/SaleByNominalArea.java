/*
 * Sells marked artefacts at nominal value: getActionList builds one {id, 1, quantity} entry for
 * each artefact with a positive SET_QUANTITY, and getModel lazily supplies a single cached
 * SaleByNominalModel.
 */
package ru.ralladex.client.android.ui.areas.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.SaleByNominalModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class SaleByNominalArea extends ArtefactArea {

	public SaleByNominalArea(BuildingModel.ActionData actionData, BuildingModel buildingModel, ISwitcher<BuildingActionArea> switcherAreas) {
		super(actionData, buildingModel, switcherAreas);
	}
	
	protected List<int[]> getActionList() {
		List<int[]> ctl = new ArrayList<int[]>();
		// The do/while(false) wrapper runs its body exactly once.
		do {
			for (ObjectData artefact : getArtefacts()) {
				if(artefact == null) {
					continue;
				}
				
				Integer quantity = artefact.getProperty(ObjectProperty.SET_QUANTITY);
				
				if(quantity != null && quantity > 0) {
					// The middle element is fixed at 1, where SaleArea puts the chosen price.
					ctl.add(new int[] {artefact.getId(), 1, quantity});
				}
			}
		} while (false);
		
		return ctl;
	}

	protected ArtefactsModel getModel() {
		if(m_mdlAction == null) {
			m_mdlAction = new SaleByNominalModel(model);
		}
		
		return m_mdlAction;
	}
}
