/*
 * Moves its object along a path found by the location, one point per timed step. move fills the
 * way queue through initializeWay and, when idle, starts the first step with doNextMove. Each tick
 * ends a step whose end time has passed, and onMoveEnd drops the reached point and starts the next
 * one. Contact with a building, monster or union target, an impassable cell or an active mining
 * behaviour ends the walk. move, cancel and tick change the way and step under moveLock, and
 * updateSprite switches the sprite between walking and standing animation.
 */
package ru.ralladex.client.core.model.objects.behaviour.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.ralladex.client.core.IllodemiurException;
import ru.ralladex.client.core.model.location.Location;
import ru.ralladex.client.core.model.location.LocationCell;
import ru.ralladex.client.core.model.objects.GameData;
import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.model.objects.GameObjectKind;
import ru.ralladex.client.core.model.objects.GameProperty;
import ru.ralladex.client.core.model.objects.behaviour.IMining;
import ru.ralladex.client.core.model.objects.behaviour.IMovement;
import ru.ralladex.client.core.motor.IDRConst;
import ru.ralladex.client.core.motor.tick.DelegateTickHandler;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.motor.tick.ITicker;
import ru.ralladex.client.core.ui.paint.BaseSprite;
import ru.ralladex.client.core.ui.paint.Transform;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class Walking implements IMovement {

    protected GameObject object;
    /**
     * Pending points; the head is the point of the running or next step. Null when nothing is
     * queued, since nextWayItem turns an empty queue into null.
     */
    private Queue<WayItem> way = null;
    /**
     * Current step, null while standing.
     */
    private MoveData moveData = null;
    /**
     * Must be reentrant: move calls cancel and doNextMove while holding it, and tick reaches
     * cancel through onMoveEnd and doNextMove.
     */
    private final Lock moveLock = new ReentrantLock();
    /**
     * -1 means the sprite's own speed is not saved yet; updateSprite stores it once and restores
     * it when the object stops.
     */
    private int backupSpeed = -1;
    private final ITickHandler delegate = new DelegateTickHandler();

    @Override
    public void setGameObject(GameObject object) {
        this.object = object;
    }

    @Override
    public boolean move(int fromX, int fromY, int toX, int toY, long lTime, WayStrategy strategy) {
        return move(fromX, fromY, toX, toY, lTime, null, strategy);
    }

    @Override
    public boolean move(int fromX, int fromY, int toX, int toY, long lTime, GameObject target, WayStrategy strategy) {
        return move(fromX, fromY, toX, toY, lTime, target, strategy, null);
    }

    @Override
    public boolean move(int fromX, int fromY, int toX, int toY, long lTime, GameObject target, WayStrategy strategy, Rectangle rectangle) {
        // Captured before APPEND rewrites fromX and fromY, so a step started here still begins at
        // the caller's position.
        Point start = new Point(fromX, fromY);
        moveLock.lock();
        try {
            // Only a running step blocks IF_STAY; a queued way without a running step does not.
            if (strategy == WayStrategy.IF_STAY && isMoving()) return false;
            // REPLACE clears only the queued way; a running step keeps going and the new way is
            // taken up when it ends.
            if (strategy == WayStrategy.REPLACE) {
                cancel();
            } else if (strategy == WayStrategy.APPEND && way != null && !way.isEmpty()) {
                // APPEND restarts the path search from the last queued point, e.g. queued
                // (3,4),(4,4) makes it begin at (4,4); with no queued way it searches from the
                // given start.
                Queue<WayItem> newWay = new LinkedBlockingQueue<>();
                WayItem item = null;
                for (Iterator<WayItem> iter = way.iterator(); iter.hasNext();) {
                    item = iter.next();
                    newWay.add(item);
                }
                if (item != null) {
                    Point pt = item.getPoint();
                    fromX = pt.x;
                    fromY = pt.y;
                }
                way = newWay;
            }
            // initializeWay adds to any existing queue rather than replacing it.
            initializeWay(fromX, fromY, toX, toY, target, rectangle);
            // When idle the first step starts now; during a step, true is returned whether or not
            // a path was added, and tick takes up the queue when the step ends.
            if (moveData == null) {
                return doNextMove(start, lTime);
            } else {
                return true;
            }
        } finally {
            moveLock.unlock();
        }
    }

    /**
     * Appends one WayItem per path point; nothing changes when the object has no location or the
     * path is empty. A point carries the target only if it lies inside the target's position
     * rectangle, so only points on the target trigger contact handling.
     */
    protected void initializeWay(int fromX, int fromY, int toX, int toY, GameObject target, Rectangle rectangle) {
        Location location = object.getLocation();
        if (location == null) return;
        Collection<Point> points = location.searchPath(fromX, fromY, toX, toY, target, rectangle);
        if (points.isEmpty()) return;
        Rectangle targetPosition = null;
        if (target != null) {
            targetPosition = target.getGameData().getPosition();
        }
        if (way == null) {
            way = new LinkedBlockingQueue<>();
        }
        for (Point pt: points) {
            way.add(new WayItem(pt, location.getCell(pt.x, pt.y).getPassibilityTime(), targetPosition != null && targetPosition.contains(pt.x, pt.y) ? target : null));
        }
    }

    /**
     * Peeks without removing; onMoveEnd removes the head once the step reaching it ends.
     */
    protected WayItem nextWayItem() {
        WayItem item = null;
        if (way != null && way.isEmpty()) {
            way = null;
        }
        return way != null ? way.peek() : item;
    }

    /**
     * Leaves moveData alone, so a running step completes and then no further step starts.
     */
    @Override
    public void cancel() {
        moveLock.lock();
        try {
            way = null;
        } finally {
            moveLock.unlock();
        }
    }

    @Override
    public void tick(long lTime, boolean overtime) {
        moveLock.lock();
        try {
            // moveData is cleared before onMoveEnd so doNextMove sees the object as idle; a step
            // ending at 1500 is still active at tick 1499.
            if (moveData != null && lTime >= moveData.lEndTime) {
                MoveData prev = moveData;
                moveData = null;
                // The next step starts at this tick's time, not the previous end time, so a late
                // tick shifts the rest of the way.
                onMoveEnd(prev, lTime);
            }
        } finally {
            moveLock.unlock();
        }
    }

    @Override
    public void onHandle(ITicker ticker) {
        delegate.onHandle(ticker);
    }

    @Override
    public void onUnhandle(ITicker ticker) {
        delegate.onUnhandle(ticker);
    }

    @Override
    public boolean isHandling() {
        return delegate.isHandling();
    }


    protected void onMoveEnd(MoveData previous, long lTime) {
        if (way != null && !way.isEmpty()) {
            WayItem item = way.peek();
            // The head is removed only if this step reached it; after a REPLACE the new head stays
            // and becomes the next step's goal.
            if (item.getPoint().equals(previous.ptEnd)) {
                way.poll();
                GameObject t = item.getTarget();
                // Reaching a monster or union target stops the walk: the sprite shows standing
                // because moveData is already null, contactWith runs, and no step starts, though
                // the rest of the way stays queued.
                if (t != null && (t.getGameData().getKind() == GameObjectKind.MONSTER || t.getGameData().getKind() == GameObjectKind.UNION)) {
                    updateSprite();
                    contactWith(t);
                    return;
                }
            }
        }
        doNextMove(previous.ptEnd, lTime);
    }

    protected boolean doNextMove(Point from, long lTime) {
        boolean bResult = false;
        // While the object is being mined the way is dropped, so no step starts.
        IMining m = object.getBehaviour(IMining.class);
        if (m != null && m.isMining()) {
            cancel();
        }
        if (this.moveData == null) {
            WayItem item = nextWayItem();
            if (item != null) {
                GameData gameData;
                if (item.getTarget() != null) {
                    gameData = item.getTarget().getGameData();
                } else {
                    gameData = null;
                }
                // A building target is never entered: contact happens and the whole way is
                // dropped.
                if (gameData != null && gameData.getKind() == GameObjectKind.BUILDING) {
                    contactWith(item.getTarget());
                    cancel();
                } else {
                    Location location = object.getLocation();
                    LocationCell cell;
                    // Passability is checked only for points without a target, and a missing cell
                    // counts as passable; an impassable cell drops the whole way.
                    if (gameData == null && location != null && (cell = location.getCell(item.getPoint())) != null && !cell.isPassable()) {
                        cancel();
                    } else {
                        gameData = object.getGameData();
                        // Example: object PASSIBILITY_TIME 400 and cell value 150 give 400 * 150 /
                        // 100 = 600, so the step ends at lTime + 600; integer division truncates.
                        int passibilityTime = item.getPassibilityTime();
                        // cell passibility is a percentage of the object's own passibility time
                        int totalPossibility = gameData.getProperty(GameProperty.PASSIBILITY_TIME).intValue() * passibilityTime / 100;
                        MoveData moveData = new MoveData(from, item.getPoint(), lTime, totalPossibility + lTime, detectDirection(from, item.getPoint()));
                        // The object's position moves to the step's end cell when the step starts;
                        // a failed update is logged and the step still runs.
                        if (gameData.getX() != moveData.ptEnd.x || gameData.getY() != moveData.ptEnd.y) {
                            try {
                                GameData data = new GameData.GameDataBuilder(gameData).setPosition(moveData.ptEnd.x, moveData.ptEnd.y).build();
                                object.updateGameData(data);
                            } catch (IllodemiurException e) {
                                Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e.getLocalizedMessage());
                            }
                        }
                        this.moveData = moveData;
                        bResult = true;
                    }
                }
            }
        }
        // Runs on every call, so the sprite shows walking only when a step is set.
        updateSprite();
        return bResult;
    }

    /**
     * Walking reacts to no contact and reports false; its callers here ignore the result.
     */
    @Override
    public boolean contactWith(GameObject target) {
        return false;
    }

    /**
     * Rows: 0 south or none, 1 north, 2 south diagonals, 3 north diagonals, 4 west or east;
     * eastern variants mirror the western row. Walking uses speed 3, standing restores the saved
     * speed.
     */
    private void updateSprite() {
        BaseSprite sprite = object.getPictureSprite();
        if (sprite != null) {
            if (backupSpeed == -1) {
                backupSpeed = sprite.getSpeed();
            }
            MoveData data = moveData;
            if (data != null) {
                if (data.direction == Direction.SOUTH_WEST) {
                    sprite.setTransform(Transform.NONE);
                    sprite.setFrameY(2);
                } else if (data.direction == Direction.SOUTH_EAST) {
                    sprite.setTransform(Transform.MIRROR);
                    sprite.setFrameY(2);
                } else if (data.direction == Direction.WEST) {
                    sprite.setTransform(Transform.NONE);
                    sprite.setFrameY(4);
                } else if (data.direction == Direction.EAST) {
                    sprite.setTransform(Transform.MIRROR);
                    sprite.setFrameY(4);
                } else if (data.direction == Direction.NORD_WEST) {
                    sprite.setTransform(Transform.NONE);
                    sprite.setFrameY(3);
                } else if (data.direction == Direction.NORD_EAST) {
                    sprite.setTransform(Transform.MIRROR);
                    sprite.setFrameY(3);
                } else if (data.direction == Direction.NORD) {
                    sprite.setTransform(Transform.NONE);
                    sprite.setFrameY(1);
                } else {
                    sprite.setTransform(Transform.NONE);
                    sprite.setFrameY(0);
                }
                sprite.setFramesOrder(IDRConst.ANIMATION_MOVE_BIG_2LEGS);
                sprite.setSpeed(3);
            } else {
                sprite.setFramesOrder(IDRConst.ANIMATION_STAY_BIG);
                sprite.setSpeed(backupSpeed);
            }
        }
    }

    /**
     * Y grows downward, so (2,5) to (3,4) gives NORD_EAST; identical points match no test and fall
     * through to NORD_WEST.
     */
    private Direction detectDirection(Point ptStart, Point ptEnd) {
        Direction direction;
        if (ptStart == null || ptEnd == null) {
            direction = Direction.NONE;
        } else if (ptEnd.x == ptStart.x && ptEnd.y < ptStart.y) {
            direction = Direction.NORD;
        } else if (ptEnd.x > ptStart.x && ptEnd.y < ptStart.y) {
            direction = Direction.NORD_EAST;
        } else if (ptEnd.x > ptStart.x && ptEnd.y == ptStart.y) {
            direction = Direction.EAST;
        } else if (ptEnd.x > ptStart.x && ptEnd.y > ptStart.y) {
            direction = Direction.SOUTH_EAST;
        } else if (ptEnd.x == ptStart.x && ptEnd.y > ptStart.y) {
            direction = Direction.SOUTH;
        } else if (ptEnd.x < ptStart.x && ptEnd.y > ptStart.y) {
            direction = Direction.SOUTH_WEST;
        } else if (ptEnd.x < ptStart.x && ptEnd.y == ptStart.y) {
            direction = Direction.WEST;
        } else {
            direction = Direction.NORD_WEST;
        }
        return direction;
    }

    @Override
    public MoveData getMoveData() {
        return moveData;
    }

    /**
     * A queued way alone does not count as moving.
     */
    @Override
    public boolean isMoving() {
        moveLock.lock();
        try {
            return moveData != null;
        } finally {
            moveLock.unlock();
        }
    }

    /**
     * A read-only view of the live queue: later additions and polls show through it, but a queue
     * replaced by APPEND or cancel does not.
     */
    @Override
    public Collection<WayItem> getWay() {
        moveLock.lock();
        try {
            Queue<WayItem> way = this.way;
            return way != null ? Collections.unmodifiableCollection(way) : Collections.emptyList();
        } finally {
            moveLock.unlock();
        }
    }
}
