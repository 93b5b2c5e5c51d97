/*
 * Order screen for a building that plugs a GuardOrderModel into the shared OrderArea behaviour.
 */
package ru.ralladex.client.android.ui.areas.building;

import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.OrderArea;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.GuardOrderModel;

/**
 * Охранный приказ
 *
 */
public class GuardOrderArea extends OrderArea
{
    public GuardOrderArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
        super(actionData, model, switcher);
    }

    @Override
    protected void createModel() {
        // The base class works through m_mdlOrder, so the model must be created and the area
        // registered as its listener here.
        m_mdlOrder = new GuardOrderModel(model);
        registerListener(m_mdlOrder, this);
    }
}
