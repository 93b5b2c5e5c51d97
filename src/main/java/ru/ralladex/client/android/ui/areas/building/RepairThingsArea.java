/*
 * Shows the building's repairable artefacts in a horizontal list, lets the player mark some of
 * them and sends the marked ids to the repair model. The SET_QUANTITY property on each ObjectData
 * is the shared selection state: clicks, the select and clear buttons, the trolley summary and the
 * repair request all read or write it, and toggleButtons derives the button states from it.
 * Loading runs in order: the constructor asks for strings, requestData updates the repair model,
 * and onUpdateFinish then requests pictures and rebuilds the controls on the UI thread. A long
 * press asks the description model for text and locks the area until the description listener
 * answers or fails.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.ArtefactsAdapter;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.RepairThingsModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.StringUtils;

public class RepairThingsArea extends BuildingActionArea implements
		IDataModelListener<RepairThingsModel> {
	/**
	 * Holds the action picture and one picture per artefact, requested in onUpdateFinish and read
	 * by trolley and showDialog.
	 */
	private MobilePicturesModel m_mdlPictures = createModelInstance(MobilePicturesModel.class);
	private RepairThingsModel m_mdlRepair;
	private StringsModel m_mdlStrings = new StringsModel();

	private HorizontialListView m_things = null;
	private GPriceView m_battles = null;
	private GTextView m_name = null;
	private GPriceView m_cost = null;
	private GPriceView m_ore = null;
	private GPriceView m_wood = null;
	private Button m_btnSelect = null;
	private CheckBox m_btnClear = null;
	private Button m_btnTrolley = null;
	private GButton m_btnRepair = null;

	/**
	 * String resource ids: trolley uses the first three as labels for the cost, ore and wood
	 * totals, in that order, and the fourth as a MessageFormat pattern that receives the marked
	 * count.
	 */
	private int[] ids = new int[] { 12, 13, 14, 15 };

	/**
	 * Unlocks the area after each description or failure, pairing with the lock taken in the
	 * long-press handler.
	 */
	private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener() {
		public void onUpdateFinish(DescriptionModel dataModel) {
		}

		public void onOnGetDescription(byte typeId, int id, String description) {
			// only artefact repair descriptions are handled here
			if (typeId != 1)
				return;

			// When the id matches no artefact in the repair list, no dialog appears, but the
			// unlock below still runs.
			ObjectData odArtefact = m_mdlRepair.getArtefact(id);
			if (odArtefact != null) {
				showDialog(odArtefact, description);
			}

			unlock();
		}

		public void onFail(Throwable throwable) {
			unlock();
		}
	};

	public RepairThingsArea(BuildingModel.ActionData actionData, BuildingModel buildingModel,
			ISwitcher<BuildingActionArea> switcherAreas) {
		super(actionData, buildingModel, switcherAreas);

		// The repair model reports to this area through onUpdateFinish and onFail; the returned
		// instance is kept for later calls.
		m_mdlRepair = registerListener(new RepairThingsModel(buildingModel),
				this);
		registerListener(UnionModel.getInstance().getMdlDescription(),
				m_descListener);

		// Strings are requested at construction, while the repair model waits for requestData;
		// isDataReady needs all three models loaded.
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
	}

	public void requestData() {
		m_mdlRepair.update();
	}

	public boolean isDataReady() {
		return m_mdlPictures.isDataReady() && m_mdlRepair.isDataReady()
				&& m_mdlStrings.isDataReady();
	}

	public void initializeControls() {
		super.initializeControls();

		ViewGroup vg = getViewGroup();
		m_things = (HorizontialListView) vg
				.findViewById(R.id.id_area_building_repairthings_scroll_things);
		// Selecting an item only highlights its view and refreshes the info panel; marking for
		// repair happens on click.
		m_things.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null) {
					GArtefactView av = (GArtefactView) view;
					av.select();
				}
				setInfo();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// A click toggles the mark, but setCheckUncheck ignores it unless the clicked view belongs
		// to the selected item.
		m_things.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null) {
					setCheckUncheck(view);
				}
			}
		});

		m_things.setOnItemLongClickListener(new HorizontialListView.OnItemLongClickListener() {
			public void onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ObjectData data = (ObjectData) parent
						.getItemAtPosition(position);
				// The request is keyed by the artefact id, and the area stays locked until
				// m_descListener receives the answer or a failure.
				UnionModel.getInstance().getMdlDescription()
						.update((byte) 1, data.getId());

				RepairThingsArea.this.lock();
			}
		});

		m_battles = (GPriceView) vg
				.findViewById(R.id.id_area_building_repairthings_battles);
		m_name = (GTextView) vg
				.findViewById(R.id.id_area_building_repairthings_name);

		m_cost = (GPriceView) vg
				.findViewById(R.id.id_area_building_repairthings_cost);
		m_ore = (GPriceView) vg
				.findViewById(R.id.id_area_building_repairthings_ore);
		m_wood = (GPriceView) vg
				.findViewById(R.id.id_area_building_repairthings_wood);

		m_btnSelect = (GButton) vg
				.findViewById(R.id.id_area_building_repairthings_select);
		// Passing null makes setCheckUncheck toggle the currently selected item.
		registerClickListener(m_btnSelect, new View.OnClickListener() {
			public void onClick(View v) {
				setCheckUncheck(null);
			}
		});

		m_btnClear = (CheckBox) vg
				.findViewById(R.id.id_area_building_repairthings_clear);
		registerClickListener(m_btnClear, new View.OnClickListener() {
			public void onClick(View v) {
				// The box is flipped here, but selectUnselectAll ends in toggleButtons, which sets
				// it again from the data, so it ends up checked only when nothing is marked.
				m_btnClear.setChecked(!m_btnClear.isChecked());
				selectUnselectAll();
			}
		});

		m_btnTrolley = (GButton) vg
				.findViewById(R.id.id_area_building_repairthings_trolley);
		registerClickListener(m_btnTrolley, new View.OnClickListener() {
			public void onClick(View v) {
				trolley();
			}
		});

		m_btnRepair = (GButton) vg
				.findViewById(R.id.id_area_building_repairthings_action);
		registerClickListener(m_btnRepair, new View.OnClickListener() {
			public void onClick(View v) {
				// Both onFail and updateControls release this lock.
				lock();

				List<Integer> ctl = new ArrayList<Integer>();

				// Only ids are sent, one per artefact with a positive SET_QUANTITY; the quantity
				// value itself is not passed on.
				for (ObjectData objectData : m_mdlRepair.getArtefacts()) {
					Integer quantity = objectData
							.getProperty(ObjectProperty.SET_QUANTITY);

					if (quantity != null && quantity > 0) {
						ctl.add(objectData.getId());
					}
				}

				m_mdlRepair.repair(ctl);
			}
		});
	}

	/**
	 * If any artefact is marked, all become unmarked; otherwise all become marked. Example:
	 * quantities 0, 1, 0 all turn to 0, while 0, 0, 0 all turn to 1.
	 */
	protected void selectUnselectAll() {
		boolean select = true;

		for (ObjectData objectData : m_mdlRepair.getArtefacts()) {
			Integer quantity = objectData
					.getProperty(ObjectProperty.SET_QUANTITY);
			if (quantity != null && quantity > 0) {
				select = false;
				break;
			}
		}

		for (ObjectData objectData : m_mdlRepair.getArtefacts()) {
			objectData.setProperty(ObjectProperty.SET_QUANTITY, select ? 1 : 0);
		}

		// Only the views currently present as children are updated here; the data loop above
		// covers every artefact.
		for (int i = 0; i < m_things.getChildCount(); i++) {
			GArtefactView av = (GArtefactView) m_things.getChildAt(i);

			av.setValue(select ? 1 : 0);
			av.check(select);
		}

		toggleButtons();
	}

	private void toggleButtons() {
		// Set to true as soon as one artefact has a positive SET_QUANTITY; repair and trolley are
		// enabled only then.
		boolean all = false;

		for (ObjectData objectData : m_mdlRepair.getArtefacts()) {
			Integer quantity = objectData
					.getProperty(ObjectProperty.SET_QUANTITY);

			if (quantity != null && quantity > 0) {
				all = true;
				break;
			}
		}

		m_btnTrolley.setEnabled(all);
		m_btnRepair.setEnabled(all);

		m_btnClear.setChecked(!all);

		// The select button shows the unselect background only when the selected view is checked.
		GArtefactView currentView = (GArtefactView) m_things.getSelectedView();
		m_btnSelect
				.setBackgroundResource(currentView != null
						&& currentView.isChecked() ? R.drawable.button_unselect_item_selector
						: R.drawable.button_select_item_selector);
	}

	/**
	 * Sums the repair cost, ore and wood of the marked artefacts into ia[0..2] and shows them with
	 * the count in a message. Example: two marked items with costs 10 and 5, ore 2 and 0 and wood
	 * 1 and 3 give totals 15, 2 and 4 with a count of 2.
	 */
	private void trolley() {
		StringBuffer sb = new StringBuffer();
		int count = 0;
		int[] ia = new int[3];

		for (ObjectData objectData : m_mdlRepair.getArtefacts()) {
			Integer q = objectData
					.getProperty(ObjectProperty.SET_QUANTITY);
			if (q != null && q > 0) {
				ia[0] += objectData
						.getProperty(ObjectProperty.REPAIR_COST);
				ia[1] += objectData
						.getProperty(ObjectProperty.REPAIR_ORE);
				ia[2] += objectData
						.getProperty(ObjectProperty.REPAIR_WOOD);
				count++;
			}
		}

		sb.append(MessageFormat.format(m_mdlStrings.getResource(ids[3]), count));

		for (int i = 0; i < ia.length; i++) {
			sb.append("\r\n");
			sb.append(m_mdlStrings.getResource(ids[i]) + ia[i]);
		}

		int pictureId = getActionData().pictureId;
		Bitmap dialogImage = null;
		// A pictureId of zero or less means the dialog is shown without an image.
		if (pictureId > 0) {
			dialogImage = m_mdlPictures.getResource(pictureId);
		}
		showMessage(getViewGroup().getContext(), dialogImage,
				getActionData().name, sb.toString(), 0);
	}

	/**
	 * Rebuilds the list with a new adapter over the current artefacts, then refreshes the info
	 * panel, releases the lock and recomputes the buttons.
	 */
	public void updateControls() {
		m_things.removeAllViewsInLayout();

		GSelectImageGroup vig = new GSelectImageGroup();
		ArtefactsAdapter adapter = new ArtefactsAdapter(getViewGroup()
				.getContext(), vig, R.drawable.anf0102, m_mdlPictures,
				m_mdlRepair.getArtefacts());
		m_things.setAdapter(adapter);
		// An empty list keeps no selection, so setInfo blanks the panel.
		if (m_mdlRepair.getArtefacts().size() > 0) {
			m_things.setSelection(0);
		}

		setInfo();
		unlock();
		toggleButtons();
	}

	/**
	 * view is null when called from the select button; the currently selected view is used then.
	 * Nothing changes for a view of another item.
	 */
	protected void setCheckUncheck(View view) {
		ObjectData selectData = (ObjectData) m_things.getSelectedItem();

		GArtefactView av = (GArtefactView) view;
		if (view == null) {
			av = (GArtefactView) m_things.getSelectedView();
		}

		// Returns when nothing is selected or when the given view shows a different artefact than
		// the selected item.
		if (selectData == null || (av != null && av.getIdentifier() != selectData.getId())) {
			return;
		}

		Integer quantity = selectData
				.getProperty(ObjectProperty.SET_QUANTITY);
		// Toggles between 0 and 1: a missing or zero quantity becomes 1, and any positive quantity
		// becomes 0.
		if (quantity == null || quantity < 1) {
			quantity = 1;
		} else {
			quantity = 0;
		}

		selectData.setProperty(ObjectProperty.SET_QUANTITY, quantity);

		if (av != null) {
			av.check(quantity > 0);
			av.setValue(quantity);
		}

		toggleButtons();
	}

	/**
	 * Fills the info panel from the selected artefact, or blanks every field when none is
	 * selected; PRICE is shown as a plain integer, while the repair values go through
	 * StringUtils.number.
	 */
	private void setInfo() {
		ObjectData selectData = (ObjectData) m_things.getSelectedItem();
		if (selectData != null) {
			m_battles.setText(Integer.toString(selectData
					.getProperty(ObjectProperty.PRICE)));
			m_name.setText(selectData.getName());
			m_cost.setText(StringUtils.number(selectData
					.getProperty(ObjectProperty.REPAIR_COST)));
			m_ore.setText(StringUtils.number(selectData
					.getProperty(ObjectProperty.REPAIR_ORE)));
			m_wood.setText(StringUtils.number(selectData
					.getProperty(ObjectProperty.REPAIR_WOOD)));
		} else {
			m_battles.setText("");
			m_name.setText("");
			m_cost.setText("");
			m_ore.setText("");
			m_wood.setText("");
		}

		toggleButtons();
	}

	protected int getLayoutResorce() {
		return R.layout.area_building_repair_things;
	}

	/**
	 * Collects the action picture when its id is positive, then one picture per artefact, before
	 * rebuilding the controls.
	 */
	public void onUpdateFinish(RepairThingsModel dataModel) {
		List<Integer> pictureIds = new ArrayList<Integer>();
		List<ObjectData> things = m_mdlRepair.getArtefacts();

		if (getActionData().pictureId > 0) {
			pictureIds.add(getActionData().pictureId);
		}

		for (ObjectData odThing : things) {
			pictureIds.add(odThing.getPictureId());
		}

		m_mdlPictures.request(pictureIds);
		m_mdlPictures.update();

		// The views exist only after initializeControls, so the rebuild is skipped before then;
		// runOnUiThreadIfNot moves it onto the UI thread.
		if (m_things != null) {
			runOnUiThreadIfNot(new Runnable() {
				public void run() {
					updateControls();
				}
			});
		}
	}

	public void onFail(Throwable throwable) {
		unlock();
	}

	private void showDialog(ObjectData odArtefact, String message) {
		int pictureId = odArtefact.getPictureId();
		Bitmap dialogImage = null;
		if (pictureId > 0) {
			dialogImage = m_mdlPictures.getResource(pictureId);
		}
		String title = null;
		// Splits at the first CRLF, so "Sword\r\nText" gives the title "Sword" and the body
		// "Text"; with no CRLF, or one at index 0, the title stays null and the whole text becomes
		// the body.
		int index = message.indexOf("\r\n");
		if (index > 0) {
			title = message.substring(0, index);
			message = message.substring(index + "\r\n".length());
		}

		showMessage(getViewGroup().getContext(), dialogImage, title, message, 0);
	}
}
