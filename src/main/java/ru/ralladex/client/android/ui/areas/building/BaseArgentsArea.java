/*
 * Shared base for the argents screens. It loads the strings whose ids each subclass gives through
 * getStringIds and reports readiness once they arrive. It also binds the total and tax texts,
 * slider and button of the argents layout, with itself as the button's click handler, so each
 * subclass supplies onClick.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GSlider;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;

abstract class BaseArgentsArea extends BuildingActionArea implements
		View.OnClickListener {

	/**
	 * Filled by requestData; isDataReady waits on this model alone.
	 */
	protected final StringsModel m_stringsModel = new StringsModel();
	protected GTextView m_totalText;
	protected GTextView m_taxText;
	protected GSlider m_slider;
	protected GButton m_button;

	public BaseArgentsArea(BuildingModel.ActionData data, BuildingModel model,
			ISwitcher<BuildingActionArea> switcher) {
		super(data, model, switcher);

	}

	@Override
	public void requestData() {
		m_stringsModel.request(getStringIds());
		m_stringsModel.update();
	}

	/**
	 * Ids of the string resources the subclass shows; they are requested again on every
	 * requestData call.
	 */
	protected abstract int[] getStringIds();

	@Override
	public boolean isDataReady() {
		return m_stringsModel.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();

		ViewGroup viewGroup = getViewGroup();

		m_totalText = (GTextView) viewGroup
				.findViewById(R.id.id_area_building_argents_text_total);
		m_taxText = (GTextView) viewGroup
				.findViewById(R.id.id_area_building_argents_text_tax);
		m_slider = (GSlider) viewGroup
				.findViewById(R.id.id_area_building_argents_slider);
		m_button = (GButton) viewGroup
				.findViewById(R.id.id_area_building_argents_button);
		m_button.setOnClickListener(this);
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_argents;
	}

}
