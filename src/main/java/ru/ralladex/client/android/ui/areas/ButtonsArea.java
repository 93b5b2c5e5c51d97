/*
 * Drives the row of action buttons at the bottom of a location screen and opens the matching
 * action panel when one is tapped. Button titles are requested from the strings model using the
 * resource ids in ids, and each adapter item is built from its table row. The item's picture id
 * acts as the button state: 0 or 1 come from position, building or battle data, and 2 is written
 * by selectButton. Only one ButtonActionArea is current at a time; others hang behind it through
 * getPrev. showAction opens or toggles panels, and closeCurrentAction steps back along that chain.
 */
package ru.ralladex.client.android.ui.areas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.IBackPressed;
import ru.ralladex.client.android.ui.areas.adapters.ButtonsAdapter;
import ru.ralladex.client.android.ui.areas.buttonactions.AbstractButtonActionsTwoListsArea;
import ru.ralladex.client.android.ui.areas.buttonactions.AttackArea;
import ru.ralladex.client.android.ui.areas.buttonactions.CraftArea;
import ru.ralladex.client.android.ui.areas.buttonactions.ExchangeArea;
import ru.ralladex.client.android.ui.areas.buttonactions.ExchangeListUnionsArea;
import ru.ralladex.client.android.ui.areas.buttonactions.GuildArea;
import ru.ralladex.client.android.ui.areas.buttonactions.HelpArea;
import ru.ralladex.client.android.ui.areas.buttonactions.MailsArea;
import ru.ralladex.client.android.ui.areas.buttonactions.MineArea;
import ru.ralladex.client.android.ui.areas.buttonactions.PurseArea;
import ru.ralladex.client.android.ui.areas.buttonactions.SeparatingArea;
import ru.ralladex.client.android.ui.areas.buttonactions.StealArea;
import ru.ralladex.client.android.ui.areas.buttonactions.TournamentsListArea;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.LocationModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.ButtonActionsModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.IncrustationModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.TransferGrindeModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class ButtonsArea extends AndroidArea 
	implements ButtonActionsModel.IButtonActionsModelListener, IBackPressed, AdapterView.OnItemClickListener
{		
	/**
	 * These values are both row indexes into ids and adapter positions, so their order must match
	 * the table.
	 */
	public static final int CHAT = 0;
	public static final int ATTACK = 1;
	public static final int HELP = 2;
	public static final int EXCH = 3;
	public static final int MINE = 4;
	public static final int STEAL = 5;
	public static final int CRAFT = 6;
	public static final int TRANSFER = 7;
	public static final int INCR = 8;
	public static final int SEPAR = 9;
	public static final int TOUR = 10;
	public static final int GUILD = 11;
	public static final int MAIL = 12;
	public static final int PURSE = 13;
	
	// { string resource id, button drawable selector }
	private final static List<int[]> ids = Arrays.asList( new int[][] { 
		{ 83, R.drawable.button_chat_selector }, 
		{ 261, R.drawable.button_00_selector }, 
		{ 256, R.drawable.button_01_selector }, 
		{ 257, R.drawable.button_02_selector }, 
		{ 276, R.drawable.button_03_selector }, 
		{ 258, R.drawable.button_04_selector }, 
		{ 259, R.drawable.button_05_selector }, 
		{ 451, R.drawable.button_06_selector }, 
		{ 454, R.drawable.button_07_selector }, 
		{ 457, R.drawable.button_08_selector }, 
		{ 264, R.drawable.button_09_selector }, 
		{ 163, R.drawable.button_10_selector }, 
		{ 266, R.drawable.button_11_selector }, 
		{ 267, R.drawable.button_12_selector } 
	});
	
	private HorizontialListView m_list = null;
	
	/**
	 * Source of exchange callbacks (onExchange) and of rollbackExchange, called whenever an
	 * ExchangeArea is dismissed.
	 */
	private ButtonActionsModel m_mdlButtonActions = new ButtonActionsModel();
	private BuildingModel.BuildingInfo m_buildingInfo = null;
	/**
	 * Index of the button whose panel is open, or -1; CHAT is never stored here.
	 */
	private int m_location = -1;
	private PCStringsModel m_mdlStrings = new PCStringsModel();
	
	private ButtonActionArea m_action = null;
		
	public ButtonsArea()
	{
		registerListener(m_mdlButtonActions, this);
	}
	
	@Override
	public void requestData() {
		// Collects the string resource ids in table order so titles can later be fetched by the
		// same ids.
		int[] list = new int[ids.size()];
				
		int i = 0;
		for (int[] item : ids) {
			list[i++] = item[0];
		}
		
		m_mdlStrings.request(list);
		m_mdlStrings.update();
	}
	
	@Override
	public boolean isDataReady() {
		return m_mdlStrings.isDataReady();
	}
	
	@Override
	public void initializeControls() {
		m_list = (HorizontialListView)getViewGroup().findViewById(R.id.id_location_bottomview_buttons_scrollview);
		registerRemovable(m_list);
		m_list.setOnItemClickListener(this);
        
		ObjectData[] buttons = new ObjectData[ids.size()];
		int i = 0;
		for (int[] item : ids) {
			// Every item starts with picture id 1 and takes its drawable selector and title from
			// its table row.
			buttons[i++] = new ObjectData(item[1], m_mdlStrings.getResource(item[0]), 1);
		}				
		m_list.setAdapter(new ButtonsAdapter(getViewGroup().getContext(), buttons));
	}

	public void showAction(int location) {
		boolean hasPrev = false;

		// CHAT opens alongside the current panel, while any other button first closes the current
		// one and remembers whether it had a previous area.
		if (m_action != null) {
			if (location != CHAT) {
				if (m_action.getPrev() != null)
					hasPrev = true;
				else
					hasPrev = false;
				
				if (m_action instanceof ExchangeArea)
					m_mdlButtonActions.rollbackExchange();
				
				closeCurrentAction();
			}
		} else
			m_location = -1;
			
		// Pressing the open button again toggles it off: the panel was just closed above and
		// m_location resets, unless a previous area remains, in which case nothing new opens and
		// m_location stays.
		if (m_location == location) { 
			if (!hasPrev)
				m_location = -1;
		} else {
			if (location != CHAT)
				m_location = location;
			
			selectButton(location, false);
			
			int[] id = ids.get(location);
			
			switch (location) {
			case CHAT:			
		        new ChatArea().init();	        
		        break;		       
			case ATTACK:
				// Inside a building ATTACK opens no panel; it starts the first available action in
				// the order attack (0), storm (1), lair (2) and locks the area meanwhile.
				if (m_buildingInfo != null) { 
					int actionId = -1;
					if (m_buildingInfo.actions.contains(BuildingModel.BuildingAction.ACTION_ATTACK))
						actionId = 0;
					else if (m_buildingInfo.actions.contains(BuildingModel.BuildingAction.ACTION_STORM))
						actionId = 1;
					else if (m_buildingInfo.actions.contains(BuildingModel.BuildingAction.ACTION_GO_IN_LAIR))
						actionId = 2;
					
					if (actionId != -1) {
						lock();
						BattleModel.getInstance().buildingAttack(m_buildingInfo.id, actionId);
					}
				} else
					setAction(new AttackArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case HELP:
				setAction(new HelpArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case EXCH:
				setAction(new ExchangeListUnionsArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case MINE:
				setAction(new MineArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case STEAL:
				setAction(new StealArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case CRAFT:
				setAction(new CraftArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case TRANSFER:
				// TRANSFER and INCR share the two-list panel and differ only in the model their
				// createModel builds.
				setAction(new AbstractButtonActionsTwoListsArea(m_mdlStrings.getResource(id[0]), id[1]) {
					@Override
					protected void createModel() {
						m_mdlAction = new TransferGrindeModel();
					}
				}, null);
				break;
			case INCR:
				setAction(new AbstractButtonActionsTwoListsArea(m_mdlStrings.getResource(id[0]), id[1]) {
					@Override
					protected void createModel() {	
						m_mdlAction = new IncrustationModel();
					}
				}, null);
				break;
			case SEPAR:
				setAction(new SeparatingArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case TOUR:
				setAction(new TournamentsListArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case GUILD:
				setAction(new GuildArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case MAIL:
				setAction(new MailsArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			case PURSE:
				setAction(new PurseArea(m_mdlStrings.getResource(id[0]), id[1]), null);
				break;
			default:
				break;
			}		
		}
	}
	
	/**
	 * Buttons pass null as prevArea, and onExchange passes the current action so ExchangeArea
	 * stacks on top of it.
	 */
	public void setAction(ButtonActionArea action, ButtonActionArea prevArea) {
		m_action = action;
		if (m_action != null)
			m_action.init(prevArea);
	}
			
	
	@Override
	public boolean onBackPressed() {		
		if (m_action != null && m_action instanceof ExchangeArea)
			m_mdlButtonActions.rollbackExchange();
		return closeCurrentAction();
	}
	
	/**
	 * Returns true whenever an action exists, though the close runs later on the UI thread.
	 * m_action moves to its previous only if closeExt accepts, so every area in the chain must be
	 * a ButtonActionArea for the cast.
	 */
	public boolean closeCurrentAction() {
		boolean ret = false;
		
		if (m_action != null) {
			runOnUiThreadIfNot(new Runnable() {	
				@Override
				public void run() {							
					if (m_action != null) {	
						if (m_action.closeExt()) {
							m_action = (ButtonActionArea)m_action.getPrev();
						}
					}
				}
			});
			ret = true;
		}
		
		return ret;
	}
	
	public void updateButtons(LocationModel.PositionInfo posInfo) {
		// A new position clears the building info (ATTACK opens AttackArea again); a closing panel
		// (null) keeps it while the union is still inside.
		if (posInfo != null) m_buildingInfo = null;
		
		// After enableAll, ATTACK and EXCH follow hasBands, HELP follows hasBattles, MINE follows
		// hasResources, and STEAL is always 0.
		if (m_list != null) {		
			if (posInfo != null) { 
				enableAll();

				((ObjectData)m_list.getAdapter().getItem(1)).setPictureId(
						posInfo.hasBands ? 1 : 0); 
				((ObjectData)m_list.getAdapter().getItem(2)).setPictureId(
						posInfo.hasBattles ? 1 : 0);
				((ObjectData)m_list.getAdapter().getItem(3)).setPictureId(
						posInfo.hasBands ? 1 : 0);
				((ObjectData)m_list.getAdapter().getItem(4)).setPictureId(
						posInfo.hasResources ? 1 : 0);				
				((ObjectData)m_list.getAdapter().getItem(5)).setPictureId(0); 		
			}	
	
			// GUILD (item 11) gets 1 only when the union has a non-empty guild name, even when
			// posInfo is null.
			String guildName = UnionModel.getInstance().getUnionData().getProperty(ObjectProperty.GUILD_NAME);		
			((ObjectData)m_list.getAdapter().getItem(11)).setPictureId(
					guildName == null || guildName.length() <= 0 ? 0 : 1);  
			
			updateList();
		}
	}
	
	/**
	 * Inside a building, ATTACK gets 1 if any of the three attack-type actions is listed, HELP and
	 * MINE get 0, and EXCH and STEAL get 1.
	 */
	public void updateBuildingButtons(BuildingModel.BuildingInfo buildingInfo) {
		m_buildingInfo = buildingInfo;
		
		if (m_list != null) {
			if (buildingInfo != null) { 
				enableAll();
				
				((ObjectData)m_list.getAdapter().getItem(1)).setPictureId(
						(buildingInfo.actions.contains(BuildingModel.BuildingAction.ACTION_STORM) || 
						buildingInfo.actions.contains(BuildingModel.BuildingAction.ACTION_ATTACK) ||
						buildingInfo.actions.contains(BuildingModel.BuildingAction.ACTION_GO_IN_LAIR)
								? 1 : 0)); 
				((ObjectData)m_list.getAdapter().getItem(2)).setPictureId(0);
				((ObjectData)m_list.getAdapter().getItem(3)).setPictureId(1);
				((ObjectData)m_list.getAdapter().getItem(4)).setPictureId(0);				
				((ObjectData)m_list.getAdapter().getItem(5)).setPictureId(1); 
			}		
			
			String guildName = UnionModel.getInstance().getUnionData().getProperty(ObjectProperty.GUILD_NAME);		
			((ObjectData)m_list.getAdapter().getItem(11)).setPictureId(
					guildName == null || guildName.length() <= 0 ? 0 : 1);  

			updateList();
		}
	}
	
	/**
	 * Raises only 0 to 1 and leaves 1 and 2 unchanged; m_list must be non-null, which both callers
	 * check.
	 */
	public void enableAll() {
		for (int i = 0; i < m_list.getAdapter().getCount(); ++i) {
			ObjectData data = (ObjectData)m_list.getAdapter().getItem(i);
			
			if (data.getPictureId() == 0)
				data.setPictureId(1);			
		}
	}
	
	@Override
	public void onExchange(String info) {
		// Before controls exist the notification is dropped. Otherwise confirming opens
		// ExchangeArea over the current action, and cancelling rolls the exchange back.
		if (isControlsInitialized()) {
			final int[] id = ids.get(EXCH);
			
			showDialog(getViewGroup().getContext(), null, m_mdlStrings.getResource(id[0]), 
				info, null, 
				m_mdlStrings.getResource(id[0]), 
				new IDialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick() {
						setAction(new ExchangeArea(m_mdlStrings.getResource(id[0]), id[1]), m_action);							
					}
				}, 
				null, 
			null, null, null, 
			new IDialogBuilder.OnCancelListener() {					
				@Override
				public void onCancel() {
					m_mdlButtonActions.rollbackExchange();
				}
			}, id[1]);
		}
	}
	
	@Override
	public void onUpdateFinish(ButtonActionsModel model) {
	}
	
	public String getTitle(int action) {
		return m_mdlStrings.getResource(ids.get(action)[0]);
	}

	public void closeAction(Class<? extends ButtonActionArea> actionType) {
		// Exact class match, so a subclass of actionType is not closed.
		if (m_action != null && m_action.getClass() == actionType)
			closeCurrentAction();
	}

	/**
	 * Sets every item to picture id 0 and refreshes.
	 */
	public void updateBattleButtons() {
		for (int i = 0; i < m_list.getAdapter().getCount(); ++i) {
			((ObjectData)m_list.getAdapter().getItem(i)).setPictureId(0);
		}
		
		updateList();
	}
	
	public void updateList() {
		runOnUiThreadIfNot(new Runnable() {
			
			@Override
			public void run() {
				// Re-checked because onDestroy can clear m_list before the posted runnable runs.
				if (m_list != null)
					((BaseAdapter)m_list.getAdapter()).notifyDataSetChanged();
			}
		});		
	}

	@Override
	public void updateControls() {
	}

	@Override
	protected int getLayoutResorce() {
		return 0;
	}

	public void setLayout(ViewGroup parent, int id)
	{
		// Binds to an existing view in the parent instead of inflating, which is why
		// getLayoutResorce returns 0.
		m_layout = (ViewGroup)parent.findViewById(id);
	}
	
	public void selectButton(int location, boolean select){
		if (m_list != null && m_list.getAdapter() != null)
		{
			ObjectData data = (ObjectData)m_list.getAdapter().getItem(location);
			// Skips when the item already has the target value; when selecting, it also skips if
			// the current action uses this button's drawable selector.
			if (data.getPictureId() != (select ? 2 : 1) && (!select || m_action == null || m_action.getSelector() != ids.get(location)[1]))
			{
				data.setPictureId(select ? 2 : 1);
				if (select)
				{
					// Scroll positions are clamped to 5, so later buttons scroll no further; e.g.
					// MAIL (12) at density 1.5 scrolls to 5 * 87 = 435 px.
					final int id = location > 5 ? 5 : location;
					runOnUiThreadIfNot(new Runnable()
					{
						@Override
						public void run() 
						{
							if (m_list != null)
								m_list.scrollTo(id * (int)(58 * ViewHelper.getDensity()), true);
						}
					});
				}
				updateList();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item id is used as the button index, and disabled views are ignored.
		if (view.isEnabled())
			showAction((int)id);
	}
	
	@Override
	public void onDestroy() {
		// Clearing m_list makes updateButtons, updateBuildingButtons, selectButton and posted
		// runnables skip the list afterwards.
		m_list = null;
		super.onDestroy();
	}

	@Override
	public void onFail(Throwable e) {
	}
	
	/**
	 * -1 when no panel button is open or the last one was toggled off.
	 */
	public int getCurrentAction() {
		return m_location;
	}
}
