/*
 * Android implementation of the application environment. It reports a fixed game size, the client
 * identity, two preference stores, a square screen size taken from the default display, and a cell
 * size based on that screen size. The constructor reads the display through GameActivity and
 * registers three services, so GameActivity.getInstance() must already return the activity.
 */
package ru.ralladex.client.android;

import android.view.Display;

import java.util.HashMap;
import java.util.Map;

import ru.ralladex.client.android.services.AndroidReconnectService;
import ru.ralladex.client.android.services.AndroidSendService;
import ru.ralladex.client.android.services.PlatformService;
import ru.ralladex.client.android.utils.AndroidUtils;
import ru.ralladex.client.core.IApplication;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.RuntimePreferences;
import ru.ralladex.client.core.services.IPlatformService;
import ru.ralladex.client.core.services.IReconnectService;
import ru.ralladex.client.core.services.ISendService;
import ru.ralladex.client.core.services.IService;

public class AndroidGameClient implements IApplication {

	/**
	 * Field initializers run before the constructor body, so this store also needs the
	 * GameActivity instance when the client is created.
	 */
	private IStoredPreferences m_preferences = new AndroidStoredPreferences();
	private IStoredPreferences m_runtimePreferences = new RuntimePreferences();


	private int m_screenWidthPx;
	private int m_screenHeightPx;

	private final Map<Class<? extends IService>,IService> m_mapServices = new HashMap<Class<? extends IService>,IService>();

	public AndroidGameClient() {
		@SuppressWarnings("deprecation")
		Display display = GameActivity.getInstance().getWindowManager().getDefaultDisplay();
		m_screenWidthPx = display.getWidth();
		m_screenHeightPx = display.getHeight();
		// Both dimensions take the larger side, so the size is square: an 800x480 display reports
		// 800 for both width and height.
		m_screenHeightPx = m_screenWidthPx = Math.max(m_screenWidthPx,
				m_screenHeightPx);
		registerService(IPlatformService.class, new PlatformService());
		registerService(IReconnectService.class, new AndroidReconnectService());
		registerService(ISendService.class, new AndroidSendService());
	}

	@Override
	public int getGameWidth() {

		return 640;
	}

	@Override
	public int getGameHeight() {

		return 480;
	}

	@Override
	public IStoredPreferences getPreferences() {

		return m_preferences;
	}

	@Override
	public byte getClientType() {

		return 7;
	}

	@Override
	public String getClientName() {

		return "AndroidClient";
	}

	@Override
	public int getScreenWidth() {

		return m_screenWidthPx;
	}

	@Override
	public int getScreenHeight() {

		return m_screenHeightPx;
	}

	@Override
	public IStoredPreferences getRuntimePreferences() {

		return m_runtimePreferences;
	}

	@Override
	public int getCellSizeImageGroup() {
		int res = getPreferences().getInteger("scrres", 0);
		// A stored 0 or a missing scrres key means the width decides: 800 gives 14 and 480 gives
		// 16.
		if (res==0) {
			res = 16;
			if (m_screenWidthPx>=640||m_screenWidthPx>=640)
				res = 14;
		}
		return res;
	}

	@Override
	public <T extends IService> void registerService(Class<T> clazz, T service) {
		// Each interface class is the key, so registering the same class again replaces the
		// earlier service.
		m_mapServices.put(clazz, service);

	}
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IService> T getService(Class<T> clazz) {
		// Returns null for a class that was never registered; the cast matches because
		// registerService pairs each key with an instance of that type.
		return (T) m_mapServices.get(clazz);
	}

	@Override
	public String getDeviceIdentifier() {
		return AndroidUtils.getIdentification(GameActivity.getInstance());
	}
}
