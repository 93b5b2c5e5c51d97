/*
 * Android drawing helpers built on CorePaintUtils: a bitmap drawer that applies anchor flags and
 * skips images lying wholly off the canvas, and an outlined-text drawer. Both turn the anchor into
 * an offset from the given point before drawing.
 */
package ru.ralladex.client.android.ui.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import ru.ralladex.client.core.ui.paint.CorePaintUtils;
import ru.ralladex.client.core.utils.Point;

public class PaintUtils extends CorePaintUtils {
	private static final Paint s_paint = new Paint();

	public static void paintBitmap(Canvas canvas, Paint paint, Bitmap image, int x, int y, int anchor) {
		if (canvas != null && image != null) {
			int spriteWidth = -1;
			int spriteHeight = -1;
			// Bit 8 makes x the right edge and bit 1 the horizontal centre; bit 8 wins if both are
			// set. Bits 0x20 and 2 act the same way on y. A 51px-wide image centred at x=100 is
			// drawn from 74, because 25.5 rounds up to 26.
			if ((anchor & 8) == 8) {
				spriteWidth = image.getWidth();
				x -= spriteWidth;
			} else if ((anchor & 1) == 1) {
				spriteWidth = image.getWidth();
				x -= (int) Math.round(spriteWidth / 2.0);
			}
			if ((anchor & 0x20) == 32) {
				spriteHeight = image.getHeight();
				y -= spriteHeight;
			} else if ((anchor & 2) == 2) {
				spriteHeight = image.getHeight();
				y -= (int) Math.round(spriteHeight / 2.0);
			}
			int viewWidth = canvas.getWidth(); 
			int viewHeight = canvas.getHeight();
		    // The image is drawn only if part of it can reach the canvas. Width and height are
		    // read below only when no anchor bit has already read them.
		    if (x > viewWidth || y > viewHeight) {
		    	return;
	        }
			if (spriteWidth  == -1) {
				spriteWidth = image.getWidth();
			}
	        if (x + spriteWidth < 0) {
	            return;
	        }
			if (spriteHeight == -1) {
				spriteHeight = image.getHeight();
			}
	        if (y + spriteHeight < 0) {
	            return;
	        }
	        
	        canvas.drawBitmap(image, x, y, paint);
		}
    }

	public static Point calculateAnchor(Bitmap sprite, int anchor) {
		if (sprite == null)
			return null;

		int width = sprite.getWidth();
		int height = sprite.getHeight();
		return calculateAnchor(width, height, anchor);
	}

	/**
	 * Synchronized because every call reconfigures the one shared static Paint.
	 */
	public static synchronized void drawBorderedString(Canvas canvas, String str, int x, int y, Paint base, Typeface font, float fontSize,
			int textColor, int borderColor, int anchor) {
		// The caller's paint is copied in on each call, so settings from an earlier call do not
		// carry over. Text size changes only when a font is given.
		s_paint.set(base);	
		if (font != null) {
			s_paint.setTypeface(font);
			s_paint.setTextSize(fontSize);
		}
	    s_paint.setStyle(Paint.Style.STROKE); // Allows us to set the width of the border
	    s_paint.setStrokeJoin(Paint.Join.ROUND);   // Round the edges of the border
	    s_paint.setStrokeMiter(10);               // Increase Miter Length for a sharper point
	    s_paint.setColor(borderColor);
	    s_paint.setStrokeWidth(3);
	    Rect textBounds = new Rect();
	    // Bounds are measured with the stroke settings, then turned into an offset that is added
	    // to x and y.
	    s_paint.getTextBounds(str, 0, str.length(), textBounds);
	    Point anchorPoint = PaintUtils.calculateAnchor(textBounds.width(), textBounds.height(), anchor);
	    canvas.drawText(str, anchorPoint.x + x, anchorPoint.y + y, s_paint); // Draw border
	    
	    // The fill pass is drawn after the stroke, so it sits on top and only the outer part of
	    // the stroke shows as a border.
	    s_paint.setStyle(Paint.Style.FILL);
	    s_paint.setColor(textColor);
	    canvas.drawText(str, anchorPoint.x + x, anchorPoint.y + y, s_paint); // Draw text fill
	}
}
