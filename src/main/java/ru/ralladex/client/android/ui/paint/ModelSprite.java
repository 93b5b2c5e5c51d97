/*
 * Sprite whose bitmap is fetched on demand from a MobilePicturesModel by resource id rather than
 * held directly. The frame size is derived lazily from the first non-null bitmap. Changing the
 * resource id clears that size, so the next getImage call measures the new image.
 */
package ru.ralladex.client.android.ui.paint;

import android.graphics.Bitmap;

import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.core.utils.Point;

public class ModelSprite extends AndroidSprite {
	
	private MobilePicturesModel m_model;
	private int m_resourceId;
	
	public ModelSprite(MobilePicturesModel model, int resourceId, int viewPortWidth, int viewPortHeight) {
		super(viewPortWidth, viewPortHeight);
		
		m_model = model;
		m_resourceId = resourceId;
	}
	
	public ModelSprite(MobilePicturesModel model, int resourceId, int frameNumbersX, int frameNumbersY, int pixelsPerSecond, byte[] framesOrder, boolean initRandomFrame) {
		super(frameNumbersX, frameNumbersY, pixelsPerSecond, framesOrder, initRandomFrame);
		
		m_model = model;
		m_resourceId = resourceId;
	}
	
	@Override
	protected Bitmap getImage() {
		// Stays null while no model is set or the model has no bitmap for the id, and the frame
		// size then stays unset.
		Bitmap resultImage = null;
		if (m_model != null) {
			resultImage = m_model.getResource(m_resourceId);
			
			// Computed once per resource id. For example, a 256x64 bitmap split into 4x1 frames
			// gives 64x64 frames.
			if (m_sizeInPx == null && resultImage != null) {
				// size of a single frame
				m_sizeInPx = new Point(resultImage.getWidth() / m_ptFrameNumbers.x, resultImage.getHeight() / m_ptFrameNumbers.y); 
			}
		}
		return resultImage;
	}
	
	public void setModel(MobilePicturesModel model) {
		m_model = model;
	}
	
	public int getResourceId() {
		return m_resourceId;
	}
	/**
	 * Clearing the size here forces getImage to recompute it from the new bitmap.
	 */
	public void setResourceId(int resourceId) {
		m_resourceId = resourceId;
		m_sizeInPx = null;
	}
	
	@Override
    public String toString() {
		StringBuilder resultStr = new StringBuilder(getClass().getSimpleName());
		resultStr.append("[");
		resultStr.append("resourceId=");
		resultStr.append(m_resourceId);
		resultStr.append(']');
		return resultStr.toString();
	}
}
