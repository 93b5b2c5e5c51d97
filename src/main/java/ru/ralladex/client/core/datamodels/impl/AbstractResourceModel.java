/*
 * Base for models that fetch resources by integer id and cache them in an IResourceStorage.
 * request queues ids that are neither stored nor pending; getRequestIdentifiers drains that queue,
 * filling hits from getCachedValue and returning the rest, which it marks as requested;
 * putResource stores a reply and moves the model to INITIALIZED once no requested id remains.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.DataModelState;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.storage.DefaultResourceStorage;

/**
 * 
 * @param <V> - returning type
 * @param <T> - listener type
 */

public abstract class AbstractResourceModel<V, T extends IDataModelListener<?>> extends AbstractDataModel<T> {
	
	public interface IResourceStorage<T>{
		
		T get(int id);
		
		T get(int id, T def);
		
		boolean contains(int id);
		
		void store(int id, T object);
		
		void clean();
	}
	
	private final List<Integer> m_listRequested = new ArrayList<Integer>();
	private final List<Integer> m_listProcessing = new ArrayList<Integer>();
	
	private final IResourceStorage<V> m_storage;
	
	public AbstractResourceModel(IResourceStorage<V> storage) {
		this.m_storage = storage;
	}
	
	public AbstractResourceModel() {
		this(new DefaultResourceStorage());
	}
	
	public void request(int ... ids){

		synchronized (m_listProcessing) {
			for (int id : ids) {
				if (id > 0 && !m_storage.contains(id) && !m_listProcessing.contains(id)) {
					m_listProcessing.add(id);
				}
			}
		}
	}
	
	public void request(Collection<Integer> ids){

		synchronized (m_listProcessing) {
			for (int id : ids) {
				// This variant also skips 0xFFFF, which the varargs request accepts.
				if (id > 0 && id != 0xFFFF && !m_storage.contains(id) && !m_listProcessing.contains(id)) {
					m_listProcessing.add(id);
				}
			}
		}
	}
	
	protected Integer[] getRequestIdentifiers(){
		
		final List<Integer> result = new ArrayList<Integer>(m_listProcessing.size());
		if(!m_listProcessing.isEmpty()){
			synchronized (m_listProcessing) {
				
				for(Integer id : m_listProcessing){
					
					// Example: request(5, 0, 5) leaves [5] pending; with no cached value this
					// returns [5], and putResource(5, v) then empties the requested list and marks
					// the model INITIALIZED.
					if(!m_storage.contains(id) && !m_listRequested.contains(id)){
						V cachedValue = getCachedValue(id);
						if(cachedValue != null){
							m_storage.store(id, cachedValue);
						} else {
							result.add(id);
							m_listRequested.add(id);
						}
					}
				}
				
				m_listProcessing.clear();
			}
		}
		
		return result.toArray(new Integer[result.size()]);
	}
	
	public V getResource(int id){
		
		V result = m_storage.get(id);
		// Lookup order is storage, then getCachedValue, then getDefaultValue; hasResource skips
		// the default, so it can be false while this returns a value.
		if(result == null){
			result = getCachedValue(id);
		}
		
		if(result == null){
			result = getDefaultValue();
		}
		
		return result;
	}
	
	public boolean hasResource(int id){
		
		V result = m_storage.get(id);
		if(result == null){
			result = getCachedValue(id);
		}
		
		return (result != null);
	}
	
	protected void putResource(int id, V value){
		
		if(value != null){
			m_storage.store(id, value);
		}
		
		synchronized (m_listProcessing) {
			// The cast selects remove(Object); with an int argument List would remove by index
			// instead.
			m_listRequested.remove((Integer)id);
			if(m_listRequested.isEmpty()){
				
				changeState(DataModelState.INITIALIZED);
			}
		}
	}
	
	protected V getCachedValue(int id) {
		return null;
	}
	
	protected V getDefaultValue(){
		return null;
	}
	
	protected IResourceStorage<V> getStorage(){
		return m_storage;
	}
	
	/**
	 * Clear all cache over models
	 */
	public void clean(){
		m_storage.clean();
		// Resets state without changeState, so no listener is notified.
		m_modelState = DataModelState.NOT_INITIALIZED;
	}
	
	public void initialize(){
		m_modelState = DataModelState.NOT_INITIALIZED;
	}
}
