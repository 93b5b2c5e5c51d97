/*
 * Lists tasks full screen as a ListArea whose list model is a TasksModel built around the building
 * model. Rows are drawn by NameAndSignAdapter with the icon ids of TakeQuestsListArea. Choosing a
 * row opens a QuestArea for that item's id with the same switcher. The no-argument constructor
 * passes a null action and model and a switcher whose next() just opens the given area.
 * initializeParent places the shared list layout inside the full-screen frame and wires its close
 * button.
 */
package ru.ralladex.client.android.ui.areas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.CloseOnBackArea;
import ru.ralladex.client.android.annotations.FullScreenArea;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.ui.areas.adapters.NameAndSignAdapter;
import ru.ralladex.client.android.ui.areas.building.BuildingActionArea;
import ru.ralladex.client.android.ui.areas.building.ListArea;
import ru.ralladex.client.android.ui.areas.building.TakeQuestsListArea;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.TasksModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.model.data.ObjectData;

@CloseOnBackArea
@FullScreenArea
@SingletonArea
public class TasksArea extends ListArea {

	public TasksArea(BuildingModel.ActionData action, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
		super(action, model, switcher);
		// The tasks model is created after super() returns, so it is set only once the parent
		// constructor has run.
		m_mdlTasks = new TasksModel(model);
		registerModel(m_mdlTasks);
	}

	private TasksModel m_mdlTasks;
	
	public TasksArea() {
		// Standalone use: previous and home do nothing, and next simply opens the next area.
		super(null, null, new ISwitcher<BuildingActionArea>() {
			
			@Override
			public void previous() {
			}
			
			@Override
			public void next(BuildingActionArea area) {
				area.open();
			}
			
			@Override
			public void home() {
			}
		});
		m_mdlTasks = new TasksModel(model);
		registerModel(m_mdlTasks);
	}
	
	@Override
	protected ListModel getModel() {
		return m_mdlTasks;
	}
	
	@Override
	protected ArrayAdapter<ObjectData> createAdapter() {
		// Wraps the model's current list; item icons come from TakeQuestsListArea.typeResIds.
		return new NameAndSignAdapter(m_list.getContext(), getModel().getList(), TakeQuestsListArea.typeResIds);
	}

	@Override
	protected void next(ObjectData data) {
		// Passes the same switcher along, so navigation from the quest follows this area's
		// switcher.
		new QuestArea(getActionData(), model, getModel(), data.getId(), switcher).init();
	}
	
	@Override
	protected int getLayoutResorce() {
		return R.layout.area_fullscreen;
	}
	
	@Override
	protected void initializeParent() {
		// ListArea's views are inflated into the full-screen content container, so they sit inside
		// the full-screen frame.
		getInflater().inflate(R.layout.area_building_abstract_list, 
				(ViewGroup) getViewGroup().findViewById(R.id.id_area_fullscreen_content));
        
        registerClickListener(getViewGroup().findViewById(R.id.id_area_fullscreen_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	close();
            }
        });
	}
}
