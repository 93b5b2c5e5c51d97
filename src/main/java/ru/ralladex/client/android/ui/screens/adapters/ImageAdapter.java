/*
 * Supplies one ImageView per picture id and draws each bitmap from the pictures model. The id list
 * given to the constructor fixes both the count and the item at each position.
 */
package ru.ralladex.client.android.ui.screens.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.datamodels.impl.PicturesModel;

public class ImageAdapter extends BaseAdapter
{
	private PicturesModel m_pictures;
	private List<Integer> m_pictureIds;
	
	static final class ViewHolder
	{
		TextView textView;
		ImageView imageView;
	}

	public ImageAdapter(PicturesModel pictures, List<Integer> pictureIds)
	{
		m_pictures = pictures;
		m_pictureIds = pictureIds;
	}

	public int getCount()
	{
		return m_pictureIds.size();
	}

	public Object getItem(int position)
	{
		return m_pictureIds.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled views can be cast to ImageView because this adapter only ever creates
		// ImageViews.
		ImageView resultView = (ImageView) convertView;
		
		if (resultView == null)
			resultView = new ImageView(GameActivity.getInstance());
		
		Bitmap bmp = m_pictures.getResource((Integer) getItem(position));
		resultView.setImageBitmap(bmp);

		return resultView;
	}
}
