/*
 * Wraps one TCP connection to a game server given as a host:port URI, along with the server's
 * display name and unavailable message. connect opens the socket in blocking mode with a 10 second
 * timeout and then switches it to non-blocking, so send and receive loop until their buffers are
 * done. After a connect timeout, later connect calls fail at once for six minutes. Other threads
 * may clear m_channel at any moment through disconnect.
 */
package ru.ralladex.client.core.motor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Random;

public class GameConnection {

    private static final int CONNECT_TIMEOUT = 10000;

    private static final Random RANDOM = new Random();

    private SocketChannel m_channel;

    /**
     * Last id handed out; nextRequestId keeps it in the range 0..127.
     */
    private byte m_btRequestId = 0;

    /**
     * Time in ms of the last connect timeout, or -1 if there has been none.
     */
    private long m_lLastUnavailable = -1;

    private String m_serverName;

    private String m_unavailableMessage;

    private URI m_connectionInfo;

    public GameConnection(String serverName, String unavailableMessage, String network) {
        m_serverName = serverName;
        m_unavailableMessage = unavailableMessage;
        try {
            m_connectionInfo = new URI(network);
        } catch (URISyntaxException e) {
            // Source string should be correct
        }
    }

    public void connect() throws IOException {
        disconnect();
        try {
            // 6 * 60 * 1000 = 360000 ms. The throw below lands in the SocketTimeoutException
            // handler, which stamps the current time again, so each rejected call restarts the
            // window.
            if (m_lLastUnavailable != -1 && System.currentTimeMillis() - m_lLastUnavailable < 6 * 60 * 1000) {
                throw new SocketTimeoutException("Last unsuccessful connection was less than 3 minutes ago.");
            }
            m_channel = SocketChannel.open();
            m_channel.socket().connect(new InetSocketAddress(m_connectionInfo.getHost(), m_connectionInfo.getPort()), CONNECT_TIMEOUT);
            m_channel.configureBlocking(false);
        } catch (SocketTimeoutException ste) {
            m_lLastUnavailable = System.currentTimeMillis();
            disconnect();
            throw ste;
        } catch (IOException ioe) {
            disconnect();
            throw ioe;
        }
    }

    public void disconnect() {
        if (m_channel != null) {
            try {
                SocketChannel channel = m_channel;
                // The field is cleared before closing, so isConnected reports false even if close
                // throws.
                m_channel = null;
                channel.socket().close();
            } catch (IOException e) {
                // nothing
            }
        }
    }

    public boolean isConnected() {
        return m_channel != null;
    }

    public byte nextRequestId() {
        synchronized (this) {
            m_btRequestId++;
            // Byte overflow: 127 + 1 wraps to -128, which is reset to 0, so ids run 1..127, 0, 1
            // and never go negative.
            if (m_btRequestId < 0) {
                m_btRequestId = 0;
            }
            return m_btRequestId;
        }
    }

    public void send(byte[] data) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // A non-blocking write may take only part of the buffer, so this spins until every byte is
        // written.
        while (buffer.hasRemaining()) {
            m_channel.write(buffer);
        }
    }

    public void receive(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            // Reads into a local because disconnect on another thread may clear the field between
            // the check and the read.
            SocketChannel channel = m_channel;
            if (channel != null) {
                // A result of -1 means the peer closed the stream.
                if (channel.read(buffer) == -1) {
                    disconnect();
                    throw new IOException("Connection terminated");
                }
            } else {
                throw new IOException("Disconnected");
            }
            try {
                // Pauses 10 ms between partial reads instead of spinning on the non-blocking
                // channel.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while receiving");
            }
            Thread.yield();
        }
    }

    public String getServerName() {
        return m_serverName;
    }

    public String getUnavailableMessage() {
        return m_unavailableMessage;
    }

}
