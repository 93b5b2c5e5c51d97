/*
 * Withdraws argents from a building deposit. A slider from 0 to the deposit picks the amount, and
 * the button sends it through GetArgentsModel. After each withdrawal onRentMoney redraws the
 * controls on the UI thread with the new deposit. Redrawing resets the slider to 0, so the button
 * stays disabled until the slider moves.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.content.res.Resources;
import android.view.View;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.utils.TextStyleManager;
import ru.ralladex.client.android.view.GSlider;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.GetArgentsModel;

public class GetArgentsArea extends BaseArgentsArea implements GetArgentsModel.IGetArgentsModelListener, GSlider.GSliderListener {
	private GetArgentsModel argents = registerListener(new GetArgentsModel(), this);

    public GetArgentsArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
        super(actionData, model, switcher);
    }
    
    @Override
    public void requestData() {    	
    	argents.update();
    	super.requestData();
    }
	
    @Override
	public void initializeControls() {
		super.initializeControls();
    	// Slider moves reach onProgressChanged, which enables the button only for a positive
    	// amount.
    	m_slider.setSliderListener(this);
	}
    
	@Override
	public void updateControls() {
		// The progress is reset before the new maximum is set, so it never exceeds the new
		// deposit.
		m_slider.setProgress(0);
		
		m_slider.setMax(argents.getDeposit());
		Resources res = m_layout.getContext().getResources();
		// String 17 labels the total deposit shown beside it.
		m_totalText.setText(TextStyleManager.pair(m_stringsModel.getResource(17), Integer.toString(argents.getDeposit()),
						" ", 
						res.getColor(R.color.ColorParameterName), res.getColor(R.color.ColorMoney)));

		m_button.setEnabled(m_slider.getProgress() > 0);						
	}
		
	@Override
	public void onUpdateFinish(GetArgentsModel model) {
	}
	
	@Override
    public void onRentMoney(int value, int newValue) {
		runOnUiThreadIfNot(new Runnable() {
			@Override
			public void run() {
				updateControls();			
			}
		});
    }
	
	@Override
	public void onProgressChanged(int progress) {
		m_button.setEnabled(progress > 0);
	}
	
	@Override
	public void onClick(View view) {
		// Sends the amount currently chosen on the slider.
		argents.rentMoney(m_slider.getProgress());
	}

	@Override
	protected int getStringIds()[] {
		return new int[]{17};
	}

	@Override
	public void onFail(Throwable error) {								
	}

}
