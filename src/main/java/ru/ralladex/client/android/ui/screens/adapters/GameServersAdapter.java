/*
 * Builds one row per game connection, showing its one-based position as a number and the server
 * name on the row's button. Rows are recycled through a ViewHolder stored in the row's tag. Items
 * are read from the list passed to the constructor, which is the same list the ArrayAdapter base
 * holds.
 */
package ru.ralladex.client.android.ui.screens.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.view.GExtButton;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.motor.GameConnection;

public class GameServersAdapter extends ArrayAdapter<GameConnection>
{
	private List<GameConnection> m_connections;

	public GameServersAdapter(List<GameConnection> connections)
	{
		super(GameActivity.getInstance(), R.layout.row_game_servers, connections);
		m_connections = connections;
	}

	static final class ViewHolder
	{
		GTextView numberTextView;
		GExtButton buttonExt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View resultView = convertView;
		ViewHolder holder = null;
		if (resultView == null)
		{
			// Obtains the layout inflater system service from the activity by its string name.
			LayoutInflater inflater = (LayoutInflater) GameActivity
					.getInstance().getSystemService("layout_inflater");
			resultView = inflater.inflate(R.layout.row_game_servers, null);
			holder = new ViewHolder();

			holder.buttonExt = (GExtButton) resultView
					.findViewById(R.id.id_row_game_servers_buttonext);
			holder.numberTextView = (GTextView) resultView
					.findViewById(R.id.id_row_game_servers_number);

			resultView.setTag(holder);
		} else
		{
			holder = (ViewHolder) resultView.getTag();
		}

		GameConnection conn = m_connections.get(position);

		// Positions are shown one-based: position 0 as 1, position 4 as 5.
		holder.numberTextView.setText(Integer.toString(position+1));
		holder.buttonExt.setFirstText(conn.getServerName());

		return resultView;
	}
}
