/*
 * Keeps the client-side state of one battle, fills it from incoming battle packets and passes
 * changes on to listener callbacks. The constructor subscribes the model to notification packets.
 * receive() parses each packet by its id into a ContextBattle, then notifies the
 * ICombatModelListener instances. The context holds the fighters on each side, the cell-to-action
 * map for the current turn, the current hero and a lock-guarded state byte. Outgoing requests go
 * through requestBattleData, step, setType and requestBattleMovie. Battle-state, your-step and
 * partial-result packets are ignored while m_context is null, so requestBattleData or initBattle
 * must create the context first.
 */
package ru.ralladex.client.core.datamodels.impl.battle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;
import ru.ralladex.client.core.utils.Point;

public class CombatModel extends AbstractDataModel<CombatModel.ICombatModelListener> {

    /**
     * Обычный режим боя
     */
    public static final byte STATE_START = 0;

    /**
     * Ожидание выборки действий
     */
    public static final byte STATE_WAITING = 1;

    /**
     * Ожидает вашего хода
     */
    public static final byte STATE_YOU_STEP = 2;

    /**
     * Бой завершен
     */
    public static final byte STATE_FINISH = 3;

    /** Необходим сброс данных */
    public static final byte STATE_RESET = 4;

    /**
     * Показывает филь
     */
    public static final byte STATE_MOVIE = 5;

    /**
     * Ожидание мен юнита
     */
    public static final byte STATE_REWEAPON = 6;

    /**
     * Обычный шаг - атаковать/двигаться/оборонятся
     */
    public static final byte STEP_USUAL = 0;

    /**
     * Пустой шаг - ничего не делать,переход хода
     */
    public static final byte STEP_EMPTY = 1;

    /**
     * Попытаться сбежать
     */
    public static final byte STEP_RUNAWAY = 2;

    /**
     * Переключить режим автобоя
     */
    public static final byte STEP_AUTO = 4;

    /**
     * Запрос состояния боя
     */
    private static final int PAKET_BATTLE_STATE = 57981;

    /**
     * Сигнал о смене состояния
     */
    private static final int PAKET_BATTLE_STATE_CHANGED = 57982;

    /**
     * Фильм боя
     */
    private static final int PAKET_BATTLE_MOVIE = 57971;

    /**
     * Сигнал о смене оружия
     */
    public static final int PAKET_WEAPON_CHANGED_NOTIFICATION = 57983;

    /**
     * Промежуточные результаты хода
     */
    private static final int PAKET_PARTIAL_RESULTS_NOTIFICATION = 57972;

    /**
     * Ваш ход
     */
    private static final int PAKET_YOUR_STEP_NOTIFICATION = 57973;

    /**
     * Команда хода
     */
    private static final int PAKET_STEP_COMMAND = 57974;

    private static final int PAKET_LOCATION_NAME_NOTIFICATION = 57986;

    private static final int PAKET_BAND_READY_BATTLE = 62072;

    /**
     * Side codes stored in a fighter's STATE_SIGN property. ContextBattle.addHero files a fighter
     * as right only for RIGHT_SIDE, so any other value lands in the left map.
     */
    public static final int LEFT_SIDE = 2;
    public static final int RIGHT_SIDE = 1;
    
    /**
     * Data for one battle, replaced as a whole by initBattle. receive and the hero getters
     * synchronize on the instance itself, while the state byte has its own stateLock.
     */
    private class ContextBattle {
        public int battleId;
        private Byte state = STATE_START;
        private final Object stateLock = new Object();
        public ObjectData notAvailableAction;
        public Map<Point, ObjectData> actions = new HashMap<Point, ObjectData>();
        /**
         * Turn time before the first your-step notification; each such notification overwrites it
         * with its first value divided by 1000.
         */
        public int timeOnStep = 20000;
        public int heroId;
        public IntToObjectHashMap<ObjectData> heroesLeft = new IntToObjectHashMap<ObjectData>();
        public IntToObjectHashMap<ObjectData> heroesRight = new IntToObjectHashMap<ObjectData>();
        public boolean canRunaway;
        public boolean canGuildHelp;
        public boolean needConfirm;

        /**
         * The map is chosen from STATE_SIGN, so that property must be set before this call; a
         * second call with the same id replaces the earlier entry in that map.
         */
        public void addHero(ObjectData hero) {
            if (hero.getProperty(ObjectProperty.STATE_SIGN) == RIGHT_SIDE) {
                heroesRight.put(hero.getId(), hero);
            } else {
                heroesLeft.put(hero.getId(), hero);
            }
        }

        /**
         * The left map is searched first, so an id present on both sides resolves to the left
         * fighter.
         */
        public ObjectData find(int id) {
            ObjectData result = heroesLeft.get(id);
            if (result == null) {
                return heroesRight.get(id);
            }
            return result;
        }

        /**
         * True once a battle id is set and the battle has not finished. updateInternal requests
         * fresh data whenever this is false, for example right after initBattle, which leaves
         * battleId at 0.
         */
        public boolean initialize() {
            return battleId != 0 && getState() != STATE_FINISH;
        }

        public void setState(byte state) {
            synchronized (stateLock) {
                this.state = state;
            }
        }

        public byte getState() {
            synchronized (stateLock) {
                return state;
            }
        }

        public Map<Point, ObjectData> getCurrentActions() {
            return actions;
        }

        /**
         * After clearing, only the (-1,-1) key remains, mapped to notAvailableAction, and
         * isAvailableCell always accepts it. Every other cell is refused until
         * extractAvailableActions refills the map.
         */
        public void resetActions() {
            actions.clear();
            actions.put(new Point(-1, -1), notAvailableAction);
        }

        public void addActions(Point pt, ObjectData action) {
            actions.put(pt, action);

        }

        /**
         * A cell is selectable when it is (-1,-1) or its action has PLAYERS equal to 1; a missing
         * key or a PLAYERS value such as 0 refuses it.
         */
        public boolean isAvailableCell(int x, int y) {
            ObjectData action = actions.get(new Point(x, y));
            return (x == -1 && y == -1) || (action != null && action.getProperty(ObjectProperty.PLAYERS) != null && action.getProperty(ObjectProperty.PLAYERS) == 1);
        }

        public int getTimeOnStep() {
            return timeOnStep;
        }

        public void setTimeOnStep(int timeOnStep) {
            this.timeOnStep = timeOnStep;
        }

    }

    // здесь храним актульную на текущий момент боевую информацию.
    private ContextBattle m_context;

    private BattleType m_type = BattleType.DISCARD_FIGHT;

    public CombatModel() {

        // Registers this model with the motor for these packet ids, so receive() is called when
        // they arrive.
        IDRMotor.getMotor().subscribe(PAKET_YOUR_STEP_NOTIFICATION, this);
        // сигналы окончания боя
        IDRMotor.getMotor().subscribe(62071, this);
        IDRMotor.getMotor().subscribe(62291, this);
        IDRMotor.getMotor().subscribe(PAKET_BATTLE_STATE_CHANGED, this);
        IDRMotor.getMotor().subscribe(PAKET_PARTIAL_RESULTS_NOTIFICATION, this);
        IDRMotor.getMotor().subscribe(PAKET_LOCATION_NAME_NOTIFICATION, this);
        IDRMotor.getMotor().subscribe(PAKET_WEAPON_CHANGED_NOTIFICATION, this);
    }

    /**
     * Asks for battle data and returns true when there is no context or initialize() fails;
     * returns false when the stored battle is still current.
     */
    @Override
    protected boolean updateInternal() {
        if (m_context == null || !m_context.initialize()) {
            requestBattleData();
            return true;
        }
        return false;
    }

    /**
     * Creates the context before sending, because receive drops the battle-state reply while
     * m_context is null.
     */
    public void requestBattleData() {
        if (m_context == null) {
            m_context = new ContextBattle();
            // Any nonzero id lets initialize() pass while the state is not STATE_FINISH. The
            // battle-state reply overwrites it unless that reply carries -1.
            m_context.battleId = 1; // заглушка
        }

        Request request = new Request(PAKET_BATTLE_STATE);
        send(request);
    }

    @Override
    public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
        Response response = new Response(data);
        if (btErrorId == 0) {
            switch (iPaketId) {
                case PAKET_BATTLE_STATE:
                    if (m_context != null) {
                        synchronized (m_context) {
                            int id = response.readBigInteger();
                            // An id of -1 stops parsing: break leaves the switch, battleId keeps
                            // its previous value, no heroes are read and onDataUpdated is not
                            // fired.
                            if (id == -1) {
                                break;
                            }
                            m_context.battleId = id;

                            response.readBoolean(); // "можно ли сбежать?"
                            int count_hero = response.readBigInteger();
                            // Each record is read in this order: name, id, animation int, sound
                            // pairs, side flag, queue place, level, experience and main flag. A
                            // hero already known by id is updated in place rather than recreated.
                            while (count_hero-- > 0) {
                                String name = response.readString(); // "имя"
                                int heroID = response.readBigInteger();
                                int animDummy = response.readInteger();
                                ObjectData hero = m_context.find(heroID);
                                boolean newHero = false;
                                if (hero == null) {
                                    hero = new ObjectData(heroID, name, animDummy);
                                    newHero = true;
                                }
                                int count_sound = response.readInteger();
                                List<Integer> sounds = new ArrayList<Integer>();
                                // count_sound counts pairs, so the list gets twice that many
                                // entries; for example, 3 pairs give 6 integers.
                                while (count_sound-- > 0) {
                                    // по два значения на запись
                                    int sound = response.readInteger();
                                    sounds.add(sound);
                                    sound = response.readInteger();
                                    sounds.add(sound);
                                }
                                hero.setProperty(ObjectProperty.LIST_INTEGERS, sounds);
                                boolean isDuplicate = response.readBoolean();
                                // A true flag stores LEFT_SIDE (2) and false stores RIGHT_SIDE
                                // (1), which decides the map addHero puts a new hero in.
                                hero.setProperty(ObjectProperty.STATE_SIGN, isDuplicate ? LEFT_SIDE : RIGHT_SIDE);
                                hero.setProperty(ObjectProperty.PLACE, response.readBigInteger());//"место в очереди"
                                hero.setProperty(ObjectProperty.LEVEL, response.readInteger());
                                hero.setProperty(ObjectProperty.EXPA, response.readInteger());
                                hero.setProperty(ObjectProperty.MAIN, response.readBoolean());
                                if (newHero) {
                        			m_context.addHero(hero);
                                }
                            }
                            // Bytes left after the hero list hold the fighter block that
                            // loadBattle parses.
                            if (response.hasBytes()) {
                                loadBattle(response);
                            }
                            fireOnDataUpdated();
                        }
                    }
                    break;
                case PAKET_BATTLE_STATE_CHANGED:
                    updateState();
                    break;
                case PAKET_WEAPON_CHANGED_NOTIFICATION:
                    // A weapon change is applied only during our turn. The first two ints are
                    // skipped, and the third must match the hero whose turn it is; the rest of the
                    // packet is then the new action list.
                    if (m_context != null && m_context.state == STATE_YOU_STEP) {
                        synchronized (m_context) {
                            response.readBigInteger();
                            response.readBigInteger();
                            if (m_context.heroId == response.readBigInteger()) {
                                extractAvailableActions(response);
                                // Leaving STATE_YOU_STEP means further weapon-change packets are
                                // ignored until a new your-step notification sets that state
                                // again.
                                m_context.state = STATE_REWEAPON;
                                fireOnYouStep(m_context.heroId);
                            }
                        }
                    }
                    break;
                case PAKET_YOUR_STEP_NOTIFICATION:
                    if (m_context != null) {
                        synchronized (m_context) {
                            // The turn time comes first in the packet; dividing by 1000 turns, for
                            // example, 30000 into 30.
                            m_context.setTimeOnStep(response.readBigInteger() / 1000);
                            int battleId = response.readBigInteger();
                            int heroID = response.readBigInteger();
                            // State and current hero change only for the battle this context
                            // tracks. The hero marking, the action map and onYouStep are updated
                            // for any battle id.
                            if (m_context.battleId == battleId) {
                                m_context.setState(STATE_YOU_STEP);
                                m_context.heroId = heroID;
                            }
                            setActive(heroID);
                            extractAvailableActions(response);
                            fireOnYouStep(heroID);
                        }
                    }
                    break;
                case PAKET_LOCATION_NAME_NOTIFICATION:
                {
                    fireOnLocationName(response.readString());
                    break;
                }
                case PAKET_PARTIAL_RESULTS_NOTIFICATION:
                    if (m_context != null) {
                        synchronized (m_context) {
                            // The leading flag tells whether a fighter block precedes the movie
                            // steps; when it is false, only the steps follow.
                            boolean isFirst = response.readBoolean();
                            if (isFirst) {
                                loadBattle(response);
                            }
                            if (m_context != null) {
                                m_context.setState(STATE_WAITING);
                            }
                            fireOnResult(loadMovie(response));
                        }
                    }
                    break;
                case PAKET_BATTLE_MOVIE:
                    // Fighters are parsed first and then the steps; the state becomes STATE_MOVIE
                    // before listeners get the list.
                    loadBattle(response);
                    if (m_context != null) {
                        m_context.setState(STATE_MOVIE);
                    }
                    fireOnGetMovue(loadMovie(response));

                    break;
                case 62071:
                case 62291:
                    // Both end packets mark the battle finished, so initialize() turns false and
                    // the next updateInternal asks for data again. onEnd fires even without a
                    // context.
                    if (m_context != null) {
                        m_context.setState(STATE_FINISH);
                    }
                    fireOnEnd();
                    break;
                default:
                    break;
            }
        } else {
            fireOnFail(null);
        }

        super.receive(btErrorId, btRequestId, iPaketId, data);
    }

    /**
     * Rebuilds the action map from the rest of the response, reading records until no bytes
     * remain. Each record is name, int, PLAYERS byte, then y before x. The (-1,-1) entry from
     * resetActions stays unless a record names that cell.
     */
    protected void extractAvailableActions(Response response) {
        m_context.resetActions();
        while (response.hasBytes()) {
            ObjectData action = new ObjectData(response.readString(), 0, response.readInteger());
            action.setProperty(ObjectProperty.PLAYERS, response.readByte());
            Point pt = new Point();
            pt.y = response.readBigInteger();
            pt.x = response.readBigInteger();
            m_context.addActions(pt, action);
        }
    }

    /**
     * Sets CURRENT on the hero whose id equals heroID and removes it from all others; a null
     * heroID clears it from everyone. getHeroes returns a new list, but it holds the stored
     * ObjectData instances, so the flags land on them.
     */
    public void setActive(Integer heroID) {
        List<ObjectData> heroes = getHeroes();
        for (ObjectData hero : heroes) {
            if (heroID == null || hero.getId() != heroID) {
                hero.removeProperty(ObjectProperty.CURRENT);
            } else {
                hero.setProperty(ObjectProperty.CURRENT, true);
            }
        }
    }

    /**
     * Returns one ObjectData per step. Each step keeps, in LIST_OBJECTS, the fighters it lists
     * with their id, HEALTH and TACTIC; a step with zero characters gets no LIST_OBJECTS property.
     */
    private List<ObjectData> loadMovie(Response response) {
        int count = response.readBigInteger();
        List<ObjectData> movie = new ArrayList<ObjectData>();
        while (count-- > 0) {
            ObjectData step = new ObjectData(0, response.readString(), response.readInteger());
            response.readByte(); //не понятно что?
            step.setProperty(ObjectProperty.DUMMY, response.readInteger());
            int charactersCount = response.readBigInteger();
            while (charactersCount-- > 0) {
                ObjectData heroStep = new ObjectData(response.readBigInteger());
                heroStep.setProperty(ObjectProperty.HEALTH, response.readBigInteger());
                // Casting to short keeps the low 16 bits with their sign, so 65535 becomes -1 and
                // 40000 becomes -25536.
                int x = (short) response.readInteger(); // "координаты"
                int y = (short) response.readInteger();// "координаты"
                // PLAYERS is set on the step, not on heroStep, so with several characters the last
                // one's byte is what remains.
                step.setProperty(ObjectProperty.PLAYERS, response.readByte());

                //РАБОТА С КООРДИНАТАМИ В БОЕВЫХ ПАКЕТАХ У СЕРВЕРА ВСЕ ПЕРЕПУТАНО!!!!!
                int[] tactic = new int[]{x, y};
                heroStep.setProperty(ObjectProperty.TACTIC, tactic);
                @SuppressWarnings("unchecked")
                List<ObjectData> list = step.getProperty(ObjectProperty.LIST_OBJECTS);
                if (list == null) {
                    list = new ArrayList<ObjectData>();
                    step.setProperty(ObjectProperty.LIST_OBJECTS, list);
                }
                list.add(heroStep);
            }
            movie.add(step);
        }
        return movie;
    }

    /**
     * Чтение данных боя: недоступное действие и состояние бойцов
     * @param response
     */
    public void loadBattle(Response response) {
        // The first int is skipped. The next int and string build notAvailableAction, which
        // resetActions maps to the (-1,-1) cell.
        response.readInteger();
        m_context.notAvailableAction = new ObjectData(-1, response.readInteger(), response.readString()
        );
        int count = response.readBigInteger(); // "количество бойцов"
        while (count-- > 0) {
            int id = response.readBigInteger();  // "id
            ObjectData heroData = m_context.find(id);
            if (heroData == null) {
                heroData = new ObjectData(id, 0, null);
            }
            heroData.setProperty(ObjectProperty.PICTURE_DUMMY, response.readInteger());
            String description = response.readString();
            // Text before the first colon becomes the name, and the text from two characters after
            // it becomes the description; "Orc: strong" gives "Orc" and "strong". A colon at index
            // 0, or no colon, keeps the whole text as the description.
            int index = description.indexOf(":");
            if (index > 0) {
                heroData.setName(description.substring(0, index));
                heroData.setProperty(ObjectProperty.DESCRIPTION, description.substring(index + 2));
            } else {
                heroData.setProperty(ObjectProperty.DESCRIPTION, description);
            }
            boolean isRightSide = response.readBoolean();
            // In this block a true flag means RIGHT_SIDE (1).
            heroData.setProperty(ObjectProperty.STATE_SIGN, isRightSide ? RIGHT_SIDE : LEFT_SIDE);
            // A fighter first seen here is filed once its side is known.
            if (m_context.find(id) == null) {
                m_context.addHero(heroData);
            }
            heroData.setProperty(ObjectProperty.HEALTH, response.readBigInteger()); // "current HP"
            heroData.setProperty(ObjectProperty.MAX_HEALTH, response.readBigInteger()); // "full HP"
            int x = (short)response.readInteger(); // "координаты"
            int y = (short)response.readInteger();// "координаты"
            
            //РАБОТА С КООРДИНАТАМИ В БОЕВЫХ ПАКЕТАХ У СЕРВЕРА ВСЕ ПЕРЕПУТАНО!!!!!
            int[] tactic = new int[]{x, y};
            // Index 0 holds the first coordinate read. Fighter.getPosition draws index 1 as pixel
            // x and index 0 as pixel y.
            heroData.setProperty(ObjectProperty.TACTIC, tactic);
        }

    }

    /**
     * Marks the context as waiting, then announces readiness with the stored battle type byte.
     */
    private void readyToFight() {
        if (m_context != null) {
            m_context.setState(STATE_WAITING);
        }
        Request request = new Request(PAKET_BAND_READY_BATTLE);
        request.writeByte(m_type.value());
        send(request);
    }

    /**
     * Each fire method skips locking when no listener is registered. It then iterates while
     * holding m_listeners, so other code that locks the same list cannot change it mid-loop.
     */
    private void fireOnYouStep(int heroID) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICombatModelListener l : m_listeners) {
                    l.onYouStep(heroID);
                }
            }
        }
    }

    private void fireOnDataUpdated() {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICombatModelListener l : m_listeners) {
                    l.onDataUpdated();
                }
            }
        }
    }

    private void fireOnResult(List<ObjectData> movie) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICombatModelListener l : m_listeners) {
                    l.onResult(movie);
                }
            }
        }
    }

    private void fireOnEnd() {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICombatModelListener l : m_listeners) {
                    l.onEnd();
                }
            }
        }
    }

    private void fireOnGetMovue(List<ObjectData> movie) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICombatModelListener l : m_listeners) {
                    l.onGetMovie(movie);
                }
            }
        }
    }

    private void fireOnLocationName(String loc) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (ICombatModelListener l : m_listeners) {
                    l.onLocationName(loc);
                }
            }
        }
    }

    /**
     * Stores the type and sends the ready request at once, so the type travels with that request.
     */
    public void setType(BattleType type) {
        m_type = type;
        readyToFight();
    }

    /**
     * Returns a new list with the left fighters first, then the right, built under the context
     * lock. With no context it returns the immutable Collections.emptyList().
     */
    public List<ObjectData> getHeroes() {
        List<ObjectData> result;
        if (m_context != null) {
            synchronized (m_context) {
        		result = new ArrayList<ObjectData>(m_context.heroesLeft.valuesSafe());
        		result.addAll(m_context.heroesRight.valuesSafe());
            }
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    public List<ObjectData> getLeftHeroes() {
        List<ObjectData> result;
        if (m_context != null) {
            synchronized (m_context) {
        		result = new ArrayList<ObjectData>(m_context.heroesLeft.valuesSafe());
            }
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    public List<ObjectData> getRightHeroes() {
        List<ObjectData> result;
        if (m_context != null) {
            synchronized (m_context) {
        		result = new ArrayList<ObjectData>(m_context.heroesRight.valuesSafe());
            }
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * Uses the same left-then-right lookup as ContextBattle.find, but holds the context lock and
     * returns null when there is no context.
     */
    public ObjectData getHero(int id) {
        ObjectData result = null;
        if (m_context != null) { 
            synchronized (m_context) {
        		result = m_context.heroesLeft.get(id);
                if (result == null) {
                	result = m_context.heroesRight.get(id);
                }
            }
        }
        return result;
    }

    /**
     * Falls back to STATE_START when no context exists.
     */
    public byte getState() {
        return m_context != null ? m_context.getState() : STATE_START;
    }

    public boolean canRunaway() {
        return m_context != null ? m_context.canRunaway : false;
    }

    public boolean canGuildHelp() {
        return m_context != null ? m_context.canGuildHelp : false;
    }

    public boolean needConfirm() {
        return m_context != null ? m_context.needConfirm : false;
    }

    /**
     * Discards the previous context with its heroes, actions and battleId. With battleId back at
     * 0, initialize() is false, so the next updateInternal requests battle data.
     */
    public void initBattle(byte state, boolean canRunway, boolean needConfirm, boolean canGuildHelp) {
        m_context = new ContextBattle();
        m_context.setState(state);
        m_context.canRunaway = canRunway;
        m_context.canGuildHelp = canGuildHelp;
        m_context.needConfirm = needConfirm;
    }

    /**
     * Requires an existing context and acts only on a cell isAvailableCell allows. resetActions
     * then leaves only (-1,-1) selectable, so a second click is refused until new actions arrive.
     * A value of -1 for battleId or heroId means the context's values are used.
     */
    public void step(int battleId, int heroId, int step, int x, int y) {
        if (m_context.isAvailableCell(x, y)) {
            m_context.resetActions();
            if (m_context != null) {
                if (battleId == -1) {
                    battleId = m_context.battleId;
                }
                if (heroId == -1) {
                    heroId = m_context.heroId;
                }
                m_context.setState(STATE_WAITING); // успели что нить сделать
            }

            if (battleId != -1) {
                //РАБОТА С КООРДИНАТАМИ В БОЕВЫХ ПАКЕТАХ У СЕРВЕРА ВСЕ ПЕРЕПУТАНО!!!!!
                Request request = new Request(PAKET_STEP_COMMAND);
                request.writeBigInteger(battleId);
                request.writeBigInteger(heroId);
                request.writeBigInteger(step); //"действие"
                // y goes out before x, the same order in which extractAvailableActions reads a
                // cell.
                request.writeInteger(y);
                request.writeInteger(x);
                send(request);
            }
        }
    }

    /**
     * Returns the live context map, so callers see later resets; without a context a new empty map
     * is returned.
     */
    public Map<Point, ObjectData> getCurrentActions() {
        return m_context != null ? m_context.getCurrentActions() : new HashMap<Point, ObjectData>();
    }

    public int getTimeOnstep() {
        return m_context != null ? m_context.getTimeOnStep() : 0;
    }

    /**
     * Requires a context; the reply is parsed in the PAKET_BATTLE_MOVIE case of receive.
     */
    public void requestBattleMovie() {
        Request request = new Request(PAKET_BATTLE_MOVIE);
        request.writeBigInteger(m_context.battleId);
        send(request);
    }

    public void setState(byte state) {
        if (m_context != null) {
            m_context.state = state;
        }
    }

    /**
     * Keeps STATE_START if the context is already there and otherwise moves to STATE_RESET; in
     * either case it then requests battle data again.
     */
    public void updateState() {
        if (m_context != null && m_context.getState() != STATE_START) {
            m_context.setState(STATE_RESET);
        }
        requestBattleData();
    }
    
    /**
     * Callbacks run synchronously inside receive while m_listeners is locked. The data, turn and
     * result callbacks also run while the context is locked.
     */
    public static interface ICombatModelListener extends IDataModelListener<CombatModel> {
        /**
         * Нам дали контроль игроку
         * <p>Т.е. наступил наш ход</p>
         * @param heroId
         */
        public void onYouStep(int heroId);

        /**
         * Нужно отобразить данные в UI
         */
        public void onDataUpdated();

        /**
         * Проинформировать пользователя о результатах хода ДРУГИХ юнитов
         */
        public void onResult(List<ObjectData> movie);

        /**
         * Бой завершился
         */
        public void onEnd();

        /**
         * Receives the steps parsed by loadMovie from the movie reply.
         */
        public void onGetMovie(List<ObjectData> movie);

        public void onLocationName(String loc);
    }

}
