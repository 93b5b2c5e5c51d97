/*
 * Configures the two-list button action for this transfer by supplying packet ids. Both lists are
 * fetched with the same list command, while info and action use their own ids. The single
 * parameter passed on is the STRENGTH property.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import ru.ralladex.client.core.model.data.ObjectProperty;

public class TransferGrindeModel extends AbstractButtonActionsTwoListsModel {

	private final int PAKET_TRANSFER_GRINDE = 58070;
	private final int PAKET_ITEMS_FOR_TRANSFER_GRINDE = 58069;
	private final int PAKET_LIST_ITEMS_FOR_TRANSFER_GRINDE = 58068;
	private final ObjectProperty<?>[] ids = new ObjectProperty<?>[]{ObjectProperty.STRENGTH};

	@Override
	protected int getListCommand2() {
		return PAKET_LIST_ITEMS_FOR_TRANSFER_GRINDE;
	}

	@Override
	protected int getListCommand1() {
		return PAKET_LIST_ITEMS_FOR_TRANSFER_GRINDE;
	}

	@Override
	protected int getActionCommand() {
		return PAKET_TRANSFER_GRINDE;
	}

	@Override
	protected int getInfoCommand() {
		return PAKET_ITEMS_FOR_TRANSFER_GRINDE;
	}

	/**
	 * The array's runtime type is ObjectProperty[], so the unchecked cast cannot fail at run time.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected ObjectProperty<Integer>[] getParameters() {
		return (ObjectProperty<Integer>[]) ids;
	}

}
