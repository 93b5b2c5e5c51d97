/*
 * Pins the wire format: a request frame read back from a real local socket, the byte-level round
 * trip from Request to Response, and the server list SetupIni reads from this machine's setup.ini.
 */
package ru.ralladex.client.core.motor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;

import ru.ralladex.client.core.IApplication;

/** The rules every job rests on: the request frame, the reply encoding and setup.ini. */
public class ProtocolTest {

    @Test
    public void sendWritesHeaderDataAndCheckByte() throws Exception {
        // getClientType answers 7, which shows up as the fourth header byte.
        IDRMotor.setGameClient((IApplication) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IApplication.class }, (p, m, a) -> m.getName().equals("getClientType") ? (byte) 7 : null));
        try (ServerSocket server = new ServerSocket(0)) {
            IDRMotor.getMotor().connect(new GameConnection("t", "", "tcp://127.0.0.1:" + server.getLocalPort()));
            Request request = new Request(0xF712);
            request.writeInteger(0x0102);
            request.writeString("abc");
            byte id = IDRMotor.getMotor().send(request, null);
            try (Socket socket = server.accept()) {
                // 11 header bytes, 6 data bytes (2 for the integer, then "abc" and its 0) and one
                // check byte.
                byte[] frame = new byte[11 + 6 + 1];
                new DataInputStream(socket.getInputStream()).readFully(frame);
                // The header holds client type 7, the request id, command 0xF712 and the data
                // length 6.
                assertArrayEquals(new byte[] { 0, 0, 1, 7, id, (byte) 0xF7, 0x12, 0, 0, 0, 6, 1, 2, 'a', 'b', 'c', 0 },
                        java.util.Arrays.copyOf(frame, 17));
                // the data sums to 1 + 2 + 0x61 + 0x62 + 0x63: odd, so the parity bit is set beside the request id
                assertEquals((byte) ((id << 1) | 1), frame[17]);
            }
        } finally {
            // Disconnecting in finally keeps a failed assert from leaving the shared motor
            // connected.
            IDRMotor.getMotor().disconnect();
        }
    }

    @Test
    public void responseReadsWhatRequestWrites() {
        Request request = new Request(1);
        // Only the low byte of 0x1FF is written, so 0xFF comes back.
        request.writeByte(0x1FF);
        request.writeBoolean(true);
        request.writeInteger(0xBEEF);
        request.writeBigInteger(-5);
        request.writeString("");
        request.writeString("Привет");
        Response response = new Response(request.toByteArray());
        assertEquals((byte) 0xFF, response.readByte());
        assertEquals(true, response.readBoolean());
        // 0xBEEF comes back as 48879 rather than a negative value, so readInteger returns the two
        // bytes unsigned.
        assertEquals(0xBEEF, response.readInteger());
        assertEquals(-5, response.readBigInteger());
        assertEquals("", response.readString());
        assertEquals("Привет", response.readString());
        assertEquals(false, response.hasBytes());
    }

    @Test
    public void setupIniGivesTheServersOfThisMachine() {
        List<GameConnection> connections = SetupIni.getGameConnections();
        // This depends on the setup.ini found on this machine, which must list exactly these two
        // servers.
        assertEquals(2, connections.size());
        assertEquals("Local A", connections.get(0).getServerName());
        assertEquals("Local B", connections.get(1).getServerName());
        assertEquals(true, SetupIni.getContent().startsWith(SetupIni.getVersion() + " 2\n"));
    }
}
