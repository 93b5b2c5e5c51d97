/*
 * Shows one string in a text view and a button that locks the area and asks the sacrifice model to
 * perform the sacrifice. requestData loads both the model and the string, and isDataReady waits
 * for both before initializeControls reads the text. Success or failure from the model unlocks the
 * area.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.SacrificeModel;

public class SacrificeArea extends BuildingActionArea implements SacrificeModel.ISacrificeModelListener {
	private SacrificeModel m_mdlSacrifice;
	private StringsModel m_mdlStrings = new StringsModel();
	
	/**
	 * A single string id whose text fills the area's text view.
	 */
	private int[] ids = new int[] {
			39
	};
	
	public SacrificeArea(BuildingModel.ActionData actionData, BuildingModel buildingModel, ISwitcher<BuildingActionArea> switcherAreas) {
		super(actionData, buildingModel, switcherAreas);
		
		m_mdlSacrifice = registerListener(new SacrificeModel(buildingModel), this);
	}

	public void requestData() {
		m_mdlSacrifice.update();
		
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
	}

	public boolean isDataReady() {
		return m_mdlSacrifice.isDataReady() && m_mdlStrings.isDataReady();
	}

	public void initializeControls() {
		super.initializeControls();
		
		ViewGroup vg = getViewGroup();
		
		GTextView gTextView = (GTextView) vg.findViewById(R.id.id_area_sacrifice_text);
		gTextView.setText(m_mdlStrings.getResource(ids[0]));
		
		GButton btnSacrifice = (GButton) vg.findViewById(R.id.id_area_sacrifice_sacrifice);
		registerClickListener(btnSacrifice, new View.OnClickListener() {
			public void onClick(View v) {
				// Released again in onSuccess or onFail.
				lock();
				m_mdlSacrifice.sacrifice();
			}
		});
	}

	/**
	 * Nothing to refresh: the text is set once and the button needs no model state.
	 */
	public void updateControls() {
	}

	protected int getLayoutResorce() {
		return R.layout.area_building_sacrifice;
	}

	public void onUpdateFinish(SacrificeModel dataModel) {
	}

	public void onSuccess() {
		unlock();
	}

	public void onFail(Throwable throwable) {
		unlock();
	}

}
