/*
 * Configures the inherited artefact-list logic for auctions: it supplies the packet that lists the
 * lots, the packet that joins an auction, and the item properties to request.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class ParticipateInAuctionModel extends ArtefactsModel {
	private static final int PAKET_AUCTION_ITEMS = 1619;
	private static final int PAKET_PARTICIPATE = 62177;

	/**
	 * This is an instance field, so each model holds its own array, and getRequestsProperties
	 * returns that same array.
	 */
	protected ObjectProperty<Integer>[] m_requestedProperties = new ObjectProperty[] {
			ObjectProperty.QUANTITY, ObjectProperty.PRICE, ObjectProperty.TYPE };

	public ParticipateInAuctionModel(BuildingModel building) {
		super(building);
	}

	@Override
	protected ObjectProperty<Integer>[] getRequestsProperties() {
		return m_requestedProperties;
	}

	@Override
	protected int getListCommand() {
		return PAKET_AUCTION_ITEMS;
	}

	@Override
	protected int getActionCommand() {
		return PAKET_PARTICIPATE;
	}
}
