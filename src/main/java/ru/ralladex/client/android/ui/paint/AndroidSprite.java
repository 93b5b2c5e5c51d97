/*
 * Draws one frame of a sprite sheet onto an Android Canvas, either with one of the BaseSprite flip
 * and rotate transforms plus a scale, or rotated by an arbitrary angle about the frame centre.
 * Subclasses supply the sheet bitmap and fill m_sizeInPx with the pixel size of a single frame.
 * Each paint method builds the single shared matrix so that only the chosen frame lands on the
 * target rectangle, clips to that rectangle and restores the canvas afterwards.
 */
package ru.ralladex.client.android.ui.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Arrays;
import java.util.List;

import ru.ralladex.client.core.ui.paint.BaseSprite;
import ru.ralladex.client.core.utils.Point;

public abstract class AndroidSprite extends BaseSprite
{
	
	/**
	 * Pixel size of one frame. Both paint methods read it once a bitmap exists, so subclasses must
	 * set it no later than the first successful getImage.
	 */
	protected Point m_sizeInPx = null;
	
	/**
	 * Reset at the start of every paint call. Because both methods reuse this one instance and
	 * anchorTmp, a single sprite must not be painted from two threads at once.
	 */
	private final Matrix m_matrix = new Matrix();
	private final Point anchorTmp = new Point();
	
	
	public AndroidSprite(int sizeX, int sizeY)
	{
		super(sizeX, sizeY);
	}

	public AndroidSprite(int loopPoint, int endPoint, int fps, byte[] framesCount, boolean isFixing)
	{
		super(loopPoint, endPoint, fps, framesCount, isFixing);
	}
	
	/**
	 * Uses the current animation frame that BaseSprite tracks.
	 */
	public void paint(Canvas canvas, Paint paint, int x, int y, int nAnchor, double scale)
	{
		paint(canvas, paint, getFrameX(), getFrameY(), x, y, nAnchor, scale);
	}
	
	/**
	 * The matrix first moves the selected frame to the origin, with the transform applied along
	 * the way, and then scales it and moves it to the anchored position. Example with NONE, 32×32
	 * frames, frame (2,1) and scale 2: the translate is (-64,-32), so that frame's top-left lands
	 * at (0,0), and frameWidth becomes 64.
	 */
	public void paint(Canvas canvas, Paint paint, int nFrameX, int nFrameY, int x, int y, int nAnchor, double scale)
	{
		Bitmap image = getImage();
		if (image != null && !image.isRecycled())
		{
			int frameWidth = (int) (m_sizeInPx.x * scale);
			int frameHeight = (int) (m_sizeInPx.y * scale);
			
			m_matrix.reset();
			
			switch (m_transform)
			{
				case NONE:
					m_matrix.postTranslate(-nFrameX * m_sizeInPx.x, -nFrameY * m_sizeInPx.y);
					break;
					
				// Every rotating and mirroring case is followed by a translate that puts the frame
				// back into [0,w]×[0,h] of the turned frame. For 90°, a sheet x in [fx·w,(fx+1)·w]
				// becomes y, and -y in [-(fy+1)·h,-fy·h] is shifted by fy·h+h to [0,h]. Quarter
				// turns swap width and height.
				case ROTATE90:
					frameWidth = (int) (m_sizeInPx.y * scale);
					frameHeight = (int) (m_sizeInPx.x * scale);
					m_matrix.postRotate(90);
					m_matrix.postTranslate(m_sizeInPx.y * nFrameY + m_sizeInPx.y, -nFrameX * m_sizeInPx.x);
					break;
					
				case ROTATE180:
					m_matrix.postRotate(180);
					m_matrix.postTranslate(m_sizeInPx.x * nFrameX + m_sizeInPx.x, m_sizeInPx.y * nFrameY + m_sizeInPx.y);
					break;
					
				case ROTATE270:
					frameWidth = (int) (m_sizeInPx.y * scale);
					frameHeight = (int) (m_sizeInPx.x * scale);
					m_matrix.postRotate(270);
					m_matrix.postTranslate(-nFrameY * m_sizeInPx.y, m_sizeInPx.x * nFrameX + m_sizeInPx.x);
					break;
					
				case MIRROR:
					m_matrix.postTranslate(-nFrameX * m_sizeInPx.x - m_sizeInPx.x, -nFrameY * m_sizeInPx.y);
					m_matrix.postScale(-1, 1);
					break;
					
				case MIRROR_ROTATE90:
					frameWidth = (int) (m_sizeInPx.y * scale);
					frameHeight = (int) (m_sizeInPx.x * scale);
					m_matrix.postRotate(90);
					m_matrix.postScale(-1, 1);
					m_matrix.postTranslate(-nFrameY * m_sizeInPx.y, -nFrameX * m_sizeInPx.x);
					break;
					
				case MIRROR_ROTATE180:
					m_matrix.postRotate(180);
					m_matrix.postScale(-1, 1);
					m_matrix.postTranslate(-nFrameX * m_sizeInPx.x, m_sizeInPx.y * nFrameY + m_sizeInPx.y);
					break;
					
				case MIRROR_ROTATE270:
					frameWidth = (int) (m_sizeInPx.y * scale);
					frameHeight = (int) (m_sizeInPx.x * scale);
					m_matrix.postRotate(270);
					m_matrix.postScale(-1, 1);
					m_matrix.postTranslate(m_sizeInPx.y * nFrameY + m_sizeInPx.y, m_sizeInPx.x * nFrameX + m_sizeInPx.x);
					break;
			}
			
			// Scale comes after the transform, so the frame box becomes frameWidth×frameHeight,
			// apart from int truncation.
			m_matrix.postScale((float) scale, (float) scale);
			
			anchorTmp.x = anchorTmp.y = 0;
			// Moves the target point by an offset that PaintUtils derives from the scaled frame
			// size and the anchor code.
			PaintUtils.calculateAnchor(anchorTmp, frameWidth, frameHeight, nAnchor);
			x += anchorTmp.x;
			y += anchorTmp.y;
				
			m_matrix.postTranslate(x, y);
			
			
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			
			try
			{
				// Clipping to the frame box hides the neighbouring frames of the sheet, which the
				// matrix also maps onto the canvas.
				canvas.clipRect(x, y, x + frameWidth, y + frameHeight);
				
				canvas.drawBitmap(image, m_matrix, paint);
			}
			finally
			{
				canvas.restore();
			}
		}
	}
	
	/**
	 * If the size is still unknown, loading the image gives a subclass the chance to fill
	 * m_sizeInPx. The method returns 0 when the size stays unknown. getFrameHeight below works the
	 * same way.
	 */
	public int getFrameWidth()
	{
		if (m_sizeInPx == null)
		{
			getImage();
		}
		return m_sizeInPx != null ? m_sizeInPx.x : 0;
	}
	public int getFrameHeight()
	{
		if (m_sizeInPx == null)
		{
			getImage();
		}
		return m_sizeInPx != null ? m_sizeInPx.y : 0;
	}
	
	protected abstract Bitmap getImage();
	
	/**
	 * Draws the current frame rotated by nAngle degrees. Rotation turns about the frame centre,
	 * and the following translate puts that centre on the anchored position.
	 */
	public void paint(Canvas canvas, Paint paint, int nPosX, int nPosY, int nAngle, int nAnchor)
	{
		Bitmap bitmap = getImage();
		if (bitmap != null && !bitmap.isRecycled())
		{
			double arcAngle = Math.toRadians(nAngle);
			float sina = (float) Math.sin(arcAngle);
			float cosa = (float) Math.cos(arcAngle);
			
			int nWidth = m_sizeInPx.x;
			int nHeight = m_sizeInPx.y;
			
			m_matrix.reset();
			m_matrix.setTranslate(-getFrameX() * nWidth, -getFrameY() * nHeight);
			
			anchorTmp.x = anchorTmp.y = 0;
			PaintUtils.calculateAnchor(anchorTmp, nWidth, nHeight, nAnchor);
			nPosX += anchorTmp.x;
			nPosY += anchorTmp.y;
			
			m_matrix.postRotate(nAngle, nWidth / 2.0F, nHeight / 2.0F);
			m_matrix.postTranslate(nPosX - nWidth / 2, nPosY - nHeight / 2);
			
			Path clipPath = new Path();
			
			// Together with the moveTo point, these are the four corners of a nWidth×nHeight box
			// centred on the anchored position. Each corner is rotated about that centre with the
			// standard cos/sin formula, so the clip matches the rotated frame and hides its
			// neighbours in the sheet.
			List<Point> points = Arrays.asList(
					new Point(nWidth / 2 + nPosX, nPosY - nHeight / 2),
					new Point(nWidth / 2 + nPosX, nHeight / 2 + nPosY),
					new Point(nPosX - nWidth / 2, nHeight / 2 + nPosY)
			);
			
			clipPath.moveTo(nPosX + (nPosX - nWidth / 2 - nPosX) * cosa - (nPosY - nHeight / 2 - nPosY) * sina, 
					nPosY + (nPosY - nHeight / 2 - nPosY) * cosa + (nPosX - nWidth / 2 - nPosX) * sina);
			for (Point point : points)
			{
				clipPath.lineTo(nPosX + (point.x - nPosX) * cosa - (point.y - nPosY) * sina, 
						nPosY + (point.y - nPosY) * cosa + (point.x - nPosX) * sina);
			}
			clipPath.close();
			
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			
			try
			{
				canvas.clipPath(clipPath);
				
				canvas.drawBitmap(bitmap, m_matrix, paint);
			}
			finally
			{
				canvas.restore();
			}
		}
	}
}
