/*
 * Base for a screen that lists items of type T under a title and hands the user's choices to
 * subclasses. initializeControls finds the list, title and version views and registers this object
 * as a listener, so it must run before setTitle or updateControls, which installs the subclass's
 * adapter. Row taps, and clicks on any view whose tag holds an item, end in onSelectItem; long
 * clicks end in onLongClickItem.
 */
package ru.ralladex.client.android.ui.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.core.motor.SetupIni;

public abstract class VertListActionsScreen<T> extends Screen implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		View.OnLongClickListener
{
	private TextView m_titleView;
	private ImageView m_titleImgView;

	protected ListView m_listView;

	@Override
	public void initializeControls()
	{
		super.initializeControls();

		ViewGroup layout = getViewGroup();

		m_listView = (ListView) layout
				.findViewById(R.id.id_vert_list_actions);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnLongClickListener(this);

		m_titleView = (TextView) layout.findViewById(R.id.id_vert_list_title);
		m_titleImgView = (ImageView) layout
				.findViewById(R.id.id_vert_list_title_img);

		GBorderedTextView version = (GBorderedTextView) getViewGroup()
				.findViewById(R.id.id_version);
		version.setText(SetupIni.getVersion());
	}

	@Override
	protected int getLayoutResorce()
	{
		return R.layout.scr_vert_list_actions;
	}

	protected void setTitle(String title)
	{
		// An empty title is replaced by the title image
		if (title == null || title.trim().length() == 0)
			m_titleImgView.setImageResource(R.drawable.anf0004);
		else
			m_titleImgView.setImageBitmap(null);

		m_titleView.setText(title);
	}

	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The cast holds while getListAdapter returns an ArrayAdapter<T>; position indexes that
		// installed adapter.
		ArrayAdapter<T> adapter = (ArrayAdapter<T>) m_listView.getAdapter();
		onSelectItem(adapter.getItem(position));
	}

	public void onClick(View v)
	{
		// Adapter rows pass their item in a view tag; views without a tag are ignored.
		Object o = v.getTag();
		if (o != null)
			onSelectItem((T) o);
	}

	public boolean onLongClick(View v)
	{
		Object o = v.getTag();
		if (o != null)
			onLongClickItem((T) o);
		
		// Returning true consumes the long click, even when the view had no tag.
		return true;
	}

	@SuppressWarnings("unchecked")
	public void updateControls()
	{
		m_listView.setAdapter(getListAdapter());
	}

	public void requestData()
	{
	}

	public boolean isDataReady()
	{
		return false;
	}

	protected abstract ArrayAdapter<T> getListAdapter();

	protected abstract void onSelectItem(T item);
	
	protected void onLongClickItem(T item) {};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Detaching the listeners stops the list from holding a reference to this destroyed
		// screen.
		m_listView.setOnItemClickListener(null);
		m_listView.setOnLongClickListener(null);
	}
}
