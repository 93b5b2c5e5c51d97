/*
 * Artefact screen for buying by ruans. Besides its own model, created on first use and reused, it
 * gives the parent three string resource ids and two drawables for the small and large cash sign.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.BuyByRuansModel;

public class BuyByRuansArea extends ArtefactArea {

	public BuyByRuansArea(BuildingModel.ActionData data, BuildingModel model,
			ISwitcher<BuildingActionArea> switcher) {
		super(data, model, switcher);
	}

	@Override
	protected ArtefactsModel getModel() {
		if (m_mdlAction == null) {
			m_mdlAction = new BuyByRuansModel(model);
		}
		return m_mdlAction;
	}

	@Override
	protected int[] getIds() {
		// String resource ids handed to the parent in place of the parent's own.
		return new int[] { 34, 35, 41 };
	}

	@Override
	protected int getCashID() {
		return R.drawable.anf0102;
	}

	@Override
	protected int getBigCashID() {
		return R.drawable.anf0199;
	}
}
