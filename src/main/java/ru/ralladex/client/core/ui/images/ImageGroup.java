package ru.ralladex.client.core.ui.images;

/**
 * Image groups
 */
public enum ImageGroup 
{
	/**
	 * Images included to main resource pack
	 */
	CLIENT_SPECIFIC,
	
	/**
	 * Images separately included to the DR client package
	 */
	EMBEDDED
}
