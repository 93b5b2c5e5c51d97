/*
 * Draws the union's slot pictures into numbered GSlot views in the location top view, and accepts
 * drops onto them. Slot data comes from UnionModel as int arrays, where [0] is the id whose
 * picture is fetched from MobilePicturesModel and [1] is passed to setSlot. Picture and
 * slot-change events re-run updateControls on the UI thread. A dropped item of type 1 inside the
 * slots group is matched to the slot under the point and sent to UnionModel.addSlot under a lock.
 * The next updateControls or onFail releases that lock.
 */
package ru.ralladex.client.android.ui.areas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropListener;
import ru.ralladex.client.android.view.GContainerItem;
import ru.ralladex.client.android.view.GSlot;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.UnionData;

public class SlotsArea extends AndroidArea implements IDragNDropListener, UnionModel.IUnionModelListener {
	private MobilePicturesModel m_mdlPictures = createModelInstance(MobilePicturesModel.class);
	/**
	 * True from a drop until the next updateControls or refusal, which releases the lock taken in
	 * stopDragNDrop.
	 */
	private boolean m_dndCase = false;
	private UnionData m_unionData;
	
	public SlotsArea() {
		// The UnionData reference is taken once here, and every later read goes through it.
		m_unionData = UnionModel.getInstance().getUnionData();
		registerListener(UnionModel.getInstance(), this);
		registerListener(m_mdlPictures, new IDataModelListener<MobilePicturesModel>() {

			@Override
			public void onUpdateFinish(MobilePicturesModel model) {
				// Before controls exist there is nothing to refresh; initializeControls draws the
				// slots later.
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
			public void onFail(Throwable th) {

			}
		});
	}
	
	@Override
	public void requestData() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int[] slot : m_unionData.getSlots()) {
			ids.add(slot[0]);
		}
		
		m_mdlPictures.request(ids);
		m_mdlPictures.update();
	}
	
	/**
	 * getSlot searches m_layout, so this must be set before any slot is drawn or dropped on.
	 */
	public void setLayout(ViewGroup layout) {
		m_layout = layout;
	}

	@Override
	public boolean isDataReady() {
		return m_unionData.initialized() && m_mdlPictures.isDataReady();
	}

	@Override
	public void updateControls() {
		// The slot arrays map in order to views named slot1, slot2 and so on; for example the
		// third array is drawn into slot3. Arrays with no matching view are skipped.
		int counter = 1;
		for (int[] slot : m_unionData.getSlots()) {
			GSlot sl = getSlot(counter++);
			if (sl != null) {
				Bitmap bm = m_mdlPictures.getResource(slot[0]);
				sl.setSlot(bm, slot[1]);
			}
		}
		if (m_dndCase) {
			unlock();
			m_dndCase = false;
		}
	}

	@Override
	public void initializeControls() {
		updateControls();
	}
	
	@Override
	public ViewGroup getViewGroup() {
		// Narrows the view group to the slots container, whose screen bounds stopDragNDrop tests.
		return (ViewGroup) super.getViewGroup().findViewById(R.id.id_location_topview_slots);
	}

	@Override
	protected int getLayoutResorce() {
		// Returns 0 instead of a layout id; the views are looked up in the layout given to
		// setLayout.
		return 0;
	}

	@Override
	public void onResourcesChanged() {
		
	}

	@Override
	public void onAvailableBackpackChanged(int prevValue, int newValue) {
		
	}

	@Override
	public void onSlotsChanged(int id, int slot) {
		List<Integer> ids = new ArrayList<Integer>();
		// A positive id refreshes only that picture; otherwise every slot picture is requested
		// again.
		if (id > 0)
			ids.add(id);
		else {
			for (int[] sl : m_unionData.getSlots()) {
				ids.add(sl[0]);
			}
		}
		
		m_mdlPictures.request(ids);
		m_mdlPictures.update();
		
		// If the pictures are already cached, redraw now; otherwise the pictures listener redraws
		// when the update finishes.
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
	public GContainerItem getStartDragNDrop(int x, int y) {
		return null;
	}

	@Override
	public void stopDragNDrop(GContainerItem item, int x, int y) {
		ViewGroup group = getViewGroup();
		int []loc = new int[2];
		group.getLocationOnScreen(loc);
		Rect bound = new Rect(loc[0], loc[1], loc[0] + group.getWidth(), loc[1] + group.getHeight());
		// Drops outside the slots group, or of any item type other than 1, are ignored.
		if (!bound.contains(x, y) || item.getTypeItem() != 1)
			return;
		
		int counter = 1;
		// If the point lies over no slot view, slotId stays 0 and addSlot still receives it.
		int slotId = 0;
		for (int[] slot : m_unionData.getSlots()) {
			GSlot sl = getSlot(counter++);
			if (sl == null)
				continue;
			sl.getLocationOnScreen(loc);
			bound = new Rect(loc[0], loc[1], loc[0] + sl.getWidth(), loc[1] + sl.getHeight());
			if (bound.contains(x, y)) {
				slotId = slot[0];
				break;
			}
		}
		
		// Locked until updateControls runs after the union data changes, or until onFail.
		lock();
		m_dndCase = true;
		UnionModel.getInstance().addSlot(item.getIdItem(), slotId);
	}

	@Override
	public void cancelDragNDrop() {
	}

	@Override
	public void onTouch(MotionEvent event) {
	}
	
	private GSlot getSlot(int number) {
		Activity activity = getActivity();
		// Looks up the view id by name; for example number 2 resolves
		// "id.location.topview.slots.slot2".
		int id = activity.getResources().getIdentifier("id.location.topview.slots.slot" + (number), "id", activity.getPackageName());
		
		return (GSlot) m_layout.findViewById(id);
	}

	@Override
	public void onHeroUpdated(HeroData heroData) {		
	}

	@Override
	public void onHeroChanged(HeroData heroData, boolean reActive) {
	}

	@Override
	public void onUnionParameterChanged() {
	}

	@Override
	public void onAddHero(int heroId) {
	}

	@Override
	public void onUpdateFinish(UnionModel model) {
	}

	@Override
	public void onFail(Throwable th) {
		// Releases a lock left by a drop whose update failed.
		if (m_dndCase) {
			unlock();
			m_dndCase = false;
		}
	}

	@Override
	public void onRemoveHero(int heroId) {
	}

	@Override
	public void onGuildInOut(byte btInOut) {
	}

	@Override
	public void onGuildDisband() {
	}

	@Override
	public void onSuccess() {
	}
}
