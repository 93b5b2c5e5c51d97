/*
 * Loads a building's list of tournaments once and serves it to callers. updateInternal asks for
 * the list only while m_items is null, and the reply replaces the map with one object per
 * tournament, keyed by its id. Any error reply raises a failure event.
 */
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
 * Модель данных: Список турниров
 */
public class TournamentsModel extends AbstractActionModel<TournamentsModel.ITournamentsModelListener>
{
    public static interface ITournamentsModelListener extends IDataModelListener<TournamentsModel>
    {
        public void onSuccess();
    }

    /**
     * Пакет: Запрос списка турниров
     */
    private static final int PAKET_LIST_TOURS	= 62744;					// Список турниров

    /**
     * null until a list reply arrives; each reply builds a new map instead of adding to the old
     * one.
     */
    private IntToObjectHashMap<ObjectData> m_items = null;

    /**
     * Конструктор модели данных
     *
     * @param buildingModel ссылка на здание из которого запрашиваем данные
     */
    public TournamentsModel(BuildingModel buildingModel)
    {
        super(buildingModel);
	}

    /**
     * Returns whether a request went out; once a list is held, nothing is requested.
     */
    @Override
    protected boolean updateInternal()
    {
        boolean actual = false;

        if (m_items == null)
        {
            Request request = new Request(PAKET_LIST_TOURS);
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
            if (requestID == PAKET_LIST_TOURS)
            {
                // A fresh map, so tournaments missing from this reply disappear.
                m_items = new IntToObjectHashMap<ObjectData>();
                while (response.hasBytes())
                {
                    // Each record is the description followed by an integer id. The object gets an
                    // empty name and the id in both id fields, e.g. id 7 gives ObjectData("", 7,
                    // 7).
                    String des = response.readString();

                    int id = response.readInteger();
                    ObjectData object = new ObjectData("", id, id);
                    object.setProperty(ObjectProperty.DESCRIPTION, des);

                    m_items.put(object.getId(), object);
                }
            }
        }
        else
        {
            // Failure is reported for any refused request, not only the list request.
            fireOnFail(null);
        }

        // The base class gets every reply, error or not.
        super.receive(errorID, categoryID, requestID, data);
    }

    /**
     * The three getters lock on m_items; before a list has arrived (a refused request still
     * finishes the update) they give an empty list and null.
     */
    public List<Integer> getItems()
    {
        // Хотим защищенное получение данных
        if (m_items == null)
            return new ArrayList<Integer>();
        synchronized (m_items)
        {
            // Copies under the lock, so callers iterate over their own list.
            return new ArrayList<Integer>(m_items.keySetSafe());
        }
    }

    public List<ObjectData> getList()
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
        // Хотим защищенное получение данных
        if (m_items == null)
            return null;
        synchronized (m_items)
        {
            return m_items.get(id);
        }
    }
}
