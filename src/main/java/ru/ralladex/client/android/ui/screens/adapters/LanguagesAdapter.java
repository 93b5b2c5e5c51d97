/*
 * Builds rows that show one picture per language entry, each entry being a picture id that the
 * pictures model resolves to a bitmap. Rows are inflated from the languages row layout once, then
 * recycled with the ImageView cached in a ViewHolder stored in the row's tag.
 */
package ru.ralladex.client.android.ui.screens.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PicturesModel;

public class LanguagesAdapter extends ArrayAdapter<Integer>
{
	static final class ViewHolder
	{
		ImageView imageView;
	}

	private PicturesModel m_pictures;
	private List<Integer> m_listLanguages;

	public LanguagesAdapter(PicturesModel pictures,
			List<Integer> listLanguages)
	{
		super(GameActivity.getInstance(), R.layout.row_languages,
				listLanguages);
		m_pictures = pictures;
		m_listLanguages = listLanguages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View resultView = convertView;
		ViewHolder holder = null;

		if (resultView == null)
		{
			LayoutInflater inflater = GameActivity.getInstance()
					.getLayoutInflater();
			resultView = inflater.inflate(R.layout.row_languages, null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) resultView
					.findViewById(R.id.id_row_languages_image);
			resultView.setTag(holder);
		} else
			holder = (ViewHolder) resultView.getTag();

		// The entry at this position is the id handed to the pictures model; the bitmap is set on
		// every call so that a recycled row shows the current entry.
		Bitmap btmp = m_pictures.getResource(m_listLanguages.get(position).intValue());
		
		holder.imageView.setImageBitmap(btmp);

		return resultView;
	}

}
