/*
 * Shows the achievements as a grid of pictures and pops up an achievement's description when one
 * is tapped. requestData updates the achievement list model. When it finishes, onUpdateFinish asks
 * both the big-size and the mobile picture models for every achievement's picture. isDataReady
 * waits only for the list and the big pictures. updateControls binds the list to the grid, and
 * each tap goes through showDescription, which either shows a description already stored on the
 * achievement or fetches it from the shared description model, whose listener stores the text and
 * calls showDescription again.
 */
package ru.ralladex.client.android.ui.areas;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.CloseOnBackArea;
import ru.ralladex.client.android.annotations.FullScreenArea;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.datamodels.impl.BigSizePicturesModel;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.core.datamodels.impl.AchievmentsModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

@SingletonArea
@FullScreenArea
@CloseOnBackArea
public class AchievmentsArea extends AndroidArea implements ListModel.IListModelListener {

	/**
	 * Set in the constructor to the model returned by registerListener, with this area as its
	 * listener, so onUpdateFinish runs after each update of the list.
	 */
	private AchievmentsModel m_mdlAchievments = null;
	private BigSizePicturesModel m_mdlPictures = createModelInstance(BigSizePicturesModel.class);
	private MobilePicturesModel m_mdlMobilePictures = createModelInstance(MobilePicturesModel.class);
	
	private GridView m_grid = null;
	
	public AchievmentsArea() {
		m_mdlAchievments = registerListener(new AchievmentsModel(), this);		
		// The description model is a shared singleton, so this listener can hear results it did
		// not ask for; onOnGetDescription filters them by type and achievement id.
		registerListener(UnionModel.getInstance().getMdlDescription(), m_descListener);
	};
	
	@Override
	public void requestData() {
		m_mdlAchievments.update();
	}

	@Override
	public boolean isDataReady() {
		// The mobile pictures are not part of this check, only the list and the big pictures.
		return  m_mdlAchievments.isDataReady() &&
				m_mdlPictures.isDataReady();
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_achievments;
	}
	
	@Override
	public void initializeControls() {
		super.initializeControls();
		m_grid = (GridView)getViewGroup().findViewById(R.id.id_area_achievments_grid);
		m_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is set in the adapter's getView, so the tapped cell carries its own
				// achievement.
				showDescription((ObjectData)view.getTag());
			}
		});
		registerClickListener(getViewGroup().findViewById(R.id.id_area_achievments_close), new View.OnClickListener(){
			public void onClick(View v) {
				close();
			}
		});
	}

	@Override
	public void updateControls() {
		// The resource id -1 is never inflated, because getView is overridden and builds each
		// ImageView itself.
		ArrayAdapter<ObjectData> adapter = new ArrayAdapter<ObjectData>(getViewGroup().getContext(), -1, m_mdlAchievments.getList()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = (ImageView)convertView;
				ObjectData data = getItem(position);
				// Recycled cells are reused; a new ImageView is created only when the grid passes
				// no view to recycle.
				if(convertView == null) {
					view = new ImageView(getContext());
					convertView = view;
				}
				
				Bitmap bmap = m_mdlPictures.getResource(data.getPictureId());
				view.setImageBitmap(bmap);
				view.setTag(data);
				return convertView;
			}
		};
		
		m_grid.setAdapter(adapter);
	}
	
	private DescriptionModel.IDescriptionModelListener m_descListener  = new DescriptionModel.IDescriptionModelListener() {
		
		public void onUpdateFinish(DescriptionModel model) {
		}
		
		public void onOnGetDescription(byte descId, int id, String description) {	
			// 11 is the description type used for achievements
			if(descId == 11) {
				// Every list entry with a matching id is updated and shown, so duplicate ids would
				// each open a message.
				for(ObjectData ach : m_mdlAchievments.getList()) {
					if(ach.getId() == id) {
						ach.setProperty(ObjectProperty.DESCRIPTION, description);
						// The description is now set, so showDescription takes its else branch,
						// which unlocks and shows the message.
						showDescription(ach);
					}
				}
			}
		}

		public void onFail(Throwable th) {
			// Releases the lock taken in showDescription when the description request fails.
			unlock();
		}
	};
	
	public void onUpdateFinish(ListModel model) {
		List<Integer> achievementsPictures = new ArrayList<Integer>();
		List<Integer> achievementsPicturesMobile = new ArrayList<Integer>();
		// The same picture ids go into two separate lists, one for each picture model.
		for(ObjectData ach : m_mdlAchievments.getList()) {
			achievementsPictures.add(ach.getPictureId());
			achievementsPicturesMobile.add(ach.getPictureId());
		}

		m_mdlPictures.request(achievementsPictures);
		m_mdlPictures.update();
		
		m_mdlMobilePictures.request(achievementsPicturesMobile);
		m_mdlMobilePictures.update();		
	}

	public void onSuccess() {
	}

	public void onFail(Throwable th) {
	}

	public void onDataUpdated(ObjectData objectData) {
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Stops list callbacks once the area is destroyed.
		m_mdlAchievments.removeDataModelListener(this);
	}
	
	private void showDescription(ObjectData ach) {
		String text = ach.getProperty(ObjectProperty.DESCRIPTION);
		if(text == null) {
			// description not loaded yet: request it, the listener shows it on arrival
			lock();
			UnionModel.getInstance().getMdlDescription().update((byte) 11, ach.getId());	
		} else {
			unlock();
			showMessage(getViewGroup().getContext(), m_mdlMobilePictures.getResource(ach.getPictureId()), ach.getName(), text, 0);			
		}		
	}
}
