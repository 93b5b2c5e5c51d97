/*
 * Collects registration details, checks them locally and sends them together with the answer to a
 * secret image. requestData starts the registration model, which supplies the image bytes, and
 * requests the strings used for hints, labels and messages. The login and password fields are
 * checked when they lose focus and again on Create. A submit that passes the checks locks the
 * screen and disables the button until updateControls or onFail re-enables it. On success the
 * credentials are copied into both the stored and the runtime preferences, and CreateUnionScreen
 * opens.
 */
package ru.ralladex.client.android.ui.screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.utils.Toasts;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.datamodels.impl.RegistrationModel;
import ru.ralladex.client.core.motor.IDRMotor;

public class RegistrationScreen extends Screen implements View.OnClickListener, RegistrationModel.IRegistrationModelListener {
	private EditText m_edtLogin;
	private EditText m_edtPassword;
	private EditText m_edtPassword1;
	private EditText m_edtFIO;
	private EditText m_edtEmail;
	private EditText m_edtSecret;
	private ImageView m_imgSecret;
	private Button m_btnCreate;
	
	private RegistrationModel m_mdlRegistration = new RegistrationModel();
	private StringsModel m_mdlStrings = new StringsModel();
	/**
	 * Positions matter: ids[0], ids[1], ids[2], ids[4], ids[5] and ids[6] are field hints, ids[3]
	 * is the title and ids[7] the Create label. ids[8] is the message for an empty login or short
	 * password, and ids[9] the message for mismatched passwords.
	 */
	private int[] ids = { 4, 24,  7, 19, 20, 21, 22, 23, 25, 26 };
	
	private Bitmap m_bitmapSecret; 
	
	public RegistrationScreen() {
		registerListener(m_mdlRegistration, this);
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		ViewGroup layout = getViewGroup();
		TextView title = (TextView)layout.findViewById(R.id.id_registration_title);
		title.setText(m_mdlStrings.getResource(ids[3]));
		m_edtLogin = (EditText)layout.findViewById(R.id.id_registration_login);
		m_edtLogin.setHint(m_mdlStrings.getResource(ids[0]));
		m_edtLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					// An empty login is reported as soon as the field is left.
					if(m_edtLogin.getText().length() == 0) {
						Toasts.show(m_mdlStrings.getResource(ids[8]));
					}
				}
			}					
		});
		m_edtPassword = (EditText)layout.findViewById(R.id.id_registration_password);
		m_edtPassword.setHint(m_mdlStrings.getResource(ids[1]));
		m_edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					String pass1 = m_edtPassword1.getText().toString();
					String pass = m_edtPassword.getText().toString();
					// The password needs at least 6 characters. A mismatch is reported only once
					// the confirmation field has text, so leaving the first field early raises no
					// warning.
					if(pass.length() < 6) {
						Toasts.show(m_mdlStrings.getResource(ids[8]));
					} else if(pass1 != null && pass1.length() > 0 && pass1.compareTo(pass) != 0) { 
						Toasts.show(m_mdlStrings.getResource(ids[9]));
					}
				}				
			}			
		});
		m_edtPassword1 = (EditText)layout.findViewById(R.id.id_registration_password1);
		m_edtPassword1.setHint(m_mdlStrings.getResource(ids[4]));
		m_edtPassword1.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					String pass1 = m_edtPassword1.getText().toString();
					String pass = m_edtPassword.getText().toString();					
					// Any difference is reported, including an empty confirmation against a
					// password that has been typed.
					if(pass1.compareTo(pass) != 0) { 
						Toasts.show(m_mdlStrings.getResource(ids[9]));
					}
				}								
			}
		});
		m_edtFIO = (EditText)layout.findViewById(R.id.id_registration_fio);
		m_edtFIO.setHint(m_mdlStrings.getResource(ids[5]));
		m_edtEmail = (EditText)layout.findViewById(R.id.id_registration_email);
		m_edtEmail.setHint(m_mdlStrings.getResource(ids[6]));
		m_edtSecret = (EditText)layout.findViewById(R.id.id_registration_capture);		
		m_edtSecret.setHint(m_mdlStrings.getResource(ids[2]));
		
		m_btnCreate = (Button)layout.findViewById(R.id.id_registration_create);
		m_btnCreate.setText(m_mdlStrings.getResource(ids[7]));
		m_btnCreate.setOnClickListener(this);
		
		m_imgSecret = (ImageView)layout.findViewById(R.id.id_registration_image);
	}
	
	@Override
	protected int getLayoutResorce() {
		return R.layout.scr_registration;
	}
	
	@Override
	public void requestData() {
		m_mdlRegistration.update();
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
	}
	
	@Override
	public boolean isDataReady() {
		return m_mdlRegistration.isDataReady() && m_mdlStrings.isDataReady();
	}
	
	@Override
	public void updateControls() {
		m_btnCreate.setEnabled(true);
		m_imgSecret.setImageBitmap(m_bitmapSecret);
		// The old answer is cleared because it belonged to the previous image.
		m_edtSecret.setText(R.string.empty);
	}
	
	@Override
	public void onClick(View v) {
		// Applies the same rules as the focus checks, in the same order: login and length first,
		// then equality. Only a form that passes both reaches the model.
		if(m_edtLogin.getText().length() == 0 ||
			m_edtPassword.getText().length() < 6) {
			Toasts.show(m_mdlStrings.getResource(ids[8]));
		} else if(!m_edtPassword.getText().toString().equals(m_edtPassword1.getText().toString())) {
			Toasts.show(m_mdlStrings.getResource(ids[9]));
		} else {
			lock();
			// Disabling the button stops a second tap from sending another request while one is
			// pending.
			m_btnCreate.setEnabled(false);
			m_mdlRegistration.registration(m_edtLogin.getText().toString(), 
					m_edtPassword.getText().toString(), 
					m_edtPassword1.getText().toString(), 
					m_edtFIO.getText().toString(), 
					m_edtEmail.getText().toString(), 
					m_edtSecret.getText().toString());
		}
	}
	
	@Override
	public void onUpdateFinish(RegistrationModel model) {
		// Records whether an image was already shown. Only a replacement image updates the view
		// and unlocks the screen here; for the first image the view is not touched in this method.
		boolean flag = m_bitmapSecret != null;
		byte[] buf = m_mdlRegistration.getImageSecretData();
		m_bitmapSecret = BitmapFactory.decodeByteArray(buf, 0, buf.length);
		if(flag) {
			runOnUiThreadIfNot(new Runnable() {
				@Override
				public void run() {
					updateControls();
					unlock();
				}
			});
		}
	}

	@Override
	public void onFail(Throwable th) {
		runOnUiThreadIfNot(new Runnable() {
			@Override
			public void run() {
				// The button can still be null if the failure arrives before initializeControls
				// has run.
				if(m_btnCreate != null) {
					m_btnCreate.setEnabled(true);
				}
				unlock();
			}
		});
	}

	@Override
	public void registrationSucces() {
		IStoredPreferences pref = IDRMotor.getApplication().getPreferences();
		pref.putString("login", m_edtLogin.getText().toString());
		pref.putString("password", m_edtPassword.getText().toString());
		IDRMotor.getApplication().getRuntimePreferences().putString("login", m_edtLogin.getText().toString());
		IDRMotor.getApplication().getRuntimePreferences().putString("password", m_edtPassword.getText().toString());
		
		// Opens only after both preference stores hold the new login and password.
		new CreateUnionScreen().init();
	}
	@Override
	public void close() {
		// Frees the pixel memory of the secret image before the screen closes.
		if(m_bitmapSecret != null) {
			m_bitmapSecret.recycle();
		}
		super.close();
	}
}
