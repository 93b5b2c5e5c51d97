/*
 * First step of the supercrafting flow: it lists the blanks that the supercrafting model offers,
 * shows the chosen blank's name, wood and ore cost and description, and stores that choice in the
 * model. requestData starts loads of the supercrafting model, string 23 and the backpack. When the
 * supercrafting load ends, onUpdateFinish requests pictures for the action and for every blank.
 * isDataReady waits on all four sources. next() passes the same pictures, supercrafting and
 * strings models on to the step area at step 0, so later screens build on this choice.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.SupercraftingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.StringUtils;

public class SupercraftingBlancsArea extends AbstractSupercraftingArea {

	private GTextView m_name = null;
	private GPriceView m_wood = null;
	private GPriceView m_ore = null;
	protected HorizontialListView m_blanks = null;
	
	public SupercraftingBlancsArea(BuildingModel.ActionData data, BuildingModel model, ISwitcher<BuildingActionArea> swicher) {
		super(data, model, swicher);

		m_mdlPictures = createModelInstance(MobilePicturesModel.class);
		// The model is kept as the field and this area is registered as its listener, which is how
		// onUpdateFinish below learns that the blank list has loaded.
		m_mdlSupercrafting = registerListener(new SupercraftingModel(model), this);
		m_mdlStrings = new StringsModel();
	}
	
	@Override
	public void requestData() {
		m_mdlSupercrafting.update();
		m_mdlStrings.request(new int[] { 23 });
		m_mdlStrings.update();
		UnionModel.getInstance().getMdlBackpack().update();
	}

	@Override
	public boolean isDataReady() {
		// The pictures model is only asked for ids in onUpdateFinish, so it can become ready only
		// after the supercrafting load has finished.
		return m_mdlPictures.isDataReady() && m_mdlSupercrafting.isDataReady()
				&& m_mdlStrings.isDataReady() && UnionModel.getInstance().getMdlBackpack().isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		
		ViewGroup vg = getViewGroup();
		
		m_name = (GTextView) vg.findViewById(R.id.id_area_building_supercrafting_blanks_name);
		m_wood = (GPriceView) vg.findViewById(R.id.id_area_building_supercrafting_blanks_wood);
		m_ore = (GPriceView) vg.findViewById(R.id.id_area_building_supercrafting_blanks_ore);
		
		m_blanks = (HorizontialListView) registerRemovable((AndroidArea.IRemovable) vg.findViewById(R.id.id_area_building_supercrafting_blanks_artefacts));
		m_blanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItem, int position, long id) {
				// The selection is read back from the list instead of from the position argument,
				// so the labels and the stored blank follow the list's own selected item.
				ObjectData current = (ObjectData) m_blanks.getSelectedItem();
				
				if (current != null) {
					m_name.setText(current.getName());
					m_wood.setText(StringUtils.number(current.getProperty(ObjectProperty.WOOD).intValue()));
					m_ore.setText(StringUtils.number(current.getProperty(ObjectProperty.ORE).intValue()));
				} else {
					m_name.setText("");
					m_wood.setText("");
					m_ore.setText("");
				}
				
				// setDescription runs after the labels change because it reads the same selected
				// item through getDescriptionObject.
				setDescription();

				// With no selection the labels are cleared, but the blank stored in the model is
				// left as it was.
				if (current != null) {
					m_mdlSupercrafting.setBlank(current.getId());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});
		
	}

	@Override
	public void updateControls() {
		// The adapter is built only while the list has no child views. Later calls, such as the
		// redraw after a description loads, keep the existing adapter and selection.
		if (m_blanks.getChildCount() == 0) {
			m_blanks.removeAllViewsInLayout();
		
			List<ObjectData> artefacts = m_mdlSupercrafting.getBlanks();
			CircleAdapter adapter = registerRemovable(new CircleAdapter(getViewGroup().getContext(), 
					new GSelectImageGroup(), 
					m_mdlPictures, 
					artefacts, 
					42, 42));
			m_blanks.setAdapter(adapter);
			
			// With at least one blank, the first one is preselected. With none, the cost views are
			// hidden and toggleButtons below disables Next.
			if (artefacts.size() > 0) {			
				m_blanks.setSelection(0);
			} else {
				m_wood.setVisibility(View.INVISIBLE);
				m_ore.setVisibility(View.INVISIBLE);
			}
		}
		
		toggleButtons();
		unlock();
	}
	
	@Override
	protected void setDescription() {
		// The description is taken from the selected object's DESCRIPTION property. When that
		// property is absent, the area locks, asks the description model for code getDescCode()
		// and the object's id, and registers m_descListener to get the text. With no selection the
		// text is set to empty.
		ObjectData data = getDescriptionObject();
		String description = "";
		if (data != null) {
			description = data.getProperty(ObjectProperty.DESCRIPTION);
			if (description == null) {
				lock();
				UnionModel.getInstance().getMdlDescription().update(getDescCode(), data.getId());
				UnionModel.getInstance().getMdlDescription().addDataModelListener(m_descListener);
			} else {
				unlock();
			}
		}		
		
		m_description.scrollTo(0, 0);
		// The text is null when the property was missing; an empty string is shown until the
		// description arrives.
		if (description == null) {
			description = "";
		}
		m_description.setText(description);	
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_supercrafting_blancs;
	}

	@Override
	public void onUpdateFinish(SupercraftingModel model) {
		List<Integer> ids = new ArrayList<Integer>();
		
		// The action's own picture is requested only when its id is positive, together with one
		// picture per blank.
		if (getActionData().pictureId > 0) {
			ids.add(getActionData().pictureId);
		}
		
		List<ObjectData> artefacts = m_mdlSupercrafting.getBlanks();
		Iterator<ObjectData> it = artefacts.iterator();
		
		while(it.hasNext()) {
			ObjectData current = it.next();
			ids.add(current.getPictureId());
		}
		
		m_mdlPictures.request(ids);
		m_mdlPictures.update();		
	}
	
	@Override
	protected byte getDescCode() {
		return 1;
	}

	@Override
	protected int selectionId() {
		// Requires a selected blank: the selected item is cast and its id returned directly.
		return ((ObjectData) m_blanks.getSelectedItem()).getId();
	}

	@Override
	protected ObjectData getDescriptionObject() {
		return (ObjectData) m_blanks.getSelectedItem();
	}
	
	@Override
	protected void next() {
		// Step 0 is the first component step. The shared models carry the blank and the values
		// array forward.
		new SupercraftingStepArea(m_mdlPictures, m_mdlSupercrafting, m_mdlStrings, 0, data, model, switcher).init();		
	}
	
	@Override
	protected void toggleButtons() {
		super.toggleButtons();
		
		// Next is enabled only when the model holds at least one blank.
		m_btnNext.setEnabled(m_mdlSupercrafting.getBlanks().size() > 0);
	}	
}
