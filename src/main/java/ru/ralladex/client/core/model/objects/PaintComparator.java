/*
 * Orders game objects for painting: first by y, then by x, then by kind priority, and on a tie
 * between two units the player's main unit sorts last. Before comparing, x is shifted by one along
 * the movement direction, and flying objects get Integer.MAX_VALUE for both coordinates, so they
 * sort after grounded ones. The comparator keeps no per-call state and is shared through
 * getInstance.
 */
package ru.ralladex.client.core.model.objects;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import ru.ralladex.client.core.model.objects.behaviour.IMovement;
import ru.ralladex.client.core.model.objects.behaviour.impl.Flying;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

/**
 * Class determines order objects.
 */
public class PaintComparator implements Comparator<GameObject> {

    /** Coefficients of sorting kind object. */
    private final static Map<GameObjectKind, Integer> KIND_PRIORITIES = new HashMap<GameObjectKind, Integer>() {

        /** Serial UID. */
        private static final long serialVersionUID = 1L;

        {
            // Priority follows insertion order, from UNKNOWN 0 up to BIRD 10; reordering these
            // lines changes which kind sorts later on the same cell.
            int priority = 0;
            put(GameObjectKind.UNKNOWN, priority++);
            put(GameObjectKind.BIG_GROUND, priority++);
            put(GameObjectKind.BIG_LANDSCAPE, priority++);
            put(GameObjectKind.THING, priority++);
            put(GameObjectKind.BUILDING, priority++);
            put(GameObjectKind.ANIMAL, priority++);
            put(GameObjectKind.OTHER, priority++);
            put(GameObjectKind.MARKER, priority++);
            put(GameObjectKind.MONSTER, priority++);
            put(GameObjectKind.UNION, priority++);
            put(GameObjectKind.BIRD, priority++);
        }
    };

    /** Class instance. */
    private static PaintComparator s_instance = null;

    /**
     * Returns class instance.
     *
     * @return Class instance.
     */
    public static PaintComparator getInstance() {
        // The single instance is created lazily on the first call.
        if (s_instance == null) {
            synchronized (PaintComparator.class) {
                if (s_instance == null) {
                    s_instance = new PaintComparator();
                }
            }
        }

        return s_instance;
    }

    /**
     * Private constructor.
     */
    private PaintComparator() {
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(final GameObject o1, final GameObject o2) {
        final int p1 = getKindPriority(o1.getGameData().getKind());
        final int p2 = getKindPriority(o2.getGameData().getKind());

        final int x1 = chooseX(o1);
        final int y1 = chooseY(o1);
        final int x2 = chooseX(o2);
        final int y2 = chooseY(o2);

        final int result;
        // Rows are compared first, e.g. y1 3 and y2 5 give -2, so o1 sorts first whatever its x or
        // kind.
        if (y1 != y2) {
            result = y1 - y2;
        } else {
            if (x1 == x2) {
                if (p1 == p2) {
                    // When both are units on the same cell, the main unit id is read from the
                    // runtime preference "unionid" (default 0). If o1 has that id and o2 does not,
                    // the result is 1, so the main unit sorts after the other.
                    if (p1 == getKindPriority(GameObjectKind.UNION)) {
                        final int mainUnionId = IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", 0);
                        if (o1.getGameData().getId() == mainUnionId && o2.getGameData().getId() != mainUnionId) {
                            return 1;
                        } else if (o2.getGameData().getId() == mainUnionId && o1.getGameData().getId() != mainUnionId) {
                            return -1;
                        }
                    }
                }

                // Otherwise kind priority decides, e.g. BUILDING 4 against UNION 9 gives -5, so
                // the building sorts first.
                result = p1 - p2;
            } else {
                result = x1 - x2;
            }
        }

        return result;
    }

    /**
     * Выбор параметра x из всех задействованных параметров.
     *
     * @param o
     *            Игровой объект.
     * @return Параметр x.
     */
    private int chooseX(final GameObject o) {
        final IMovement movement = o.getBehaviour(IMovement.class);
        final GameData data = o.getGameData();
        int x = data.getX();

        if (movement != null) {
            if (movement instanceof Flying) {
                // A flying object takes the largest x, so it sorts after everything else in its
                // row.
                x = Integer.MAX_VALUE;
            } else {
                final IMovement.MoveData moveData = movement.getMoveData();
                // A walker with no move data counts as NONE and keeps its stored x.
                final IMovement.Direction direction = moveData != null ? moveData.direction : IMovement.Direction.NONE;
                // Выбор параметра x в зависимости от направления движения
                switch (direction) {
                // Moving north-west counts one cell further right (x 10 compares as 11), and
                // moving south-east counts one cell left.
                case NORD_WEST:
                    ++x;
                    break;
                case SOUTH_EAST:
                    --x;
                    break;
                default:
                    break;
                }
            }
        }

        return x;
    }

    /**
     * Выбор параметра y из всех задействованных параметров.
     *
     * @param o
     *            Игровой объект.
     * @return Параметр y.
     */
    private int chooseY(final GameObject o) {
        final IMovement movement = o.getBehaviour(IMovement.class);
        // A null behaviour fails instanceof, so objects without movement use their stored y.
        return movement instanceof Flying ? Integer.MAX_VALUE : o.getGameData().getY();
    }

    /**
     * Return priority by specified kind of game object. In case of kind is not exists, kind for unknown game object is returned and
     * message is logged.
     *
     * @param kind
     *            Kind of game object.
     * @return Priority for specified kind of game object.
     */
    private Integer getKindPriority(final GameObjectKind kind) {
        Integer priority = KIND_PRIORITIES.get(kind);

        // A kind missing from the table is logged and falls back to UNKNOWN's priority 0.
        if (priority == null) {
            Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR,
                    "Priority does not specified for '" + kind.name() + "' kind. Kind '" + GameObjectKind.UNKNOWN.name()
                            + "' is used instead.");
            priority = KIND_PRIORITIES.get(GameObjectKind.UNKNOWN);
        }

        return priority;
    }
}
