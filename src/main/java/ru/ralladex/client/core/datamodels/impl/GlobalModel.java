package ru.ralladex.client.core.datamodels.impl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * Модель, предоставляющая слушателей на сервисные сообщения, подтверждения
 * операций, вопросы и диалоги сервера.
 * 
 */
public class GlobalModel extends AbstractDataModel<GlobalModel.IGlobalModelListner>
{
	public static final String SHOW_DIALOG_EVENT = "showdialog";

	private static final int PAKET_PICTURES_SIZE_COMMAND = 0xF5B7;
	private static final int PAKET_PICTURES_SIZE_NOTIFY = 0xF5B8;
	private static final int PAKET_ANSWER_GUILD_INVITE = 0xF4D8;
	private static final int PAKET_QUESTION_ANSWER = 0xF3E4;

	/**
	 * Слушатель изменений модели.
	 * 
	 */
	public interface IGlobalModelListner extends IDataModelListener<GlobalModel>
	{
		/**
		 * Вызывается когда получено сервисное сообщение.
		 * 
		 * @param message
		 *            текст сервисного сообщения.
		 */
		void onServiceMessage(String message);

		/**
		 * Вызывается когда сервер хочет получить ответ на диалог.
		 * 
		 * @param type
		 *            тип диалога.
		 * @param code
		 *            параметр.
		 * @param guild
		 *            первое сообщение.
		 * @param character
		 *            второе сообщение, может быть пустым.
		 */
		void onConferment(int type, int code, String guild, String character);

		/**
		 * Вызывается когда пришло уведомление о кем-то напечатанном тексте.
		 * 
		 * @param text
		 *            текст от автора.
		 */
		void onTextMessage(String text);

		/**
		 * Вызывается когда на экран должен быть выведен множественный выбор от
		 * имени сервера, или null, когда диалог нужно закрыть.
		 * 
		 * @param object
		 *            объект, заключающий в себе набор параметров для нужд вывода
		 *            пользователю.
		 */
		void onDialog(ObjectData object);

		/**
		 * Вызывается когда сервер задает вопрос.
		 * 
		 * @param code
		 *            код вопроса.
		 * @param message
		 *            текст вопроса.
		 */
		void onQuestion(int code, String message);

		/**
		 * Вызывается когда сервер запрашивает проверку картинок.
		 * 
		 * @param pictures
		 *            коды картинок.
		 */
		void onCheckPictures(List<Integer> pictures);

		/**
		 * Вызывается при событии показа диалога.
		 */
		public void onShowDialog();
	}

	/**
	 * Пакет сервисных сообщений.
	 */
	private static final int PAKET_LOCALIZATION_STRING_ANSWER = 62378;

	/**
	 * Получить ссылку на единственный экземпляр модели.
	 * 
	 * @return ссылку на единственный экземпляр модели.
	 */
	public static final GlobalModel getInstance()
	{
		return SingletonModels.getInstance(GlobalModel.class, new SingletonModels.ISingletonCallback<GlobalModel>()
		{
			@Override
			public GlobalModel createInstance()
			{
				return new GlobalModel();
			}
		});
	}

	/**
	 * Создание новой модели.
	 */
	public GlobalModel()
	{
		IDRMotor.getMotor().subscribe(PAKET_LOCALIZATION_STRING_ANSWER, this);
		IDRMotor.getMotor().subscribe(62435, this);
		IDRMotor.getMotor().subscribe(62679, this);
		IDRMotor.getMotor().subscribe(62901, this);
		IDRMotor.getMotor().subscribe(62437, this);
		IDRMotor.getMotor().subscribe(62438, this);
		IDRMotor.getMotor().subscribe(61452, this);
		IDRMotor.getMotor().subscribe(PAKET_PICTURES_SIZE_NOTIFY, this);
	}

	@Override
	protected boolean updateInternal()
	{
		return false;
	}

	@Override
	public synchronized void receive(byte nError, byte nVersion, int nCode, byte[] bData)
	{
		if (nError == 0)
		{
			if (nCode == PAKET_LOCALIZATION_STRING_ANSWER)
			{
				Response r = new Response(bData, 4);
				String guild = r.readString();
				String text = r.readString();
				if (guild.trim().length() > 0)
				{
					text = MessageFormat.format("{0}: {1}", guild, text);
				}
				fireOnServiceMessage(text);

			} else if ((nCode == 62435) || (nCode == 62679))
			{
				Response r = new Response(bData);
				int id = r.readBigInteger();
				String s = r.readString();
				fireOnQuestionMessage(id, s);

			} else if (nCode == 62901)
			{
				Response r = new Response(bData);
				int type = r.readByte();
				int code = r.readInteger();
				String guild = r.readString();
				String character = "";
				if (r.hasBytes())
				{
					character = r.readString();
				}
				fireOnConferment(type, code, guild, character);
			} else if (nCode == 61452)
			{
				Response r = new Response(bData);
				fireOnTextMessage(r.readString());

			} else if (nCode == 62437)
			{
				Response r = new Response(bData);

				ObjectData o = new ObjectData(-1, r.readInteger(), r.readString());
				o.setProperty(ObjectProperty.DESCRIPTION, r.readString());

				List<ObjectData> descriptions = new ArrayList<ObjectData>();

				while (r.hasBytes())
					descriptions.add(new ObjectData(descriptions.size() + 1, 0, r.readString()));

				o.setProperty(ObjectProperty.LIST_OBJECTS, descriptions);

				fireOnDialog(o);
			} else if (nCode == 62438)
			{
				fireOnDialog(null);
			} else if (nCode == PAKET_PICTURES_SIZE_NOTIFY)
			{
				final List<Integer> pictures = new ArrayList<Integer>();
				final Response r = new Response(bData);
				do
					pictures.add(r.readInteger());
				while (r.hasBytes());
				fireOnCheckPictures(pictures);
			}
		}
		super.receive(nError, nVersion, nCode, bData);
	}

	private void fireOnCheckPictures(List<Integer> pictures)
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (IGlobalModelListner l : m_listeners)
				{
					l.onCheckPictures(pictures);
				}
			}
		}
	}

	private void fireOnDialog(ObjectData npcData)
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (IGlobalModelListner l : m_listeners)
				{
					l.onDialog(npcData);
				}
			}
		}
	}

	private void fireOnServiceMessage(String message)
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (IGlobalModelListner l : m_listeners)
				{
					l.onServiceMessage(message);
				}
			}
		}
	}

	private void fireOnTextMessage(String message)
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (IGlobalModelListner l : m_listeners)
				{
					l.onTextMessage(message);
				}
			}
		}
	}

	private void fireOnQuestionMessage(int type, String message)
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (IGlobalModelListner l : m_listeners)
				{
					l.onQuestion(type, message);
				}
			}
		}
	}

	private void fireOnConferment(int type, int code, String guild, String character)
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (IGlobalModelListner l : m_listeners)
				{
					l.onConferment(type, code, guild, character);
				}
			}
		}
	}

	private void fireOnShowDialog()
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				for (IGlobalModelListner l : m_listeners)
				{
					l.onShowDialog();
				}
			}
		}
	}


	public void answer(int code, byte data)
	{
		// Коды больше 1000 - ответ на приглашение в гильдию.
		Request r;
		if (code > 1000)
			r = new Request(PAKET_ANSWER_GUILD_INVITE);
		else
			r = new Request(PAKET_QUESTION_ANSWER);
		r.writeBigInteger(code);
		r.writeByte(data);
		send(r);
	}
	
	public void checkPictures(List<int[]> pictures)
	{
		Request rq = new Request(PAKET_PICTURES_SIZE_COMMAND);
		for (int[] picture : pictures)
		{
			rq.writeInteger(picture[0]);
			rq.writeBigInteger(picture[1]);
		}
		send(rq);
	}

	public void dispatchEvent(String alias)
	{
		if(SHOW_DIALOG_EVENT.equals(alias))
		{
			fireOnShowDialog();
		}
	}
}
