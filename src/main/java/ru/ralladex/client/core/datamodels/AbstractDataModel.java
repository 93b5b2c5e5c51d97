/*
 * Base for models that fill their data through server requests and track progress with
 * DataModelState. update runs the subclass's updateInternal, which may call send; each returned
 * request id is kept until receive sees its response, and the last one moves the model to
 * INITIALIZED, firing listeners and waking updateSync waiters. A forced update during a request
 * round marks the model CANCELED, and the final response then reruns updateInternal instead of
 * finishing.
 */
package ru.ralladex.client.core.datamodels;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.services.ISendService;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public abstract class AbstractDataModel<T extends IDataModelListener> implements IDataModel<T> {

	protected volatile DataModelState m_modelState = DataModelState.NOT_INITIALIZED;
	protected final Lock m_lockState = new ReentrantLock();
	/**
	 * Ids from send still awaiting a response; as a set of bytes, an id sent twice before its
	 * reply counts once.
	 */
	private final Set<Byte> sentRequestIds = new HashSet<Byte>();
	protected final Set<T> m_listeners = new HashSet<T>();
	
	private final Object m_synchronizator = new Object();
	
	@Override
	public void update() {
		update(false);
	}
	
	/**
	 * Blocks the caller until the state is INITIALIZED; an interrupt ends the wait silently, so
	 * this can return before data is ready.
	 */
	public void updateSync(){
		update();
		synchronized (m_synchronizator) {
			try {
				while (m_modelState != DataModelState.INITIALIZED) {
					m_synchronizator.wait();
				}
			} catch (InterruptedException e) {}
		}
	}
	
	
	@Override
	public synchronized void update(boolean force){

		m_lockState.lock();
		try {

			if (m_modelState != DataModelState.IN_PROGRESS) {
				if (updateInternal()) {
					changeState(DataModelState.IN_PROGRESS);
				} else {
					changeState(DataModelState.INITIALIZED);
				}
			} else if (force) {
				// Set directly rather than through changeState, so no listener runs; receive acts
				// on CANCELED when the last pending response arrives.
				m_modelState = DataModelState.CANCELED;
			}
		}finally {
			m_lockState.unlock();
		}
	}
	
	protected void changeState(DataModelState state) {
		
		m_lockState.lock();
		try {
			
			if (state != m_modelState) {
				// Listeners run before the state is stored, so isDataReady still reports false
				// inside onUpdateFinish; a listener exception is logged, except ThreadDeath, which
				// propagates.
				if (state == DataModelState.INITIALIZED) {
					
					try {
						fireOnUpdateFinish();
					} catch (Throwable t) {
						if(t instanceof ThreadDeath){
							throw (ThreadDeath)t;
						}
						
						Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, t);
					} 
				}

				m_modelState = state;

				if (state == DataModelState.INITIALIZED) {
					synchronized (m_synchronizator) {
						m_synchronizator.notifyAll();
					}
				}
			}
		}finally {
			m_lockState.unlock();
		}
	}

	/**
	 * Abstract method, whether invoke requesting or not, used only once while model updating
	 * 
	 * @return true if once more request was sent, and we shall wait for response, otherwise false
	 */
	protected abstract boolean updateInternal();

	protected synchronized boolean isRequested(byte btRequestId) {

		return sentRequestIds.contains(btRequestId);
	}

	@Override
	public synchronized void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		
		// Only ids recorded by send count; subscribed packets this model never requested pass with
		// no state change.
		if(sentRequestIds.remove(btRequestId)){
			if(sentRequestIds.isEmpty()){
				if (m_modelState == DataModelState.CANCELED) {

					m_lockState.lock();
					try {

						if (m_modelState == DataModelState.CANCELED) {
							// Reruns updateInternal for the canceled round; if it sends nothing,
							// the model completes at once.
							m_modelState = DataModelState.IN_PROGRESS;

							if (!updateInternal()) {
								changeState(DataModelState.INITIALIZED);
							}
						}
					} finally {
						m_lockState.unlock();
					}

				} else {
					if (m_modelState == DataModelState.IN_PROGRESS || m_modelState == DataModelState.NOT_INITIALIZED) {

						changeState(DataModelState.INITIALIZED);
					}
				}
			}
		}
	}
	
	protected void subscribe(){} 
	
	@Override
	public boolean isDataReady() {
		return m_modelState == DataModelState.INITIALIZED;
	}

	protected synchronized byte send(Request request) {
		byte send;
		try {
			changeState(DataModelState.IN_PROGRESS);

			// State turns IN_PROGRESS before sending; on IOException nothing is recorded and -1 is
			// returned.
			send = IDRMotor.getApplication().getService(ISendService.class).send(request, this);
			sentRequestIds.add(send);
		} catch (IOException e) {
			Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
			send = -1;
		}
		return send;
	}

	protected boolean isCanceled() {

		return m_modelState == DataModelState.CANCELED;
	}

	@Override
	public void addDataModelListener(T listener) {

		synchronized (m_listeners) {
			m_listeners.add(listener);
		}
	}

	@Override
	public void removeDataModelListener(T listener) {

		synchronized (m_listeners) {
			m_listeners.remove(listener);
		}
	}

	@Override
	public void clearDataModelListeners() {

		synchronized (m_listeners) {
			m_listeners.clear();
		}
	}

	protected void fireOnUpdateFinish() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (T l : m_listeners) {
					l.onUpdateFinish(this);
				}
			}
		}
	}
	
	protected void fireOnFail(Throwable th) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (T l : m_listeners) {
					l.onFail(th);
				}
			}
		}
	}
}
