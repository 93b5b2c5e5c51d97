/*
 * Logs the client back in over a given connection with credentials from runtime preferences.
 * reconnect returns 0 at once if login, password or union id is missing; otherwise, holding the
 * connection's monitor, it disconnects and retries connect every 5 s. After a connect it sends a
 * login request, then reads 8-byte headers and their bodies until one carries the request's
 * command id, returning 1 on a zero error byte and 0 after logging the server message. Any failure
 * in that exchange waits 30 s and begins again with connect.
 */
package ru.ralladex.client.core.services.impl;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import ru.ralladex.client.core.motor.GameConnection;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Option;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.motor.SetupIni;
import ru.ralladex.client.core.services.IReconnectService;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class ReconnectService implements IReconnectService
{
    /**
     * Largest first allocation; bigger bodies grow by doubling.
     */
    private static final int BODY_CHUNK_SIZE = 64 * 1024;

    /**
     * Example: length 200000 allocates 65536, then grows to 131072 and 200000, one receive per
     * size. received is set to the array length after each call, so each receive is relied on to
     * fill its slice; length 0 gives an empty buffer.
     */
    private static ByteBuffer receiveBody(GameConnection connection, int length) throws Exception
    {
        if (length < 0)
            throw new IOException("Invalid packet length: " + length); //$NON-NLS-1$

        // the buffer grows with the data actually received
        byte[] data = new byte[Math.min(length, BODY_CHUNK_SIZE)];
        int received = 0;
        while (received < length)
        {
            if (received == data.length)
                data = Arrays.copyOf(data, (int) Math.min(length, (long) data.length * 2));
            connection.receive(ByteBuffer.wrap(data, received, data.length - received));
            received = data.length;
        }
        return ByteBuffer.wrap(data);
    }

    @Override
    public int reconnect(GameConnection connection)
    {
        String login = IDRMotor.getApplication().getRuntimePreferences().getString("login", null);
        String password = IDRMotor.getApplication().getRuntimePreferences().getString("password", null);
        int unionId = IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", -1);

        // -1 is the default meaning no union id is stored.
        if (login == null || password == null || unionId == -1)
            return 0;

        synchronized (connection)
        {
            connection.disconnect();

            // Each connect failure sleeps 5 s and retries; an interrupt during that sleep does not
            // stop the loop.
            for (int i = 0; i < Integer.MAX_VALUE; i++)
            {
                try
                {
                    connection.connect();
                }
                catch (ThreadDeath td)
                {
                    throw td;
                }
                catch (Throwable e)
                {
                    try
                    {
                        Thread.sleep(5 * 1000);
                    }
                    catch (InterruptedException e1)
                    {
                        // Do nothing i.e. system must be awaked.
                    }
                    continue;
                }

                try
                {
                    Request request = new Request(63280);
                    request.writeString(SetupIni.getContent());
                    request.writeString(SetupIni.getVersion());
                    request.writeString(login);
                    request.writeString(password);
                    request.writeString(""); //$NON-NLS-1$
                    request.writeString(""); //$NON-NLS-1$
                    request.writeString(IDRMotor.getApplication().getDeviceIdentifier());
                    // -1 is sent when no language preference is stored.
                    request.writeBigInteger(IDRMotor.getApplication().getPreferences().getInteger(
                            "language", -1));
                    request.writeBigInteger(unionId);
                    request.writeBigInteger(0);
                    request.writeBigInteger(IDRMotor.getApplication().getGameWidth());
                    request.writeBigInteger(IDRMotor.getApplication().getGameHeight());
                    request.writeByte(Option.MOBILE_GROUP.getValue());
                    // Sent through the motor rather than this connection object, while the reply
                    // is read from connection directly.
                    IDRMotor.getMotor().send(request, null);

                    int iPaketId;
                    byte btErrorId;
                    ByteBuffer body;

                    // Header layout: one ignored byte, big-endian 2-byte packet id, one error
                    // byte, big-endian 4-byte body length; length bytes 00 01 00 00 give 65536.
                    ByteBuffer header = ByteBuffer.wrap(new byte[8]);

                    do
                    {
                        ((Buffer) header).clear();
                        // clear before receive and rewind after, so each header is read from its
                        // start.
                        connection.receive(header);
                        ((Buffer) header).rewind();

                        // first header byte is skipped
                        header.get();
                        iPaketId = ((header.get() & 0xff) << 8) | (header.get() & 0xff);
                        btErrorId = header.get();
                        int iDataLength = ((((header.get() & 0xff) << 8) | (header.get() & 0xff)) << 8 | (header
                                .get() & 0xff)) << 8 | (header.get() & 0xff);
                        // Bodies of other packets are read and discarded so the stream stays
                        // aligned on headers.
                        body = receiveBody(connection, iDataLength);
                    }
                    while (iPaketId != request.getCommandId());

                    if (btErrorId != 0)
                    {
                        String message = Response.asString(body.array(), 0);
                        // Error byte 1 logs at ERROR, any other nonzero value at WARNING.
                        Logger.log(LoggerCategories.GAME, btErrorId == 1 ? LogLevel.ERROR : LogLevel.WARNING, message);
                        return 0;
                    }

                    Response.asBoolean(body.array(), 0);
                    
                    return 1;
                }
                catch (ThreadDeath td)
                {
                    throw td;
                }
                catch (Throwable e)
                {
                    try
                    {
                        // After 30 s the next iteration calls connect again.
                        Thread.sleep(30 * 1000);
                    }
                    catch (InterruptedException e1)
                    {
                        // Do nothing i.e. system must be awaked.
                    }
                }
            }
        }

        return 0;
    }
}
