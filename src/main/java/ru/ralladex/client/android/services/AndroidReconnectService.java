/*
 * Wraps the base reconnect so the active screen, if any, stays locked while it runs. After a
 * nonzero result, a location screen is refreshed with its current location and a battle screen is
 * updated, and both report 2.
 */
package ru.ralladex.client.android.services;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.ui.screens.BattleScreen;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.core.motor.GameConnection;
import ru.ralladex.client.core.services.impl.ReconnectService;

public class AndroidReconnectService extends ReconnectService {

	@Override
	public int reconnect(GameConnection connection) {
		Screen screen = GameActivity.getInstance().getActiveScreen();
		// The active screen, if any, stays locked while the base reconnect runs.
		if (null != screen) {
			screen.lock();
		}
		int stat = super.reconnect(connection);
		if (null != screen) {
			screen.unlock();
		}
		// Example: base returns 1 while a LocationScreen is active, so the location is refreshed
		// and 2 is returned; on any other screen, or with no screen, the base status is returned
		// unchanged.
		if (stat != 0) {
			if (null != screen && screen instanceof LocationScreen) {
				((LocationScreen) screen).updateCurrentLocation();
				stat = 2;
			} else if (null != screen && screen instanceof BattleScreen) {
				((BattleScreen) screen).update();
				stat = 2;
			}
		}
		return stat;
	}

}
