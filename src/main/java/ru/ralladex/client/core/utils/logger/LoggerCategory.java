package ru.ralladex.client.core.utils.logger;

/**
 * Class represents logger category <code>String</code> name.
 * <p>
 * See <code>Logger</code> description for details about what a category is.
 * 
 */
public class LoggerCategory {

	/** The char separating sub categories in category name */
	private static final String CATEGORIES_SEPARATOR = ".";

	private LoggerCategory m_parent;
	private String m_name;
	private String m_fullName;

	/**
	 * Creates root category with specified identifier.
	 * 
	 * @param name
	 *            the category name to create, must contains only simple
	 *            identifier chars, must be non-<code>null</code>
	 */
	protected LoggerCategory(String name) {
		this(null, name);
	}

	/**
	 * Creates a sub category with specified base <code>parent</code> and
	 * <code>name</code> identifier. Sub category is created with base category
	 * name with concatenated by separator <code>.</code> and <code>name</code>,
	 * e.g: <i>base.name</i> for base name <i>base</i> and sub-name <i>name</i>.
	 * 
	 * @param parent
	 *            the base category, or <code>null</code> for a root category
	 * @param name
	 *            the name of new sub category, must be non-<code>null</code>
	 */
	protected LoggerCategory(LoggerCategory parent, String name) {
		m_parent = parent;
		m_name = name;
		// The full name is fixed at construction from the parent's full name, e.g. LOCATION is
		// "runtime.location". A name containing "." yields the same full name as a nested
		// category.
		m_fullName = (m_parent == null ? m_name : m_parent.getFullName()
				+ CATEGORIES_SEPARATOR + m_name);
	}

	/**
	 * Returns the category's parent object or <code>null</code> if current
	 * category is root.
	 */
	public LoggerCategory getParent() {
		return m_parent;
	}

	/**
	 * Returns the category's simple name (w/o parents).
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Returns the category's fully specified name.
	 */
	public String getFullName() {
		return m_fullName;
	}

	@Override
	public int hashCode() {
		// Hash and equality use only the full name, so separately created categories with the same
		// full name are equal.
		return m_fullName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (this == obj) {
			return true;
		} else if (obj instanceof LoggerCategory) {
			return m_fullName.equals(((LoggerCategory) obj).m_fullName);
		}
		// Any other object is never equal to a category.
		return false;
	}
}
