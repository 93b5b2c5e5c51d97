/*
 * Builds list rows for union entries, each row a button that carries its UnionData in its tag and
 * is wired to the click and long-click listeners given by the owning screen. Rows are recycled
 * through a ViewHolder kept in the row's tag. Every holder created is also remembered in a set, so
 * destroy can later detach the listeners from all buttons. The last position is drawn with a
 * distinct background as the create entry.
 */
package ru.ralladex.client.android.ui.screens.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.core.datamodels.impl.AccountUnionsModel;

public class ChooseUnionAdapter extends
		ArrayAdapter<AccountUnionsModel.UnionData> implements
		AndroidArea.IRemovable
{

	public ChooseUnionAdapter(View.OnClickListener onClickListener,
			View.OnLongClickListener onLongClickListener,
			List<AccountUnionsModel.UnionData> listPlayers)
	{
		super(GameActivity.getInstance(), R.layout.row_chooseunion_union,
				listPlayers);
		m_onClickListener = onClickListener;
		m_onLongClickListener = onLongClickListener;
	}

	private View.OnClickListener m_onClickListener;
	private View.OnLongClickListener m_onLongClickListener;
	private HashSet<ViewHolder> m_views = new HashSet<ViewHolder>();

	static final class ViewHolder
	{
		ImageView imageView;
		TextView textNameView;
		TextView textDescriptionView;
		Button buttonView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View resultView = convertView;
		ViewHolder holder = null;

		// Listeners are attached only when a row is first inflated; recycled rows keep the ones
		// set here.
		if (resultView == null)
		{
			LayoutInflater inflater = GameActivity.getInstance()
					.getLayoutInflater();
			resultView = inflater.inflate(R.layout.row_chooseunion_union, null);
			holder = new ViewHolder();

			holder.buttonView = (Button) resultView
					.findViewById(R.id.id_row_chooseunion_button);
			holder.buttonView.setOnClickListener(m_onClickListener);
			holder.buttonView.setOnLongClickListener(m_onLongClickListener);

			holder.imageView = (ImageView) resultView
					.findViewById(R.id.id_row_chooseunion_image);
			holder.textNameView = (TextView) resultView
					.findViewById(R.id.id_row_chooseunion_name);
			holder.textDescriptionView = (TextView) resultView
					.findViewById(R.id.id_row_chooseunion_description);

			resultView.setTag(holder);

			// Remembered so that destroy() can detach the listeners
			m_views.add(holder);
		} else
			holder = (ViewHolder) resultView.getTag();

		AccountUnionsModel.UnionData item = getItem(position);

		Bitmap mainHeroImg = null;
		holder.imageView.setImageBitmap(mainHeroImg);

		holder.textNameView.setText(item.getName());

		// A null location hides the description line; VISIBLE is set again in the other branch
		// because a recycled row may have been hidden earlier.
		if (item.getLocation() == null)
			holder.textDescriptionView.setVisibility(View.GONE);
		else
		{
			holder.textDescriptionView.setText(item.getLocation());
			holder.textDescriptionView.setVisibility(View.VISIBLE);
		}

		// The last row is the "create union" entry
		if (position == getCount() - 1)
			holder.buttonView
					.setBackgroundResource(R.drawable.button_choose_union_create);
		else
			holder.buttonView
					.setBackgroundResource(R.drawable.button_choose_union);

		// The tag lets the screen's onClick and onLongClick recover the item; it is reset on every
		// call because a recycled button still carries the previous row's item.
		holder.buttonView.setTag(item);

		return resultView;
	}

	public void destroy()
	{
		for (ViewHolder holder : m_views)
		{
			holder.buttonView.setOnClickListener(null);
			holder.buttonView.setOnLongClickListener(null);
		}
		// Clearing the set and the listeners releases the screen's references; getView must not
		// inflate new rows after this, since it adds to the set.
		m_views = null;
		m_onClickListener = null;
		m_onLongClickListener = null;
	}

}
