package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

/**
 * Модель для хранения настроек фильтрации объектов. Кроме настроек фильтрации
 * по типу объекта, хранятся даты выборки писем и уведомлений и поддерживается
 * поиск по имени, адресу и описанию.
 * 
 */
public class FilterModel extends AbstractDataModel<FilterModel.IFilterModelListener>
{
	public static final int TYPE_AMMUNITION = 1;
	public static final int TYPE_ARMOUR = 2;
	public static final int TYPE_HERBS = 3;
	public static final int TYPE_WEAPONS = 4;
	public static final int TYPE_THINGS = 5;
	public static final int TYPE_RESOURCES = 6;
	public static final int TYPE_EXPENDETURE = 7;
	public static final int TYPE_PAYMENT = 8;
	public static final int TYPE_OUTGOING = 9;
	public static final int TYPE_INCOMING = 10;
	public static final int TYPE_UNREAD = 11;
	public static final int TYPE_MY_NOTICES = 12;
	public static final int TYPE_NEWS = 13;
	public static final int TYPE_NOTICES = 14;
	public static final int TYPE_RUANOLOTS = 10;
	public static final int TYPE_RUANO_RESOURCES = 8;
	public static final int TYPE_RUANO_THINGS = 9;
	
	public static final int INCOMING = 1;
	public static final int OUTGOING = 2;
	public static final int UNREAD_INCOMING = 3;
	public static final int UNREAD_OUTGOING = 4;
	
	public static final byte MY_NOTICES = 0x01;
	public static final byte NEWS = 0x02;
	public static final byte NOTICES = 0x03;


	public enum FilterType
	{
		FILTER_ARTEFACTS(0), 
		FILTER_PAYMENTS(1), 
		FILTER_MAILS(2), 
		FILTER_NOTICES(3);
		
		public int filter = 0;
		
		private final int m_code;
		
		private FilterType(int code)
		{
			this.m_code = code;
		}
		
		public int code()
		{
			return m_code;
		}
	}
	/**
	 * Слушатель изменений модели.
	 * 
	 */
	public interface IFilterModelListener extends IDataModelListener<FilterModel>
	{
		/**
		 * Вызывается при обновлении настроек фильтрации.
		 * 
		 * @param filtersType
		 *            код фильтра.
		 */
		void onDataChanged(int filtersType);
	}

	/**
	 * Поиск текста по всем полям.
	 */
	private String m_search;
	/**
	 * Начальная дата выборки писем и уведомлений.
	 */
	private Calendar m_dateFrom;
	/**
	 * Конечная дата выборки писем и уведомлений.
	 */
	private Calendar m_dateTo;
	/**
	 * Разряды под фильтры.
	 */
	private int[] places = new int[] { 1, 2, 4, 8, 16, 32, 0xFFFF };

	/**
	 * Список фильтров.
	 */
	private List<ObjectData> m_filters;

	/**
	 * Коды типов объектов для каждого фильтра (по индексу в m_filters).
	 */
	private List<int[]> m_filterTypes;

	/**
	 * Создание стандартных фильтров.
	 */
	private FilterModel()
	{
		m_filters = new ArrayList<ObjectData>();
		m_filterTypes = new ArrayList<int[]>();
		m_search = "";
		m_dateFrom = GregorianCalendar.getInstance();
		m_dateTo = GregorianCalendar.getInstance();

		createFilter(TYPE_AMMUNITION, new int[] { 1 }, FilterType.FILTER_ARTEFACTS);
		createFilter(TYPE_ARMOUR, new int[] { 2 }, FilterType.FILTER_ARTEFACTS);
		createFilter(TYPE_HERBS, new int[] { 3 }, FilterType.FILTER_ARTEFACTS);
		createFilter(TYPE_WEAPONS, new int[] { 4 }, FilterType.FILTER_ARTEFACTS);
		createFilter(TYPE_THINGS, new int[] { 5,
				9 }, FilterType.FILTER_ARTEFACTS);
		createFilter(TYPE_RESOURCES, new int[] { 6,
				8 }, FilterType.FILTER_ARTEFACTS);
		createFilter(TYPE_PAYMENT, new int[] { 8 }, FilterType.FILTER_PAYMENTS);
		createFilter(TYPE_EXPENDETURE, new int[] { 7 }, FilterType.FILTER_PAYMENTS);

		createFilter(TYPE_OUTGOING, new int[] { OUTGOING, UNREAD_OUTGOING }, FilterType.FILTER_MAILS);
		createFilter(TYPE_INCOMING, new int[] { INCOMING, UNREAD_INCOMING }, FilterType.FILTER_MAILS);
		createFilter(TYPE_UNREAD, new int[] { UNREAD_INCOMING, UNREAD_OUTGOING }, FilterType.FILTER_MAILS);
		createFilter(TYPE_MY_NOTICES, new int[] { MY_NOTICES }, FilterType.FILTER_NOTICES);
		createFilter(TYPE_NEWS, new int[] { NEWS }, FilterType.FILTER_NOTICES);
		createFilter(TYPE_NOTICES, new int[] { NOTICES }, FilterType.FILTER_NOTICES);

		m_dateFrom.set(Calendar.YEAR, 2005);
	}

	/**
	 * Получить ссылку на единственный экземпляр модели.
	 * 
	 * @return ссылку на единственный экземпляр модели.
	 */
	public static final FilterModel getInstance()
	{
		return SingletonModels.getInstance(FilterModel.class, new SingletonModels.ISingletonCallback<FilterModel>()
		{
			@Override
			public FilterModel createInstance()
			{
				return new FilterModel();
			}
		});
	}

	/**
	 * Создание одного фильтра.
	 * 
	 * @param code
	 *            уникальный код фильтра.
	 * @param types
	 *            коды типов объектов, на которые распространяется фильтр.
	 * @param ft
	 *            тип фильтра.
	 */
	private void createFilter(int code, int[] types, FilterType ft)
	{
		ObjectData filter = new ObjectData(code, "", 0);

		int counter = 0;
		for (ObjectData o : m_filters)
			if (o.getProperty(ObjectProperty.TYPE) == ft.code())
				counter++;
		filter.setProperty(ObjectProperty.PLACE, places[counter]);
		filter.setProperty(ObjectProperty.TYPE, ft.code());
		m_filterTypes.add(types);
		m_filters.add(filter);
	}

	public List<FilterType> getTypes()
	{
		return Arrays.asList(new FilterType[] {	FilterType.FILTER_ARTEFACTS, FilterType.FILTER_PAYMENTS, FilterType.FILTER_MAILS, FilterType.FILTER_NOTICES });
	}

	@Override
	protected boolean updateInternal()
	{
		return false;
	}

	public Calendar getDateFrom()
	{
		return m_dateFrom;
	}

	public Calendar getDateTo()
	{
		return m_dateTo;
	}

	public void setFiltersTypes(FilterType ft, int filters)
	{
		ft.filter = filters;
		for (ObjectData o : m_filters)
			if (o != null && o.getProperty(ObjectProperty.TYPE) == ft.code())
				o.setProperty(ObjectProperty.SET_QUANTITY, (o.getProperty(ObjectProperty.PLACE) & filters) != 0 ? 1 : 0);
	}

	/**
	 * Установить значение параметра фильтра.
	 * 
	 * @param filter
	 *            указатель на фильтр.
	 * @param value
	 *            значение параметра
	 */
	public void setFilterValue(ObjectData filter, boolean value)
	{
		if (filter == null)
			return;

		int type = filter.getProperty(ObjectProperty.TYPE);

		for (FilterType t : getTypes())
		{
			if (type == t.code())
				if (value)
					t.filter |= filter.getProperty(ObjectProperty.PLACE);
				else
					t.filter &= ~filter.getProperty(ObjectProperty.PLACE);
		}

		filter.setProperty(ObjectProperty.SET_QUANTITY, value ? 1 : 0);

		fireOnDataChanged(filter.getId());
	}

	private void fireOnDataChanged(int filtersType)
	{
		synchronized (m_listeners)
		{
			for (IFilterModelListener l : m_listeners)
			{
				l.onDataChanged(filtersType);
			}
		}
	}

	/**
	 * Фильтрует список объектов, в соответствии с настройками фильтрации.
	 * 
	 * @param objects
	 *            список объектов для фильтрации.
	 * @param ft
	 *            тип фильтра.
	 * @param withTypes
	 *            фильтровать по типам.
	 * @return список отфильтрованных объектов.
	 */
	public List<ObjectData> filter(List<ObjectData> objects, FilterType ft, boolean withTypes)
	{
		List<ObjectData> res = new ArrayList<ObjectData>(objects);

		for (Iterator<ObjectData> iter = res.iterator(); iter.hasNext();)
		{
			ObjectData o = iter.next();

			// Filtering by types.
			if (ft.filter != 0 && withTypes)
			{
				Integer type = o.getProperty(ObjectProperty.TYPE);
				if (type == null)
				{
					iter.remove();
					continue;
				}
				boolean passed = false;
				for (int i = 0; i < m_filters.size() && !passed; i++)
				{
					ObjectData filter = m_filters.get(i);
					if (filter.getProperty(ObjectProperty.TYPE) != ft.code())
						continue;
					Integer set = filter.getProperty(ObjectProperty.SET_QUANTITY);
					if (set == null || set != 1)
						continue;
					for (int t : m_filterTypes.get(i))
						if (t == type)
							passed = true;
				}
				if (!passed)
				{
					iter.remove();
					continue;
				}
			}

			String adress = o.getProperty(ObjectProperty.ADDRESS);
			String description = o.getProperty(ObjectProperty.DESCRIPTION);

			// Filtering by substring: removed if neither name, address nor
			// description contains it.
			if (m_search.length() > 0 && ((o.getName() == null || o.getName().contains(m_search) == false)
					&& (adress == null || adress.contains(m_search) == false) && (description == null || description
					.contains(m_search) == false)))
				iter.remove();
		}

		return res;
	}

	public List<ObjectData> getTypesFilter()
	{
		return new ArrayList<ObjectData>(m_filters);
	}

	/**
	 * Set the filter params.
	 */
	public void setExtendParams(String search, Calendar from, Calendar to)
	{
		m_search = search;
		m_dateFrom = from;
		m_dateTo = to;

		fireOnDataChanged(0);
	}

	/**
	 * Set the filter date from timestamp.
	 * 
	 * @param time
	 *            The time
	 */
	public void setDateFrom(int time)
	{
		if (time > 0)
			m_dateFrom.setTimeInMillis((long) time * 1000);
	}

	/**
	 * Set the filter date to timestamp.
	 * 
	 * @param time
	 *            The time
	 */
	public void setDateTo(int time)
	{
		if (time > 0)
			m_dateTo.setTimeInMillis((long) time * 1000);
	}

	/**
	 * Set the filter phrase.
	 */
	public void setSearch(String search)
	{
		m_search = search;
	}
}
