/*
 * Circular variant of ObjectsAdapter in which each cell holds a GArtefactViewSmall over the circle
 * selector drawable. The image size comes from the given width and height.
 */
package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.view.AbstractAdapterItem;
import ru.ralladex.client.android.view.GArtefactViewSmall;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.model.data.ObjectData;

public class CircleAdapter extends ObjectsAdapter {
	public CircleAdapter(Context context,
			GSelectImageGroup group,
			AbstractResourceModel<Bitmap, ?> mdlPictures,
			List<ObjectData> objects, int width, int height) {
		// The trailing 64, 64 are the selector size, which the base class applies because both
		// values are positive.
		super(context, group, mdlPictures, objects, width, height, 64, 64);
	}

	@Override
	protected AbstractAdapterItem getView(Context context,
			AbstractResourceModel<Bitmap, ?> mdlPictures) {
		return new GArtefactViewSmall(context, null, mdlPictures);
	}

	@Override
	protected int getSelectorId() {
		return R.drawable.button_circle_selector;
	}
}
