/*
 * Lifecycle states a data model moves through while loading server data.
 */
package ru.ralladex.client.core.datamodels;

public enum DataModelState {
	NOT_INITIALIZED, IN_PROGRESS, CANCELED, INITIALIZED;
}
