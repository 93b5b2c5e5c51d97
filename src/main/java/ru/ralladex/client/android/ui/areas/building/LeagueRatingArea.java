/*
 * Shows a league rating table, with one row per rating entry. requestData asks the league model
 * for the rating, and isDataReady waits on that model. updateControls binds the rating entries to
 * the area's ListView through an adapter that fills each row's place, rating, name and rank.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.LeagueModel;

public class LeagueRatingArea extends BuildingActionArea implements IDataModelListener<LeagueModel> {

	protected LeagueModel m_mdlLeague;
	
	public LeagueRatingArea(BuildingModel.ActionData data, BuildingModel buildingModel,
			ISwitcher<BuildingActionArea> switcher) {
		super(data, buildingModel, switcher);
		
		m_mdlLeague = new LeagueModel(buildingModel);
		registerListener(m_mdlLeague, this);
	}

	@Override
	public void onUpdateFinish(LeagueModel model) {	}

	@Override
	public void requestData() {	
		m_mdlLeague.updateRating();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlLeague.isDataReady(); 
	}

	@Override
	public void updateControls() {		
		// The area's root view is used directly as the ListView, so the layout root must be a
		// ListView.
		final ListView lv = (ListView)getViewGroup();
		if (lv != null) {			
			ArrayAdapter<String[]> arrayAdapter = 
					new ArrayAdapter<String[]>(lv.getContext(), -1, m_mdlLeague.getRating()) {
				@SuppressLint("InflateParams")
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {			
					// A recycled row is reused; a new row is inflated only when none is given.
					LinearLayout row = (LinearLayout)convertView;
					if(convertView == null) {                    
						LayoutInflater li = (LayoutInflater)lv.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
						row = (LinearLayout)li.inflate(R.layout.row_league_rating, null);
						convertView = row;
					}
					
					// Each entry must hold at least four strings: place, rating, name and rank in
					// that order.
					final String[] item = getItem(position);
					((GTextView)row.findViewById(R.id.row_leaguerating_place)).setText(item[0]);
					((GTextView)row.findViewById(R.id.row_leaguerating_rating)).setText(item[1]);
					((GTextView)row.findViewById(R.id.row_leaguerating_name)).setText(item[2]);
					((GTextView)row.findViewById(R.id.row_leaguerating_rank)).setText(item[3]);
					return convertView;
				}
			};
			lv.setAdapter(arrayAdapter);
		}

	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_listview;
	}


	@Override
	public void onFail(Throwable t) {}

}
