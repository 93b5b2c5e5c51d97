package ru.ralladex.client.core.model.objects;

/**
 * Game objects' kinds.
 */
public enum GameObjectKind {

    /** Неизвестный вид игрового объекта. */
    UNKNOWN(-1),

    /** Мужики, архонты, главный юнит, контроллеры. */
    UNION(1),

    /** Монстры, Животные. */
    MONSTER(2),

    /** Здания и структуры. */
    BUILDING(4),

    /** Предметы и вещи. */
    THING(5),

    /** Игровые объекты на которых нет иконок. Т.е. настраиваемые объекты. */
    OTHER(6),

    /** Маркеры. */
    MARKER(7),

    BIG_LANDSCAPE(98),

    BIG_GROUND(99),

    BIRD(100),

    ANIMAL(101);

    /** Byte that represents object kind in the binary protocol. */
    private byte m_btKind;

    /**
     * Constructor.
     *
     * @param btKind
     *            Byte that represents object kind in the binary protocol.
     */
    private GameObjectKind(final int btKind) {
        // Codes must fit a signed byte. Anything above 127 would wrap to a negative value.
        m_btKind = (byte) btKind;
    }

    /**
     * Returns byte that represents object type in the binary protocol.
     *
     * @return Byte that represents object type in the binary protocol.
     */
    public byte getKind() {
        return m_btKind;
    }

    /**
     * Returns object kind by a byte appropriate it on binary protocol.
     *
     * @param btKind
     *            Byte that represents kind of game object in the binary protocol.
     * @return Kind of game object.
     */
    public static GameObjectKind findKind(final byte btKind) {
        // A linear scan where the first match wins, so codes must be unique. A byte of -1 also
        // maps to UNKNOWN.
        for (GameObjectKind kind : values()) {
            if (kind.getKind() == btKind) {
                return kind;
            }
        }

        return UNKNOWN;
    }
}
