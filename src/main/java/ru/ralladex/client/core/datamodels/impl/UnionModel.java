/*
 * Keeps the client's copy of the player's union and its heroes in step with the server through
 * packet messages. The constructor subscribes to server-pushed packets. Outgoing requests are
 * built with Request and passed to send. Replies and notifications arrive in receive, which parses
 * each Response in a fixed field order, updates m_unionData and tells listeners through the fireOn
 * methods. Some replies name no hero, so methods that act on one hero first queue a HeroRequest,
 * and receive pairs each such reply with the head of that queue; requests and replies must
 * therefore stay in the same order.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.model.data.UnionData;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class UnionModel
        extends AbstractDataModel<UnionModel.IUnionModelListener>
{
    /**
     * The packet ids are used for subscriptions in the constructor and as case labels in receive.
     * Several, such as PAKET_HERO and PAKET_FIRE_HERO, are sent as requests and also matched as
     * the paketId of their reply.
     */
    private static final int PAKET_INV_AVAIL_NOTIFICATION = 0xd601;
    private static final int PAKET_UNION_ITEMS_NOTIFICATION = 0xF01B;
    private static final int PAKET_UNION_ADD_HERO_NOTIFICATION = 0xf5b2;
    private static final int PAKET_UNION_REMOVE_HERO_NOTIFICATION = 0xf5b1;
    private static final int PAKET_UNION_RESOURCES_NOTIFICATION = 0xF00F;
    private static final int PAKET_HERO_PARAMETER_NOTIFICATION = 0xf5b0;
    private static final int PAKET_ADD_SLOT_COMMAND = 0xA131;
    private static final int PAKET_REMOVE_NICKNAME = 0xf581;
    private static final int PAKET_CHANGE_CITIZENSHIP = 0xf561;
    private static final int PAKET_DO_NEOPLASTY = 0xf552;
    private static final int PAKET_GUILD_INOUT_NOTIFICATION = 0xf5b6;

    private static final int PAKET_RENAME_UNION = 0xf571;
    private static final int PAKET_RENAME_HERO = 0xf2c4;
    public static final int PAKET_CHANGE_HERO = 0x642;
    private static final int PAKET_ALL_HEROES = 0XF021;
    private static final int PAKET_UNION = 0XA003;
    private static final int PAKET_HERO = 0XA004;

    private static final int PAKET_HERO_PUT_ON_ITEM = 0xf282;
    private static final int PAKET_HERO_LAY_OFF_ITEM = 0xf283;
    private static final int PAKET_SET_HERO_PARAMETERS_COMMAND = 0xf2c1;
    private static final int PAKET_FIRE_HERO = 0xf302;

    /**
     * One entry of m_qHeroRequest: the id of the hero a queued request concerns and how many
     * replies must arrive before the entry is finished. receive reads no hero id from the
     * PAKET_HERO, item put-on, lay-off or fire replies, so this id is the only link between a
     * reply and its hero.
     */
    class HeroRequest
    {
        private final int heroId;
        private final AtomicInteger reqcount;

        public HeroRequest(int hid, int cnt)
        {
            heroId = hid;
            reqcount = new AtomicInteger(cnt);
        }

        /**
         * Counts one reply and returns true exactly when the count reaches zero. Every entry
         * created in this class starts at 1, so the first call returns true (1 becomes 0).
         */
        public synchronized boolean decrement()
        {
            return reqcount.decrementAndGet() == 0;
        }
    }

    /**
     * FIFO of hero requests awaiting replies. Producers add the entry and call send inside
     * synchronized on this queue, so queue order follows send order. receive peeks or polls the
     * head for PAKET_HERO, PAKET_HERO_PUT_ON_ITEM, PAKET_HERO_LAY_OFF_ITEM and PAKET_FIRE_HERO,
     * and the error branch drops the head for the same four ids.
     */
    private Queue<HeroRequest> m_qHeroRequest = new LinkedBlockingQueue<HeroRequest>();
    /**
     * Scratch set reused by fireOnRemoveHero to take a snapshot of the listeners; it is cleared at
     * the start of each use.
     */
    private Set<IUnionModelListener> m_copyListeners = new HashSet<IUnionModelListener>();
    private DescriptionModel m_mdlDescription = new DescriptionModel();
    private AbilitiesModel m_mdlAbilities = new AbilitiesModel();
    private BackpackModel m_mdlBackpack = new BackpackModel();

    /**
     * Field initialisers run before the constructor body, so the union id comes from the runtime
     * preference "unionid", or -1 when that is absent, before any packet is handled.
     * setInitialized(true) is called on this object only when a PAKET_UNION reply is parsed.
     */
    private UnionData m_unionData =
            new UnionData("", IDRMotor.getApplication().getRuntimePreferences()
                            .getInteger("unionid", -1),
                          -1);

    /**
     * Construct
     */
    private UnionModel()
    {
        // Registers this model for packets the server pushes on its own; receive has a case for
        // every id subscribed here.
        IDRMotor.getMotor().subscribe(PAKET_INV_AVAIL_NOTIFICATION, this);

        IDRMotor.getMotor().subscribe(PAKET_UNION_ITEMS_NOTIFICATION, this);
        IDRMotor.getMotor().subscribe(PAKET_UNION_ADD_HERO_NOTIFICATION, this);
        IDRMotor.getMotor().subscribe(PAKET_UNION_REMOVE_HERO_NOTIFICATION, this);
        IDRMotor.getMotor().subscribe(PAKET_UNION_RESOURCES_NOTIFICATION, this);
        IDRMotor.getMotor().subscribe(PAKET_HERO_PARAMETER_NOTIFICATION, this);

        // These three ids appear only as literals; receive answers each of them by requesting
        // PAKET_UNION again.
        IDRMotor.getMotor().subscribe(0xf4a2, this);
        IDRMotor.getMotor().subscribe(0xf600, this);
        IDRMotor.getMotor().subscribe(0xf601, this);

        IDRMotor.getMotor().subscribe(PAKET_GUILD_INOUT_NOTIFICATION, this);

        // receive maps both ids to fireOnGuildDisband and returns before the base-class receive is
        // called.
        IDRMotor.getMotor().subscribe(0x0553, this);
        IDRMotor.getMotor().subscribe(0x055C, this);
    }

    /**
     * *
     * Get instance.
     */
    public static final UnionModel getInstance()
    {
        // Delegates to SingletonModels with a callback that constructs a new UnionModel; because
        // the constructor is private, this callback is the only place in the class that creates
        // one.
        return SingletonModels
                .getInstance(UnionModel.class, new SingletonModels.ISingletonCallback<UnionModel>()
                {
                    @Override
                    public UnionModel createInstance()
                    {
                        return new UnionModel();
                    }
                });
    }

    /**
     * Get unionData.
     *
     * @return unionData as UnionData.
     */
    public UnionData getUnionData()
    {
        return m_unionData;
    }

    @Override
    protected boolean updateInternal()
    {
        // Reports true only when updateUnion actually sent requests.
        boolean ret = false;

        if (updateUnion())
        {
            ret = true;
        }

        return ret;
    }

    public boolean updateUnion()
    {
        boolean ret = false;

        // Requests go out only while the union is not initialised. The flag is set only when the
        // PAKET_UNION reply is parsed, so repeated calls made before that reply send both requests
        // again.
        if (!m_unionData.initialized())
        {
            // The hero list is requested before the union details, and receive parses each reply
            // on its own.
            Request req = new Request(PAKET_ALL_HEROES);
            send(req);

            req = new Request(PAKET_UNION);
            send(req);
            ret = true;
        }

        return ret;
    }

    public void updateHero(HeroData hero, boolean force)
    {
        updateHero(hero.getId(), force);
    }

    /**
     * An initialised hero with no forced refresh is served from the cache: onHeroUpdated fires at
     * once and nothing is sent. Otherwise a HeroRequest is queued and PAKET_HERO is sent, and
     * receive applies the reply to the hero at the head of the queue.
     */
    public void updateHero(int heroid, boolean force)
    {
        HeroData hero = m_unionData.getHero(heroid, true);

        if (hero.initialized() && !force)
        {
            fireOnHeroUpdated(hero);
        }
        else
        {
            // Queue insertion and send share one lock, so two threads cannot interleave and pair a
            // reply with the wrong hero.
            synchronized (m_qHeroRequest)
            {
                m_qHeroRequest.add(new HeroRequest(heroid, 1));

                Request req = new Request(PAKET_HERO);
                req.writeBigInteger(heroid);

                send(req);
            }
        }
    }

    /**
     * Handles successful packets (errId 0) by paketId, and otherwise drops queued hero entries and
     * reports failures. In every case except the guild-disband ids, it finishes by handing the
     * packet to the base-class receive.
     */
    @Override
    public void receive(byte errId, byte requstId, int paketId,
                        final byte[] bytes)
    {
        if (errId == 0)
        {
            // Response reads sequentially, so each case must read the fields in exactly the order
            // and number the server writes them; one missing read shifts every later field.
            Response data = new Response(bytes);

            switch (paketId)
            {
                case PAKET_HERO:
                {
                    // Read hero info.
                    HeroRequest hr = m_qHeroRequest.peek();

                    // A hero reply with nothing queued cannot be tied to any hero, so listeners
                    // get onFail and no field is parsed.
                    if (hr == null)
                    {
                        fireOnFail(null);
                        break;
                    }

                    HeroData hero = m_unionData.getHero(hr.heroId, true);

                    hero.setName(data.readString());
                    hero.setProperty(ObjectProperty.DUMMY, data.readInteger());

                    // All four equipment slots are cleared first, so an item no longer listed in
                    // this reply does not stay on the hero from an earlier load.
                    hero.removeProperty(ObjectProperty.LEFT_HAND_ITEM);
                    hero.removeProperty(ObjectProperty.RIGHT_HAND_ITEM);
                    hero.removeProperty(ObjectProperty.ARROWS_SLOT_ITEM);
                    hero.removeProperty(ObjectProperty.BODY_ITEM);

                    // The item count is a single byte. Each item carries a place byte, an id, a
                    // picture id and a picture override.
                    for (int i = data.readByte(); i > 0; i--)
                    {
                        byte place = data.readByte();
                        ObjectData item =
                                new ObjectData(null, data.readBigInteger(), data.readInteger());
                        Integer pd = data.readInteger();
                        // A positive override becomes PICTURE_DUMMY; otherwise the item's own
                        // picture id is used. For example, override 0 with picture 500 stores 500.
                        item.setProperty(ObjectProperty.PICTURE_DUMMY,
                                         (pd > 0) ? pd : item.getPictureId());

                        // Only places 9, 10, 11 and 13 are stored. An item with any other place is
                        // still read, which keeps the stream aligned, but it is dropped.
                        switch (place)
                        {
                            case 9:
                                hero.setProperty(ObjectProperty.LEFT_HAND_ITEM,
                                                 item);
                                break;

                            case 10:
                                hero.setProperty(ObjectProperty.RIGHT_HAND_ITEM,
                                                 item);
                                break;

                            case 11:
                                hero.setProperty(ObjectProperty.ARROWS_SLOT_ITEM,
                                                 item);
                                break;

                            case 13:
                                hero.setProperty(ObjectProperty.BODY_ITEM,
                                 item);
                                break;
                        }
                    }

                    // DMG etc.
                    hero.setProperty(ObjectProperty.AR, data.readBigInteger());
                    hero.setProperty(ObjectProperty.AC, data.readBigInteger());
                    hero.setProperty(ObjectProperty.DMG, data.readBigInteger());
                    hero.setProperty(ObjectProperty.PREV, data.readBigInteger());
                    hero.setProperty(ObjectProperty.MATK, data.readBigInteger());
                    hero.setProperty(ObjectProperty.MRES, data.readBigInteger());

                    hero.setProperty(ObjectProperty.STRENGTH,
                                     data.readBigInteger());
                    hero.setProperty(ObjectProperty.DEXTERITY,
                                     data.readBigInteger());
                    hero.setProperty(ObjectProperty.STAYING_POWER,
                                     data.readBigInteger());
                    hero.setProperty(ObjectProperty.INTELLECT,
                                     data.readBigInteger());
                    hero.setProperty(ObjectProperty.CHARACTERISTICS_TO_ASSIGN,
                                     data.readBigInteger());

                    if (data.hasBytes()) // Компаньон.
                    {
                        // These fields are read only when bytes remain after the characteristics.
                        // A shorter reply leaves any earlier DEGREE, TITLE and SPOUSE_DATA values
                        // on the hero untouched, since they are not cleared.
                        hero.setProperty(ObjectProperty.DEGREE, data.readString());
                        hero.setProperty(ObjectProperty.TITLE, data.readString());
                        // SPOUSE_DATA is stored as a two-element int array: the big integer first,
                        // then the integer.
                        hero.setProperty(ObjectProperty.SPOUSE_DATA,
                                 new int[]
                                 { data.readBigInteger(),
                                   data.readInteger()});

                        if (data.hasBytes())
                        {
                            // The loop steps by two and reads one pair of strings per step, so
                            // size 4 gives two pairs and an odd size 3 also gives two. Strings a,
                            // b, c and d end up as four lines joined by newlines.
                            int size = data.readByte();
                            StringBuffer buff = new StringBuffer();

                            for (int i = 0; i < size; i+=2)
                            {
                                if (buff.length() != 0)
                                {
                                    buff.append("\n");
                                }

                                buff.append(data.readString());
                                buff.append("\n");
                                buff.append(data.readString());
                            }

                            // ADDRESS is set only when at least one pair was read, so a size of 0
                            // keeps any earlier value.
                            if (0 != buff.length())
                            {
                                hero.setProperty(ObjectProperty.ADDRESS, buff.toString());
                            }
                        }
                    }

                    // An already initialised hero means a forced refresh: its entry is finished at
                    // once and listeners get onHeroChanged with onlyParameters false. On a first
                    // load the hero is marked initialised, and its entry is finished only when the
                    // reply count reaches zero, after which onHeroUpdated is fired.
                    if (hero.initialized())
                    {
                        m_qHeroRequest.poll();
                        fireOnHeroChanged(hero, false);
                    }
                    else
                    {
                        hero.setInitialized(true);

                        if (hr.decrement())
                        {
                            m_qHeroRequest.poll();
                            fireOnHeroUpdated(m_unionData.getHero(hr.heroId));
                        }
                    }

                    break;
                }

                case 0x0553:
                case 0x055C:
                    fireOnGuildDisband();
                    return; // Skip the base-class receive below

                case PAKET_CHANGE_HERO:
                    // Forces a refresh of every known hero. This queues one HeroRequest and one
                    // PAKET_HERO per hero in list order, so the replies pair up with the queue in
                    // that order.
                    for (HeroData hd : m_unionData.getHeroes())
                    {
                        updateHero(hd, true);
                    }

                    break;

                case PAKET_ALL_HEROES:
                {
                    // The count is a big integer. addHero must consume exactly one hero record per
                    // iteration, or the next record starts at the wrong byte.
                    int count = data.readBigInteger();

                    for (int i = 0; i < count; i+=1)
                    {
                        HeroData hero = addHero(data);

                        // The first hero is the main one.
                        if (0 == i)
                        {
                            hero.setProperty(ObjectProperty.MAIN, true);
                        }
                    }

                    break;
                }

                case PAKET_UNION: // Read all info, except heroes.
                    m_unionData.setName(data.readString());
                    m_unionData.setProperty(ObjectProperty.NICK_NAME,
                                            data.readString());
                    m_unionData.setProperty(ObjectProperty.STATE_SIGN,
                                            data.readInteger());
                    m_unionData.setProperty(ObjectProperty.REPUTATION,
                                            data.readBigInteger());
                    m_unionData.setProperty(ObjectProperty.GUILD_NAME,
                                            data.readString());

                    // An empty guild name means the stream holds no guild block, so this check
                    // decides how many bytes are read, not only what is stored. When the block is
                    // skipped, the guild fields keep their earlier values.
                    if (!"".equals(m_unionData.getProperty(ObjectProperty.GUILD_NAME))
                        && (m_unionData.getProperty(ObjectProperty.GUILD_NAME) != null))
                    {
                        m_unionData.setProperty(ObjectProperty.GUILD_SIGN,
                                                data.readInteger());
                        m_unionData.setProperty(ObjectProperty.GUILD_CASTLES_NUMBER,
                                                data.readByte());
                        m_unionData.setProperty(ObjectProperty.GUILD_LEVEL,
                                                data.readByte());
                        m_unionData.setProperty(ObjectProperty.GUILD_RATING,
                                                data.readBigInteger());
                    }

                    m_unionData.setProperty(ObjectProperty.GUILD_KILL_NUMBER,
                                            data.readInteger());
                    m_unionData.setProperty(ObjectProperty.LEAGUE_NAME,
                                            data.readString());

                    // The same rule applies to the league: PLACE and LEAGUE_POINT are present only
                    // after a non-empty league name.
                    if (!"".equals(m_unionData.getProperty(ObjectProperty.LEAGUE_NAME))
                        && (m_unionData.getProperty(ObjectProperty.LEAGUE_NAME) != null))
                    {
                        m_unionData.setProperty(ObjectProperty.PLACE,
                                                data.readBigInteger());
                        m_unionData.setProperty(ObjectProperty.LEAGUE_POINT,
                                                data.readBigInteger());
                    }

                    m_unionData.setProperty(ObjectProperty.MONEY,
                                            data.readBigInteger());
                    m_unionData.setProperty(ObjectProperty.WOOD,
                                            data.readBigInteger());
                    m_unionData.setProperty(ObjectProperty.ORE,
                                            data.readBigInteger());
                    m_unionData.setProperty(ObjectProperty.COMPONENTS,
                                            data.readBigInteger());

                    // Slot entries are a one-byte count, then an integer and a big integer for
                    // each slot. They are passed to addSlot in the same argument order as
                    // pictureId and backpack in the PAKET_UNION_ITEMS_NOTIFICATION case.
                    for (int i = data.readByte(); i > 0; i-=1)
                    {
                        m_unionData.addSlot(data.readInteger(),
                                            data.readBigInteger());
                    }

                    // Marking the union initialised here is what stops updateUnion from sending
                    // further requests.
                    m_unionData.setInitialized(true);
                    break;

                // Each of these notifications only triggers a fresh PAKET_UNION request. The
                // answered request is then dropped by super.receive.
                case 0xf4a2:
                case PAKET_CHANGE_CITIZENSHIP:
                case PAKET_RENAME_UNION:
                case PAKET_REMOVE_NICKNAME:
                case PAKET_GUILD_INOUT_NOTIFICATION: // Guild inout notification.
                case 0xf600:
                case 0xf601:
                {
                    // Reload the union info.
                    Request req = new Request(PAKET_UNION);
                    send(req);

                    // Only the guild in/out notification has a payload. Its single byte is passed
                    // to listeners after the reload request has been sent.
                    if (paketId == PAKET_GUILD_INOUT_NOTIFICATION)
                    {
                        fireOnGuildInOut(data.readByte());
                    }
                    break; // super.receive drops the answered request, so the reload can finish the update
                }

                case PAKET_UNION_REMOVE_HERO_NOTIFICATION:
                    // removeHero notifies listeners only if the union actually held that hero.
                    removeHero(data.readBigInteger());
                    break;

                case PAKET_UNION_ADD_HERO_NOTIFICATION:
                    // Parses one hero record in the same layout as the full hero list, then
                    // reports the new hero's id.
                    HeroData hd = addHero(data);
                    fireOnAddHero(hd.getId());
                    break;

                case PAKET_INV_AVAIL_NOTIFICATION: // Backpack available.
                    // Both values are stored first and then read back from m_unionData for the
                    // listener call, so listeners see exactly what was stored.
                    m_unionData.setProperty(ObjectProperty.NUMBER_BACKPACK,
                                            data.readBigInteger());
                    m_unionData
                            .setProperty(ObjectProperty.AVAILABLE_BACKPACK, data.readBigInteger());
                    fireOnAvailableBackpackCanged(m_unionData
                                                          .getProperty(ObjectProperty.NUMBER_BACKPACK),
                                                  m_unionData.getProperty(ObjectProperty.AVAILABLE_BACKPACK));

                    break;

                case PAKET_UNION_RESOURCES_NOTIFICATION: // Resourcres changed.
                {
                    // The leading big integer is read and discarded. The rest is a run of type and
                    // value pairs that lasts until the stream is empty, and listeners get
                    // onResourcesChanged once per pair, not once per packet.
                    data.readBigInteger();

                    while (data.hasBytes())
                    {
                        int resType = data.readInteger();
                        int resVal = data.readBigInteger();

                        m_unionData.setResource(resType, resVal);
                        fireOnResourcesChanged();
                    }

                    break;
                }
                case PAKET_UNION_ITEMS_NOTIFICATION: // New slot added.
                {
                    // The leading big integer is skipped. In this packet the backpack value comes
                    // before the picture id, while addSlot takes the picture id first.
                    data.readBigInteger();

                    int backpack = data.readBigInteger();
                    int pictureId = data.readInteger();

                    m_unionData.addSlot(pictureId, backpack);
                    fireOnSlotsCanged(pictureId, backpack);

                    break;
                }
                case PAKET_RENAME_HERO:
                {
                    // The rename applies only when the first id equals this union's id; otherwise
                    // the rest of the packet is not read.
                    int pid = data.readBigInteger();

                    if (pid == m_unionData.getId())
                    {
                        int hid = data.readBigInteger();
                        // The hero is looked up without the true flag, and an unknown hero id ends
                        // the case without reading the name.
                        HeroData hero = m_unionData.getHero(hid, false);

                        if (hero != null)
                        {
                            hero.setName(data.readString());
                            fireOnHeroChanged(hero, true);
                        }
                    }

                    break;
                }
                case 0xf282: // Item dressed
                case 0xf283: // Item undressed
                {
                    // The reply names no hero, so the queue head, added by putOnItem or
                    // layOffItem, identifies the hero. That hero is then force-reloaded, which
                    // queues a new PAKET_HERO entry behind any others.
                    HeroRequest hr = m_qHeroRequest.poll();

                    if (hr != null)
                    {
                        HeroData hero = m_unionData.getHero(hr.heroId, true);

                        if (hero != null)
                        {
                            updateHero(hero, true);
                        }
                    }

                    break;
                }
                case PAKET_FIRE_HERO:
                {
                    // The removed hero is the one queued by fire. onSuccess is sent even when the
                    // queue was empty.
                    HeroRequest hr = m_qHeroRequest.poll();

                    if (hr != null)
                    {
                        removeHero(hr.heroId);
                    }

                    fireOnSuccess();
                    break;
                }

                case PAKET_SET_HERO_PARAMETERS_COMMAND:
                {
                    // The reply names the hero, and a known hero is force-reloaded so its new
                    // characteristics are read back from the server.
                    HeroData hero = m_unionData.getHero(data.readBigInteger());

                    if (hero != null)
                    {
                        updateHero(hero, true);
                    }

                    break;
                }

                case PAKET_HERO_PARAMETER_NOTIFICATION:
                {
                    HeroData hero = m_unionData.getHero(data.readBigInteger());

                    if (hero != null)
                    {
                        int idPar = data.readInteger();

                        // Parameter id 33 is stored on the union as REPUTATION and reported as a
                        // union change. Any other id is written to the hero property with that id
                        // and reported with onlyParameters true. An unknown hero makes the packet
                        // ignored.
                        if (33 == idPar)
                        {
                            m_unionData.setProperty(ObjectProperty.REPUTATION,
                                                    data.readBigInteger());
                            fireOnParameterChanged();
                        }
                        else
                        {
                            hero.setProperty(idPar, data.readBigInteger());
                            fireOnHeroChanged(hero, true);
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }
        else
        {
            // An error reply drops the head of the hero-request queue only for packets that queue
            // a hero request. Listeners hear of the failure only for the packet types listed below.
            if ((paketId == PAKET_HERO) || (paketId == PAKET_HERO_PUT_ON_ITEM)
                || (paketId == PAKET_HERO_LAY_OFF_ITEM) || (paketId == PAKET_FIRE_HERO))
            {
                m_qHeroRequest.poll();
            }

            if ((paketId == PAKET_RENAME_UNION) || (paketId == PAKET_REMOVE_NICKNAME)
                || (paketId == PAKET_CHANGE_CITIZENSHIP) || (paketId == PAKET_DO_NEOPLASTY)
                || (paketId == PAKET_RENAME_HERO) || (paketId == PAKET_FIRE_HERO)
                || (paketId == PAKET_ADD_SLOT_COMMAND))
            {
                fireOnFail(null);
            }
        }

        // Runs for every packet except the guild-disband ids, including error replies and a
        // PAKET_HERO reply that found the queue empty.
        super.receive(errId, requstId, paketId, bytes);
    }

    /**
     * * Notify listeners about success.
     */
    private void fireOnSuccess()
    {
        // Skips the lock when no listener is registered; otherwise it calls every listener on the
        // calling thread while holding the m_listeners lock. The other fireOn methods below follow
        // the same pattern, except fireOnRemoveHero.
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onSuccess();
                }
            }
        }
    }

    /**
     * * Notify listeners about disbanded guild.
     */
    private void fireOnGuildDisband()
    {
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onGuildDisband();
                }
            }
        }
    }

    /**
     * * Notify listeners about in out guild.
     */
    private void fireOnGuildInOut(byte inout)
    {
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onGuildInOut(inout);
                }
            }
        }
    }

    /**
     * Notify listeners about add hero.
     */
    private void fireOnAddHero(int heroId)
    {
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onAddHero(heroId);
                }
            }
        }
    }

    /**
     * Notify listeners about remove hero.
     */
    private void fireOnRemoveHero(int heroId)
    {
        if (!m_listeners.isEmpty())
        {
            // Iterate over a copy so listeners can unsubscribe during the callback.
            m_copyListeners.clear();

            // Only the copying is done under the lock; the listeners are called afterwards,
            // outside it.
            synchronized (m_listeners)
            {
                m_copyListeners.addAll(m_listeners);
            }

            for (IUnionModelListener l : m_copyListeners)
            {
                l.onRemoveHero(heroId);
            }
        }
    }

    /**
     * Reads a hero from the response and stores it in the union.
     */
    private HeroData addHero(Response data)
    {
        // A hero record is read as an id, an integer passed as the second constructor argument,
        // and a count of property pairs, each pair being an integer property id and a big-integer
        // value.
        HeroData hero =
                new HeroData("", data.readBigInteger(), data.readInteger());

        for (int i = 0, size = data.readInteger(); i < size; i++)
        {
            hero.setProperty(data.readInteger(), data.readBigInteger());
        }

        // Этих параметров нет в модели данных
        data.readInteger();

        // setHero stores the parsed hero in the union. The trailing integer above is read only so
        // that the next record in a list starts aligned.
        m_unionData.setHero(hero);
        return hero;
    }

    /**
     * * Notify listeners about available backpack changed.
     */
    private void fireOnAvailableBackpackCanged(int number, int available)
    {
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onAvailableBackpackChanged(number, available);
                }
            }
        }
    }

    /**
     * * Notify listeners about slots changed.
     */
    private void fireOnSlotsCanged(int pictureId, int number)
    {
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onSlotsChanged(pictureId, number);
                }
            }
        }
    }

    /**
     * * Notify listeners about resources changed.
     */
    private void fireOnResourcesChanged()
    {
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onResourcesChanged();
                }
            }
        }
    }

    /***
     * Notify listeners.
     * @param hero Hero changed.
     * @param onlyParameters True if only parameters changed.
     */
    private void fireOnHeroChanged(HeroData hero, boolean onlyParameters)
    {
        // onlyParameters is true for hero renames and single-parameter notifications, and false
        // after a forced full reload of a hero that was already loaded.
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onHeroChanged(hero, onlyParameters);
                }
            }
        }
    }

    /***
     * Hero updated from server.
     * @param hero
     */
    private void fireOnHeroUpdated(HeroData hero)
    {
        // Fired for a hero served from the cache in updateHero, or for a hero completed by its
        // first PAKET_HERO reply.
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onHeroUpdated(hero);
                }
            }
        }
    }

    /**
     * Fired only for parameter id 33, the one routed to the union's REPUTATION.
     */
    private void fireOnParameterChanged()
    {
        if (!m_listeners.isEmpty())
        {
            synchronized (m_listeners)
            {
                for (IUnionModelListener l : m_listeners)
                {
                    l.onUnionParameterChanged();
                }
            }
        }
    }

    /**
     * *
     * Listener.
     */
    public static interface IUnionModelListener
            extends IDataModelListener<UnionModel>
    {
        void onSlotsChanged(int pictureId, int number);

        void onAvailableBackpackChanged(int number, int available);

        void onHeroChanged(HeroData hero, boolean onlyParameters);

        /**
         * Called only after a successful PAKET_FIRE_HERO reply.
         */
        void onSuccess();

        /**
         * Receives the id of a hero added by PAKET_UNION_ADD_HERO_NOTIFICATION.
         */
        void onAddHero(int id);

        void onRemoveHero(int id);

        void onUnionParameterChanged();

        void onResourcesChanged();

        void onHeroUpdated(HeroData hero);

        /**
         * Receives the byte carried by the guild in/out notification, unchanged, after the union
         * reload has been requested.
         */
        void onGuildInOut(byte inout);

        /**
         * Called for packets 0x0553 and 0x055C, which skip the base-class receive.
         */
        void onGuildDisband();
    }

    /**
     * The three sub-models are created together with this model, and the same instances are
     * returned on every call.
     */
    public DescriptionModel getMdlDescription()
    {
        return m_mdlDescription;
    }

    public AbilitiesModel getMdlAbilities()
    {
        return m_mdlAbilities;
    }

    /**
     * @return the m_mdlBackpack
     */
    public BackpackModel getMdlBackpack()
    {
        return m_mdlBackpack;
    }

    /**
     * Надеть предмет на героя
     **/
    public void putOnItem(HeroData m_heroData, int idSlot)
    {
        // The hero is queued before the request is sent, so the put-on reply, which names no hero,
        // is matched to it. The request ends with the constant 256 passed to writeByte.
        synchronized (m_qHeroRequest)
        {
            m_qHeroRequest.add(new HeroRequest(m_heroData.getId(), 1));

            Request req = new Request(PAKET_HERO_PUT_ON_ITEM);
            req.writeBigInteger(m_heroData.getId());
            req.writeBigInteger(idSlot);
            req.writeByte(256);

            send(req);
        }
    }

    /**
     * Снять предмет с героя
     **/
    public void layOffItem(int idSlot)
    {
        // Finds the hero wearing the item by checking each hero's right hand, left hand, body and
        // arrow slots in that order, stopping at the first match.
        synchronized (m_qHeroRequest)
        {
            int idHero = 0;

            List<HeroData> heroes = getUnionData().getHeroes();

            for (HeroData hd : heroes)
            {
                ObjectData item =
                        hd.getProperty(ObjectProperty.RIGHT_HAND_ITEM);

                if (item != null && idSlot == item.getId())
                {
                    idHero = hd.getId();
                    break;
                }

                item = hd.getProperty(ObjectProperty.LEFT_HAND_ITEM);

                if (item != null && idSlot == item.getId())
                {
                    idHero = hd.getId();
                    break;
                }

                item = hd.getProperty(ObjectProperty.BODY_ITEM);

                if (item != null && idSlot == item.getId())
                {
                    idHero = hd.getId();
                    break;
                }

                item = hd.getProperty(ObjectProperty.ARROWS_SLOT_ITEM);

                if (item != null && idSlot == item.getId())
                {
                    idHero = hd.getId();
                    break;
                }
            }

            // An idHero of 0 means no hero wears the item; then nothing is queued or sent and no
            // listener is told.
            if (idHero != 0)
            {
                m_qHeroRequest.add(new HeroRequest(idHero, 1));

                Request req = new Request(PAKET_HERO_LAY_OFF_ITEM);
                req.writeBigInteger(idHero);
                req.writeBigInteger(idSlot);

                send(req);
            }
        }
    }

    /**
     * Переиминовать группу
     **/
    public void rename(String newName)
    {
        // No queue entry is needed. A successful PAKET_RENAME_UNION makes receive reload the
        // union, and an error reply reaches listeners as onFail.
        Request req = new Request(PAKET_RENAME_UNION);
        req.writeString(newName);
        send(req);
    }

    /**
     * Удалить прозвище у группы
     **/
    public void removeNickName()
    {
        Request req = new Request(PAKET_REMOVE_NICKNAME);
        // Sends this union's own id from m_unionData.
        req.writeBigInteger(m_unionData.getId());
        send(req);
    }

    /**
     * Сменить нацию
     **/
    public void changeNationality(int newNationality)
    {
        Request req = new Request(PAKET_CHANGE_CITIZENSHIP);
        req.writeBigInteger(newNationality);
        send(req);
    }

    /**
     * Сделать неопластие у группы
     **/
    public void neoplasty(int neoplastyType)
    {
        // receive has no success case for PAKET_DO_NEOPLASTY; only an error reply reaches
        // listeners, as onFail.
        Request req = new Request(PAKET_DO_NEOPLASTY);
        req.writeInteger(neoplastyType);
        send(req);
    }

    /**
     * Перекрестить Бойца
     **/
    public void changeName(HeroData hd, String newName)
    {
        // receive applies the matching PAKET_RENAME_HERO packet only when it carries this union's
        // id and a known hero id.
        Request req = new Request(PAKET_RENAME_HERO);
        req.writeBigInteger(hd.getId());
        req.writeString(newName);
        send(req);
    }

    /**
     * RemoveHero
     **/
    public void removeHero(int heroId)
    {
        // Removes the hero locally. Listeners hear of it only when the union actually held that
        // id.
        HeroData hero = m_unionData.removeHero(heroId);

        if (hero != null)
        {
            fireOnRemoveHero(heroId);
        }
    }

    /**
     * Изменить параметры бойцам
     **/
    public void changeParameters(List<int[]> newParams)
    {
        // Builds one packet for all heroes: a hero count byte, then for each hero its id, its
        // positive characteristics and its abilities whose SET_QUANTITY is 1. newParams is matched
        // to the heroes by index, so it needs one array of at least four entries per hero.
        Request req = new Request(PAKET_CHANGE_HERO);

        List<HeroData> heroes = m_unionData.getHeroes();
        // Counts are cast to byte, so only the low eight bits of a size are written.
        req.writeByte((byte) heroes.size());

        for (int i = 0; i < heroes.size(); i+=1)
        {
            HeroData hd = heroes.get(i);
            req.writeBigInteger(hd.getId());

            int[] pAr = newParams.get(i);
            Vector<Integer> v = new Vector<Integer>();

            // Only positive entries among the first four are sent, each as its code from idsPars
            // followed by its value. For example, {0, 3, 0, 1} writes count 2, then code 2 with 3
            // and code 3 with 1.
            for (int j = 0; j < 4; j+=1)
            {
                if (pAr[j] > 0)
                {
                    v.add(new Integer(j));
                }
            }

            req.writeByte((byte) v.size());

            for (int j = 0; j < v.size(); j+=1)
            {
                int n = v.elementAt(j);
                req.writeByte(idsPars[n]);
                req.writeInteger(pAr[n]);
            }

            List<ObjectData> abilities = hd.getAbilities();

            if (abilities == null)
            {
                // A hero without an ability list sends a zero count.
                req.writeByte(0);
            }
            else
            {
                Vector<Integer> v2 = new Vector<Integer>();

                for (ObjectData og : abilities)
                {
                    Integer set = og.getProperty(ObjectProperty.SET_QUANTITY);

                    // An ability is included only when SET_QUANTITY is exactly 1; a missing
                    // property counts as not set.
                    if (set != null && set == 1)
                    {
                        v2.add(new Integer(og.getId()));
                    }
                }

                req.writeByte((byte) v2.size());

                for (int j = 0; j < v2.size(); j+=1)
                {
                    req.writeBigInteger(v2.get(j));
                }
            }
        }

        send(req);
    }

    /**
     * Уволить героя.
     * @param heroId ID героя.
     */
    public void fire(int heroId)
    {
        // Queued under the same lock as the other hero requests, so the PAKET_FIRE_HERO reply, or
        // its error, removes this entry.
        synchronized (m_qHeroRequest)
        {
            m_qHeroRequest.add(new HeroRequest(heroId, 1));

            Request req = new Request(PAKET_FIRE_HERO);
            req.writeBigInteger(heroId);
            send(req);
        }
    }

    /**
     * Codes for the four characteristic positions 0 to 3, used by changeParameters and set;
     * positions 2 and 3 map to codes 4 and 3.
     */
    private static int[] idsPars = { 1, 2, 4, 3 };

    /**
     * Изменить параметры на один плюс бойцу
     **/
    public void set(int idPar, int[] newParams)
    {
        Request req = new Request(PAKET_SET_HERO_PARAMETERS_COMMAND);
        req.writeBigInteger(idPar);
        req.writeBigInteger(idPar);

        // newParams is indexed against idsPars, so it may hold at most four entries. Each entry is
        // sent as its code and value, followed by a closing 0. The reply to this command makes
        // receive force-reload the hero it names.
        req.writeInteger(newParams.length);

        for (int i = 0; i < newParams.length; i+=1)
        {
            req.writeInteger(idsPars[i]);
            req.writeBigInteger(newParams[i]);
        }

        req.writeInteger(0);
        send(req);
    }

    /**
     * Добавить слот в рюкзак.
     */
    public void addSlot(int ngems, int place)
    {
        // receive handles only the error reply for this command, as onFail. Slots in m_unionData
        // change only through the PAKET_UNION and PAKET_UNION_ITEMS_NOTIFICATION cases.
        Request req = new Request(PAKET_ADD_SLOT_COMMAND);
        req.writeBigInteger(ngems);
        req.writeInteger(place);
        send(req);
    }
}
