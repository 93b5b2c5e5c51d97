/*
 * Abstract base for list rows built on LinearLayout. It holds the row's data object and a picture
 * model that subclasses may use to obtain bitmaps; each subclass decides how setData renders and
 * stores the object that getData returns.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.model.data.ObjectData;

/**
 * Элемент для списка
 */
public abstract class AbstractAdapterItem extends LinearLayout
{

	protected ObjectData m_data = null;
	protected AbstractResourceModel<Bitmap, ?> m_mdlPictures = null;

	public AbstractAdapterItem(Context context) {
		super(context);
	}

	public AbstractAdapterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setModel(AbstractResourceModel<Bitmap, ?> mdlPictures)
	{
		m_mdlPictures = mdlPictures;
	}

	public ObjectData getData()
	{
		return m_data;
	}

	public abstract void setData(ObjectData obj);
}
