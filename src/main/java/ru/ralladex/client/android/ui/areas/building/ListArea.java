/*
 * Builds an abstract vertical list area whose subclass supplies the list model, the adapter and
 * the step taken when an item is clicked. requestData updates the model. The finish callback then
 * rebuilds the adapter on the UI thread and unlocks. A click on a non-null item locks the area and
 * calls next; onSuccess or onFail unlocks it.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.model.data.ObjectData;

public abstract class ListArea extends BuildingActionArea implements ListModel.IListModelListener, AdapterView.OnItemClickListener {

	protected ListView m_list = null;

	public ListArea(BuildingModel.ActionData data, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
		super(data, model, switcher);
	}		
		
	/**
	 * Subclasses must call this with their model; ListArea does not register itself, so without it
	 * model events never reach this listener.
	 */
	protected void registerModel(ListModel m) {
		registerListener(m, this); 
	}
	
	@Override
	public void requestData() {
		getModel().update();
	}

	@Override
	public boolean isDataReady() {
		return getModel().isDataReady();
	}

	@Override
	public void updateControls() {
		m_list.setAdapter(createAdapter());
		unlock();
	}
	
	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_abstract_list;
	}
	
	@Override
	public void initializeControls() {
		super.initializeControls();
		// Subclass hook that runs after the base controls exist but before the list is looked up.
		initializeParent();
		
		m_list = (ListView) getViewGroup().findViewById(R.id.id_area_building_abstract_list);
		m_list.setOnItemClickListener(this);
	}
	
	protected void initializeParent() {}
	
	protected abstract void next(ObjectData data);
	protected abstract ListModel getModel();
	protected abstract ArrayAdapter<ObjectData> createAdapter();
	
	@Override
	public void onUpdateFinish(ListModel model) {
		// Updates that arrive before initializeControls are skipped; the list is filled later by
		// updateControls.
		if (m_list != null) {
			runOnUiThreadIfNot(new Runnable() {				
				@Override
				public void run() {
					updateControls();				
				}
			});
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		// Assumes the adapter is the ArrayAdapter returned by createAdapter.
		ArrayAdapter<ObjectData> adapter = (ArrayAdapter<ObjectData>)parent.getAdapter();
		ObjectData data = adapter.getItem(position);
		if (data != null) {
			// The lock holds until onSuccess or onFail reports the outcome of next.
			lock();
			next(data);
		}			
	}

	@Override
	public void onFail(Throwable t) {
		unlock();
	}

	@Override
	public void onDataUpdated(ObjectData data) {}

	@Override
	public void onSuccess() {
		unlock();		
	}	
}
