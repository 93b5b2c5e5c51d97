/*
 * Draws a sprite flying in a straight line from the first hero to the second, turned to face its
 * direction of travel. The first paint fixes the start, end, per-tick step and angle; each later
 * paint places the sprite at start plus step times the parent's tickCounter.
 */
package ru.ralladex.client.android.ui.screens.paint.battle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

import ru.ralladex.client.android.ui.paint.AndroidSprite;
import ru.ralladex.client.android.view.GBattleView;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.utils.Point;

public class FightCrossAction extends FightSpriteAction
{
	private Point from = null;
	private Point to = null;
	
	private int rotate = 0;
	private float dx = 0;
	private float dy = 0;
	
	public FightCrossAction(AndroidSprite context, List<ObjectData> heroes, String description)
	{
		// Anchor 3 and scale 1 are passed up; heroes needs at least two entries, because paint
		// reads indices 0 and 1.
		super(context, heroes, 3, 1, description);
	}
	
	@Override
	public void paint(GBattleView view, Canvas canvas, Paint paint, Rect bounds)
	{	
		
		if (from == null)
		{
			from = view.getPosition(heroes.get(0), 3);
			to = view.getPosition(heroes.get(1), 3);
			
			//calculate steps...
			tickCount = view.getSpeed();
			dx  = (float)(to.x - from.x) / (float) tickCount;
			dy = (float)(to.y - from.y) / (float) tickCount;
				
			// atan only covers -90..90, and the branches below turn the angle toward the target.
			// From (100,0) to (0,0), atan(0) is 0 and from.x-to.x > 0 adds 180. When the x values
			// are equal, the double division gives an infinity and atan gives ±90.
			rotate = (int)Math.toDegrees(Math.atan((double)(from.y - to.y) / (double)(from.x - to.x)));
			if ((from.x - to.x > 0) || (from.x - to.x == 0 && from.y - to.y < 0))
			{
				rotate += 180;
			}
			else if ((from.y - to.y > 0) && (from.x - to.x == 0))
			{
				rotate = -rotate;
			}
		}
		
		// The casts truncate toward zero; tickCounter is advanced by tick, not here.
		Point pt = new Point(from.x + (int)(dx *tickCounter), from.y + (int)(dy * tickCounter));
		
		context.paint(canvas, paint, pt.x, pt.y, rotate, 20);
	}
}
