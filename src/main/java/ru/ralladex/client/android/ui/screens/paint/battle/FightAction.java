/*
 * Base battle action that does nothing by itself: it keeps a description, ignores tick-loop calls,
 * paints nothing and reports itself finished at once, so subclasses override only the hooks they
 * need.
 */
package ru.ralladex.client.android.ui.screens.paint.battle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import ru.ralladex.client.android.ui.screens.BattleScreen;
import ru.ralladex.client.android.view.GBattleView;
import ru.ralladex.client.core.datamodels.impl.battle.Fighter;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.motor.tick.ITicker;

public class FightAction implements ITickHandler
{
	private String description = null;

	public FightAction(String description)
	{
		this.description = description;
	}

	@Override
	public void onHandle(ITicker ticker)
	{
	}
	
	@Override
	public void tick(long lTime, boolean overtime)
	{
	}
	
	@Override
	public void onUnhandle(ITicker ticker)
	{
	}

	@Override
	public boolean isHandling()
	{
		return false;
	}

	public void paint(GBattleView view, Canvas canvas, Paint paint, Rect bounds)
	{
	}

	public boolean isCancelled()
	{
		// True by default, so a plain action counts as finished as soon as it is checked;
		// subclasses return false until their own animation ends.
		return true;
	}
	
	public void handleFinish(SparseArray<Fighter> mapHeroes, BattleScreen battleScreen)
	{
	}

	public String getDescription()
	{
		return this.description;
	}
	
	public Integer getHeroId()
	{
		// Null means the action is tied to no hero; subclasses return the id of the acting object.
		return null;
	}

	public void reset()
	{
		
	}
}
