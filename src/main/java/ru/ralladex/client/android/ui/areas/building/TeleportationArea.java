/*
 * Lists the teleport destinations of a building, using a TeleportationModel built over the
 * building model and shown through a TeleportsAdapter. Choosing a row sends the teleport request
 * for that destination's id straight away, with no detail area in between.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.widget.ArrayAdapter;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.TeleportsAdapter;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.datamodels.impl.building.TeleportationModel;
import ru.ralladex.client.core.model.data.ObjectData;

public class TeleportationArea extends ListArea {
	//модель для телепортации
	private TeleportationModel m_mdlTeleportation;
	/**
	 * Создает список телепортов
	 */
	public TeleportationArea(BuildingModel.ActionData data, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
		super(data, model, switcher);
		m_mdlTeleportation = new TeleportationModel(model);
		registerModel(m_mdlTeleportation);
	}

	@Override
	protected ListModel  getModel() {
		return m_mdlTeleportation;
	}

	@Override
	protected ArrayAdapter<ObjectData> createAdapter() {
		return new TeleportsAdapter(m_list.getContext(), getModel().getList());
	}

	@Override
	protected void next(ObjectData data) {
		// The request goes directly to the model; this area opens no further area.
		m_mdlTeleportation.teleport(data.getId());
	}
	
}
