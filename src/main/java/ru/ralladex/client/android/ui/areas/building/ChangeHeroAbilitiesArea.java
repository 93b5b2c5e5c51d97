/*
 * Runs the first step of a building action, in which the player marks hero abilities. It loads the
 * heroes, their abilities, pictures, strings and parameters, then shows the selected hero's
 * abilities in a horizontal list with a description box. Hero and ability updates arrive through
 * the union and abilities listeners, and each of them calls checkRequestPictures. Picture ids are
 * requested, and the controls refreshed on the UI thread, only once every hero and its abilities
 * are initialized. A mark lives as the SET_QUANTITY property on each ability object; selecting the
 * same item twice toggles it, and failure or destroy clears it. The Next button hands every loaded
 * model to ChangeHeroCharacteristicsArea.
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
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.ArtefactsAdapter;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.AbilitiesModel;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.HeroParametersModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.RuanOperationsModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class ChangeHeroAbilitiesArea extends AbstractChangeHeroBaseArea {

	/*
	 * 
	 * ui
	 */
	/*
	 * 
	 * items
	 */
	private HorizontialListView m_skills = null;

	private GTextView m_description = null;

	/**
	 * Position of the last item selected in the skills list, or -1 for none. A selection at this
	 * same position counts as a repeat and toggles that ability's mark instead of only moving to
	 * it.
	 */
	private int m_last = -1;

	public ChangeHeroAbilitiesArea(BuildingModel.ActionData actionData,
			BuildingModel buildingModel, ISwitcher<BuildingActionArea> switcher) {
		super(actionData, buildingModel, switcher);
		// These models are created here and later passed on to the characteristics step, which
		// reuses them as they are.
		m_mdlPictures = createModelInstance(BigSizePicturesModel.class);
		m_mdlPCPictures = createModelInstance(PCPicturesModel.class);
		m_mdlMobPictures = createModelInstance(MobilePicturesModel.class);
		m_mdlParameters = new HeroParametersModel();
		m_mdlStrings = new StringsModel();
		registerListener(UnionModel.getInstance().getMdlDescription(),
				m_descListener);
		registerListeners();
		registerListener(UnionModel.getInstance().getMdlAbilities(),
				new AbilitiesModel.IAbilitiesModelListener() {

					@Override
					public void onUpdateFinish(AbilitiesModel model) {
					}

					@Override
					public void onFail(Throwable t) {
						// Releases the lock after a failed abilities update, so the area does not
						// stay locked.
						unlock();
					}

					@Override
					public void onAbilitiesChanged(HeroData hero) {
						// Any hero's abilities arriving may complete the set, so readiness is
						// checked again before picture ids are requested.
						checkRequestPictures();
					}
				});
		registerListener(UnionModel.getInstance(),
				new UnionModel.IUnionModelListener() {

					@Override
					public void onUpdateFinish(UnionModel model) {
						// Once union data is complete, a refresh of every hero and of its
						// abilities is started.
						updateHeroesData();
					}

					@Override
					public void onResourcesChanged() {
					}

					@Override
					public void onRemoveHero(int idHero) {
					}

					@Override
					public void onHeroUpdated(HeroData sourse) {
						checkRequestPictures();
					}

					@Override
					public void onHeroChanged(HeroData sourse, boolean update) {
					}

					@Override
					public void onGuildInOut(byte btInOut) {
					}

					@Override
					public void onGuildDisband() {
					}

					@Override
					public void onFail(Throwable t) {
						// On failure every pending mark is dropped from all heroes' abilities, and
						// the list is rebuilt with nothing checked. Heroes whose ability list is
						// still null are skipped.
						for (HeroData hero : UnionModel.getInstance()
								.getUnionData().getHeroes()) {
							List<ObjectData> abilities = hero.getAbilities();
							if (abilities != null) {
								for (ObjectData abi : abilities) {
									abi.removeProperty(ObjectProperty.SET_QUANTITY);
								}
							}
						}
						runOnUiThreadIfNot(new Runnable() {
							@Override
							public void run() {
								updateSkills();
							}
						});
					}

					@Override
					public void onAvailableBackpackChanged(int availableSize,
							int size) {
					}

					@Override
					public void onAddHero(int id) {
					}

					@Override
					public void onSuccess() {
					}

					@Override
					public void onUnionParameterChanged() {
					}

					@Override
					public void onSlotsChanged(int value, int additional) {
					}
				});
	}

	@Override
	public void requestData() {
		super.requestData();
		m_mdlParameters.update();
		// ids is an inherited array of string resource ids, requested together. The mobile picture
		// is the single icon of this action.
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
		m_mdlMobPictures.request(new int[] { getActionData().pictureId });
		m_mdlMobPictures.update();
		// If union data is not ready yet, the union listener's onUpdateFinish starts the same hero
		// refresh later.
		if (UnionModel.getInstance().isDataReady()) {
			updateHeroesData();
		}
	}

	private void updateHeroesData() {
		for (HeroData hero : UnionModel.getInstance().getUnionData()
				.getHeroes()) {
			// The results of both refreshes come back through onHeroUpdated and
			// onAbilitiesChanged, which check readiness again.
			UnionModel.getInstance().updateHero(hero.getId(), false);
			UnionModel.getInstance().getMdlAbilities()
					.update(hero.getId(), false);
		}
		// Also called directly, so heroes that are already initialized get their pictures
		// requested without waiting for a callback.
		checkRequestPictures();
	}

	private void checkRequestPictures() {
		if (heroesIsReady()) {
			requestPictures();
		}
	}

	public boolean heroesIsReady() {
		// Starts true, so an empty hero list counts as ready. The first hero lacking either its
		// own data or its abilities ends the scan with false.
		boolean request = true;
		for (HeroData hero : UnionModel.getInstance().getUnionData()
				.getHeroes()) {
			if (!(hero.initialized() && hero.abilitiesInitialized())) {
				request = false;
				break;
			}
		}
		return request;
	}

	private void requestPictures() {
		// idsPC collects each hero's own picture. ids collects the picture of every ability of
		// every hero, so the abilities of all heroes are covered by one request. Repeated ids are
		// passed as they are.
		List<Integer> idsPC = new ArrayList<Integer>();
		List<Integer> ids = new ArrayList<Integer>();
		List<HeroData> heroes = UnionModel.getInstance().getUnionData()
				.getHeroes();
		for (HeroData hero : heroes) {
			idsPC.add(hero.getPictureId());
			for (ObjectData item : hero.getAbilities()) {
				ids.add(item.getPictureId());
			}
		}
		m_mdlPCPictures.request(idsPC);
		m_mdlPCPictures.update();
		m_mdlPictures.request(ids);
		m_mdlPictures.update();
		// Controls are refreshed from here only if they already exist and both picture sets are
		// loaded.
		if (isControlsInitialized() && m_mdlPCPictures.isDataReady()
				&& m_mdlPictures.isDataReady()) {
			runOnUiThreadIfNot(new Runnable() {
				@Override
				public void run() {
					updateControls();
				}
			});
		}
	}

	@Override
	public boolean isDataReady() {
		// heroesIsReady is evaluated first, and it scans all heroes again on each call.
		return heroesIsReady() && m_mdlPictures.isDataReady()
				&& m_mdlPCPictures.isDataReady() && m_mdlStrings.isDataReady()
				&& m_mdlMobPictures.isDataReady()
				&& m_mdlParameters.isDataReady() && super.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		ViewGroup layout = getViewGroup();
		m_skills = registerRemovable((HorizontialListView) layout
				.findViewById(R.id.id_area_building_change_abilities_main_items_scroll_items));
		m_skills.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// With a null view nothing is marked, and only the description is refreshed.
				if (view != null) {
					((GArtefactView) view).select();
					// A first selection of an item only moves m_last, and selecting the same
					// position again toggles its mark. For example, selections at 2, 2, 2 leave
					// the item unmarked, then marked, then unmarked.
					if (m_last == position) {
						setCheckUncheck(view, position);
					} else {
						m_last = position;
					}
				}
				setInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		m_description = (GTextView) layout
				.findViewById(R.id.id_area_building_change_abilities_description);
		// Three visible lines plus a scrolling movement method let long descriptions scroll inside
		// a fixed box. setDescription scrolls back to the top for each new text.
		m_description.setLines(3);
		m_description.setMovementMethod(new ScrollingMovementMethod());
		registerClickListener(
				(Button) layout
						.findViewById(R.id.id_area_building_change_abilities_next),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The next step receives this area's data, building model, switcher and
						// all five loaded models, so they need not be loaded again.
						lock();
						new ChangeHeroCharacteristicsArea(data,
								model, m_mdlPictures, m_mdlPCPictures,
								m_mdlMobPictures, m_mdlParameters, m_mdlStrings,
								switcher).init();
					}
				});
	}

	protected void setCheckUncheck(View v, int location) {
		HeroData hero = ((HeroData) m_heroes.getSelectedItem());
		// location is the list position, used directly as an index into the selected hero's
		// abilities, which is the same list the adapter was built from.
		ObjectData item = hero.getAbilities().get(location);
		GArtefactView view = ((GArtefactView) v);
		if (item != null
				&& view.getIdentifier() == item.getId()) {
			Integer current = item
					.getProperty(ObjectProperty.SET_QUANTITY);
			// A mark is 0 or 1. A missing or zero SET_QUANTITY becomes 1, and any value of 1 or
			// more becomes 0.
			Integer newValue = current != null && current >= 1 ? 0 : 1;
			item.setProperty(ObjectProperty.SET_QUANTITY,
					newValue);
			if (view != null) {
				view.check(newValue > 0);
				view.setValue(newValue);
			}
			// Button state is worked out by the base class and recomputed after every change of a
			// mark.
			toggleButtons();
		}
	}

	@Override
	public void onDestroy() {
		// Marks are stored on the hero data held by the UnionModel singleton, so they are removed
		// from every hero's abilities before the area goes away.
		for (HeroData hero : UnionModel.getInstance().getUnionData()
				.getHeroes()) {
			List<ObjectData> abilities = hero.getAbilities();
			if (abilities != null) {
				for (ObjectData abi : abilities) {
					abi.removeProperty(ObjectProperty.SET_QUANTITY);
				}
			}
		}
		m_descListener = null;
		super.onDestroy();
	}

	@Override
	public void updateControls() {
		super.updateControls();
		updateSkills();
		// This step shows the second entry of the operation costs, while the characteristics step
		// shows the first.
		m_cost.setText(Integer.toString((m_mdlRuanOperations.getCosts()
				.get(1))));
		toggleButtons();
		// The lock is released only after the full refresh.
		unlock();
	}

	private void updateSkills() {
		HeroData hero = (HeroData) m_heroes.getSelectedItem();
		List<ObjectData> abilities = hero.getAbilities();
		ArtefactsAdapter skillsAdapter = (ArtefactsAdapter) m_skills
				.getAdapter();
		if (skillsAdapter != null) {
			skillsAdapter.destroy();
		}
		skillsAdapter = new ArtefactsAdapter(
				getViewGroup().getContext(), new GSelectImageGroup(), 0,
				m_mdlPictures, abilities);
		m_skills.setAdapter(skillsAdapter);
		if (abilities.size() > 0) {
			// (a refresh's own selection at 0 toggled the first ability's mark while m_last was 0)
			m_last = -1;
			m_skills.setSelection(0);
			// m_last then records position 0, so a further selection of the first ability counts
			// as a repeat and toggles its mark.
			m_last = 0;
		} else {
			// With no abilities nothing is selected, so setInfo clears the description.
			setInfo();
		}
	}

	protected void setInfo() {
		ObjectData item = (ObjectData) m_skills.getSelectedItem();
		if (item == null) {
			m_description.setText("");
		} else {
			setDescription();
		}
	}

	private void setDescription() {
		ObjectData item = null;
		if (m_skills != null) {
			item = (ObjectData) m_skills
					.getSelectedItem();
		}
		if (item == null) {
			m_description.setText("");
		} else {
			String description = item
					.getProperty(ObjectProperty.DESCRIPTION);
			// A missing description is requested with type 0, and the box is left unchanged.
			// m_descListener stores the reply on the item and calls setInfo again, which then
			// takes the else branch.
			if (description == null) {
				UnionModel.getInstance().getMdlDescription()
						.update((byte) 0, item.getId());
			} else {
				m_description.scrollTo(0, 0);
				m_description
						.setText(description);
			}
		}
	}

	/*****************************************************************************/
	/** Listeners ************************************************************/
	/*****************************************************************************/

	private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener() {

		@Override
		public void onUpdateFinish(DescriptionModel model) {
		}

		@Override
		public void onOnGetDescription(byte nType, int nIdDescription,
				String sDescription) {
			// Only type 0 replies for the ability that is still selected are used. A reply for an
			// ability the user has moved away from is dropped rather than stored, so it is
			// requested again when that ability is next shown.
			if (nType == 0) {
				ObjectData item = m_skills != null ? (ObjectData) m_skills
						.getSelectedItem() : null;
				if (item != null && item.getId() == nIdDescription) {
					item.setProperty(ObjectProperty.DESCRIPTION,
							sDescription);
					runOnUiThreadIfNot(new Runnable() {
						@Override
						public void run() {
							setInfo();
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

	/*****************************************************************************/
	/** End Listeners ************************************************************/
	/*****************************************************************************/

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_change_abilities;
	}

	/*****************************************************************************/
	/** Listeners ************************************************************/
	/*****************************************************************************/

	@Override
	public void onUpdateFinish(RuanOperationsModel model) {
	}

	@Override
	public void onFail(Throwable t) {
		unlock();
	}

	@Override
	protected void onUpdateFinishUnionModel() {
	}

	@Override
	protected void onHeroChangedUnionModel() {
	}

	@Override
	protected void setData() {
		// Reloading for the selected hero rebuilds the abilities list and resets the selection to
		// its first ability.
		updateSkills();
	}
}
