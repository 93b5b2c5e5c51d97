/*
 * Reacts to battle model events by refreshing the location screen, unlocking it, showing messages
 * and dialogs, or switching to a battle screen. A help request needs text from two string models.
 * If either is not loaded yet, the request is parked in a ContextDialog, and whichever model
 * finishes loading last shows it. startBattle locks the active screen, drops the location screen
 * and builds a WaitScreen around a new BattleScreen through the platform service's asyncExec.
 */
package ru.ralladex.client.android.ui;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.LocationActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.screens.BattleScreen;
import ru.ralladex.client.android.ui.screens.ChooseUnionScreen;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.android.ui.screens.WaitScreen;
import ru.ralladex.client.android.utils.Toasts;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.LocationModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleType;
import ru.ralladex.client.core.model.objects.behaviour.IFighting;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.services.IPlatformService;

public class BattleUI extends UI implements BattleModel.IBattleModelListener
{
	/**
	 * Dialog kinds passed to showDialog: HELP asks whether to admit a helper, ATTACKED whether to
	 * accept an automatic fight.
	 */
	public static byte HELP = 0, ATTACKED = 1;
	
	/**
	 * Help request waiting for the string models to load. A newer request made before loading ends
	 * replaces it.
	 */
	private ContextDialog m_contextDialog;
	private StringsModel m_mdlStrings;
	private PCStringsModel m_mdlPCStrings;
	/**
	 * ids[0] labels the accept button and ids[1] the decline button; idsPC[0] is the title used
	 * only for HELP dialogs.
	 */
	private int[] ids = { 78, 79 };
	private int[] idsPC = { 256 };

	public BattleUI()
	{
		m_mdlStrings = new StringsModel();
		m_mdlPCStrings = new PCStringsModel();
		
		// Shows the parked dialog only if the other model is also ready. The PC strings listener
		// below does the same, so the dialog appears once, after both have loaded, in either
		// order. Clearing the field stops it from being shown again.
		m_mdlStrings.addDataModelListener(new IDataModelListener<StringsModel>()
		{
			@Override
			public void onUpdateFinish(final StringsModel model)
			{
				if( m_contextDialog != null && m_mdlPCStrings.isDataReady() )
				{
					showDialog(m_contextDialog.id, m_contextDialog.message, m_contextDialog.type);
					m_contextDialog = null;
				}
			}

			@Override
			public void onFail(Throwable th)
			{
			}
		});
		
		m_mdlPCStrings.addDataModelListener(new IDataModelListener<PCStringsModel>()
		{
			@Override
			public void onUpdateFinish(final PCStringsModel model)
			{	
				if( m_contextDialog != null && m_mdlStrings.isDataReady() )
				{
					showDialog(m_contextDialog.id, m_contextDialog.message, m_contextDialog.type);
					m_contextDialog = null;
				}
			}

			@Override
			public void onFail(Throwable th)
			{
			}
		});
	}
	
	/**
	 * Decline and cancel lead to the same result. For HELP, the accept button admits the helper
	 * and decline or cancel refuses. For ATTACKED, accept switches to an automatic fight and
	 * decline or cancel discards the fight. Only HELP dialogs get a title and an icon.
	 */
	private void showDialog( final int id, final String message, final byte type )
	{
		showDialog(null, null, (type == HELP ? m_mdlPCStrings.getResource(idsPC[0]) : null), message, null, m_mdlStrings.getResource(ids[0]), new IDialogBuilder.OnButtonClickListener()
		{
			@Override
			public void onClick()
			{
				if( type == HELP )
					BattleModel.getInstance().admit(id, true);
				else if( type == ATTACKED )
					BattleModel.getInstance().setType(BattleType.READY_FIGHT_AUTO);
			}
		}, m_mdlStrings.getResource(ids[1]), new IDialogBuilder.OnButtonClickListener()
		{
			@Override
			public void onClick()
			{
				if( type == HELP )
					BattleModel.getInstance().admit(id, false);
				else if( type == ATTACKED )
					BattleModel.getInstance().setType(BattleType.DISCARD_FIGHT);
			}
		}, null, null, new IDialogBuilder.OnCancelListener()
		{
			@Override
			public void onCancel()
			{
				if( type == HELP )
					BattleModel.getInstance().admit(id, false);
				else if( type == ATTACKED )
					BattleModel.getInstance().setType(BattleType.DISCARD_FIGHT);
			}
		}, (type == HELP ? R.drawable.button_01_selector : 0));
	}
	
	@Override
	public void onUpdateFinish(BattleModel model)
	{
	
	}

	/**
	 * On a location screen the location is refreshed and the screen unlocked. The result text is
	 * shown only if it is non-empty and the "battleshowres" preference is true, which is the
	 * default. On the union selection screen, the location activity is started once a union id is
	 * set.
	 */
	@Override
	public void onEndFight(final String result)
	{
		final Screen activeScreen = getActiveScreen();
		if( activeScreen instanceof LocationScreen )
		{
			final LocationScreen ls = (LocationScreen)activeScreen;
			ls.updateCurrentLocation();
			unlock();
			final IStoredPreferences prefs = IDRMotor.getApplication().getPreferences();
			if( result != null && result.length() > 0 && prefs != null && prefs.getBoolean("battleshowres", true) )
				showMessage(null, null, null, result, 0);
		}
		else if( activeScreen instanceof ChooseUnionScreen && IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", -1) != -1 )
			GameActivity.start(LocationActivity.class);
	}

	/**
	 * Does nothing without a location screen. With AUTO_ATTACK the main union starts fighting on
	 * the spot, after the fight picture is requested if it is missing. Any other contact action
	 * opens the battle screen in state 0.
	 */
	@Override
	public void onAttack(int id)
	{
		LocationScreen ls = null;
		final GameActivity activity = GameActivity.getInstance();
		if( activity instanceof LocationActivity )
			ls = ((LocationActivity)activity).getLocationScreen();
		if( ls != null )
		{
			ls.getButtonsPanel().closeCurrentAction();
			LocationModel.ContactAction action = ls.getContactAction();
			if( action == LocationModel.ContactAction.AUTO_ATTACK )
			{
				final IFighting fighting = ls.getMainUnionBehaviour(IFighting.class);
				if( fighting != null )
				{
					final MobilePicturesModel pm = ls.getPicturesModel();
					if( !pm.hasResource(41651) )
					{
						pm.request(new int[]{41651});
						pm.update();
					}
					fighting.startFighting();
				}
			}
			else
				startBattle((byte) 0, false, false, false);
		}
	}

	/**
	 * The screen stays locked while the battle model is still waiting.
	 */
	@Override
	public void onFail(Throwable th)
	{
		if( !BattleModel.getInstance().isWait() )
			unlock();
	}

	/**
	 * The message title comes from slot 2 of the buttons panel. When fighting is allowed, the
	 * current action is closed and the battle opens in state 1.
	 */
	@Override
	public void onAssistConfirm(final String strings, boolean canFight)
	{
		LocationScreen ls = null;
		final GameActivity activity = GameActivity.getInstance();
		if( activity instanceof LocationActivity )
			ls = ((LocationActivity)activity).getLocationScreen();
		if( ls != null )
		{
			unlock();
			showMessage(null, null, ls.getButtonsPanel().getTitle(2), strings, R.drawable.button_01_selector);
			if( canFight )
			{
				ls.getButtonsPanel().closeCurrentAction();
				startBattle((byte) 1, false, false, false);
			}
		}
	}

	/**
	 * Auto fight is chosen only with no clans, runaway allowed and AUTO_ATTACK. For example,
	 * haveClans=false, disableRunaway=false and AUTO_ATTACK set READY_FIGHT_AUTO, while a true in
	 * either flag opens the battle screen. Without a location screen the action counts as GO, so
	 * the battle screen opens.
	 */
	@Override
	public void onUnionHasAttaked(final String mainText, String text, final int id, final boolean haveClans, final boolean needHelp, final boolean disableRunaway)
	{
		LocationScreen ls = null;
		final GameActivity activity = GameActivity.getInstance();
		if( activity instanceof LocationActivity )
			ls = ((LocationActivity)activity).getLocationScreen();
		if( ls != null )
		{
			final IFighting fighting = ls.getMainUnionBehaviour(IFighting.class);
			if( fighting != null )
			{
				final MobilePicturesModel pm = ls.getPicturesModel();
				if( !pm.hasResource(41651) )
				{
					pm.request(new int[]{41651});
					pm.update();
				}
				fighting.startFighting();
			}
		}
		Toasts.show(String.format("%s: %s", mainText, text));

		LocationModel.ContactAction action;
		if( ls != null )
			action = ls.getContactAction();
		else
		{
			action = LocationModel.ContactAction.GO; 
		}

		// The arguments passed to startBattle below go in by position: haveClans becomes
		// canRunway, needHelp becomes needConfirm and disableRunaway becomes canGuildHelp.
		if( !haveClans && !disableRunaway && action == LocationModel.ContactAction.AUTO_ATTACK )
			BattleModel.getInstance().setType(BattleType.READY_FIGHT_AUTO);
		else
			startBattle((byte) 0, haveClans, needHelp, disableRunaway);
	}

	/**
	 * A help dialog is offered only while the main union on a location screen is fighting, or
	 * while a battle screen is active.
	 */
	@Override
	public void onHelp(final int id, final String message)
	{
		Screen activeScreen = getActiveScreen();
		if( activeScreen != null )
		{
			if( activeScreen instanceof LocationScreen )
			{
				activeScreen = (LocationScreen) activeScreen;
				final IFighting fighting = ((LocationScreen) activeScreen).getMainUnionBehaviour(IFighting.class);
				if( fighting == null || !fighting.isFighting() )
					return;
			}
			else if( !(activeScreen instanceof BattleScreen ) )
				return;

			// Both string sets are requested each time; if they are already loaded the dialog is
			// shown at once.
			m_mdlStrings.request(ids);
			m_mdlStrings.update();
			
			m_mdlPCStrings.request(idsPC);
			m_mdlPCStrings.update();
				
			if( m_mdlStrings.isDataReady() && m_mdlPCStrings.isDataReady() )
				showDialog(id, message, HELP);
			else
				m_contextDialog = new ContextDialog(id, message, HELP);
		}
	}

	@Override
	public void onBattleRestart()
	{
		startBattle((byte) 1, false, false, false);
	}
	
	private class ContextDialog
	{
        public ContextDialog( int id, String message, byte type )
        {
        	this.id = id;
        	this.message = message;
        	this.type = type;
        }
        
        public int id;
        public String message;
        public byte type;
	}
	
	/**
	 * Runs only when a union id is set and the current activity is a LocationActivity; otherwise
	 * nothing happens. The screen is locked and the location screen dropped before the battle
	 * screen is built. Building it goes through the platform service's asyncExec.
	 */
	public void startBattle(final byte state, final boolean canRunway, final boolean needConfirm, final boolean canGuildHelp)
	{
		final GameActivity activity = GameActivity.getInstance();
		if( IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", -1) != -1 && activity instanceof LocationActivity )
		{
			if( activity.getActiveScreen() != null )
				activity.getActiveScreen().lock();

    		((LocationActivity)activity).setLocationScreen(null);
			IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
			    	new WaitScreen( new BattleScreen(state, canRunway, needConfirm, canGuildHelp) ).init();
				}
			});
		}
	}
}
