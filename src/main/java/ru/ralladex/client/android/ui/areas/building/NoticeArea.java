/*
 * Shows one notice, picked by m_id, from a notices model handed over by the list screen.
 * requestData asks the model for that notice, and initializeControls fills the name and the type
 * icon from NoticesListArea.typeResIds. Only for type 1 does it wire the remove and prolong
 * buttons, which lock the screen. Data updates refresh the scrolling text on the UI thread and
 * unlock. onSuccess unlocks and returns to the previous screen. A successful prolong clears the
 * cached description and requests the notice again. The listener is detached in onDestroy.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.datamodels.impl.building.NoticesModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class NoticeArea extends BuildingActionArea implements NoticesModel.INoticesModelListener {

    private NoticesModel m_mdlNotices = null;
    private GTextView m_text = null;
    private int m_id = 0;
    
    public NoticeArea(BuildingModel.ActionData actData, BuildingModel model,
            ListModel mNotices, int id, ISwitcher<BuildingActionArea> switcher) {
        super(actData, model, switcher);
        // The ListModel passed in must be a NoticesModel, or this cast throws ClassCastException.
        m_mdlNotices = registerListener((NoticesModel)mNotices, this);
        m_id = id;
    }

    @Override
    public void requestData() {
        m_mdlNotices.updateData(m_id);
    }

    @Override
    public boolean isDataReady() {
        return m_mdlNotices.isDataReady();
    }

    @Override
    public void initializeControls() {
        super.initializeControls();
        ViewGroup vg = getViewGroup();
        // If the notice is not cached yet, nothing is set up and m_text stays null, which
        // onDataUpdated checks.
        ObjectData data = m_mdlNotices.getData(m_id);
        if(data != null) {
            GTextView name = (GTextView) vg.findViewById(R.id.id_area_building_notice_name);
            name.setText(data.getName());
            ImageView type = (ImageView) vg.findViewById(R.id.id_area_building_notice_type);
            // The notice's TYPE indexes the shared icon table. Types 0 and 3 map to resource 0.
            type.setImageResource(NoticesListArea.typeResIds[data.getProperty(ObjectProperty.TYPE).intValue()]);
            m_text = (GTextView) vg.findViewById(R.id.id_area_building_notice_text);
            m_text.setMovementMethod(new ScrollingMovementMethod());
            Button remove = (Button) vg.findViewById(R.id.id_area_building_notice_remove);
            Button prolong = (Button) vg.findViewById(R.id.id_area_building_notice_prolong);
            int typeNotice = data.getProperty(ObjectProperty.TYPE).intValue();
            // Only type 1 notices can be removed or prolonged. For other types the buttons are
            // made INVISIBLE, so they keep their place in the layout.
            if(typeNotice != 1) {
                remove.setVisibility(View.INVISIBLE);
                prolong.setVisibility(View.INVISIBLE);
            } else {
                remove.setEnabled(true);
                registerClickListener(remove, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lock();
                        m_mdlNotices.remove(m_id);
                    }
                });
                prolong.setEnabled(true);
                registerClickListener(prolong, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lock();
                        m_mdlNotices.prolong(m_id);
                    }
                });
            }
        }
    }

    @Override
    public void updateControls() {
        ObjectData data = m_mdlNotices.getData(m_id);
        if(data != null) {
            // The DESCRIPTION property becomes the body text. unlock here ends the lock taken by
            // prolong once the refreshed notice arrives.
            m_text.setText(data.getProperty(ObjectProperty.DESCRIPTION));
            unlock();
        }
    }
    
    @Override
    protected int getLayoutResorce() {
        return R.layout.area_building_notice;
    }

    @Override
    public void onUpdateFinish(ListModel model) {
    }

    @Override
    public void onFail(Throwable e) {
        unlock();
    }

    @Override
    public void onDataUpdated(ObjectData data) {
        // m_text is null until initializeControls found the notice, so earlier updates are
        // dropped.
        if(m_text != null) {
            runOnUiThreadIfNot(new Runnable() {
                @Override
                public void run() {
                    updateControls();
                }});
        }
    }

    @Override
    public void onSuccess() {
        // Unlocks and goes back to the previous screen on the UI thread.
        unlock();
        runOnUiThreadIfNot(new Runnable() {
            @Override
            public void run() {
                switcher.previous();
            }});
    }

    @Override
    public void onDestroy() {
        // The model belongs to the list screen that passed it in, so this area's listener is
        // removed before the base teardown.
        m_mdlNotices.removeDataModelListener(this);
        super.onDestroy();
    }

    @Override
    public void onProlongSuccess() {
        // The cached description is cleared and the notice requested again. The new text arrives
        // through onDataUpdated, whose updateControls also unlocks.
        m_mdlNotices.getData(m_id).setProperty(ObjectProperty.DESCRIPTION, null);
        m_mdlNotices.updateData(m_id);
    }

}
