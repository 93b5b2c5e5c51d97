/*
 * Shows the union's order screen full screen by reusing OrderArea with a UnionOrderModel in place
 * of the parent's model. The order layout is inflated into the full-screen content container, and
 * the frame's close button closes the area.
 */
package ru.ralladex.client.android.ui.areas;

import android.view.View;
import android.view.ViewGroup;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.CloseOnBackArea;
import ru.ralladex.client.android.annotations.DnDArea;
import ru.ralladex.client.android.annotations.FullScreenArea;
import ru.ralladex.client.android.ui.areas.building.BuildingActionArea;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionOrderModel;

@CloseOnBackArea
@DnDArea
@FullScreenArea
public class UnionOrderArea extends OrderArea {
	public UnionOrderArea(BuildingModel.ActionData action, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
		super(action, model, switcher);
		setSingleInstance(true);
	}
	
	@Override
	protected void createModel() {
		// Replaces the parent's model with the union variant and registers this area as its
		// listener.
		m_mdlOrder = new UnionOrderModel();
		registerListener(m_mdlOrder, this);
	}
	
	@Override
	protected int getLayoutResorce() {
		return R.layout.area_fullscreen;
	}
	
	@Override
	protected void initializeParent() {
		getInflater().inflate(R.layout.area_order, (ViewGroup) getViewGroup().findViewById(R.id.id_area_fullscreen_content));
	}
	
	@Override
	public void initializeControls() {
		// The parent sets up the order controls first; only the frame's close button is added
		// here.
		super.initializeControls();
		
		registerClickListener(getViewGroup().findViewById(R.id.id_area_fullscreen_close), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
}
