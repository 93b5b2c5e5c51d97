/*
 * Base for the building action screens. It keeps the building model, the action data and the
 * switcher, and show hands this area to the switcher instead of displaying it directly.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public abstract class BuildingActionArea extends AndroidArea {

	protected BuildingModel model;
	protected BuildingModel.ActionData data;
	protected ISwitcher<BuildingActionArea> switcher;

	public BuildingActionArea(BuildingModel.ActionData data, BuildingModel model,
			ISwitcher<BuildingActionArea> switcher) {
		if (switcher == null) {
			// Rejected at construction, because show depends on the switcher.
			throw new NullPointerException("Switcher cannot be null.");
		}
		this.model = model;
		this.switcher = switcher;
		this.data = data;
	}

	@Override
	public void show() {
		switcher.next(this);
	}

	public final BuildingModel.ActionData getActionData() {
		return data;
	}
	
	@Override
	public void onDestroy() {
		// Cleared before the parent's cleanup, so the area no longer holds the switcher.
		switcher = null;
		super.onDestroy();
	}

	public String getTitle() {
		return getActionData().name;
	}
}
