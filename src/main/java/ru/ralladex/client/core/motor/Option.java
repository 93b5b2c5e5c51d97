package ru.ralladex.client.core.motor;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is a numbered option holding a byte value that can be changed at runtime. Every
 * instance registers itself in s_options under its number when the class initializes.
 */
public class Option
{
	public static final byte FALSE = 0;
	public static final byte TRUE = 1;
	/**
	 * Default for options that start as neither FALSE nor TRUE, such as MOBILE_GROUP and
	 * MOBILE_MAP_SIZE.
	 */
	public static final byte UNKNOWN = -1;
	
	/**
	 * Must stay declared above the constants. Static initializers run in textual order, so a
	 * constant declared before this line would find the map null when its constructor runs.
	 */
	private static final Map<Integer, Option> s_options = new HashMap<Integer, Option>();
	
	/** Сообщения всегда видимые */
	public static final Option TONE = new Option(0, TRUE);
	/** Опции Боевой сетки */
	public static final Option BATTLE_GRID = new Option(1, TRUE);
	/** Использование автоматического контола во время боя */
	public static final Option BATTLE_AUTO_FIGHT = new Option(2, TRUE);
	/** Обработка сообщений от сервера */
	public static final Option MAIL_GET = new Option(3, TRUE);
	/** Обработка сообщений об изменении задания от сервера */
	public static final Option MAIL_GET_QUEST_NOTIFY = new Option(4, TRUE);
	/** Обработка сообщений об изменении данных об игроках от сервера */
	public static final Option MAIL_GET_OTHER_NOTIFY = new Option(5, TRUE);
	/** Обработка системных сообщений */
	public static final Option MAIL_GET_SYSTEM = new Option(6, TRUE);
	/** Обработка сообщений об изменении боя */
	public static final Option MAIL_GET_FIGHT = new Option(7, TRUE);
	/**  Обработка сообщений об изменении обмена */
	public static final Option MAIL_GET_EXCHANGE = new Option(8, TRUE);

	/** Показывать диагностические сообщений */
	public static final Option SYSTEM_DIAGNOSTIC = new Option(9, FALSE);
	/** Показ общих подсказок */
	public static final Option COMMON_HINT = new Option(10, TRUE);
	/** Показывать сообщения во всем чате тюрьмы */
	public static final Option COMMON_CHATONLINE = new Option(11, TRUE);
	/** Использование кеша */
	public static final Option COMMON_USE_CACHE = new Option(12, TRUE);
	/** Использование сохранения пароля на клиенте */
	public static final Option COMMON_SAVE_PASSWORD = new Option(13, FALSE);
	/** Автоматическое чистка кеша при выходе */	
	public static final Option COMMON_AUTOCLEAN_CACHE = new Option(14, TRUE);
	/** Использование быстрообновляемой карты */
	public static final Option COMMON_QUICK_MAP = new Option(15, FALSE);
	/** Показывать сообщения в чате тюрьмы */
	public static final Option COMMON_GOVNO_CHAT = new Option(16, FALSE);
	/** Видимость персонажа в общем чате тюрьмы */
	public static final Option COMMON_VISIBLE_IN_CHAT = new Option(17, TRUE);
	/** Блокировка внутреннего чата тюрьмы */
	public static final Option COMMON_BLOCK_CHAT = new Option(18, FALSE);

	/** Группа */
	public static final Option MOBILE_GROUP = new Option(19, UNKNOWN);
	/** Размер карты */
	public static final Option MOBILE_MAP_SIZE = new Option(20, UNKNOWN);
	
	public static final Option GROUP_TYPE = new Option(21, TRUE);
	public static final Option GROUP_LIFE_TIME = new Option(22, FALSE);
	public static final Option GROUP_PRICE = new Option(23, FALSE);
	public static final Option GROUP_QUANTITY = new Option(24, FALSE);
	
	private Integer m_option;
	private byte m_value;
	
	private Option(int option, byte value)
	{
		this.m_option = option;
		this.m_value = value;
		
		// Numbers must be unique. A duplicate throws inside static initialization, so the whole
		// Option class fails to load.
		if (s_options.containsKey(m_option))
		{
			throw new IllegalArgumentException("Option with number " + m_option + " already exist");
		}
		s_options.put(m_option, this);
	}
	
	public byte getValue()
	{
		return m_value;
	}
	
	/**
	 * Each option is a single static instance, so every holder of it sees the new value.
	 */
	public void setValue(byte value)
	{
		this.m_value = value;
	}
	
	public int getOption()
	{
		return m_option;
	}
	
	/**
	 * Hash and equality use only the number, matching the key used in the registry. The value
	 * plays no part.
	 */
	public int hashCode()
	{
		return m_option;
	}
	
	public boolean equals(Object obj)
	{
		boolean equal = true;
		boolean result = false;
		
		if (obj != null)
		{
			if (obj == this)
			{
				result = true;
			}
			else if (getClass().equals(obj.getClass()))
			{
				result = (m_option != ((Option) obj).m_option) ? false : equal;
			}
		}
		
		return result;
	}
	
	public String toString()
	{
		StringBuilder buffer = new StringBuilder(getClass().getName());
		buffer.append("[option=").append(m_option);
		buffer.append("; value=").append(m_value).append("]");

		return buffer.toString();
	}
	
	/**
	 * Returns null for a number no constant was created with.
	 */
	public static final Option getOption(int option)
	{
		return s_options.get(option);
	}
}
