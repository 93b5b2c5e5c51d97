/*
 * Reuses the inherited hero-hiring flow for ransom by supplying the ransom list and ransom
 * packets, and reports that no building id is needed.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public class RansomHeroModel extends HireHeroModel {
	private static final int PAKET_HEROES_FOR_RANSOM_LIST = 62256;
	private static final int PAKET_RANSOM_HERO = 62258;

	/**
	 * The array is static and returned itself, so a change through any instance affects all of
	 * them.
	 */
	private static int[] s_parameters = { 0, 35, 6, 31, 26, 5, 4, 3, 2, 1, 65, 28, 64 };

	@Override
	public int[] getInterestParameters() {
		return s_parameters;
	}

	public RansomHeroModel(BuildingModel building) {
		super(building);
	}

	@Override
	protected int getListCommand() {
		return PAKET_HEROES_FOR_RANSOM_LIST;
	}

	@Override
	protected int getHireCommand() {
		return PAKET_RANSOM_HERO;
	}

	@Override
	protected boolean needBuildingId() {
		return false;
	}
}
