package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * Модель телепортации в городе
 */
public class TeleportationModel extends ListModel
{
	/**
	 * Пакет: Телепортация
	 */
	public static final int PAKET_TELEPORTATION	    = 62273;						// Пакет телепортации в города
	
	/**
	 * Пакет: Запрос списка городов для телепорта
	 */
	private static final int PAKET_TELEPORT_CITIES = 62272;					        // Список городов доступных для телепорта
	
	/**
	 * Конструктор модели данных
	 * 
	 * @param buildingModel ссылка на здание из которого запрашиваем данные
	 */
	public TeleportationModel(BuildingModel buildingModel)
	{
		super(buildingModel);
	}
	
	/**
	 * Cities arrive complete with name and price, so no description is ever requested, and
	 * getDescriptionRequest returns 0.
	 */
	@Override
	protected boolean needUpdated(ObjectData item)
	{
		return false;
	}
	
	@Override
	public void receive(byte errorID, byte categoryID, int requestID, byte data[])
	{
		if (errorID == 0)
		{
			Response response = new Response(data);
			if (requestID == PAKET_TELEPORT_CITIES)
			{
				// m_order keeps the server's order of cities alongside m_list.
				m_order = new ArrayList<Integer>();
				while (response.hasBytes())
				{
					ObjectData object = new ObjectData(response.readString(), response.readBigInteger(), -1);
					object.setProperty(ObjectProperty.PRICE, response.readBigInteger());
					
					m_order.add(object.getId());
					m_list.put(object.getId(), object);
				}
			}
			else if (requestID == PAKET_TELEPORTATION)
			{
				int id = response.readBigInteger();
				ObjectData object = m_list.get(id);
				// For a known city super.receive is called before the method returns here. An
				// unknown id falls through to it.
				if (object != null)
				{
					// Известный город: выполняется базовая обработка
					super.receive(errorID, categoryID, requestID, data);
					return;
				}
			}
		}	
		else if (requestID == PAKET_TELEPORTATION)
	    {
	    	// A failed teleport refreshes the list and reports the failure.
	    	update(true);
	    	
	    	fireOnFail(null);
	    }

	    super.receive(errorID, categoryID, requestID, data);
	}
	
	public void teleport(int id)
	{
		// Пакет: Пакет телепортации в города
		Request request = new Request(PAKET_TELEPORTATION);
		request.writeBigInteger(id);
		send(request);
	}

	@Override
	protected int getDescriptionRequest()
	{
		return 0;
	}

	@Override
	protected int[] getListRequest()
	{
		return new int[] { PAKET_TELEPORT_CITIES };
	}
}
