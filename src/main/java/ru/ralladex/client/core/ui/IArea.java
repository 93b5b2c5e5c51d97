package ru.ralladex.client.core.ui;

/**
 * Base interface of the areas 
 */
public interface IArea
{
	/**
	 * Determines if the data request should be canceled, but area hasn't been initialized yet
	 * @return true if request is canceled
	 */
	boolean isCanceled();
	
	/**
	 * Determines if the area has received data
	 * @return true if area does have data
	 */
	boolean isDataReady();
	
	/**
	 * Requests data
	 */
	void requestData();
	
	/**
	 * Prepares area for interaction with user
	 */
	void init();
	
	/**
	 * Prepares area for interaction with user
	 * @param empty should start empty area 
	 */
	void init(boolean empty);
	
	/**
	 * Determines if the area controls have been initialized
	 * @return true if controls are initialized
	 */
	boolean isControlsInitialized();
	
	/**
	 * Initialize controls in the area
	 */
	void initializeControls();
	
	/**
	 * Updates controls in the area
	 */
	void updateControls();
	
	/**
	 * Shows area
	 */
	void show();
	
	/**
	 * Closes area 
	 */
	void close();
}
