/*
 * Shows a modal dialog for reaching a new level, with a title, a name, the level number and a
 * message. Only the title string is loaded, from the string model, while the other values come
 * from the constructor and are filled in by getView once the inherited updateControls runs.
 */
package ru.ralladex.client.android.ui.areas;

import android.view.View;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.android.view.GTextView;

public class AreaNewLevelConferment extends AreaModal {
	
	private PCStringsModel m_mdlStrings = new PCStringsModel();
	private int level = 0;
	private String name = "";
	private String text = "";
	// string id of the dialog title
	private final int[] ids = {435};
	
	public AreaNewLevelConferment(int level, String name, String text) {
		this.level = level;
		this.name = name;
		this.text = text;
	}

	public void requestData() {
		m_mdlStrings.request(ids);		
		m_mdlStrings.update();
	}

	protected View getView() {
		View v = getInflater().inflate(R.layout.view_modal_new_level, null);
		((GBorderedTextView)v.findViewById(R.id.view_modal_newlevel_title)).setText(m_mdlStrings.getResource(ids[0]));	
		((GTextView)v.findViewById(R.id.view_modal_newlevel_name)).setText(name);		
		((GBorderedTextView)v.findViewById(R.id.view_modal_newlevel_level)).setText(Integer.toString(level));
		((GBorderedTextView)v.findViewById(R.id.view_modal_newlevel_text)).setText(text);
		return v;
	}

	@Override
	public boolean isDataReady() {
		// Only the title string has to load, since the name, level and text are already held in
		// fields.
		return m_mdlStrings.isDataReady();
	}
}
