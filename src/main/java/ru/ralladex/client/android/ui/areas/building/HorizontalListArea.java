/*
 * Builds an abstract screen area that shows a horizontal list of objects, with a name, a
 * description, a cost and one action button for the selected object. Subclasses supply the picture
 * model, the objects, their texts and what the button does. requestData asks the base class and
 * the create-union model for data, and isDataReady waits for both of them and for the picture
 * model. updateControls rebuilds the list and shows the first operation cost. Each selection
 * change re-runs setInfo. A click locks the area and passes the selected object to action, and
 * onFail unlocks it.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.ui.areas.adapters.ObjectsAdapter;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.CreateUnionModel;
import ru.ralladex.client.core.datamodels.impl.building.RuanOperationsModel;
import ru.ralladex.client.core.model.data.ObjectData;

public abstract class HorizontalListArea extends AbstractRuanOperationBuildingArea {

	/**
	 * Picture source handed to the list adapter; it is set by createPictureModel, and isDataReady
	 * dereferences it, so it must be non-null once construction ends.
	 */
	protected AbstractResourceModel<Bitmap, ?> m_mdlPictures = null;

	protected HorizontialListView m_list = null;
	private GPriceView m_cost = null;
	protected GTextView m_name = null;
	protected GTextView m_description = null;
	protected Button m_btnAction = null;
	
	protected CreateUnionModel m_mdlCreateUnion;

	public HorizontalListArea(BuildingModel.ActionData data, BuildingModel model, ISwitcher<BuildingActionArea> area) {
		super(data, model, area);

		// Runs inside this constructor, so an override executes before the subclass's own field
		// initializers and constructor body and must not rely on them.
		createPictureModel();

		m_mdlCreateUnion = new CreateUnionModel();
		// Only the faces and finish events are forwarded to subclass hooks; the other callbacks
		// are left empty.
		registerListener(m_mdlCreateUnion, new CreateUnionModel.ICreateUnionListener() {
			@Override
			public void onUpdateFaces(CreateUnionModel.State state, CreateUnionModel.History history, List<Integer> males, List<Integer> females) {
				onUpdateFacesExternal(males, females);				
			}
			@Override
			public void onUpdateStates(List<CreateUnionModel.State> states) {};
			@Override
			public void onUpdateHistories(CreateUnionModel.State state, List<CreateUnionModel.History> histories) {};
			@Override
			public void onCreateUnion(int unionId) {};
			@Override
			public void onUpdateFinish(CreateUnionModel model) {
				onUpdateCreateUnionModel();
			}
			@Override
			public void onFail(Throwable t) {};
			@Override
			public void OnFails() {};
		});
	}

	protected abstract void onUpdateCreateUnionModel();
	protected abstract void onUpdateFacesExternal(List<Integer> males,
			List<Integer> females);
	protected abstract void updateCreateUnionModel();
	
	@Override
	public void onUpdateFinish(RuanOperationsModel model) {}
	
	@Override
	public void requestData() {
		super.requestData();
		updateCreateUnionModel();

	}

	@Override
	public boolean isDataReady() {		
		// The area counts as ready only when all three sources have finished loading.
		return super.isDataReady() && 
				m_mdlCreateUnion.isDataReady() &&
				m_mdlPictures.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();

		ViewGroup vg = getViewGroup();

		m_list = (HorizontialListView) vg.findViewById(R.id.id_area_hirehero_scroll_heroes);
		// Every selection change refreshes the name, the description and whether the action button
		// is enabled.
		m_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				setInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		m_cost = (GPriceView) vg.findViewById(R.id.id_area_hirehero_cost);
		m_cost.setSignResId(R.drawable.anf0199);
		m_name = (GTextView) vg.findViewById(R.id.id_area_hirehero_name);
		m_description = (GTextView) vg.findViewById(R.id.id_area_hirehero_description);

		m_btnAction = (Button) vg.findViewById(R.id.id_area_hirehero_hire);
		// The area is locked before the selection is read; action receives the selected object,
		// and onFail releases the lock.
		registerClickListener(m_btnAction, new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				lock();
				ObjectData data = (ObjectData) m_list.getSelectedItem();
				if (data != null) {
					action(data);
				}
			}
		});
	}

	@Override
	public void updateControls() {		
		// Old child views are cleared before a new adapter replaces the list contents.
		m_list.removeAllViewsInLayout();
		List<ObjectData> source = new ArrayList<ObjectData>();
		// The subclass fills the list and returns the index to preselect; a negative value keeps
		// the list's default selection.
		int index = createObjectsList(source);
		m_list.setAdapter(getAdapter(source));
		if (index > -1) {
			m_list.setSelection(index);
		}
		
		// Shows only the first entry of the costs list, so that list must hold at least one
		// element or get(0) throws.
		m_cost.setText(Integer.toString(m_mdlRuanOperations.getCosts().get(0)));
		setInfo();
	}
	
	protected ObjectsAdapter getAdapter(List<ObjectData> source) {
		// Default adapter; subclasses may override it to display items differently.
		return new CircleAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPictures, source, -1, -1);
	}
	protected abstract void action(ObjectData data);
	
	protected abstract int createObjectsList(List<ObjectData> list);
	protected abstract void createPictureModel();

	/**
	 * With nothing selected, both texts become empty and the button is disabled; otherwise the
	 * three subclass hooks decide the values.
	 */
	protected void setInfo() {				
		ObjectData current = (ObjectData) m_list.getSelectedItem();
		String name = "";
		String description = "";
		boolean isEnabled = false;

		if (current != null) {
			name = getCurrentName(current);
			description = getCurrentDescription(current);
			isEnabled = getCurrentEnabled(current);
		}

		m_name.setText(name);
		m_description.setText(description);
		m_btnAction.setEnabled(isEnabled);
	}

	protected abstract String getCurrentName(ObjectData data);
	protected abstract String getCurrentDescription(ObjectData data);
	protected abstract boolean getCurrentEnabled(ObjectData data);

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_hire_hero;
	}
	

	/**
	 * Releases the lock taken by the action button so the area accepts input again after a failed
	 * request.
	 */
	@Override
	public void onFail(Throwable t) {
		unlock();
	}

}
