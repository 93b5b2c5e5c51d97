package ru.ralladex.client.core.datamodels;

public interface IDataModel<T extends IDataModelListener> {

	/**
	 * Make model to check inner data state and subscribe listeners to it. If any requesst was initialized by receiving
	 * data from server, this method do nothing. If current model is in processing state and was called with "force"
	 * flag then model state is changed to "canceled", to reinvoke inner updateInternal() method.
	 */
	void update();

	/**
	 * Same as update() but immediately changes the model status to canceled, if model is in processing state.
	 */
	void update(boolean force);

	/**
	 * @return true if model data is ready to use, otherwise false.
	 */
	boolean isDataReady();

	/**
	 * This method is a callback for ReceiveService only, and should not be invoked from anywhere else.
	 */
	void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data);

	/**
	 * AbstractDataModel keeps listeners in a HashSet, so adding the same listener twice registers
	 * it once.
	 */
	void addDataModelListener(T listener);

	void removeDataModelListener(T listener);

	/**
	 * SingletonModels.clearSingletons calls this on every cached model before dropping it.
	 */
	void clearDataModelListeners();

}
