/*
 * Configures the inherited artefact-list logic for sales at nominal value: it supplies the
 * sale-list packet, the sale packet and the requested properties. It also says that the list
 * request leaves out the building id.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class SaleByNominalModel extends ArtefactsModel {
	private static final int PAKET_SALE_ITEMS = 1609;
	private static final int PAKET_SALE_BY_NOMINAL = 58081;

	/**
	 * SaleModel inherits this array unchanged.
	 */
	protected ObjectProperty<Integer>[] m_requestedProperties = new ObjectProperty[] {
			ObjectProperty.QUANTITY, ObjectProperty.PRICE, ObjectProperty.TYPE };

	public SaleByNominalModel(BuildingModel building) {
		super(building);
	}

	@Override
	protected int getListCommand() {
		return PAKET_SALE_ITEMS;
	}

	@Override
	protected int getActionCommand() {
		return PAKET_SALE_BY_NOMINAL;
	}

	@Override
	protected boolean needBuildingIdInListCommand() {
		return false;
	}

	@Override
	protected ObjectProperty<Integer>[] getRequestsProperties() {
		return m_requestedProperties;
	}
}
