/*
 * Supplies Bitmap images for entries. For a positive id it first has the pictures model fetch that
 * picture synchronously and then reads it through the parent storage. Any other entry goes
 * straight to the parent.
 */
package ru.ralladex.client.android.ui.images;

import android.graphics.Bitmap;

import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.core.ui.images.ImageEntry;
import ru.ralladex.client.core.ui.images.ImageStorage;

public class ServerImageStorage extends ImageStorage<Bitmap>
{

	private final MobilePicturesModel m_mobile = new MobilePicturesModel();
	

	public ServerImageStorage()
	{
	}

	/* Constructor with parent storage parameter */
	public ServerImageStorage(ImageStorage<Bitmap> i_parent)
	{
		super(i_parent);
	}

	@Override
	public Bitmap getImage(ImageEntry entry)
	{
		Bitmap image = null;

		if (entry.getId() > 0)
		{
			m_mobile.request(new int[] { entry.getId() });
			m_mobile.updateSync();
			image = m_parent.getImage(entry);
		}
		
		// Reached for ids of zero or below, and also when the synchronous fetch still left the
		// parent without the image, in which case the parent is asked a second time.
		if (image == null)
		{
			image = m_parent.getImage(entry);
		}

		return image;
	}


}
