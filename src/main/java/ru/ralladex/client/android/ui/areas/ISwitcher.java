/*
 * Navigation callbacks for moving home, back, or forward to an area.
 */
package ru.ralladex.client.android.ui.areas;

public interface ISwitcher<T>
{
	void home();

	void previous();

	void next(T area);
}
