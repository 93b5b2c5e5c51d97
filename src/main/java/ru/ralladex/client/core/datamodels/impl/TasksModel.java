/*
 * Loads a building's quests through ListModel. The list reply adds quests to m_list. The
 * description reply fills the detail properties of one known quest and notifies listeners.
 * needUpdated reports a quest as lacking details while its DESCRIPTION property is null, which the
 * description reply sets.
 */
package ru.ralladex.client.core.datamodels.impl;

import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Response;

public class TasksModel extends ListModel {

	private static final int PAKET_QUESTS_LIST = 41256;
	private static final int PAKET_QUEST_DESCRIPTION = 41232;

	public TasksModel(BuildingModel model) {
		super(model);
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {

			Response response = new Response(data);

			if (iPaketId == PAKET_QUESTS_LIST) {
				// The reply starts with a count, followed by each quest's id, type, name and time
				// in that order.
				int count = response.readInteger();

				while (count-- > 0) {
					// The quest starts with a null name that setName replaces below, and -1 as its
					// third constructor argument.
					ObjectData task = new ObjectData(null, response.readBigInteger(), -1);
					task.setProperty(ObjectProperty.TYPE, response.readInteger());
					task.setName(response.readString());
					task.setProperty(ObjectProperty.TIME, response.readBigInteger());

					m_list.put(task.getId(), task);
				}
			} else if (iPaketId == PAKET_QUEST_DESCRIPTION) {
				// The fields must be read in this fixed order. A description for an id not in
				// m_list is ignored and the rest of its bytes are left unread.
				int id = response.readBigInteger();
				ObjectData task = m_list.get(id);
				if (task != null) {
					task.setProperty(ObjectProperty.AIM, response.readString());
					task.setProperty(ObjectProperty.DESCRIPTION, response.readString());
					task.setProperty(ObjectProperty.PAYMENT, response.readBigInteger());
					task.setProperty(ObjectProperty.GUILDS_PONTS, response.readBigInteger());
					task.setProperty(ObjectProperty.AWARD_EXPA, response.readBigInteger());
					task.setProperty(ObjectProperty.AWARD_REPUTATION, response.readBigInteger());
					task.setProperty(ObjectProperty.AWARD_MONEY, response.readBigInteger());
					task.setProperty(ObjectProperty.AWARD_GUILD_POINTS, response.readBigInteger());
					task.setProperty(ObjectProperty.AWARD_ITEM_PICTURE, response.readInteger());
					task.setProperty(ObjectProperty.AWARD_ITEM_NAME, response.readString());
					task.setProperty(ObjectProperty.AWARD_ITEM_NUMBER, response.readBigInteger());

					// Listeners are told only after every detail property has been set.
					fireOnUpdated(task);
				}
			}
		} else {
			// фэйл
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	@Override
	protected int[] getListRequest() {
		// A single list request is used for quests.
		return new int[]{PAKET_QUESTS_LIST};
	}

	@Override
	protected int getDescriptionRequest() {
		return PAKET_QUEST_DESCRIPTION;
	}

	@Override
	protected boolean needUpdated(ObjectData object) {
		// A quest whose description reply has arrived, even an empty string, no longer needs
		// updating.
		return object.getProperty(ObjectProperty.DESCRIPTION) == null;
	}
}
