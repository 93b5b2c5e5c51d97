/*
 * Lists objects as rows of a type sign and a name, reusing row views through a ViewHolder stored
 * in the tag. The sign is looked up in typeSigns by the object's TYPE property.
 */
package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class NameAndSignAdapter extends ArrayAdapter<ObjectData> {
	static final class ViewHolder {
        public ImageView image;
        public TextView name;
    }
	
	/**
	 * Indexed by TYPE value: entry i is the image resource for type i.
	 */
	private int[] typeSigns;
	private Context context;
	
	public NameAndSignAdapter(Context context, List<ObjectData> list, int[] typeSigns) {
        super(GameActivity.getInstance(), R.layout.row_building_name_and_sign, list);
        this.context = context;
        this.typeSigns = typeSigns;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_building_name_and_sign, null);
            // Now we can fill the layout with the right values
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView)view.findViewById(R.id.id_row_building_nameandsign_image);
            holder.name = (TextView)view.findViewById(R.id.id_row_building_nameandsign_name);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        ObjectData data = getItem(position);
        String name = data.getName();
        Integer type = data.getProperty(ObjectProperty.TYPE);
        
        // An object without a TYPE leaves the image view as it is.
        if (type != null) {
        	holder.image.setImageResource(getImageResId(type));
        }
        
        holder.name.setText(name);
        
        return view;
    }
	
	/**
	 * Returns typeSigns[type] when type lies in 0 to length-1, otherwise 0; e.g. with three
	 * entries, type 2 gives the third entry, and type 3 or -1 gives 0.
	 */
	protected int getImageResId(int type) {
		return (typeSigns.length > type) && type >= 0 ? typeSigns[type] : 0;
	}
}
