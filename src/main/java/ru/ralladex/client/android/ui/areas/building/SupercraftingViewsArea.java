/*
 * Last supercrafting screen: it lists the pictures the supercrafting model offers, preselects the
 * one stored in the model and records the user's pick with setView. It receives the pictures,
 * supercrafting and strings models from the last step area. requestData asks for every entry's
 * picture, and readiness depends only on the pictures model. updateControls rebuilds the list from
 * the model on each call.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.SupercraftingModel;
import ru.ralladex.client.core.model.data.ObjectData;

public class SupercraftingViewsArea extends AbstractSupercraftingArea {

	protected HorizontialListView m_views = null;
		
	public SupercraftingViewsArea(MobilePicturesModel pictures, SupercraftingModel supercraftingModel, StringsModel stringsModel,
			BuildingModel.ActionData data, BuildingModel model,
			ISwitcher<BuildingActionArea> swicher) {
		super(data, model, swicher);
		
		registerModels(pictures, supercraftingModel, stringsModel);
	}
	
	/**
	 * This overload ignores its id and returns the selected item. The no-argument override returns
	 * null.
	 */
	protected ObjectData getDescriptionObject(int id) {
		return (ObjectData) m_views.getSelectedItem();
	}
	
	@Override
	protected ObjectData getDescriptionObject() {
		return null;
	}
	
	@Override
	public void requestData() {
		List<Integer> ids = new ArrayList<Integer>();
		List<ObjectData> pictures = m_mdlSupercrafting.getPictures();
		
		for (ObjectData picture : pictures) {
			ids.add(picture.getPictureId());
		}		
				
		m_mdlPictures.request(ids);
		m_mdlPictures.update();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlPictures.isDataReady();
	}
	
	@Override
	protected int selectionId() {
		return ((ObjectData) m_views.getSelectedItem()).getId();
	}
	
	@Override
	protected byte getDescCode() {
		// Description code -1 is returned here, and setDescription is empty.
		return -1;
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		
		ViewGroup vg = getViewGroup();
		
		m_views = (HorizontialListView) registerRemovable((AndroidArea.IRemovable) vg.findViewById(R.id.id_area_building_supercrafting_views_artefacts));		
		m_views.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItem, int position, long id) {
				ObjectData current = (ObjectData) m_views.getSelectedItem();
				
				if (current != null) {
					m_mdlSupercrafting.setView(current.getId());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});	
	}

	@Override
	public void updateControls() {
		setPictures();
		toggleButtons();
				
		unlock();
	}
	
	private void setPictures() {
		// The list is rebuilt on each update, unlike in the blanks area.
		m_views.removeAllViewsInLayout();
		
		List<ObjectData> artefacts = m_mdlSupercrafting.getPictures();

		CircleAdapter adapter = registerRemovable(new CircleAdapter(getViewGroup().getContext(), 
				new GSelectImageGroup(), 
				m_mdlPictures, 
				artefacts, 
				42, 42));
		m_views.setAdapter(adapter);

		// the chosen view follows the three values of each of the three steps
		int[] values = m_mdlSupercrafting.getValues();
		if (artefacts.size() > 0) {
			int loc = 0;
			for (int i = 0; i < artefacts.size() ; i ++) {
				ObjectData artefact = artefacts.get(i);
				// Index 9 is the slot after the three steps' nine values, indices 0 to 8. loc
				// stays 0 when nothing matches, so the first picture is taken.
				if (artefact.getId() == values[9]) {
					loc = i;
					break;
				}
			}
			
			// The chosen id is stored even when it was already stored, so the model holds a listed
			// id after each redraw. With an empty list, 0 is stored.
			m_mdlSupercrafting.setView(artefacts.get(loc).getId());
			m_views.setSelection(loc);
		} else {
			m_mdlSupercrafting.setView(0);
		}								
	}
	
	@Override
	protected void setDescription() {
	}
		
	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_supercrafting_views;
	}

	@Override
	public void onUpdateFinish(SupercraftingModel model) {
	}
	
	@Override
	public String getTitle() {		
		// The title is the action's name rather than a step name.
		return getActionData().name;
	}
}
