package ru.ralladex.client.core.ui.paint;

import ru.ralladex.client.core.utils.Point;

/**
 * Anchor maths. Bits: 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT (wins over 1), 16 TOP, 32 BOTTOM
 * (wins over 2).
 */
public class CorePaintUtils {

	public static Point calculateAnchor(int width, int height, int anchor) {
		Point pt = new Point();
		calculateAnchor(pt, width, height, anchor);
		return pt;
	}

	/**
	 * Adds the anchor offset into pt.
	 */
	public static void calculateAnchor(Point pt, int width, int height, int anchor) {
		if ((anchor & 8) == 8) {
			pt.x -= width;
		} else if ((anchor & 1) == 1) {
			pt.x -= (int) Math.round(width / 2.0);
		}
		if ((anchor & 32) == 32) {
			pt.y -= height;
		} else if ((anchor & 2) == 2) {
			pt.y -= (int) Math.round(height / 2.0);
		}
	}
}
