package ru.ralladex.client.core.model.location.pathalgs;

import java.util.Collection;

import ru.ralladex.client.core.utils.Point;

/**
 * Интерфейс, реализующий алгоритм поиска пути
 */
public interface ISearchAlgorithm {
    
    /**
     * @param startX Стартовая x
     * @param startY Стартовая y
     * @param endX x Финиша
     * @param endY y Финиша
     * @param path Выходная коллекция точек пути
     * @return true, если путь найден
     */
    public boolean search(int startX, int startY, int endX, int endY, Collection<Point> path);

}
