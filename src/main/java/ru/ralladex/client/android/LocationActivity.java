/*
 * Activity that opens a new location screen when created and restores the held location screen
 * each time it starts.
 */
package ru.ralladex.client.android;

import android.os.Bundle;

import ru.ralladex.client.android.ui.screens.LocationScreen;

public class LocationActivity extends GameActivity
{
    LocationScreen m_locationScreen = null;

    @Override
    public void onCreate( Bundle savedIns )
    {
        super.onCreate(savedIns);

        new LocationScreen().init();
    }

    public LocationScreen getLocationScreen()
    {
        return m_locationScreen;
    }

    public void setLocationScreen( LocationScreen locationScreen )
    {
        m_locationScreen = locationScreen;
    }

    @Override
    protected void onStart()
    {
        // The field is set through setLocationScreen; restore runs before super.onStart.
        if( m_locationScreen != null )
        {
            m_locationScreen.restore();
        }

        super.onStart();
    }
}
