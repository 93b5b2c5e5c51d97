/*
 * Base class for modal areas whose subclasses supply a view through getView and their own data
 * requests. The defaults request nothing, always report ready and return a null view.
 * updateControls replaces the area's contents with the subclass view, forwards clicks on it to the
 * game activity and then unlocks.
 */
package ru.ralladex.client.android.ui.areas;

import android.view.View;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;

public class AreaModal extends AndroidArea implements IModal {

	protected View getView() {
		return null;
	}
	
	public void requestData() {
	}

	public boolean isDataReady() {
		return true;
	}

	public void updateControls() {
		getViewGroup().removeAllViews();
		final AreaModal modal = this;
		View v = getView();
		registerClickListener(v, new View.OnClickListener() {
			public void onClick(View view) {
				// The tag lets the activity's click handler know which modal was clicked.
				view.setTag(modal);
				GameActivity.getInstance().onClick(view);
			}
		});
		getViewGroup().addView(v);
		unlock();
	}
	
	protected int getLayoutResorce() {
		return R.layout.area_modal;
	}
}
