package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import ru.ralladex.client.android.R;
import ru.ralladex.client.core.model.data.ObjectData;

/**
 * Buttons for an action panel. The item id is used as a drawable resource id. A pictureId of 0 or
 * below disables the button, and a pictureId of 2 marks it selected.
 */
public class ButtonsAdapter extends ArrayAdapter<ObjectData> {
	public ButtonsAdapter(Context context, ObjectData[] list) {
        super(context, 0, list);
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ObjectData item = getItem(position);
        LinearLayout view = (LinearLayout)convertView;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.element_panel_actions, null, true);
            view = (LinearLayout)convertView;
        }
        // Lookup view for data population
        ImageButton btnAction = (ImageButton)view.findViewById(R.id.id_element_panel_actions_action);
        // Both the button and its row are enabled only for a positive pictureId.
        btnAction.setEnabled(item.getPictureId() > 0);
        view.setEnabled(item.getPictureId() > 0);
        btnAction.setBackgroundResource(item.getId());
        btnAction.setSelected(item.getPictureId() == 2);
        // Return the completed view to render on screen
        return view;
    }
}
