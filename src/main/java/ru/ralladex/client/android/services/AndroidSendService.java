/*
 * Sends requests so that a call made on the UI thread is not sent there directly. On that thread,
 * the request and model go into a pooled callable handed to the platform service's
 * syncExecWithResult. The callable calls send again, and that call takes the base path whenever it
 * runs off the UI thread.
 */
package ru.ralladex.client.android.services;

import java.io.IOException;
import java.util.concurrent.Callable;

import ru.ralladex.client.android.IllodemiurActivity;
import ru.ralladex.client.core.datamodels.IDataModel;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.services.IPlatformService;
import ru.ralladex.client.core.services.impl.SendService;
import ru.ralladex.client.core.utils.objpool.IPoolFactory;
import ru.ralladex.client.core.utils.objpool.IPoolable;
import ru.ralladex.client.core.utils.objpool.Pool;

public class AndroidSendService extends SendService {
	/**
	 * Pool of reusable callables, created through the factory below and given 10 as its size
	 * argument.
	 */
	private final Pool<SendCallable> sendPool = new Pool<SendCallable>(new IPoolFactory<SendCallable>() {

		@Override
		public SendCallable createObject() {
			return new SendCallable();
		}

	}, 10);

	@Override
	public byte send(Request req, IDataModel<?> model) throws IOException {
		if (Thread.currentThread().getId() == IllodemiurActivity.uiThreadId) {
			try {
				SendCallable callable = sendPool.newObject();
				callable.request = req;
				callable.model = model;

				// The platform service's result is the Byte that the nested send produced, and it
				// is returned unboxed.
				Byte resVal = IDRMotor.getApplication().getService(IPlatformService.class).syncExecWithResult(callable);

				sendPool.freeObject(callable);

				return resVal;
			} catch (IOException ioe) {
				// IOExceptions pass through unchanged; any other exception becomes an IOException
				// carrying only its localized message, without the original cause.
				throw ioe;
			} catch (Exception e) {
				throw new IOException(e.getLocalizedMessage());
			}
		} else {
			return super.send(req, model);
		}
	}


	/**
	 * Inner (non-static) class, so call invokes the enclosing service's send; both pool hooks null
	 * the fields, so a reused callable keeps no earlier request or model.
	 */
	class SendCallable implements Callable<Byte>, IPoolable {
		private Request	request;
		private IDataModel<?> model;

		@Override
		public Byte call() throws Exception {
			return send(request, model);
		}

		@Override
		public void initializeObject() {
			request = null;
			model = null;
		}

		@Override
		public void releaseObject() {
			request = null;
			model = null;
		}

	}
}
