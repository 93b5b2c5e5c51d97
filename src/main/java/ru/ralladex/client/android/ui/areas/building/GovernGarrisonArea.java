/*
 * Shows two lists of heroes, the union's and the building's garrison, and moves the selected hero
 * from one to the other. The garrison model and the shared UnionModel both feed the lists, and
 * PCPicturesModel loads their portraits. When the garrison model reports new data, onDataChanged
 * asks for the portraits, and once they are ready updateControls rebuilds both lists. It then
 * selects the hero picked before the rebuild again, and setInfo turns on only the button that
 * moves that hero out of its current list. A move button locks the area, and the next
 * updateControls or onFail unlocks it.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.GovernGarrisonModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

/**
 * Перемещение героев между союзом и гарнизоном
 *
 */
public class GovernGarrisonArea extends BuildingActionArea implements GovernGarrisonModel.IGovernGarrisonModel
{
    private GovernGarrisonModel m_mdlGovern = null;
    private PCPicturesModel m_mdlPictures = createModelInstance(PCPicturesModel.class);

    private HorizontialListView m_heroes = null;
    private HorizontialListView m_garrison = null;
    private GTextView m_name = null;
    private GButton m_toUnion = null;
    private GButton m_toGarrison = null;
    /**
     * True when the shown selection comes from the union list and false when it comes from the
     * garrison list; setInfo reads this flag to decide which list to ask and which button to
     * enable.
     */
    private boolean m_fromUnion = true;
    /**
     * Id of the hero last shown by setInfo, or 0 when none is shown; updateControls uses it to
     * find and select that hero again after the lists are rebuilt.
     */
    private int m_currentSelection = 0;

    public GovernGarrisonArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
        super(actionData, model, switcher);

        // The area listens to its own garrison model, and that model's data changes reach
        // onDataChanged.
        m_mdlGovern = registerListener(new GovernGarrisonModel(model), this);

        // Portraits may arrive after onDataChanged has run, so their update redraws the lists on
        // the UI thread; before the controls exist it does nothing.
        registerListener(m_mdlPictures, new IDataModelListener<PCPicturesModel>() {
            @Override
            public void onUpdateFinish(PCPicturesModel model) {
                if (!isControlsInitialized())
                    return;
                runOnUiThreadIfNot(new Runnable() {
                    @Override
                    public void run() {
                        updateControls();
                    }
                });
            }
            @Override
            public void onFail(Throwable throwable) {
            }
        });

        // Changes to the union's heroes reload the garrison model with init followed by
        // update(true), and that path ends in onDataChanged and a redraw. An added hero is only
        // refreshed through updateHero.
        registerListener(UnionModel.getInstance(), new UnionModel.IUnionModelListener()
        {
            @Override public void onUpdateFinish(UnionModel model) {}
            @Override public void onSuccess() {}
            @Override public void onFail(Throwable th) {}
            @Override public void onResourcesChanged() {}
            @Override public void onUnionParameterChanged() {}
            @Override public void onAddHero(int heroId) {
                if (!isControlsInitialized())
                    return;
                UnionModel.getInstance().updateHero(heroId, false);
            }
            @Override public void onRemoveHero(int heroId) {
                if (!isControlsInitialized())
                    return;
                m_mdlGovern.init();
                m_mdlGovern.update(true);
            }
            @Override public void onHeroChanged(HeroData hero, boolean bIsLight) {
                if (!isControlsInitialized())
                    return;
                m_mdlGovern.init();
                m_mdlGovern.update(true);
            }

            @Override
            public void onGuildInOut(byte btInOut) {

            }

            @Override
            public void onGuildDisband() {

            }

            @Override public void onSlotsChanged(int slots, int busySlots) {}

            @Override public void onHeroUpdated(HeroData hero) {
                if (!isControlsInitialized())
                    return;
                m_mdlGovern.init();
                m_mdlGovern.update(true);
            }
            @Override
            public void onAvailableBackpackChanged(int max, int available) {}
        });
    }

    @Override
    public void requestData() {
        m_mdlGovern.update();
        for (HeroData heroData : UnionModel.getInstance().getUnionData().getHeroes())
            UnionModel.getInstance().updateHero(heroData, false);
    }

    @Override
    public boolean isDataReady() {
        // Data counts as ready only when every union hero is initialized as well as the garrison
        // and picture models.
        for (HeroData heroData : UnionModel.getInstance().getUnionData().getHeroes()) {
            if (!heroData.initialized())
                return false;
        }
        return m_mdlGovern.isDataReady() && m_mdlPictures.isDataReady();
    }

    @Override
    public void initializeControls() {
        super.initializeControls();

        ViewGroup layout = getViewGroup();

        m_heroes = (HorizontialListView)layout.findViewById(R.id.id_area_building_governgarrison_heroes);
        m_heroes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking an item in either list records which list the selection came from, so
                // setInfo reads the right one.
                m_fromUnion = true;
                setInfo();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        m_garrison = (HorizontialListView)layout.findViewById(R.id.id_area_building_governgarrison_garrison);
        m_garrison.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                m_fromUnion = false;
                setInfo();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                // Only the garrison list disables its button here; the union list's handler leaves
                // the buttons as they are.
                m_toUnion.setEnabled(false);
            }
        });
        m_name = (GTextView)layout.findViewById(R.id.id_area_building_governgarrison_name);
        m_toUnion = (GButton)layout.findViewById(R.id.id_area_building_governgarrison_toUnion);
        registerClickListener(m_toUnion, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock is released by the unlock in updateControls after the model reports the
                // move, or by onFail.
                lock();
                m_mdlGovern.toUnion(((ObjectData)m_garrison.getSelectedItem()).getId());
            }
        });

        m_toGarrison = (GButton)layout.findViewById(R.id.id_area_building_governgarrison_toGarrison);
        registerClickListener(m_toGarrison, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lock();
                m_mdlGovern.toGarrison(((ObjectData)m_heroes.getSelectedItem()).getId());
            }
        });
    }

    /**
     * Shows the name of the selected hero from the list marked by m_fromUnion and enables only the
     * button that moves it out of that list, for example a union hero enables toGarrison. With
     * nothing selected, both buttons are disabled and the remembered id resets to 0.
     */
    protected void setInfo() {
        ObjectData objectData = null;
        if (m_fromUnion)
            objectData = (ObjectData)m_heroes.getSelectedItem();
        else
            objectData = (ObjectData)m_garrison.getSelectedItem();

        if (objectData != null) {
            m_toUnion.setEnabled(!m_fromUnion);
            m_toGarrison.setEnabled(m_fromUnion);
            m_name.setText(objectData.getName());

            m_currentSelection = objectData.getId();

        } else {
            m_toUnion.setEnabled(false);
            m_toGarrison.setEnabled(false);
            m_name.setText("");
            m_currentSelection = 0;
        }
    }

    @Override
    public void updateControls() {
        // One GSelectImageGroup instance is passed to both adapters, so the two lists share a
        // single selection group.
        GSelectImageGroup ig = new GSelectImageGroup();

        setList(m_heroes, UnionModel.getInstance().getUnionData().getHeroes(), ig);
        setList(m_garrison, m_mdlGovern.getList(), ig);

//        and here the set list to select the first item - or previously selected

        m_fromUnion = true;
        int iCurr = 0;
        // With no remembered hero (id 0 or less), the first union hero is selected.
        if (m_currentSelection <= 0)
            iCurr = 0;
        else {
            // Counts the non-main union heroes that come before the remembered id, which gives
            // that hero's position in the list built by setList, where main heroes are left out.
            for (HeroData heroData : UnionModel.getInstance().getUnionData().getHeroes()) {
                Boolean bIsMain = heroData.getProperty(ObjectProperty.MAIN);
                if (bIsMain != null && bIsMain)
                    continue;
                if (heroData.getId() == m_currentSelection)
                    break;
                iCurr++;
            }
            // Reaching size minus one is taken to mean the id was not found among the union
            // heroes. This matches the count of non-main heroes when the union holds one main
            // hero: with [main, A, B] and a garrison id, iCurr ends at 2, which equals 3 - 1.
            if (iCurr == UnionModel.getInstance().getUnionData().getHeroes().size() - 1) {
                iCurr = 0;
                // The search then moves to the garrison list. If the id is found there, the
                // garrison list gets the selection; if not, it falls back to index 0 of the union
                // list.
                for (HeroData heroData : m_mdlGovern.getList()) {
                    if (heroData.getId() == m_currentSelection)
                        break;
                    iCurr++;
                }
                if (iCurr == m_mdlGovern.getList().size())
                    iCurr = 0;
                else
                    m_fromUnion = false;
            }
        }
        (m_fromUnion ? m_heroes : m_garrison).setSelection(iCurr);
        // setInfo runs explicitly so the buttons and name are right even when setSelection fires
        // no callback. unlock then releases the lock taken by a move button.
        setInfo();
        unlock();
    }

    private void setList(HorizontialListView list, List<HeroData> data, GSelectImageGroup ig) {
        // Rebuilds a list from scratch with a new adapter over the heroes that are not main.
        list.removeAllViewsInLayout();
        List<ObjectData> objects = new ArrayList<ObjectData>();

        for (HeroData heroData : data) {
//            Правитель не отображается на панели
            Boolean bIsMain = heroData.getProperty(ObjectProperty.MAIN);
            if (bIsMain != null && bIsMain)
                continue;
            objects.add(heroData);
        }
        list.setAdapter(new SquareAdapter(getViewGroup().getContext(), ig, m_mdlPictures, objects, -1, -1));
    }

    @Override
    protected int getLayoutResorce() {
        return R.layout.area_building_govern_garrison;
    }

    @Override
    public void onUpdateFinish(GovernGarrisonModel dataModel) {

    }

    @Override
    public void onFail(Throwable throwable) {
        // A failed request must still unlock the area, or the controls would stay locked after a
        // move button was pressed.
        unlock();
    }

    @Override
    public void onDataChanged() {
        // Asks for the portraits of every union hero and every garrison hero together, so both
        // lists can be drawn.
        List<Integer> pictures = new ArrayList<Integer>();
        for (HeroData hero : UnionModel.getInstance().getUnionData().getHeroes())
            pictures.add(hero.getPictureId());
        for (HeroData hero : m_mdlGovern.getList())
            pictures.add(hero.getPictureId());
        m_mdlPictures.request(pictures);
        m_mdlPictures.update();
        // If the portraits are already cached, the redraw happens here; otherwise the pictures
        // listener redraws once they arrive.
        if (isControlsInitialized() && m_mdlPictures.isDataReady()) {
            runOnUiThreadIfNot(new Runnable() {
                @Override
                public void run() {
                    updateControls();
                }
            });
        }
    }
}
