/*
 * Keeps bitmaps in memory by integer id and recycles any that have not been stored or read for a
 * set time. Every store and both get overloads record the id's last-use time under a shared lock,
 * using the time most recently passed to tick rather than the wall clock. Each tick advances that
 * time and, once at least the limit has passed since the previous sweep, calls run, which collects
 * stale ids under the lock, drops them from both maps, and recycles their bitmaps after unlocking.
 * clean recycles and drops everything, and tick-handler registration is passed straight to a
 * delegate.
 */
package ru.ralladex.client.android.datamodels.impl.storage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.motor.tick.DelegateTickHandler;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.motor.tick.ITicker;
import ru.ralladex.client.core.utils.IntToLongHashMap;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class BitmapCacheStorage implements
// IResourceStorage interface
        AbstractResourceModel.IResourceStorage<Bitmap>,
        // For update bitmaps last used time mark
        ITickHandler, Runnable {
    /**
     * Default limit in milliseconds, that is 30 seconds.
     */
    private static final long DEFAULT_TIME_LIMIT = 30 * 1000L;
    private static final int DEFAULT_ARRAY_IDS_SIZE = 50;

    private final IntToObjectHashMap<Bitmap> bitmaps = new IntToObjectHashMap<Bitmap>();
    private final IntToLongHashMap lastUsed = new IntToLongHashMap();
    private final Lock lockObj = new ReentrantLock();
    /**
     * Starts at the construction wall-clock time and afterwards changes only in tick, so without
     * ticks every use is stamped with the same time and nothing ages.
     */
    private final AtomicLong currentTime = new AtomicLong(
            System.currentTimeMillis());

    private final long lastUsedLimit;
    /**
     * Time of the last sweep; tick compares against it to space sweeps at least lastUsedLimit
     * apart.
     */
    private final AtomicLong lastCheckTime = new AtomicLong(currentTime.get());

    private final ITickHandler delegate = new DelegateTickHandler();

    /**
     * Constructor create storage with time limit of 30 seconds
     */
    public BitmapCacheStorage() {
        this(DEFAULT_TIME_LIMIT);
    }

    /**
     * Constructor
     *
     * @param timeLimit - time after which an unused bitmap is removed
     */
    public BitmapCacheStorage(long timeLimit) {
        super();
        lastUsedLimit = timeLimit;
    }

    @Override
    public boolean contains(final int id) {
        // Reads the map without taking the lock, unlike store and the get overloads.
        return bitmaps.containsKey(id);
    }

    @Override
    public void store(int id, Bitmap resource) {
        lockObj.lock();
        try {
            bitmaps.put(id, resource);
            updateLastUsed(id, resource);
        } finally {
            lockObj.unlock();
        }
    }

    @Override
    public Bitmap get(int id) {
        lockObj.lock();
        try {
            // The last-use time is written even when no bitmap is stored under id, so such an id
            // also gets a lastUsed entry that a later sweep removes.
            return updateLastUsed(id, bitmaps.get(id));
        } finally {
            lockObj.unlock();
        }
    }

    @Override
    public Bitmap get(int id, Bitmap defaultValue) {
        lockObj.lock();
        try {
            return updateLastUsed(id, bitmaps.get(id, defaultValue));
        } finally {
            lockObj.unlock();
        }
    }

    private Bitmap updateLastUsed(final int id, final Bitmap value) {
        lastUsed.put(id, currentTime.get());
        return value;
    }

    @Override
    public void run() {
        // Find objects to remove
        final Collection<Bitmap> removedObjects = new ArrayList<Bitmap>();

        lockObj.lock();
        try {
            final long checkTime = currentTime.get();

            // Stale ids are gathered first and removed after the loop, so neither map changes
            // while the lastUsed entry set is being walked.
            int[] ids = new int[DEFAULT_ARRAY_IDS_SIZE];
            int idx = 0;
            for (final IntToLongHashMap.Entry entry : lastUsed.entrySet()) {
                // if difference between cur time and lastUsed time more than
                // constant
                if (checkTime - entry.getValue() >= lastUsedLimit) {
                    // we should destroy this object
                    ids[idx++] = entry.getKey();
                    // Grows by 50 as soon as the array fills, so the next write always has a free
                    // slot: after the 50th stale id idx is 50 and the array becomes 100 long.
                    if (idx % DEFAULT_ARRAY_IDS_SIZE == 0) {
                        int[] tmpArray = new int[ids.length
                                + DEFAULT_ARRAY_IDS_SIZE];
                        System.arraycopy(ids, 0, tmpArray, 0, ids.length);
                        ids = tmpArray;
                    }
                }
            }

            // Remove all objects with ids
            for (int i = 0; i < idx; i++) {
                // The bitmap is kept in removedObjects to be recycled later, because recycling
                // happens only after the lock is released.
                removedObjects.add(bitmaps.get(ids[i]));
                bitmaps.remove(ids[i]);
                lastUsed.remove(ids[i]);
            }
        } finally {
            lockObj.unlock();
        }

        // Do destroy to removed objects
        destroyObjects(removedObjects);
    }

    /**
     * Recycle bitmaps and free resources
     *
     * @param objects - everything that should be destroyed
     */
    private void destroyObjects(final Collection<Bitmap> objects) {
        if (!objects.isEmpty()) {
            for (final Bitmap object : objects) {
                // Null entries and bitmaps already recycled elsewhere are skipped.
                if (null != object && !object.isRecycled()) {
                    object.recycle();
                }
            }
        }
    }

    @Override
    public void onHandle(final ITicker ticker) {
        delegate.onHandle(ticker);
    }

    @Override
    public void tick(final long lTime, final boolean overtime) {
        // Example with the 30000 ms limit: last sweep at 1000 and a tick at 31000 gives 30000,
        // which triggers a sweep removing ids last used at 1000 or earlier; an id used at 1001
        // survives until the sweep at 61000.
        currentTime.set(lTime);

        // Get current time for time diff between previous check
        final long curTime = currentTime.get();

        // if difference between previous check time and current more than
        // constant
        if (curTime - lastCheckTime.get() >= lastUsedLimit) {
            // The check time is updated before run so the spacing counts from the start of this
            // sweep.
            lastCheckTime.set(lTime);
            run();
        }
    }

    @Override
    public void onUnhandle(final ITicker ticker) {
        delegate.onUnhandle(ticker);
    }

    @Override
    public boolean isHandling() {
        return delegate.isHandling();
    }

    @Override
    public void clean() {
        lockObj.lock();
        try {
            // Every stored bitmap is recycled before the maps are cleared, and the sweep clock is
            // reset to the wall clock so the next sweep comes at least one limit later.
            destroyObjects(bitmaps.valuesSafe());
            bitmaps.clear();
            lastUsed.clear();
            lastCheckTime.set(System.currentTimeMillis());
        } finally {
            lockObj.unlock();
        }
    }
}
