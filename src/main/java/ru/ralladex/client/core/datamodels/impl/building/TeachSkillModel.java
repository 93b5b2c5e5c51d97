package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

/**
 * Модель данных: изучение умения
 */
public class TeachSkillModel extends AbstractActionModel<IDataModelListener<TeachSkillModel>>
{
    /**
     * 	Пакет: Запрос списка умений доступных герою
     */
    public static final int PAKET_ABILITIES_LIST = 41216;	// Пакет запроса списка умений доступных герою

    /**
     * Пакет: Запрос на изучение умения герою
     */
    public static final int PAKET_TECH_ABILITY	 = 62417;	// Пакет запроса на изучение умения герою

    private IntToObjectHashMap<ObjectData> m_items = null;

    /**
     * Конструктор модели данных
     *
     * @param buildingModel ссылка на здание из которого запрашиваем данные
     */
    public TeachSkillModel(BuildingModel buildingModel)
    {
        super(buildingModel);
    }
	
	@Override
    protected boolean updateInternal()
    {
        boolean actual = false;

        // The ability list is requested only while m_items is null; later updates send nothing.
        if (m_items == null)
        {
            Request request = new Request(PAKET_ABILITIES_LIST);
            send(request);

            actual = true;
        }

        return actual;
    }

	@Override
	public void receive(byte errorID, byte categoryID, int requestID, byte data[])
	{
		if (errorID == 0)
		{
            Response response = new Response(data);
            if (requestID == PAKET_ABILITIES_LIST)
			{
                // Each list reply replaces the whole map.
                m_items = new IntToObjectHashMap<ObjectData>();

				// Первый байт ответа не используется
				response.readByte();

                while (response.hasBytes())
                {
                    // Field order per ability is: string, big integer, integer, price, then a
                    // one-byte type.
                    ObjectData object = new ObjectData(response.readString(), response.readBigInteger(), response.readInteger());
					
					object.setProperty(ObjectProperty.LEARNING_PRICE, response.readBigInteger());
					object.setProperty(ObjectProperty.TYPE, (int) response.readByte());

					m_items.put(object.getId(), object);
                }
			}
			else if (requestID == PAKET_TECH_ABILITY)
			{
				// A successful teach only calls update, and updateInternal sends a request only
				// while m_items is null.
				update(true);
			}
		}
		else if (requestID == PAKET_TECH_ABILITY)
		{
			// Only a failed teach is reported here; list errors reach only super.receive.
			update(true);

			fireOnFail(null);
		}
		
		super.receive(errorID, categoryID, requestID, data);
	}

    /**
     * Locks on m_items; before a list has arrived (a refused request still finishes the update)
     * this and getSkills give an empty list and getItem null.
     */
    public List<Integer> getItems()
    {
        // Хотим защищенное получение данных
        if (m_items == null)
            return new ArrayList<Integer>();
        synchronized (m_items)
        {
            return new ArrayList<Integer>(m_items.keySetSafe());
        }
    }

    public List<ObjectData> getSkills()
    {
        // Хотим защищенное получение данных
        if (m_items == null)
            return new ArrayList<ObjectData>();
        synchronized (m_items)
        {
            return new ArrayList<ObjectData>(m_items.valuesSafe());
        }
    }

    public ObjectData getItem(int id)
    {
        ObjectData object = null;

        if (m_items != null)
        {
            // Хотим защищенное получение данных
            synchronized (m_items)
            {
                object = m_items.get(id);
            }
        }

        return object;
    }

	public void teach(int heroID, int skillID)
	{
		// Пакет: Пакет запроса на изучение умения герою
		Request request = new Request(PAKET_TECH_ABILITY);
		// The order is building id, hero, skill.
		request.writeBigInteger(model.getId());
		request.writeBigInteger(heroID);
		request.writeBigInteger(skillID);

		send(request);
	}
}
