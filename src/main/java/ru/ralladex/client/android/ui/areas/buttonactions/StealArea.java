/*
 * Runs the steal action on the chosen list object and handles the server's answer by error code.
 * Four string resources are loaded alongside the base list data. After the base success handling,
 * codes 0 and 5 show any message. Code 3 opens a three-button dialog whose choices send a response
 * byte back to StealModel.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.impl.buttonactions.StealModel;

public class StealArea extends AbstractButtonActionsListObjectsArea
{
	private StringsModel m_mdlStrings = new StringsModel();
		
	public StealArea(String title, int selector)
	{
		super(title, selector);
	}

	@Override
	protected void createModel(){m_mdlModel = new StealModel();}

	@Override
	public void onSuccess(byte btErrorCode, String errMessage)
	{
		super.onSuccess(btErrorCode, errMessage);
		
		if (btErrorCode == 0 || btErrorCode == 5)
		{
			if (errMessage != null && errMessage.length() > 0)
				showDialog(getViewGroup().getContext(), getSelector(), getTitle(), errMessage, null, null);			
		}
		else if (btErrorCode == 3)
		{
			// Buttons map as ids[1] to 0, ids[3] to 2, and ids[2] or cancel to 1, and each
			// releases the lock before responding.
			showDialog(m_layout.getContext(), null, m_mdlStrings.getResource(ids[0]), errMessage, null, m_mdlStrings.getResource(ids[1]), 
					new IDialogBuilder.OnButtonClickListener() {@Override public void onClick() {unlock();((StealModel)m_mdlModel).response((byte)0);}}, 
					m_mdlStrings.getResource(ids[3]), 
					new IDialogBuilder.OnButtonClickListener() {@Override public void onClick() {unlock();((StealModel)m_mdlModel).response((byte)2);}}, 
					m_mdlStrings.getResource(ids[2]), 
					new IDialogBuilder.OnButtonClickListener() {@Override public void onClick() {unlock();((StealModel)m_mdlModel).response((byte)1);}}, 
					new IDialogBuilder.OnCancelListener() {@Override public void onCancel() {unlock();((StealModel)m_mdlModel).response((byte)1);}}, 
					getSelector());
		}
	}
	
	/**
	 * Order matters: index 0 is the dialog title and indices 1 to 3 are the button labels.
	 */
	private int ids[] = new int[]{50,51,53,52};

	@Override
	public void requestData()
	{
		super.requestData();
		m_mdlStrings.request(ids);
		m_mdlStrings.update();		
	}
	
	@Override
	public boolean isDataReady(){return super.isDataReady()&&m_mdlStrings.isDataReady();}
	
}
