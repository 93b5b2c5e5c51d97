/*
 * Shows building actions as rows holding one GExtButton each, reusing rows through a ViewHolder
 * kept in the view's tag. The info action gets a fixed drawable, every other action takes its
 * bitmap from the pictures model by picture id, and the button's first text is the action name.
 */
package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.view.GExtButton;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;

public class BuildingActionsAdapter extends ArrayAdapter<BuildingModel.ActionData> {
	/**
	 * Caches the row's button so a recycled row skips findViewById; it is stored with setTag when
	 * the row is inflated and read back on every bind.
	 */
	static final class ViewHolder {
        public GExtButton button;
    }
	
	private MobilePicturesModel pictures;
	private Context context;
	
	public BuildingActionsAdapter(Context context, List<BuildingModel.ActionData> list, MobilePicturesModel pictures) {
		// The adapter itself is built on the GameActivity instance, while rows are inflated
		// through the context passed in.
		super(GameActivity.getInstance(), R.layout.row_building_action, list);
		this.context = context;
		this.pictures = pictures;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_building_action, null);
            // Now we can fill the layout with the right values
            ViewHolder holder = new ViewHolder();
            holder.button = (GExtButton)view.findViewById(R.id.id_row_building_actions_button);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        BuildingModel.ActionData data = getItem(position);
        
        // Both branches set an image, so a recycled row does not keep the previous action's
        // picture.
        if (data.action == BuildingModel.BuildingAction.ACTION_INFO_BUILDING) {
        	holder.button.setImageResource(R.drawable.fon0586);
        }
        else {
        	holder.button.setImageBitmap(pictures.getResource(data.pictureId));
        }
        holder.button.setFirstText(data.name);
        
        return view;
    }
}
