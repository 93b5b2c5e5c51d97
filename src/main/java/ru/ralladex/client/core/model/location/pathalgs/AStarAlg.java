/*
 * Finds a path on a width-by-height grid of cell speeds using an A* search whose heuristic is
 * itself a sub-search toward the goal. search resets every node, then repeatedly takes the open
 * node with the lowest f and expands its eight neighbours through nodePushSuccessors. It stops on
 * the goal, on a node with speed -1, after 1000 expansions, or when the open list empties. Each
 * neighbour's heuristic comes from getNodeHeuristic, which runs DeikstraAlg.distance on a small
 * bounding box or falls back to WaveAlg over the whole grid. m_resultNode holds the goal for the
 * whole search and is read by both helpers.
 */
package ru.ralladex.client.core.model.location.pathalgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.ralladex.client.core.utils.Point;

/**
 * Поиск пути алгоритмом A*.
 * Эвристика считается алгоритмом Дейкстры, если охватывающий участок
 * не больше DEIKSTRA_LIMIT ячеек, иначе волновым алгоритмом.
 */
class AStarAlg implements ISearchAlgorithm {
    /**
     * Largest bounding-box area, in cells, for which the heuristic uses Dijkstra; it also caps the
     * length of m_heuristicArray.
     */
    public static final int DEIKSTRA_LIMIT = 100;
    
    /**
     * Goal node of the current search; it is set first in search and read by getNodeHeuristic and
     * nodePushSuccessors.
     */
    private AStarElem m_resultNode;
    /**
     * Output list for the wave fallback; it is read only after WaveAlg.search reports success, and
     * that call clears and refills it.
     */
    private List<Point> m_heuristicPath = new ArrayList<>();

    private int m_iWidth;
    private int m_iHeight;
    private int m_iSize;
    private int[] m_array;
    /**
     * Binary copy of the grid (1 where speed > 0, else 0), rebuilt before each wave fallback
     * because WaveAlg zeroes the cells it visits.
     */
    private int[] m_heuristicMap;
    /**
     * Scratch copy of the bounding box's speeds handed to DeikstraAlg; a box passes the area check
     * only when it fits here.
     */
    private int[] m_heuristicArray;

    private AStarElem[] m_vMap;
    /**
     * Unsorted open list; a node is appended only when its open flag is false, so m_iSize slots
     * are enough.
     */
    private AStarElem[] m_vOpen;
    private int m_iOpenSize;

    /**
     * @param width ширина
     * @param height высота
     * @param array массив проходимостей ячеек
     */
    AStarAlg(int width, int height, int[] array) {
        m_iWidth = width;
        m_iHeight = height;
        m_iSize = width * height;
        m_array = array;

        m_heuristicMap = new int[m_iSize];
        m_heuristicArray = new int[m_iSize <= DEIKSTRA_LIMIT ? m_iSize : DEIKSTRA_LIMIT];

        m_vMap = new AStarElem[m_iSize];
        // Row-major layout: node (x, y) sits at index y * width + x, matching getNode and the
        // input array.
        for (int y = 0, cnt = 0; y < height; ++y) {
            int x = 0;
            for (; x < width; ++x, ++cnt) {
                m_vMap[cnt] = new AStarElem(x, y, array[cnt]);
            }
        }

        m_vOpen = new AStarElem[m_iSize];
        m_iOpenSize = 0;
        
    }

    @Override
    public boolean search(int startX, int startY, int endX, int endY, Collection<Point> path) {
        path.clear();

        m_resultNode = getNode(endX, endY);
        AStarElem node = getNode(startX, startY);
        // Fails at once when either end lies off the grid or the goal has speed 0, which
        // nodePushSuccessor treats as a wall.
        if (m_resultNode == null || node == null || m_resultNode.speed == 0) {
            return false;
        }

        // Clear all node state left by an earlier call, so one AStarAlg instance can serve many
        // searches.
        m_iOpenSize = 0;
        for (AStarElem elem : m_vMap) {
            elem.parent = null;
            elem.open = false;
            elem.closed = false;
            elem.penalty = false;
            elem.cost = 0;
            elem.heuristics = 0;
            elem.f = 0;
        }

        node.cost = 0;
        node.heuristics = getNodeHeuristic(node);
        node.f = node.cost + node.heuristics;
        node.parent = null;
        
        // Caps the number of expanded nodes at 1000; a search that runs out returns false even if
        // a path exists.
        int stepCounter = 1000;
        m_vOpen[m_iOpenSize++] = node;
        node.open = true;

        while (m_iOpenSize > 0 && stepCounter-- > 0) {
            // Linear scan for the lowest f; on a tie, a later entry wins unless it was reached by
            // a diagonal step. Example: entries f=7 (diagonal) then f=7 (straight) select the
            // second.
            int closestIt = 0;
            for (int it = closestIt + 1; it < m_iOpenSize; ++it) {
                if (m_vOpen[it].f < m_vOpen[closestIt].f) {
                    closestIt = it;
                } else if (!m_vOpen[it].penalty && m_vOpen[it].f == m_vOpen[closestIt].f) {
                    closestIt = it;
                }
            }
            node = m_vOpen[closestIt];
            node.open = false;
            // Remove the chosen entry by shifting the tail left one slot, keeping the live entries
            // packed at the front.
            int numMoved = m_iOpenSize - closestIt - 1;
            if (numMoved > 0) {
                System.arraycopy(m_vOpen, closestIt + 1, m_vOpen, closestIt, numMoved);
            }
            m_vOpen[--m_iOpenSize] = null;

            // Stop on the goal or on any cell with speed -1, then follow parent links back to the
            // start, so the points run from the reached cell to the start.
            if (node == m_resultNode || node.speed == -1) {
                for (; node != null; node = node.parent) {
                    path.add(new Point(node.posX, node.posY));
                    if (node.posX == startX && node.posY == startY) {
                        break;
                    }
                }
                return true;
            }

            nodePushSuccessors(node);
            node.closed = true;
        }
        return false;
    }

    /** 
     * @return Возвращает указатель на узел с указанной координатой или
     * NULL, если таких нет
     */
    private AStarElem getNode(int x, int y) {
        return (x >= 0 && x < m_iWidth) && (y >= 0 && y < m_iHeight) ? m_vMap[m_iWidth * y + x] : null;
    }

    /**
     * Estimates the remaining cost from node to the goal. Example: node (2,3) and goal (5,4) give
     * the box x 1..6, y 2..5 after widening and clamping. Its area is 6*4 = 24, so Dijkstra runs
     * on that box with both points shifted by (-1,-2).
     */
    private long getNodeHeuristic(AStarElem node) {
        int xMin, xMax, yMin, yMax;
        if (node.posX < m_resultNode.posX) {
            xMax = m_resultNode.posX;
            xMin = node.posX;
        } else {
            xMax = node.posX;
            xMin = m_resultNode.posX;
        }
        if (node.posY < m_resultNode.posY) {
            yMax = m_resultNode.posY;
            yMin = node.posY;
        } else {
            yMax = node.posY;
            yMin = m_resultNode.posY;
        }
        // Widen the box by one cell on each side so a detour around an obstacle beside the direct
        // line can be found, then clamp the box to the grid.
        --xMin;
        ++xMax;
        --yMin;
        ++yMax;
        if (xMin < 0) {
            xMin = 0;
        }
        if (xMax >= m_iWidth) {
            xMax = m_iWidth - 1;
        }
        if (yMin < 0) {
            yMin = 0;
        }
        if (yMax >= m_iHeight) {
            yMax = m_iHeight - 1;
        }

        int width = xMax - xMin + 1;
        int height = yMax - yMin + 1;

        if (width > 0 && height > 0 && width * height <= DEIKSTRA_LIMIT) {
            int i, j, c = 0;
            for (i = yMin; i <= yMax; ++i) {
                for (j = xMin; j <= xMax; ++j) {
                    m_heuristicArray[c++] = m_array[i * m_iWidth + j];
                }
            }

            DeikstraAlg alg = new DeikstraAlg(width, height, m_heuristicArray);
            int res = alg.distance(node.posX - xMin, node.posY - yMin, m_resultNode.posX - xMin, m_resultNode.posY - yMin);
            // If the goal is unreachable inside the box, fall through to the wave search over the
            // full grid.
            if (res != Integer.MAX_VALUE) {
                return res;
            }
        }

        // Cells with speed 0 or negative speed, including -1, become walls for the wave.
        for (int i = 0; i < m_iSize; ++i) {
            AStarElem elem = m_vMap[i];
            m_heuristicMap[i] = elem.speed > 0 ? 1 : 0;
        }

        WaveAlg alg = new WaveAlg(m_iWidth, m_iHeight, m_heuristicMap);

        if (!alg.search(node.posX, node.posY, m_resultNode.posX, m_resultNode.posY, m_heuristicPath)) {
            // When there is no route at all, Integer.MAX_VALUE drives this node's f so high that
            // it loses every selection.
            return Integer.MAX_VALUE;
        }
        // стоимость найденного пути - сумма скоростей его ячеек
        int cost = 0;
        for (Point p : m_heuristicPath) {
            AStarElem elem = getNode(p.x, p.y);
            if (null != elem) {
                cost += elem.speed;
            }
        }
        return cost;
    }

    private void nodePushSuccessors(AStarElem node) {
        int x = node.posX;
        int y = node.posY;
        // The neighbour one step toward the goal is pushed first with penalty false even when it
        // is diagonal; the later diagonal push of the same cell is then ignored at equal f.
        int xfirst = x < m_resultNode.posX ? x + 1 : ((x == m_resultNode.posX) ? x : x - 1);
        int yfirst = y < m_resultNode.posY ? y + 1 : ((y == m_resultNode.posY) ? y : y - 1);
        nodePushSuccessor(node, getNode(xfirst, yfirst), false);
        nodePushSuccessor(node, getNode(x, y - 1), false);
        nodePushSuccessor(node, getNode(x - 1, y), false);
        nodePushSuccessor(node, getNode(x, y + 1), false);
        nodePushSuccessor(node, getNode(x + 1, y), false);
        // Diagonal steps carry the penalty flag, which loses f ties in search.
        nodePushSuccessor(node, getNode(x - 1, y - 1), true);
        nodePushSuccessor(node, getNode(x + 1, y - 1), true);
        nodePushSuccessor(node, getNode(x - 1, y + 1), true);
        nodePushSuccessor(node, getNode(x + 1, y + 1), true);
    }

    private void nodePushSuccessor(AStarElem node, AStarElem newNode, boolean penalty) {
        if (null != newNode && newNode.speed != 0) {
            // The step cost is the entered cell's speed, so a path costs the sum of the speeds of
            // every cell after the start.
            long cost = newNode.speed + node.cost;
            long heuristic = getNodeHeuristic(newNode);
            long f = cost + heuristic;

            // A known node is updated only for a strictly lower f, or for an equal f when its
            // current route was a penalised diagonal; a closed node that qualifies is reopened
            // below.
            if ((newNode.open || newNode.closed)
                    && (newNode.f < f || (newNode.f == f && !newNode.penalty))) {
                return;
            }

            newNode.parent = node;
            newNode.closed = false;
            newNode.cost = cost;
            newNode.heuristics = heuristic;
            newNode.f = f;
            newNode.penalty = penalty;
            if (!newNode.open) {
                newNode.open = true;
                m_vOpen[m_iOpenSize++] = newNode;
            }
        }
    }

    /**
     * Per-cell search state: f = cost + heuristics, parent links the best route found so far, and
     * open/closed mark list membership.
     */
    private static final class AStarElem {
        AStarElem parent;
        int posX;
        int posY;
        long f, cost, heuristics;
        int speed;
        boolean closed;
        boolean open;
        boolean penalty;

        AStarElem(int x, int y, int sp) {
            this.parent = null;
            posX = x;
            posY = y;
            cost = 0;
            heuristics = 0;
            f = 0;
            speed = sp;
            closed = false;
            open = false;
            penalty = false;
        }
    }

}
