/*
 * Drives the server dialogue for building an artefact from a chosen blank in three steps, where
 * each step picks a category, an item and a count. Loading is a chain of replies: the blank list
 * picks the first blank, then its step list, then each step's variant list in turn, and finally
 * the list of looks. Each reply handler sends the next request itself. calculate and create replay
 * the choices kept in m_values through the same step packets and end with a state query or a
 * create request, with m_lastCommand telling the shared handlers which mode they are in.
 * m_currentItem and m_currentStep are the cursor that all handlers and getters read.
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
 * Модель данных для создания артефактов (суперкрафт)
 */
public class SupercraftingModel extends AbstractActionModel<SupercraftingModel.ISupercraftingModelListener>
{
    /**
     * Listeners get onSuccess with the six state values after calculate, or with null after the
     * artefact has been created.
     */
    public static interface ISupercraftingModelListener extends IDataModelListener<SupercraftingModel>
    {
        public void onSuccess(int[] values);
    }

    private static final int PAKET_STATE             = 1612;                                       // Пакет запроса состояния подготовки предметов
    private static final int PAKET_LIST_STEPS        = 1613;                                       // Пакет запрос списка возможных шагов крафта
    private static final int PAKET_LIST_ITEMS        = 41240;                                      // Пакет запроса предметов, готовых к крафту
    private static final int PAKET_CHOOSE_ITEM       = 62882;                                      // Сообщение о выборе предмета
    private static final int PAKET_CHOOSE_STEP       = 62884;                                      // Пакет запроса списка категорий по шагу
    private static final int PAKET_LIST_VARIANTS     = 62885;                                      // Пакет получения списка вариантов для шага
    private static final int PAKET_CHOOSE_VARIANT    = 62886;                                      // Пакет запроса списка объектов по категории
    private static final int PAKET_CHOOSE_THING      = 62889;                                      // Пакет выбора объекта и его количества
    private static final int PAKET_LIST_SIGNS        = 62891;                                      // Пакет запроса доступных внешних видов артефакта
    private static final int PAKET_CREATE_ARTEFACT   = 62892;                                      // Пакет запроса на создание артефакта

    /**
     * Id of the chosen blank, and the key into m_steps and m_pictures; -1 until the blank list
     * arrives or setBlank is called.
     */
    protected int      m_currentItem    = -1;
    /**
     * Step index 0..2 that the next CHOOSE_STEP reply applies to; the reply handlers advance it.
     */
    protected int      m_currentStep    = -1;
    protected int      m_currentVariant = -1;
    /**
     * Holds PAKET_STATE or PAKET_CREATE_ARTEFACT while calculate or create replays the choices; -1
     * means plain loading. It is reset after the final request is sent or on any error reply.
     */
    private int        m_lastCommand    = -1;
    /**
     * Blanks by id; updateInternal requests the list for as long as this stays null.
     */
    protected IntToObjectHashMap<ObjectData>        m_blanks    = null;
    /**
     * Step lists per blank id, where each step object carries its variants under LIST_OBJECTS. The
     * map is created on the first CHOOSE_ITEM reply, and a step-list reply arriving before that is
     * not stored.
     */
    protected IntToObjectHashMap<List<ObjectData>>  m_steps     = null;
    /**
     * Looks per blank id, filled by LIST_SIGNS replies.
     */
    protected IntToObjectHashMap<List<ObjectData>>  m_pictures  = null;
    /**
     * Choices: step s uses index s*3 for the category, s*3+1 for the item and s*3+2 for the count,
     * so step 2 uses 6, 7 and 8; index 9 holds the chosen look.
     */
    private int[]      m_values = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Flag passed in by calculate and read back through isCreate; create clears it.
     */
    private boolean    m_isCreate = false;

    /**
     * Конструктор модели
     *
     * @param buildingModel родительская модель здания
     */
    public SupercraftingModel(BuildingModel buildingModel)
    {
        super(buildingModel);
    }

    /**
     * Переопределенный метод получения ответа от сервера
     * @param errorID номер ошибки (код ответа сервера)
     * @param categoryID вид пакета (категория)
     * @param requestID номер пакета
     * @param data принятые данные
     */
    @Override
    public void receive(byte errorID, byte categoryID, int requestID, byte data[])
    {
        // Any error reply ends a running calculate or create and notifies listeners of failure.
        if (errorID == 0)
        {
            Response response = new Response(data);
            switch(requestID)
            {
                // Six records of an integer, a string and a big integer; only the big integers are
                // kept, in arrival order.
                case PAKET_STATE:
                    int[] values = new int[6];

                    for (int loop = 0; loop < 6; loop++)
                    {
                        response.readInteger();
                        response.readString();
                        values[loop] = response.readBigInteger();
                    }

                    fireSuccess(values);
                // Returns rather than breaking, so super.receive is not called for a successful
                // state reply.
                return;

                // Each record is a name, an id and an integer, followed by wood and ore amounts;
                // the map is rebuilt on every reply.
                case PAKET_LIST_ITEMS:
                    m_blanks = new IntToObjectHashMap<ObjectData>();

                    while (response.hasBytes())
                    {
                        ObjectData object = new ObjectData(response.readString(), response.readBigInteger(), response.readInteger());
                        m_blanks.put(object.getId(), object);

                        object.setProperty(ObjectProperty.WOOD, response.readBigInteger());
                        object.setProperty(ObjectProperty.ORE, response.readBigInteger());
                    }

                    List<ObjectData> list = getBlanks();

                    // With at least one blank, the first from getBlanks becomes current and the
                    // step chain starts; with no blanks nothing more is requested.
                    if (list.size() > 0)
                    {
                        m_currentItem = list.get(0).getId();

                        getSteps();
                    }
                break;

                case PAKET_LIST_STEPS:
                    // Step objects get ids 0, 1, 2 in arrival order, so an id equals the index
                    // that getStep uses.
                    if (m_steps != null)
                    {
                        List<ObjectData> steps = new ArrayList<ObjectData>();

                        int index = 0;
                        while (response.hasBytes())
                        {
                            ObjectData object = new ObjectData(response.readString(), index++, -1);

                            steps.add(object);
                        }

                        m_steps.put(m_currentItem, steps);

                        // A non-empty step list starts variant loading at step 0.
                        if (steps.size() > 0)
                        {
                            m_currentStep = 0;

                            getVariants();
                        }
                    }
                break;

                // Steps are requested only when this blank has none cached, so switching back to a
                // blank that is already loaded stops here.
                case PAKET_CHOOSE_ITEM:
                    if (m_steps == null)
                    {
                        m_steps = new IntToObjectHashMap<List<ObjectData>>();
                    }

                    List<ObjectData> steps = m_steps.get(m_currentItem);
                    if (steps == null || steps.size() == 0)
                    {
                        Request request = new Request(PAKET_LIST_STEPS);
                        request.writeBigInteger(m_currentItem);

                        send(request);
                    }
                break;

                case PAKET_CHOOSE_STEP:
                    // During calculate or create, sends the category chosen for the current step,
                    // e.g. m_values[3] for step 1.
                    if (m_lastCommand != -1 && m_values != null)
                    {
                        Request request = new Request(PAKET_CHOOSE_VARIANT);
                        request.writeBigInteger(m_values[m_currentStep * 3]);

                        send(request);
                    }
                    else if (m_steps != null)
                    {
                        // Otherwise this loads variants: it asks for them if the step has none,
                        // and if they are cached it skips to the next step while the index stays
                        // under 3.
                        List<ObjectData> localSteps = m_steps.get(m_currentItem);
                        if (localSteps != null && localSteps.size() > m_currentStep)
                        {
                            List<ObjectData> list1 = localSteps.get(m_currentStep).getProperty(ObjectProperty.LIST_OBJECTS);
                            if (list1 == null || list1.size() == 0)
                            {
                                Request request = new Request(PAKET_LIST_VARIANTS);

                                send(request);
                            }
                            else if (m_currentStep + 1 < 3)
                            {
                                m_currentStep++;

                                getVariants();
                            }
                        }
                    }
                break;
                // Records are a big integer, a string and an integer, and they become the current
                // step's variants. After step 2 the chain moves on to the list of looks.
                case PAKET_LIST_VARIANTS:
                    if (m_steps != null)
                    {
                        List<ObjectData> localSteps = m_steps.get(m_currentItem);

                        if (localSteps != null && localSteps.size() > m_currentStep)
                        {
                            List<ObjectData> list1 = new ArrayList<ObjectData>();

                            while (response.hasBytes())
                            {
                                ObjectData object = new ObjectData(response.readBigInteger(), response.readString(), response.readInteger());
                                list1.add(object);
                            }

                            localSteps.get(m_currentStep).setProperty(ObjectProperty.LIST_OBJECTS, list1);

                            if (m_currentStep + 1 < 3)
                            {
                                m_currentStep++;

                                getVariants();
                            }
                            else
                            {
                                getPicturesInternal();
                            }
                        }
                    }
                break;

                // Sends the item and count for the current step, e.g. indices 4 and 5 for step 1.
                case PAKET_CHOOSE_VARIANT:
                    if (m_lastCommand != -1 && m_values != null)
                    {
                        Request request = new Request(PAKET_CHOOSE_THING);
                        request.writeBigInteger(m_values[m_currentStep * 3 + 1]);
                        request.writeBigInteger(m_values[m_currentStep * 3 + 2]);

                        send(request);
                    }
                break;

                // Once the thing for step 0 or 1 is set, the replay moves to the next step; after
                // step 2 it sends the final command.
                case PAKET_CHOOSE_THING:
                    if (m_lastCommand != -1 && m_values != null)
                    {
                        if (m_currentStep < 2)
                        {
                            m_currentStep++;

                            getVariants();
                        }
                        else
                        {
                            Request request = new Request(m_lastCommand);
                            // Only the create request carries the chosen look from index 9.
                            if (m_lastCommand == PAKET_CREATE_ARTEFACT)
                            {
                                request.writeInteger(m_values[9]);
                            }

                            send(request);

                            // Cleared so that later CHOOSE_STEP replies go back to plain loading.
                            m_lastCommand = -1;
                        }
                    }
                break;

                // Each integer gives an object with that value as both id and third field; the
                // list replaces any earlier one for the current blank.
                case PAKET_LIST_SIGNS:
                    if (m_pictures == null)
                    {
                        m_pictures = new IntToObjectHashMap<List<ObjectData>>();
                    }

                    List<ObjectData> picts = new ArrayList<ObjectData>();

                    while (response.hasBytes())
                    {
                        int id = response.readInteger();
                        ObjectData object = new ObjectData("", id, id);
                        picts.add(object);
                    }

                    m_pictures.put(m_currentItem, picts);
                break;

                case PAKET_CREATE_ARTEFACT:
                    // Listeners get null instead of state values here.
                    fireSuccess(null);
                break;
            }
        }
        else
        {
            m_lastCommand = -1;
            fireOnFail(null);
        }

        // Reached for every reply, success or error, except a successful state reply.
        super.receive(errorID, categoryID, requestID, data);
    }

    private void getPicturesInternal()
    {
        Request request = new Request(PAKET_LIST_SIGNS);

        send(request);
    }

    /**
     * Sends CHOOSE_STEP for m_currentStep; both the loading chain and the replay continue from the
     * reply to it.
     */
    private void getVariants()
    {
        Request request = new Request(PAKET_CHOOSE_STEP);
        request.writeBigInteger(m_currentStep);

        send(request);
    }

    /**
     * Announces m_currentItem to the server, and the reply decides whether steps must be fetched.
     */
    private void getSteps()
    {
        Request request = new Request(PAKET_CHOOSE_ITEM);
        request.writeBigInteger(m_currentItem);

        send(request);
    }

    /**
     * Функция оповещения слушателей (оповестить об успехе)
     * @param values полученные значения состояния (или null)
     */
    protected void fireSuccess(int[] values)
    {
        // Оповестим всех слушателей
        if (m_listeners.isEmpty() == false)
        {
            // Emptiness is checked before the lock is taken; delivery happens while holding it.
            synchronized (m_listeners)
            {
                for (ISupercraftingModelListener listener : m_listeners)
                {
                    listener.onSuccess(values);
                }
            }
        }
    }

    /**
     * Requests the blank list only while none has arrived, and returns whether a request was sent.
     */
    @Override
    protected boolean updateInternal()
    {
        boolean isSend = false;

        if (m_blanks == null)
        {
            Request request = new Request(PAKET_LIST_ITEMS);
            send(request);

            isSend = true;
        }

        return isSend;
    }

    /**
     * Replays all three steps from step 0 and then requests creation; the reply is reported
     * through fireSuccess(null).
     */
    public void create()
    {
        m_currentStep = 0;
        m_isCreate = false;
        m_lastCommand = PAKET_CREATE_ARTEFACT;
        getVariants();
    }

    /**
     * Replays all three steps from step 0 and then queries the state, whose six values go to
     * listeners; isCreate is stored for the caller to read back.
     */
    public void calculate(boolean isCreate)
    {
        m_currentStep = 0;
        m_lastCommand = PAKET_STATE;
        m_isCreate = isCreate;
        getVariants();
    }

    /**
     * Returns the variants of a step of the current blank, or a new empty list when the step or
     * its variants are absent.
     */
    public List<ObjectData> getVariants(int stepNumber)
    {
        List<ObjectData> list = null;
        ObjectData step = getStep(stepNumber);
        if (step != null)
        {
            list = step.getProperty(ObjectProperty.LIST_OBJECTS);
        }

        return list == null ? new ArrayList<ObjectData>() : list;
    }

    public ObjectData getBlank(int id)
    {
        return m_blanks.get(id);
    }

    /**
     * Copies the values under the map's lock; the result is empty before the first list reply.
     */
    public List<ObjectData> getBlanks()
    {
        List<ObjectData> list;

        if (m_blanks != null)
        {
            synchronized (m_blanks)
            {
                list = new ArrayList<ObjectData>(m_blanks.valuesSafe());
            }
        }
        else
        {
            list = new ArrayList<ObjectData>();
        }

        return list;
    }

    /**
     * Looks in the current blank's step list; returns null for an index past its end or before any
     * steps exist.
     */
    public ObjectData getStep(int stepNumber)
    {
        if (m_steps != null)
        {
            List<ObjectData> localSteps = m_steps.get(m_currentItem);
            if (localSteps != null && localSteps.size() > stepNumber)
            {
                return localSteps.get(stepNumber);
            }
        }

        return null;
    }

    /**
     * Returns the stored list itself when there is one, otherwise a new empty list.
     */
    public List<ObjectData> getPictures()
    {
        List<ObjectData> list;

        if (m_pictures != null)
        {
            list = m_pictures.get(m_currentItem);
            if (list != null)
            {
                return list;
            }
        }

        list = new ArrayList<ObjectData>();
        return list;
    }

    /**
     * Changing the blank clears every choice, including the look, and then asks the server for
     * that blank's steps.
     */
    public void setBlank(int id)
    {
        m_currentItem = id;
        for (int loop = 0; loop < 10; loop++)
        {
            m_values[loop] = 0;
        }

        getSteps();
    }

    public int[] getValues()
    {
        return m_values;
    }

    /**
     * An argument of -1 leaves that slot unchanged; e.g. setValues(1, 5, -1, 2) writes 5 to index
     * 3 and 2 to index 5.
     */
    public void setValues(int step, int category, int item, int count)
    {
        if (category != -1)
        {
            m_values[step * 3] = category;
        }
        if (item != -1)
        {
            m_values[step * 3 + 1] = item;
        }

        if (category != -1)
        {
            m_values[step * 3] = category;
        }
        if (count != -1)
        {
            m_values[step * 3 + 2] = count;
        }
    }

    public void setView(int view)
    {
        m_values[9] = view;
    }

    /**
     * True only when every step has a non-zero item and count; categories and the look are not
     * checked. E.g. a zero count at index 8 makes it false.
     */
    public boolean createIsAvailable()
    {
        boolean available = true;

        for (int loop = 0; loop < 3; loop++)
        {
            if (m_values[loop * 3 + 1] == 0 || m_values[loop * 3 + 2] == 0)
            {
                available = false;
                break;
            }
        }

        return available;
    }

    public boolean isCreate()
    {
        return m_isCreate;
    }

    /**
     * Clears the flag stored by calculate.
     */
    public void cleanCreate()
    {
        m_isCreate = false;
    }

    /**
     * Name of the current blank, looked up in the blank map.
     */
    public String getItemName()
    {
        return m_blanks.get(m_currentItem).getName();
    }
}
