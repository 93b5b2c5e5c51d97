/*
 * Contract for moving an object point by point along a queued way, driven by ticks. A way is a
 * queue of WayItem points; an implementation turns the head point into a MoveData step with start
 * and end times. MoveData then gives the signed fraction of that step covered at any time.
 * WayStrategy tells move how a new request meets a way already in progress.
 */
package ru.ralladex.client.core.model.objects.behaviour;

import java.util.Collection;

import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;

public interface IMovement extends IBehaviour, ITickHandler {

    /**
     * One timed step between two points; all fields are fixed once built.
     */
    class MoveData {
        public final Point ptStart;
        public final Point ptEnd;
        public final Long lStartTime;
        public final Long lEndTime;
        public final Direction direction;

        public MoveData(Point ptStart, Point ptEnd, Long lStartTime, Long lEndTime, Direction direction) {
            this.ptStart = ptStart;
            this.ptEnd = ptEnd;
            this.lStartTime = lStartTime;
            this.lEndTime = lEndTime;
            this.direction = direction;
        }

        /**
         * Fraction of the step elapsed at lTime, e.g. start 1000, end 1500, time 1250 gives 0.5;
         * it is not clamped, and equal start and end times divide by zero in double arithmetic,
         * giving infinity or NaN.
         */
        private double getOffsetValue(long lTime) {
            return (double) (lTime - lStartTime) / (double) (lEndTime - lStartTime);
        }

        /**
         * Signed X progress: zero for straight north or south, negative for the three western
         * directions, so a west step at fraction 0.5 gives -0.5.
         */
        public double getOffsetX(long lTime) {
            double ret = direction == Direction.NORD || direction == Direction.SOUTH ? 0 : getOffsetValue(lTime);
            if (direction == Direction.NORD_WEST || direction == Direction.WEST || direction == Direction.SOUTH_WEST)
                ret = -ret;
            return ret;
        }

        /**
         * Signed Y progress with Y growing downward: zero for pure west or east, negative for the
         * three northern directions.
         */
        public double getOffsetY(long lTime) {
            double ret = direction == Direction.WEST || direction == Direction.EAST ? 0 : getOffsetValue(lTime);
            if (direction == Direction.NORD_WEST || direction == Direction.NORD || direction == Direction.NORD_EAST)
                ret = -ret;
            return ret;
        }
    }

    /**
     * One queued point, with its cell's passability percentage and the target object when the
     * point lies on that target.
     */
    class WayItem {
        private final Point pt;
        private final int passibilityTime;
        private final GameObject target;

        public WayItem(Point pt, int passibilityTime, GameObject target) {
            this.pt = pt;
            this.passibilityTime = passibilityTime;
            this.target = target;
        }

        public Point getPoint() {
            return pt;
        }

        public int getPassibilityTime() {
            return passibilityTime;
        }

        public GameObject getTarget() {
            return target;
        }
    }

    enum Direction {
        NONE,
        NORD,
        EAST,
        SOUTH,
        WEST,
        NORD_EAST,
        SOUTH_EAST,
        NORD_WEST,
        SOUTH_WEST
    }

    /**
     * In Walking, IF_STAY refuses while a step runs, REPLACE drops the queued way, and APPEND
     * continues from the way's last point.
     */
    enum WayStrategy {
        IF_STAY,
        REPLACE,
        APPEND
    }

    boolean move(int fromX, int fromY, int toX, int toY, long lTime, WayStrategy strategy);

    boolean move(int fromX, int fromY, int toX, int toY, long lTime, GameObject target, WayStrategy strategy);

    boolean move(int fromX, int fromY, int toX, int toY, long lTime, GameObject target, WayStrategy strategy, Rectangle rectangle);

    boolean contactWith(GameObject target);

    boolean isMoving();

    void cancel();

    MoveData getMoveData();

    Collection<WayItem> getWay();

}
