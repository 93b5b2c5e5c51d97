package ru.ralladex.client.core.services;

import java.io.IOException;

import ru.ralladex.client.core.datamodels.IDataModel;
import ru.ralladex.client.core.motor.Request;

/**
 * Send service interface
 */
public interface ISendService extends IService
{
    /**
     * Sends request and specified data model
     * 
     * @param request
     *            to send
     * @param model
     *            to send (may be <tt>null</tt>)
     * @throws IOException
     *             on any IO error
     */
	byte send(Request request, IDataModel<?> model) throws IOException;
}
