/*
 * Requests an area's data on a dedicated thread, then spins without sleeping until the data is
 * ready, the area is canceled or the motor stops. Once the data is ready, it initializes the
 * controls, updates them and shows the area, in that order. Other failures close, reinitialize and
 * log the area.
 */
package ru.ralladex.client.core.ui;

import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

/**
 * Request area data in a separate thread
 */
public class InitAreaThread extends Thread
{
	/**
	 * Initiates thread
	 * @param area area to request data for
	 */
	public InitAreaThread(IArea area)
	{
		super(InitAreaThread.class.getSimpleName()+"-"+ area.getClass().getSimpleName());
		m_area = area;
	}
	
	/**
	 * Thread area
	 */
	private IArea m_area;

	@Override
	public void run()
	{
		try
		{
			m_area.requestData();
			do 
			{
				if(m_area.isDataReady())
				{
					m_area.initializeControls();
					m_area.updateControls();
					m_area.show();
					break;
				}
			}
			while(!m_area.isCanceled() && IDRMotor.getMotor().isLive());
		}
		catch (Throwable th) 
		{
			// ThreadDeath is rethrown so that stopping the thread still ends it.
			if (th instanceof ThreadDeath) 
			{
				throw (ThreadDeath)th;
			}	
			m_area.close();
			m_area.init();
			Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, th);
		}
	}
}
