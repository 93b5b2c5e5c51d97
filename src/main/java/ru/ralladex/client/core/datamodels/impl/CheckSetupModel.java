/*
 * Runs a connection handshake as a chain where each reply's handler sends the next request.
 * updateInternal starts the motor and sends the setup content; its reply stores m_epoh and sends
 * the version; that reply stores m_iCheck and sends the game size. A size reply while m_iCheck is
 * non-negative sends the check value, size and cell-size group, then resets m_iCheck to -1. A size
 * reply with m_iCheck negative marks the model INITIALIZED. Error code 2 restarts the first step
 * or, for the version step, skips straight to the size request.
 */
package ru.ralladex.client.core.datamodels.impl;

import ru.ralladex.client.core.IApplication;
import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.DataModelState;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Option;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.motor.SetupIni;

public class CheckSetupModel extends AbstractDataModel<CheckSetupModel.ICheckSetupModelListener> {

	private static final int PAKET_CHECK_IP = 61453;
	private static final int PAKET_CHECK_VERSION = 1797;
	public static final int PAKET_INIT_VIEW_EXT = 61459;
	private static final int PAKET_INIT_VIEW_EXT_AFTER_ERROR = 63233;

	private String m_epoh;
	private int m_iCheck;

	public CheckSetupModel() {
	}

	public String getEpoh() {
		return m_epoh;
	}

	public int getCheck() {
		return m_iCheck;
	}

	@Override
	protected boolean updateInternal() {
		IDRMotor.start(true);

		final Request request = new Request(PAKET_CHECK_IP);
		request.writeString(SetupIni.getContent());
		send(request);
		return true;
	}

	@Override
	public void receive(final byte btErrorId, final byte btRequestId, final int iPaketId, final byte[] data) {
		if (btErrorId == 0) {
			if (iPaketId == PAKET_CHECK_IP) {
				m_epoh = Response.asString(data, 0);

				final Request request = new Request(PAKET_CHECK_VERSION);
				request.writeString(SetupIni.getVersion());
				send(request);

			} else if (iPaketId == PAKET_CHECK_VERSION) {
				m_iCheck = Response.asBigInteger(data, 0);

				final Request request = new Request(PAKET_INIT_VIEW_EXT_AFTER_ERROR);
				request.writeBigInteger(IDRMotor.getApplication().getGameWidth());
				request.writeBigInteger(IDRMotor.getApplication().getGameHeight());
				send(request);

			} else if (iPaketId == PAKET_INIT_VIEW_EXT_AFTER_ERROR) {
				// The -1 reset means the next reply of this kind marks the model INITIALIZED
				// instead of sending again.
				if (m_iCheck > -1) {
					final IApplication application = IDRMotor.getApplication();
					final Request request = new Request(PAKET_INIT_VIEW_EXT);
					request.writeBigInteger(IDRMotor.getCheckValue(m_iCheck));
					request.writeBigInteger(application.getGameWidth());
					request.writeBigInteger(application.getGameHeight());
					request.writeByte(application.getCellSizeImageGroup());
					send(request);

					m_iCheck = -1;
				} else {
					changeState(DataModelState.INITIALIZED);
				}
			} else if (iPaketId == PAKET_INIT_VIEW_EXT) {
				// The reply's bytes at offsets 8 and 9 become two option values, so the reply must
				// hold at least ten bytes.
				Option.MOBILE_GROUP.setValue(data[8]);
				Option.MOBILE_MAP_SIZE.setValue(data[9]);
			}
		} else if (btErrorId == 2) {
			if (iPaketId == PAKET_CHECK_IP) {
				// Reruns the whole first step, including restarting the motor.
				updateInternal();
			} else if (iPaketId == PAKET_CHECK_VERSION) {
				// The returned string is read but not kept.
				Response.asString(data, 0);

				final Request request = new Request(PAKET_INIT_VIEW_EXT_AFTER_ERROR);
				request.writeBigInteger(IDRMotor.getApplication().getGameWidth());
				request.writeBigInteger(IDRMotor.getApplication().getGameHeight());
				send(request);
			}
		}

		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	////////////////////////////////////////////////////////
	// INTERFACE
	public static interface ICheckSetupModelListener extends IDataModelListener<CheckSetupModel> {
	}
}
