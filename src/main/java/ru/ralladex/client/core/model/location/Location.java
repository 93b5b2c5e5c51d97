/*
 * Holds one rectangular map area, made of a row-major array of cells placed by the area's origin
 * and filled in lazily, plus the game objects on it keyed by hash code. Objects added through
 * addObjectInternal are registered in every loaded cell their position covers. The main union is
 * the exception; its id comes from the runtime preferences. Kinds in DYNAMIC_KINDS are also
 * tracked, so removeOutsideDynamicObjects can drop those outside the visible square around the
 * main union. Cells come from a Response through addCells, which also creates big ground and
 * landscape objects. After setInitialized, searchPath turns the loaded cells into a passability
 * grid and runs A* over it.
 */
package ru.ralladex.client.core.model.location;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import ru.ralladex.client.core.IllodemiurException;
import ru.ralladex.client.core.model.location.pathalgs.ISearchAlgorithm;
import ru.ralladex.client.core.model.location.pathalgs.SearchPathAlgorithms;
import ru.ralladex.client.core.model.objects.GameData;
import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.model.objects.GameObjectFactory;
import ru.ralladex.client.core.model.objects.GameObjectKind;
import ru.ralladex.client.core.model.objects.GameProperty;
import ru.ralladex.client.core.model.objects.behaviour.IFighting;
import ru.ralladex.client.core.model.objects.behaviour.IMining;
import ru.ralladex.client.core.model.objects.behaviour.IMovement;
import ru.ralladex.client.core.motor.IDRConst;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class Location {
    /**
     * Objects of these kinds are also kept in m_dynamicObjects, so they can be pruned by distance
     * from the main union.
     */
    public static final Collection<GameObjectKind> DYNAMIC_KINDS = new HashSet<>(Arrays.asList(GameObjectKind.UNION, GameObjectKind.MONSTER, GameObjectKind.THING, GameObjectKind.OTHER, GameObjectKind.MARKER));

    /**
     * Computed on the first hashCode call and then reused, which is sound only because the id and
     * bounds never change after construction.
     */
    private Integer m_hashCode;

    /**
     * Reusable passability buffers, keyed by grid size, held through soft references so the
     * garbage collector may reclaim idle ones.
     */
    private final Map<Point, Queue<Reference<int[]>>> m_cachePassableness = new HashMap<>();

    /**
     * Keyed by GameObject.hashCode(), so two objects with equal hashes cannot both be stored; the
     * second add is rejected.
     */
    private final IntToObjectHashMap<GameObject> m_hashObjects = new IntToObjectHashMap<>();
    private final Set<GameObject> m_dynamicObjects = new HashSet<>();
    /**
     * searchPath returns an empty path until setInitialized has been called; nothing shown resets
     * it.
     */
    private boolean m_bIsInitialized = false;

    private final int m_iId;
    private String m_strName;
    private final Rectangle m_locationRect;
    /**
     * Row-major, index (y - origin.y) * width + (x - origin.x); null slots are cells not yet
     * received.
     */
    private final LocationCell[] m_cells;

    public Location(int iId, String strName, Rectangle rect) {
        m_iId = iId;
        m_strName = strName;
        m_locationRect = rect;
        // Every slot starts null and is filled only by addCells.
        m_cells = new LocationCell[m_locationRect.width * m_locationRect.height];
    }

    public Location(int iId, String strName, int x, int y, int width, int height) {
        this(iId, strName, new Rectangle(x, y, width, height));
    }

    public Location(int iId, String strName, int width, int height) {
        this(iId, strName, 0, 0, width, height);
    }

    public final int getId() {
        return m_iId;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public final String getName() {
        return m_strName;
    }

    public final Rectangle getLocationRect() {
        // A copy, so callers cannot change the bounds that getCell, hashCode and equals rely on.
        return new Rectangle(m_locationRect);
    }

    public LocationCell[] getCells() {
        // Shallow copy: the cells are shared, and unloaded positions stay null.
        final LocationCell[] cells = new LocationCell[m_cells.length];
        System.arraycopy(m_cells, 0, cells, 0, cells.length);
        return cells;
    }

    /**
     * Fills only the empty slots inside rect and returns the cells it created; any new big objects
     * that were actually registered are appended to outputObjects when it is non-null.
     */
    public Collection<LocationCell> addCells(Rectangle rect, Response response, Collection<GameObject> outputObjects) {
        Collection<LocationCell> cells;
        // rect must lie wholly inside the location; otherwise nothing is read, an error is logged
        // and an empty list is returned.
        if (null != rect && m_locationRect.contains(rect)) {
            cells = new ArrayList<>();
            final Rectangle r = new Rectangle();
            r.x = rect.x - m_locationRect.x;
            r.y = rect.y - m_locationRect.y;
            // width and height are reused here as exclusive end bounds in location-relative
            // coordinates, not as sizes. E.g. location at (10,20) and rect (12,25,3,2) give x 2..5
            // and y 5..7.
            r.width = r.x + rect.width;
            r.height = r.y + rect.height;
            for (; r.y < r.height; ++r.y) {
                for (r.x = rect.x - m_locationRect.x; r.x < r.width; ++r.x) {
                    final int pos = r.y * m_locationRect.width + r.x;
                    // A slot that is already filled is never replaced; the response is passed to
                    // skipData instead of building a new cell.
                    if (null != m_cells[pos]) {
                        LocationCell.skipData(response);
                    } else {
                        m_cells[pos] = new LocationCell(r.x + m_locationRect.x, r.y + m_locationRect.y, response);
                        final LocationCell cell = m_cells[pos];
                        cells.add(cell);
                        // A big ground object is made only when the picture id is positive and the
                        // level at index 0 equals 1; landscape layers below use indexes 2 and 4
                        // the same way.
                        if (cell.getPictureGroundId() > 0 && cell.getInternalLevel((byte) 0) == 1) {
                            final GameObject obj = GameObjectFactory.createCellObject(GameObjectKind.BIG_GROUND, cell.getX(), cell.getY(), cell.getPictureGroundId(), cell.getGroundFramesNumber());
                            // addObjectInternal returns false for an object whose hash is already
                            // stored, so outputObjects receives only newly registered objects.
                            if (addObjectInternal(obj) && null != outputObjects) {
                                outputObjects.add(obj);
                            }
                        }
                        if (cell.getPictureLandscapeId() > 0 && cell.getInternalLevel((byte) 2) == 1) {
                            final GameObject obj = GameObjectFactory.createCellObject(GameObjectKind.BIG_LANDSCAPE, cell.getX(), cell.getY(), cell.getPictureLandscapeId(), cell.getLandscapeFramesNumber());
                            if (addObjectInternal(obj) && null != outputObjects) {
                                outputObjects.add(obj);
                            }
                        }
                        if (cell.getPictureLandscape2Id() > 0 && cell.getInternalLevel((byte) 4) == 1) {
                            final GameObject obj = GameObjectFactory.createCellObject(GameObjectKind.BIG_LANDSCAPE, cell.getX(), cell.getY(), cell.getPictureLandscape2Id(), cell.getLandscape2FramesNumber());
                            if (addObjectInternal(obj) && null != outputObjects) {
                                outputObjects.add(obj);
                            }
                        }
                    }
                }
            }
        } else {
            // Returned list is immutable in this branch, unlike the ArrayList above.
            Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, "Incorrent location cells update");
            cells = Collections.emptyList();
        }
        return cells;
    }

    public LocationCell getCell(Point pt) {
        return (null != pt ? getCell(pt.x, pt.y) : null);
    }

    public LocationCell getCell(int x, int y) {
        // Null outside the bounds or where the cell is not loaded. E.g. origin (10,20), width 100:
        // (12,25) maps to index 5*100+2 = 502.
        return (m_locationRect.contains(x, y) ? m_cells[(y - m_locationRect.y) * m_locationRect.width + (x - m_locationRect.x)] : null);
    }

    public GameObject getMainUnion() {
        // The id is re-read from the runtime preferences on every call, with 0 when it is unset.
        return findGameObjectById(IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", 0), GameObjectKind.UNION);
    }

    public boolean isMainUnion(GameObject o) {
        return (null != o && o.getGameData().getId() == IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", 0));
    }

    public boolean isMainUnion(int id) {
        return (IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", 0) == id);
    }

    public GameObject addGameObject(GameObject obj) {
        return (!addObjectInternal(obj) ? null : obj);
    }

    /**
     * Applies the position carried by obj to the stored object with the same hash. Returns the
     * stored object when the positions differ, and null when the object is unknown or already at
     * that position.
     */
    public GameObject moveGameObject(GameObject obj) {
        GameObject stored = findStoredGameObject(obj);
        if (null != stored) {
            final Rectangle r = new Rectangle(stored.getGameData().getPosition());
            // r is a copy, so it still holds the old origin as the start point of the move after
            // the cell update below.
            if (!r.equals(obj.getGameData().getPosition())) {
                final IMovement movement = stored.getBehaviour(IMovement.class);
                if (null != movement) {
                    final GameData data = obj.getGameData();
                    movement.move(r.x, r.y, data.getX(), data.getY(), System.currentTimeMillis(), IMovement.WayStrategy.APPEND);
                    // The main union is never indexed in cells, so only other objects are
                    // unregistered from their old cells and registered at the new origin. Removal
                    // must come first, because it resets the position to (-1,-1) before the add
                    // sets the new one.
                    if (!isMainUnion(stored)) {
                        addOrRemoveObjectToCells(stored, stored.getPosition(), false);
                        r.x = data.getX();
                        r.y = data.getY();
                        addOrRemoveObjectToCells(stored, r, true);
                    }
                }
            } else {
                stored = null;
            }
        }
        return stored;
    }

    /**
     * Starts a replacing move toward (x,y), optionally aimed at target within rect. Returns the
     * stored object whenever its coordinates differ, even if mining, fighting or missing movement
     * blocked the move.
     */
    public GameObject moveGameObject(GameObject obj, int x, int y, GameObject target, Rectangle rect) {
        GameObject stored = findStoredGameObject(obj);
        if (null != stored) {
            final Rectangle r = stored.getGameData().getPosition();
            if (r.x != x || r.y != y) {
                final IMovement movement = stored.getBehaviour(IMovement.class);
                final IMining mining = stored.getBehaviour(IMining.class);
                final IFighting fighting = stored.getBehaviour(IFighting.class);
                // An object that is mining or fighting is not moved; objects without those
                // behaviours count as idle.
                if (null != movement && (null == mining || !mining.isMining()) && (null == fighting || !fighting.isFighting())) {
                    movement.move(r.x, r.y, x, y, System.currentTimeMillis(), target, IMovement.WayStrategy.REPLACE, rect);
                    if (!isMainUnion(stored)) {
                        addOrRemoveObjectToCells(stored, r, false);
                        r.x = x;
                        r.y = y;
                        addOrRemoveObjectToCells(stored, r, true);
                    }
                }
            } else {
                // Null signals that no move was needed because the object is already at (x,y).
                stored = null;
            }
        }
        return stored;
    }

    public boolean isOnLocation(GameObject obj) {
        return (null != findStoredGameObject(obj));
    }

    /**
     * The lookup tries every kind, so an id shared by objects of different kinds resolves to the
     * first kind found.
     */
    public GameObject removeGameObject(int id) {
        return removeGameObject(findGameObjectById(id));
    }

    public GameObject removeGameObject(GameObject obj) {
        GameObject stored = findStoredGameObject(obj);
        if (!removeObjectInternal(stored)) {
            stored = null;
        }
        return stored;
    }

    /**
     * Synchronized together with removeObjectInternal and removeOutsideDynamicObjects, so the maps
     * and cell registrations change as one step.
     */
    synchronized protected boolean addObjectInternal(GameObject obj) {
        boolean bOk;
        if (null != obj && !m_hashObjects.containsKey(obj.hashCode())) {
            bOk = true;
            m_hashObjects.put(obj.hashCode(), obj);
            if (DYNAMIC_KINDS.contains(obj.getGameData().getKind())) {
                m_dynamicObjects.add(obj);
            }
            obj.setLocation(this);
            final GameData data = obj.getGameData();
            // The object's location is set before it is indexed into the cells covered by its
            // current position; the main union is skipped.
            if (!isMainUnion(obj)) {
                addOrRemoveObjectToCells(obj, data.getPosition(), true);
            }
        } else {
            bOk = false;
        }
        return bOk;
    }

    /**
     * Returns false for null or for an object whose hash is not stored.
     */
    synchronized protected boolean removeObjectInternal(GameObject obj) {
        boolean bOk;
        if (null != obj && m_hashObjects.containsKey(obj.hashCode())) {
            // Removing the main union is logged as an error, but the removal still goes ahead.
            if (isMainUnion(obj)) {
                Logger.log(LoggerCategories.DEBUG, LogLevel.ERROR, new IllodemiurException("Attempt to remove main union from location"));
            }
            bOk = true;
            final GameObject object = m_hashObjects.remove(obj.hashCode());
            if (DYNAMIC_KINDS.contains(object.getGameData().getKind())) {
                m_dynamicObjects.remove(object);
            }
            object.setLocation(null);
            // Unregistering from the cells also resets the object's position to (-1,-1).
            if (!isMainUnion(object)) {
                addOrRemoveObjectToCells(object, object.getPosition(), false);
            }
        } else {
            bOk = false;
        }
        return bOk;
    }

    /**
     * Adds o to, or removes it from, every loaded cell in r, with the right and bottom edges
     * exclusive; cells outside the bounds or unloaded are skipped. Afterwards it sets the object's
     * position to r's origin on add, or to (-1,-1) on remove.
     */
    private void addOrRemoveObjectToCells(GameObject o, Rectangle r, boolean bAddOrRemove) {
        final int w = r.getRight();
        final int h = r.getBottom();
        for (int x = r.x; x < w; ++x) {
            for (int y = r.y; y < h; ++y) {
                final LocationCell cell = getCell(x, y);
                if (null != cell) {
                    if (bAddOrRemove) {
                        cell.addObject(o);
                    } else {
                        cell.removeObject(o);
                    }
                }
            }
        }
        if (bAddOrRemove) {
            o.setPosition(r.x, r.y);
        } else {
            o.setPosition(-1, -1);
        }
    }

    /**
     * MARKER is tried first, then every kind in enum order, with MARKER checked again; the first
     * hit wins.
     */
    public GameObject findGameObjectById(int id) {
        GameObject object = findGameObjectById(id, GameObjectKind.MARKER);
        if (null == object) {
            for (GameObjectKind kind : GameObjectKind.values()) {
                object = findGameObjectById(id, kind);
                if (null != object) {
                    return object;
                }
            }
        }
        return object;
    }

    public GameObject findGameObjectById(int id, GameObjectKind kind) {
        // Looks up the key that GameData.calculateHashCode builds from id and kind, which must
        // match the hash used when objects were stored.
        return m_hashObjects.get(GameData.calculateHashCode(id, kind.getKind()));
    }

    private GameObject findStoredGameObject(GameObject o) {
        return (null != o ? m_hashObjects.get(o.hashCode()) : null);
    }

    /**
     * The main union must be present, since its position is read without a null check.
     */
    synchronized public void removeOutsideDynamicObjects() {
        final Rectangle position = getMainUnion().getGameData().getPosition();
        // A square of side 2*VISIBLE_RADIUS+1 centred on the main union's origin. E.g. radius 10
        // at (50,40) gives (40,30,21,21), covering x 40..60 and y 30..50.
        final Rectangle scope = new Rectangle(position.x - IDRConst.VISIBLE_RADIUS, position.y - IDRConst.VISIBLE_RADIUS, (IDRConst.VISIBLE_RADIUS << 1) + 1, (IDRConst.VISIBLE_RADIUS << 1) + 1);
        Collection<GameObject> removedObjects = null;
        // Candidates are gathered first because removeObjectInternal removes from
        // m_dynamicObjects, which cannot change while it is being iterated.
        for (GameObject o : m_dynamicObjects) {
            if (!isMainUnion(o) && !scope.intersects(o.getGameData().getPosition())) {
                if (null == removedObjects) {
                    removedObjects = new HashSet<>();
                }
                removedObjects.add(o);
            }
        }
        if (null != removedObjects) {
            for (GameObject o : removedObjects) {
                removeObjectInternal(o);
            }
        }
    }

    /**
     * Visits loaded cells row by row inside r, with the far edges exclusive; missing cells are
     * skipped silently.
     */
    public void visitCells(ILocationVisitor visitor, Rectangle r) {
        final int dx = r.x + r.width;
        final int dy = r.y + r.height;
        for (int y = r.y; y < dy; ++y) {
            for (int x = r.x; x < dx; ++x) {
                final LocationCell cell = getCell(x, y);
                if (null != cell) {
                    visitor.visitCell(cell);
                }
            }
        }
    }

    /**
     * Does nothing when there is no main union, it has no movement, or its way is empty.
     */
    public void visitPath(ILocationVisitor visitor, Rectangle rect) {
        final GameObject main = getMainUnion();
        if (null != main) {
            final IMovement movement = main.getBehaviour(IMovement.class);
            if (null != movement) {
                final Collection<IMovement.WayItem> way = movement.getWay();
                if (!way.isEmpty()) {
                    // Same length and order as the way; entries are null for points outside the
                    // bounds or for cells not loaded.
                    final LocationCell[] cells = new LocationCell[way.size()];
                    int i = 0;
                    for (IMovement.WayItem item : way) {
                        final Point pt = item.getPoint();
                        cells[i++] = getCell(pt.x, pt.y);
                    }
                    visitor.visitPath(cells);
                }
            }
        }
    }

    /**
     * Adds to dest every stored object whose position intersects r, whatever its kind.
     */
    public void loadObjects(Collection<GameObject> dest, Rectangle r) {
        final Collection<GameObject> objects = m_hashObjects.valuesSafe();
        GameData data;
        for (GameObject o : objects) {
            data = o.getGameData();
            if (r.intersects(data.getPosition())) dest.add(o);
        }
    }

    public boolean isInitialized() {
        return m_bIsInitialized;
    }

    public void setInitialized() {
        m_bIsInitialized = true;
    }

    /**
     * Returns an empty path when the location is not initialized, the destination cell is missing,
     * the target is a building without an entrance, or the destination is impassable and the
     * target is not a building. Otherwise it searches within rect, or within the whole location
     * when rect is null.
     */
    public Collection<Point> searchPath(int fromX, int fromY, int toX, int toY, GameObject target, Rectangle rect) {
        Collection<Point> cells;
        if (!m_bIsInitialized) {
            cells = Collections.emptyList();
        } else {
            final LocationCell cell = getCell(toX, toY);
            if (null == cell) {
                cells = Collections.emptyList();
            } else {
                final GameData targetData = (null != target ? target.getGameData() : null);
                if (null != targetData && targetData.getKind() == GameObjectKind.BUILDING && !targetData.getProperty(GameProperty.HAS_ENTRANCE)) {
                    cells = Collections.emptyList();
                } else if ((null != targetData && targetData.getKind() == GameObjectKind.BUILDING) || cell.getPassibilityTime() > 0) {
                    // A destination one step away in any direction, or the start cell itself, is
                    // returned directly without a search.
                    final boolean bNextCell = (Math.abs(fromX - toX) <= 1 && Math.abs(fromY - toY) <= 1);
                    if (bNextCell) {
                        cells = Collections.singletonList(new Point(toX, toY));
                    } else {
                        // This local shadows the field, so inside this block this.m_locationRect
                        // means the real location bounds and m_locationRect means the search
                        // window.
                        final Rectangle m_locationRect = (null == rect ? this.m_locationRect : new Rectangle(rect));
                        final Rectangle targetPosition = (null != targetData ? new Rectangle(targetData.getPosition()) : null);
                        final Point size = m_locationRect.sizeToPoint();
                        final int[] passableness = getCachedPassableness(size);
                        try {
                            final Rectangle r = new Rectangle();
                            r.x = m_locationRect.x;
                            r.y = m_locationRect.y;
                            r.width = r.x + m_locationRect.width;
                            r.height = r.y + m_locationRect.height;
                            // px and py index the window's grid, while pos indexes m_cells. E.g.
                            // location (0,0,100,100), window (10,10,5,5), cell (12,11) gives pos
                            // 1112 and posPass 7.
                            int px, py = 0, pos, posPass;
                            for (; r.y < r.height; ++r.y, ++py) {
                                px = 0;
                                for (r.x = m_locationRect.x; r.x < r.width; ++r.x, ++px) {
                                    pos = (r.y - this.m_locationRect.y) * this.m_locationRect.width + (r.x - this.m_locationRect.x);
                                    posPass = m_locationRect.width * py + px;
                                    // Columns outside the location fail the x test, and rows
                                    // outside it give a pos outside the array, so both are marked
                                    // 0.
                                    if (r.x >= this.m_locationRect.x && r.x < this.m_locationRect.x + this.m_locationRect.width && pos >= 0 && pos < m_cells.length) {
                                        if (null == m_cells[pos]) {
                                            passableness[posPass] = 0;
                                        } else if (null != targetPosition && targetPosition.contains(m_cells[pos].getX(), m_cells[pos].getY())) {
                                            passableness[posPass] = -1;
                                        } else if (!m_cells[pos].isPassable()) {
                                            passableness[posPass] = 0;
                                        } else if (m_cells[pos].getX() == toX && m_cells[pos].getY() == toY) {
                                            passableness[posPass] = -1;
                                        } else {
                                            passableness[posPass] = m_cells[pos].getPassibilityTime();
                                        }
                                    } else {
                                        passableness[posPass] = 0;
                                    }
                                }
                            }
                            cells = searchPath(fromX, fromY, toX, toY, m_locationRect, passableness);
                        } finally {
                            freeCachedPassableness(size, passableness);
                        }
                    }
                } else {
                    cells = Collections.emptyList();
                }
            }
        }
        return cells;
    }

    // Reuses softly referenced buffers of the same size when still available
    private int[] getCachedPassableness(Point size) {
        synchronized (m_cachePassableness) {
            int[] resVal = null;
            Queue<Reference<int[]>> q = m_cachePassableness.get(size);
            // A copy of size is stored as the key, so a later change to the caller's Point cannot
            // corrupt the map.
            if (null == q) {
                q = new LinkedBlockingQueue<>();
                m_cachePassableness.put(new Point(size), q);
            }
            Reference<int[]> ref;
            // Cleared soft references are discarded until a live buffer is found or the queue is
            // empty. The contents are stale, which is fine because searchPath overwrites every
            // element.
            do {
                ref = q.poll();
                if (null == ref) break;
                resVal = ref.get();
            } while (null == resVal);
            if (null == resVal) {
                resVal = new int[size.x * size.y];
            }
            return resVal;
        }
    }

    /**
     * Wraps the buffer in a new soft reference and queues it for the next search of the same size.
     */
    private void freeCachedPassableness(Point size, int[] p) {
        synchronized (m_cachePassableness) {
            Queue<Reference<int[]>> q = m_cachePassableness.get(size);
            if (null == q) {
                q = new LinkedBlockingQueue<>();
                m_cachePassableness.put(new Point(size), q);
            }
            q.add(new SoftReference<>(p));
        }
    }

    /**
     * Runs A* in window-relative coordinates over passableness, a row-major grid of r.width by
     * r.height. On success the points are shifted back to absolute coordinates; otherwise the
     * result is an empty list.
     */
    public static Collection<Point> searchPath(final int fromX, final int fromY, final int toX, final int toY, final Rectangle r, final int[] passableness) {
        final ISearchAlgorithm algorithm = SearchPathAlgorithms.getImplementation(SearchPathAlgorithms.AlgorithmType.AStar, r.width, r.height, passableness);
        final Queue<Point> temp = new LinkedBlockingQueue<>();
        List<Point> list;
        if (algorithm.search(fromX - r.x, fromY - r.y, toX - r.x, toY - r.y, temp)) {
            // Capacity leaves room for every point but one, because one point is dropped below.
            final ArrayList<Point> dest = new ArrayList<>(temp.size() - 1);
            list = dest;
            Point pt;
            while (true) {
                pt = temp.poll();
                if (null == pt) break;
                // The last point polled is dropped, and the others are inserted at the front,
                // which reverses their order. E.g. a queue of A, B, C yields B, A.
                if (!temp.isEmpty()) {
                    pt.x += r.x;
                    pt.y += r.y;
                    dest.add(0, pt);
                }
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    @Override
    public int hashCode() {
        // Mixes the double bit patterns of the id and the bounds hash, matching the fields that
        // equals compares; the name plays no part.
        if (null == m_hashCode) {
            long bits = Double.doubleToLongBits(m_iId);
            bits ^= Double.doubleToLongBits(m_locationRect.hashCode()) * 31;
            m_hashCode = (((int) bits) ^ ((int) (bits >> 32)));
        }
        return m_hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean bEquals;
        if (this == obj) {
            bEquals = true;
        } else if (obj instanceof Location) {
            final Location location = (Location) obj;
            bEquals = (location.m_iId == m_iId && location.m_locationRect.equals(m_locationRect));
        } else {
            bEquals = false;
        }
        return bEquals;
    }

    @Override
    public String toString() {
        return "Location[id=" + m_iId +
                ", name=" + m_strName +
                ", x=" + m_locationRect.x +
                ", y=" + m_locationRect.y +
                ", width=" + m_locationRect.width +
                ", height=" + m_locationRect.height +
                ", gameObjects=" + m_hashObjects.size() + "]";
    }

    /**
     * Destroys every loaded cell and every stored object; the maps themselves are left as they
     * are.
     */
    public void destroy() {
        for (LocationCell cell : m_cells) {
            if (null != cell) {
                cell.destroy();
            }
        }
        for (GameObject obj : m_hashObjects.valuesSafe()) {
            obj.destroy();
        }
    }
}
