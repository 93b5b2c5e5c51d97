/*
 * Sends a request and optional data model by passing both to the motor from IDRMotor.getMotor and
 * returning its byte result unchanged.
 */
package ru.ralladex.client.core.services.impl;

import java.io.IOException;

import ru.ralladex.client.core.datamodels.IDataModel;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.services.ISendService;

/**
 * Simple send service implementation
 */
public class SendService implements ISendService
{
    @Override
    public byte send(Request request, IDataModel<?> model) throws IOException
    {
        return IDRMotor.getMotor().send(request, model);
    }
}
