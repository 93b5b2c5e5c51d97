package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * Модель для подключения к серверу - авторизация. Помимо авторизации данная
 * модель предоставляет список языков, доступных на данном сервере, и список
 * почтовых доменов mail.ru.
 * 
 */
public class LoginModel extends AbstractDataModel<LoginModel.ILoginModelListener>
{
	/**
	 * Логин.
	 */
	private String m_login;
	/**
	 * Пароль.
	 */
	private String m_password;
	/**
	 * Список mail.ru доменов. Если такой список равен null, то mail.ru
	 * интерфейс не нужен.
	 */
	private List<String> m_mailRuDomains;
	/**
	 * Список всех языков на данном сервере.
	 */
	private List<Integer> m_languages;
	/**
	 * Код текущего выбранного языка.
	 */
	private int m_selectedLanguage = -1;
	/**
	 * Код языка, на который изменился текущий язык.
	 * <p>
	 * Код языка должно получить изменение подтверждения от сервера.
	 */
	private int m_newSelectedLanguage = -1;

	/**
	 * Авторизация для подключения.
	 * 
	 */
	public interface ILoginModelListener extends IDataModelListener<LoginModel>
	{
		/**
		 * Вызывается, когда список языков был обновлен удачно.
		 * 
		 * @param languages список языков. 
		 */
		void onUpdateLanguages(List<Integer> languages);

		/**
		 * Вызывается когда язык был удачно изменен.
		 * 
		 * @param oldValue предыдущее значение.
		 * @param newValue текущее значение.
		 */
		void onChangeLanguage(int oldValue, int newValue);

		/**
		 * Вызывается когда обновлено изображение разгадки.
		 * <p>
		 * Пользователь должен расшифровать эту картинку, а затем ввести
		 * разгаданное значение в окне логина.
		 * 
		 * @param data данные изображения.
		 */
		void onUpdateSecretImage(byte[] data);

		/**
		 * Вызывается когда произошла удачная авторизация на сервере.
		 */
		public void onLoginSuccess();
		/**
		 * Вызывается при входе, если требуется подтвердить продолжение в
		 * режиме вилланства.
		 * 
		 * @param message текст сообщения.
		 * 
		 * @return возвращает истину если вход следует продолжить.
		 */
		boolean onContinueAsVillan(String message);

	}

	/**
	 * Получение результата успешности аутентификации.
	 */
	private static final int PAKET_LOGIN = 0xF100;

	/**
	 * запрос картинки разгадки.
	 * 
	 * @see ILoginModelListener#onUpdateSecretImage(byte[])
	 */
	private static final int PAKET_LOGIN_PICTURE = 0xF103;

	/**
	 * Запрос доменов, на который зарегистрирован mail.ru.
	 * 
	 * @see #getMailRuDomains()
	 */
	private static final int PAKET_MAILRU_DOMAINS = 0x0515;

	/**
	 * Запрос всех языков, которые поддерживает сервак.
	 * 
	 * @see ILoginModelListener#onUpdateLanguages(List)
	 * @see #getAllLanguages()
	 */
	private static final int PAKET_LIST_LANGUAGES = 0xF712;
	

	/**
	 * Запрос на модификацию языка.
	 * 
	 * @see ILoginModelListener#onChangeLanguage(int, int)
	 * @see #changeLanguage(int)
	 */
	private static final int PAKET_SET_LANGUAGE = 0xF713;

	/**
	 * Создание новой модели авторизации.
	 */
	public LoginModel()
	{
	}

	@Override
	protected boolean updateInternal()
	{
		Request r = null;
		
		// Запрос списка языков.
		r = new Request(PAKET_LIST_LANGUAGES);
		send(r);

		// Получаем список mail.ru доменов.
		r = new Request(PAKET_MAILRU_DOMAINS);
		send(r);

		return true;
	}
	
	@Override
	public void receive(byte nError, byte nVersion, int nCode, byte[] bData)
	{
		if (nCode == PAKET_LOGIN)
		{
			Response r = new Response(bData);
            //Проверяем, не относится ли полученный пакет к вилланству
            if (nError == 5)
            {
            	if (!fireOnContinueAsVillan(r.readString()))
                    return;//возвращает true если хотим продолжить действия
            	nError = 0;
            }
            
            if (nError == 0) {
            	IStoredPreferences preferences = IDRMotor.getApplication().getRuntimePreferences();
            	preferences.putString("login", m_login);
            	preferences.putString("password", m_password);
            	
            	this.fireOnLoginSuccess();
            } else {
            	Request request = new Request(PAKET_LOGIN_PICTURE);
            	send(request);
            }
		}
		
		if (nError == 0)
		{
			if (nCode == PAKET_LIST_LANGUAGES)
			{
				// Получили список языков, отображаем его.
				List<Integer> list = new ArrayList<Integer>();
				Response r = new Response(bData);
				while (r.hasBytes())
					list.add(r.readInteger());
				m_languages = Collections.unmodifiableList(list);
				this.fireOnUpdateLanguages();

				// Нет шансов установить язык, если нет списка выбора языков.
				if (!m_languages.isEmpty())
				{
					// По-умолчанию устанавливаем язык, который бы использовался в прошлый раз.
					m_selectedLanguage = IDRMotor.getApplication().getPreferences().getInteger("language", -1);
					
					// Если язык не был выставлен ранее, то первый из списка.
					if (m_selectedLanguage == -1)
						m_selectedLanguage = m_languages.get(0);
					
					changeLanguage(m_selectedLanguage);
				}
			} else if (nCode == PAKET_MAILRU_DOMAINS)
			{
				StringTokenizer tokens = new StringTokenizer(Response.asString(bData, 0), ",");

				List<String> list = new ArrayList<String>();
				while (tokens.hasMoreTokens())
					list.add(tokens.nextToken());

				m_mailRuDomains = Collections.unmodifiableList(list);
			} else if (nCode == PAKET_SET_LANGUAGE)
			{
				// Подтверждение на смену языка.
				int oldSelectedLanguage = m_selectedLanguage;
				m_selectedLanguage = m_newSelectedLanguage;
				IDRMotor.getApplication().getPreferences().putInteger("language", m_selectedLanguage);
				this.fireOnChangeLanguage(oldSelectedLanguage, m_selectedLanguage);
			}
			else if (nCode == PAKET_LOGIN_PICTURE) {
				this.fireOnUpdateSecretImage(bData);
			}

		}

		super.receive(nError, nVersion, nCode, bData);
	}

	/**
	 * Инициирует подключение к игровому серваку.
	 * 
	 * @param p_login
	 *            имя пользователя, с которым хочется войти.
	 * @param p_password
	 *            используемый пароль.
	 */
	public void doLogin(String p_login, String p_password)
	{
		doLogin(p_login, p_password, null);
	}
	
	/**
	 * Инициирует подключение к игровому серваку.
	 * 
	 * @param p_code игровое изображение - код. 
	 */
	public void doLogin(String p_login, String p_password, String p_code) {
		m_login = p_login;
		m_password = p_password;
		
		Request r = new Request(PAKET_LOGIN);
		r.writeString(p_login);
		r.writeString(p_password);
		r.writeString("");
		r.writeString(p_code == null ? "" : p_code);
		r.writeString(IDRMotor.getApplication().getDeviceIdentifier());
		this.send(r);
	}

	/**
	 * Метод установки нового языка.
	 * 
	 * @param p_code принимает код языка, которым пользователь хочет владеть.
	 */
	public void changeLanguage(int p_code)
	{
		Request r = new Request(PAKET_SET_LANGUAGE);
		r.writeBigInteger(p_code);
		send(r);
		m_newSelectedLanguage = p_code;
	}

	/**
	 * Получить список mail.ru доменов. 
	 * 
	 * @return список всех адресов mail.ru
	 */
	public List<String> getMailRuDomains()
	{
		return m_mailRuDomains;
	}

	/**
	 * Метод получения списка языков, доступных на сервере.
	 * 
	 * @return список языков, доступных на сервере.
	 */
	public List<Integer> getAllLanguages()
	{
		return m_languages;
	}

	/**
	 * Получить текущий выбранный язык.
	 * 
	 * @return текущий язык.
	 */
	public int getSelectedLanguage()
	{
		return m_selectedLanguage;
	}

	/**
	 * Обновить изображение разгадки.
	 */
	public void updateSecretImage()
	{
		Request rq = new Request(PAKET_LOGIN_PICTURE);
		send(rq);
	}
	
	private void fireOnUpdateLanguages()
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (ILoginModelListener l : m_listeners)
				{
					l.onUpdateLanguages(m_languages);
				}
			}
		}
	}
	
	private void fireOnChangeLanguage(int oldValue, int newValue)
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (ILoginModelListener l : m_listeners)
				{
					l.onChangeLanguage(oldValue, newValue);
				}
			}
		}
	}
	
	private void fireOnUpdateSecretImage(byte[] data)
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (ILoginModelListener l : m_listeners)
				{
					l.onUpdateSecretImage(data);
				}
			}
		}
	}
	
	private boolean fireOnContinueAsVillan(String message)
	{
		boolean bContinue = true;
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (ILoginModelListener l : m_listeners)
				{
					if (!l.onContinueAsVillan(message)){
						bContinue = false;
						break;
					}
				}
			}
		}
		return bContinue;
	}
	
	private void fireOnLoginSuccess()
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (ILoginModelListener l : m_listeners)
				{
					l.onLoginSuccess();
				}
			}
		}
	}

}
