/*
 * Shows objects loaded by ExchangeListUnionsModel; a successful reply swaps the current button
 * action for a new ExchangeArea with the same title and selector, passing this area along.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import ru.ralladex.client.core.datamodels.impl.buttonactions.ExchangeListUnionsModel;

public class ExchangeListUnionsArea extends AbstractButtonActionsListObjectsArea
{

	public ExchangeListUnionsArea(String p_sTitle, int p_iSelector)
	{
		super(p_sTitle, p_iSelector);
	}

	@Override
	protected void createModel()
	{
		m_mdlModel = new ExchangeListUnionsModel();
	}

	@Override
	public void onSuccess(byte p_bErrorCode, String p_sMessage)
	{
		getLocationScreen().getButtonsPanel().setAction(new ExchangeArea(this.getTitle(), this.getSelector()), this);
	}
}
