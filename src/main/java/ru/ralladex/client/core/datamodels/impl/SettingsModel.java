/*
 * Singleton model for resolution and display settings. setResolution sends the game size and a
 * group code in packet 61459. A successful reply copies two bytes into the mobile options and
 * notifies listeners, and any error reply fires fail. The chat-transparency, battle-result and
 * chat-colour setters send nothing and only pass their values to listeners.
 */
package ru.ralladex.client.core.datamodels.impl;

import ru.ralladex.client.core.IApplication;
import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Option;
import ru.ralladex.client.core.motor.Request;

public class SettingsModel extends AbstractDataModel<SettingsModel.ISettingsModelListener> {
	// Это коды настроечных групп
	public static final int HIGH_RESOLUTION_GROUP = 14;
	public static final int NORMAL_RESOLUTION_GROUP = 16;

	public static SettingsModel getInstance() {
		// createInstance calls update() before returning the model; updateInternal here returns
		// false and sends nothing itself.
		return SingletonModels.getInstance(SettingsModel.class, new SingletonModels.ISingletonCallback<SettingsModel>() {
			@Override
			public SettingsModel createInstance() {
				SettingsModel model = new SettingsModel();
				model.update();
				return model;
			}
		});
	}

	@Override
	protected boolean updateInternal() {
		return false;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {
			// This is the same packet id that setResolution sends.
			if (iPaketId == 61459) {

				// Bytes 8 and 9 are read straight from the raw reply without Response, so the
				// reply must be at least 10 bytes long.
				Option.MOBILE_GROUP.setValue(data[8]);
				Option.MOBILE_MAP_SIZE.setValue(data[9]);

				fireOnResolution();
			}
		} else {
			// Any errored reply reaching this model fires fail, whatever its packet id.
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	private void fireOnResolution() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ISettingsModelListener listener : m_listeners) {
					listener.onResolutionChanged();
				}
			}
		}
	}

	/**
	 * Writes a big-integer 0, then the game width and height, then resolution as a single byte,
	 * then false. The group constants above, 14 and 16, fit in that byte.
	 */
	public void setResolution(int resolution) {
		IApplication app = IDRMotor.getApplication();
		Request request = new Request(61459);
		request.writeBigInteger(0);
		request.writeBigInteger(app.getGameWidth());
		request.writeBigInteger(app.getGameHeight());
		request.writeByte(resolution);
		request.writeBoolean(false);
		send(request);
	}

	/**
	 * Only notifies listeners; nothing is sent or stored.
	 */
	public void setChatTransprency(boolean transprency) {
		fireOnChatTransparency(transprency);
	}

	private void fireOnChatTransparency(boolean transprency) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ISettingsModelListener listener : m_listeners) {
					listener.onChatTransparencyChanged(transprency);
				}
			}
		}
	}

	/**
	 * Like the transparency setter, this just notifies listeners while holding the listener-list
	 * lock.
	 */
	public void setBattleResult(boolean result) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ISettingsModelListener listener : m_listeners) {
					listener.onShowBattleResultChanged(result);
				}
			}
		}
	}

	/**
	 * Passes the four colour values to every listener in the same order.
	 */
	public void setChatColor(int common, int personal, int scream, int gulid) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ISettingsModelListener listener : m_listeners) {
					listener.onChatColorChanged(common, personal, scream, gulid);
				}
			}
		}
	}

	public interface ISettingsModelListener extends IDataModelListener<SettingsModel> {
		public void onResolutionChanged();

		public void onChatTransparencyChanged(boolean transparency);

		public void onShowBattleResultChanged(boolean show);

		public void onChatColorChanged(int common, int personal, int scream, int gulid);
	}
}
