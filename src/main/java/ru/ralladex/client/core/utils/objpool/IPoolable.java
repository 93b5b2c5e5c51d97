/*
 * Hooks the pool calls: initialize on each hand-out, release on each return.
 */
package ru.ralladex.client.core.utils.objpool;

public interface IPoolable {

    void initializeObject();

    void releaseObject();
}
