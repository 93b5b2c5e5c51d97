/*
 * Lets the player pick a new portrait for the main hero from a horizontal list of faces.
 * onUpdateFacesExternal finds the main hero and requests pictures for every face.
 * createObjectsList then offers only the faces from the list the main hero's own picture is not
 * in. Each list item's id is a picture id, and action sends that id to UnionModel.neoplasty. The
 * name view is removed and the description collapsed, so only the faces remain.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.ObjectsAdapter;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.RuanOperationsModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class NeoplastyArea extends HorizontalListArea {

    /**
     * Set by onUpdateFacesExternal. createObjectsList dereferences it, so it must run after a
     * faces update has found a main hero.
     */
    protected HeroData main = null;
    
    public NeoplastyArea(BuildingModel.ActionData actData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
        super(actData, model, switcher);
    }

    @Override
    public void onUpdateFinish(RuanOperationsModel model) {
        
    }

    @Override
    public void initializeControls() {
        super.initializeControls();
        // The name view is detached from its parent and the description shrunk to zero height,
        // since this screen shows pictures only.
        ViewGroup vgName = (ViewGroup)m_name.getParent();
        vgName.removeView(m_name);
        m_description.setHeight(0);
    }

    @Override
    protected void setInfo() {
    }

    @Override
    protected void action(ObjectData object) {
        // The object's id is the picture id given in createObjectsList, so the chosen face's
        // picture id is what is sent.
        UnionModel.getInstance().neoplasty(object.getId());
    }

    @Override
    protected void onUpdateCreateUnionModel() {

    }

    @Override
    protected void createPictureModel() {
        m_mdlPictures = createModelInstance(PCPicturesModel.class);
    }

    @Override
    protected void onUpdateFacesExternal(List<Integer> males, List<Integer> females) {
        for(HeroData hero : UnionModel.getInstance().getUnionData().getHeroes()) {
            // The first hero with MAIN set becomes main. If none has it, main keeps its previous
            // value.
            if(hero.getProperty(ObjectProperty.MAIN)) {
                main = hero;
                break;
            }
        }
        // Female ids first, then male ones, go into one picture request so every face can be drawn
        // whichever list is shown.
        List<Integer> ids = new ArrayList<Integer>();
        for(Integer id : females) {
            ids.add(id);
        }
        for(Integer id : males) {
            ids.add(id);
        }
        m_mdlPictures.request(ids);
        m_mdlPictures.update();
    }

    @Override
    protected void updateCreateUnionModel() {
        m_mdlCreateUnion.chooseHistory(null);
    }
    
    @Override
    protected String getCurrentName(ObjectData object) {
        return "";
    }

    @Override
    protected String getCurrentDescription(ObjectData object) {
        return "";
    }

    @Override
    protected boolean getCurrentEnabled(ObjectData object) {
        return true;
    }
    
    // Offers the faces of the sex opposite to the main hero's
    @Override
    protected int createObjectsList(List<ObjectData> objects) {
        int selected = -1;
        // sex is true when the main hero's picture is in the male list, and then females are
        // offered. A picture found in neither list leads to males. selected becomes 0 once any
        // face is added, and stays -1 for an empty list.
        boolean sex = m_mdlCreateUnion.getMales().indexOf(main.getPictureId()) > -1; 
        for(Integer idPC : sex ? m_mdlCreateUnion.getFemales() : m_mdlCreateUnion.getMales()) {
            ObjectData object = new ObjectData("", idPC, idPC);
            objects.add(object);
            selected = 0;
        }
        return selected;
    }
    
    @Override
    protected void onHeroChangedUnionModel() {
        // A hero change is handled like a finished union model update, rebuilding the choice.
        onUpdateFinishUnionModel();
    }

    @Override
    protected ObjectsAdapter getAdapter(List<ObjectData> objects) {
        ObjectsAdapter adapter = new SquareAdapter(getViewGroup().getContext(),
                new GSelectImageGroup(), m_mdlPictures, objects, -1, -1);
        return adapter;
    }

}
