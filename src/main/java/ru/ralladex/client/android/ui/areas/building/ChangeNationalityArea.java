/*
 * Lists the states the player can switch nationality to in a horizontal list, and sends the chosen
 * state's id to the union model. The create-union model supplies each entry's name, description
 * and picture id. Once those states arrive, their picture ids are requested from the pictures
 * model. An entry is enabled, and can become the initial selection, only when its picture id
 * differs from the union's current STATE_SIGN. When the union model finishes updating, the first
 * such entry is selected on the UI thread and the area is unlocked.
 */
package ru.ralladex.client.android.ui.areas.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.CreateUnionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.RuanOperationsModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

/**
 * Зона смены гос-ва
 */
public class ChangeNationalityArea extends HorizontalListArea
{
    // конструктор
    public ChangeNationalityArea(final BuildingModel.ActionData actionData, final BuildingModel model, final ISwitcher<BuildingActionArea> switcher)
    {
        super(actionData, model, switcher);
    }

    // реализация родительского класса
    @Override public void onUpdateFinish(final RuanOperationsModel model) { }
    @Override protected void action(final ObjectData object)
    {
        // The object id here is the state id, because createObjectsList builds each ObjectData
        // from state.id.
        UnionModel.getInstance().changeNationality(object.getId());
    }
    @Override protected void onUpdateCreateUnionModel()
    {
        final List<Integer> ids = new ArrayList<Integer>();
        // Gathers every state's picture id so all icons are fetched in one request before the
        // update call.
        for (final CreateUnionModel.State state : m_mdlCreateUnion.getStates())
        {
            ids.add(state.pictureId);
        }
        m_mdlPictures.request(ids);
        m_mdlPictures.update();
    }
    @Override protected void createPictureModel()
    {
        m_mdlPictures = createModelInstance(MobilePicturesModel.class);
    }
    @Override protected void onUpdateFacesExternal(final List<Integer> maleFaces, final List<Integer> femaleFaces)
    {
    }
    @Override protected void updateCreateUnionModel()
    {
        m_mdlCreateUnion.update();
    }
    @Override protected String getCurrentName(final ObjectData od)
    {
        final CreateUnionModel.State state = m_mdlCreateUnion.getState(od.getId());
        // If no state matches the id, an empty string is returned instead of null.
        return state != null ? state.name : "";
    }
    @Override protected String getCurrentDescription(final ObjectData od)
    {
        final CreateUnionModel.State state = m_mdlCreateUnion.getState(od.getId());
        return state != null ? state.description : "";
    }
    @Override protected boolean getCurrentEnabled(final ObjectData od)
    {
        final CreateUnionModel.State state = m_mdlCreateUnion.getState(od.getId());
        // The entry is disabled when no state matches the id, or when its picture id equals the
        // union's current STATE_SIGN property.
        return state != null ? state.pictureId != UnionModel.getInstance().getUnionData().getProperty(ObjectProperty.STATE_SIGN).intValue() : false;
    }
    @Override protected int createObjectsList(final List<ObjectData> objects)
    {
        int position = -1;
        int index = 0;
        for (final CreateUnionModel.State state : m_mdlCreateUnion.getStates())
        {
            // Each entry carries the state name, the state id as object id, and the picture id.
            final ObjectData object = new ObjectData(state.name, state.id, state.pictureId);
            objects.add(object);
            // Records the first state whose sign differs from the current one. For example, with
            // states signed 5, 7 and 9 and a current sign of 5, position becomes 1. It stays -1 if
            // the list is empty or every state has the current sign.
            if (position == -1 && state.pictureId != UnionModel.getInstance().getUnionData().getProperty(ObjectProperty.STATE_SIGN).intValue())
            {
                position = index;
            }
            ++index;
        }
        return position;
    }
    @Override protected void onUpdateFinishUnionModel()
    {
        int position = -1;
        if (m_list != null)
        {
            int index = 0;
            for (final CreateUnionModel.State state : m_mdlCreateUnion.getStates())
            {
                // Applies the same rule as createObjectsList, but leaves the loop as soon as the
                // first candidate is found.
                if (position == -1 && state.pictureId != UnionModel.getInstance().getUnionData().getProperty(ObjectProperty.STATE_SIGN).intValue())
                {
                    position = index;
                    break;
                }
                ++index;
            }
        }
        final int pos = position;
        runOnUiThreadIfNot(new Runnable()
        {
            @Override public void run()
            {
                // The bounds check keeps -1, or an index beyond the children currently laid out,
                // away from setSelection.
                if(pos > -1 && pos < m_list.getChildCount())
                {
                    m_list.setSelection(pos);
                }
                setInfo();
            }
        });
        // Unlocks right after the UI work is posted, without waiting for the Runnable to run.
        unlock();
    }
    @Override protected void onHeroChangedUnionModel() { }
}
