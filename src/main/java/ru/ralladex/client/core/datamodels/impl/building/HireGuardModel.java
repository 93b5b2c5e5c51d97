/*
 * Reuses the whole hiring flow of HireHeroModel and changes only the packet codes used to list
 * candidates and to hire, so guards are listed and hired through it.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public class HireGuardModel extends HireHeroModel
{
	private final static int PAKET_GUARDS_FOR_HIRE_LIST = 62003;
	private final static int PAKET_HIRE_GUARD = 62004;
	
	public HireGuardModel(BuildingModel x_building)
    {
        super(x_building);
        
    }

	@Override
	protected int getListCommand()
	{
		return PAKET_GUARDS_FOR_HIRE_LIST;
	}
	
	@Override
	protected int getHireCommand() 
	{
		return PAKET_HIRE_GUARD;
	}
	
    
}
