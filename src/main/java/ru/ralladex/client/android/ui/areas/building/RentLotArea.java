/*
 * Uses the auction screen with type 1 and no number for renting lots. The action list and the
 * trolley text both come from the artefacts whose SET_QUANTITY is above zero.
 */
package ru.ralladex.client.android.ui.areas.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class RentLotArea extends AuctionArea {

	public RentLotArea(BuildingModel.ActionData actionData, BuildingModel mdlBuilding, ISwitcher<BuildingActionArea> switcher) {
		super(actionData, mdlBuilding, switcher);
	}

	@Override
	protected byte getType() {
		return 1;
	}

	@Override
	protected boolean withNumber() {
		return false;
	}

	@Override
	protected List<int[]> getActionList() {
		List<int[]> result = new ArrayList<int[]>();
		// Each selected artefact becomes a one-element array holding its id. Null items and a
		// missing or zero quantity are skipped.
		for (ObjectData item : m_mdlAction.getArtefacts()) {
			if (item != null) {
				Integer number = item.getProperty(ObjectProperty.SET_QUANTITY);
				if (number != null && number > 0)
					result.add(new int[] { item.getId() });
			}
		}
		return result;
	}

	@Override
	protected String getTrolleyText() {
		StringBuffer rows = new StringBuffer();
		for (ObjectData item : m_mdlAction.getArtefacts()) {
			if (item != null) {

				Integer number = item.getProperty(ObjectProperty.SET_QUANTITY);
				if (number != null && number > 0) {
					// Each name is preceded by a CRLF, so a non-empty result starts with a line
					// break, and with nothing selected the text is empty.
					rows.append("\r\n");
					rows.append(item.getName());
				}
			}
		}
		return rows.toString();
	}
}
