/*
 * A sprite backed by a ready-made sheet bitmap, whose frame pixel size is fixed at construction
 * and which is returned as is to the painting code.
 */
package ru.ralladex.client.android.ui.paint;

import android.graphics.Bitmap;

import ru.ralladex.client.core.utils.Point;

public class BasicSprite extends AndroidSprite
{
	
	private Bitmap m_bitmap;
	
	public BasicSprite(Bitmap bitmap, int nWidth, int nHeight)
	{
		super(nWidth, nHeight);
		m_bitmap = bitmap;
		
		// The bitmap is divided into nWidth columns and nHeight rows. A 128×64 bitmap with 4 and 2
		// gives 32×32 px frames. A zero count throws ArithmeticException.
		m_sizeInPx = new Point(m_bitmap.getWidth() / nWidth, m_bitmap.getHeight() / nHeight);
	}
	
	public BasicSprite(Bitmap bitmap, int nWidth, int nHeight, int fps, byte[] framesCount, boolean isFixing)
	{
		super(nWidth, nHeight, fps, framesCount, isFixing);
		m_bitmap = bitmap;
		
		m_sizeInPx = new Point(m_bitmap.getWidth() / nWidth, m_bitmap.getHeight() / nHeight);
	}
	
	@Override
	protected Bitmap getImage()
	{
		return m_bitmap;
	}

}
