/*
 * Creates a new poolable object when the pool has none stored.
 */
package ru.ralladex.client.core.utils.objpool;

public interface IPoolFactory<T extends IPoolable> {

    T createObject();
}
