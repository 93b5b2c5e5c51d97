/*
 * Reuses IPoolable objects. newObject takes the most recently freed object, or asks the factory
 * for one, and always initializes it. freeObject releases the object and keeps it only while fewer
 * than maxSize are stored. Both methods are synchronized on the pool.
 */
package ru.ralladex.client.core.utils.objpool;

import java.util.ArrayList;
import java.util.List;

public class Pool<T extends IPoolable> {

    private final IPoolFactory<T> factory;

    private final int maxSize;

    private final List<T> pool;

    public Pool(IPoolFactory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        pool         = new ArrayList<T>(maxSize);
    }

    public synchronized T newObject() {
        T resObj;

        if (pool.isEmpty()) {
            resObj = factory.createObject();
        } else {
            // Taking the last element avoids shifting the list.
            resObj = pool.remove(pool.size() - 1);
        }
        resObj.initializeObject();
        return resObj;
    }

    public synchronized void freeObject(T o) {
        if (o != null) {
            o.releaseObject();
            // When full, the object is released but discarded; with maxSize 2 and two stored, a
            // third is dropped.
            if (pool.size() < maxSize) {
                pool.add(o);
            }
        }
    }
}
