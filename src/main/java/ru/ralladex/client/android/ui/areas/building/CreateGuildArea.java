/*
 * Shows a form for founding a guild, with a row of sign images, a cost, a name field and a create
 * button, or shows only an error text instead. requestData asks GuildModel for its data and
 * StringsModel for the hint string. When GuildModel finishes, its sign ids go to the pictures
 * model, and the area reports ready only once all three models are ready. updateControls then
 * either strips the form down to the model's error, or fills in the signs, default name and cost.
 * Create sends the name and the chosen sign, locking the area until onSuccess returns to the
 * previous area or onFail unlocks it.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.GuildModel;
import ru.ralladex.client.core.model.data.ObjectData;

/**
 * Зона создания гильдии
 */
public class CreateGuildArea extends BuildingActionArea implements GuildModel.IGuildModelListener
{
    // модели
    protected GuildModel m_mdlGuild;
    /**
     * String resource id used for the name hint: it is requested in requestData and read back in
     * initializeControls.
     */
    protected static int s_hint = 46;
    // модели
    private PCPicturesModel m_mdlPictures = createModelInstance(PCPicturesModel.class);
    private StringsModel m_mdlStrins = new StringsModel();
    // областные вью
    private HorizontialListView m_signs = null;
    private GPriceView m_cost = null;
    private GEditText m_name = null;
    protected GTextView m_description = null;
    protected GButton m_btnCreate = null;

    // конструктор
    public CreateGuildArea(final BuildingModel.ActionData actionData, final BuildingModel model, final ISwitcher<BuildingActionArea> switcher)
    {
        super(actionData, model, switcher);
        m_mdlGuild = new GuildModel(model);
        registerListener(m_mdlGuild, this);
    }

    // реализация родительского класса
    @Override public void requestData()
    {
        m_mdlGuild.update();
        m_mdlStrins.request(new int[] {s_hint});
        m_mdlStrins.update();
    }
    @Override public boolean isDataReady()
    {
        return m_mdlPictures.isDataReady() && m_mdlGuild.isDataReady() && m_mdlStrins.isDataReady();
    }
    @Override public void initializeControls()
    {
        super.initializeControls();
        final ViewGroup viewGroup = getViewGroup();

        m_signs = (HorizontialListView) viewGroup.findViewById(R.id.id_area_building_createguild_signs);
        m_cost = (GPriceView) viewGroup.findViewById(R.id.id_area_building_createguild_cost);
        m_name = (GEditText) viewGroup.findViewById(R.id.id_area_building_createguild_name);
        // Reads the string that requestData asked the strings model to load under s_hint.
        m_name.setHint(m_mdlStrins.getResource(s_hint));
        m_name.addTextChangedListener(new TextWatcher()
        {
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            @Override public void afterTextChanged(final Editable s)
            {
                // Create is enabled only while the name has at least one character; the setText
                // call in updateControls also goes through this check.
                m_btnCreate.setEnabled(s.length() > 0);
            }
        });

        m_description = (GTextView) viewGroup.findViewById(R.id.id_area_building_createguild_description);
        m_btnCreate = (GButton) viewGroup.findViewById(R.id.id_area_building_createguild_create);

        registerClickListener(m_btnCreate, new View.OnClickListener()
        {
            @Override public void onClick(final View v) {
                final ObjectData selected = (ObjectData) m_signs.getSelectedItem();
                // With no sign selected, nothing is sent and the area is not locked.
                if (selected == null)
                {
                    return;
                }
                lock();
                // The sign is sent as its picture id; in updateControls each entry's id and
                // picture id are both set to the sign value.
                m_mdlGuild.create(m_name.getText().toString(), selected.getPictureId());
            }
        });
    }
    @Override public void updateControls()
    {
        // A non-null error replaces the form: the name, signs, cost and button views are removed
        // from their parents, and only the description shows the error. Without an error, the
        // description view is the one removed.
        if (m_mdlGuild.getError() != null)
        {
            ((ViewGroup) m_name.getParent()).removeView(m_name);
            ((ViewGroup) m_signs.getParent()).removeView(m_signs);
            ((ViewGroup) m_cost.getParent()).removeView(m_cost);
            ((ViewGroup) m_btnCreate.getParent()).removeView(m_btnCreate);
            m_description.setText(m_mdlGuild.getError());
        }
        else
        {
            ((ViewGroup) m_description.getParent()).removeView(m_description);
            // Clears the item views left from an earlier fill before the new adapter is attached.
            m_signs.removeAllViewsInLayout();
            final List<ObjectData> objects = new ArrayList<ObjectData>();
            for (final Integer sign : m_mdlGuild.getSigns())
            {
                objects.add(new ObjectData("", sign.intValue(), sign.intValue()));
            }
            final SquareAdapter m_adapter = new SquareAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPictures, objects, -1, -1);
            m_signs.setAdapter(m_adapter);
            // Preselects the first sign so the create click has something to send; with an empty
            // sign list nothing is selected and clicks do nothing.
            if (objects.size() > 0)
            {
                m_signs.setSelection(0);
            }
            m_name.setText(m_mdlGuild.getDefaultName());
            m_cost.setText(Integer.toString(m_mdlGuild.getCost()));
        }
        // Both branches end by unlocking the area.
        unlock();
    }

    @Override protected int getLayoutResorce()
    {
        return R.layout.area_building_create_guild;
    }

    // реализация IGuildModelListener
    @Override public void onUpdateFinish(final GuildModel model)
    {
        // If GuildModel has no sign list, no pictures are requested, but the pictures model is
        // still updated either way.
        if (m_mdlGuild.getSigns() != null)
        {
            m_mdlPictures.request(m_mdlGuild.getSigns());
        }
        m_mdlPictures.update();
    }
    @Override public void onFail(final Throwable th)
    {
        // A failed request only releases the lock and leaves the form as it was.
        unlock();
    }
    // реализация GuildModel.IGuildModelListener
    @Override public void onSuccess()
    {
        // Unlocks first, then switches back to the previous area on the UI thread.
        unlock();
        runOnUiThreadIfNot(new Runnable()
        {
            @Override public void run()
            {
                switcher.previous();
            }
        });
    }
}
