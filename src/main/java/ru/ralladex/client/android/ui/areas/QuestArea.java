/*
 * Shows a quest's details as a full-screen, singleton area that closes on Back. It reuses the
 * building task layout without its take button. It inflates that layout into the full-screen
 * container, removes the button, fixes the description's height and wires the close control.
 */
package ru.ralladex.client.android.ui.areas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.CloseOnBackArea;
import ru.ralladex.client.android.annotations.FullScreenArea;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.ui.areas.building.BuildingActionArea;
import ru.ralladex.client.android.ui.areas.building.TakeQuestArea;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;

@SingletonArea
@FullScreenArea
@CloseOnBackArea
public class QuestArea extends TakeQuestArea
{
    public QuestArea(BuildingModel.ActionData action, BuildingModel buildingModel, ListModel takeQuestModel, int id, ISwitcher<BuildingActionArea> switcher)
    {
        super(action, buildingModel, takeQuestModel, id, switcher);
    }

    @Override
    protected int getLayoutResorce()
    {
        return R.layout.area_fullscreen;
    }

    @Override
    public void initializeControls()
    {
        super.initializeControls();
        // The task layout is inflated into the full-screen content container, not used as the root
        // layout.
        getInflater().inflate(R.layout.area_building_task, (ViewGroup)getViewGroup().findViewById(R.id.id_area_fullscreen_content));
        Button button = (Button)getViewGroup().findViewById(R.id.id_area_building_task_get);
        ViewGroup parent = (ViewGroup)button.getParent();
        // The take button is removed from its parent, so this view can only display the quest.
        parent.removeView(button);
        GTextView desc = (GTextView)getViewGroup().findViewById(R.id.id_area_building_task_description);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)desc.getLayoutParams();
        // 210 dp is converted to pixels with the screen density. requestLayout applies the new
        // height.
        lp.height = (int)(210.0 * ViewHelper.getDensity());
        desc.requestLayout();

        // Closing goes through the full-screen frame's close control because the task layout's
        // button is gone.
        registerClickListener(getViewGroup().findViewById(R.id.id_area_fullscreen_close), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });
    }
}
