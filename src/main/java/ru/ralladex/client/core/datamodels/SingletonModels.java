/*
 * Process-wide registry keeping one data model per class, created lazily through a caller-supplied
 * callback; clearSingletons detaches every model's listeners and forgets all instances.
 */
package ru.ralladex.client.core.datamodels;

import java.util.HashMap;
import java.util.Map;

public class SingletonModels {
	
	private static final Map<Class<? extends IDataModel<?>>, IDataModel<?>> singletons = new HashMap<Class<? extends IDataModel<?>>, IDataModel<?>>();
	
	
	public synchronized static <T extends IDataModel<?>> T getInstance(Class<T> clazz, ISingletonCallback<T> callback){
		
		if(callback == null){
			throw new IllegalArgumentException("Callback must be define.");
		}
		
		// The callback runs only on the first request for a class; later calls ignore their
		// callback and return the stored instance.
		T instance = (T) singletons.get(clazz);
		if(instance == null){
			instance = callback.createInstance();
			singletons.put(clazz, instance);
		}
		
		return instance;
	}
	
	public synchronized static void clearSingletons() {
		for(IDataModel<?> m : singletons.values()){
			if(m != null){
				m.clearDataModelListeners();
			}
		}
		singletons.clear();
	}

	public interface ISingletonCallback<T> {
		T createInstance();
	}
}
