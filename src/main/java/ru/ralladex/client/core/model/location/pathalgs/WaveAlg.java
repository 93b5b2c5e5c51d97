/*
 * Runs a breadth-first wave search over a width-by-height grid in which 0 marks a blocked cell.
 * Each reached cell is appended to m_vPath, which serves as the queue, together with a link to the
 * cell it came from. The cell is also set to 0 in the given array, so it is never queued twice.
 * search rebuilds the route from those links once the finish is dequeued, while hasPath only
 * reports whether the finish is reached. Because the array is overwritten and m_vPath is never
 * emptied, each search needs a fresh array and instance, as AStarAlg provides.
 */
package ru.ralladex.client.core.model.location.pathalgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.ralladex.client.core.utils.Point;

/**
 * Волновой алгоритм
 */
class WaveAlg implements ISearchAlgorithm {
    
    private int m_iWidth;
    private int m_iHeight;
    private int[] m_array;
    /**
     * Queue of reached cells in visit order; entries before the loop index are done, and later
     * ones are waiting.
     */
    private List<WaveElem> m_vPath;
    
    /**
     * @param width ширина проходимой зоны
     * @param height высота проходимой зоны
     * @param array таблица проходимости
     */
    WaveAlg(int width, int height, int[] array) {
        m_iWidth = width;
        m_iHeight = height;
        m_array = array;
        m_vPath = new ArrayList<>(m_iWidth * m_iHeight);
    }
    
    @Override
    public boolean search(int startX, int startY, int endX, int endY, Collection<Point> path) {
        // The start is queued whatever its cell value.
        setPassed(startX, startY, null);
        for (int iter = 0; iter < m_vPath.size(); ++iter) {
            WaveElem el = m_vPath.get(iter);
            if (el.posX != endX || el.posY != endY) {
                int x = el.posX;
                int y = el.posY;
                // Try the neighbour one step toward the finish first, so among equally short
                // routes the wave tends to head straight at it. Example: from (2,2) toward (5,2)
                // this is (3,2).
                int xfirst = x < endX ? x + 1 : ((x == endX) ? x : x - 1);
                int yfirst = y < endY ? y + 1 : ((y == endY) ? y : y - 1);
                
                if (!isPassed(xfirst, yfirst)) {
                    setPassed(xfirst, yfirst, el);
                }
                if (!isPassed(x, y - 1)) {
                    setPassed(x, y - 1, el);
                }
                if (!isPassed(x - 1, y)) {
                    setPassed(x - 1, y, el);
                }
                if (!isPassed(x, y + 1)) {
                    setPassed(x, y + 1, el);
                }
                if (!isPassed(x + 1, y)) {
                    setPassed(x + 1, y, el);
                }
                if (!isPassed(x - 1, y - 1)) {
                    setPassed(x - 1, y - 1, el);
                }
                if (!isPassed(x + 1, y - 1)) {
                    setPassed(x + 1, y - 1, el);
                }
                if (!isPassed(x - 1, y + 1)) {
                    setPassed(x - 1, y + 1, el);
                }
                if (!isPassed(x + 1, y + 1)) {
                    setPassed(x + 1, y + 1, el);
                }
            } else {
                // Follow pPrev links from the finish to the start; the points run finish first,
                // start last, and their number is the fewest moves with diagonals allowed, plus
                // one.
                path.clear();
                for (; el != null; el = el.pPrev) {
                    path.add(new Point(el.posX, el.posY));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Стандартный алгоритм можно было бы усложнить, проставляя
     * не просто 0, а длину пути в прочёркнутой точке,
     * тогда бы исчезла необходимость проверять проходимость точки.
     *
     * @param startX x Старта
     * @param startY y Старта
     * @param endX x Финиша
     * @param endY y Финиша
     * @return true, если путь существует
     */
    public boolean hasPath(int startX, int startY, int endX, int endY) {
        setPassed(startX, startY, null);
        for (int iter = 0; iter < m_vPath.size(); ++iter) {
            WaveElem el = m_vPath.get(iter);
            // Same wave as search, but without the toward-finish neighbour, since only
            // reachability matters here.
            if (el.posX == endX && el.posY == endY) {
                return true;
            }
            int x = el.posX;
            int y = el.posY;
            if (!isPassed(x, y - 1)) {
                setPassed(x, y - 1, el);
            }
            if (!isPassed(x - 1, y)) {
                setPassed(x - 1, y, el);
            }
            if (!isPassed(x, y + 1)) {
                setPassed(x, y + 1, el);
            }
            if (!isPassed(x + 1, y)) {
                setPassed(x + 1, y, el);
            }

            if (!isPassed(x - 1, y - 1)) {
                setPassed(x - 1, y - 1, el);
            }
            if (!isPassed(x + 1, y - 1)) {
                setPassed(x + 1, y - 1, el);
            }
            if (!isPassed(x - 1, y + 1)) {
                setPassed(x - 1, y + 1, el);
            }
            if (!isPassed(x + 1, y + 1)) {
                setPassed(x + 1, y + 1, el);
            }
        }
        return false;
    }

    /**
     * Проставляет отметку о проведении через точку {@code (x;y)}
     */
    public void setPassed(int x, int y, WaveElem prev) {
        m_vPath.add(new WaveElem(x, y, prev));
        // Zeroing the cell makes isPassed treat it as visited, so blocked and visited cells look
        // the same.
        m_array[m_iWidth * y + x] = 0;
    }

    /**
     * Определяет, была ли пройдена точка {@code (x;y)}, непроходима ли она
     * или лежит за пределами поля
     */
    public boolean isPassed(int x, int y) {
        // The off-grid tests come first so the array is indexed only for valid coordinates.
        return x < 0 || y < 0 || x >= m_iWidth || y >= m_iHeight || m_array[m_iWidth * y + x] == 0;
    }

    /**
     * Queue node holding a cell and the element it was reached from, which is null for the start.
     */
    private static final class WaveElem{
        WaveElem pPrev = null;
        int posX = 0;
        int posY = 0;

        WaveElem() {
            pPrev = null;
            posX = 0;
            posY = 0;
        }

        WaveElem(int x, int y, WaveElem prev) {
            this.pPrev = prev;
            this.posX = x;
            this.posY = y;
        }
    }
}
