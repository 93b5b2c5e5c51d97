/*
 * Shows a fading health-change number at a fighter: each paint draws the signed value one pixel
 * higher and more transparent, and the action is done after 100 paints. Its progress follows paint
 * calls, not ticks.
 */
package ru.ralladex.client.android.ui.screens.paint.battle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.ui.paint.PaintUtils;
import ru.ralladex.client.android.view.GBattleView;
import ru.ralladex.client.core.datamodels.impl.battle.Fighter;
import ru.ralladex.client.core.utils.Point;

public class FightHealthAction extends FightAction
{
	/**
	 * Static and non-final; it sets both the number of frames and the total rise in pixels.
	 */
	private static int MAX_COUNTER = 100;
	
	private Integer counter = MAX_COUNTER;
	
	private Fighter fighter;
	private int deltaHealth;
	private Point pt;
	
	public FightHealthAction(Fighter fighter, int deltaHealth)
	{
		super("");
		
		this.fighter = fighter;
		this.deltaHealth = deltaHealth;
	}
	
	
	@Override
	public void paint(GBattleView view, Canvas canvas, Paint paint, Rect bounds)
	{	
	    if (pt == null)
	    {
	    	// Read once, so the text stays where the fighter stood on the first frame.
	    	pt = view.getPosition(fighter);
	    }
	    
	    if (this.counter != 0)
	    {
	    	// Counter 100 gives alpha 255, 50 gives 127 after truncation, and 1 gives 2.
	    	int alpha = (int)((double)counter / MAX_COUNTER * 255.0);
	    	int foreColor = deltaHealth < 0 ? Color.argb(alpha, 255, 0, 0) : Color.argb(alpha, 255, 255, 255);
	    	int borderColor = Color.argb(alpha, 0, 0, 0);
	    	
	    	// Negative values bring their own minus sign; zero shows as "0" in white.
	    	String text = (deltaHealth > 0 ? "+" : "") + Integer.toString(deltaHealth);
	    	
	    	// Post-decrement: the first frame is drawn at pt.y, the last at pt.y-99, and after
	    	// that the counter is 0 and isCancelled returns true.
	    	PaintUtils.drawBorderedString(canvas, text, pt.x, pt.y -  (MAX_COUNTER - counter--), paint,
	    			GameActivity.getInstance().getFontStorage().getTypeface("tahoma.ttf"), 20, foreColor, borderColor, 3); 
	    }
	}


	@Override
	public boolean isCancelled()
	{
		return counter == 0;
	}
}
