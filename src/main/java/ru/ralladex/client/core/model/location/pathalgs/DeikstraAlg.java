/*
 * Computes shortest routes on a width-by-height grid with an O(n²) Dijkstra over all n =
 * width*height cells. getDist links each cell to its eight neighbours, and leaving cell i costs
 * m_array[i], where 0 means impassable. search records predecessors in m_C and writes the route.
 * distance repeats the relaxation without predecessors and returns only the cost. Every call
 * resets m_S, m_B and m_C, so one instance can be reused.
 */
package ru.ralladex.client.core.model.location.pathalgs;

import java.util.Collection;

import ru.ralladex.client.core.utils.Point;

/**
 * Поиск пути алгоритмом Дейкстры
 */
class DeikstraAlg implements ISearchAlgorithm {

    private int[] m_array;      // карта проходимости
    private int m_iWidth;       // ширина карты
    private int m_iSize;
    /**
     * m_S marks settled cells, m_B holds the best known cost from the source, and m_C holds the
     * predecessor on that route.
     */
    private boolean[] m_S;
    private int[] m_B;
    private int[] m_C;

    /**
     * @param width ширина
     * @param height высота
     * @param array карта проходимости
     */
    DeikstraAlg(int width, int height, int[] array) {
        m_array = array;
        m_iWidth = width;
        m_iSize = width * height;
        m_S = new boolean[m_iSize];
        m_B = new int[m_iSize];
        m_C = new int[m_iSize];
    }

    @Override
    public boolean search(int startX, int startY, int endX, int endY, Collection<Point> path) {
        path.clear();

        int from = startX + m_iWidth * startY;
        int to = endX + m_iWidth * endY;
        int i, j, n, minB;
        // Seed costs with the direct step from the source: neighbours get m_array[from], and every
        // other cell gets Integer.MAX_VALUE.
        for (i = 0; i < m_iSize; ++i) {
            m_S[i] = false;
            m_C[i] = from;
            m_B[i] = getDist(from, i);
        }
        m_S[from] = true;
        m_C[from] = 0;
        while (true) {
            // Pick the cheapest unsettled cell; cells still at Integer.MAX_VALUE are never chosen,
            // so j stays -1 once only unreachable cells remain.
            for (i = 0, minB = Integer.MAX_VALUE, j = -1; i < m_iSize; ++i) {
                if (!m_S[i] && minB > m_B[i]) {
                    minB = m_B[i];
                    j = i;
                }
            }
            if (j == -1) {
                break;
            }
            m_S[j] = true;

            for (i = 0; i < m_iSize; ++i) {
                if (!m_S[i]) {
                    n = getDist(j, i);
                    // Skip the addition for non-neighbours so Integer.MAX_VALUE does not overflow
                    // into a negative cost.
                    if (n != Integer.MAX_VALUE) {
                        n += m_B[j];
                    }
                    if (m_B[i] > n) {
                        m_B[i] = n;
                        m_C[i] = j;
                    }
                }
            }
        }

        boolean result = m_B[to] != Integer.MAX_VALUE;
        if (result) {
            // Walk predecessors from the target back to the source, so the points run from finish
            // to start.
            for (i = to; i != from; i = m_C[i]) {
                path.add(new Point(i % m_iWidth, i / m_iWidth));
            }
            path.add(new Point(from % m_iWidth, from / m_iWidth));
        }
        return result;
    }

    /**
     * Упрощенная версия алгоритма для поиска расстояния между точками
     * (без сохранения предыдущих вершин).
     *
     * @return Если destination недостижим из source, возвращается значение Integer.MAX_VALUE
     */
    public int distance(int startX, int startY, int endX, int endY) {
        // Same relaxation without predecessors, and without skipping cells that are already
        // settled.
        int i, j, minB, n;
        int from = startX + m_iWidth * startY;
        int to = endX + m_iWidth * endY;
        for (i = 0; i < m_iSize; ++i) {
            m_S[i] = false;
            m_B[i] = getDist(from, i);
        }
        m_S[from] = true;
        while (true) {
            for (i = 0, j = -1, minB = Integer.MAX_VALUE; i < m_iSize; ++i) {
                if (!m_S[i] && minB > m_B[i]) {
                    minB = m_B[i];
                    j = i;
                }
            }
            if (j == -1) {
                // An unreachable target yields Integer.MAX_VALUE. Otherwise the cost sums m_array
                // over each cell left; for example, one step from a cell of value 3 costs 3.
                return m_B[to];
            }
            m_S[j] = true;

            for (i = 0; i < m_iSize; ++i) {
                n = getDist(j, i);
                if (n != Integer.MAX_VALUE) {
                    n += m_B[j];
                }
                if (m_B[i] > n) {
                    m_B[i] = n;
                }
            }
        }

    }

    /**
     * Возвращает расстояние  между соседними узлами с номерами i и k
     */
    public int getDist(int i, int k) {
        // Example with width 4: i=5 is (1,1) and k=10 is (2,2), so dx=dy=1 and the result is
        // m_array[5]; k=7 is (3,1), so dx=2 and the result is Integer.MAX_VALUE. Comparing columns
        // keeps cells at opposite row ends from linking.
        int res = Integer.MAX_VALUE;
        int x1 = i % m_iWidth;
        int x2 = k % m_iWidth;
        int dx = x2 - x1;
        if (dx <= 1 && dx >= -1) {
            int y1 = i / m_iWidth;
            int y2 = k / m_iWidth;
            int dy = y2 - y1;
            if (dy <= 1 && dy >= -1) {
                res = m_array[i];
                if (res == 0) {
                    res = Integer.MAX_VALUE;
                }
            }
        }
        return res;
    }

}
