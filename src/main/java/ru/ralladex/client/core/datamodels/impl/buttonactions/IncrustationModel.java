/*
 * Configures the shared two-list button-action model for incrustation by supplying four packet
 * ids: a list request for stones, one for items, an info request and the incrustation action. It
 * also gives STRENGTH as its only parameter property.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import ru.ralladex.client.core.model.data.ObjectProperty;

public class IncrustationModel extends AbstractButtonActionsTwoListsModel {

	private static final int PAKET_LIST_STONES_FOR_INCRUSTATION = 58071;
	private static final int PAKET_LIST_ITEMS_FOR_INCRUSTATION = 58072;
	private static final int PAKET_INCRUSTATION_INFO = 58073;
	private static final int PAKET_INCRUSTATION = 58074;
	/**
	 * getParameters returns this same array instance on every call, so all callers share it.
	 */
	private final ObjectProperty<?>[] parameters = new ObjectProperty[]{ObjectProperty.STRENGTH};

	@SuppressWarnings("unchecked")
	@Override
	protected ObjectProperty<Integer>[] getParameters() {
		return (ObjectProperty<Integer>[]) parameters;
	}

	@Override
	protected int getListCommand1() {
		return PAKET_LIST_STONES_FOR_INCRUSTATION;
	}

	@Override
	protected int getListCommand2() {
		return PAKET_LIST_ITEMS_FOR_INCRUSTATION;
	}

	@Override
	protected int getInfoCommand() {
		return PAKET_INCRUSTATION_INFO;
	}

	@Override
	protected int getActionCommand() {
		return PAKET_INCRUSTATION;
	}

}
