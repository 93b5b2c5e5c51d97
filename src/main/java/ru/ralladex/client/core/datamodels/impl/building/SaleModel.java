/*
 * Keeps the inherited sale list and properties and changes only the packet sent for the sale
 * itself.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public class SaleModel extends SaleByNominalModel {
	private static final int PAKET_SALE = 62179;

	public SaleModel(BuildingModel building) {
		super(building);
	}

	@Override
	protected int getActionCommand() {
		return PAKET_SALE;
	}
}
