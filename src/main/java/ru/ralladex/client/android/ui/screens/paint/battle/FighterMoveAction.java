/*
 * Moves a battle fighter to a target by passing every tick-loop call to the fighter itself. The
 * first paint starts the move with the view speed and the target. The action ends once the move
 * has started and the fighter's path is null. reset writes the target into the object's TACTIC
 * property and then resets the fighter.
 */
package ru.ralladex.client.android.ui.screens.paint.battle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import ru.ralladex.client.android.ui.screens.BattleScreen;
import ru.ralladex.client.android.view.GBattleView;
import ru.ralladex.client.core.datamodels.impl.battle.Fighter;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.tick.ITicker;

public class FighterMoveAction extends FightAction
{
	private Fighter context = null;
	/**
	 * Makes the move start only once, and keeps isCancelled false before it starts, while the path
	 * may already be null.
	 */
	private boolean isMoving = false;
	private int[] to = null;
	
	public FighterMoveAction(Fighter context, int[] to, String description)
	{
		super(description);
		
		this.context = context;
		this.to = to;
	}
	
	@Override
	public void onHandle(ITicker ticker)
	{
		this.context.onHandle(ticker);
	}
	
	@Override
	public void tick(long lTime, boolean overtime)
	{
		this.context.tick(lTime, overtime);
	}
	
	@Override
	public void onUnhandle(ITicker ticker)
	{
		this.context.onUnhandle(ticker);
	}
	
	@Override
	public boolean isHandling()
	{
		// Unlike the other actions, this one reports the fighter's own busy state.
		return this.context.isHandling();
	}
	
	@Override
	public void paint(GBattleView view, Canvas canvas, Paint paint, Rect bounds)
	{
		if (!isMoving)
		{
			context.update(view.getSpeed(), to);
			isMoving = true;
		}
	}

	@Override
	public boolean isCancelled()
	{
		// Both conditions are needed; a null path alone would end the action before its first
		// paint.
		return isMoving == true && context.getPath() == null;
	}
	
	@Override
	public void handleFinish(SparseArray<Fighter> mapHeroes, BattleScreen battleScreen)
	{
	}

	@Override
	public Integer getHeroId()
	{
		return context.getObject().getId();
	}

	@Override
	public void reset()
	{
		// Stores the same int array this action holds, so later changes to it are seen through the
		// property.
		context.getObject().setProperty(ObjectProperty.TACTIC, to);
		context.reset();
	}
	
	
}
