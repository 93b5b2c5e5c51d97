/*
 * Lets the player pick a hero from a horizontal list and see the price of changing hero parameters
 * and one-off abilities in a dialog. The two pictures models feed the hero list through
 * updateControls once both have data, and each hero selection is handed to the subclass through
 * setData. showDialog adds up parameter changes from the parameters model and qualifying abilities
 * across all union heroes, then weights them by the two costs from the operations model held by
 * the superclass. toggleButtons enables the calculate button on the same two criteria.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.BigSizePicturesModel;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.HeroParametersModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public abstract class AbstractChangeHeroBaseArea extends AbstractRuanOperationBuildingArea {
	/**
	 * Index 1 is a format pattern that takes the ability count and then the parameter count; index
	 * 0 is appended after the total cost.
	 */
	protected static int ids[] = new int[] {41, 64, 78}; // string resource ids
	protected BigSizePicturesModel m_mdlPictures = null;
	protected PCPicturesModel m_mdlPCPictures = null;
	protected MobilePicturesModel m_mdlMobPictures = null;
	protected HeroParametersModel m_mdlParameters = null;
	protected StringsModel m_mdlStrings = null;
	protected HorizontialListView m_heroes = null;
	protected GPriceView m_cost = null;
	protected GButton m_calculate = null;
	public AbstractChangeHeroBaseArea(BuildingModel.ActionData action, BuildingModel building, 
			ISwitcher<BuildingActionArea> switcher) {
		super(action, building, switcher);
	}
	/**
	 * Each pictures listener checks whether the other model is ready, so the list is refreshed
	 * only after both have data, whichever finishes last; a failure from either just releases the
	 * lock.
	 */
	public void registerListeners() {
		registerListener(m_mdlPCPictures, new IDataModelListener<PCPicturesModel>() {
			@Override
			public void onUpdateFinish(PCPicturesModel model) {
				if (isControlsInitialized() && m_mdlPictures.isDataReady()) {
					runOnUiThreadIfNot(new Runnable() {
						@Override
						public void run() {
							updateControls();
						}
					});
				}
			}

			@Override
			public void onFail(Throwable e) {
				unlock();		
			}
			
		});
		registerListener(m_mdlPictures, new IDataModelListener<BigSizePicturesModel>() {
			@Override
			public void onUpdateFinish(BigSizePicturesModel model) {
				if (isControlsInitialized() && m_mdlPCPictures.isDataReady()) {
					runOnUiThreadIfNot(new Runnable() {
						@Override
						public void run() {
							updateControls();
						}
					});
				}
			}

			@Override
			public void onFail(Throwable e) {
				unlock();
			}
		});
	}
	@Override
	public void initializeControls() {
		super.initializeControls();
		ViewGroup vw = getViewGroup();
		m_heroes = (HorizontialListView) registerRemovable((AndroidArea.IRemovable) vw.findViewById(R.id.id_area_building_change_hero_heroes));
		m_heroes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every new selection is handed to the subclass through setData.
				setData();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		m_cost = (GPriceView) vw.findViewById(R.id.id_area_building_change_hero_cost);
		m_calculate = (GButton) vw.findViewById(R.id.id_area_building_change_hero_calculate);
		registerClickListener(m_calculate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no button text and no click listener, the dialog only shows the estimate.
				showDialog(null, null);
			}
		});
	}
	public void showDialog(String strButton, IDialogBuilder.OnButtonClickListener ubc) {
		int cntAbilities = 0;
		// Abilities are counted over every hero in the union, not only the selected one.
		final List<HeroData> heroes = UnionModel.getInstance().getUnionData().getHeroes();
		for (HeroData hero : heroes) {
			 // This local list shadows the static ids array only inside the loop; the ids[1] and
			 // ids[0] used below refer to the static resource ids again.
			 List<Integer> ids = getListAbilities(hero);
			 cntAbilities += ids.size();
		}
		int cntParams = 0;
		// cntParams is the sum of every entry of every change array; for example, {{1,2},{0,1}}
		// gives 4.
		for (int[] params : m_mdlParameters.getChanges()) {
			for (int i = 0; i < params.length; i++) {
				cntParams += params[i];
			}
		}
		// Cost index 0 is charged per parameter point and index 1 per ability; with costs 10 and
		// 50, 4 points and 2 abilities give 4*10 + 2*50 = 140.
		int cost = cntParams * m_mdlRuanOperations.getCosts().get(0) + cntAbilities * m_mdlRuanOperations.getCosts().get(1);
		String message = MessageFormat.format(m_mdlStrings.getResource(ids[1]), cntAbilities, cntParams);
		message += "\n";
		message += cost + " " + m_mdlStrings.getResource(ids[0]);
		showDialog(getViewGroup().getContext(), m_mdlMobPictures.getResource(getActionData().pictureId), getActionData().name, message, strButton, ubc);
	}
	public void updateControls() {
		final List<HeroData> heroes = UnionModel.getInstance().getUnionData().getHeroes();
		// The heroes are copied because the adapter is given a List<ObjectData>, and Java generics
		// do not let a List<HeroData> stand in for it.
		final List<ObjectData> objects = new ArrayList<ObjectData>();
		for (ObjectData obj : heroes) {
			objects.add(obj);
		}
		SquareAdapter adapter = registerRemovable(new SquareAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPCPictures, objects, -1, -1));
		m_heroes.setAdapter(adapter);
		// Selecting only when the list is non-empty avoids an invalid position; an empty union
		// leaves nothing selected.
		if (objects.size() > 0) {
			m_heroes.setSelection(0);
		}
		m_heroes.invalidate();
	}
	/**
	 * Returns the hash codes of abilities whose SET_QUANTITY property is exactly 1; a missing
	 * property or any other value is skipped, and a null ability list gives an empty result.
	 * Callers here use only the size of the result.
	 */
	private List<Integer> getListAbilities(HeroData data) {
		List<Integer> ids = new ArrayList<Integer>();
		List<ObjectData> abilities = data.getAbilities();
		if (abilities != null) {
			for (ObjectData _ability : abilities) {
				Integer val = _ability.getProperty(ObjectProperty.SET_QUANTITY);
				if (val == null || val != 1) {
					continue;
				}
				ids.add(_ability.hashCode());
			}
		}
		return ids;
	}
	/**
	 * The calculate button is enabled when any hero has at least one qualifying ability or the
	 * parameters model reports a change; the loop stops at the first hero that qualifies.
	 */
	protected boolean toggleButtons() {
		boolean enabled = false;
		final List<HeroData> heroes = UnionModel.getInstance().getUnionData().getHeroes();
		for (int i = 0; i < heroes.size(); i++) {
			HeroData data = heroes.get(i);
			List<Integer> ids = getListAbilities(data);
			if (ids.size() > 0) {
				enabled = true;
				break;
			}
		}
		if (m_mdlParameters.isChanged()) {
			enabled = true;
		}
		m_calculate.setEnabled(enabled);
		return enabled;
	}
	/**
	 * Called on every hero selection so the subclass can fill its controls for the selected hero.
	 */
	protected abstract void setData();
}
