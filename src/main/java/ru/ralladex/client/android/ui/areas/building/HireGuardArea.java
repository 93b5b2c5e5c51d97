/*
 * Hire screen for guards that reuses HireHeroArea with a HireGuardModel and a shorter set of
 * parameters in the description.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.HireGuardModel;

/**
 * Нанять стража
 *
 */
public class HireGuardArea extends HireHeroArea
{
    /**
     * Parameter ids listed in the description by setInfo, in place of the hero set.
     */
    private static int[] s_parameters = new int[] { 6, 26 };

    @Override
    protected int[] getInterestParameters() {
        return s_parameters;
    }

    public HireGuardArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
        super(actionData, model, switcher);
    }

    @Override
    protected void createModel() {
        // Only the model is created here, because HireHeroArea's constructor registers the
        // listener right after calling this.
        m_mdlHero = new HireGuardModel(model);
    }

    @Override
    public void initializeControls() {
        super.initializeControls();

        // Limits the description to two lines to fit the shorter parameter set.
        m_description.setLines(2);
    }
}
