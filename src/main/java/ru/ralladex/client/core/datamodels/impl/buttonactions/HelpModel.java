/*
 * Configures the shared button-actions list model to request help, with the help packet id and
 * type byte 0.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

public class HelpModel extends AbstractButtonActionsListModel {

	private static final int PAKET_HELP = 62068;

	@Override
	protected byte getType() {
		return 0;
	}

	@Override
	protected int getActionCommand() {
		return PAKET_HELP;
	}

}
