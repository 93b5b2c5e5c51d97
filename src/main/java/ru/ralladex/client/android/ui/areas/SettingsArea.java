/*
 * Shows a full-screen settings form and pushes changed values to SettingsModel. Labels come from a
 * StringsModel by numeric id, and controls start from stored preferences and
 * LocationCell.isExtended(). On apply, store() compares each control with its stored value, marks
 * each differing property MODIFIED and asks SettingsModel asynchronously to apply it. The
 * SettingsModel callbacks mark the property COMPLETED, write the control's value to preferences
 * and call checkCompleted, which closes and unlocks once no property is still MODIFIED. A
 * resolution change also saves the profile, waits for onOptionsSended, then reloads the location.
 */
package ru.ralladex.client.android.ui.areas;

import android.view.View;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.CloseOnBackArea;
import ru.ralladex.client.android.annotations.FullScreenArea;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GCheckBox;
import ru.ralladex.client.android.view.GColorPicker;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.datamodels.impl.ProfileModel;
import ru.ralladex.client.core.datamodels.impl.SettingsModel;
import ru.ralladex.client.core.model.location.LocationCell;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Option;
import ru.ralladex.client.core.services.IPlatformService;

@CloseOnBackArea
@FullScreenArea
@SingletonArea
public class SettingsArea extends AndroidArea implements SettingsModel.ISettingsModelListener {
	protected StringsModel m_mdlStrings = new StringsModel();
	
	protected GCheckBox m_chkResolution = null;	
	protected GCheckBox m_chkTransparency = null;
	protected GColorPicker m_btnChatColorCommon = null;
	protected GColorPicker m_btnChatColorPrivate = null;
	protected GColorPicker m_btnChatColorScream = null;
	protected GColorPicker m_btnChatColorGuild = null;
	protected GCheckBox m_chkShowBattleResult = null;
	
	private enum SettingsProperty {
		RESOLUTION, CHAT_TRANSPARENCY, CHAT_COLOR, BATTLE_RESULT;
		
		/**
		 * Enum constants are single shared instances, so this state is shared by every
		 * SettingsArea for the life of the process; initializeControls resets it to NONE each time
		 * the form is built.
		 */
		private byte m_btState = NONE;
		
		public void setState(byte btState) {
			m_btState = btState;
		}
		
		public byte getState() {
			return m_btState;
		}
	}

	public SettingsArea() {
		registerListener(SettingsModel.getInstance(), this);
	}
	
	/**
	 * Property lifecycle: NONE means nothing was sent, MODIFIED means a change was sent and no
	 * callback has come yet, and COMPLETED means SettingsModel confirmed it.
	 */
	private static final byte NONE = 0;
	private static final byte MODIFIED = 1;
	private static final byte COMPLETED = 2;
	
	/**
	 * Indexes used below: 0 screen heading, 1 resolution, 2 apply button, 3 chat heading, 4
	 * transparency, 5 to 8 the common, private, scream and guild colors, 9 battle heading, 10 show
	 * battle result.
	 */
	private int ids[] = new int[] {106, 107, 108, 83, 110, 111, 112, 113, 115, 116, 114};
	
	@Override
	public void requestData() {
		// Strings are fetched here; isDataReady reports when they have arrived, and only then are
		// they read in initializeControls.
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlStrings.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		
		for (SettingsProperty prop : SettingsProperty.values())
			prop.setState(NONE);
		
		GTextView screenText = (GTextView) getViewGroup().findViewById(R.id.id_area_settings_screen);
		screenText.setText(m_mdlStrings.getResource(ids[0]));
		
		m_chkResolution = (GCheckBox) getViewGroup().findViewById(R.id.id_area_settings_resolution);
		m_chkResolution.setText(m_mdlStrings.getResource(ids[1]));
		// Checked means cells are extended; store() later sends 14 when checked and 16 when not,
		// and compares against LocationCell.isExtended() to detect a change.
		m_chkResolution.setChecked(LocationCell.isExtended());
		
		IStoredPreferences pref = IDRMotor.getApplication().getPreferences();
		
		GTextView chatText = (GTextView) getViewGroup().findViewById(R.id.id_area_settings_chat);
		chatText.setText(m_mdlStrings.getResource(ids[3]));
		
		m_chkTransparency = (GCheckBox) getViewGroup().findViewById(R.id.id_area_settings_transparency);
		m_chkTransparency.setText(m_mdlStrings.getResource(ids[4]));
		// The default values here ("chattranp" true, colors -1, scream -65536) must match the ones
		// in store(), or an untouched control would be counted as modified.
		m_chkTransparency.setChecked(pref.getBoolean("chattranp", true));
		
		m_btnChatColorCommon = (GColorPicker) getViewGroup().findViewById(R.id.id_area_settings_chat_common);
		m_btnChatColorCommon.setText(m_mdlStrings.getResource(ids[5]));
		m_btnChatColorCommon.select(pref.getInteger("chatclrcommon", -1));
		
		m_btnChatColorPrivate = (GColorPicker) getViewGroup().findViewById(R.id.id_area_settings_chat_private);
		m_btnChatColorPrivate.setText(m_mdlStrings.getResource(ids[6]));
		m_btnChatColorPrivate.select(pref.getInteger("chatclrprivate", -1));
		
		m_btnChatColorScream = (GColorPicker) getViewGroup().findViewById(R.id.id_area_settings_chat_scream);
		m_btnChatColorScream.setText(m_mdlStrings.getResource(ids[7]));
		m_btnChatColorScream.select(pref.getInteger("chatclrscream", -65536));
		
		m_btnChatColorGuild = (GColorPicker) getViewGroup().findViewById(R.id.id_area_settings_chat_guild);
		m_btnChatColorGuild.setText(m_mdlStrings.getResource(ids[8]));
		m_btnChatColorGuild.select(pref.getInteger("chatclrguild", -1));
		
		GTextView battleText = (GTextView) getViewGroup().findViewById(R.id.id_area_settings_battle);
		battleText.setText(m_mdlStrings.getResource(ids[9]));
		
		m_chkShowBattleResult = (GCheckBox) getViewGroup().findViewById(R.id.id_area_settings_battle_show_result);
		m_chkShowBattleResult.setText(m_mdlStrings.getResource(ids[10]));
		m_chkShowBattleResult.setChecked(pref.getBoolean("battleshowres", true));
		
		registerClickListener(getViewGroup().findViewById(R.id.id_area_settings_close), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		GButton btnApply = (GButton) getViewGroup().findViewById(R.id.id_area_settings_apply);
		
		btnApply.setText(m_mdlStrings.getResource(ids[2]));
		registerClickListener(btnApply, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				store();
			}
		});
	}

	private void store() {
		// The lock stays held until checkCompleted, reloadLocation, onFail or the no-change path
		// below releases it.
		lock();
		if (m_chkResolution.isChecked() != LocationCell.isExtended()) {
			SettingsProperty.RESOLUTION.setState(MODIFIED);
			// The runnable reads the checkbox when it runs rather than capturing the value now.
			IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {
				
				@Override
				public void run() {
					// Example: box checked gives setResolution(14); box cleared gives
					// setResolution(16).
					SettingsModel.getInstance().setResolution(m_chkResolution.isChecked() ? 
							14 : 16);
				}
			});
		}
		
		IStoredPreferences pref = IDRMotor.getApplication().getPreferences();
		if (m_chkTransparency.isChecked() != pref.getBoolean("chattranp", true)) {
			SettingsProperty.CHAT_TRANSPARENCY.setState(MODIFIED);
			IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {
				
				@Override
				public void run() {
					SettingsModel.getInstance().setChatTransprency(m_chkTransparency.isChecked());
				}
			});
		}
		
		if (m_chkShowBattleResult.isChecked() != pref.getBoolean("battleshowres", true)) {
			SettingsProperty.BATTLE_RESULT.setState(MODIFIED);
			IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {
				
				@Override
				public void run() {
					SettingsModel.getInstance().setBattleResult(m_chkShowBattleResult.isChecked());
				}
			});
		}
		
		// If any one of the four colors differs, all four are sent together in a single
		// setChatColor call, and onChatColorChanged stores all four.
		if (m_btnChatColorCommon.getColor() != pref.getInteger("chatclrcommon", -1) ||
				m_btnChatColorPrivate.getColor() != pref.getInteger("chatclrprivate", -1) || 
				m_btnChatColorScream.getColor() != pref.getInteger("chatclrscream", -65536) ||
				m_btnChatColorGuild.getColor() != pref.getInteger("chatclrguild", -1)) {
			SettingsProperty.CHAT_COLOR.setState(MODIFIED);
			IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {
				
				@Override
				public void run() {
					SettingsModel.getInstance().setChatColor(m_btnChatColorCommon.getColor(),
							m_btnChatColorPrivate.getColor(), m_btnChatColorScream.getColor(), 
							m_btnChatColorGuild.getColor());
				}
			});
		}
		
		// If anything was sent, completion is left to the SettingsModel callbacks and
		// checkCompleted.
		for (SettingsProperty prop : SettingsProperty.values()) {
			if (prop.getState() != NONE)
				return;
		}
		
		// Every state is NONE, so nothing was sent and no callback will come; close and unlock
		// here instead.
		IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {
			@Override
			public void run() {
				close();
				unlock();
			}
		});
	}

	@Override
	public void updateControls() {
		
	}
	
	@Override
	protected int getLayoutResorce() {
		return R.layout.area_settings;		
	}

	@Override
	public void onUpdateFinish(SettingsModel model) {
		
	}

	@Override
	public void onFail(Throwable th) {
		// A failed send will never report back, so drop the pending states and release the lock.
		boolean bPending = false;
		for (SettingsProperty prop : SettingsProperty.values()) {
			if (prop.getState() == MODIFIED) {
				prop.setState(NONE);
				bPending = true;
			}
		}
		
		// Unlocks only when something was outstanding, so a failure with no apply in progress
		// leaves the lock alone.
		if (bPending) {
			IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {
				@Override
				public void run() {
					unlock();
				}
			});
		}
	}

	@Override
	public void onResolutionChanged() {
		// Stores the value of Option.MOBILE_GROUP under "scrres" before the profile is saved.
		IDRMotor.getApplication().getPreferences().putInteger("scrres", Option.MOBILE_GROUP.getValue());
		// RESOLUTION stays MODIFIED until this listener's onOptionsSended marks it COMPLETED; its
		// other callbacks do nothing, so a failed profile save leaves RESOLUTION pending.
		registerListener(ProfileModel.getInstance(), new ProfileModel.IProfileModelListener() {
			
			@Override
			public void onUpdateFinish(ProfileModel model) {

			}
			
			@Override
			public void onFail(Throwable th) {

			}
			
			@Override
			public void onProfileLoaded() {

			}
			
			@Override
			public void onProfileSaved() {

			}
			
			@Override
			public void onOptionsSended() {
				SettingsProperty.RESOLUTION.setState(COMPLETED);
				checkCompleted();
			}
		});
		ProfileModel.getInstance().saveProfile();
	}
	
	/**
	 * Returns while any property is MODIFIED. Example: resolution and transparency are both sent;
	 * transparency confirms first, RESOLUTION is still MODIFIED, so it returns; when
	 * onOptionsSended arrives, every state is NONE or COMPLETED and reloadLocation runs.
	 */
	private void checkCompleted() {
		for (SettingsProperty prop : SettingsProperty.values()) {
			if (prop.getState() != NONE && prop.getState() != COMPLETED)
				return;
		}
		
		if (SettingsProperty.RESOLUTION.getState() == COMPLETED)
			reloadLocation();
		else {
			IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {
				@Override
				public void run() {
					close();
					unlock();
				}
			});	
		}
	}
	
	/**
	 * Raises LocationScreen.s_bInitialization first, then reopens the location if it is the active
	 * screen; otherwise it just closes this area and unlocks.
	 */
	public void reloadLocation() {
		Screen screen = GameActivity.getInstance().getActiveScreen();
		LocationScreen.s_bInitialization = true;
		
		if (screen instanceof LocationScreen)
			GameActivity.getInstance().openLocation();
		else {
			IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {
				@Override
				public void run() {
					close();
					unlock();
				}
			});	
		}
	}

	@Override
	public void onChatTransparencyChanged(boolean transparency) {
		SettingsProperty.CHAT_TRANSPARENCY.setState(COMPLETED);
		// Stores the checkbox's value, not the callback argument.
		IDRMotor.getApplication().getPreferences().putBoolean("chattranp", m_chkTransparency.isChecked());
		checkCompleted();
	}

	@Override
	public void onShowBattleResultChanged(boolean show) {
		SettingsProperty.BATTLE_RESULT.setState(COMPLETED);
		IDRMotor.getApplication().getPreferences().putBoolean("battleshowres", m_chkShowBattleResult.isChecked());
		checkCompleted();
	}

	@Override
	public void onChatColorChanged(int colorCommon, int colorPrivate, int colorScream, int colorGuild) {
		SettingsProperty.CHAT_COLOR.setState(COMPLETED);
		
		IStoredPreferences pref = IDRMotor.getApplication().getPreferences();
		
		// The stored colors are read from the pickers, not from the callback arguments.
		pref.putInteger("chatclrcommon", m_btnChatColorCommon.getColor());
		pref.putInteger("chatclrprivate", m_btnChatColorPrivate.getColor());
		pref.putInteger("chatclrscream", m_btnChatColorScream.getColor());
		pref.putInteger("chatclrguild", m_btnChatColorGuild.getColor());
		
		checkCompleted();
	}
}
