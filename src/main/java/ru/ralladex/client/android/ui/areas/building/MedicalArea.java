/*
 * Shows a screen for healing the union's heroes at a building. requestData starts the treatment
 * model's update, asks the union model to refresh every hero, and counts the outstanding replies
 * in m_heroRequested. isDataReady waits for the pictures model, the treatment model and for that
 * count to reach zero. When the treatment model finishes, the hero portrait ids are requested and
 * the hero list is rebuilt on the UI thread. Picking a hero sets the slider to full health. Moving
 * the slider prices the gap to the current health. The treat button locks the screen until
 * onSuccess or onFail unlocks it.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GSlider;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.TreatModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class MedicalArea extends BuildingActionArea implements TreatModel.ITreatModelListener {

    /**
     * Portraits for the hero list. It is filled from onUpdateFinish and is one of the three
     * conditions isDataReady checks.
     */
    private PCPicturesModel m_mdlPCPictures = createModelInstance(PCPicturesModel.class);
    private HorizontialListView m_heroes = null;
    private GPriceView m_cost = null;
    private GTextView m_name = null;
    protected GSlider m_slider;
    private TreatModel m_mdlTreat;
    /**
     * Number of hero refreshes still awaited. requestData sets it to the hero count, each
     * onHeroUpdated takes one off, and isDataReady needs it back at zero.
     */
    protected AtomicInteger m_heroRequested = new AtomicInteger();
    
    public MedicalArea(BuildingModel.ActionData actData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
        super(actData, model, switcher);
        // registerListener hands back the model it registered, so the new TreatModel is both
        // stored and wired to this area's callbacks.
        m_mdlTreat = registerListener(new TreatModel(model), this);
        registerListener(UnionModel.getInstance(), new UnionModel.IUnionModelListener() {

            @Override
            public void onUpdateFinish(UnionModel model) {
                
            }

            @Override
            public void onSlotsChanged(int number, int count) {
                
            }

            @Override
            public void onResourcesChanged() {
                
            }

            @Override
            public void onHeroUpdated(HeroData hero) {
                // Each hero reply lowers the count set in requestData, never below 0.
                for (int n = m_heroRequested.get(); n > 0 && !m_heroRequested.compareAndSet(n, n - 1); n = m_heroRequested.get()) {
                }
            }

            @Override
            public void onHeroChanged(HeroData hero, boolean opened) {
                // Any change to the hero set rebuilds the list on the UI thread, which also
                // reselects the first hero and unlocks.
                runOnUiThreadIfNot(new Runnable() {
                    @Override
                    public void run() {
                        updateControls();
                    }
                });
            }

            @Override
            public void onAvailableBackpackChanged(int number, int availableSpace) {
                
            }

            @Override
            public void onAddHero(int id) {
                runOnUiThreadIfNot(new Runnable() {
                    @Override
                    public void run() {
                        updateControls();
                    }
                });
            }

            @Override
            public void onFail(Throwable e) {
                
            }

            @Override
            public void onRemoveHero(int id) {
                runOnUiThreadIfNot(new Runnable() {
                    @Override
                    public void run() {
                        updateControls();
                    }
                });
            }

            @Override
            public void onGuildInOut(byte unionId) {
                
            }

            @Override
            public void onGuildDisband() {
                
            }

            @Override
            public void onSuccess() {
                
            }

            @Override
            public void onUnionParameterChanged() {
                
            }

        });
    }

    @Override
    public void requestData() {
        // The count is set before any updateHero call so that a reply arriving during the loop
        // decrements a value that already exists. With no heroes the count is 0 and only the two
        // models gate readiness.
        m_mdlTreat.update();
        List<HeroData> heroes = UnionModel.getInstance().getUnionData().getHeroes();
        m_heroRequested.set(heroes.size());
        for(HeroData hero : heroes) {
            UnionModel.getInstance().updateHero(hero, false);
        }
    }

    @Override
    public boolean isDataReady() {
        return m_mdlPCPictures.isDataReady() && m_mdlTreat.isDataReady() && m_heroRequested.get() == 0;
    }

    @Override
    public void initializeControls() {
        super.initializeControls();
        final ViewGroup vg = getViewGroup();
        m_heroes = (HorizontialListView) vg.findViewById(R.id.id_area_building_medical_heroes);
        m_heroes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // A new selection resets the slider to that hero's maximum and reprices the
                // treatment.
                setHealth();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});
        m_cost = (GPriceView)vg.findViewById(R.id.id_area_building_medical_cost);
        m_name = (GTextView)vg.findViewById(R.id.id_area_building_medical_name);
        m_slider = (GSlider)vg.findViewById(R.id.id_area_building_medical_slider);
        m_slider.setSliderListener(new GSlider.GSliderListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Cost is (slider - current health) times the model's per-point cost, floored at
                // zero, then truncated to int. Example: health 40, slider 100, per-point cost 2
                // gives 120. A slider below 40 shows 0. A hero with no HEALTH property always
                // shows 0.
                HeroData hero = (HeroData)m_heroes.getSelectedItem();
                int cost = 0;
                if(hero != null) {
                    Integer cur = hero.getProperty(ObjectProperty.HEALTH);
                    if(cur == null) {
                        cur = progress;
                    }
                    cost = progress - cur;
                    if(cost < 0) {
                        cost = 0;
                    }
                }
                m_cost.setText(Integer.toString((int)(cost * m_mdlTreat.getCost())));
            }});
        Button treat = (Button) vg.findViewById(R.id.id_area_building_medical_treat);
        registerClickListener(treat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the click does nothing. Otherwise the screen stays locked
                // until a TreatModel callback unlocks it.
                if (m_heroes.getSelectedItem() == null) return;
                lock();
                // The slider value is sent as the target health for the selected hero's id.
                m_mdlTreat.treat(((HeroData)m_heroes.getSelectedItem()).getId(), m_slider.getProgress());
            }});
    }

    @Override
    public void updateControls() {
        // Before initializeControls has found the views there is nothing to rebuild.
        if (m_heroes == null) return;
        // The adapter is rebuilt from the union's current heroes each time. They are copied into a
        // List<ObjectData> because SquareAdapter takes that type.
        m_heroes.removeAllViewsInLayout();
        List<ObjectData> heroes = new ArrayList<ObjectData>();
        for(HeroData hero : UnionModel.getInstance().getUnionData().getHeroes()) {
            heroes.add(hero);
        }
        SquareAdapter adapter = new SquareAdapter(getViewGroup().getContext(),
                new GSelectImageGroup(), m_mdlPCPictures, heroes, -1, -1);
        m_heroes.setAdapter(adapter);
        if(heroes.size() > 0) {
            m_heroes.setSelection(0);
        }
        // setHealth runs after the first hero is selected, so the slider and cost match it. unlock
        // then ends any lock taken by the treat button.
        setHealth();
        unlock();
    }

    /**
     * Sets the slider to run up to MAX_HEALTH and starts it at the maximum, so the default request
     * is a full heal. A missing HEALTH counts as 0, and a missing MAX_HEALTH falls back to the
     * current health. Example: health 70, max 100, per-point cost 3 shows 90. With no selection
     * only the cost is reset to 0, and the name keeps its old text.
     */
    private void setHealth() {
        HeroData hero = (HeroData)m_heroes.getSelectedItem();
        m_cost.setText(Integer.toString(0));
        if(hero != null) {
            m_name.setText(hero.getName());
            Integer cur = hero.getProperty(ObjectProperty.HEALTH);
            if(cur == null) {
                cur = 0;
            }
            Integer max = hero.getProperty(ObjectProperty.MAX_HEALTH);
            if(max == null) {
                max = cur;
            }
            m_slider.setMax(max);
            m_slider.setProgress(max);
            m_cost.setText(Integer.toString((int)((max - cur) * m_mdlTreat.getCost())));
        }
    }
    
    @Override
    protected int getLayoutResorce() {
        return R.layout.area_building_medical;
    }

    @Override
    public void onUpdateFinish(TreatModel model) {
        // Once treatment data is in, portraits for every hero are requested. The pictures model
        // then finishes on its own, which isDataReady waits for.
        List<Integer> idsPC = new ArrayList<Integer>();
        List<HeroData> heroes = UnionModel.getInstance().getUnionData().getHeroes();
        for(HeroData hero : heroes) {
            idsPC.add(hero.getPictureId());
        }
        m_mdlPCPictures.request(idsPC);
        m_mdlPCPictures.update();
        // m_heroes stays null until initializeControls, so an early finish skips the UI rebuild.
        if(m_heroes != null) {
            runOnUiThreadIfNot(new Runnable() {
                @Override
                public void run() {
                    updateControls();
                }});
        }
    }

    @Override
    public void onFail(Throwable e) {
        // Rereads the selected hero's health into the slider and cost on the UI thread. unlock is
        // called directly on the calling thread.
        runOnUiThreadIfNot(new Runnable() {
            @Override
            public void run() {
                setHealth();
            }});
        unlock();
    }

    @Override
    public void onSuccess(TreatModel model) {
        // Success is handled exactly like failure: redisplay the hero and unlock.
        onFail(null);
    }

}
