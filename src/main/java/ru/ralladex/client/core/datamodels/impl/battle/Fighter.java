/*
 * Drives one fighter's sprite on the battle grid. It forwards tick handling to the BaseSprite and
 * picks the standing or walking animation and facing from the fighter's side and move direction.
 * update() precomputes a straight pixel path to the target cell and stores the target as the new
 * TACTIC at once. Each later getPosition() call consumes one path point; when one point is left,
 * reset() ends the move and positions come from TACTIC again.
 */
package ru.ralladex.client.core.datamodels.impl.battle;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.IDRConst;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.motor.tick.ITicker;
import ru.ralladex.client.core.ui.paint.BaseSprite;
import ru.ralladex.client.core.ui.paint.Transform;
import ru.ralladex.client.core.utils.Point;

public class Fighter implements ITickHandler {
	private BaseSprite context;
	private ObjectData object;
	private int cellSize;
	private List<Point> path = null;
	
	public Fighter(BaseSprite context, ObjectData object, int cellSize) {
		super();
		this.context = context;
		this.object = object;
		this.cellSize = cellSize;
		reset();
	}

	/**
	 * Returns the sprite to standing: the path is cleared and the standing animation plays on
	 * frame row 4 at speed 8, mirrored for RIGHT_SIDE fighters.
	 */
	public void reset() {
    	path = null;
		context.setFrameY(4);
		context.setFramesOrder(IDRConst.ANIMATION_STAY_BIG);
		context.setSpeed(8);
		if (object.getProperty(ObjectProperty.STATE_SIGN) == CombatModel.RIGHT_SIDE) {
			context.setTransform(Transform.MIRROR);
		}
	}
	
	@Override
	public void onHandle(ITicker ticker) {
		context.onHandle(ticker);
	}

	@Override
	public void tick(long lTime, boolean bNeedShow) {
		context.tick(lTime, bNeedShow);
	}

	@Override
	public void onUnhandle(ITicker ticker) {
		context.onUnhandle(ticker);
	}

	@Override
	public boolean isHandling() {
		return context.isHandling();
	}

	public ObjectData getObject() {
		return object;
	}

	public void setObject(ObjectData object) {
		this.object = object;
	}

	public BaseSprite getContext() {
		return context;
	}
	
	/**
	 * Take cellSize 40 and a move from TACTIC {0,0} to {0,2} with count 2: the path is (0,0),
	 * (40,0), (80,0). Calls return (0,0), then (40,0); with one point left, reset() runs and
	 * TACTIC {0,2} gives (80,0).
	 */
	public Point getPosition() {
		int[] pos = null;
		if (path != null) {
			synchronized (path) {
				if (path.size() == 1) {
					reset();
				} else {
					Point pt = path.get(0); 
					pos = new int[]{pt.x, pt.y};
					path.remove(0);
				}
			}
		}
                         
		if (pos == null) {
			int[] tactic = object.getProperty(ObjectProperty.TACTIC);
			pos = new int[]{
					tactic[1] * cellSize, 
					tactic[0] * cellSize};
		}
		return new Point(pos[0], pos[1]);
	}

	/**
	 * Builds count+1 points in equal steps from the current cell to the target, truncating each
	 * offset to int. The direction of each index change picks the frame row and mirroring; for
	 * example, index 0 rising while index 1 falls gives row 2, unmirrored.
	 */
	public void update(int count, int[] to) {
    	int[] pos = object.getProperty(ObjectProperty.TACTIC);
		if (to[1] == pos[1] && to[0] == pos[0]) {
			reset();
		} else {
			path = new ArrayList<Point>();
	    	Point start = new Point(pos[1] * cellSize, pos[0] * cellSize);
	    	Point finish = new Point(to[1] * cellSize, to[0] * cellSize);
	    	float dx = (float)(finish.x - start.x)/count;
	    	float dy = (float)(finish.y - start.y)/count;
	    	for (int i = 0; i <= count; i++) {
	    		path.add(new Point(start.x + (int)(i * dx), start.y + (int)(i * dy)));
	    	}
	    	if (to[0] > pos[0] && to[1] < pos[1]) {
	    		context.setTransform(Transform.NONE);
	    		context.setFrameY(2);
	    	} else if (to[0] > pos[0] && to[1] > pos[1]) {
	    		context.setTransform(Transform.MIRROR);
	    		context.setFrameY(2);
	    	} else if (to[0] == pos[0] && to[1] < pos[1]) {
	    		context.setTransform(Transform.NONE);
	    		context.setFrameY(4);
	    	} else if (to[0] == pos[0] && to[1] > pos[1]) {
	    		context.setTransform(Transform.MIRROR);
	    		context.setFrameY(4);
	    	} else if (to[0] < pos[0] && to[1] < pos[1]) {
	    		context.setTransform(Transform.NONE);
	    		context.setFrameY(3);
	    	} else if (to[0] < pos[0] && to[1] > pos[1]) {
	    		context.setTransform(Transform.MIRROR);
	    		context.setFrameY(3);
	    	} else if (to[1] == pos[1] && to[0] < pos[0]) {
	    		context.setTransform(Transform.NONE);
	    		context.setFrameY(1);
	    	} else {
	    		context.setTransform(Transform.NONE);
				context.setFrameY(0);
	    	}
	    	context.setFramesOrder(IDRConst.ANIMATION_MOVE_BIG_2LEGS);
			context.setSpeed(8);
			object.setProperty(ObjectProperty.TACTIC, to);
		}
	}

	public boolean isMoving() {
		return path != null;
	}
	public boolean isDead() {
		return object.getProperty(ObjectProperty.HEALTH) == 0;
	}

	public Object getPath() {
		return path;
	}
}
