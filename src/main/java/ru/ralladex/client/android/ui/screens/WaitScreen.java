/*
 * Placeholder screen that shows a fixed image and reports its data as ready at once; when shown it
 * locks itself and starts initialising the screen given to its constructor, if there is one.
 */
package ru.ralladex.client.android.ui.screens;

import android.widget.ImageView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.Screen;

public class WaitScreen extends Screen
{
	private Screen next = null;
	
	public WaitScreen(Screen next)
	{
		this.next = next;
	}
	@Override
	protected int getLayoutResorce()
	{
		return R.layout.scr_default;
	}

	@Override
	public void requestData()
	{
	}

	@Override
	public boolean isDataReady()
	{
		return true;
	}

	@Override
	public void updateControls()
	{
		ImageView checkImg = (ImageView) getViewGroup()
				.findViewById(R.id.checkImg);
		checkImg.setImageResource(R.drawable.anf0004);
	}
	
	@Override
	public void show()
	{
		super.show();
		this.lock();
		if (next != null)
			next.init();
	}
}
