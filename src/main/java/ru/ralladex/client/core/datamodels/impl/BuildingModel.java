/*
 * Keeps the client-side state of one building (its name, tone, story and its external and internal
 * action lists) and drives the server exchange that fills that state. Each update step asks for
 * whichever list the current side lacks, or sends an enter request. The list reply is parsed in
 * processActions, which either stores the list and asks for the title, or handles an empty or
 * enter-only list by entering or leaving. The inside flag chooses which list is current. State
 * changes reach registered listeners through the fire methods, and each reply is also handed to
 * the base class.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class BuildingModel extends AbstractDataModel<BuildingModel.IBuildingListener> {
	
	/**************************************************
	 * Requests to server
	 **************************************************/
	
	/**
	 * Enter into building
	 * <pre>
	 * 0. Building identifier (BigInteger)
	 * </pre>
	 */	
	public static final int PAKET_INSIDE_BUILDING 			= 61985;
	
	/**
	 * Exit from building 
	 * <pre>
	 * 0. Building identifier (BigInteger)
	 * </pre>
	 */	
	public static final int PAKET_OUTSIDE_BUILDING 			= 61988;
	
	/**
	 * Request for list of actions 
	 * 
	 * <pre>
	 * 0. Building identifier (BigInteger)
	 * 1. Code of building (int)
	 * 2. Type of action list (byte):
	 * 	&lt;ul&gt;
	 * 	&lt;li&gt;0 - external list of actions
	 * 	&lt;li&gt;1 - internal list of actions
	 * 	&lt;/ul&gt;
	 * </pre>
	 * 
	 * @see #ACTIONS_EXTERNAL
	 * @see #ACTIONS_INTERNAL
	 */	
	private final static int PAKET_ACTIONS 					= 61986;
	
	/**
	 * Go to citadel
	 * <pre>
	 * 0. Building identifier (BigInteger)
	 * </pre>
	 */	
	public final static int PAKET_GO_TO_CITADEL 			= 61991;
	
	public final static int PAKET_GET_TAX 					= 1605;
	
	/**
	 * Request for name, tone identifier and story of building
	 * <pre>
	 * 0. Building identifier (BigInteger)
	 * 1. Code of building (int)
	 * </pre>
	 */	
	public final static int PAKET_TITLE 					= 61996;
	
	/**
	 * Building identifier (BigInteger)
	 */
	private int id;
	
	/**
	 * Code of building
	 */
	private int code;
	
	/**
	 * Name of building
	 */
	private String name;
	
	/**
	 * Tone identifier
	 */
	private int toneId;
	
	/**
	 * Story of building
	 */
	private String description;
	
	/**
	 * List of external actions
	 */
	private List<ActionData> listExternalActions;
	
	/**
	 * List of internal actions
	 */
	private List<ActionData> listInternalActions;

	/**
	 * Whether the player is inside the building
	 */
	private boolean bInside;

	/**
	 * External actions
	 */
	private static final byte ACTIONS_EXTERNAL = 0;
	
	/**
	 * Internal actions
	 */
	private static final byte ACTIONS_INTERNAL = 1;

	/**
	 * Starts the model with the player outside, so the first update step asks for the external
	 * action list.
	 */
	public BuildingModel(final int id, final int code) {
		this(id, code, false);
	}
	
	/**
	 * Constructor of model for building
	 * 
	 * @param id Building identifier
	 * @param code Building code
	 * @param bInside Whether the player is already inside the building
	 */
	public BuildingModel(final int id, final int code, final boolean bInside) {
		// Both values go into the action and title requests, so non-positive ones are rejected
		// before any subscription is made.
		if (id <= 0) {
			throw new IllegalArgumentException("Incorrect building identifier: " + id);
		}
		if (code <= 0) {
			throw new IllegalArgumentException("Incorrect building code: " + code);
		}		
		
		this.id = id;
		this.code = code;
		this.bInside = bInside;
		
		/**
		 * Subscribe for packets that can change the building state
		 */
		IDRMotor.getMotor().subscribe(62273, this);
		IDRMotor.getMotor().subscribe(41250, this);
	}
	
	/**
	 * Get building identifier
	 * 
	 * @return Building identifier
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Get building code
	 * 
	 * @return Building code
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * Get name of building
	 * 
	 * @return Name of building
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get tone identifier
	 * 
	 * @return Tone identifier
	 */
	public int getToneId() {
		return toneId;
	}
	
	/**
	 * Get building description
	 * 
	 * @return Building description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Get current list of actions
	 * 
	 * @return Current list of actions or null if not received yet
	 */
	public List<ActionData> getActions() {
		// Returns null until the list for the current side arrives; an external list that holds
		// only the enter action is never stored, so outside this can stay null.
		return bInside ? listInternalActions : listExternalActions;
	}
	
	/**
	 * Force to building inside
	 */
	public void enter() {
		// Only the server's confirmation in receive sets the inside flag, so each call made before
		// that reply sends another request.
		if (!bInside) {
			Request request = new Request(PAKET_INSIDE_BUILDING);
			request.writeBigInteger(id);
			send(request);
		}
	}
	
	/**
	 * When already outside, no request is sent and listeners get onExit(0, null) at once; when
	 * inside, the flag is cleared only when the outside reply arrives.
	 */
	public void exit() {
		if (bInside) { 
			Request request = new Request(PAKET_OUTSIDE_BUILDING);
			request.writeBigInteger(id);
			send(request);
		} else {
			fireOnExit(0, null);
		}
	}
	
	@Override
	public boolean isDataReady() {
		// Ready means base readiness, a received title and the list for the current side; once
		// inside, the external list no longer matters.
		return super.isDataReady() && name != null && 
				(!bInside && listExternalActions != null || 
				bInside && listInternalActions != null);
	}

	@Override
	protected boolean updateInternal() {
		// Each call takes at most one step: fetch the external list, then enter, then fetch the
		// internal list. It is run again on the inside reply, so entering goes straight on to the
		// internal request. It returns false in every branch.
		if (!bInside && listExternalActions == null) {
			requestActions(ACTIONS_EXTERNAL);
		} else if (!bInside) {
			enter();
		} else if (listInternalActions == null) {
			requestActions(ACTIONS_INTERNAL);
		}
		
		return false;
	}
	
	/**
	 * Handle responses from server
	*/
	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] aBuffer) {
		// Error code 0 means success; the switch updates state and notifies listeners by packet
		// id.
		if (btErrorId == 0) {
			switch(iPaketId) {
			
				case PAKET_INSIDE_BUILDING: {
					bInside = true;
					// Rerun here so the internal list is requested as soon as the flag is set,
					// before listeners hear onEnter.
					updateInternal();
					fireOnEnter();
				} break;
			case PAKET_ACTIONS: {
					processActions(aBuffer);
				} break;
			case PAKET_TITLE: {
					Response response = new Response(aBuffer);
					name = response.readString();
					toneId = response.readInteger();
					// The two identifiers between the tone and the story are read only to reach
					// the description; dropping these reads would misalign the string.
					response.readBigInteger();
					response.readBigInteger();
					description = response.readString();
					
					// On update details
					fireOnUpdateDetails(name, toneId, description);
				} break;
			case PAKET_OUTSIDE_BUILDING:
			// All three ids leave the player outside. The lists are kept, so if the external list
			// was stored, a later update goes straight to enter instead of fetching it again.
			case 62273:
			case PAKET_GO_TO_CITADEL: {
					bInside = false;
					fireOnExit(0, null);
				} break;
			}
		} else if (iPaketId == 41250) {
			// Only error 4 on this packet ends the stay: the building id and code are skipped, and
			// the remaining string becomes the exit text with 41250 as the code. Other errors on
			// this packet reach only the base class.
			if (btErrorId == 4) {
				Response response = new Response(aBuffer);
				response.readBigInteger(); // building
				response.readInteger(); // code
				
				bInside = false;
				
				fireOnExit(41250, response.readString());
			}
		} else {
			// Any other failed reply is reported to listeners without text.
			fireOnFail(null);
		}
		
		// Runs after this model's own handling for every reply, success or not, so the base class
		// sees the updated fields.
		super.receive(btErrorId, btRequestId, iPaketId, aBuffer);
	}
	
	/**
	 * Body layout: building id, building code, then the list type byte, 0 for external or 1 for
	 * internal.
	 */
	private void requestActions(final byte btFreeRequest) {
		Request request = new Request(PAKET_ACTIONS);
		request.writeBigInteger(id);
		request.writeInteger(code);
		request.writeByte(btFreeRequest);
		
		send(request);
	}
	
	private void processActions(final byte[] aBuffer) {
		Response response = new Response(aBuffer);
		response.readBigInteger();
		byte type = response.readByte();
		
		// A list already held for that type is not replaced, so a repeated reply neither notifies
		// listeners again nor sends another title request.
		if (type == ACTIONS_EXTERNAL && listExternalActions != null || 
				type == ACTIONS_INTERNAL && listInternalActions != null) {
			return;
		}
		
		List<ActionData> list = Collections.emptyList();
		
		// The remaining bytes are read as repeated triples of name, action id and picture id until
		// the buffer runs out; an empty remainder keeps the immutable empty list.
		if (response.hasBytes()) {
			list = new ArrayList<ActionData>();
			do {
				list.add(new ActionData(response.readString(), BuildingAction.find(response.readBigInteger()), response.readInteger()));
			} while(response.hasBytes());
		}
		
		if (type == ACTIONS_EXTERNAL) {	
			// An external list with nothing in it, or with only the enter action, is not stored:
			// the model enters directly and the list stays null. For example, one entry with
			// action id 23 maps to ACTION_ENTER and triggers enter().
			if (list.isEmpty() || list.size() == 1 && 
					list.get(0).action == BuildingAction.ACTION_ENTER) {
				enter();
				return;
			}
			
			listExternalActions = list;
		} else {
			// An empty internal list means leaving; since the flag is set here, exit() sends the
			// outside request.
			if (list.isEmpty()) {
				exit();
				return;
			}

			listInternalActions = list;
		}
		
		// Listeners get the list first, then the title is requested once for each stored list; the
		// title reply fills the name that isDataReady checks.
		fireOnActionsReceive(list, type == ACTIONS_INTERNAL);

		/* Request for name and details */
		Request request = new Request(PAKET_TITLE);
		request.writeBigInteger(id);
		request.writeInteger(code);
		send(request);
	}
	
	/**
	 * Go to citadel 
	 */
	public void goToCitadel() {
		// The inside flag is cleared only when this reply comes back, through the same branch as
		// an outside reply.
		Request request = new Request(PAKET_GO_TO_CITADEL);
		request.writeBigInteger(getId());
		send(request);
	}
	
	public BuildingInfo getBuildingInfo() {
		// Merges both lists into one set, so an action offered both outside and inside appears
		// once. For example, lists of 3 and 2 entries that share one action give a 4-element set
		// sized for 5.
		int capacity = (listExternalActions != null ? listExternalActions.size() : 0) +
				(listInternalActions != null ? listInternalActions.size() : 0);
			
		Set<BuildingAction> actions = new HashSet<BuildingAction>( capacity );
			
		if (listExternalActions != null) {
			for (ActionData action : listExternalActions) {
				actions.add(action.action);
			}
		}
			
		if (listInternalActions != null) {
			for (ActionData action : listInternalActions) {
				actions.add(action.action);
			}
		}

		return new BuildingInfo(id, actions);
	}
	
	@SuppressWarnings("unchecked")
	private void fireOnActionsReceive(final List<ActionData> actions, final boolean bInternal) {
		// Emptiness is checked without the lock, then the iteration holds the listener
		// collection's monitor.
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBuildingListener listener : m_listeners) {
					listener.onActionsReceive(actions, bInternal);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void fireOnUpdateDetails(final String name, final int toneId, final String description) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBuildingListener listener : m_listeners) {
					listener.onUpdateDetails(name, toneId, description);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void fireOnEnter() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBuildingListener listener : m_listeners) {
					listener.onEnter();
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void fireOnExit(final int errorCode, final String text) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBuildingListener listener : m_listeners) {
					listener.onExit(errorCode, text);
				}
			}
		}
	}

	/**
	 * Maps server action ids to constants, each with an optional description id; some ids have no
	 * constant, and some constants share a description id, such as 379 and 385.
	 */
	public enum BuildingAction {
		UNKNOWN 					(-1),
		ACTION_INFO_BUILDING 		(0, 359),
		ACTION_MEDICAL 				(1, 360),
		ACTION_DONATION 			(5, 361),
		ACTION_HIRE_HERO 			(6, 362),
		ACTION_TEACH_SKILL 			(7, 363),
		ACTION_TELEPORTATION 		(8, 350),
		ACTION_BUILD 				(9, 364),
		ACTION_GOVERN_GARRISON 		(11, 365),
		ACTION_TAKE_PART_IN_TOURNAMENT (12),
		ACTION_DUEL 				(13),
		ACTION_GO_IN_LAIR 			(14),
		ACTION_ESCAPE 				(15),
		ACTION_RANSOM 				(16, 366),
		ACTION_SELL 				(18, 367),
		ACTION_BUY 					(19, 368),
		ACTION_TAKE_FROM_SALE 		(20, 369),
		ACTION_EXCHANGE 			(21),
		ACTION_TAKE_QUEST 			(22, 370),
		ACTION_ENTER 				(23, 371),
		ACTION_ATTACK 				(24),
		ACTION_PUT_ARGENTS 			(26, 372),
		ACTION_GET_ARGETNS 			(27, 373),
		ACTION_PUT_ARTEFACT 		(28, 374),
		ACTION_GET_ARTEFACT 		(29, 375),
		ACTION_LOOK_FINISHED_TOURNAMENTS (30),
		ACTION_GO_INTO_CITADEL 		(31, 376),
		ACTION_SET_PASS_MODE 		(32, 377),
		ACTION_HIRE_GUARD 			(33, 378),
		ACTION_TACTICS_GUARDS 		(34, 379),
		ACTION_FORMATION_GUARDS 	(35, 379),
		ACTION_GUARDS_INFO 			(36),
		ACTION_STORM 				(37),
		ACTION_CREATE_GUILD 		(38, 380),
		ACTION_CHANGE_ASSORTMENT 	(39, 381),
		ACTION_CHANGE_TAX 			(40, 382),
		ACTION_SELL_BY_NOMINAL 		(41, 383),
		ACTION_TURNAMENTS_TABLE 	(42, 384),
		ACTION_READ_NEWS 			(43, 385),
		ACTION_READ_NOTICES 		(44, 385),
		ACTION_NOTICES_CREATE 		(45, 386),
		ACTION_NOTICES_REMOVE 		(46),
		ACTION_NOTICES_PROLONG 		(47),
		ACTION_CHANGE_HERO_CHARACTERISTICS (48, 387),
		ACTION_NEOPLASTY 			(49, 388),
		ACTION_CHANGE_NATIONALITY 	(50, 389),
		ACTION_RENAME_UNION 		(51, 390),
		ACTION_REMOVE_NICKNAME 		(52, 391),
		ACTION_BUY_BY_RUANS 		(53, 392),
		ACTION_SUPERCRAFTING 		(54, 393),
		ACTION_REPAIR_THING 		(55, 394),
		ACTION_JOIN_TO_LEAGUE 		(56, 395),
		ACTION_LEAVE_LEAGUE 		(57, 396),
		ACTION_LEAGUE_RATING 		(58, 397),
		ACTION_AUCTION 				(59, 398),
		ACTION_CREATE_LOT 			(60, 440),
		ACTION_REMOVE_LOT 			(61, 441),
		ACTION_BUY_LOT 			(62, 442);
		
		int actionId;
		
		int descriptionId;
		
		/**
		 * Constants built without a description id get -1.
		 */
		private BuildingAction(final int actionId) {
			this(actionId, -1);
		}
		
		private BuildingAction(final int actionId, final int descriptionId) {
			this.actionId = actionId;
			this.descriptionId = descriptionId;
		}
		
		public int getActionId() {
			return actionId;
		}
		
		public int getDescriptionId() {
			return descriptionId;
		}
		
		/**
		 * Linear scan over all constants; an id with no constant, such as 2, yields UNKNOWN rather
		 * than null.
		 */
		public static BuildingAction find(int actionId) {
			for (BuildingAction action : values()) {
				if (action.getActionId() == actionId) {
					return action;
				}
			}
			
			return UNKNOWN;
		}
	}
	
	/**
	 * One entry of an action list as parsed from the server: its label, its resolved action and
	 * its picture id.
	 */
	public static class ActionData {
		public ActionData(final String name, final BuildingAction action, final int pictureId) {
			this.name = name;
			this.action = action;
			this.pictureId = pictureId;
		}

		public final String name;
		public final BuildingAction action;
		public final int pictureId;
	}
	
	/**
	 * Callbacks run from receive and processActions; onExit covers both exits reported by the
	 * server and the immediate exit when already outside.
	 */
	public interface IBuildingListener extends IDataModelListener<BuildingModel> {
		public void onActionsReceive(final List<ActionData> actions, final boolean bInternal);
		
		public void onEnter();
		
		public void onExit(final int errorCode, final String errorDescription);

		public void onUpdateDetails(final String name, final int toneId, 
					final String description);
	}
	
	/**
	 * A non-static inner class, so each instance keeps a reference to the model that built it; the
	 * set is the one created by getBuildingInfo.
	 */
	public class BuildingInfo {
		public final int id;
		public final Set<BuildingAction> actions;
		
		public BuildingInfo(final int id, final Set<BuildingAction> actions) {
			this.id = id;
			this.actions = actions;
		}
	}
}
