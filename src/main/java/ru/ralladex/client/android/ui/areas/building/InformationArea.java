/*
 * Shows the current building's description as plain text. It needs no separate load, so it always
 * reports ready and reads the text straight from the building model both when the controls are
 * created and when they are refreshed.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public class InformationArea extends BuildingActionArea {
	
	private GTextView textView;

	public InformationArea(BuildingModel.ActionData data, BuildingModel buildingModel,
			ISwitcher<BuildingActionArea> switcher) {
		super(data, buildingModel, switcher);
	}

	@Override
	public void requestData() {}

	@Override
	public boolean isDataReady() {
		return true;
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		textView = (GTextView) getViewGroup().findViewById(R.id.id_area_building_information_text);
		textView.setText(model.getDescription());
	}

	@Override
	public void updateControls() {
		textView.setText(model.getDescription());
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_information;
	}

}
