/*
 * Callbacks a model invokes when an update finishes or fails.
 */
package ru.ralladex.client.core.datamodels;

public interface IDataModelListener<M extends IDataModel<?>> {

	void onUpdateFinish(M model);
	
	void onFail(Throwable th);
}
