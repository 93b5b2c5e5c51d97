/*
 * Runs the artefact area with an AssortimentModel and the select button instead of a spinner, so
 * each artefact is either chosen (SET_QUANTITY 1) or not. Each list rebuild empties m_prevSelected
 * and refills it through handleItemData with the ids already at 1. getActionList then sends only
 * the differences from that snapshot, and getTrolleyText lists the chosen names against the
 * model's available count.
 */
package ru.ralladex.client.android.ui.areas.building;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.AssortimentModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class AssortimentArea extends ArtefactArea
{	
	/**
	 * Ids that were chosen when the list was last built; they serve as the baseline for
	 * getActionList.
	 */
	private List<Integer> m_prevSelected = new ArrayList<Integer>();
	/**
	 * A single string id; getTrolleyText uses it as the header template.
	 */
	private int[] ids = new int[]{38};
	
	public AssortimentArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> parent)
	{
		super(actionData, model, parent);
	}

	@Override
	protected int[] getIds()
	{
		return ids;
	}
	
	@Override
	protected ArtefactsModel getModel()
	{
		if(m_mdlAction == null)
			m_mdlAction = new AssortimentModel(model);
		
		return m_mdlAction;
	}
	
	@Override
	public boolean withNumber()
	{
		return false;
	}
	
	@Override
	protected byte getDescCode()
	{
		return 8;
	}
	
	@Override
	protected void handleItemData(ObjectData artefact)
	{
		Integer value = artefact.getProperty(ObjectProperty.SET_QUANTITY);
		if(value != null && value.intValue() == 1)
		{
			m_prevSelected.add(artefact.getId());			
		}
	}
	
	@Override
	protected void clearArea()
	{
		m_prevSelected.clear();
	}
	
	/**
	 * Sends newly chosen ids first, then ids deselected since the snapshot, each as a one-element
	 * array. For example, with a snapshot of {3, 5} and {5, 8} chosen now, the actions are {8} and
	 * then {3}.
	 */
	@Override
	protected List<int[]> getActionList()
	{
		List<int[]> actions = new ArrayList<int[]>();

		for(ObjectData artefact : getArtefacts())
		{
			if(artefact == null) continue;
			
			Integer value = artefact.getProperty(ObjectProperty.SET_QUANTITY);
			
			if(value != null && value.intValue() > 0)
			{
				if(m_prevSelected.indexOf(Integer.valueOf(artefact.getId())) == -1)
				{
					actions.add(new int[]{ artefact.getId()});
				}
			}
		}

		Integer id;
		ObjectData artefact;
		for(Iterator<Integer> i = m_prevSelected.iterator(); i.hasNext();)
		{
			id = i.next();
			artefact = getModel().getArtefact(id);
			
			if(artefact == null) continue;
			
			Integer value = artefact.getProperty(ObjectProperty.SET_QUANTITY);
			
			if(value == null || value.intValue() == 0)
			{
				actions.add(new int[]{ id.intValue()});
			}
		}
		
		return actions;
	}
	
	/**
	 * The header takes the number of chosen artefacts and the model's available count, and each
	 * chosen name follows on its own CRLF line.
	 */
	@Override
	protected String getTrolleyText()
	{
		int totalCount = 0;
		StringBuffer items = new StringBuffer();
				
		for(ObjectData artefact : getArtefacts())
		{
			if(artefact == null) continue;
			
			Integer itemCount = artefact.getProperty(ObjectProperty.SET_QUANTITY);
			if(itemCount == null || itemCount.intValue() <= 0) continue;
			
		   	items.append("\r\n");
		   	items.append(artefact.getName());
		   	
		   	totalCount++;
		}

		AssortimentModel mdlAssortiment = (AssortimentModel)getModel();
		
	   	StringBuffer description = new StringBuffer();
	   	
	   	description.append(MessageFormat.format(m_mdlStrings.getResource(ids[0]),
	   											Integer.toString(totalCount),
	   											Integer.toString(mdlAssortiment.getAvailableCount())
	   											));
		
	   	description.append(items);
	   	
	   	return description.toString();		
	}
	
	@Override
	public void updateControls()
	{
		// Empties the snapshot before the base rebuild refills it through handleItemData.
		m_prevSelected.clear();
		super.updateControls();
	}
}
