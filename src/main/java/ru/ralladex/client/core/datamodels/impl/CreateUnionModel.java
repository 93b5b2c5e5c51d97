/*
 * Runs a step-by-step creation form against the server. It loads a list of states, then the
 * histories of every state one after another, then the face pictures, and keeps the user's current
 * choice of state, history, sex and face. Each reply comes in through receive, which parses it,
 * updates the cached lists and usually sends the next request, so loading is a chain of requests
 * rather than one call. Histories replies are paired with states through a first-in, first-out
 * queue. createUnion only sends a name check, and the success reply to that check triggers the
 * real create request built from the current choices.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class CreateUnionModel extends AbstractDataModel<CreateUnionModel.ICreateUnionListener> {

    /**
     * One selectable state as read from the server. Its histories stay null until the histories
     * reply for it arrives, and chooseState uses that null to decide whether to request them.
     */
    public class State {

        public int id;
        public String name;
        public String description;
        public int pictureId;
        public byte state;

        private List<History> histories;

        /**
         * The name argument is kept whole as description. name gets the text before the first dash
         * only when the dash is past position 0: "Abc-xyz" gives "Abc", while "-xyz" or "Abc"
         * leave name null.
         */
        public State(int id, String name, int pictureId, byte state) {
            this.id = id;
            this.description = name;
            int idx = description.indexOf("-");
            if (idx > 0) {
                this.name = description.substring(0, idx);
            }
            this.pictureId = pictureId;
            this.state = state;
        }

        public List<History> getHistories() {
            return histories;
        }
    }

    /**
     * One history entry of a state; nameUnion and nameHero are filled in later by the properties
     * reply for its id.
     */
    public class History {

        public int id;
        public String name;
        public String description;
        public int pictureId;
        public int kind;

        public String nameUnion;
        public String nameHero;

        /**
         * Splits description the way State does: "Abc-xyz" sets name to "Abc", and without a dash
         * past the first character name stays null.
         */
        public History(int id, String description, int pictureId, int kind) {
            this.id = id;
            this.description = description;
            int idx = description.indexOf("-");
            if (idx > 0) {
                this.name = description.substring(0, idx);
            }
            this.pictureId = pictureId;
            this.kind = kind;
        }
    }

    private static final int PAKET_CREATE_BAND = 25;
    private static final int PAKET_LIST_STATES = 62576;
    private static final int PAKET_LIST_HISTORIES = 1557;
    private static final int PAKET_LIST_FACES = 62032;
    private static final int PAKET_CHECK_NAMES = 62579;
    private static final int PAKET_PROPERTIES = 62578;

    /**
     * Null until the states reply arrives, and updateInternal keys its request on that null; after
     * the reply it holds an unmodifiable list.
     */
    private List<State> m_states;
    /**
     * Face picture ids, null until the faces reply arrives; chooseHistory requests faces only
     * while either list is null.
     */
    private List<Integer> males;
    private List<Integer> females;

    private String m_unionName;
    private String m_heroName;
    private State m_choosenState;
    private History m_choosenHistory;
    private boolean m_choosenMale = true;
    private Integer m_choosenFace;
    /**
     * States whose histories request is still waiting, oldest first; each histories reply or
     * histories error removes the head.
     */
    private final List<State> m_requestedStates = new ArrayList<State>();

    @Override
    protected boolean updateInternal() {
        if (m_states == null) {
            Request request = new Request(PAKET_LIST_STATES);
            send(request);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] btBuf) {
        // An error id of 0 means success; each case below parses its own reply layout from btBuf.
        if (btErrorId == 0) {
            List<Integer> states;
            switch (iPaketId) {
            	case PAKET_LIST_STATES:
            		List<State> states1 = new ArrayList<State>();
	                Response resp = new Response(btBuf);
	                // Each record is an id, a text, a picture id and a state byte, read until the
	                // buffer is used up.
	                while (resp.hasBytes()) {
	                    State state = new State(
	                            resp.readBigInteger(), resp.readString(),
	                            resp.readInteger(), resp.readByte());
	                    states1.add(state);
	                }
	                states1 = Collections.unmodifiableList(states1);
	                m_states = states1;
                    // Choosing the first state starts the histories chain; with no states nothing
                    // further is requested.
                    if (m_states.size() > 0) {
                        chooseState(states1.get(0));
                    }
	                fireOnUpdateStates(states1);
	                break;
            	case PAKET_LIST_HISTORIES:
            		List<History> histories = new ArrayList<History>();
	                Response response = new Response(btBuf);
	                // Reading each history also sends a properties request for its id, so one
	                // histories reply can start several properties requests.
	                while (response.hasBytes()) {
	                    History hist = new History(
	                    		response.readBigInteger(), response.readString(), response.readInteger(), response.readInteger());
	                    getProperties(hist.id);
	                    histories.add(hist);
	                }
	                histories = Collections.unmodifiableList(histories);
	                // The reply belongs to the oldest waiting state, because chooseState adds
	                // states to the queue in the order it sends their requests.
	                State requested = m_requestedStates.remove(0);
	                requested.histories = histories;
	                fireOnUpdateHistories(requested, histories);
                    // Each histories reply moves on to the next state and requests its histories,
                    // so every state gets its histories. The reply for the last state picks its
                    // first history, or none when it has none, which in turn requests the faces.
                    int indexOf = m_states.indexOf(requested);
                    if (indexOf > -1 && indexOf != (m_states.size() - 1)) {
                        m_choosenState = m_states.get(indexOf + 1);
                        chooseState(m_choosenState);
                    } else {
                        chooseHistory(requested.histories.isEmpty() ? null : requested.histories.get(0));
                    }
	                break;
                case PAKET_CREATE_BAND:
                    Response resp2 = new Response(btBuf);
                    int id = resp2.readBigInteger();
                    fireOnCreateUnion(id);
                    break;
                case PAKET_LIST_FACES:
                    resp2 = new Response(btBuf);
                    List<Integer> males = new ArrayList<Integer>();
                    List<Integer> females = new ArrayList<Integer>();
                    while (resp2.hasBytes()) {
                        int pictureId = resp2.readInteger();
                        // After each picture id comes a byte: 0 puts the picture in the male list,
                        // and any other value puts it in the female list.
                        if (resp2.readByte() == 0) {
                        	states = males;
                        } else {
                        	states = females;
                        }
                        states.add(pictureId);
                    }
                    males = Collections.unmodifiableList(males);
                    females = Collections.unmodifiableList(females);
                    this.males = males;
                    this.females = females;
                    // With faces loaded, a random state, history, sex and face are chosen before
                    // listeners are told, so the form opens with a complete choice.
                    chooseRandomState();
                    fireOnUpdateFaces(m_choosenState, m_choosenHistory, males, females);
                    break;
                case PAKET_CHECK_NAMES:
                    // The name check passed, so the create request is built from the current
                    // choices, in this field order, ending with two zero integers.
                    Request request = new Request(PAKET_CREATE_BAND);
                    request.writeBigInteger(m_choosenHistory.id);
                    request.writeByte(m_choosenState.state);
                    request.writeInteger(m_choosenFace);
                    request.writeBoolean(m_choosenMale);
                    request.writeString(m_unionName);
                    request.writeString(m_heroName);
                    request.writeInteger(0);
                    request.writeInteger(0);
                    send(request);
                    break;
                case PAKET_PROPERTIES:
                	resp2 = new Response(btBuf);
                    int historyId = resp2.readBigInteger();
                    // Only states whose histories are loaded are searched. For a matching history,
                    // the leading integer is read and dropped, then the two names are read.
                    for (State st : m_states) {
                        if (st.histories != null) {
                            for (History h : st.histories) {
                                if (h.id == historyId) {
                                    @SuppressWarnings("unused")
                                    int age = resp2.readInteger();
                                    h.nameUnion = resp2.readString();
                                    h.nameHero = resp2.readString();
                                }
                            }
                        }
                    }
                    break;
            }
        } else {
            // A failed histories request still removes the oldest waiting state, so later replies
            // stay paired with the right state.
            if (iPaketId == PAKET_LIST_HISTORIES && !m_requestedStates.isEmpty()) {
                m_requestedStates.remove(0);
            }
            // Only the name check and create steps report failure to listeners; other failures are
            // not reported here.
            if (iPaketId == PAKET_CREATE_BAND || iPaketId == PAKET_CHECK_NAMES) {
                fireOnFails();
            }
        }
        // The base class sees every reply, success or error, after this model has handled it.
        super.receive(btErrorId, btRequestId, iPaketId, btBuf);
    }

    private void getProperties(int id) {
        Request request = new Request(PAKET_PROPERTIES);
        request.writeBigInteger(id);
        send(request);
    }

    /**
     * Math.random() is below 1, so the index lies in 0..size-1; for example, size 3 and 0.999 give
     * 2. The clamp only guards the top edge. Does nothing before states are loaded.
     */
    private void chooseRandomState() {
        if (m_states != null) {
            int rand = (int) (Math.random() * m_states.size());
            if (rand >= m_states.size()) {
                rand = m_states.size() - 1;
            }
            m_choosenState = m_states.get(rand);
            chooseRandomHistory();
        }
    }

    /**
     * Needs the chosen state's histories to be loaded. With an empty list the index is 0, the
     * clamp turns it into -1, and the history becomes null.
     */
    private void chooseRandomHistory() {
        int rand = (int) (Math.random() * m_choosenState.histories.size());
        if (rand >= m_choosenState.histories.size()) {
            rand = m_choosenState.histories.size() - 1;
        }
        this.m_choosenHistory = rand < 0 ? null : m_choosenState.histories.get(rand);
        chooseRandomSex();
    }

    private void chooseRandomSex() {
        // Gives 0 or 1 with about equal chance, and 0 means male; a face for that sex is then
        // picked.
        int rand = (int) (Math.random() * 2);
        m_choosenMale = rand == 0;
        chooseRandomFace();
    }

    private void chooseRandomFace() {
        // Draws from the face list of the current sex, with the same clamp as the other random
        // choices.
        List<Integer> rand1 = m_choosenMale ? getMales() : getFemales();
        int rand = (int) (Math.random() * rand1.size());
        if (rand >= rand1.size()) {
            rand = rand1.size() - 1;
        }
        m_choosenFace = rand1.get(rand);
    }

    public List<State> getStates() {
        return m_states;
    }

    public List<History> getHistories() {
        // Null when no state is chosen, and also while the chosen state's histories are not
        // loaded.
        return m_choosenState != null ? m_choosenState.getHistories() : null;
    }

    /**
     * Ids of the chosen state's histories in list order; needs a chosen state whose histories are
     * loaded.
     */
    public List<Integer> getHistoriesIds() {
        List<Integer> result = new ArrayList<Integer>();
        for (History hist : this.getChoosenState().histories) {
            result.add(hist.id);
        }
        return result;
    }

    public List<Integer> getFaces() {
        return m_choosenMale ? getMales() : getFemales();
    }

    /**
     * Clears the history and face because they belonged to the previous state. Histories are
     * requested only once per state, and the state is queued so that receive can pair the reply
     * with it.
     */
    public void chooseState(State state) {
        m_choosenState = state;
        m_choosenHistory = null;
        m_choosenFace = null;

        if (m_choosenState != null && m_choosenState.histories == null) {
            Request request = new Request(PAKET_LIST_HISTORIES);
            request.writeByte(m_choosenState.state);
            send(request);
            m_requestedStates.add(m_choosenState);
        }
    }

    /**
     * Matches on the state byte, not on id; if nothing matches, the choice becomes null. A random
     * history of the found state is then chosen, which needs its histories loaded.
     */
    public State chooseState(int code) {
        m_choosenState = null;
        for (State item : m_states) {
            if (item.state == code) {
                m_choosenState = item;
                break;
            }
        }

        chooseRandomHistory();

        return m_choosenState;
    }

    /**
     * Searches only the chosen state's histories; returns null and clears the choice when the id
     * is not there.
     */
    public History chooseHistory(int idHistory) {
        m_choosenHistory = null;
        for (History item : m_choosenState.histories) {
            if (item.id == idHistory) {
                m_choosenHistory = item;
                break;
            }
        }

        return m_choosenHistory;
    }

    public State getChoosenState() {
        return m_choosenState;
    }

    /**
     * Clears the face. Faces are requested only while not loaded, sending the history's picture
     * id, or -1 when the history is null.
     */
    public void chooseHistory(History history) {
        m_choosenHistory = history;
        m_choosenFace = null;

        if (males == null || females == null) {
            Request request = new Request(PAKET_LIST_FACES);
            request.writeInteger(m_choosenHistory != null ? m_choosenHistory.pictureId : -1);
            send(request);
        }
    }

    public History getChosenHistory() {
        return m_choosenHistory;
    }

    /**
     * Switching sex draws a new random face from that sex's list, because the old face came from
     * the other list.
     */
    public void chooseSex(boolean male) {
        m_choosenMale = male;
        chooseRandomFace();
    }

    public boolean isChosenMale() {
        return m_choosenMale;
    }

    public void chooseFace(Integer pictureId) {
        m_choosenFace = pictureId;
    }

    /**
     * Unboxes the chosen face, so a face must be chosen first.
     */
    public int getChoosenFace() {
        return m_choosenFace;
    }

    /**
     * The names are only stored here; createUnion sends them for the check, and they are sent
     * again in the create request.
     */
    public void chooseNames(String unionName, String heroName) {
        this.m_unionName = unionName;
        this.m_heroName = heroName;
    }

    /**
     * Checks the state, the history and the face in that order, and returns false with a logged
     * error on the first one missing. Otherwise it sends only the name check and returns true; the
     * outcome arrives later through onCreateUnion or OnFails.
     */
    public Boolean createUnion() {
        if (m_choosenState == null) {
            Logger.log(LoggerCategories.GAME, LogLevel.ERROR,
                    "\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            return false;
        } else if (m_choosenHistory == null) {
            Logger.log(LoggerCategories.GAME, LogLevel.ERROR,
                    "\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
            return false;
        } else if (m_choosenFace == null) {
            Logger.log(LoggerCategories.GAME, LogLevel.ERROR,
                    "\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
            return false;
        } else {
            Request request = new Request(PAKET_CHECK_NAMES);
            request.writeString(m_unionName);
            request.writeString(m_heroName);
            send(request);
            return true;
        }
    }

    public List<Integer> getMales() {
        return males;
    }

    public List<Integer> getFemales() {
        return females;
    }

    /**
     * Each fire method skips locking when no one listens, then calls every listener while holding
     * the lock on the listener collection.
     */
    private void fireOnUpdateStates(List<State> states) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICreateUnionListener l : m_listeners) {
                    l.onUpdateStates(states);
                }
            }
        }
    }

    private void fireOnUpdateHistories(State state, List<History> histories) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICreateUnionListener l : m_listeners) {
                    l.onUpdateHistories(state, histories);
                }
            }
        }
    }

    private void fireOnCreateUnion(int uid) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICreateUnionListener l : m_listeners) {
                    l.onCreateUnion(uid);
                }
            }
        }
    }

    private void fireOnFails() {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICreateUnionListener l : m_listeners) {
                    l.OnFails();
                }
            }
        }
    }

    private void fireOnUpdateFaces(State choosenState, History choosenHistory, List<Integer> males, List<Integer> females) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICreateUnionListener l : m_listeners) {
                    l.onUpdateFaces(choosenState, choosenHistory, males, females);
                }
            }
        }
    }

    /**
     * Callbacks for each stage: states loaded, one state's histories loaded, faces loaded together
     * with the random choices, union created with its id, and failure of the name check or create
     * step.
     */
    public interface ICreateUnionListener extends IDataModelListener<CreateUnionModel> {

        public void onUpdateStates(List<State> states);

        public void onUpdateHistories(State choosenState, List<History> histories);

        public void onUpdateFaces(State choosenState, History choosenHistory, List<Integer> males, List<Integer> females);

        public void onCreateUnion(int uid);

        public void OnFails();
    }

	/**
	 * Looks up by id, unlike chooseState(int), which matches the state byte. Returns null when no
	 * state has that id, and needs states loaded.
	 */
	public State getState(int state) {
		for (State state2 : m_states) {
			if (state2.id == state) {
				return state2;
			}
		}
		return null;
	}
}
