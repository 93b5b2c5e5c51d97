/*
 * Runs the create-or-join tournament screen by exchanging request and reply packets with the
 * server. updateInternal asks for the creation form only when there is no existing tournament,
 * meaning m_data is null or has id -1. That reply fills the arena list, default start time,
 * payment and player limit, then at once requests arena pictures; the picture reply patches each
 * arena and fires onDataChanged. The setters record the user's choices, which create() writes into
 * the declare request, while join() sends the existing tournament's id; success replies fire
 * onSuccess and any nonzero error id fires onFail.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class TournamentModel extends AbstractDataModel<TournamentModel.ITournamentModelListener> {

	/**
	 * onDataChanged fires only after the arena picture reply has been applied; onSuccess gets null
	 * after a join and the reply's final string after a declare.
	 */
	public interface ITournamentModelListener extends IDataModelListener<TournamentModel> {

		void onDataChanged();

		void onSuccess(String message);

	}

	private static final int PAKET_TOURGAMER_CREATE_TURNIR = 1377;
	private static final int PAKET_TO_CREATE_TURNIR = 1379;
	private static final int PAKET_DECLARE_TURNIR = 1380;
	private static final int PAKET_LIST_ARENAS = 62742;

	/**
	 * Null or id -1 means a new tournament is being created; join() reads this object's id, so it
	 * needs an existing tournament.
	 */
	private ObjectData m_data = null;
	/**
	 * Replaced by a new list on every creation reply, so a list obtained earlier from getArenas
	 * keeps the old entries.
	 */
	private List<ObjectData> m_arenas = new ArrayList<ObjectData>();
	/**
	 * Holds the current time until the creation reply sets year, month, day, hour and minute; the
	 * five-argument set leaves seconds and milliseconds as they were.
	 */
	private Calendar m_date = GregorianCalendar.getInstance();
	private int m_payment = 0;
	private int m_playersMax = 0;
	private String m_challenge = "";
	/**
	 * Must be set through setArena before create(), which reads its id.
	 */
	private ObjectData m_arena = null;

	public TournamentModel(ObjectData data) {
		m_data = data;
	}

	@Override
	protected boolean updateInternal() {
		// True only when a request was actually sent.
		boolean update = false;
		if (m_data == null || m_data.getId() == -1) {// создать турнир
			Request request = new Request(PAKET_TO_CREATE_TURNIR);
			send(request);
			update = true;
		}
		return update;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		if (btErrorId == 0) {
			Response response = new Response(data);
			switch (iPaketId) {
			case PAKET_TO_CREATE_TURNIR:
				// The country count is a single byte, while the arena count per country is a full
				// integer.
				int countCountries = response.readByte();
				m_arenas = new ArrayList<ObjectData>();
				for (int iCountry = 0; iCountry < countCountries; iCountry++) {
					String countryName = response.readString();
					int countArenas = response.readInteger();
					for (int iArena = 0; iArena < countArenas; iArena++) {
						ObjectData arena = new ObjectData(response.readBigInteger(), "", -1);
						String name = response.readString();
						// A place in parentheses overrides the country, e.g. "Arena (North)" gives
						// name "Arena " and place "North"; later arenas of the same country
						// still get the country. Since the test is indexOf > 0, a name
						// starting with "(" is kept whole.
						String place = countryName;
						int indexOf = name.indexOf("(");
						if (indexOf > 0) {
							place = name.substring(indexOf + 1, name.length() - 1);
							name = name.substring(0, indexOf);
						}
						arena.setName(name);
						arena.setProperty(ObjectProperty.TOURNIRS_PLACE, place);
						m_arenas.add(arena);
					}
				}
				int year = response.readInteger();
				int month = response.readByte();
				int dayOfMonth = response.readByte();
				int hourOfDay = response.readByte();
				int minute = response.readByte();
				// The month byte goes straight to Calendar, which counts January as 0; create()
				// writes Calendar.MONTH back, so the value the server sent comes back unchanged.
				m_date.set(year, month, dayOfMonth, hourOfDay, minute);

				m_payment = response.readBigInteger();
				m_playersMax = response.readByte();

				// Pictures are requested only after m_arenas is filled, because their reply is
				// matched to arenas by id.
				Request request = new Request(PAKET_LIST_ARENAS);
				send(request);

				break;
			case PAKET_TOURGAMER_CREATE_TURNIR:
				fireOnSuccess(null);
				break;
			case PAKET_DECLARE_TURNIR:
				// These fields are read only to move past them to the trailing message that goes
				// to onSuccess.
				response.readString();// name
				response.readString();// type
				response.readString();// mission
				response.readByte();// players
				response.readByte();// max players
				response.readBigInteger();// calory fee
				response.readString();// rem
				response.readBoolean();// can create
				response.readBoolean();// date error
				fireOnSuccess(response.readString());
				break;
			case PAKET_LIST_ARENAS:
				// Reads records until the buffer is exhausted; a record whose id matches no arena
				// is skipped, and each record scans the list linearly.
				while (response.hasBytes()) {
					int id = response.readBigInteger();
					response.readString();// name
					int pictureId = response.readInteger();

					for (ObjectData item : m_arenas) {
						if (item.getId() == id) {
							item.setPictureId(pictureId);
							break;
						}
					}
				}
				fireOnDataChanged();
				break;
			}
		} else {
			fireOnFail(null);
		}
		// The superclass gets every reply, errors included, after this model's listeners have been
		// notified.
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	private void fireOnDataChanged() {
		// The emptiness check runs outside the lock; the loop itself holds the list's monitor
		// while calling each listener.
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ITournamentModelListener l : m_listeners) {
					l.onDataChanged();
				}
			}
		}
	}

	protected void fireOnSuccess(String message) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ITournamentModelListener l : m_listeners) {
					l.onSuccess(message);
				}
			}
		}
	}

	public ObjectData getData() {
		return m_data;
	}

	public List<ObjectData> getArenas() {
		return m_arenas;
	}

	public int getPayment() {
		return m_payment;
	}

	public int getPlayersMax() {
		return m_playersMax;
	}

	public Calendar getTime() {
		return m_date;
	}

	public void create() {
		// Field order and widths must match what the server reads: year is an int, the other date
		// parts are single bytes, and playersMax is cast to a byte, so only 0 to 127 pass
		// unchanged.
		Request request = new Request(PAKET_DECLARE_TURNIR);
		request.writeBigInteger(m_arena.getId());
		request.writeInteger(m_date.get(Calendar.YEAR));
		request.writeByte((byte) m_date.get(Calendar.MONTH));
		request.writeByte((byte) m_date.get(Calendar.DAY_OF_MONTH));
		request.writeByte((byte) m_date.get(Calendar.HOUR_OF_DAY));
		request.writeByte((byte) m_date.get(Calendar.MINUTE));
		request.writeBigInteger(m_payment);
		request.writeByte((byte) m_playersMax);
		request.writeString(m_challenge);
		send(request);
	}

	public void setPlayersMax(int value) {
		m_playersMax = value;
	}

	public void setPayment(int value) {
		m_payment = value;
	}

	public void setChallenge(String challenge) {
		m_challenge = challenge;
	}

	public void setArena(ObjectData arena) {
		m_arena = arena;
	}

	public void join() {
		// Needs a non-null m_data, which is true only for an existing tournament.
		Request request = new Request(PAKET_TOURGAMER_CREATE_TURNIR);
		request.writeBigInteger(m_data.getId());
		send(request);
	}

}
