/*
 * Type 1 list, whose entries carry a guild name. An action sends the chosen id under 62305.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

public class ExchangeListUnionsModel extends AbstractButtonActionsListModel {

	private static final int PAKET_EXC_CHOOSE_BAND = 62305;

	@Override
	protected int getActionCommand() {
		return PAKET_EXC_CHOOSE_BAND;
	}

	@Override
	protected byte getType() {
		return 1;
	}

}
