/*
 * Base for building actions that are priced by an operations model. The constructor builds that
 * model for the action's id and subscribes to it and to the shared union model. requestData
 * refreshes both, and the area counts as ready only when both report data. Finished union updates
 * refresh the controls on the UI thread and release the lock, while hero changes go to the
 * subclass hook.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.RuanOperationsModel;
import ru.ralladex.client.core.model.data.HeroData;

public abstract class AbstractRuanOperationBuildingArea extends BuildingActionArea implements IDataModelListener<RuanOperationsModel> {
	protected RuanOperationsModel m_mdlRuanOperations = null;
	
	public AbstractRuanOperationBuildingArea(BuildingModel.ActionData action, BuildingModel building, 
			ISwitcher<BuildingActionArea> switcher) {
		super(action, building, switcher);
		// Each area gets its own operations model for this building and action id, and the area
		// itself is registered as that model's listener.
		m_mdlRuanOperations = new RuanOperationsModel(building, action.action.getActionId());
		registerListener(m_mdlRuanOperations, this);
		// Only finished updates, hero changes and failures are acted on; all other union events
		// are ignored.
		registerListener(UnionModel.getInstance(), new UnionModel.IUnionModelListener() {
			
			@Override
			public void onUpdateFinish(UnionModel model) {
				onUpdateFinishUnionModel();
			}
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onSlotsChanged(int slotCount, int slotStart) {
			}
			
			@Override
			public void onUnionParameterChanged() {
			}
			
			@Override
			public void onResourcesChanged() {
			}
			
			@Override
			public void onHeroUpdated(HeroData heroData) {
			}
			
			@Override
			public void onHeroChanged(HeroData heroData, boolean bNotKnown) {
				onHeroChangedUnionModel();		
			}
			
			@Override
			public void onGuildInOut(byte inOut) {
			}
			
			@Override
			public void onGuildDisband() {
			}
			
			@Override
			public void onFail(Throwable e) {
				unlock();
			}
			
			@Override
			public void onAvailableBackpackChanged(int start, int end) {
			}

			@Override
			public void onAddHero(int id) {
				
			}

			@Override
			public void onRemoveHero(int heroId) {
				
			}
		});
	}
	/**
	 * Controls are refreshed only after they are initialized, but unlock runs in every case so a
	 * finished union update never leaves the area locked.
	 */
	protected void onUpdateFinishUnionModel() {
		if (isControlsInitialized()) {
			runOnUiThreadIfNot(new Runnable() {
				@Override
				public void run() {
					updateControls();
				}
			});
		}
		unlock();	
	}
	protected abstract void onHeroChangedUnionModel();
	@Override
	public void requestData() {
		UnionModel.getInstance().update();
		m_mdlRuanOperations.update();
	}
	@Override
	public boolean isDataReady() {
		return m_mdlRuanOperations.isDataReady() && UnionModel.getInstance().isDataReady();
	}
}
