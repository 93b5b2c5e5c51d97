/*
 * Drives a supercrafting model from optional prev, next, calculate and create buttons, with
 * results coming back through onSuccess and onFail. registerModels supplies the models, and it
 * must run before the buttons are clicked or toggled, since every handler reads them. A result in
 * create mode opens a dialog whose button confirms the creation, and cancelling any result dialog
 * clears the pending create. A description listener that removes itself after one response either
 * fills in the described object's text or shows another item's description in a message box.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.AbstractAdapterItem;
import ru.ralladex.client.android.view.GFightCharactericticsTable;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.SupercraftingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public abstract class AbstractSupercraftingArea extends BuildingActionArea implements SupercraftingModel.ISupercraftingModelListener {
	protected SupercraftingModel m_mdlSupercrafting;
	protected MobilePicturesModel m_mdlPictures;
	protected StringsModel m_mdlStrings;
	protected GTextView m_description = null;
	protected Button m_btnPrev = null;
	protected Button m_btnNext = null;
	protected Button m_btnCalculate = null;
	protected Button m_btnCreate = null;
	/**
	 * Expects the group's selected view to be a GSelectImage wrapping an AbstractAdapterItem, and
	 * returns that item's data object.
	 */
	protected ObjectData getObject(GSelectImageGroup control) {
		GSelectImage sel = (GSelectImage) control.getSelectedView();
		AbstractAdapterItem item = (AbstractAdapterItem) sel.getView();
		return item.getData();
	}
	public AbstractSupercraftingArea(BuildingModel.ActionData action, BuildingModel building,
			ISwitcher<BuildingActionArea> switcher) {
		super(action, building, switcher);
	}
	public void registerModels(MobilePicturesModel mdlPictures, SupercraftingModel mdlSupercrafting, StringsModel mdlStrings) {
		m_mdlSupercrafting = mdlSupercrafting;
		m_mdlPictures = mdlPictures;
		m_mdlStrings = mdlStrings;
		m_mdlPictures.initialize();
	}
	public void initializeControls() {
		super.initializeControls();
		final ViewGroup v = getViewGroup();
		m_description = (GTextView) v.findViewById(R.id.id_area_building_supercrafting_description);
		// Each control is optional: if the layout lacks it, the field stays null and no handler is
		// registered, which is why toggleButtons checks for null.
		if (m_description != null) {
			m_description.setMovementMethod(new ScrollingMovementMethod());
		}
		m_btnPrev = (Button) v.findViewById(R.id.id_area_building_supercrafting_prev);
		if (m_btnPrev != null) {
			registerClickListener(m_btnPrev, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prev();
				}
			});
		}
		m_btnNext = (Button) v.findViewById(R.id.id_area_building_supercrafting_next);
		if (m_btnNext != null) {
			registerClickListener(m_btnNext, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lock();
					next();
				}
			});
		}
		m_btnCalculate = (Button) v.findViewById(R.id.id_area_building_supercrafting_calculate);
		if (m_btnCalculate != null) {
			registerClickListener(m_btnCalculate, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lock();
					// The calculate and create buttons differ only in the flag passed to
					// calculate; the result arrives in onSuccess or onFail, and both release the
					// lock.
					m_mdlSupercrafting.calculate(false);
				}
			});
		}
		m_btnCreate = (Button) v.findViewById(R.id.id_area_building_supercrafting_create);
		if (m_btnCreate != null) {
			registerClickListener(m_btnCreate, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lock();
					m_mdlSupercrafting.calculate(true);
				}
			});
		}
	}
	protected void toggleButtons() {
		// Calculate and create share a single enabled state taken from the model.
		boolean bEnabled = m_mdlSupercrafting.createIsAvailable();
		if (m_btnCalculate != null) {
			m_btnCalculate.setEnabled(bEnabled);
		}
		if (m_btnCreate != null) {
			m_btnCreate.setEnabled(bEnabled);
		}
	}
	protected void next() {
		
	}	
	protected void prev() {
		switcher.previous();
	}
	abstract protected int selectionId();
	@Override
	public void onFail(Throwable e) {
		unlock();
	}
	@Override
	public void onSuccess(int[] values) {
		// The lock is released first. Null values mean there is no result, so the switcher goes
		// home; otherwise a dialog shows the values, with a confirm button only in create mode,
		// and that button locks again before calling create.
		unlock();
		if (values != null) {
			if (m_mdlSupercrafting.isCreate()) {
				showDialog(values, new IDialogBuilder.OnButtonClickListener() {
	
					@Override
					public void onClick() {
						lock();
						m_mdlSupercrafting.create();
					}
					
				});
			}
			else {
				showDialog(values, null);
			}
		}
		else {
			switcher.home();
		}
	}
	protected void showDialog(int[] values, IDialogBuilder.OnButtonClickListener ubc) {
		int pictureId = getActionData().pictureId;
		Bitmap bmp = null;
		// A positive value at index 9 of the model's values is tried first as a picture id; the
		// action's own picture is the fallback when that value is not positive or yields no
		// bitmap.
		if (m_mdlSupercrafting.getValues()[9] > 0) {
			bmp = m_mdlPictures.getResource(m_mdlSupercrafting.getValues()[9]);
		}
		if (bmp == null && pictureId > 0) {
			bmp = m_mdlPictures.getResource(pictureId);
		}
		GFightCharactericticsTable table = new GFightCharactericticsTable(getViewGroup().getContext());
		table.setCharacterictics(values);
		// Button text is looked up only when a click listener is given, so the plain calculate
		// dialog has no action button; cancelling always calls cleanCreate on the model.
		showDialog(getViewGroup().getContext(), 
				bmp, 
				m_mdlSupercrafting.getItemName(), 
				null, 
				table, 
				ubc != null ? m_mdlStrings.getResource(23) : null,
				ubc, 
				null, null, null, null, 
				new IDialogBuilder.OnCancelListener() {
					@Override
					public void onCancel() {
						m_mdlSupercrafting.cleanCreate();
					}
				}, 0);
	}
	abstract protected byte getDescCode();
	abstract protected ObjectData getDescriptionObject();
	/**
	 * The listener removes itself from the description model on its first response, whether
	 * success or failure, so it handles one response per registration.
	 */
	protected DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener() {
		
		@Override
		public void onUpdateFinish(DescriptionModel model) {
		}
		
		@Override
		public void onOnGetDescription(byte descId, int iThingId, String strDescription) {
			UnionModel.getInstance().getMdlDescription().removeDataModelListener(m_descListener);
			ObjectData data = getDescriptionObject();
			// A response whose code and thing id match the described object is stored on that
			// object as its DESCRIPTION property and shown through setDescription on the UI
			// thread. Any other response is looked up as a union item by id, shown in a message
			// box, and followed by unlock.
			if (descId == getDescCode() &&
				data != null && 
				selectionId() == iThingId) {
				data.setProperty(ObjectProperty.DESCRIPTION, strDescription);
				runOnUiThreadIfNot(new Runnable() {
					@Override
					public void run() {
						setDescription();
					}
				});
			}
			else {
				final ObjectData item = UnionModel.getInstance().getUnionData().selectItem(iThingId);
				if (item != null) {
					showDialog(item, strDescription);
				}
				unlock();
			}
		}
		
		@Override
		public void onFail(Throwable e) {
			UnionModel.getInstance().getMdlDescription().removeDataModelListener(m_descListener);
			unlock();
		}
	};
	protected void showDialog(ObjectData item, String description) {
		int pictureId = item.getPictureId();
		Bitmap bmp = null;
		if (pictureId > 0) {
			bmp = m_mdlPictures.getResource(pictureId);
		}
		String message = null;
		// Text before the first CRLF becomes the message and the rest the description;
		// "Sword\r\nSharp" gives "Sword" and "Sharp". With no CRLF, or one at index 0, the message
		// stays null and the whole text is shown as the description.
		int pos = description.indexOf("\r\n");
		if (pos > 0) {
			message = description.substring(0, pos);
			description = description.substring(pos + 2);
		}
		showMessage(getViewGroup().getContext(), bmp, message, description, 0);

	}
	abstract protected void setDescription();
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared after the base teardown so the destroyed area no longer holds the listener.
		m_descListener = null;
	}
}
