/*
 * Lists the heroes a building offers for hire, shows the selected one's name, cost and chosen
 * parameters, and hires it when the button is pressed. The constructor lets a subclass create its
 * own model through createModel, and both subclasses and this class use the same listeners and
 * controls. When the model finishes updating, onUpdateFinish asks for the portraits, and
 * updateControls builds the list once they are ready. The hire button locks the area, and
 * updateControls or onFail unlocks it.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.HireHeroModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.utils.StringUtils;

/**
 * Нанять героя
 *
 */
public class HireHeroArea extends BuildingActionArea implements IDataModelListener<HireHeroModel>
{
    /**
     * Parameter ids that setInfo lists in the description; subclasses change this through
     * getInterestParameters.
     */
    private static int[] s_parameters = new int[] { 26, 4, 3, 2, 1 };

    protected HireHeroModel m_mdlHero;
    private PCPicturesModel m_mdlPictures = createModelInstance(PCPicturesModel.class);

    protected HorizontialListView m_heroes = null;
    protected GPriceView m_cost = null;
    protected GTextView m_name = null;
    protected GTextView m_description = null;
    protected Button m_btnOk = null;

    protected int[] getInterestParameters() {
        return s_parameters;
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own instance
     * initializers; HireGuardArea uses only the inherited model field and static data.
     */
    protected void createModel() {
        m_mdlHero = new HireHeroModel(model);
    }

    public HireHeroArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
        super(actionData, model, switcher);

        createModel();
        // Registration comes after createModel, so a subclass's model gets this area as its
        // listener.
        registerListener(m_mdlHero, this);

        registerListener(m_mdlPictures, new IDataModelListener<PCPicturesModel>() {
            // Redraws on the UI thread once the portraits are loaded, but only after the controls
            // exist.
            @Override public void onUpdateFinish(PCPicturesModel model) {
                if (!isControlsInitialized())
                    return;
                runOnUiThreadIfNot(new Runnable() {
                    @Override
                    public void run() {
                        updateControls();
                    }
                });
            }
            @Override public void onFail(Throwable th) {}
        });
    }

    @Override
    public void requestData() {
        m_mdlHero.update();
    }

    @Override
    public boolean isDataReady() {
        return m_mdlPictures.isDataReady() && m_mdlHero.isDataReady();
    }

    @Override
    public void initializeControls() {
        super.initializeControls();

        ViewGroup layout = getViewGroup();
        m_heroes = (HorizontialListView)layout.findViewById(R.id.id_area_hirehero_scroll_heroes);

        m_heroes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setInfo();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        m_cost = (GPriceView)layout.findViewById(R.id.id_area_hirehero_cost);
        m_name = (GTextView)layout.findViewById(R.id.id_area_hirehero_name);
        m_description = (GTextView)layout.findViewById(R.id.id_area_hirehero_description);

        m_btnOk = (Button)layout.findViewById(R.id.id_area_hirehero_hire);
        registerClickListener(m_btnOk, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock is released by the unlock in updateControls after the model updates, or
                // by onFail.
                lock();
                m_mdlHero.hire(((ObjectData)m_heroes.getSelectedItem()).getId());
            }
        });
    }

    @Override
    public void updateControls() {
        m_heroes.removeAllViewsInLayout();
        List<Integer> heroes = m_mdlHero.getHeroes();

        List<ObjectData> objects = new ArrayList<ObjectData>();
        for (Integer objectId : heroes) {
            // Each offered id becomes a HeroData holding its name and portrait, so the shared
            // SquareAdapter can draw it.
            HeroData objectData = new HeroData(m_mdlHero.getName(objectId), objectId, m_mdlHero.getPictureId(objectId));

            // Copies each of the model's interest parameters onto the hero as an int property. A
            // value that is null or not a whole number throws NumberFormatException and is
            // skipped, so that hero simply lacks the property.
            for (int i = 0; i < m_mdlHero.getInterestParameters().length; i++) {
                int iValue = 0;
                try {
                    iValue = Integer.parseInt(m_mdlHero.getParameterValue(objectId, m_mdlHero.getInterestParameters()[i]));
                } catch (NumberFormatException e) {
                    continue;
                }
                objectData.setProperty(m_mdlHero.getInterestParameters()[i], iValue);
            }

            objects.add(objectData);
        }

        m_heroes.setAdapter(new SquareAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPictures, objects, -1, -1));

        if (objects.size() > 0) {
//            Будет вызвано setInfo
            m_heroes.setSelection(0);
        }

        // setInfo is also called directly for an empty list, where no selection fires, so the
        // fields are cleared and the hire button is disabled.
        setInfo();
        unlock();
    }

    protected void setInfo() {
        ObjectData objectData = (ObjectData)m_heroes.getSelectedItem();

        // With a hero selected, fills the cost view from parameter 36, the name, and an HTML
        // description of the interest parameters with their names coloured. With nothing selected,
        // clears them and disables hiring.
        if (objectData != null) {
            int iObjectId = objectData.getId();
            Resources r = m_layout.getResources();
            m_cost.setText(m_mdlHero.getParameterValue(iObjectId, 36));
            m_name.setText(m_mdlHero.getName(iObjectId));
            List<String> parameters = m_mdlHero.getParameters(iObjectId, getInterestParameters());
            m_description.setText(Html.fromHtml(StringUtils.getHTMLParameters(parameters, r.getColor(R.color.ColorParameterName), -1)));

            m_btnOk.setEnabled(true);

        } else {
            m_cost.setText("");
            m_name.setText("");
            m_description.setText("");

            m_btnOk.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutResorce() {
        return R.layout.area_building_hire_hero;
    }

    @Override
    public void onUpdateFinish(HireHeroModel dataModel) {
        // Requests the portraits of every offered hero; if they are already loaded the redraw
        // happens here, otherwise the pictures listener does it.
        List<Integer> pictures = new ArrayList<Integer>();
        List<Integer> heroes = m_mdlHero.getHeroes();
        for (Integer objectId : heroes)
            pictures.add(m_mdlHero.getPictureId(objectId));
        m_mdlPictures.request(pictures);
        m_mdlPictures.update();
        if (m_mdlPictures.isDataReady() && isControlsInitialized()) {
            runOnUiThreadIfNot(new Runnable() {
                @Override
                public void run() {
                    updateControls();
                }
            });
        }
    }

    @Override
    public void onFail(Throwable th) {
        // A failed request still unlocks the area, so the hire button does not stay blocked.
        unlock();
    }
}
