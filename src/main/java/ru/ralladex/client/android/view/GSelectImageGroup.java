package ru.ralladex.client.android.view;

/**
 * Группирует интерактивные группы для выбора, удобно выбирать только одну иконку.<br>
 *
 */
public class GSelectImageGroup {
	
	/**
	 * A selectable element driven by the group.
	 */
	public static interface ISelectElement{
		/**
		 * Выбрать
		 */
		void select();
		/**
		 * Выбрать
		 * @param b true - выбрали
		 */
		void select(boolean b);
	}
	/** Элемент выбора */
	private ISelectElement m_select = null;
	/**
	 * Конструктор
	 */
	public GSelectImageGroup() {
	}
	
	/**
	 * Выбрать 
	 * @param select текущий объект
	 */
	public void select(ISelectElement select) {
		// The previous element is cleared before the new one is marked. A null argument throws at
		// the next call, and reselecting the same element unmarks then remarks it.
		if(m_select != null){
			m_select.select(false);
		}
		m_select = select;
		m_select.select(true);
	}
	
	/**
	 * Возвращает на кого выбрали 
	 */
	public ISelectElement getSelectedView(){
		return m_select;
	}
	
	/**
	 * Сброс выбора
	 * 
	 */
	public void init(){
		// Only drops the reference. The element that was selected stays checked.
		m_select = null;
	}
}
