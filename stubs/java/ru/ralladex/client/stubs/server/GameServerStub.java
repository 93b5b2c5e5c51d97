// Stand-in for the game's server (the real one is not rebuilt): speaks the client's protocol on
// 127.0.0.1, one thread a connection, and answers from the world in stubs/world.txt, which it keeps
// in memory while it runs. Start it in-process with start(...) or as a program:
//   java ... ru.ralladex.client.stubs.server.GameServerStub [world file] [port ...]
// (defaults: stubs/world.txt and the ports of src/main/resources/setup.ini).
package ru.ralladex.client.stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServerStub
{
	public static final String WORLD = "stubs/world.txt";
	public static final String SETUP_INI = "src/main/resources/setup.ini";

	private final World m_world;
	private final List<ServerSocket> m_servers = new ArrayList<>();
	private final Set<Socket> m_sockets = ConcurrentHashMap.newKeySet();
	/** The code of the last captcha picture sent. */
	volatile String m_captcha;
	/** The connections open now. */
	final Set<Session> m_sessions = ConcurrentHashMap.newKeySet();
	/** The pictures that the last picture check found missing or stale on a phone. */
	volatile String m_stalePictures;

	private GameServerStub(World world)
	{
		m_world = world;
	}

	/** Listens on 127.0.0.1 on each port (0 = a free one, see getPorts) with the world of the file. */
	public static GameServerStub start(String worldFile, int... ports) throws IOException
	{
		GameServerStub stub = new GameServerStub(new World(Path.of(worldFile)));
		try
		{
			for (int port : ports)
			{
				ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
				stub.m_servers.add(server);
				Thread thread = new Thread(() -> stub.accept(server), "server stand-in :" + server.getLocalPort());
				thread.setDaemon(true);
				thread.start();
			}
		}
		catch (IOException e)
		{
			stub.stop();
			throw e;
		}
		return stub;
	}

	/** The ports that setup.ini names (the port of every tcp://host:port entry). */
	public static int[] setupPorts(String setupIni) throws IOException
	{
		Matcher m = Pattern.compile("://[^\\s:/]+:(\\d+)").matcher(Files.readString(Path.of(setupIni), StandardCharsets.UTF_8));
		List<Integer> ports = new ArrayList<>();
		while (m.find())
		{
			ports.add(Integer.parseInt(m.group(1)));
		}
		return ports.stream().distinct().mapToInt(Integer::intValue).toArray();
	}

	public int[] getPorts()
	{
		return m_servers.stream().mapToInt(ServerSocket::getLocalPort).toArray();
	}

	/** The code that the last captcha picture shows. */
	public String getCaptcha()
	{
		return m_captcha;
	}

	/** The ids of the pictures that the last picture check found missing or stale on a phone (blank-separated). */
	public String getStalePictures()
	{
		return m_stalePictures;
	}

	/** Stops listening and drops every connection: the world's changes are gone. */
	public void stop()
	{
		for (ServerSocket server : m_servers)
		{
			try { server.close(); } catch (IOException ignored) {}
		}
		for (Socket socket : m_sockets)
		{
			try { socket.close(); } catch (IOException ignored) {}
		}
	}

	private void accept(ServerSocket server)
	{
		while (!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				m_sockets.add(socket);
				Session session = new Session(this, m_world, socket);
				m_sessions.add(session);
				Thread thread = new Thread(() ->
				{
					session.run();
					m_sessions.remove(session);
					m_sockets.remove(socket);
					try { socket.close(); } catch (IOException ignored) {}
				}, "server stand-in session");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		String world = args.length > 0 ? args[0] : WORLD;
		int[] ports = new int[Math.max(0, args.length - 1)];
		for (int i = 0; i < ports.length; i++)
		{
			ports[i] = Integer.parseInt(args[i + 1]);
		}
		GameServerStub stub = start(world, ports.length > 0 ? ports : setupPorts(SETUP_INI));
		System.out.println("server stand-in listening on 127.0.0.1 ports " + Arrays.toString(stub.getPorts()));
		Thread.currentThread().join();
	}
}
