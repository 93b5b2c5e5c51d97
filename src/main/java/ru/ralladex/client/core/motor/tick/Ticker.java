/*
 * Runs a background thread that, once per tick period, calls tick on every registered handler,
 * highest priority first. Handlers sit in a map from priority to set, guarded by m_lock, beside a
 * descending priority set; each pass copies both under the lock and calls handlers outside it. The
 * thread keeps an absolute schedule, waits on this instance while paused, and ends after 20 s
 * without handlers. getDefault lazily builds a shared instance, and addHandler restarts an ended
 * thread.
 */
package ru.ralladex.client.core.motor.tick;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.ralladex.client.core.motor.ControllableRegistrator;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class Ticker implements ITicker
{
    /**
     * Milliseconds, since run adds it to System.currentTimeMillis values.
     */
    private static final long DEFAULT_TICK_TIME = 40;

    /**
     * addHandler accepts any priority from PRIORITY_LOWEST to PRIORITY_HIGHEST inclusive, not only
     * these five.
     */
    public static final Integer PRIORITY_HIGHEST = 100;

    public static final Integer PRIORITY_HIGH = 75;

    public static final Integer PRIORITY_DEFAULT = 50;

    public static final Integer PRIORITY_LOW = 25;

    public static final Integer PRIORITY_LOWEST = 0;

    /**
     * Volatile for the double-checked read in getDefault; run clears it when its thread ends.
     */
    private static volatile Ticker s_default = null;

    /**
     * Null while no thread runs; start, stop, addHandler and run's idle exit read or reset it.
     */
    private volatile Thread m_thread;

    /**
     * Descending: compare(75, 50) is -25, so 75 ticks first. Also the monitor for addHandler's
     * notify and run's idle wait.
     */
    private final Set<Integer> m_priorities = new TreeSet<>(new Comparator<Integer>()
    {
        @Override
        public int compare(Integer o1, Integer o2)
        {
            return o2 - o1;
        }
    });

    private final Map<Integer, HashSet<ITickHandler>> m_mapHandlers = new ConcurrentHashMap<>();

    private boolean m_bPaused = false;

    private long m_nTickTime = DEFAULT_TICK_TIME;

    private final Lock m_lock = new ReentrantLock();

    /**
     * Per-pass snapshots used only by the ticking thread and emptied in run's finally.
     */
    private final List<Integer> m_runningPriorities =  new ArrayList<>();

    private final Set<ITickHandler> m_runningHandlers = new HashSet<>();

    @Override
    public void pause()
    {
        m_bPaused = true;
    }

    @Override
    public void resume()
    {
        synchronized (this)
        {
            m_bPaused = false;
            // wake up the ticking thread waiting in run()
            notifyAll();
        }
    }

    @Override
    public void addHandler(ITickHandler ticker)
    {
        addHandler(ticker, PRIORITY_DEFAULT);
    }

    @Override
    public void addHandler(ITickHandler ticker, int priority)
    {
        if (priority < PRIORITY_LOWEST || priority > PRIORITY_HIGHEST)
            throw new IllegalArgumentException("Priority must be between "//$NON-NLS-1$
                    + PRIORITY_LOWEST + " and " + PRIORITY_HIGHEST + "."); //$NON-NLS-2$ //$NON-NLS-1$

        // A handler already at this priority is skipped, so onHandle is not repeated; one handler
        // added at two priorities ticks twice per pass.
        if (!contains(ticker, priority))
        {
            m_lock.lock();
            try
            {
                HashSet<ITickHandler> handlers = m_mapHandlers.get(priority);
                if (handlers == null)
                {
                    handlers = new HashSet<>();
                    m_mapHandlers.put(priority, handlers);
                    m_priorities.add(priority);
                }
                handlers.add(ticker);
                ticker.onHandle(this);
                synchronized (m_priorities)
                {
                    // Wakes run if it is in the idle wait for handlers.
                    m_priorities.notify();
                }
            }
            finally
            {
                m_lock.unlock();
            }
            // A thread that ended after idling is started again for a caller that kept this ticker,
            // and the ticker is the default again unless getDefault has built another since.
            synchronized (m_priorities)
            {
                if (m_thread == null)
                {
                    start();
                    synchronized (Ticker.class)
                    {
                        if (s_default == null)
                            s_default = this;
                    }
                }
            }
        }
    }

    private boolean contains(ITickHandler handler, int priority)
    {
        m_lock.lock();
        try
        {
            HashSet<ITickHandler> handlers = m_mapHandlers.get(priority);
            if (handlers == null || handlers.isEmpty())
            {
                return false;
            }
            else
            {
                return handlers.contains(handler);
            }
        }
        finally
        {
            m_lock.unlock();
        }
    }

    @Override
    public void removeHandler(ITickHandler ticker)
    {
        m_lock.lock();
        try
        {
            for (Map.Entry<Integer, HashSet<ITickHandler>> entry : m_mapHandlers.entrySet())
            {
                // The handler is removed from every priority, with onUnhandle called each time.
                // The loop goes on after a priority whose set becomes empty.
                if (entry.getValue().remove(ticker))
                {
                    ticker.onUnhandle(this);
                    if (entry.getValue().isEmpty())
                    {
                        // Dropping the empty priority from both structures lets run skip it and
                        // detect that no handlers remain.
                        m_mapHandlers.remove(entry.getKey());
                        m_priorities.remove(entry.getKey());
                    }
                }
            }
        }
        finally
        {
            m_lock.unlock();
        }
    }

    @Override
    public void removeHandler(ITickHandler ticker, int priority)
    {
        m_lock.lock();
        try
        {
            HashSet<ITickHandler> handlers = m_mapHandlers.get(priority);
            if (handlers != null)
            {
                handlers.remove(ticker);
                // onUnhandle is called whenever a set exists at this priority, even if remove
                // found nothing; with no set, nothing happens.
                ticker.onUnhandle(this);
                if (handlers.isEmpty())
                {
                    m_mapHandlers.remove(priority);
                    m_priorities.remove(priority);
                }
            }
        }
        finally
        {
            m_lock.unlock();
        }
    }

    @Override
    public void clear()
    {
        m_lock.lock();
        try
        {
            for (Map.Entry<Integer, HashSet<ITickHandler>> entry : m_mapHandlers.entrySet())
            {
                HashSet<ITickHandler> handlers = entry.getValue();
                // Every handler at every priority gets onUnhandle before both structures are
                // emptied.
                for (ITickHandler h : handlers)
                    h.onUnhandle(this);
            }
            m_mapHandlers.clear();
            m_priorities.clear();
        }
        finally
        {
            m_lock.unlock();
        }
    }

    @Override
    public void run()
    {
        // Scheduled time of the current tick, starting at thread start and passed to each handler.
        long lTime = System.currentTimeMillis();
        boolean bOvertime = false;
        while (true)
        {
            try
            {
                m_lock.lock();
                try
                {
                    // Copied under the lock in descending order, so add and remove calls during
                    // the pass cannot disturb iteration.
                    m_runningPriorities.addAll(m_priorities);
                }
                finally
                {
                    m_lock.unlock();
                }
                for (Integer priority : m_runningPriorities)
                {
                    HashSet<ITickHandler> handlerSet;
                    m_lock.lock();
                    try
                    {
                        handlerSet = m_mapHandlers.get(priority);
                        // The priority may have gone since the snapshot; continue still runs the
                        // finally that unlocks.
                        if (handlerSet == null || handlerSet.isEmpty())
                            continue;
                        m_runningHandlers.clear();
                        // Handlers tick from this copy outside the lock, so a tick may add or
                        // remove handlers, and one removed meanwhile can still get this tick.
                        m_runningHandlers.addAll(handlerSet);
                    }
                    finally
                    {
                        m_lock.unlock();
                    }
                    for (ITickHandler h : m_runningHandlers)
                        h.tick(lTime, bOvertime);
                }
                // With 40 ms and lTime 1000: work done at 1015 gives lTime 1040, difTime 25, sleep
                // 25. Done at 1050 gives -10, so overtime, no sleep, and passes repeat until the
                // schedule catches up.
                lTime += m_nTickTime;
                long difTime = lTime - System.currentTimeMillis();
                if (difTime < 0)
                    bOvertime = true;
                else
                    bOvertime = false;
                if (!bOvertime)
                {
                    Thread.sleep(difTime);
                }
                if (m_bPaused)
                {
                    // Rechecked under the monitor so a resume between checks is not missed; lTime
                    // is not reset, so a long pause is followed by overtime passes.
                    synchronized (this)
                    {
                        if (m_bPaused)
                        {
                            this.wait();
                        }
                    }
                }
                // With no handlers, the thread waits up to 20 s for addHandler to notify. If none
                // arrives, it exits and clears the default instance, so getDefault builds a new
                // ticker; a later addHandler on this one starts its thread again.
                if (m_priorities.isEmpty())
                {
                    synchronized (m_priorities)
                    {
                        if (m_priorities.isEmpty())
                        {
                            m_priorities.wait(20000);
                            if (m_priorities.isEmpty())
                            {
                                if (s_default == this)
                                    s_default = null; // prevent from double reference;
                                m_thread = null;
                                break;
                            }
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                // Raised from sleep or a wait, as by stop's interrupt; stop resets m_thread
                // itself.
                if (s_default == this)
                    s_default = null; // prevent from double reference;
                break;
            }
            catch (ThreadDeath e)
            {
                if (s_default == this)
                    s_default = null; // prevent from double reference;
                throw e;
            }
            catch (Throwable t)
            {
                // An error from a handler is logged and the rest of the pass skipped; lTime is not
                // advanced, so the next pass reuses it at once.
                Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, t);
            }
            finally
            {
                m_runningPriorities.clear();
                m_runningHandlers.clear();
            }
        }
    }

    /**
     * Double-checked locking on Ticker.class with the volatile field; after the thread idles out,
     * a later call builds a new instance.
     */
    public static Ticker getDefault()
    {
        Ticker ticker = s_default;
        if (ticker == null)
        {
            synchronized (Ticker.class)
            {
                ticker = s_default;
                if (ticker == null)
                {
                    ticker = new Ticker();
                    s_default = ticker;
                    ticker.start();
                }
            }
        }
        return ticker;
    }

    @Override
    public synchronized void start()
    {
        // Each new thread, named after the class's simple name, is first registered with
        // ControllableRegistrator; with a thread running this does nothing.
        if (m_thread == null)
        {
            ControllableRegistrator.register(this);
            m_thread = new Thread(this, getClass().getSimpleName());
            m_thread.start();
        }
    }

    @Override
    public synchronized void stop()
    {
        if (m_thread != null)
        {
            // Interrupting ends run's loop and clear calls onUnhandle on every handler; a tick
            // already running may still finish.
            m_thread.interrupt();
            clear();
            m_thread = null;
        }
    }

    @Override
    public long getTickTime()
    {
        return m_nTickTime;
    }

    public void setTickTime(long nTickTime)
    {
        this.m_nTickTime = nTickTime;
    }
}
