/*
 * Type 2 list, whose entries carry a guild name, with action command 0.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

public class AttackModel extends AbstractButtonActionsListModel {

	@Override
	protected int getActionCommand() {
		return 0;
	}

	@Override
	protected byte getType() {
		return 2;
	}
}
