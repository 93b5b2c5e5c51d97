/*
 * Turns the artefact model into one for separating items by supplying its own list and action
 * packets. Neither packet carries a building id. handleResponse rebuilds the artefact map from
 * each list reply; the no-argument constructor passes a null building model.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class SeparatingModel extends ArtefactsModel
{
	/**
	 * Отделение артефактов от объекта.
	 */
	public static final int PAKET_LIST_ITEMS_FOR_SEPARATING = 58075;

	public static final int PAKET_SEPARATING = 58076;

	public SeparatingModel(BuildingModel model)
	{
		super(model);
	}

	/**
	 * Конструктор для использования со списком объектов.
	 */
	public SeparatingModel()
	{
		super(null);
	}


	@Override
	protected int getListCommand()
	{
		return PAKET_LIST_ITEMS_FOR_SEPARATING;
	}

	@Override
	protected int getActionCommand()
	{
		return PAKET_SEPARATING;
	}

	@Override
	protected boolean needBuildingIdInListCommand()
	{
		return false;
	}

	@Override
	protected boolean needBuildingIdInActionCommand()
	{
		return false;
	}

	@Override
	protected void handleResponse(Response response)
	{
		// A new map is built for each reply, so nothing from an earlier list stays. Each entry is
		// an id, an int and a quantity. Entries are keyed by id, so if an id repeats, the last one
		// wins.
		m_artefacts = new IntToObjectHashMap<ObjectData>();
		while(response.hasBytes())
		{
			ObjectData data = new ObjectData("", response.readBigInteger(), response.readInteger());
			data.setProperty(ObjectProperty.QUANTITY, Integer.valueOf(response.readBigInteger()));
			m_artefacts.put(data.getId(), data);
		}
	}
}
