/*
 * Reuses the union rename screen to remove the union's nickname. The field shows the current
 * nickname as read-only text. The cost comes from the first operation cost, and the action calls
 * removeNickName.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class RemoveNickNameArea extends RenameUnionArea {

	/**
	 * Replaces the parent's hint string id 44 with 45.
	 */
	private int[] ids = new int[] { 45 };

	public RemoveNickNameArea(BuildingModel.ActionData actionData, BuildingModel mdlBuilding,
			ISwitcher<BuildingActionArea> switcher) {
		super(actionData, mdlBuilding, switcher);
	}

	@Override
	protected int[] getIds() {
		return ids;
	}

	@Override
	protected void action() {
		UnionModel.getInstance().removeNickName();
	}

	@Override
	protected void toggleButtons(String newText) {
	}

	@Override
	public void updateControls() {
		m_name.setText((UnionModel.getInstance().getUnionData().getProperty(ObjectProperty.NICK_NAME)));
		m_cost.setText(Integer.toString(m_mdlRuanOperations.getCosts().get(0)));
		// The action is possible only when a nickname exists.
		m_btnAction.setEnabled(m_name.length() > 0);
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		// The field is disabled after the parent's setup, which added the text watcher, so the
		// text cannot be edited.
		m_name.setEnabled(false);
	}
}
