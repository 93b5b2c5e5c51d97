/*
 * Factory that builds an ISearchAlgorithm of the requested type over a width-by-height passability
 * array. A type with no matching case yields null. The same array is handed to the algorithm, so a
 * Wave instance zeroes cells in it.
 */
package ru.ralladex.client.core.model.location.pathalgs;

public class SearchPathAlgorithms {

    public enum AlgorithmType {
        AStar,
        Deikstra,
        Wave
    }

    public static ISearchAlgorithm getImplementation(AlgorithmType type, int width, int height, int[] passableness) {
        ISearchAlgorithm algorithm = null;
        switch (type) {
            case AStar:
                algorithm = new AStarAlg(width, height, passableness);
                break;
            case Deikstra:
                algorithm = new DeikstraAlg(width, height, passableness);
                break;
            case Wave:
                algorithm = new WaveAlg(width, height, passableness);
                break;
            default:
                break;
        }
        return algorithm;
    }
}
