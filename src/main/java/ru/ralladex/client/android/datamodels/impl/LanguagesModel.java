/*
 * Collects the languages offered by the game servers listed in SetupIni, taking one server at a
 * time. updateInternal connects to the next server and sends PAKET_LIST_LANGUAGES. receive records
 * each returned language ID against that connection, requests its picture, and moves on to the
 * next server once pictures allow. The server iterator persists between calls, so each listed
 * server is tried once, and listeners hear of every server tried and whether connecting worked.
 * When no servers remain, the motor is disconnected.
 */
package ru.ralladex.client.android.datamodels.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.GameConnection;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.motor.SetupIni;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

/**
 *
 * <p>This data model provides information about existing languages in ZRPG</p>
 *
 */
public class LanguagesModel extends AbstractDataModel<LanguagesModel.ILanguagesModelListener>
{
	private static final int PAKET_LIST_LANGUAGES = 63250;
	
	/**
	 * Maps each language ID to every connection that reported it; a server listing the same ID
	 * twice is added twice.
	 */
	private Map<Integer, List<GameConnection>> m_mapLanguagesServers = new HashMap<Integer, List<GameConnection>>();
	
	private PicturesModel m_pictures;
	
	/**
	 * Created on the first update and kept afterwards, so each later update continues the walk
	 * from the next unvisited server.
	 */
	private Iterator<GameConnection> m_serversIter;
	
	/**
	 * 
	 * Creates object of the class
	 * 
	 * @param pictures		Pictures data model to get pictures of languages
	 */
	public LanguagesModel(PicturesModel pictures)
	{
		super();
		
		m_pictures = pictures;
		if(m_pictures != null)
		{
			// When the requested pictures arrive, the next server is tried, but only while the
			// motor still reports a connection.
			m_pictures.addDataModelListener(
				new IDataModelListener<PicturesModel>()
				{
					public void onUpdateFinish(PicturesModel model)
					{
						if(IDRMotor.getMotor().getConnection() != null)
						{
							updateInternal();
						}
					}
					
					public void onFail(Throwable ex)
					{
					}
				}
			);
		}
	}
	
	/**
	 * 
	 * @return List of ZeROnica languages IDs
	 */
	public List<Integer> getLanguages()
	{
		return new ArrayList<Integer>(m_mapLanguagesServers.keySet());
	}
	
	/**
	 * 
	 * @param iLanguage		ID of language to get connection for
	 * @return				list of connections for given language
	 */
	public List<GameConnection> getLanguageConnections(Integer iLanguage)
	{
		List<GameConnection> connections = m_mapLanguagesServers.get(iLanguage);
		
		// Read-only view of the live list, or null for a language that no server reported.
		return ((connections != null) ? Collections.unmodifiableList(connections) : null);
	}
	
	@Override
	protected boolean updateInternal()
	{
		boolean bResult = false;
		
		GameConnection connection = IDRMotor.getMotor().getConnection();
		if(connection != null)
		{
			// The server from the previous step is still the motor's connection here, and it is
			// reported with success true before the next one is taken.
			fireOnGameServerRequested(connection, true);
		}
		
		if(m_serversIter == null)
		{
			m_serversIter = SetupIni.getGameConnections().iterator();
		}
		
		if(m_serversIter.hasNext())
		{
			connection = m_serversIter.next();
		}
		else
		{
			connection = null;
		}
		
		if(connection != null)
		{
			try
			{
				IDRMotor.getMotor().connect(connection);
				
				Request request = new Request(PAKET_LIST_LANGUAGES);
				send(request);
				
				bResult = true;
			}
			catch(IOException e)
			{
				Logger.log(LoggerCategories.GAME, LogLevel.WARNING, e);
				
				// On a failed connect, the pictures model is updated, the server is reported as
				// failed and the next one is tried by recursion. Each failure consumes one
				// iterator entry, so the recursion ends when the list runs out.
				if(m_pictures != null)	m_pictures.update();
				
				fireOnGameServerRequested(connection, false);
				bResult = updateInternal();
			}
		}
		else
		{
			// With no servers left, the walk is over, the connection is dropped and false is
			// returned.
			IDRMotor.getMotor().disconnect();
		}
		
		return bResult;
	}

	@Override
	public void receive(byte btErrorID, byte btBotID, int iPaketID,
					byte[] baData)
	{
		if(iPaketID == PAKET_LIST_LANGUAGES)
		{
			// A nonzero error skips parsing, but the code below still advances to the next server.
			if(btErrorID == 0)
			{
				GameConnection connection = IDRMotor.getMotor().getConnection();
				
				Response response = new Response(baData);
				
				while(response.hasBytes())
				{
					// Each integer is a language ID and also serves as the picture ID requested
					// for that language.
					int picture = response.readInteger();
					addLanguage(Integer.valueOf(picture), connection);
					
					if(m_pictures != null)
					{
						m_pictures.request(picture);
					}
				}
			}
			
			if(m_pictures == null)
			{
				updateInternal();
			}
			else
			{
				// Sends the queued picture requests. If the pictures model already reports its
				// data ready, the next server is tried at once; otherwise the listener added in
				// the constructor does so on onUpdateFinish.
				m_pictures.update();
				if(m_pictures.isDataReady())
				{
					updateInternal();
				}
			}
		}
		
		super.receive(btErrorID, btBotID, iPaketID, baData);
	}
	
	
	private void addLanguage(Integer picture, GameConnection connection)
	{
		List<GameConnection> connections = m_mapLanguagesServers.get(picture);
		if(connections == null)
		{
			connections = new ArrayList<GameConnection>();
			
			m_mapLanguagesServers.put(picture, connections);
		}
		
		connections.add(connection);
	}
	
	private void fireOnGameServerRequested(GameConnection connection, boolean bSuccess)
	{
		if(!m_listeners.isEmpty())
		{
			synchronized(m_listeners)
			{
				// Listeners are notified while the lock on the listener list is held.
				for(ILanguagesModelListener listener : m_listeners)
				{
					listener.onGameServerRequested(connection, bSuccess);
				}
			}
		}
	}
	
	/**
	 * 
	 * 
	 * <p>Also contains event's of switching over game servers</p> 
	 *
	 */
	public static interface ILanguagesModelListener extends IDataModelListener<LanguagesModel>
	{
		/**
		 * 
		 * @param connection		The server using for requests
		 * @param success			<code>true</code> when server is operable(functioning, 
		 * 							responds, etc)
		 * 							or <code>false</code> - otherwise
		 */
		public void onGameServerRequested(GameConnection connection, boolean success);
	}
}
