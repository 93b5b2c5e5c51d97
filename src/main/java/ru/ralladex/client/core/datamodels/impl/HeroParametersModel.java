package ru.ralladex.client.core.datamodels.impl;

import java.util.Arrays;
import java.util.List;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * Модель для хранения данных об основных параметрах игрока. Данная модель
 * предоставляет базовый функционал хранения названий параметров.
 * 
 */
public class HeroParametersModel extends AbstractResourceModel<String, IDataModelListener<HeroParametersModel>>
{
	/**
	 * Пакет запроса названий параметров.
	 */
	private static int PAKET_PARAMETERS_NAME = 0xA127;

	/**
	 * Типы параметров.
	 * 
	 * @see #s_properties
	 */
	public static int[] s_parameters = new int[] { 1,
			2, 4, 3, 46 };

	/**
	 * Параметры.
	 * 
	 * @see #s_parameters
	 */
	public static ObjectProperty<?>[] s_properties = new ObjectProperty<?>[] { ObjectProperty.STRENGTH, ObjectProperty.DEXTERITY,
			ObjectProperty.INTELLECT, ObjectProperty.STAYING_POWER };

	/**
	 * Изменение параметров.
	 * 
	 * @see #s_properties
	 */
	private List<int[]> m_changes = Arrays.asList(new int[][] { new int[4],
			new int[4], new int[4], new int[4] });

	/**
	 * Текущий параметр, с которым идет работа.
	 */
	private int m_position = 0;

	/**
	 * Создание новой модели.
	 */
	public HeroParametersModel()
	{
	}

	@Override
	protected boolean updateInternal()
	{
		Request rq = new Request(PAKET_PARAMETERS_NAME);
		rq.writeByte(0);

		for (int id : s_parameters)
			rq.writeInteger(id);

		send(rq);

		return true;
	}

	/**
	 * Обработка получения названий параметров.
	 */
	@Override
	public void receive(byte nError, byte nVersion, int nPaketId, byte[] bData)
	{
		if (nPaketId == PAKET_PARAMETERS_NAME)
		{
			Response r = new Response(bData);

			while (r.hasBytes())
				putResource(r.readInteger(), r.readString());
		}

		super.receive(nError, nVersion, nPaketId, bData);
	}

	/**
	 * Метод получения изменений параметров.
	 * <p>
	 * Индекс в списке соответствует параметру из
	 * 
	 * @see ObjectProperty#STRENGTH.
	 * @return список сдвигов параметров.
	 */
	public List<int[]> getChanges()
	{
		return m_changes;
	}

	public boolean isChanged()
	{

		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; ++j)
				if (m_changes.get(i)[j] > 0)
					return true;

		return false;
	}

	/**
	 * Установить параметры изменения у характеристики.
	 * 
	 * @param parameterId
	 *            порядковый номер характеристики.
	 * @param value
	 *            набор параметров.
	 */
	public void set(int parameterId, int[] value)
	{
		m_changes.set(parameterId, value);
	}

	/**
	 * Установка текущего параметра, с которым ведется работа.
	 * 
	 * @param position
	 *            параметр.
	 */
	public void setCurrent(int position)
	{
		this.m_position = position;
	}

	/**
	 * Получение текущего параметра, с которым ведется работа.
	 * 
	 * @return текущий параметр.
	 */
	public int getCurrent()
	{
		return m_position;
	}
}
