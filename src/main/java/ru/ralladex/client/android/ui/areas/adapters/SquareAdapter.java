/*
 * Square variant of ObjectsAdapter whose cells hold a GHeroView over the hero selector drawable.
 * It uses the six-argument base constructor, so no selector size is set and only the image is
 * scaled to the given width and height.
 */
package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.view.AbstractAdapterItem;
import ru.ralladex.client.android.view.GHeroView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.model.data.ObjectData;

public class SquareAdapter extends ObjectsAdapter {
	public SquareAdapter(Context context,
			GSelectImageGroup group,
			AbstractResourceModel<Bitmap, ?> mdlPictures,
			List<ObjectData> objects, int width, int height) {
		super(context, group, mdlPictures, objects, width, height);
	}

	@Override
	protected AbstractAdapterItem getView(Context context,
			AbstractResourceModel<Bitmap, ?> mdlPictures) {
		// Creates a new GHeroView for each new cell; the base class calls this only when no
		// recycled view is available.
		return new GHeroView(context, null, mdlPictures, null, false);
	}

	@Override
	protected int getSelectorId() {
		return R.drawable.button_hero_selector;
	}
}
