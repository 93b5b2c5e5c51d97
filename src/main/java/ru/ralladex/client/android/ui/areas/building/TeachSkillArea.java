/*
 * Lets the player pick a hero and a skill offered by the building, then teach that skill.
 * requestData refreshes the teach-skill model and each hero's abilities. onUpdateFinish then
 * requests hero portraits and skill icons, and isDataReady waits for all of them. updateControls
 * rebuilds both horizontal lists, selects their first entries and sets whether the teach button is
 * enabled. Skill descriptions load on demand: setDescription asks the shared description model,
 * and its listener stores the returned text on the skill and redraws the description on the UI
 * thread.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.BigSizePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.TeachSkillModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class TeachSkillArea extends BuildingActionArea implements IDataModelListener<TeachSkillModel> {

	/**
	 * Icons for the skill list; the ids are set in onUpdateFinish.
	 */
	private BigSizePicturesModel m_mdlPictures = createModelInstance(BigSizePicturesModel.class);
	/**
	 * Portraits for the hero list, set from every hero's picture id in onUpdateFinish.
	 */
	private PCPicturesModel m_mdlPCPictures = createModelInstance(PCPicturesModel.class);
	//управление для выбора героев
	private HorizontialListView m_heroes = null;
	//управление для выбора скиллов
	private HorizontialListView m_skills = null;
	//стоимость выбранной способности
	private GPriceView m_cost = null;
	//название выбранной способности
	private GTextView m_name = null;
	//описание выбранной способности
	private GTextView m_description = null;
	//кнопка обучения
	private GButton m_teach = null;
	//модель для обучения навыкам
	private TeachSkillModel m_mdlTeachSkill;
	/**
	 * This listener is registered on the description model shared through UnionModel. It ignores
	 * any reply that is not type 0 or whose id does not match a skill in this area's model.
	 */
	private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener() {
		
		@Override
		public void onUpdateFinish(DescriptionModel model) {}
		
		@Override
		public void onOnGetDescription(byte type, int id, String description) {
			// Type 0 is the same type byte that setDescription sends in its request.
			if(type == 0) {
				ObjectData data = m_mdlTeachSkill.getItem(id);
				if(data != null) {
					// Storing the text on the skill caches it, so later calls to setDescription
					// show it without a new request.
					data.setProperty(ObjectProperty.DESCRIPTION, description);
					runOnUiThreadIfNot(new Runnable() {
						@Override
						public void run() {
							setDescription();
						}
					});
				}
			}
		}
		
		@Override
		public void onFail(Throwable t) {
			unlock();
		}
	};
	
	/**
	 * Создает зону для обучения навыкам
	 */
	public TeachSkillArea(BuildingModel.ActionData data, BuildingModel mdlBuilding, ISwitcher<BuildingActionArea> switcher) {
		super(data, mdlBuilding, switcher);
		m_mdlTeachSkill = registerListener(new TeachSkillModel(mdlBuilding), this);
		// Without this listener, descriptions requested in setDescription would never reach the
		// view.
		registerListener(UnionModel.getInstance().getMdlDescription(), m_descListener);
		
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_teach_skill;
	}

	@Override
	public void requestData() {
		m_mdlTeachSkill.update();
		// Hero abilities are needed because toggleButton compares the chosen skill against each
		// hero's learned abilities.
		for(HeroData hero: UnionModel.getInstance().getUnionData().getHeroes())
			UnionModel.getInstance().getMdlAbilities().update(hero.getId(), false);
	}

	@Override
	public boolean isDataReady() {
		// Any hero whose abilities are not loaded yet keeps the area not ready.
		for(HeroData hero: UnionModel.getInstance().getUnionData().getHeroes())
			if(!hero.abilitiesInitialized())
				return false;
		
		return m_mdlPictures.isDataReady() && m_mdlPCPictures.isDataReady() && m_mdlTeachSkill.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		ViewGroup parent = getViewGroup();
		//управление для выбора героев
		m_heroes = (HorizontialListView)registerRemovable((AndroidArea.IRemovable) parent.findViewById(R.id.id_area_building_teach_skill_main_heroes_scroll_heroes));
		m_heroes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Changing the hero only affects whether teaching is allowed; the skill info does
				// not depend on the hero.
				toggleButton();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//умения для обучения
		m_skills = (HorizontialListView)registerRemovable((AndroidArea.IRemovable) parent.findViewById(R.id.id_area_building_teach_skill_main_items_scroll_items));
		m_skills.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Changing the skill rechecks the button and refreshes cost, name and description.
				toggleButton();
				setInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//стоимость способности
		m_cost = (GPriceView)parent.findViewById(R.id.id_area_building_teach_skill_cost);
		//название способности
		m_name = (GTextView)parent.findViewById(R.id.id_area_building_teach_skill_name);
		//описание способности
		m_description = (GTextView)parent.findViewById(R.id.id_area_building_teach_skill_description);
		// The view is fixed at three lines, and longer descriptions scroll.
		m_description.setLines(3);
		m_description.setMovementMethod(new ScrollingMovementMethod());
		//кнопка обучения
		m_teach = (GButton)parent.findViewById(R.id.id_area_building_teach_skill_teach);
		registerClickListener(m_teach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlocked again by updateControls or onFail.
				lock();
				// Both selections are non-null here, because toggleButton disables the button when
				// either is missing.
				m_mdlTeachSkill.teach(((HeroData)m_heroes.getSelectedItem()).getId(), ((ObjectData)m_skills.getSelectedItem()).getId());
			}
		});
	}
	
	/**
	 * Enables teaching only when a hero and a skill are both selected, the hero is below the
	 * ABILITIES_TO_LEARN limit if one is set, and no ability the hero has shares the skill's
	 * picture id. For example, a limit of 3 with 3 learned abilities disables the button.
	 */
	protected void toggleButton() {
		boolean bTeach = true;
		ObjectData abi = (ObjectData) this.m_skills.getSelectedItem();
		HeroData hero = (HeroData) this.m_heroes.getSelectedItem();
		if(abi != null && hero != null) {
			Byte learnAbi = null;
			if(((learnAbi = hero.getProperty(ObjectProperty.ABILITIES_TO_LEARN)) != null)
					&& (hero.getAbilities().size() >= learnAbi)){
				bTeach = false;
			}else 
				for(ObjectData abis: hero.getAbilities()) 
					if(abis.getPictureId() == abi.getPictureId()) {
						bTeach = false;
						break;
					}
			 
		} else
			bTeach = false;
		m_teach.setEnabled(bTeach);
	}
	
	@Override
	public void updateControls() {
		// The lists are rebuilt first so toggleButton reads the new selections, and unlock comes
		// last.
		updateHeroes();
		updateSkills();
		toggleButton();
		unlock();
	}
	
	private void updateHeroes() {
		//заполняем героев
		m_heroes.removeAllViewsInLayout();
		// The heroes are copied into a List of ObjectData because that is the list type the
		// adapter takes.
		List<ObjectData> lHeroes = new ArrayList<ObjectData>();
		for(HeroData hero: UnionModel.getInstance().getUnionData().getHeroes())
			lHeroes.add(hero);
		//заполняем героев
		SquareAdapter PCAdapter = new SquareAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPCPictures, lHeroes, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		m_heroes.setAdapter(PCAdapter);
		if(lHeroes.size() > 0)
        	m_heroes.setSelection(0);
		m_heroes.invalidate();
	}
	
	private void updateSkills() {
		//заполняем умения для обучения
		m_skills.removeAllViewsInLayout();
		List<ObjectData> lAbilities = m_mdlTeachSkill.getSkills();
		CircleAdapter adapterMerch = new CircleAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPictures, lAbilities, 42, 42);
		m_skills.setAdapter(adapterMerch);
		// An empty list selects nothing, so setInfo is called directly to clear cost, name and
		// description.
		if(lAbilities.size() > 0)
        	m_skills.setSelection(0);
		else
			setInfo();
	}
	
	protected void setInfo() {
		ObjectData item = (ObjectData)m_skills.getSelectedItem();
		if(item == null) {
			m_cost.setText("");
			m_name.setText("");
			m_description.setText("");
		} else {
			m_cost.setText(Integer.toString(item.getProperty(ObjectProperty.LEARNING_PRICE)));
			m_name.setText(item.getName());
			setDescription();
		}
	}
	
	private void setDescription() {
		// The null checks are needed because the description listener can call this before
		// initializeControls has found the views.
		ObjectData item = m_skills != null? (ObjectData)m_skills.getSelectedItem(): null;
	    if(item == null) {
	    	if(m_description != null)
	    		m_description.setText("");
	    }
	    else {
	    	String description = item.getProperty(ObjectProperty.DESCRIPTION); 
	    	// With no cached text, a type 0 request goes out. The text appears once the listener
	    	// stores it and calls setDescription again.
	    	if(description == null) {
	    		UnionModel.getInstance().getMdlDescription().update((byte) 0, item.getId());
	    	} else {
	    		// Scrolls back to the top so each new description starts at its first line.
	    		m_description.scrollTo(0, 0);
	    		m_description.setText(description);
	    	}
	    }
	}
	
	@Override
	public void onUpdateFinish(TeachSkillModel model) {
		// Portrait ids come from every hero. Skill icon ids come only from item ids that resolve
		// to data in the model.
		List<Integer> idsPC = new ArrayList<Integer>();
		List<HeroData> ePerks = UnionModel.getInstance().getUnionData().getHeroes();
	    for(HeroData pc: ePerks)
	    	idsPC.add(pc.getPictureId());
	    m_mdlPCPictures.request(idsPC);
	    m_mdlPCPictures.update();
	    
	    List<Integer> ids = new ArrayList<Integer>();
	    List<Integer> items = m_mdlTeachSkill.getItems();
	    for(Integer id: items) {
	    	ObjectData data = m_mdlTeachSkill.getItem(id);
	    	if(data != null)
	    		ids.add(data.getPictureId());
	    }
	    m_mdlPictures.request(ids);
	    m_mdlPictures.update();
		// Controls are redrawn only if they already exist, and always on the UI thread.
		if(isControlsInitialized())
	    	runOnUiThreadIfNot(new Runnable() {
				@Override
				public void run() {
					updateControls();
				}
			});
	}

	@Override
	public void onFail(Throwable t) {
		unlock();
	}
}
