/*
 * Base adapter that wraps an inner item view, supplied by the subclass's getView(Context, model),
 * inside a GSelectImage using the subclass's selector drawable, so subclasses only pick the inner
 * view and the selector. Cells are created only when no recycled view is given, sized from dp
 * values scaled by screen density, and remembered so destroy can release them. Each bind pushes
 * the ObjectData into the inner AbstractAdapterItem and recomputes selection: from the parent's
 * selected position when a group is set, otherwise from SET_QUANTITY equal to 1.
 */
package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.AbstractAdapterItem;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public abstract class ObjectsAdapter extends ArrayAdapter<ObjectData> implements AndroidArea.IRemovable {
	private GSelectImageGroup m_group;
	private AbstractResourceModel<Bitmap, ?> m_mdlPictures;
	private int m_width;
	private int m_height;
	/**
	 * -1 means no selector size; only the eight-argument constructor sets these.
	 */
	private int m_selectorWidth = -1;
	private int m_selectorHeight = -1;
	private List<GSelectImage> m_views = new ArrayList<GSelectImage>();
	/**
	 * Attached only to cells created after it is set, so setSelectImageListener must be called
	 * before the list first asks for views.
	 */
	private GSelectImage.ISelectImageListener m_selectImageListener;
	
	public ObjectsAdapter(Context context,
			GSelectImageGroup group,
			AbstractResourceModel<Bitmap, ?> mdlPictures,
			List<ObjectData> objects, int width, int height) {
		super(context, -1, objects);
		this.m_group = group;
		this.m_mdlPictures = mdlPictures;
		this.m_width = width;
		this.m_height = height;
	}

	public ObjectsAdapter(Context context,
			GSelectImageGroup group,
			AbstractResourceModel<Bitmap, ?> mdlPictures,
			List<ObjectData> objects, int width, int height, int selectorWidth, int selectorHeight) {
		super(context, -1, objects);
		this.m_group = group;
		this.m_mdlPictures = mdlPictures;
		this.m_width = width;
		this.m_height = height;
		this.m_selectorWidth = selectorWidth;
		this.m_selectorHeight = selectorHeight;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GSelectImage view = (GSelectImage)convertView;		
        if (convertView == null) {
            convertView = new GSelectImage(-1, getSelectorId(), getView(getContext(), m_mdlPictures), m_group, getContext());
            view = (GSelectImage)convertView;
            // Width and height are in dp; e.g. 48 at density 2.0 becomes 96 pixels.
            view.setImageSize((int)(m_width * ViewHelper.getDensity()), (int)(m_height * ViewHelper.getDensity()));
            // The selector size is applied only when both dimensions are positive, so the -1
            // defaults leave it unset.
            if (m_selectorHeight > 0 && m_selectorWidth > 0) {
            	view.setSize(m_selectorWidth, m_selectorHeight);
            }
            if (m_selectImageListener != null) {
            	view.addSelectImageListener(m_selectImageListener);
            }
            m_views.add(view);
        }
        ObjectData item = getItem(position);    
        view.setIdentifier(item.getId());
        ((AbstractAdapterItem)view.getView()).setData(item);
        // The item is also stored as the cell's tag, so code holding the view can get back its
        // ObjectData.
        view.setTag(item);
        // Reset before deciding, because a recycled cell may carry selection from a different
        // position.
        view.select(false);
        if (parent instanceof AdapterView<?>) {
        	if (m_group != null) {
				AdapterView<?> lstList = (AdapterView<?>)parent;
				if (lstList.getSelectedItemPosition() == position) {
					view.select();
				}
			}
			else {
				// Without a group, only a SET_QUANTITY of exactly 1 selects; null, 0 or 2 leave
				// the cell unselected.
				Integer select = item.getProperty(ObjectProperty.SET_QUANTITY);//Нужно ли выбирать этот объект
				if (select != null && select.intValue() == 1) {
					view.select();
				}
			}
		}
        
		return convertView;
	}
	
	public void setSelectImageListener(GSelectImage.ISelectImageListener listener) {
		m_selectImageListener = listener;
	}
	
	/**
	 * Releases each created cell and forgets the listener and the group; cells built after this
	 * get a null group and no listener.
	 */
	@Override
	public void destroy() {
		m_selectImageListener = null;
		m_group = null;
		for (GSelectImage view : m_views) {
			view.destroy();
		}
		m_views.clear();
	}
	
	protected abstract int getSelectorId();
	protected abstract AbstractAdapterItem getView(Context context,
			AbstractResourceModel<Bitmap, ?> mdlPictures);
}
