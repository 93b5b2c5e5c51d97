/*
 * Runs the client's network loop as one process-wide singleton on its own thread. send frames a
 * request with an 11-byte header and a check byte, writes it to the current GameConnection and can
 * register a model for the reply. run reads 8-byte response headers and bodies and hands each body
 * first to that model, keyed by request id and packet id, then to weakly held subscribers of the
 * packet id. Callers set the application with setGameClient, connect through chooseServer,
 * chooseNextServer or connect, and then call start. While a connection is down, senders and the
 * loop wait in waitForReconnect until an IReconnectService restores it.
 */
package ru.ralladex.client.core.motor;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.ralladex.client.core.IApplication;
import ru.ralladex.client.core.datamodels.IDataModel;
import ru.ralladex.client.core.services.IReconnectService;
import ru.ralladex.client.core.utils.IntToObjectHashMap;
import ru.ralladex.client.core.utils.MathUtils;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

@SuppressWarnings("unchecked")
public class IDRMotor implements Runnable {

    public static interface IMotorLifecycleListener {
        void started();
        void stopped();
    }
    
    /**
     * Request header: server id, client id, version, client type, request id, 2-byte command id
     * and 4-byte big-endian body length; send adds one check byte after the body.
     */
    public static final int HEADER_REQUEST_SIZE = 11;

    /**
     * Response header: request id, 2-byte packet id, error code and 4-byte big-endian body length.
     */
    public static final int HEADER_RESPONSE_SIZE = 8;

    /**
     * Pending check value for handle; 0 means none is pending.
     */
    private static int s_check;
    
    private static int s_counter;

    private static IDRMotor s_motor;

    private static IApplication s_client;

    /**
     * Pairs of packet id and error code whose error responses are not logged.
     */
    final List<int[]> s_ignore = Arrays.asList(new int[][] {
            { 0xA122, 3 },
            { 0xA122, 4 },
            { 0xA122, 5 }
    });

    private GameConnection m_connection;

    /**
     * Maps a packet id to its subscribers; weak references let a model be collected while still
     * subscribed, and run prunes the cleared ones.
     */
    private final IntToObjectHashMap<Set<Reference<IDataModel<?>>>> m_subscriptions = new IntToObjectHashMap<Set<Reference<IDataModel<?>>>>();

    /**
     * Reply routing keyed by (request id << 16) | command id; the sending thread puts entries and
     * the motor thread removes them, hence the concurrent map.
     */
    private final Map<Integer, IDataModel<?>> m_mapRequests = new ConcurrentHashMap<Integer, IDataModel<?>>();

    private final ReadWriteLock m_subscribeLock = new ReentrantReadWriteLock();

    private final Lock m_subscribeReadLock = m_subscribeLock.readLock();

    private final Lock m_subscribeWriteLock = m_subscribeLock.writeLock();

    /**
     * Volatile so the loop sees the write made by stop; start and stop also read it.
     */
    private volatile boolean m_bLive = false;

    /**
     * Start/stop handshake: run notifies it once live and again on exit.
     */
    private final Object m_monitor = new Object();
    
    /**
     * Threads waiting for a reconnect sleep on this; reconnect and stop wake them.
     */
    private final Object m_monitorReconnect = new Object();
    
    private final Collection<IMotorLifecycleListener> m_listeners = new HashSet<IMotorLifecycleListener>();
    
	static {
        // Installed once for the whole JVM when the class loads, before the singleton exists.
        Thread.setDefaultUncaughtExceptionHandler(new IdrExceptionHandler());
		s_motor = new IDRMotor();
	}

    private IDRMotor() {
        // nothing
    }

    public void addListener(IMotorLifecycleListener listener) {
        synchronized (m_listeners) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(IMotorLifecycleListener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }
    
    public boolean isLive() {
        return m_bLive;
    }

    public byte send(Request request, IDataModel<?> model) throws IOException {
        waitForReconnect();

        byte btRequestId = m_connection.nextRequestId();
        byte[] data = request.toByteArray();
        // Example: a 2-byte body gives 2 + 11 + 1 = 14 bytes.
        byte[] buffer = new byte[data.length + HEADER_REQUEST_SIZE + 1]; // + check byte
        // filling the header
        /* 00 */buffer[0] = 0x00; // server id (индекс сервера)
        /* 01 */buffer[1] = 0x00; // client id (индекс клиента)
        /* 02 */buffer[2] = 0x01; // client version (версия клиента)
        /* 03 */buffer[3] = s_client.getClientType(); // client type (тип клиента)
        /* 04 */buffer[4] = btRequestId; // request id
        /* 05 */buffer[5] = (byte) (request.getCommandId() >> 8); // packet id
        /* 06 */buffer[6] = (byte) (request.getCommandId() & 0xFF); // packet id (продолжение)
        /* 07 */buffer[7] = (byte) (data.length >> 24); // packet length
        /* 08 */buffer[8] = (byte) ((data.length >> 16) & 0xFF); // packet length (продолжение)
        /* 09 */buffer[9] = (byte) ((data.length >> 8) & 0xFF); // packet length (продолжение)
        /* 10 */buffer[10] = (byte) (data.length & 0xFF); // packet length (продолжение)
        // now copying data
        System.arraycopy(data, 0, buffer, HEADER_REQUEST_SIZE, data.length);
        // checking sum: request id shifted left, lowest bit is the parity of the data sum
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
        }
        // Example: data {3, 4} sums to 7, which is odd, and request id 5 gives 10 | 1 = 11. Java's
        // % keeps the sign, so abs also catches an odd negative sum such as -3.
        int iAdding = btRequestId << 1;
        if ((Math.abs(sum % 2) != 0)) {
            iAdding |= 1;
        }
        buffer[buffer.length - 1] = (byte) iAdding;
        // try to send the request
        if (model != null) {
            // Registered before writing so the reader thread finds it even if the reply arrives at
            // once. Request ids stay in 0..127, so the key is never negative; id 5 with command
            // 0xF205 gives 0x5F205.
            m_mapRequests.put((btRequestId << 16) | request.getCommandId(), model);
        }

        try {
            m_connection.send(buffer);
        } catch (IOException e) {
            // 0 rethrows the original error, 1 resends the same frame on the restored connection,
            // and any other result returns the id without resending.
            switch (reconnect()) {
                case 0: 
                    throw e;
                case 1: 
                    m_connection.send(buffer);
            }
        }

        return btRequestId;
    }


   private void waitForReconnect() {
        // Checked once cheaply, then again under the monitor, so a reconnect that finished in
        // between does not leave this thread waiting for a notify that was already sent.
        if (m_connection != null && !m_connection.isConnected() && m_bLive) {
            synchronized (m_monitorReconnect) {
                if (m_connection != null && !m_connection.isConnected() && m_bLive) {
                    try {
                        m_monitorReconnect.wait();
                    } catch (InterruptedException e) {
                        // nothing
                    }
                }
            }
        }
    }

    private int reconnect() {
        // Holding the monitor serializes reconnect attempts from senders and the loop; notifyAll
        // in finally wakes the waiters whether the service succeeded, failed or threw.
        synchronized (m_monitorReconnect) {
            try {
                IReconnectService service = s_client.getService(IReconnectService.class);
                // With no service registered this returns 0, which makes send rethrow and ends the
                // loop in run.
                return (service != null) ? service.reconnect(m_connection) : 0;
            } finally {
                m_monitorReconnect.notifyAll();
            }
        }
    }

    @Override
    public void run() {
        ByteBuffer header = ByteBuffer.wrap(new byte[HEADER_RESPONSE_SIZE]);
        
		try {
			// Set before notifying, so start(true) returns with isLive already true.
			m_bLive = true;
            synchronized (m_monitor) {
                m_monitor.notifyAll();
            }
            GameConnection connection = null;
            fireOnStarted();
			while (m_bLive) {
			    try {
			        connection = m_connection;
                    if (connection == null) {
                        // нет подключения, попробуем подождать
                        Thread.sleep(100);
                        continue;
                    }

			        // Blocks here while another thread is reconnecting.
			        waitForReconnect();
			        
				    header.clear(); // устанавливаем pos в 0 согласно мануалу на [Java] ByteBuffer
				    connection.receive(header);
				    header.rewind(); // и на всякий случай переустановим в 0
				    
				    // processing response header
    				byte btRequestId = header.get();
    				int iPaketId = ((header.get() & 0xFF) << 8) | (header.get() & 0xFF);
    				byte btErrorId = header.get();
    				// Big-endian length; a first byte of 0x80 or above makes it negative, which is
    				// logged with a header dump and thrown so it reaches the reconnect handling
    				// below.
    				int iDataLength = header.get() & 0xFF;
                    iDataLength = (iDataLength << 8) | (header.get() & 0xFF);
                    iDataLength = (iDataLength << 8) | (header.get() & 0xFF);
                    iDataLength = (iDataLength << 8) | (header.get() & 0xFF);
                    if (iDataLength < 0) {
                        StringBuilder buffer = new StringBuilder("Header contains data length less than 0.");
                        // The exception takes the message before the dump is appended, so only the
                        // log carries the header bytes.
                        IOException ioe = new IOException(buffer.toString());
                        buffer.append(" Header dump: ");
                        buffer.append(Arrays.toString(header.array()));
                        Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, buffer.toString());
                        throw ioe;
                    }
                    // The body is read in full even for error responses, which keeps the stream
                    // aligned on the next header.
                    ByteBuffer body = ByteBuffer.wrap(new byte[iDataLength]);
                    connection.receive(body);
                    
                    if (btErrorId != IDRConst.ERROR_SUCCESS) {
                        if (!isIgnored(iPaketId, btErrorId)) {
                            // Error bodies are decoded as a string and logged at ERROR for a
                            // critical code and at WARNING otherwise.
                            String message = Response.asString(body.array(), 0);
                            Logger.log(LoggerCategories.GAME, (btErrorId == IDRConst.ERROR_CRITICAL) ? LogLevel.ERROR
                                    : LogLevel.WARNING, message);
                        }
                    }
                    
                    // Removed, so each request model gets at most one reply; the same body then
                    // also goes to the subscribers.
                    IDataModel<?> model = m_mapRequests.remove(new Integer((btRequestId << 16) | iPaketId));
                    if (model != null) { // by request model
                        model.receive(btErrorId, btRequestId, iPaketId, body.array());
                    }
                    
                    Set<Reference<IDataModel<?>>> references = null;
                    m_subscribeReadLock.lock();
                    try {
                        references = m_subscriptions.get(iPaketId);
                        if ((references != null) && !references.isEmpty()) {
                            Iterator<Reference<IDataModel<?>>> iter = references.iterator();
                            while (iter.hasNext()) {
                                model = iter.next().get();
                                if (model == null) {
                                    // Drops subscriptions whose model has been collected.
                                    iter.remove();
                                } else {
                                    model.receive(btErrorId, btRequestId, iPaketId, body.array()); // by subscribe model
                                }
                            }
                        }
                    } finally {
                        m_subscribeReadLock.unlock();
                    }
                    // Emptiness is checked again under the write lock because subscribe may have
                    // added a model after the read lock was released.
                    if ((references != null) && references.isEmpty()) {
                        m_subscribeWriteLock.lock();
                        try {
                            if (references.isEmpty()) {
                                m_subscriptions.remove(iPaketId);
                            }
                        } finally {
                            m_subscribeWriteLock.unlock();
                        }
                    }
			    } catch (IOException e) {
			        // Reconnects only if the failing connection is still current; after disconnect
			        // or stop it is null or replaced, so the loop just checks m_bLive again. A 0
			        // from reconnect ends the loop through the outer handler.
			        if (connection == m_connection && reconnect() == 0) {
			            throw e;
			        }
				} catch (Throwable t) {
                    if (t instanceof ThreadDeath) {
                        throw (ThreadDeath) t;
                    }
                    Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, t);
                }
			}
		} catch (Throwable t) {
		    if (t instanceof ThreadDeath) {
		        throw (ThreadDeath) t;
		    }
		    Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, t);
		} finally {
			// Drops the connection, wakes stop(true) and then tells the listeners.
			disconnect();
			synchronized(m_monitor) {
				m_monitor.notifyAll();
			}
            fireOnStopped();
		}
	}

    private void fireOnStarted() {
        // Callbacks run under the listener lock while the set is being iterated, so a listener
        // must not add or remove listeners from inside them.
        synchronized (m_listeners) {
            for (IMotorLifecycleListener l : m_listeners) {
                l.started();
            }
        }
    }
	   
    private void fireOnStopped() {
        synchronized (m_listeners) {
            for (IMotorLifecycleListener l : m_listeners) {
                l.stopped();
            }
        }
    }
	   
    private boolean isIgnored(int iPaketId, byte btErrorId) {
        for (int[] item : s_ignore) {
            if ((item[0] == iPaketId) && (item[1] == btErrorId)) {
                return true;
            }
        }
        return false;
    }

    public void chooseNextServer() {
        List<GameConnection> connections = SetupIni.getGameConnections();
        // Starts after the current server, or at the head of the list when there is no current
        // server or it is not listed. For example, with three servers and the current one at index
        // 1, only index 2 is tried. If all fail, no connection remains.
        int idx = (m_connection == null) ? 0 : connections.indexOf(m_connection) + 1;
        while (idx < connections.size()) {
            try {
                initializeServer(connections.get(idx));
                break;
            } catch (IOException e) {
                idx++;
                Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
            }
        }
    }

    public void chooseServer(String serverName) throws IOException {
        List<GameConnection> connections = SetupIni.getGameConnections();
        for (GameConnection connection : connections) {
            // A null name takes the first server; a failing connect on the match propagates, and
            // no match leaves the current connection untouched.
            if (serverName == null || serverName.equals(connection.getServerName())) {
                initializeServer(connection);
                break;
            }
        }
    }

    public void connect(GameConnection connection) throws IOException {
        // Same steps as initializeServer: the old connection is dropped first and the new one is
        // kept only once it connects; RuntimeExceptions become ConnectException and IOExceptions
        // pass through.
        disconnect();
        try {
            connection.connect();
            m_connection = connection;
        } catch (RuntimeException e) {
            Logger.log(LoggerCategories.RUNTIME, LogLevel.WARNING, e);
            throw new ConnectException();
        }
    }

	public void disconnect() {
		if (m_connection != null) {
            GameConnection connection = m_connection;
            // Cleared before closing, so the loop sees no connection and does not try to reconnect
            // the one being closed.
            m_connection = null;
            connection.disconnect();
		}
	}
    
    public GameConnection getConnection() {
        return m_connection;
    }

    private void initializeServer(GameConnection connection) throws IOException {
		disconnect();
		try {
            connection.connect();
		    m_connection = connection;
		} catch (RuntimeException e) {
		    Logger.log(LoggerCategories.RUNTIME, LogLevel.WARNING, e);
		    throw new ConnectException();
		}
	}
    
    public void subscribe(int iPaketId, IDataModel<?> model) {
        Set<Reference<IDataModel<?>>> references = null;
        m_subscribeWriteLock.lock();
        try {
            references = m_subscriptions.get(iPaketId);
            if (references == null) {
                references = new HashSet<Reference<IDataModel<?>>>();
                m_subscriptions.put(iPaketId, references);
            }
            // WeakReference does not override equals, so subscribing the same model twice adds two
            // entries and delivers each packet twice; the caller must keep the model strongly
            // reachable.
            references.add(new WeakReference(model));
        } finally {
            m_subscribeWriteLock.unlock();
        }
    }

	public static IDRMotor getMotor() {
		return s_motor;
	}

	public static IApplication getApplication() {
		if (s_client == null) {
			throw new NullPointerException("Game client isn't defined.");
		}
		return s_client;
	}

    public static void setGameClient(IApplication client) {
		s_client = client;
	}

    public static void start(boolean bWaiting) {
		if (s_motor.isLive()) {
			return;
		}
		synchronized (IDRMotor.class) {
		    if (s_motor.isLive()) {
                return;
            }
		    String threadName = IDRMotor.class.getSimpleName() + "Thread";
		    if (bWaiting) {
    		    // The monitor is taken before the thread starts, so run's notifyAll cannot happen
    		    // until this thread is waiting and the signal is not lost.
    		    synchronized(s_motor.m_monitor) {
    			    new Thread(s_motor, threadName).start();
    			    try {
    				    s_motor.m_monitor.wait();
    			    } catch (InterruptedException e) {
    				    // nothing
    			    }
    		    }
		    } else {
		        new Thread(s_motor, threadName).start();
		    }
		}
	}

	public static void stop(boolean bWaiting) {
		if (!s_motor.isLive()) {
			return;
		}
		if (bWaiting) {
    		// Clears the flag, drops the connection so a blocked receive fails, wakes the
    		// reconnect waiters, then waits for run's finally block to notify.
    		synchronized (s_motor.m_monitor) {
    			if (s_motor.m_bLive) {
                    s_motor.m_bLive = false;
    				try {
    					s_motor.disconnect();
    					synchronized (s_motor.m_monitorReconnect) {
    					    s_motor.m_monitorReconnect.notifyAll();
    					}
    					s_motor.m_monitor.wait();
    				} catch (InterruptedException e) {
    					
    				}
    			}
    		}
		} else {
            // Without waiting, the thread ends on its next loop check, after receive fails on the
            // closed connection.
            s_motor.m_bLive = false;
            s_motor.disconnect();
		}
	}
	
	public static int getCheckValue(int iValue) {
	    // Adding 1 makes a zero sum yield 1, which handle still treats as pending.
	    return Math.abs(MathUtils.cos1000(iValue) + MathUtils.sin1000(iValue)) + 1;
	}

	public static void setCheckValue(int newCounterValue) {
		s_counter = newCounterValue;
		setCheckValue();
	}

	public static void setCheckValue() {
		s_check = getCheckValue(s_counter);
	}
	
	/**
	 * Writes a pending check value into the request once, then clears it and the counter until
	 * setCheckValue is called again.
	 */
	public static void handle(Request request) {
		if (s_check > 0) {
			request.writeBigInteger(s_check);
			s_check = 0;
			s_counter = 0;
		}
	}

	 public static void main(String[] args) {
		 // Shows the reply-key packing: 0x50000 | 0xF205 splits back into code 5 and value 0xF205,
		 // so both lines print "5 61957".
		 byte code = 5;
		 int value = 0xF205;
		 int param = 0x50000 | value;
		 System.out.println(code + " " + value);
		 
		 code = (byte)(param >> 16);
		 value = param & 0xFFFF;
		 System.out.println(code + " " + value);
	 }	
	 
}
