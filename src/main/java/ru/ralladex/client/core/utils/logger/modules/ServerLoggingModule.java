/*
 * Reports log entries to the game server as exception packets, but only while the motor is live
 * and its connection is connected; otherwise the entry is dropped. The body is the entry message,
 * then the subclass header from fillHeader, then each formatted line. Only the first CRITICAL
 * entry per instance is handled. Send failures are swallowed, so logging never throws to the
 * caller.
 */
package ru.ralladex.client.core.utils.logger.modules;

import ru.ralladex.client.core.motor.GameConnection;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.SetupIni;
import ru.ralladex.client.core.services.ISendService;
import ru.ralladex.client.core.utils.logger.AbstractLoggingModule;
import ru.ralladex.client.core.utils.logger.LogEntry;
import ru.ralladex.client.core.utils.logger.LogLevel;

public abstract class ServerLoggingModule
    extends AbstractLoggingModule {

    protected static final String LINE_SEPARATOR = "\r\n";

    private static final int PAKET_EXCEPTION = 0xf011;

    private boolean bCriticalAlreadyCaught = false;

    @Override
    public void log(LogEntry entry) {
        // The flag is set before the connection check, so a CRITICAL entry logged while offline
        // still uses up the one allowed CRITICAL report.
        if (entry.getLevel() == LogLevel.CRITICAL) {
            if (bCriticalAlreadyCaught) {
                return;
            }
            bCriticalAlreadyCaught = true;
        }

        GameConnection connection = IDRMotor.getMotor().getConnection();

        if (IDRMotor.getMotor().isLive() && (connection != null) && connection.isConnected()) {
            // The params field carries only the client version string.
            StringBuilder params = new StringBuilder(SetupIni.getVersion());
            StringBuilder body = new StringBuilder(entry.getMessage());

            fillHeader(body);

            for (String line : entry.getFormattedMessage(true)) {
                // A separator is added only when text precedes the line, so an empty message and
                // header give no leading separator.
                if (body.length() > 0) {
                    body.append(LINE_SEPARATOR);
                }
                body.append(line);
            }

            Request request = new Request(PAKET_EXCEPTION);

            // Falls back to -1 when no unionid preference is stored.
            request.writeBigInteger(IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", -1));
            request.writeBigInteger(-1);
            request.writeString(IDRMotor.getApplication().getClientName());
            request.writeString(IDRMotor.getApplication().getRuntimePreferences().getString("login", ""));
            request.writeString(entry.getLevel().getName());
            request.writeString(params.toString());
            request.writeString(body.toString());

            try {
                IDRMotor.getApplication().getService(ISendService.class).send(request, null);
            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable e) {
                // Ignore it
            }
        }
    }

    /**
     * Receives the body already holding the entry message and appends header text before the
     * formatted lines are added.
     */
    protected abstract void fillHeader(StringBuilder builder);
}
