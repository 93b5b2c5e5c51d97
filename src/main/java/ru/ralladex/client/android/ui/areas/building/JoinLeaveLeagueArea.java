/*
 * Lists leagues with their pictures and lets the player join or leave the selected one.
 * requestData updates the league model. When it finishes, the pictures for every league's picture
 * id are requested and, once controls exist, the area re-initializes. updateControls rebuilds the
 * list, selects the first league and unlocks. Descriptions are fetched on demand from the shared
 * description model with type 12. The listener stores each arriving description in the league's
 * data and redraws it if that league is still selected.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.BigSizePicturesModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.LeagueModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class JoinLeaveLeagueArea extends BuildingActionArea implements IDataModelListener<LeagueModel> {
	/**
	 * Picture source for the league list; isDataReady waits on it as well as on the league model.
	 */
	protected BigSizePicturesModel m_mdlPictures = null;
	
	protected HorizontialListView m_list = null;
	protected GTextView m_name = null;
	protected GTextView m_description = null;
	protected Button m_enter = null;
	protected Button m_leave = null;
	
	protected LeagueModel m_mdlLeague;
	
	private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener() {
		
		@Override
		public void onUpdateFinish(DescriptionModel model) {}
		
		// The description model is shared, so only type 12 answers whose id matches a known league
		// are handled; any others are ignored.
		@Override
		public void onOnGetDescription(byte type, final int id, String description) {
			if (type == 12) {
				ObjectData data = m_mdlLeague.getLeague(id);
				if (data != null) {
					// Caching the text on the league's data lets setDescription show it later
					// without another request.
					data.setProperty(ObjectProperty.DESCRIPTION, description);
					// The answer can arrive before initializeControls has created the list, so a
					// null list is treated as nothing selected.
					ObjectData currentObject = m_list != null ? (ObjectData) m_list.getSelectedItem() : null;
					if (currentObject != null && currentObject.getId() == id) {
						// The callback may come from a non-UI thread, so the view update is moved
						// onto the UI thread.
						runOnUiThreadIfNot(new Runnable() {							
							@Override
							public void run() {
								setDescription();								
							}
						});
					}
				}
			}
		}
		
		@Override
		public void onFail(Throwable t) {
			unlock();
		}
	};

	public JoinLeaveLeagueArea(BuildingModel.ActionData data, BuildingModel buildingModel,
			ISwitcher<BuildingActionArea> switcher) {
		super(data, buildingModel, switcher);

		m_mdlPictures = createModelInstance(BigSizePicturesModel.class);
		
		m_mdlLeague = new LeagueModel(buildingModel);
		registerListener(m_mdlLeague, this);
		
		// The description model comes from the UnionModel singleton, so this listener also hears
		// answers requested by other code, hence the type and id checks.
		DescriptionModel mdl = UnionModel.getInstance().getMdlDescription();
		registerListener(mdl, m_descListener);
	}
	
	@Override
	public void requestData() {		
		// Only the league list is requested here; pictures are requested in onUpdateFinish once
		// the league ids are known.
		m_mdlLeague.update();
	}

	@Override
	public boolean isDataReady() {
		return  m_mdlLeague.isDataReady() &&
				m_mdlPictures.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		
		ViewGroup vg = getViewGroup();
		
		m_list = (HorizontialListView) vg.findViewById(R.id.id_area_building_league_list);
		m_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				setInfo();				
			}			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		m_name = (GTextView) vg.findViewById(R.id.id_area_building_league_name);
		m_description = (GTextView) vg.findViewById(R.id.id_area_building_league_description);
		// Long descriptions scroll inside the text view.
		m_description.setMovementMethod(new ScrollingMovementMethod());
		
		m_enter = (Button) vg.findViewById(R.id.id_area_building_league_enter);
		registerClickListener(m_enter, new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				lock();				
				ObjectData data = (ObjectData) m_list.getSelectedItem();
				if (data != null) {
					lock();
					m_mdlLeague.join(data.getId());					
				} 
			}
		});		
		
		m_leave = (Button) vg.findViewById(R.id.id_area_building_league_leave);
		registerClickListener(m_leave, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lock();
				ObjectData data = (ObjectData) m_list.getSelectedItem();
				if (data != null) {
					lock();
					m_mdlLeague.leave(data.getId());					
				} 
			}
		});
	}

	@Override
	public void updateControls() {
		m_list.removeAllViewsInLayout();
		List<ObjectData> source = m_mdlLeague.getAll();
		CircleAdapter adapter = 
				new CircleAdapter(getViewGroup().getContext(), 
						new GSelectImageGroup(),
						m_mdlPictures, source, 42, 42);
		
		m_list.setAdapter(adapter);
		if (source.size() > 0) {			
			// Preselects the first league whenever the list is non-empty, so the texts and buttons
			// describe it.
			m_list.setSelection(0);
		};
		setInfo();		
		// Unlocking after the rebuild releases a lock taken by a join or leave click.
		unlock();
	}
	
	protected void setInfo() {
		ObjectData currentObject = (ObjectData) m_list.getSelectedItem();
		m_name.setText(currentObject != null ? currentObject.getName() : "");
		// Join is enabled for a selected league the player is not in, and leave for a selected
		// league the player is in. With nothing selected, both are disabled.
		boolean enter = currentObject != null && 
						!m_mdlLeague.isParticipant(currentObject.getId());
		m_enter.setEnabled(enter);
		
		boolean leave = currentObject != null && 
						!enter;

		m_leave.setEnabled(leave);
		setDescription();
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_league;
	}

	@Override
	public void onFail(Throwable t) {
		unlock();
	}

	@Override
	public void onUpdateFinish(LeagueModel model) {
		// Gathers one picture id per league, for example three leagues give three ids, and
		// requests them before updating the picture model.
		List<ObjectData> source = m_mdlLeague.getAll();
		if (m_mdlLeague.getAll() != null) {
			List<Integer> ids = new ArrayList<Integer>();
			for (ObjectData data : source) {			
				int id = data.getPictureId();			
				ids.add(id);			
			}
	
			m_mdlPictures.request(ids);
		}
		m_mdlPictures.update();
		
		// Re-initializing needs the controls, so before initializeControls has run only the models
		// are refreshed.
		if (m_list != null) {
			init(true);
		}
	}	
	
	/**
	 * Shows the cached description or, when none is cached, starts a type 12 request and shows
	 * empty text until the listener delivers it.
	 */
	private void setDescription() {
		ObjectData currentData = (ObjectData) m_list.getSelectedItem();
		String description = "";
		if (currentData != null) {
			description = currentData.getProperty(ObjectProperty.DESCRIPTION);
			if (description == null) {				
				UnionModel.getInstance().getMdlDescription().
					update((byte) 12, currentData.getId());
			}
		}
		// Resets the scroll so a new text is not shown at the previous text's scroll offset.
		m_description.scrollTo(0,0);
		m_description.setText(description != null ? description : "");
	}
}
