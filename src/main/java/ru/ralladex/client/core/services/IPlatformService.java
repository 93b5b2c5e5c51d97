/*
 * Runs tasks asynchronously or synchronously, or a callable synchronously returning its result.
 */
package ru.ralladex.client.core.services;

import java.util.concurrent.Callable;

public interface IPlatformService extends IService
{
    void asyncExec(final Runnable... tasks);

    void syncExec(final Runnable... tasks);

    <T> T syncExecWithResult(Callable<T> callable) throws Exception;
}
