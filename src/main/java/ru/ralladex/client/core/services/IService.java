package ru.ralladex.client.core.services;

/**
 * Generic service interface
 */
public interface IService
{
	// Just a marker interface for now
}
