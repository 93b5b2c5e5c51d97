/*
 * Lists teleport destinations as rows with a name and a price view, reusing rows through a
 * ViewHolder stored in the view's tag. The price comes from the PRICE property and is shown only
 * when it is positive.
 */
package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.StringUtils;

public class TeleportsAdapter extends ArrayAdapter<ObjectData> {
	static final class ViewHolder {
        public GPriceView cost;
        public TextView name;
    }
	
	private Context context;
	
	public TeleportsAdapter(Context context, List<ObjectData> list) {
        // The adapter itself is built on the GameActivity instance, while rows are inflated
        // through the context passed in.
        super(GameActivity.getInstance(), R.layout.row_building_teleport, list);
        this.context = context;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_building_teleport, null);
            // Now we can fill the layout with the right values
            ViewHolder holder = new ViewHolder();
            holder.cost = (GPriceView)view.findViewById(R.id.id_row_building_teleports_cost);
            holder.name = (TextView)view.findViewById(R.id.id_row_building_teleports_name);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        ObjectData data = getItem(position);
        String name = data.getName();
        int cost = data.getProperty(ObjectProperty.PRICE);

        // A positive cost is formatted and shown, e.g. 150 becomes StringUtils.number(150); zero
        // or a negative cost hides the price view with INVISIBLE, which keeps its space in the
        // layout and leaves any earlier text in the hidden view.
        if (cost > 0) holder.cost.setText(StringUtils.number(cost));
        holder.cost.setVisibility(cost>0 ? View.VISIBLE : View.INVISIBLE);
        
        holder.name.setText(name);
        
        return view;
    }
	
	

}
