package ru.ralladex.client.android.ui;

import android.os.AsyncTask;

import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.ui.IArea;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

/**
 * Loads an area's data off the UI thread, then builds and shows the area on the UI thread. With
 * bOnlyData it only refreshes controls that already exist.
 */
public class AreaInitializer extends AsyncTask<IArea, Void, IArea>
{
	//TODO what will happen if we start several initializator in parallel?
	private boolean m_bOnlyData;
	
	public AreaInitializer(boolean bOnlyData)
	{
		this.m_bOnlyData = bOnlyData;
	}
	
	@Override
	protected IArea doInBackground(IArea... params)
	{
		IArea area = null;
		try
		{
			if( params.length > 0 )
				area = params[0];
		
			if( area != null )
			{
				area.requestData();
				// Busy-waits for data, and gives up with null, so nothing is shown, when the area
				// is canceled or the motor stops.
				while( !area.isDataReady() )
				{
					if( area.isCanceled() || !IDRMotor.getMotor().isLive() )
					{
						area = null;
						break;
					}
					//TODO replace active waiting by some checks
				}
			}
		}
		catch(Throwable th)
		{
			// ThreadDeath is rethrown; any other error is logged and the area is skipped.
			if( th instanceof ThreadDeath )
				throw (ThreadDeath)th;
			area = null;
			Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, th);
		}
		return area;
	}
	
	@Override
	protected void onPostExecute(IArea result)
	{
		if( result != null )
		{
			try
			{
				if( !m_bOnlyData )
				{
					result.initializeControls();
					result.updateControls();
					result.show();
				}
				else if( result.isControlsInitialized() )
				{
					result.updateControls();
				}
			}
			catch( Throwable e )
			{
				// On any UI failure the error is logged and the area is closed and initialized again from scratch.
				Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
				result.close();
				result.init();
			}
		}
	}
}
