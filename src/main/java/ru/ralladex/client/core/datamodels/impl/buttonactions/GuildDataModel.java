/*
 * Client-side cache of the player's guild: request methods send packets to the server, and receive
 * parses each reply by packet id into ObjectData for the guild itself, its member list and the
 * list of other guilds, then notifies registered listeners. updateInternal asks for guild info and
 * members only while no guild info is cached, and the two replies may arrive in either order.
 * onDataChanged fires only once both m_data and m_members exist. The tax reply reads
 * m_changedTaxes, so it depends on a prior setTax call. setTax and setNameAndSign compare against
 * m_data, so guild info must be loaded before they are called.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class GuildDataModel extends AbstractDataModel<GuildDataModel.IGuildDataModelListener> {

	/**
	 * These packet ids serve both as request ids for send and as the keys receive switches on to
	 * decode replies.
	 */
	private static final int PAKET_GUILD_INFO = 1360;
	private static final int PAKET_HISTORY = 1361;
	private static final int PAKET_SET_GUILD_TAXES = 1362;
	public static final int PAKET_DISBAND_GUILD = 1363;
	private static final int PAKET_FIRE_MEMBERS = 1364;
	private static final int PAKET_MAKE_PEACE = 1365;
	private static final int PAKET_DECLARE_WAR = 1366;
	private static final int PAKET_POTENTIAL_MEMBERS = 1368;
	private static final int PAKET_INVITE_MEMBERS = 1369;
	private static final int PAKET_CHANGE_GUILD_TITLE_AND_SIGN = 1371;
	public static final int PAKET_LEAVE_GUILD = 1372;
	private static final int PAKET_GUILD_MEMBERS = 41252;

	/**
	 * The list order defines the indices shared by m_taxesCode and setTax's taxes array: 0 money,
	 * 1 components, 2 ore, 3 wood, 4 EXPA.
	 */
	private static final List<ObjectProperty<Integer>> TAXES = Arrays.asList(ObjectProperty.MONEY_TAX,
			ObjectProperty.COMPONENTS_TAX, ObjectProperty.ORE_TAX, ObjectProperty.WOOD_TAX, ObjectProperty.EXPA);

	/**
	 * Stays null until the guild-info reply arrives; updateInternal treats null as "not loaded",
	 * and nothing in this class sets it back to null.
	 */
	private ObjectData m_data = null;
	private List<ObjectData> m_members = null;
	private List<ObjectData> m_guilds = null;

	private boolean m_isMaster = false;
	private byte m_permissions = 0;

	/**
	 * Holds one code byte per TAXES index, read from the guild-info reply; setTax sends this code
	 * rather than the index to say which tax changes.
	 */
	private int[] m_taxesCode = { 0, 0, 0, 0, 0 };
	/**
	 * Holds the array from the last setTax call, so the tax reply can apply those values after the
	 * server confirms.
	 */
	private int[] m_changedTaxes = null;

	@Override
	protected boolean updateInternal() {
		// Returns true only on the call that issued the two requests; later calls send nothing
		// because m_data is then set.
		boolean needUpdate = false;
		if (m_data == null) {
			Request getGuildInfo = new Request(PAKET_GUILD_INFO);
			send(getGuildInfo);
			Request getGuildMembers = new Request(PAKET_GUILD_MEMBERS);
			send(getGuildMembers);
			needUpdate = true;
		}
		return needUpdate;
	}

	@Override
	public void receive(byte errorId, byte channelId, int paketId, byte[] message) {
		// Response reads the body in sequence, so every case below must read fields in exactly the
		// order the server writes them.
		Response response = new Response(message);

		// A non-zero errorId reports failure to listeners and skips decoding, but control still
		// reaches super.receive at the end.
		switch (errorId) {
		default:
			fireOnFail(null);
			break;
		case 0: {
			switch (paketId) {
			case PAKET_GUILD_INFO: {
				m_data = new ObjectData(-1, response.readString(), response.readInteger());
				m_isMaster = response.readBoolean();
				m_data.setProperty(ObjectProperty.LEVEL, Integer.valueOf(response.readByte()));

				m_data.setProperty(ObjectProperty.PLAYERS, Byte.valueOf(response.readByte()));
				m_data.setProperty(ObjectProperty.MAX_PLAYERS, Byte.valueOf(response.readByte()));
				m_data.setProperty(ObjectProperty.GUILD_CASTLES_NUMBER, Byte.valueOf(response.readByte()));
				m_data.setProperty(ObjectProperty.GUILD_RATING, Integer.valueOf(response.readBigInteger()));

				// Each of the four resources is read as a code byte, an amount and a tax byte;
				// EXPA gets a code and an amount but no tax byte.
				m_taxesCode[0] = response.readByte();
				m_data.setProperty(ObjectProperty.MONEY, Integer.valueOf(response.readBigInteger()));
				m_data.setProperty(ObjectProperty.MONEY_TAX, Integer.valueOf(response.readByte()));

				m_taxesCode[1] = response.readByte();
				m_data.setProperty(ObjectProperty.COMPONENTS, Integer.valueOf(response.readBigInteger()));
				m_data.setProperty(ObjectProperty.COMPONENTS_TAX, Integer.valueOf(response.readByte()));

				m_taxesCode[2] = response.readByte();
				m_data.setProperty(ObjectProperty.ORE, Integer.valueOf(response.readBigInteger()));
				m_data.setProperty(ObjectProperty.ORE_TAX, Integer.valueOf(response.readByte()));

				m_taxesCode[3] = response.readByte();
				m_data.setProperty(ObjectProperty.WOOD, Integer.valueOf(response.readBigInteger()));
				m_data.setProperty(ObjectProperty.WOOD_TAX, Integer.valueOf(response.readByte()));

				m_taxesCode[4] = response.readByte();
				m_data.setProperty(ObjectProperty.EXPA, Integer.valueOf(response.readBigInteger()));

				// skip the embedded player list
				int count = m_data.getProperty(ObjectProperty.PLAYERS) & 0xFF;
				// PLAYERS is stored as a Byte, so it is masked with 0xFF: a stored -56 counts as
				// 200. Each entry's four fields are read and discarded only to reach the data
				// after the list.
				for (int i = 0; i < count; i++) {
					response.readBigInteger();
					response.readString();
					response.readBoolean();
					response.readByte();
				}

				// This string is read and discarded to keep the reader aligned.
				response.readString();

				// The guild list is rebuilt on every guild-info reply; TYPE is 1 or 0 from a
				// boolean, and the peace and war replies flip it.
				m_guilds = new ArrayList<>();
				count = response.readBigInteger();
				for (int i = 0; i < count; i++) {
					ObjectData guild = new ObjectData(response.readBigInteger(), response.readString(),
							response.readInteger());
					guild.setProperty(ObjectProperty.TYPE, Integer.valueOf(response.readBoolean() ? 1 : 0));
					m_guilds.add(guild);
				}

				m_permissions = response.readByte();

				// Whichever of the info and member replies arrives second triggers onDataChanged,
				// because each reply checks for the other's data.
				if (m_members != null) {
					fireOnDataChanged();
				}
				break;
			}
			case PAKET_DISBAND_GUILD:
			case PAKET_LEAVE_GUILD: {
				// these replies are not passed on to the base model
				return;
			}
			case PAKET_HISTORY: {
				// The body holds time and message string pairs until no bytes remain; each pair
				// becomes one "time message" line.
				List<String> history = new ArrayList<>();
				while (response.hasBytes()) {
					String time = response.readString();
					String message1 = response.readString();
					history.add(time + " " + message1);
				}
				fireOnHistory(history);
				break;
			}
			case PAKET_SET_GUILD_TAXES: {
				// The reply body is not read. The values from the last setTax are applied,
				// skipping -1 entries and index 4, which has no cached tax property.
				for (int i = 0; i < 4; i++) {
					if (m_changedTaxes[i] != -1) {
						m_data.setProperty(TAXES.get(i), Integer.valueOf(m_changedTaxes[i]));
					}
				}
				fireOnTaxesChanged();
				break;
			}
			case PAKET_CHANGE_GUILD_TITLE_AND_SIGN: {
				// An empty name means the name is unchanged, matching setNameAndSign, which sends
				// "" in that case. A picture id is present only if it was changed.
				String name = response.readString();
				if (name.length() > 0) {
					m_data.setName(name);
				}
				if (response.hasBytes()) {
					m_data.setPictureId(response.readInteger());
				}
				fireOnNameSignChanged();
				break;
			}
			case PAKET_MAKE_PEACE:
			case PAKET_DECLARE_WAR: {
				// Both replies flip TYPE between 0 and 1 on every cached guild with the returned
				// id, whichever packet was received.
				int id = response.readBigInteger();
				for (ObjectData guild : m_guilds) {
					if (guild != null && guild.getId() == id) {
						guild.setProperty(ObjectProperty.TYPE,
								Integer.valueOf((guild.getProperty(ObjectProperty.TYPE).intValue() == 1 ? 0 : 1)));
					}
				}
				fireOnGuildsChanged();
				break;
			}
			case PAKET_POTENTIAL_MEMBERS: {
				// Potential members arrive as id and name pairs until the body is exhausted; the
				// third ObjectData argument is fixed at 0.
				List<ObjectData> characters = new ArrayList<>();
				while (response.hasBytes()) {
					int objectId = response.readBigInteger();
					String charName = response.readString();
					ObjectData character = new ObjectData(objectId, charName, 0);
					characters.add(character);
				}
				fireOnPotentialMembers(characters);
				break;
			}
			case PAKET_INVITE_MEMBERS: {
				fireSuccess(null);
				break;
			}
			case PAKET_FIRE_MEMBERS: {
				int count = response.readInteger();
				for (int i = 0; i < count; i++) {
					Integer id = response.readBigInteger();
					// The break removes only the first member with a matching id.
					for (int j = 0; j < m_members.size(); j++) {
						ObjectData character = m_members.get(j);
						if (character != null && character.getId() == id.intValue()) {
							m_members.remove(j);
							break;
						}
					}
				}
				// A string is skipped, then PLAYERS drops by count even if an id was not found
				// locally. For example, 10 players and 1 fired gives 9.
				response.readString();
				m_data.setProperty(ObjectProperty.PLAYERS,
						Byte.valueOf((byte) (m_data.getProperty(ObjectProperty.PLAYERS).byteValue() - count)));
				m_data.setProperty(ObjectProperty.GUILD_RATING, Integer.valueOf(response.readBigInteger()));
				fireOnDataChanged();
				break;
			}
			case PAKET_GUILD_MEMBERS: {
				m_members = new ArrayList<>();
				// The member list is replaced, not merged; each member's fields are read as id,
				// name, integer, level, aim, kill count and a boolean stored as TYPE 1 or 0.
				int count = response.readByte();
				for (int i = 0; i < count; i++) {
					Integer memberId = response.readBigInteger();
					String memberName = response.readString();
					ObjectData memberData = new ObjectData(memberId, memberName, response.readInteger());
					memberData.setProperty(ObjectProperty.LEVEL, Integer.valueOf(response.readInteger()));
					memberData.setProperty(ObjectProperty.AIM, response.readString());
					memberData.setProperty(ObjectProperty.GUILD_KILL_NUMBER, Integer.valueOf(response.readByte()));
					memberData.setProperty(ObjectProperty.TYPE, Integer.valueOf(response.readBoolean() ? 1 : 0));
					m_members.add(memberData);
				}
				if (m_data != null) {
					fireOnDataChanged();
				}
				break;
			}
			}
		}
		}
		// Every reply except disband and leave, including failures, is passed to the base model
		// after local handling.
		super.receive(errorId, channelId, paketId, message);
	}

	/**
	 * Each fire helper skips locking when there are no listeners, then calls every listener while
	 * holding the m_listeners monitor.
	 */
	private void fireOnHistory(List<String> history) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IGuildDataModelListener listener : m_listeners) {
					listener.onHistory(history);
				}
			}
		}
	}

	private void fireOnGuildsChanged() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IGuildDataModelListener listener : m_listeners) {
					listener.onGuildsChanged();
				}
			}
		}
	}

	private void fireOnPotentialMembers(List<ObjectData> characters) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IGuildDataModelListener listener : m_listeners) {
					listener.onPotentialMembers(characters);
				}
			}
		}
	}

	private void fireOnNameSignChanged() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IGuildDataModelListener listener : m_listeners) {
					listener.onNameSignChange();
				}
			}
		}
	}

	private void fireOnTaxesChanged() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IGuildDataModelListener listener : m_listeners) {
					listener.onTaxesChanged();
				}
			}
		}
	}

	private void fireSuccess(String text) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IGuildDataModelListener listener : m_listeners) {
					listener.onSuccess(text);
				}
			}
		}
	}

	private void fireOnDataChanged() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IGuildDataModelListener listener : m_listeners) {
					listener.onDataChanged();
				}
			}
		}
	}

	/**
	 * Has one callback per kind of reply decoded in receive, plus onSuccess for the invite reply.
	 */
	public interface IGuildDataModelListener extends IDataModelListener<GuildDataModel> {
		void onHistory(List<String> list);

		void onGuildsChanged();

		void onPotentialMembers(List<ObjectData> list);

		void onNameSignChange();

		void onTaxesChanged();

		void onDataChanged();

		void onSuccess(String text);
	}

	public ObjectData getData() {
		return m_data;
	}

	public boolean isMaster() {
		return m_isMaster;
	}

	public byte getPermissions() {
		return m_permissions;
	}

	/**
	 * Sends an empty name when the name is unchanged, and writes the picture id only when it
	 * differs; the reply handler relies on the same rules.
	 */
	public void setNameAndSign(String name, int pictureId) {
		Request change = new Request(PAKET_CHANGE_GUILD_TITLE_AND_SIGN);
		change.writeString(name.equals(m_data.getName()) ? "" : name);
		if (pictureId != m_data.getPictureId()) {
			change.writeInteger(pictureId);
		}
		send(change);
	}

	/**
	 * A value of -1 leaves that tax alone. Index 4 is sent whenever it is not -1, since there is
	 * no cached value to compare against. For example, {-1,15,-1,-1,-1} with a cached components
	 * tax of 10 sends a count of 1, then m_taxesCode[1] and 15. If nothing changed, no request is
	 * sent and listeners are told right away.
	 */
	public void setTax(int[] taxes) {
		m_changedTaxes = taxes;
		List<int[]> changedCodes = new ArrayList<>();
		for (int i = 0; i < TAXES.size(); i++) {
			if (taxes[i] != -1 && (i == 4 || taxes[i] != m_data.getProperty(TAXES.get(i)).intValue())) {
				changedCodes.add(new int[] { m_taxesCode[i], taxes[i] });
			}
		}
		if (changedCodes.size() > 0) {
			Request set = new Request(PAKET_SET_GUILD_TAXES);
			set.writeByte((byte) changedCodes.size());
			for (int[] changedCode : changedCodes) {
				set.writeByte((byte) changedCode[0]);
				set.writeByte((byte) changedCode[1]);
			}
			send(set);
		} else {
			fireOnTaxesChanged();
		}
	}

	public void disband() {
		Request disband = new Request(PAKET_DISBAND_GUILD);
		send(disband);
	}

	public void leave() {
		Request leave = new Request(PAKET_LEAVE_GUILD);
		send(leave);
	}

	public List<ObjectData> getMembers() {
		return m_members;
	}

	public List<ObjectData> getGuilds() {
		return m_guilds;
	}

	public void getPotentialMembers() {
		Request potentialMembers = new Request(PAKET_POTENTIAL_MEMBERS);
		send(potentialMembers);
	}

	/**
	 * Ids are written back to back with no count prefix; the reply only triggers onSuccess.
	 */
	public void invite(List<Integer> members) {
		Request invite = new Request(PAKET_INVITE_MEMBERS);
		for (Integer id : members) {
			invite.writeBigInteger(id.intValue());
		}
		send(invite);
	}

	public void fire(int id) {
		Request fire = new Request(PAKET_FIRE_MEMBERS);
		fire.writeBigInteger(id);
		send(fire);
	}

	/**
	 * A status of 1 requests peace; any other value declares war.
	 */
	public void status(int id, int status) {
		Request status_r;
		if (status == 1) {
			status_r = new Request(PAKET_MAKE_PEACE);
		} else {
			status_r = new Request(PAKET_DECLARE_WAR);
		}
		status_r.writeBigInteger(id);
		send(status_r);
	}

	public void retreiveHistory() {
		Request history = new Request(PAKET_HISTORY);
		history.writeInteger(100);
		send(history);
	}

}
