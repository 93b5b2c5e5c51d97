/*
 * Plays an animated sprite at a hero's position for a number of ticks, then copies the health
 * values carried in its hero data onto the matching battle fighters. Tick-loop calls go to the
 * sprite, and tick also advances tickCounter. paint reloads tickCount from the view speed, and
 * isCancelled ends the action once the counter passes that count. tickCount stays 0 until the
 * first paint.
 */
package ru.ralladex.client.android.ui.screens.paint.battle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import java.util.List;

import ru.ralladex.client.android.ui.paint.AndroidSprite;
import ru.ralladex.client.android.ui.screens.BattleScreen;
import ru.ralladex.client.android.view.GBattleView;
import ru.ralladex.client.core.datamodels.impl.battle.Fighter;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.tick.ITicker;
import ru.ralladex.client.core.utils.Point;

public class FightSpriteAction extends FightAction
{
	protected AndroidSprite context = null;
	protected int tickCounter = 0;
	protected int tickCount = 0;
	protected List<ObjectData> heroes = null;
	/**
	 * Passed both to view.getPosition and to the sprite's paint.
	 */
	protected int anchor = 3;
	protected double scale = 1;

	public FightSpriteAction(AndroidSprite context, List<ObjectData> heroes, int anchor, double scale, String description)
	{
		super(description);
		
		this.context = context;
		this.heroes = heroes;
		this.anchor = anchor;
		this.scale = scale;
	}
	
	@Override
	public void onHandle(ITicker ticker)
	{
		this.context.onHandle(ticker);
	}
	
	@Override
	public void tick(long lTime, boolean overtime)
	{
		tickCounter++;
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
		return false;
	}

	@Override
	public void paint(GBattleView view, Canvas canvas, Paint paint, Rect bounds)
	{
		Point pt = null;
		
		// A null or empty list, or a null position from the view, falls back to the centre of
		// bounds; bounds (0,0,800,480) gives (400,240).
		if (heroes != null && heroes.size() > 0)
		{
			pt = view.getPosition(heroes.get(0), anchor);
		}
		
		if (pt == null)
		{
			pt = new Point(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
		}
		
		// Reloaded on every frame, so a speed change during the action moves its end point.
		tickCount = view.getSpeed();
		
		context.paint(canvas, paint, pt.x, pt.y, anchor, scale);
	}

	@Override
	public boolean isCancelled()
	{
		// Strictly greater: with speed 10, the action is still live after tick 10 and ends after
		// tick 11.
		return tickCounter > tickCount;
	}

	@Override
	public void handleFinish(SparseArray<Fighter> mapHeroes, BattleScreen battleScreen)
	{
		if (heroes != null)
		{
			for (ObjectData hero : heroes)
			{
				// SparseArray.get gives null for a missing id, so heroes absent from the map are
				// skipped.
				Fighter f = mapHeroes.get(hero.getId());
				if (f != null)
				{
					//copy the hero's health from the action data to the fighter
					f.getObject().setProperty(ObjectProperty.HEALTH, hero.getProperty(ObjectProperty.HEALTH));
				}
			}
			
			// Runs whenever heroes is non-null, even if no fighter matched.
			battleScreen.updateLists();
		}
	}

	@Override
	public Integer getHeroId()
	{
		Integer res = null;
		
		if (heroes != null && heroes.size() > 0)
		{
			// The first hero is treated as the action's owner.
			res =  heroes.get(0).getId();
		}
		
		return res;
	}
}
