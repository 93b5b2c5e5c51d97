/*
 * Craft variant of ArtefactsModel. It swaps in the craft list and action commands and parses its
 * own item layout into the inherited m_artefacts map. Both building-id hooks return false for the
 * list and action requests.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Response;

public class CraftModel extends ArtefactsModel {
    public static final int PAKET_LIST_CRAFT_ITEMS = 41241;
    private static final int PAKET_CRAFT_BOIL_ITEM = 58066;

    public CraftModel(BuildingModel model) {
        super(model);
    }

    @Override
    protected int getListCommand() {
        return PAKET_LIST_CRAFT_ITEMS;
    }

    @Override
    protected int getActionCommand() {
        return PAKET_CRAFT_BOIL_ITEM;
    }

    @Override
    protected void handleResponse(Response response) {
        // The reply starts with a boolean that is read only to move past it.
        response.readBoolean();
        while (response.hasBytes()) {
            // Each item is a name, a bigInteger and an integer, then five bigIntegers in fixed
            // order: quantity, money, components, ore and wood.
            ObjectData item = new ObjectData(response.readString(), response.readBigInteger(), response.readInteger());
            item.setProperty(ObjectProperty.QUANTITY, response.readBigInteger());
            item.setProperty(ObjectProperty.MONEY, response.readBigInteger());
            item.setProperty(ObjectProperty.COMPONENTS, response.readBigInteger());
            item.setProperty(ObjectProperty.ORE, response.readBigInteger());
            item.setProperty(ObjectProperty.WOOD, response.readBigInteger());
            // Items are keyed by id, so a repeated id replaces the earlier entry.
            m_artefacts.put(item.getId(), item);
        }
    }

    @Override
    protected boolean needBuildingIdInListCommand() {
        return false;
    }

    @Override
    protected boolean needBuildingIdInActionCommand() {
        return false;
    }
}
