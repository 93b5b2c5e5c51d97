/*
 * Checks the chat model against a local socket: lines sent on each channel must reach the wire
 * with their prefix, and pushed packets must land in the right message list. A proxy stands in for
 * the application so that sends go straight to the motor. The motor is connected to a ServerSocket
 * on a free port, and the test reads the frames back in order. The pushes are fed to the model's
 * receive directly, after a member list packet.
 */
package ru.ralladex.client.core.datamodels.impl;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import ru.ralladex.client.core.IApplication;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.datamodels.IDataModel;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.datamodels.impl.ChatModel.ChatMember;
import ru.ralladex.client.core.datamodels.impl.ChatModel.ChatType;
import ru.ralladex.client.core.motor.GameConnection;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.services.ISendService;

/** The chat's rules: the prefix a line is sent with, and the list a pushed line lands in. */
public class ChatModelTest {

    /** The application (preferences that give the default, a send service that sends at once) and its parts. */
    private static Object proxy(Class<?> type) {
        // One handler serves every proxied interface by method name. getInteger returns its
        // default argument, getClientType a fixed 7, send forwards to the motor, and any other
        // method returns null.
        return Proxy.newProxyInstance(ChatModelTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> switch (m.getName()) {
            case "getRuntimePreferences" -> proxy(IStoredPreferences.class);
            case "getService" -> proxy(ISendService.class);
            case "getClientType" -> (byte) 7;
            case "getInteger" -> a[1];
            case "send" -> IDRMotor.getMotor().send((Request) a[0], (IDataModel<?>) a[1]);
            default -> null;
        });
    }

    /** The text of the next 62379 frame (other frames are skipped). */
    private static String line(DataInputStream in) throws Exception {
        while (true) {
            // A frame is 11 header bytes, then the data, then one trailing byte. The packet id
            // sits in bytes 5-6 and the data length in bytes 7-10, both big-endian.
            byte[] header = new byte[11];
            in.readFully(header);
            // For example, length bytes 00 00 00 05 give 5 data bytes.
            byte[] data = new byte[(header[7] & 0xFF) << 24 | (header[8] & 0xFF) << 16 | (header[9] & 0xFF) << 8 | header[10] & 0xFF];
            in.readFully(data);
            in.readByte();
            if (((header[5] & 0xFF) << 8 | header[6] & 0xFF) == 62379) {
                // The last data byte is left out of the text.
                return new String(data, 0, data.length - 1, StandardCharsets.UTF_8);
            }
        }
    }

    @Test
    public void linesCarryTheirChannelsPrefixAndPushesLandInTheirChannel() throws Exception {
        IDRMotor.setGameClient((IApplication) proxy(IApplication.class));
        SingletonModels.clearSingletons();
        // Port 0 lets the system pick a free port. The motor connects before accept, and the
        // frames wait in the socket until they are read.
        try (ServerSocket server = new ServerSocket(0)) {
            IDRMotor.getMotor().connect(new GameConnection("t", "", "tcp://127.0.0.1:" + server.getLocalPort()));
            ChatModel model = ChatModel.getInstance();
            ChatMember bob = new ChatMember(5, "Blue Hawks");
            // Six lines are sent but five frames are expected: the private line with no member
            // ("lost") produces none.
            model.sendMessage(ChatType.COMMON, null, "hi");
            model.sendMessage(ChatType.YELL, null, "hi");
            model.sendMessage(ChatType.GUILD, bob, "hi");
            model.sendMessage(ChatType.PRIVATE, null, "lost");
            model.sendMessage(ChatType.PRIVATE, bob, "hi");
            model.sendMessage(ChatType.COMMON, new ChatMember(-2, "Bran"), "\"Bran hi");
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // The expected prefixes are none for common, '#' for yell, and '$' plus the
                // member's name and a comma for guild. Private gets a quote plus the quoted name.
                // The common line to member -2 goes out unchanged.
                assertEquals("hi", line(in));
                assertEquals("#hi", line(in));
                assertEquals("$Blue Hawks, hi", line(in));
                assertEquals("\"\"Blue Hawks\" hi", line(in));
                assertEquals("\"Bran hi", line(in));
            }

            // A member list with one entry, id 5 named "Blue Hawks", is received before the
            // pushes.
            Request list = new Request(62944);
            list.writeInteger(1);
            list.writeBigInteger(5);
            list.writeString("Blue Hawks");
            list.writeInteger(0);
            model.receive((byte) 0, (byte) -1, 62944, list.toByteArray());
            // Each push carries the sender's id, name and text.
            int[] pushes = { 62376, 62377, 62380, 62378 };
            for (int packet : pushes) {
                Request r = new Request(packet);
                r.writeBigInteger(5);
                r.writeString("Blue Hawks");
                r.writeString("line " + packet);
                model.receive((byte) 0, (byte) -1, packet, r.toByteArray());
            }
            // 62376 and 62377 both land in the common and the yell lists, 62380 in the guild list,
            // and 62378 in member 5's private list.
            assertEquals("[line 62376, line 62377]", texts(model.getMessages(ChatType.COMMON)));
            assertEquals("[line 62376, line 62377]", texts(model.getMessages(ChatType.YELL)));
            assertEquals("[line 62380]", texts(model.getMessages(ChatType.GUILD)));
            assertEquals("[line 62378]", texts(model.getPrivateMessages(bob)));
        } finally {
            // Disconnecting and clearing the models keeps this connection and chat state out of
            // other tests.
            IDRMotor.getMotor().disconnect();
            SingletonModels.clearSingletons();
        }
    }

    private static String texts(java.util.List<ChatModel.ChatMessage> messages) {
        StringBuilder s = new StringBuilder("[");
        // A separator is added once the builder holds more than the opening bracket.
        for (ChatModel.ChatMessage m : messages) s.append(s.length() > 1 ? ", " : "").append(m.message);
        return s.append("]").toString();
    }
}
