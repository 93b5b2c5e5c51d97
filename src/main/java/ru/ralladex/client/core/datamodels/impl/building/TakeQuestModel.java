/*
 * Keeps the list of quests a building offers, fills in each quest's details on demand and sends
 * requests to take one. List replies add entries to m_list, and description replies complete an
 * entry and notify listeners with it. A successful take drops the list and forces a reload before
 * reporting success. Only a refused take raises a failure event here; other errors go straight to
 * the base class.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * Модель данных: Задания
 */
public class TakeQuestModel extends ListModel
{

	/**
	 * Пакет: Запрос заданий, доступных к взятию игроку
	 */
	private static final int PAKET_QUESTS_LIST = 1601;			// Пакет запроса заданий, доступных к взятию игроку

	/**
	 * Пакет: Описание задания
	 */
	private static final int PAKET_QUEST_DESCRIPTION = 41232;	// Пакет запроса описания задания

	/**
	 * Пакет: Взять задание
	 */
	private static final int PAKET_TAKE_QUEST = 62434;			// Пакет запроса на выполнение задачи

	/**
	 * Конструктор модели данных
	 *
	 * @param buildingModel ссылка на здание из которого запрашиваем данные
	 */
	public TakeQuestModel(BuildingModel buildingModel)
	{
		super(buildingModel);
	}

	/**
	 * A quest counts as needing an update until a description reply has set DESCRIPTION.
	 */
	@Override
	protected boolean needUpdated(ObjectData item)
	{
		return item.getProperty(ObjectProperty.DESCRIPTION) == null;
	}

	@Override
	public void receive(byte errorID, byte categoryID, int requestID, byte data[])
	{
		if (errorID == 0)
		{
			Response response = new Response(data);
			if (requestID == PAKET_QUESTS_LIST)
			{
				// Each record is an id, a type and a name. Entries are added to the existing map,
				// so a repeated id replaces the older entry.
				while (response.hasBytes())
				{
					ObjectData quest = new ObjectData(null, response.readBigInteger(), -1);
					quest.setProperty(ObjectProperty.TYPE, response.readInteger());
					quest.setName(response.readString());

					m_list.put(quest.getId(), quest);
				}
			}
			else if (requestID == PAKET_QUEST_DESCRIPTION)
			{
				// A description for an unknown id is ignored; with no list held at all, listeners
				// get a failure instead.
				if (m_list != null)
				{
					int id = response.readBigInteger();

					ObjectData quest = m_list.get(id);
					if (quest != null)
					{
						// The reads follow the reply's field order, so moving one shifts every
						// later field.
						quest.setProperty(ObjectProperty.AIM, response.readString());
						quest.setProperty(ObjectProperty.DESCRIPTION, response.readString());
						quest.setProperty(ObjectProperty.PAYMENT, response.readBigInteger());
						quest.setProperty(ObjectProperty.GUILDS_PONTS, response.readBigInteger());
						quest.setProperty(ObjectProperty.AWARD_EXPA, response.readBigInteger());
						quest.setProperty(ObjectProperty.AWARD_REPUTATION, response.readBigInteger());
						quest.setProperty(ObjectProperty.AWARD_MONEY, response.readBigInteger());
						quest.setProperty(ObjectProperty.AWARD_GUILD_POINTS, response.readBigInteger());
						quest.setProperty(ObjectProperty.AWARD_ITEM_PICTURE, response.readInteger());
						quest.setProperty(ObjectProperty.AWARD_ITEM_NAME, response.readString());
						quest.setProperty(ObjectProperty.AWARD_ITEM_NUMBER, response.readBigInteger());

						// Оповестим всех слушателей
						fireOnUpdated(quest);
					}
				}
				else
				{
					fireOnFail(null);
				}
			}
			else if (requestID == PAKET_TAKE_QUEST)
			{
				int id = response.readBigInteger();

				// Success is reported only when the taken id is in the list currently held.
				if (m_list != null)
				{
					ObjectData object = m_list.get(id);
					if (object != null)
					{
						// Dropping the list before update(true) makes the forced update fetch the
						// quest list again.
						m_list = null;
						update(true);

						// Оповестим всех слушателей
						fireSuccess();
					}
				}
			}
		}
		else if (requestID == PAKET_TAKE_QUEST)
		{
			// A refused take still reloads before failure is reported.
			update(true);

			fireOnFail(null);
		}

		super.receive(errorID, categoryID, requestID, data);
	}

	/**
	 * Функция запроса взять задание
	 *
	 * @param questID номер задания
	 */
	public void take(int questID)
	{
		// Пакет: Пакет запроса на выполнение задачи
		Request request = new Request(PAKET_TAKE_QUEST);
		request.writeBigInteger(questID);

		send(request);
	}

	/**
	 * Packet used to fetch a quest description.
	 */
	@Override
	protected int getDescriptionRequest()
	{
		return PAKET_QUEST_DESCRIPTION;
	}

	@Override
	protected int[] getListRequest()
	{
		// Запрос списка объектов
		return new int[] { PAKET_QUESTS_LIST };
	}
}
