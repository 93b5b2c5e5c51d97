package ru.ralladex.client.android.ui.areas.buttonactions;

import ru.ralladex.client.core.datamodels.impl.buttonactions.HelpModel;

/**
 * List of help objects. A successful reply only unlocks the screen.
 */
public class HelpArea extends AbstractButtonActionsListObjectsArea
{

	public HelpArea(String p_sTitle, int p_iSelector)
	{
		super(p_sTitle, p_iSelector);
	}

	@Override
	protected void createModel()
	{
		m_mdlModel = new HelpModel();
	}

	@Override
	public void onSuccess(byte p_bErrorCode, String p_sMessage)
	{
		unlock();
	}
}
