/*
 * Shows an editable union name with a price and an action button. requestData loads the operation
 * data through the parent and the strings for getIds, and the area is ready only when both are.
 * Typing runs toggleButtons, and clicking locks the area and runs action, which renames the union.
 * Subclasses change the string ids, the action and the button rule.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.RuanOperationsModel;

public class RenameUnionArea extends AbstractRuanOperationBuildingArea {

	private StringsModel m_mdlString = new StringsModel();

	GPriceView m_cost = null;
	Button m_btnAction = null;
	GEditText m_name = null;

	/**
	 * String ids for this screen; the first one is used as the edit field hint.
	 */
	private int[] ids = new int[] { 44 };

	protected int[] getIds() {
		return ids;
	}

	public RenameUnionArea(BuildingModel.ActionData actionData, BuildingModel mdlBuilding, ISwitcher<BuildingActionArea> switcher) {
		super(actionData, mdlBuilding, switcher);
	}

	@Override
	public void requestData() {
		super.requestData();
		// The ids are requested before update so that the strings model knows what to load.
		m_mdlString.request(getIds());
		m_mdlString.update();
	}

	@Override
	public boolean isDataReady() {
		return super.isDataReady() && m_mdlString.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		ViewGroup layout = getViewGroup();
		m_name = (GEditText) layout.findViewById(R.id.id_area_building_nameandprice_name);
		m_name.setHint(m_mdlString.getResource(getIds()[0]));
		m_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This also fires for the setText in updateControls; the current name fails the
				// check, so the button stays disabled there.
				toggleButtons(s.toString());
			}
		});
		m_cost = (GPriceView) layout.findViewById(R.id.id_area_building_nameandprice_cost);
		m_btnAction = (Button) layout.findViewById(R.id.id_area_building_nameandprice_action);
		registerClickListener(m_btnAction, new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				lock();
				action();
			}
		});
	}

	protected void action() {
		UnionModel.getInstance().rename(m_name.getText().toString());
	}

	@Override
	public void updateControls() {
		m_name.setText(UnionModel.getInstance().getUnionData().getName());
		// The price is the first entry of the operation costs.
		m_cost.setText(Integer.toString(m_mdlRuanOperations.getCosts().get(0)));
		// The field now holds the current name, so there is nothing to rename yet.
		m_btnAction.setEnabled(false);
	}

	protected void toggleButtons(String newText) {
		// The comparison is exact and case-sensitive, e.g. "Foo" against "foo" enables the button.
		m_btnAction.setEnabled(newText.length() > 0
				&& newText.compareTo(UnionModel.getInstance().getUnionData().getName()) != 0);
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_edit_and_price;
	}

	@Override
	public void onFail(Throwable th) {
	}

	@Override
	public void onUpdateFinish(RuanOperationsModel model) {
	}

	@Override
	protected void onHeroChangedUnionModel() {
	}
}
