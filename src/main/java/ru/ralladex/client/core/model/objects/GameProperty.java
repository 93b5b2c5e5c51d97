package ru.ralladex.client.core.model.objects;

import ru.ralladex.client.core.utils.Point;

/**
 * Properties of game objects.
 *
 * @param <T>
 *            Class that represents property.
 */
public class GameProperty<T> {

    /** BO. Position. */
    public static final GameProperty<Integer> ROTATE = new GameProperty<>("ROTATE");

    /** BO. Picture identifier. */
    public static final GameProperty<Integer> PICTURE_ID = new GameProperty<>("PICTURE_ID");

    /** BO. Information about frame pictures. */
    public static final GameProperty<Point> PICTURE_FRAME_INFO = new GameProperty<>("PICTURE_FRAME_INFO");

    /** BO. Code. */
    public static final GameProperty<Integer> CODE = new GameProperty<>("CODE");

    /** BO. Identifier of icon to be used at visual components. */
    public static final GameProperty<Integer> ICON_ID = new GameProperty<>("ICON_ID");

    /** BO. Information about frame icons. */
    public static final GameProperty<Point> ICON_FRAME_INFO = new GameProperty<>("ICON_FRAME_INFO");

    /** BO. */
    public static final GameProperty<Integer> PASSIBILITY_TIME = new GameProperty<>("PASSIBILITY_TIME");

    /** Building property. Flag representing that building has entrance. */
    public static final GameProperty<Boolean> HAS_ENTRANCE = new GameProperty<>("HAS_ENTRANCE");

    /** <b>Binary protocol:</b> Participant. Owner name. */
    public static final GameProperty<String> OWNER_NAME = new GameProperty<>("OWNER_NAME");

    /** <b>Binary protocol:</b> Participant. Level. */
    public static final GameProperty<Byte> LEVEL = new GameProperty<>("LEVEL");

    /** <b>Binary protocol:</b> Union. Count of heroes companions. */
    public static final GameProperty<Byte> HEROES_NUMBER = new GameProperty<>("HEROES_NUMBER");

    /** <b>Binary protocol:</b> Union. With illness crush. */
    public static final GameProperty<Boolean> ILLNES = new GameProperty<>("ILLNES");

    /** <b>Binary protocol:</b> Union. Flag representing that union in building. */
    public static final GameProperty<Boolean> INSIDE_BUILDING = new GameProperty<>("INSIDE_BUILDING");

    /** <b>Binary protocol:</b> Participant. Name. */
    public static final GameProperty<String> NAME = new GameProperty<>("NAME");

    /** <b>Binary protocol:</b> Union. Move mode. */
    public static final GameProperty<Byte> MOVING_MODE = new GameProperty<>("MOVING_MODE");

    /** String representation for gameproperty. */
    private final String toString;

    /**
     * Constructor.
     *
     * @param toString
     *            String representation for gameproperty.
     */
    private GameProperty(final String toString) {
        // The constructor is private, so only the constants above exist. equals and hashCode are
        // not overridden, so GameData's map and the == checks in GameObject compare by identity.
        this.toString = toString;
    }

    /**
     * The name shows up in GameData.toString through its property map.
     */
    @Override
    public String toString() {
        return toString;
    }
}
