/*
 * Configures the inherited artefact-list logic for deposits: it supplies the packet that lists
 * depositable items, the deposit packet, and the properties requested per item.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class PutArtefactModel extends ArtefactsModel {
	private static final int PAKET_DEPOSIT_ITEMS = 1606;
	private static final int PAKET_DEPOSIT = 62195;

	/**
	 * This array is held per instance and returned as is by getRequestsProperties.
	 */
	protected ObjectProperty<Integer>[] m_requestedProperties = new ObjectProperty[] {
			ObjectProperty.QUANTITY, ObjectProperty.PRICE, ObjectProperty.TYPE };

	public PutArtefactModel(BuildingModel building) {
		super(building);
	}

	@Override
	protected int getListCommand() {
		return PAKET_DEPOSIT_ITEMS;
	}

	@Override
	protected int getActionCommand() {
		return PAKET_DEPOSIT;
	}

	@Override
	protected ObjectProperty<Integer>[] getRequestsProperties() {
		return m_requestedProperties;
	}
}
