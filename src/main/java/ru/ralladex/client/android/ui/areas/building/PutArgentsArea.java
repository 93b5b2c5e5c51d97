/*
 * Lets the user deposit money with a slider, showing the deposited total and the tax on the chosen
 * amount. requestData refreshes PutArgentsModel and the base data, and onDepositMoney redraws the
 * controls on the UI thread. Slider moves recompute the tax and enable the button, and a click
 * deposits the slider value.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.content.res.Resources;
import android.view.View;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.utils.TextStyleManager;
import ru.ralladex.client.android.view.GSlider;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.PutArgentsModel;

public class PutArgentsArea extends BaseArgentsArea implements PutArgentsModel.IPutArgentsModelListener,
		GSlider.GSliderListener {

	private final PutArgentsModel argents = new PutArgentsModel();

	public PutArgentsArea(BuildingModel.ActionData actionData, BuildingModel mdlBuilding,
			final ISwitcher<BuildingActionArea> switcher) {
		super(actionData, mdlBuilding, switcher);
		registerListener(argents, this);
	}

	private int taxValue;

	@Override
	public void requestData() {
		argents.update();
		super.requestData();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		m_slider.setSliderListener(this);
	}

	@Override
	public void updateControls() {
		int max = argents.getMoney();
		// The maximum is the money minus its tax share in integer math, e.g. 1000 at 5% gives 1000
		// - 50 = 950.
		max -= argents.getMoney() * argents.getTax() / 100;
		// The progress is reset to 0, so after a refresh the tax shows 0 and the button is
		// disabled.
		m_slider.setProgress(0);
		m_slider.setMax(max);
		Resources res = m_layout.getContext().getResources();
		m_totalText.setText(TextStyleManager.pair(m_stringsModel.getResource(17),
				Integer.toString(argents.getDeposit()), " ", res.getColor(R.color.ColorParameterName),
				res.getColor(R.color.ColorMoney)));
		updateTaxValue(m_slider.getProgress(), res);
		m_button.setEnabled(m_slider.getProgress() > 0);
	}

	private void updateTaxValue(int delta, Resources res) {
		// The slider callback passes null, so the resources are fetched here.
		if (res == null)
			res = m_layout.getContext().getResources();
		// The tax is truncated, e.g. 5% of 950 gives 47.
		taxValue = argents.getTax() * delta / 100;
		m_taxText.setText(TextStyleManager.pair(m_stringsModel.getResource(18),
				Integer.toString(taxValue), " ", res.getColor(R.color.ColorParameterName),
				res.getColor(R.color.ColorMoney)));
	}

	@Override
	protected int[] getStringIds() {
		// String 17 labels the deposit total and string 18 labels the tax.
		return new int[] { 17, 18 };
	}

	@Override
	public void onUpdateFinish(PutArgentsModel model) {}

	@Override
	public void onDepositMoney(int total, int deposit) {
		runOnUiThreadIfNot(new Runnable() {

			@Override
			public void run() {
				updateControls();
			}
		});
	}

	@Override
	public void onFail(Throwable th) {

	}

	@Override
	public void onProgressChanged(int progress) {
		updateTaxValue(progress, null);
		m_button.setEnabled(progress > 0);
	}

	@Override
	public void onClick(View v) {
		// The amount sent is the raw slider progress, and the screen refreshes later through
		// onDepositMoney.
		argents.depositMoney(m_slider.getProgress());
	}
}
