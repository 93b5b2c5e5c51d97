/*
 * Lets the user pick a pass mode from radio buttons built from PassModeModel and send the choice
 * back through that model. The constructor creates the model and registers the area as its
 * listener, so requestData leads to onUpdateFinish, which rebuilds the list on the UI thread. The
 * Set button locks the area before sending, and either updateControls or onFail unlocks it again.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.PassModeModel;
import ru.ralladex.client.core.model.data.ObjectData;

public class PassModeArea extends BuildingActionArea implements IDataModelListener<PassModeModel> {

	private PassModeModel m_mdlPassMode = null;

	public PassModeArea(BuildingModel.ActionData data, BuildingModel mdlBuilding, ISwitcher<BuildingActionArea> switcher) {
		super(data, mdlBuilding, switcher);
		m_mdlPassMode = new PassModeModel(mdlBuilding);
		registerListener(m_mdlPassMode, this);
	}

	@Override
	public void requestData() {
		m_mdlPassMode.update();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlPassMode.isDataReady();
	}

	private RadioGroup m_list = null;
	private GButton m_set = null;

	@Override
	public void initializeControls() {
		super.initializeControls();
		m_list = (RadioGroup) getViewGroup().findViewById(R.id.id_area_building_pass_mode_list);
		m_set = (GButton) getViewGroup().findViewById(R.id.id_area_building_pass_mode_set);
		registerClickListener(m_set, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lock();
				// The radio buttons carry the model's row ids as view ids, so the checked id can
				// be passed to the model as is.
				m_mdlPassMode.set(m_list.getCheckedRadioButtonId());
			}
		});
	}

	@Override
	public void updateControls() {
		// The check is cleared before the views are removed, so the group does not keep a checked
		// id from rows that no longer exist.
		m_list.clearCheck();
		m_list.removeAllViewsInLayout();
		LayoutInflater inflater = getInflater();
		for (ObjectData row : m_mdlPassMode.getList()) {
			RadioButton button = (RadioButton) inflater.inflate(R.layout.row_radiobutton, null);
			int id = row.getId();
			// Using the row id as the view id is what lets getCheckedRadioButtonId and getCurrent
			// be compared directly.
			button.setId(id);
			button.setText(row.getName());
			m_list.addView(button);
			// The listener is attached before the current row is checked, so that check fires it
			// and disables Set; e.g. current 2 checked gives disabled, then picking 4 enables it.
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						m_set.setEnabled(buttonView.getId() != m_mdlPassMode.getCurrent());
				}
			});
			if (id == m_mdlPassMode.getCurrent())
				button.setChecked(true);
		}
		// The scroll is only scheduled when the current id is 3 or less.
		if (m_mdlPassMode.getCurrent() <= 3) {
			// once laid out, scroll the list down to its end
			m_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					ScrollView scroll = (ScrollView) m_list.getParent();
					// The offset is the list height minus the visible height, e.g. 600 - 400 = 200
					// pixels.
					scroll.scrollTo(0, m_list.getHeight() - scroll.getHeight());
					// The listener removes itself so that only the first layout pass scrolls.
					m_list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		unlock();
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_pass_mode;
	}

	@Override
	public void onUpdateFinish(PassModeModel model) {
		// m_list is null until initializeControls runs, so updates that arrive earlier are
		// ignored.
		if (m_list != null)
			runOnUiThreadIfNot(new Runnable() {
				@Override
				public void run() {
					updateControls();
				}
			});
	}

	@Override
	public void onFail(Throwable th) {
		unlock();
	}
}
