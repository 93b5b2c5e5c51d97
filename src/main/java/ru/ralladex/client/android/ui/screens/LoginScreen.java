/*
 * Drives the login form and the chain of steps that follows a login. requestData starts the setup
 * check. When the check finishes, its listener starts the login model and compares the stored
 * epoch with the server's, storing the new value and clearing the cache if they differ. A login
 * click locks the screen and calls doLogin, adding the secret answer when an image was supplied.
 * onLoginSuccess stores the credentials and loads the profile. The loaded callback saves the
 * profile, and the saved callback opens ChooseUnionScreen.
 */
package ru.ralladex.client.android.ui.screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.datamodels.impl.CheckSetupModel;
import ru.ralladex.client.core.datamodels.impl.LoginModel;
import ru.ralladex.client.core.datamodels.impl.ProfileModel;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.SetupIni;

public class LoginScreen extends Screen implements View.OnClickListener, LoginModel.ILoginModelListener {
	private EditText m_edtUsername;
	private EditText m_edtPassword;
	private CheckBox m_chkSaveLogon;
	private LinearLayout m_lytSecret;
	private ImageView m_imgSecret;
	private EditText m_edtSecret;
	private Button m_btnLogin;
	private Button m_btnRegistration;	
	
	/**
	 * Non-null only after the login model has sent a secret image. Its presence decides both
	 * whether the secret layout is shown and which doLogin overload is used.
	 */
	private Bitmap m_bitmapSecret; 
	
	
	private CheckSetupModel m_mdlCheckSetup = new CheckSetupModel();
	private LoginModel m_mdlLogin = new LoginModel();
	private StringsModel m_mdlStrings = new StringsModel();
	private PCStringsModel m_mdlPCStrings = new PCStringsModel();
	/**
	 * Positions matter: initializeControls reads ids[0] to ids[4] for hints and button labels,
	 * ids[5] to ids[7] for the exit strings and ids[8] to ids[17] for the menu. Reordering the
	 * array changes which text lands where.
	 */
	private int[] ids = {4, 5, 6, 7, 19, 73, 74, 75, 109, 84, 85, 86, 87, 88, 78, 103, 104, 105};	
	private int[] pcStringIds = { 114 };

	
	public LoginScreen() {
		registerListener(m_mdlLogin, this);
		registerListener(m_mdlCheckSetup, new CheckSetupModel.ICheckSetupModelListener() {
			@Override
			public void onUpdateFinish(CheckSetupModel model) {
				// The login model starts only after the setup check finishes, so the check always
				// comes first.
				m_mdlLogin.update();
				IStoredPreferences pref = IDRMotor.getApplication().getPreferences();
        		String epoch = pref.getString("epoch", "");
        		// When the epochs differ, the new value is stored and the cached data is cleared.
        		if(epoch.compareTo(model.getEpoh()) != 0) {
        			pref.putString("epoch", model.getEpoh());
        			GameActivity.getInstance().cleanCache();
        		}				
			}			
			@Override
			public void onFail(Throwable th) {
				
			}
		});
		registerListener(ProfileModel.getInstance(), new ProfileModel.IProfileModelListener() {
			@Override
			public void onUpdateFinish(ProfileModel model) {
				
			}
			@Override
			public void onOptionsSended() {
				
			}
			@Override
			public void onFail(Throwable th) {
				
			}
			@Override
			public void onProfileSaved() {
				// Union selection opens only after the profile save completes.
				new ChooseUnionScreen().init();
			}
			@Override
			public void onProfileLoaded() {
				// The profile is saved immediately after loading, which leads on to
				// onProfileSaved.
				ProfileModel.getInstance().saveProfile();
			}			
		});
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		IStoredPreferences pref = IDRMotor.getApplication().getPreferences();

		ViewGroup layout = getViewGroup();
		m_edtUsername = (EditText)layout.findViewById(R.id.id_login_username);
		m_edtUsername.setHint(m_mdlStrings.getResource(ids[0]));
		m_edtPassword = (EditText)layout.findViewById(R.id.id_login_password);
		m_edtPassword.setHint(m_mdlStrings.getResource(ids[1]));
		m_chkSaveLogon = (CheckBox)layout.findViewById(R.id.id_login_save_logon);
		m_chkSaveLogon.setText(m_mdlPCStrings.getResource(pcStringIds[0]));
		// The save_logon preference restores both the checkbox state and, below, the remembered
		// credentials.
		m_chkSaveLogon.setChecked(pref.getBoolean("save_logon", false));
		m_btnLogin = (Button)layout.findViewById(R.id.id_login_login);
		m_btnLogin.setText(m_mdlStrings.getResource(ids[2]));
		m_btnLogin.setOnClickListener(this);
		if(pref.getBoolean("save_logon", false)) {
			m_edtUsername.setText(pref.getString("login", ""));
			m_edtPassword.setText(pref.getString("password", ""));
		}
		m_btnRegistration = (Button)layout.findViewById(R.id.id_login_registration);
		m_btnRegistration.setText(m_mdlStrings.getResource(ids[4]));
		registerClickListener(m_btnRegistration, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RegistrationScreen().init();
			}			
		});		
		m_lytSecret = (LinearLayout)layout.findViewById(R.id.id_login_secret_layout);
		m_imgSecret = (ImageView)layout.findViewById(R.id.id_login_secret_image);
		m_edtSecret = (EditText)layout.findViewById(R.id.id_login_secret_value);
		m_edtSecret.setHint(m_mdlStrings.getResource(ids[3]));
		
		GameActivity.setExitStrings(m_mdlStrings.getResource(ids[5]), m_mdlStrings.getResource(ids[6]), m_mdlStrings.getResource(ids[7]));
		GameActivity.setMenuStrings(new String[] {
			m_mdlStrings.getResource(ids[8]), m_mdlStrings.getResource(ids[9]), 
			m_mdlStrings.getResource(ids[10]), m_mdlStrings.getResource(ids[11]), 
			m_mdlStrings.getResource(ids[12]), m_mdlStrings.getResource(ids[13]), 
			m_mdlStrings.getResource(ids[14]), m_mdlStrings.getResource(ids[15]), 
			m_mdlStrings.getResource(ids[16]), m_mdlStrings.getResource(ids[17])
		});	
		
		GBorderedTextView version = (GBorderedTextView)getViewGroup().findViewById(R.id.id_version);
		version.setText(SetupIni.getVersion());
	}
	@Override
	protected int getLayoutResorce() {
		return R.layout.scr_login;
	}
	@Override
	public void requestData() {		
		m_mdlCheckSetup.update();
	}
	@Override
	public boolean isDataReady() {
		// The PC strings are not waited for here, so the checkbox label is not part of this
		// readiness test.
		return m_mdlCheckSetup.isDataReady() && m_mdlLogin.isDataReady() && m_mdlStrings.isDataReady();
	}
	@Override
	public void updateControls() {
		if(m_bitmapSecret != null) {
			m_imgSecret.setImageBitmap(m_bitmapSecret);
			m_lytSecret.setVisibility(View.VISIBLE);
			// A new image needs a new answer, so the old input is cleared.
			m_edtSecret.setText("");
		} else {
			m_lytSecret.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Input stays locked until the model answers; the unlock happens in onUpdateSecretImage.
		lock();
		String username = m_edtUsername.getText().toString();
		String password = m_edtPassword.getText().toString();	
		// When a secret image is on screen, the typed answer is sent along with the credentials.
		if(m_bitmapSecret != null) {
			String secretValue = m_edtSecret.getText().toString();
			m_mdlLogin.doLogin(username, password, secretValue);
		} else {
	        m_mdlLogin.doLogin(username, password);
		}
	}

	@Override
	public void onUpdateFinish(LoginModel model) {
		
	}	

	@Override
	public void onUpdateLanguages(List<Integer> listLanguages) {
		
	}
	@Override
	public void onChangeLanguage(int oldLanguage, int newLanguage) {
		// Asked once the server speaks the chosen language; PC strings first, so they are in when the strings are.
		m_mdlPCStrings.request( pcStringIds );
		m_mdlPCStrings.update();
		m_mdlStrings.request(ids);	
		m_mdlStrings.update();		
	}
	@Override
	public void onUpdateSecretImage(byte[] value) {
		// The image is decoded on the calling thread; the view changes and unlock are posted to
		// the UI thread.
		m_bitmapSecret = BitmapFactory.decodeByteArray(value, 0, value.length);		
		runOnUiThreadIfNot(new Runnable() {
			@Override
			public void run() {
				updateControls();
				unlock();
			}			
		});
	}
	@Override
	public void onFail(Throwable th) {
		
	}
	@Override
	public boolean onContinueAsVillan(String storyLineName) {
		// Always agrees to continue.
		return true;
	}
	@Override
	public void onLoginSuccess() {
		boolean save = m_chkSaveLogon.isChecked();
        IStoredPreferences pref = IDRMotor.getApplication().getPreferences();
        // Counts successful logins across runs.
        int counter = pref.getInteger("entrycounter", 0);
        if (save) {
            pref.putString("login", m_edtUsername.getText().toString());
            pref.putString("password", m_edtPassword.getText().toString());
        } else {
            pref.putString("login", "");
            pref.putString("password", "");
        }
        pref.putBoolean("save_logon", save);
        pref.putInteger("entrycounter", ++counter);
        
        ProfileModel.getInstance().loadProfile();
	}	
	@Override
	public void close() {
		if(m_bitmapSecret != null) {
			// Frees the pixel memory of the secret image before the screen closes.
			m_bitmapSecret.recycle();
		}
		super.close();
	}
}
