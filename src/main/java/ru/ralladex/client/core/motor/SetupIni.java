/*
 * Loads the /setup.ini classpath resource once, on the first call to any public getter, and keeps
 * its full text, a version string and a list of game connections. A state machine reads the file
 * one character at a time. It takes a version token and a server count, then a name, an
 * unavailable message and a network token for each server. Every remaining character goes into the
 * checksum section. If the resource is absent, the content and version stay null and the
 * connection list stays empty.
 */
package ru.ralladex.client.core.motor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ralladex.client.core.IllodemiurException;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class SetupIni
{
	/**
	 * Volatile so that double-checked locking publishes the instance only after its fields are
	 * filled.
	 */
	private static volatile SetupIni s_instance;

	private String m_content;
	private String m_version;

	/**
	 * Starts as an empty list, so getGameConnections never returns null, even when the resource is
	 * missing or reading fails.
	 */
	private List<GameConnection> m_connections = Collections.emptyList();

	private void readSetupIni() throws IllodemiurException
	{
		InputStream stream = SetupIni.class.getResourceAsStream("/setup.ini");
		
		if (stream != null)
		{
			try
			{
				Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				
				try
				{
					ParsingState state = ParsingState.VERSION;
		
					StringBuilder content = new StringBuilder();
					StringBuilder buffer = new StringBuilder();
		
					boolean isDone = false;
					boolean bInQuote = false;
		
					int serversNum = 0;
		
					String serverName = null;
					String serverUnavailableMessage = null;
					
					List<GameConnection> connections = new ArrayList<GameConnection>();
					
					do
					{
						int ch = reader.read();
						
						if ((isDone = ch == -1))
						{
							break;
						}
						content.append((char) ch);
						
						switch (state)
						{
							case VERSION:
							{
								// A version token ends at the first whitespace that follows some
								// text.
								if ((Character.isWhitespace(ch)) && (buffer.length() > 0))
								{
									m_version = buffer.toString();
									buffer.delete(0, buffer.length());
									state = state.next();
								}
								else
								{
									buffer.append((char) ch);
								}
								break;
							}
							case NUMBER_OF_SERVERS:
							{
								if ((Character.isWhitespace(ch)) && (buffer.length() > 0))
								{
									try
									{
										// An unparsable count leaves serversNum at 0, and one
										// server is still read below.
										serversNum = Integer.parseInt(buffer.toString());
									}
									catch (NumberFormatException ignored)
									{
										// ignored exception
									}
									buffer.delete(0, buffer.length());
									state = state.next();
								}
								else
								{
									buffer.append((char) ch);
								}
								break;
							}
							case SERVER_NAME:
							case SERVER_UNAVAILABLE:
							{
								// A name or message ends at whitespace outside double quotes, so a
								// quoted value can hold spaces; the quote characters only toggle
								// that mode and are not kept. Both states share this code, and
								// serverName being null decides which field the token fills.
								if ((Character.isWhitespace(ch)) && (!bInQuote))
								{
									if (serverName == null)
									{
										serverName = buffer.toString();
									}
									else
									{
										serverUnavailableMessage = buffer.toString();
									}
									buffer.delete(0, buffer.length());
									state = state.next();
								}
								else if (ch == '"')
								{
									bInQuote = !bInQuote;
								}
								else
								{
									buffer.append((char) ch);
								}
								break;
							}
							case SERVER_NETWORK:
							{
								if ((Character.isWhitespace(ch)) && (buffer.length() > 0))
								{
									connections.add(new GameConnection(serverName, serverUnavailableMessage, buffer.toString()));
									
									serverName = null;
									serverUnavailableMessage = null;
									
									// With a count of 2, the first server leaves 1 and loops back
									// to SERVER_NAME; the second leaves 0 and moves on to CRC.
									if (--serversNum > 0)
									{
										state = ParsingState.SERVER_NAME;
									}
									else
									{
										state = state.next();
									}
									buffer.delete(0, buffer.length());
								}
								else
								{
									buffer.append((char) ch);
								}
								break;
							}
							case CRC:
							{
								// Everything after the last server's network token collects here
								// until end of stream.
								buffer.append((char) ch);
								if (stream.available() == 0)
								{}
								break;
							}
						}
					}
					while (!isDone);
					
					// These are assigned only once the whole stream has been read. An IOException
					// leaves them at their defaults, while the version may already be set.
					m_content = content.toString();
					m_connections = Collections.unmodifiableList(connections);
				}
				finally
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static final SetupIni getInstance()
	{
		if (s_instance == null)
		{
			synchronized (SetupIni.class)
			{
				if (s_instance == null)
				{
					// Assigned after parsing, and a failed parse still leaves an instance with
					// default fields and is not retried.
					SetupIni instance = new SetupIni();
					
					try
					{
						instance.readSetupIni();
					}
					catch (IllodemiurException e)
					{
						Logger.log(LoggerCategories.GAME, LogLevel.ERROR, e);
					}
					s_instance = instance;
				}
			}
		}
		return s_instance;
	}

	public static String getContent()
	{
		return getInstance().m_content;
	}

	public static String getVersion()
	{
		return getInstance().m_version;
	}

	public static List<GameConnection> getGameConnections()
	{
		return getInstance().m_connections;
	}

	private static enum ParsingState
	{
		// read version
		VERSION,
		// read number of server connections
		NUMBER_OF_SERVERS,
		// read server name
		SERVER_NAME,
		// read server state message
		SERVER_UNAVAILABLE,
		// read server network
		SERVER_NETWORK,
		// read file CRC
		CRC;

		public ParsingState next()
		{
			// Wraps from CRC back to VERSION, though the parser never advances out of CRC.
			return values()[(ordinal() + 1) % values().length];
		}
	}
}
