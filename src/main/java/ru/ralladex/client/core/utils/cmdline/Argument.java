/*
 * Holds one command-line option: its key, whether it is a bare flag or takes a following value,
 * whether it is optional, and the value filled in later by the parser. The numeric getters parse
 * that stored text on each call.
 */
package ru.ralladex.client.core.utils.cmdline;

/**
 * Class represents argument in command line.
 * 
 */
public class Argument {
	private String m_value;
	private boolean m_bSingle = true;
	private boolean m_bOptional = false;
	private String m_key;

	public Argument(String key, boolean bSingle, boolean bOptional) {
		if (key == null) {
			throw new NullPointerException("Key musn't be null");
		}
		m_key = key;
		m_bSingle = bSingle;
		m_bOptional = bOptional;
	}

	public String getKey() {
		return m_key;
	}

	public boolean isSingle() {
		return m_bSingle;
	}

	public boolean isOptional() {
		return m_bOptional;
	}

	public void setValue(String value) {
		m_value = value;
	}

	public String getValue() {
		return m_value;
	}

	/**
	 * Returns 0 when no value was set or the text is not an integer, so "12a" also gives 0 and
	 * cannot be told apart from a real zero.
	 */
	public int getIntValue() {
		int ret = 0;
		if (m_value != null) {
			try {
				ret = Integer.parseInt(m_value);
			} catch (NumberFormatException e) {
			}
		}
		return ret;
	}

	public double getDoubleValue() {
		double ret = 0;
		if (m_value != null) {
			try {
				ret = Double.parseDouble(m_value);
			} catch (NumberFormatException e) {
			}
		}
		return ret;
	}
}
