/*
 * Shows the details of one quest held in a list model and lets the player take it when that model
 * is a TakeQuestModel. requestData asks the list model to refresh the entry for the stored id. The
 * model's onDataUpdated callback then asks the pictures model for the award item icon, and
 * isDataReady reports true only once both models are ready. updateControls fills the name, type
 * icon, aims, awards and description from that entry. The take button locks the area and sends the
 * request; onSuccess unlocks and returns to the previous area through the switcher, while onFail
 * only unlocks.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GItemView;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.datamodels.impl.building.TakeQuestModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.StringUtils;

/**
 * Зона для показа информации для получения задания
 */
public class TakeQuestArea extends BuildingActionArea implements ListModel.IListModelListener {
	/**
	 * Supplies the award item icon; its request list is set in onDataUpdated.
	 */
	private MobilePicturesModel m_mdlPictures = createModelInstance(MobilePicturesModel.class);
	//модель для взятия задания
	private ListModel m_mdlTakeQuest = null;
	//id задания
	private int m_id = 0;
	
	/**
	 * Создает зону для показа информации для получения задания
	 */
	public TakeQuestArea(BuildingModel.ActionData data, BuildingModel mdlBuilding, ListModel model, int id,	ISwitcher<BuildingActionArea> switcher) {
		super(data, mdlBuilding, switcher);
		// The model is kept from registerListener's result, so this area receives onDataUpdated,
		// onSuccess and onFail from it.
		m_mdlTakeQuest = registerListener(model, this);
		m_id = id;
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_task;
	}

	@Override
	public void requestData() {
		// Only the entry with this quest id is refreshed, not the whole list.
		m_mdlTakeQuest.updateData(m_id);
	}
	
	@Override
	public boolean isDataReady() {
		// Both the quest entry and its award picture must be loaded before the controls are
		// filled.
		return m_mdlPictures.isDataReady() && m_mdlTakeQuest.isDataReady();
	}
	
	@Override
	public void updateControls() {
		ViewGroup parent = getViewGroup();
		// When the model holds no entry for this id, no control is filled.
		ObjectData data = m_mdlTakeQuest.getData(m_id);
		if(data != null) {
			GTextView name = (GTextView)parent.findViewById(R.id.id_area_building_task_top_name);
			name.setText(data.getName());
			ImageView type = (ImageView)parent.findViewById(R.id.id_area_building_task_top_type);
			Integer iType = data.getProperty(ObjectProperty.TYPE);
			// The type must be a valid index into the shared icon table, for example type 3 picks
			// the fourth entry. A missing or out-of-range type leaves the layout's default image.
			if(iType != null && iType >= 0 && iType < TakeQuestsListArea.typeResIds.length)
				type.setImageResource(TakeQuestsListArea.typeResIds[iType]);
			//цель
			GTextView aim = (GTextView)parent.findViewById(R.id.id_area_building_task_aim);
			List<String> aims = new ArrayList<String>();
			String str = data.getProperty(ObjectProperty.AIM);
			if(str != null) {
				// Splits on both colons and newlines, so "A:1\nB:2" gives the tokens A, 1, B, 2.
				// Consecutive delimiters yield no empty tokens.
				StringTokenizer tok = new StringTokenizer(str, ":\n");
				while(tok.hasMoreTokens())
				    aims.add(tok.nextToken());
			}
		    // With no aim tokens the aim view is removed from its parent rather than left blank.
		    if(aims.size() > 0)
		    	aim.setText(Html.fromHtml(StringUtils.getHTMLParameters(aims, parent.getResources().getColor(R.color.ColorParameterName), -1)));
		    else {
		    	LinearLayout parA = (LinearLayout)aim.getParent();
		    	parA.removeView(aim);
		    }
			
			// Money, experience, guild points and reputation share one row. setAward skips null or
			// zero values, so this row can end up with no children.
			LinearLayout awards = (LinearLayout)parent.findViewById(R.id.id_area_building_task_awards_money);
			setAward(data.getProperty(ObjectProperty.AWARD_MONEY), R.drawable.anf0098, awards);
			setAward(data.getProperty(ObjectProperty.AWARD_EXPA), R.drawable.anf0116, awards);
			setAward(data.getProperty(ObjectProperty.AWARD_GUILD_POINTS), R.drawable.anf0117, awards);
			setAward(data.getProperty(ObjectProperty.AWARD_REPUTATION), R.drawable.anf0118, awards);
			Integer id = data.getProperty(ObjectProperty.AWARD_ITEM_PICTURE);
			// An item award is shown only for a positive picture id, and it goes into the outer
			// awards container, not the money row.
			if(id != null && id > 0) {
				awards = (LinearLayout)parent.findViewById(R.id.id_area_building_task_awards);
				GItemView item = new GItemView(getViewGroup().getContext());
				item.setName(data.getProperty(ObjectProperty.AWARD_ITEM_NAME));
				item.setNumber(data.getProperty(ObjectProperty.AWARD_ITEM_NUMBER));
				item.setSignImage(m_mdlPictures.getResource(id));
				awards.addView(item);
			}else
				if(awards.getChildCount()==0) {
			    	awards = (LinearLayout)parent.findViewById(R.id.id_area_building_task_awards);
			    	
			    	LinearLayout parA = (LinearLayout)awards.getParent();
			    	parA.removeView(awards);
				}
				
			GTextView description = (GTextView)parent.findViewById(R.id.id_area_building_task_description);
			description.setText(data.getProperty(ObjectProperty.DESCRIPTION));
			// Lets a long description scroll inside its fixed view.
			description.setMovementMethod(new ScrollingMovementMethod());
			// Only a TakeQuestModel can take a quest; for any other ListModel the button gets no
			// listener.
			if(m_mdlTakeQuest instanceof TakeQuestModel) {
				Button getIt = (Button)parent.findViewById(R.id.id_area_building_task_get);
				registerClickListener(getIt, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The area stays locked until onSuccess or onFail calls unlock.
						lock();
						((TakeQuestModel)m_mdlTakeQuest).take(m_id);
					}
				});
			}
				
			unlock();
		}
	}

	/**
	 * Adds a price view with the value and icon for any non-null, non-zero value, negative values
	 * included.
	 */
	private void setAward(Integer iValue, int iSign, LinearLayout moneyAward) { 
	    if(iValue != null && iValue != 0) {
	    	GPriceView money = new GPriceView(getViewGroup().getContext());
	    	money.setText(iValue.toString());
	    	money.setSignResId(iSign);
	    	moneyAward.addView(money);
	    }
	}
	
	@Override
	public void onUpdateFinish(ListModel model) {}
	
	@Override
	public void onFail(Throwable t) {
		unlock();
	}

	@Override
	public void onDataUpdated(ObjectData data) {
		// Holds at most one id, the award item's picture.
		List<Integer> ids = new ArrayList<Integer>();
		if(data.getProperty(ObjectProperty.AWARD_ITEM_PICTURE) != null)
			ids.add(data.getProperty(ObjectProperty.AWARD_ITEM_PICTURE));
		
		// The ids are set before update, so the update fetches exactly these pictures.
		m_mdlPictures.request(ids);
		m_mdlPictures.update();
	}

	@Override
	public void onSuccess() {
		// The switch runs on the UI thread. switcher is checked again inside the Runnable because
		// it is read later, when the Runnable runs.
		unlock();
		if(switcher != null)
			runOnUiThreadIfNot(new Runnable() {
				@Override
				public void run() {
					if(switcher != null)
						switcher.previous();
				}
			});
	}
}
