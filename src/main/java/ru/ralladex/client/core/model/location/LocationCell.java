package ru.ralladex.client.core.model.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.model.objects.GameObjectKind;
import ru.ralladex.client.core.model.objects.PaintComparator;
import ru.ralladex.client.core.motor.Response;

/**
 * Ячейка игровой зоны.
 */
public class LocationCell {

    /**
     * Level constants are bit offsets into m_btLevel, two bits apart, so each level owns a two-bit
     * internal-level field.
     */
    public static final byte LEVEL_GROUND = 0;
    public static final byte LEVEL_LANDSCAPE = 2;
    public static final byte LEVEL_LANDSCAPE2 = 4;

    public static final byte INTERNAL_LEVEL_SIMPLE = 0;
    public static final byte INTERNAL_LEVEL_BIG = 1;
    public static final byte INTERNAL_LEVEL_ANIMATED = 2;

    private static final byte LEVEL_INFO_SIZE_IN_BITS = 2;
    /**
     * Shared by all cells. It must match the server data before any cell is read or skipped,
     * because it decides whether three frame-count bytes follow each cell.
     */
    private static boolean s_bExtended = false;
    private int x = -1;
    private int y = -1;
    private int m_iPictureGround;
    private int m_iPictureLandscape;
    private int m_iPictureLandscape2;
    private int m_iPassibilityTime;
    private byte m_btLevel;
    private byte m_btGroundFramesNumber = 0;
    private byte m_btLandscapeFramesNumber = 0;
    private byte m_btLandscape2FramesNumber = 0;
    private final List<GameObject> m_objects = new ArrayList<GameObject>();
    /**
     * Equals the number of MONSTER or BUILDING objects in m_objects; addObject and removeObject
     * keep it in step.
     */
    private final AtomicInteger m_impassableObjectsCounter = new AtomicInteger();

    /**
     * Создаёт объект из ответа от сервера.
     *
     * @param x x на игровом поле
     * @param y y на игровом поле
     * @param response данные ячейки
     * @see #isExtended()
     * @see #setExtended(boolean)
     */
    public LocationCell(int x, int y, Response response) {
        this.x = x;
        this.y = y;
        // Read order must follow the stream layout: ground, landscape, landscape 2, passability
        // time, level byte, then the frame counts only in extended mode.
        m_iPictureGround = response.readInteger();
        m_iPictureLandscape = response.readInteger();
        m_iPictureLandscape2 = response.readInteger();
        m_iPassibilityTime = response.readInteger();
        m_btLevel = response.readByte();
        if (isExtended()) {
            m_btGroundFramesNumber = response.readByte();
            m_btLandscapeFramesNumber = response.readByte();
            m_btLandscape2FramesNumber = response.readByte();
        }
    }

    /**
     * @return x клетки на игровом поле
     */
    public int getX() {
        return x;
    }

    /**
    * @return y клетки на игровом поле
    */
    public int getY() {
        return y;
    }

    /**
     * @return битовая маска внутреннего уровня
     * @see #getInternalLevel(byte)
     */
    public byte getLevel() {
        return m_btLevel;
    }

    /**
     * Получить внутренний уровень
     *
     * @param level уровень ({@link #LEVEL_GROUND}, {@link #LEVEL_LANDSCAPE}, {@link #LEVEL_LANDSCAPE2})
     * @return внутренний уровень
     */
    public byte getInternalLevel(byte level) {
        // Example: m_btLevel 25 (binary 011001) gives 1 for LEVEL_GROUND, 2 for LEVEL_LANDSCAPE
        // and 1 for LEVEL_LANDSCAPE2. The mask 3 also drops the sign bits of a negative byte.
        return (byte) ((m_btLevel >> level) & ((1 << LEVEL_INFO_SIZE_IN_BITS) - 1));
    }

    /**
     * Время прохождения ячейки.
     * Если не положительное - ячейка непроходима.
     *
     * @return время прохождения ячейки
     */
    public int getPassibilityTime() {
        return m_iPassibilityTime;
    }

    /**
     * @return ИД картинки земли
     */
    public int getPictureGroundId() {
        return m_iPictureGround;
    }

    /**
     * @return ИД картинки ландшафта
     */
    public int getPictureLandscapeId() {
        return m_iPictureLandscape;
    }

    /**
     * @return ИД картинки ландшафта 2
     */
    public int getPictureLandscape2Id() {
        return m_iPictureLandscape2;
    }

    /**
     * @return количество кадров анимации для земли
     * @see #setExtended(boolean)
     */
    public byte getGroundFramesNumber() {
        return m_btGroundFramesNumber;
    }

    /**
     * @return количество кадров анимации для ландшафта
     * @see #setExtended(boolean)
     */
    public byte getLandscapeFramesNumber() {
        return m_btLandscapeFramesNumber;
    }

    /**
     * @return количество кадров анимации для ландшафта 2
     * @see #setExtended(boolean)
     */
    public byte getLandscape2FramesNumber() {
        return m_btLandscape2FramesNumber;
    }

    /**
     * Можно ли пройти в эту ячейку.
     */
    public boolean isPassable() {
        // The cell is impassable if its own time is zero or negative, or while any monster or
        // building stands in it.
        return m_iPassibilityTime > 0 && m_impassableObjectsCounter.get() == 0;
    }

    /**
     * @param o объект, добавляемый в ячейку
     */
    protected synchronized void addObject(GameObject o) {
        // Null and duplicate objects are ignored. The list is re-sorted after each add so the last
        // element is the top one in paint order, and the counter grows only on a real insertion.
        if (o != null && !m_objects.contains(o) && m_objects.add(o)) {
            Collections.sort(m_objects, PaintComparator.getInstance());
            if (isImpassableKind(o.getGameData().getKind())) {
                m_impassableObjectsCounter.incrementAndGet();
            }
        }
    }

    /**
     * @param o объект, убираемый из ячейки
     */
    protected synchronized void removeObject(GameObject o) {
        // The counter drops only when the object was actually present, matching the increment in
        // addObject.
        if (m_objects.remove(o) && isImpassableKind(o.getGameData().getKind())) {
            m_impassableObjectsCounter.decrementAndGet();
        }
    }

    private boolean isImpassableKind(GameObjectKind kind) {
        return kind == GameObjectKind.MONSTER || kind == GameObjectKind.BUILDING;
    }

    /**
     * @return последний объект ячейки в порядке отрисовки или null, если ячейка пуста
     */
    public synchronized GameObject getTopObject() {
        return !m_objects.isEmpty() ? m_objects.get(m_objects.size() - 1) : null;
    }

    /**
     * @return объекты, находящиеся в этой ячейке
     */
    public synchronized List<GameObject> getObjects() {
        // Returns a copy so callers can iterate without holding the cell lock; the empty case
        // returns the shared immutable empty list.
        return !m_objects.isEmpty() ? new ArrayList<GameObject>(m_objects) : Collections.<GameObject> emptyList();
    }

    /**
     * @return количество объектов в ячейке
     */
    public synchronized int getObjectsSize() {
        return m_objects.size();
    }

    /**
     * @return количество объектов в ячейке заданной категории
     */
    public synchronized int getObjectsCount(GameObjectKind kind) {
        int count = 0;
        for (GameObject o : m_objects) {
            if (o.getGameData().getKind() == kind) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        return "LocationCell[x=" + x
                + "; y=" + y
                + "; ground=" + m_iPictureGround
                + "; land=" + m_iPictureLandscape
                + "; land2=" + m_iPictureLandscape2
                + "; passTime=" + m_iPassibilityTime
                + "]";
    }

    /**
     * Пропускает данные ячейки
     *
     * @param response ответ
     */
    public static final void skipData(Response response) {
        // The extended size is three larger, matching the three frame-count bytes the constructor
        // reads only in extended mode.
        response.skip(isExtended() ? 12 : 9);
    }

    /**
     * @param bExtended даные расширены или нет
     */
    public static void setExtended(boolean bExtended) {
        s_bExtended = bExtended;
    }

    /**
     * @return даные расширены или нет
     */
    public static boolean isExtended() {
        return s_bExtended;
    }

    public void destroy() {
        for (GameObject obj : m_objects) {
            obj.destroy();
        }
    }
}
