/*
 * Shows the tournament participants supplied by a TournamentsModel as a horizontal list of round
 * icons, with the selected entry's description below. requestData updates the model, and
 * onUpdateFinish then requests each entry's picture. isDataReady waits for both the model and
 * those pictures. updateControls builds the list, selects the first entry and shows its
 * description; selecting another entry updates the description.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.TournamentsModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class TournamentsTableArea extends BuildingActionArea implements TournamentsModel.ITournamentsModelListener {
	/**
	 * Icons for the list entries; the ids are set in onUpdateFinish.
	 */
	private MobilePicturesModel m_mdlPCPictures = createModelInstance(MobilePicturesModel.class);
	
	//список наград
	private HorizontialListView m_list = null; 
	//описание выбранной награды
	private GTextView m_description = null;
	
	//таблица участников турнира
	private TournamentsModel m_mdlTournaments;

	/**
	 * Создает зону с лучшими участниками турнира
	 */
	public TournamentsTableArea(BuildingModel.ActionData data, BuildingModel mdlBuilding, ISwitcher<BuildingActionArea> switcher) {
		super(data, mdlBuilding, switcher);
		m_mdlTournaments = new TournamentsModel(mdlBuilding);
		// Registering makes onUpdateFinish, onSuccess and onFail of this area receive the model's
		// events.
		registerListener(m_mdlTournaments, this);
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_list_and_description;
	}

	@Override
	public void requestData() {
		m_mdlTournaments.update();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlPCPictures.isDataReady() && m_mdlTournaments.isDataReady();
	}
	
	@Override
	public void initializeControls() {
		super.initializeControls();
		ViewGroup parent = getViewGroup();
		
		m_list = (HorizontialListView)parent.findViewById(R.id.id_area_building_listanddescription_list);
		m_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		m_description = (GTextView)parent.findViewById(R.id.id_area_building_listanddescription_description);
		m_description.setMovementMethod(new ScrollingMovementMethod());
	}
	
	
	@Override
	public void updateControls() {
		// Old child views are cleared before the new adapter is set.
		m_list.removeAllViewsInLayout();
		List<ObjectData> lPCs = m_mdlTournaments.getList();
		CircleAdapter adapterPC = new CircleAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPCPictures, lPCs, 42, 42);
		m_list.setAdapter(adapterPC);
		// With an empty list no entry is selected and the description text is left as it was.
		if(m_mdlTournaments.getList().size() > 0) {
			m_list.setSelection(0);
			setInfo();
		}
		unlock();
	}
	
	protected void setInfo() {
		ObjectData data= (ObjectData) m_list.getSelectedItem();
		String description = null;
		if(data != null)
			description = data.getProperty(ObjectProperty.DESCRIPTION);
		// A missing entry or missing description is shown as empty text.
		m_description.setText(description == null? "": description);
	}
	
	@Override
	public void onFail(Throwable t) {}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onUpdateFinish(TournamentsModel model) {
		// Every entry contributes its picture id, so the icon list matches the entries one to one.
		List<Integer> idsPC = new ArrayList<Integer>();
		List<ObjectData> ePerks = m_mdlTournaments.getList();
	    for(ObjectData pc: ePerks)
	    	idsPC.add(pc.getPictureId());
	    m_mdlPCPictures.request(idsPC);
	    m_mdlPCPictures.update();
	}
}
