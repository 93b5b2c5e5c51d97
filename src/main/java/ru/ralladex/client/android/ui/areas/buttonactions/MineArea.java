/*
 * Lets the user start mining on the selected list entry or stop mining already in progress. Only
 * one model call is made per press, chosen by the mining state of the location screen's main
 * union. Any message from the result is shown before the current button action is closed.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.MineModel;
import ru.ralladex.client.core.model.objects.behaviour.IMining;

public class MineArea extends AbstractButtonActionsListObjectsArea
{
	
	public MineArea(String title, int selector)
	{
		super(title, selector);
	}

    @Override
    protected void createModel()
    {
    	m_mdlModel = new MineModel();
    	m_mdlLocalPictures = createModelInstance(MobilePicturesModel.class);
    }
    
	@Override
    protected void handle()
    {
        if (m_selectedData != null)
        {
            IMining one = getLocationScreen().getMainUnionBehaviour(IMining.class);
        	// If the union is already mining, the press cancels that hero's mining instead of
        	// starting a new action on the selection.
        	if (one != null && one.isMining())
        		((MineModel)m_mdlModel).cancel(one.getMiningHero());
        	else
        		m_mdlModel.action(m_selectedData);
        }

    }

	@Override
	public void onSuccess(byte btErrorCode, String errMessage) 
	{
		if (errMessage != null && errMessage.length() > 0)
			showDialog(getViewGroup().getContext(), getSelector(), getTitle(), errMessage, null, null);
		// The action is closed on every success, whether or not a message was shown.
		getLocationScreen().getButtonsPanel().closeCurrentAction();
	}

	@Override
	protected boolean needLockScreen() 
	{
		return false;
	}
	
}
