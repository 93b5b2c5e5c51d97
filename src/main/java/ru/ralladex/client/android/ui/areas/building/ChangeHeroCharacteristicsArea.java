/*
 * Runs the second step of the hero change action: four characteristic spinners for the selected
 * hero, whose points can be taken away and turned into free points. Pending changes are int arrays
 * held in the HeroParametersModel passed in from ChangeHeroAbilitiesArea, one array per hero
 * position and one entry per characteristic. Spinner changes write into that array, setFree and
 * setCharacteristics read it back, and Commit sends the whole change list to UnionModel after a
 * confirmation dialog. When a hero at positions 0 to 3 changes, its pending array is replaced with
 * zeros.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.BigSizePicturesModel;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.ObjectsAdapter;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.HeroParametersModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.RuanOperationsModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class ChangeHeroCharacteristicsArea extends AbstractChangeHeroBaseArea {

	/**
	 * One spinner per characteristic: strength, dexterity, intellect, endurance. Each index
	 * matches s_parameters and s_properties in HeroParametersModel and is stored as that spinner's
	 * tag.
	 */
	private GSpinner[] m_parameters = new GSpinner[4];
	private GTextView m_free;
	private Button m_commit;

	public ChangeHeroCharacteristicsArea(BuildingModel.ActionData actionData,
			BuildingModel buildingModel, BigSizePicturesModel mdlPictures,
			PCPicturesModel mdlPCPictures, MobilePicturesModel mdlMobPictres,
			HeroParametersModel mdlParameters, StringsModel mdlStrings,
			ISwitcher<BuildingActionArea> switcher) {
		super(actionData, buildingModel, switcher);
		// The models are taken as passed, so their loaded data and pending changes carry over from
		// the abilities step.
		m_mdlPictures = mdlPictures;
		m_mdlPCPictures = mdlPCPictures;
		m_mdlMobPictures = mdlMobPictres;
		m_mdlParameters = mdlParameters;
		m_mdlStrings = mdlStrings;
		registerListeners();
		registerListener(UnionModel.getInstance(),
				new UnionModel.IUnionModelListener() {

					@Override
					public void onUpdateFinish(UnionModel model) {
					}

					@Override
					public void onUnionParameterChanged() {
					}

					@Override
					public void onSuccess() {
					}

					@Override
					public void onSlotsChanged(int value, int additional) {
					}

					@Override
					public void onResourcesChanged() {
					}

					@Override
					public void onRemoveHero(int id) {
						// All controls are refreshed when a hero is removed, but only if they have
						// been created.
						if (isControlsInitialized()) {
							runOnUiThreadIfNot(new Runnable() {
								@Override
								public void run() {
									updateControls();
								}
							});
						}
					}

					@Override
					public void onHeroUpdated(HeroData sourse) {
						// An updated hero is handled exactly like a changed one.
						onHeroChanged(sourse, false);
					}

					@Override
					public void onHeroChanged(HeroData sourse, boolean update) {
						final HeroData current = (HeroData) m_heroes
								.getSelectedItem();
						final HeroData finalHero = sourse;
						int indexOf = UnionModel.getInstance().getUnionData()
								.getHeroes().indexOf(sourse);
						// Only positions 0 to 3 are reset here. The hero's pending changes become
						// zeros because they are differences from its previous values.
						if (indexOf > -1 && indexOf < 4) {
							m_mdlParameters.set(indexOf, new int[4]);
						}
						if (isControlsInitialized()) {
							runOnUiThreadIfNot(new Runnable() {

								@Override
								public void run() {
									// current is read before the UI post. If the changed hero is
									// still the one shown, its spinners are reloaded; otherwise
									// only the button state is updated.
									if (current.getId() == finalHero.getId()) {
										setData();
									} else {
										toggleButtons();
									}
								}
							});
						}
					}

					@Override
					public void onGuildInOut(byte btInOut) {
					}

					@Override
					public void onGuildDisband() {
					}

					@Override
					public void onFail(Throwable t) {
					}

					@Override
					public void onAvailableBackpackChanged(int availableSize,
							int size) {
					}

					@Override
					public void onAddHero(int id) {
					}
				});
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		ViewGroup layout = getViewGroup();
		((GTextView) layout
				.findViewById(R.id.id_area_building_change_characteristics_strength_label))
				.setText(m_mdlParameters
						.getResource(HeroParametersModel.s_parameters[0]));
		m_parameters[0] = registerRemovable((GSpinner) layout
				.findViewById(R.id.id_area_building_change_characteristics_strength_value));
		m_parameters[0].setTag(0);
		((GTextView) layout
				.findViewById(R.id.id_area_building_change_characteristics_dexterity_label))
				.setText(m_mdlParameters
						.getResource(HeroParametersModel.s_parameters[1]));
		m_parameters[1] = registerRemovable((GSpinner) layout
				.findViewById(R.id.id_area_building_change_characteristics_dexterity_value));
		m_parameters[1].setTag(1);
		((GTextView) layout
				.findViewById(R.id.id_area_building_change_characteristics_intellect_label))
				.setText(m_mdlParameters
						.getResource(HeroParametersModel.s_parameters[2]));
		m_parameters[2] = registerRemovable((GSpinner) layout
				.findViewById(R.id.id_area_building_change_characteristics_intellect_value));
		m_parameters[2].setTag(2);
		((GTextView) layout
				.findViewById(R.id.id_area_building_change_characteristics_endurance_label))
				.setText(m_mdlParameters
						.getResource(HeroParametersModel.s_parameters[3]));
		m_parameters[3] = registerRemovable((GSpinner) layout
				.findViewById(R.id.id_area_building_change_characteristics_endurance_value));
		m_parameters[3].setTag(3);
		((GTextView) layout
				.findViewById(R.id.id_area_building_change_characteristics_free_label))
				.setText(m_mdlParameters
						.getResource(HeroParametersModel.s_parameters[4]));
		for (int i = 0; i < 4; i++) {
			m_parameters[i]
					.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {
						@Override
						public void onNumberChanged(GSpinner numberSpinner) {
							HeroData hero = (HeroData) m_heroes
									.getSelectedItem();
							int pos = m_heroes.getSelectedItemPosition();
							// The tag set above gives this spinner's characteristic index.
							int ind = (Integer) numberSpinner.getTag();
							int[] change = m_mdlParameters.getChanges().get(pos);
							// Without a change array for this hero position, nothing is recorded
							// and the labels stay as they are.
							if (change != null) {
								Integer value = ((Integer) hero
										.getProperty(HeroParametersModel.s_properties[ind]));
								if (value != null) {
									// The change is the number of points taken from the
									// characteristic. For example, strength 10 with the spinner at
									// 7 stores 3.
									change[ind] = value
											- numberSpinner.getValue();
								}
								setFree();
								toggleButtons();
							}
						}
					});
		}
		m_free = (GTextView) layout
				.findViewById(R.id.id_area_building_change_characteristics_free_value);
		registerClickListener(
				(Button) layout
						.findViewById(R.id.id_area_building_change_characteristics_prev),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switcher.previous();
					}
				});
		m_commit = (Button) layout
				.findViewById(R.id.id_area_building_change_characteristics_commit);
		registerClickListener(m_commit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation text is the third entry of the inherited ids array. The change
				// list is sent only after the player confirms, with the area locked first.
				showDialog(m_mdlStrings.getResource(ids[2]),
						new IDialogBuilder.OnButtonClickListener() {
							@Override
							public void onClick() {
								lock();
								UnionModel.getInstance().changeParameters(
										m_mdlParameters.getChanges());
							}
						});
			}
		});
	}

	@Override
	protected boolean toggleButtons() {
		boolean enabled = super.toggleButtons();
		// Commit takes the same enabled state that the base class computes for its own buttons.
		m_commit.setEnabled(enabled);
		return enabled;
	}

	protected void setFree() {
		// Free points are the hero's unassigned points plus the sum of all pending changes. For
		// example, 2 to assign with changes {3, 0, 1, 0} shows 6; a missing array adds 0.
		int free = 0;
		HeroData hero = (HeroData) m_heroes
				.getSelectedItem();
		int[] change = m_mdlParameters.getChanges().get(
				m_heroes.getSelectedItemPosition());
		if (change != null) {
			for (int i = 0; i < change.length; i++) {
				free += change[i];
			}
		}
		m_free.setText(Integer
				.toString(hero
						.getProperty(ObjectProperty.CHARACTERISTICS_TO_ASSIGN)
						+ free));
	}

	@Override
	public void updateControls() {
		super.updateControls();
		int current = m_mdlParameters.getCurrent();
		ObjectsAdapter adapter = (ObjectsAdapter) m_heroes.getAdapter();
		// The hero position saved in the model is restored only when it falls within the adapter's
		// count. For example, a saved 2 is applied with three heroes and ignored with two.
		if (adapter.getCount() > 0 && current < adapter.getCount()) {
			m_heroes.setSelection(current);
		}
		// This step shows the first entry of the operation costs.
		m_cost.setText(Integer.toString((m_mdlRuanOperations.getCosts()
				.get(0))));
		toggleButtons();
	}

	@Override
	public void setData() {
		setCharacteristics();
	}

	private void setCharacteristics() {
		HeroData hero = (HeroData) m_heroes
				.getSelectedItem();
		int pos = m_heroes.getSelectedItemPosition();
		int[] change = m_mdlParameters.getChanges().get(pos);
		int free = 0;
		for (int i = 0; i < m_parameters.length; i++) {
			Integer value = ((Integer) hero
					.getProperty(HeroParametersModel.s_properties[i]));
			if (value != null) {
				// A spinner ranges from 0 up to the hero's current value, so points can be taken
				// away but never added. Its shown value subtracts the pending change.
				m_parameters[i].setMinMax(0, value);
				m_parameters[i].setValue(value - (change == null ? 0 : change[i]));
				// Unlike setFree, only characteristics whose property is present add their change
				// to the free count.
				free += (change == null ? 0 : change[i]);
			}
		}

		m_free.setText(Integer
				.toString(hero
						.getProperty(ObjectProperty.CHARACTERISTICS_TO_ASSIGN)
						+ free));
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_change_characteristics;
	}

	@Override
	public void onUpdateFinish(RuanOperationsModel model) {
	}

	@Override
	public void onFail(Throwable t) {
		unlock();
	}

	@Override
	protected void onHeroChangedUnionModel() {
	}

	@Override
	protected void onUpdateFinishUnionModel() {
	}

	@Override
	public void onDestroy() {
		// The selected hero position is saved in the model before teardown, so a later
		// updateControls on the same model selects that hero again.
		m_mdlParameters.setCurrent(m_heroes.getSelectedItemPosition());
		super.onDestroy();
	}
}
