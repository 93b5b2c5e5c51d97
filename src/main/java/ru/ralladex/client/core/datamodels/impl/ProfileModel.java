package ru.ralladex.client.core.datamodels.impl;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.motor.Option;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

/**
 * Singleton holding the option profile. Loading and saving are explicit calls, since
 * updateInternal fetches nothing.
 */
public class ProfileModel extends AbstractDataModel<ProfileModel.IProfileModelListener> {

	private static final int OPTIONS_LENGTH = 25;
	private static final int PROFILE_VERSION = 2;

	/** ID пакета, отвечающего за установку параметров */
	private static final int PAKET_SET_OPTIONS = 62608;

	/** ID пакета, отвечающего за профиль. Для загрузки */
	private static final int PAKET_GET_WEB_PROFILE = 62928;

	/** ID пакета, отвечающего за профиль. Для выгрузки */
	private static final int PAKET_SET_WEB_PROFILE = 62929;

	public static ProfileModel getInstance() {
		return SingletonModels.getInstance(ProfileModel.class, new SingletonModels.ISingletonCallback<ProfileModel>() {
			@Override
			public ProfileModel createInstance() {
				return new ProfileModel();
			}
		});
	}

	private ProfileModel() {
		// do nothing - singleton mode
	}

	@Override
	protected boolean updateInternal() {
		// не нужно инициализировать модель
		return false;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {
			if (iPaketId == PAKET_GET_WEB_PROFILE) {
				// These two options keep their values from before the load, so the stored profile
				// never overrides them.
				byte mobilegroup = Option.MOBILE_GROUP.getValue();
				byte mobilemapsize = Option.MOBILE_MAP_SIZE.getValue();

				// Payloads shorter than OPTIONS_LENGTH are raw option bytes, one per option index
				// starting at 0.
				if (data.length < OPTIONS_LENGTH) { // старый вариант
					loadOptionsV1(data);
				} else {
					loadOptionsV2(data);
				}

				Option.MOBILE_GROUP.setValue(mobilegroup);
				Option.MOBILE_MAP_SIZE.setValue(mobilemapsize);

				// The merged options are pushed to the server as the active set before listeners
				// hear of the load.
				sendOptions();

				fireOnProfileLoaded();
			} else if (iPaketId == PAKET_SET_WEB_PROFILE) {
				// нужно отправить на сервер опции как основные
				sendOptions();
				fireOnProfileSaved();
			} else if (iPaketId == PAKET_SET_OPTIONS) {
				fireOnOptionsSended();
			}
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	private void loadOptionsV1(byte[] data) {
		for (int index = 0; index < data.length; index++) {
			Option.getOption(index).setValue(data[index]);
		}
	}

	private void loadOptionsV2(byte[] data) {
		Response response = new Response(data);

		int version = 0;
		// A leading 0 marks the versioned header written by saveProfile: 0, version, option count.
		// Without it the first value is already the count and version stays 0.
		int optLength = response.readBigInteger();
		if (optLength == 0) {
			version = response.readBigInteger();
			optLength = response.readBigInteger();
		}

		if (version == 0) // раньше было без версии, так что старый вариант
							// грузим по-старому
		{
			// Unversioned profiles are read only with 22, 23 or 25 options. Any other count reads
			// no option bytes.
			if (optLength == 22 || optLength == 23) {
				for (int jj = 0; jj < optLength; jj++) {
					byte value = response.readByte();
					if (jj < 17) {
						Option.getOption(jj).setValue(value);
					}
				}
			} else if (optLength == OPTIONS_LENGTH) {
				for (int jj = 0; jj < optLength; jj++) {
					byte value = response.readByte();
					Option.getOption(jj).setValue(value);
				}
			}
		} else {
			boolean isCommonBlockChatAppeared = false;
			for (int jj = 0; jj < OPTIONS_LENGTH; jj++) {
				// в профилях старых версий опция общего блока чата стоит
				// не на своем месте, поэтому здесь ее пропускаем
				if (version < PROFILE_VERSION && jj == Option.COMMON_BLOCK_CHAT.getOption()) {
					isCommonBlockChatAppeared = true;
				} else {
					byte value = response.readByte();
					Option.getOption(jj).setValue(value);
				}
			}

			// если подгрузили старый вариант, то вытаскиваем лишнюю опцию
			// как пакет прочитали, так и подкорректировали
			if (isCommonBlockChatAppeared) {
				response.readByte();
			}
		}

		// нужно еще прочитать доп данные
		response.readBigInteger();
	}

	public void loadProfile() {
		Request request = new Request(PAKET_GET_WEB_PROFILE);
		send(request);
	}

	public void saveProfile() {
		Request request = new Request(PAKET_SET_WEB_PROFILE);

		// формат пакета такой
		// - заголовок
		// -- 0 как признак профиля с версией
		// -- версия профиля
		// -- длина пакета опций
		// - список опций
		// -- значения опций
		// - внешние данные
		// -- длина пакета данных
		// -- данные

		// признак профиля с версией
		request.writeBigInteger(0);
		// текущая версия профиля
		request.writeBigInteger(PROFILE_VERSION);
		// длина пакета опций
		request.writeBigInteger(OPTIONS_LENGTH);
		// список опций
		for (int index = 0; index < OPTIONS_LENGTH; index++) {
			request.writeByte(Option.getOption(index).getValue());
		}
		// дополнительных данных для опций нет
		byte numbers[] = new byte[0];

		request.writeBigInteger(numbers.length - 1);
		for (int index = 1; index < numbers.length; index++) {
			request.writeByte(numbers[index]);
		}

		send(request);
	}

	public void sendOptions() {
		Request request = new Request(PAKET_SET_OPTIONS);

		// Options are sent as a bare list of OPTIONS_LENGTH bytes, with no header.
		for (int i = 0; i < OPTIONS_LENGTH; i++) {
			request.writeByte(Option.getOption(i).getValue());
		}

		send(request);
	}

	private void fireOnProfileLoaded() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IProfileModelListener listener : m_listeners) {
					listener.onProfileLoaded();
				}
			}
		}
	}

	private void fireOnProfileSaved() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IProfileModelListener listener : m_listeners) {
					listener.onProfileSaved();
				}
			}
		}
	}

	private void fireOnOptionsSended() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IProfileModelListener listener : m_listeners) {
					listener.onOptionsSended();
				}
			}
		}
	}

	public interface IProfileModelListener extends IDataModelListener<ProfileModel> {
		void onProfileLoaded();

		void onProfileSaved();

		void onOptionsSended();
	}
}
