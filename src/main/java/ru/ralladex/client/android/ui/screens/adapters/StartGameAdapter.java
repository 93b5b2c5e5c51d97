/*
 * Shows a list of action labels, one per row, each as the first text of the extended button in the
 * game-servers row layout. The ViewHolder is created when a row is inflated and read back from the
 * tag on every call.
 */
package ru.ralladex.client.android.ui.screens.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.view.GExtButton;

public class StartGameAdapter extends ArrayAdapter<String>
{

	public StartGameAdapter(List<String> listActions)
	{
		super(GameActivity.getInstance(), R.layout.row_game_servers,
				listActions);
	}

	static final class ViewHolder
	{
		TextView textView;
		GExtButton buttonExt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View resultView = convertView;

		if (resultView == null)
		{
			LayoutInflater inflater = GameActivity.getInstance()
					.getLayoutInflater();
			resultView = inflater.inflate(R.layout.row_game_servers, null);
			ViewHolder holder = new ViewHolder();

			holder.buttonExt = (GExtButton) resultView
					.findViewById(R.id.id_row_game_servers_buttonext);

			resultView.setTag(holder);
		}
		// Reading the holder here covers both fresh and recycled rows, since a fresh row's tag was
		// just set above.
		ViewHolder holder = (ViewHolder) resultView.getTag();
		holder.buttonExt.setFirstText(getItem(position));

		return resultView;
	}

}
