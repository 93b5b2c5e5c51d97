/*
 * Runs the location map screen: it draws the visible cells and objects on a SurfaceView and lays
 * the button, resource, slot, mail and chat panels over it. The location, union, mail and chat
 * models feed it through listener callbacks. Those callbacks keep sprites and movement behaviours
 * registered with the default Ticker, and they recentre the visible rectangle on the main union.
 * Call order matters: requestData builds the models and, once the union is ready, the panels.
 * initializeControls, which needs those panels, runs after isDataReady. close clears the ticker
 * and drops the chat. The stack of action handlers decides which handler owns the touch-action
 * button at the bottom.
 */
package ru.ralladex.client.android.ui.screens;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.LocationActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.datamodels.impl.storage.BitmapCacheStorage;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.IBackPressed;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.ui.areas.BuildingArea;
import ru.ralladex.client.android.ui.areas.ButtonsArea;
import ru.ralladex.client.android.ui.areas.ChatArea;
import ru.ralladex.client.android.ui.areas.HeroesArea;
import ru.ralladex.client.android.ui.areas.ResourceArea;
import ru.ralladex.client.android.ui.areas.SlotsArea;
import ru.ralladex.client.android.ui.areas.buttonactions.GuildArea;
import ru.ralladex.client.android.ui.dragndrop.DragNDrop;
import ru.ralladex.client.android.ui.paint.LocationPainter;
import ru.ralladex.client.android.ui.paint.ModelSprite;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.IApplication;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.ChatModel;
import ru.ralladex.client.core.datamodels.impl.GlobalModel;
import ru.ralladex.client.core.datamodels.impl.LocationModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleType;
import ru.ralladex.client.core.datamodels.impl.buttonactions.MailModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.MineModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.location.ILocationVisitor;
import ru.ralladex.client.core.model.location.Location;
import ru.ralladex.client.core.model.location.LocationCell;
import ru.ralladex.client.core.model.objects.GameData;
import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.model.objects.GameObjectKind;
import ru.ralladex.client.core.model.objects.GameProperty;
import ru.ralladex.client.core.model.objects.behaviour.IBehaviour;
import ru.ralladex.client.core.model.objects.behaviour.IMining;
import ru.ralladex.client.core.model.objects.behaviour.IMovement;
import ru.ralladex.client.core.motor.IDRConst;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Option;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.motor.tick.ITicker;
import ru.ralladex.client.core.motor.tick.Ticker;
import ru.ralladex.client.core.services.IPlatformService;
import ru.ralladex.client.core.ui.paint.BaseSprite;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

/**
 * The screen is its own surface callback, location model listener, painter listener and touch
 * listener, so one instance receives all map events.
 */
public class LocationScreen extends Screen implements SurfaceHolder.Callback, LocationModel.ILocationModelListener,
        LocationPainter.ILocationPainterListener, View.OnTouchListener {

    /**
     * A handler for the bottom action button: the button shows getImageResId and sends its clicks
     * to onClick.
     */
    public static abstract class ActionHandler implements View.OnClickListener {

        public abstract int getImageResId();
    }

    /**
     * Shifts a view's left margin once, after its first global layout, by whatever ViewHelper
     * reports as the required horizontal offset.
     */
    class FixPositionView implements ViewTreeObserver.OnGlobalLayoutListener {
        private View targetView;

        public FixPositionView(View targetView) {
            this.targetView = targetView;
            this.targetView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            // The listener removes itself before doing anything, so the margin is adjusted on the
            // first layout pass only and later layouts leave it alone.
            targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            int offset = ViewHelper.getHorOffsetIfRequired(targetView);
            if (offset != 0) {
                ViewGroup.LayoutParams vgparams = targetView.getLayoutParams();
                if (vgparams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mparams = (ViewGroup.MarginLayoutParams) vgparams;
                    // The margin is changed only when the params support margins; with other
                    // layout params a nonzero offset is ignored.
                    mparams.leftMargin += offset;
                }
            }
        }
    }

    /**
     * Walks the location to queue picture requests on the model; it only requests them, and the
     * caller must call update to fetch them.
     */
    class PicturesVisitor implements ILocationVisitor {

        private final MobilePicturesModel model;
        private final Collection<GameObject> outputObjects;

        public PicturesVisitor(MobilePicturesModel model, Collection<GameObject> outputObjects) {
            this.model = model;
            this.outputObjects = outputObjects;
        }

        @Override
        public void visitCell(LocationCell cell) {

            // Each cell asks for three pictures: ground, landscape and a second landscape layer.
            model.request(new int[] {cell.getPictureGroundId(), cell.getPictureLandscapeId(), cell.getPictureLandscape2Id()});
        }

        @Override
        public void visitPath(LocationCell[] cells) {

        }

        /**
         * Paths need no pictures, so only cells and objects add requests.
         */
        @Override
        public void visitObject(GameObject object) {

            // The collection is optional; with null the visitor only requests the object's picture
            // and icon.
            if (outputObjects != null) {
                outputObjects.add(object);
            }
            final GameData data = object.getGameData();
            model.request(new int[] {data.getProperty(GameProperty.PICTURE_ID).intValue(), data.getProperty(GameProperty.ICON_ID).intValue()});
        }

    }

    /**
     * One reusable runnable that applies an action handler to the action ImageView on the UI
     * thread.
     */
    static class UpdateActionRunnable implements Runnable {

        private ActionHandler handler;
        private Reference<ImageView> viewRef;

        /**
         * Overwrites the handler and view on each call; if it is set twice before it runs, the run
         * shows only the second handler.
         */
        private void setActionHandler(ActionHandler handler, ImageView actionView) {

            this.handler = handler;
            this.viewRef = new WeakReference<ImageView>(actionView);
        }

        @Override
        public void run() {

            // The view is held weakly, so a posted update does not keep the view reachable; if it
            // has been collected, the update does nothing.
            final ImageView actionView = viewRef.get();
            if (actionView != null) {
                actionView.setImageResource(handler.getImageResId());
                actionView.setOnClickListener(handler);
            }
        }

    }

    /**
     * A separate pictures model used only for the mining resource sign; onStopMining cleans it
     * without touching the main pictures model.
     */
    private final MobilePicturesModel m_mdlTempPictures = createModelInstance(MobilePicturesModel.class);
    private final StringsModel m_mdlStrings = new StringsModel();
    /**
     * Queue of chat entries, each {number of characters appended, System.currentTimeMillis at
     * append}, in the order the messages were added; the chat tick handler consumes it from the
     * head.
     */
    @SuppressLint("NewApi")
    private Queue<Long[]> m_queuePositions = new LinkedBlockingQueue<Long[]>();
    /**
     * A building shown while the layout was hidden, stored as {id, code, 1 if inside else 0} until
     * show() opens it.
     */
    private int[] buildingInfo = null;
    /**
     * The last union position info received while the layout was hidden; show() applies it to the
     * buttons panel and clears it.
     */
    private LocationModel.PositionInfo positionInfo = null;
    /**
     * The bottom entry is the contact-action handler pushed in initializeControls; later entries
     * temporarily take over the action button.
     */
    private final Stack<ActionHandler> m_stackOfActions = new Stack<LocationScreen.ActionHandler>();
    /**
     * Set to null in onDestroy; restoreActionState recreates it if it is needed after that.
     */
    private UpdateActionRunnable m_updateActionRunnable = new UpdateActionRunnable();
    private final int[] stringIds = new int[] {};
    /**
     * Ensures onFailed reopens the location only once for this screen instance.
     */
    private boolean m_isFailed = false;
    /**
     * Visible area size in cells, always odd, computed once in the constructor.
     */
    private final int m_iLocationWidth;
    private final int m_iLocationHeight;
    private SurfaceView m_view;
    private Ticker m_chatTicker = null;
    private ITickHandler m_chatTickHandler = null;
    /**
     * When set, the next created location screen cleans the activity cache.
     */
    public static boolean s_bInitialization = false;
    /**
     * Bitmap cache that backs m_mdlPictures; it is registered as a ticker handler and cleaned in
     * close.
     */
    private final BitmapCacheStorage m_bitmapStorage;
    private final MobilePicturesModel m_mdlPictures;
    private LocationModel m_mdlLocation;
    private LocationPainter m_locationPainter;
    private ButtonsArea m_buttonsPanel;
    private ResourceArea m_resourcePanel;
    private SlotsArea m_slotsPanel;
    private ToggleButton m_unionButton;
    private UnionModel m_mdlUnion;
    private HeroesArea m_heroesPanel;
    private MailModel m_mdlMail;
    private ImageView m_actionView;
    private ImageView m_menuImage;
    private GBorderedTextView m_locationNameText;
    private GTextView m_chat;
    private ImageView m_newMails;
    private ImageView m_newMessages;

    /**
     * Computes the visible cell grid, does the one-time cache cleanup and creates the picture
     * model whose failure triggers onFailed.
     */
    public LocationScreen() {

        final IApplication application = IDRMotor.getApplication();

        int iLocationWidth = application.getScreenWidth();
        int iLocationHeight = application.getScreenHeight();

        // The cell layout is switched to its extended form exactly when the application's cell
        // size image group is 14.
        LocationCell.setExtended(application.getCellSizeImageGroup() == 14);

        // the visible area always has an odd number of cells so the union stays centred
        iLocationWidth = iLocationWidth / Option.MOBILE_MAP_SIZE.getValue() + 1;
        // x - ((x >> 1) << 1) is x mod 2 for non-negative x. Assuming a cell size of 64, a width
        // of 720 gives 720 / 64 + 1 = 12, which is even and becomes 13; a width of 800 gives 13
        // and stays as it is.
        if ((iLocationWidth - ((iLocationWidth >> 1) << 1)) == 0) {
            ++iLocationWidth;
        }
        // The height follows the same rule: divide by the cell size, add one, and bump an even
        // result to the next odd number.
        iLocationHeight = iLocationHeight / Option.MOBILE_MAP_SIZE.getValue() + 1;

        if (iLocationHeight - ((iLocationHeight >> 1) << 1) == 0) {
            ++iLocationHeight;
        }

        m_iLocationWidth = iLocationWidth;
        m_iLocationHeight = iLocationHeight;

        // The flag is a static field, so only the first screen created after it is set cleans the
        // cache; it is reset here.
        if (s_bInitialization) {
            GameActivity.getInstance().cleanCache();
            s_bInitialization = false;
        }

        m_bitmapStorage = new BitmapCacheStorage();

        // The cache storage ticks on the shared default Ticker, which close() clears.
        final Ticker ticker = Ticker.getDefault();
        ticker.addHandler(m_bitmapStorage);

        m_mdlPictures = registerListener(new MobilePicturesModel(m_bitmapStorage), new IDataModelListener<MobilePicturesModel>() {

            @Override
            public void onUpdateFinish(MobilePicturesModel model) {

            };

            // A picture load failure is logged and then routed to onFailed, which reopens the
            // location at most once.
            @Override
            public void onFail(Throwable th) {

                Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, th);
                LocationScreen.this.onFailed();
            };
        });

    }

    /**
     * Queues all data requests. The location, union and mail models are created and registered
     * only on the first call, so calling again just updates them.
     */
    @Override
    public void requestData() {

        // A fixed set of picture ids is requested up front together with the strings.
        m_mdlPictures.request(new int[] {41469, 41238, 41651, 41650});
        m_mdlPictures.update();

        m_mdlStrings.request(stringIds);
        m_mdlStrings.update();

        // The location model is registered with this screen as its listener, so all
        // ILocationModelListener callbacks below come from it.
        if (m_mdlLocation == null) {
            m_mdlLocation = registerListener(new LocationModel(), this);
        }

        // The union model is a shared singleton. Panels are created when its update finishes or,
        // if updateUnion returns false, straight away below, so they exist in both cases.
        if (m_mdlUnion == null) {
            m_mdlUnion = UnionModel.getInstance();
            registerListener(m_mdlUnion, new UnionModel.IUnionModelListener() {

                @Override
                public void onUpdateFinish(UnionModel model) {

                    createPanels();
                }

                @Override
                public void onSlotsChanged(int slot, int newId) {

                };

                public void onAvailableBackpackChanged(int add, int overall) {

                }

                public void onHeroUpdated(HeroData hero) {

                }

                @Override
                public void onHeroChanged(HeroData hero, boolean changeMap) {

                }

                @Override
                public void onResourcesChanged() {

                };

                public void onAddHero(int id) {

                }

                @Override
                public void onFail(Throwable th) {

                }

                public void onRemoveHero(int id) {

                }

                @Override
                public void onGuildInOut(byte btInOut) {

                    // Locks on the same buttons panel monitor as createPanels, so closing the
                    // guild action cannot interleave with the panel's button refresh.
                    synchronized (m_buttonsPanel) {
                        m_buttonsPanel.closeAction(GuildArea.class);
                    }
                }

                @Override
                public void onGuildDisband() {

                    // Disbanding the guild releases the screen lock.
                    unlock();
                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onUnionParameterChanged() {

                }
            });

            // A false result is treated as nothing to wait for, so the panels are built
            // immediately instead of in onUpdateFinish.
            if (!m_mdlUnion.updateUnion()) {
                createPanels();
            }
        }

        // The location update is issued after its listener is registered, so this screen receives
        // the loading callbacks it starts.
        m_mdlLocation.update();

        // Button 12 is the mail button; both mail callbacks set its selection and the new-mail
        // icon from checkNewIncomingMails.
        if (m_mdlMail == null) {
            m_mdlMail = MailModel.getInstance();
            registerListener(m_mdlMail, new MailModel.IMailsModelListener() {

                @Override
                public void onUpdateFinish(MailModel model) {

                }

                public void onSuccess(String message) {

                };

                public void onMailsChanged(final ObjectData object) {

                    // Here the icon is updated only once controls exist; before that only the
                    // button selection changes.
                    final boolean newMails = MailModel.getInstance().checkNewIncomingMails();
                    m_buttonsPanel.selectButton(12, newMails);
                    if (isControlsInitialized()) {
                        runOnUiThreadIfNot(new Runnable() {

                            @Override
                            public void run() {

                                m_newMails.setVisibility(newMails ? ImageView.VISIBLE : ImageView.INVISIBLE);
                            };
                        });
                    }
                };

                public void onListActiveGroup(java.util.List<ObjectData> lstActiveGroups) {

                };

                public void onFail(Throwable th) {

                };

                // Unlike onMailsChanged, this path posts the update regardless and relies on the
                // null check for the icon.
                @Override
                public void onDataChanged() {

                    final boolean newMails = MailModel.getInstance().checkNewIncomingMails();
                    m_buttonsPanel.selectButton(12, newMails);
                    runOnUiThreadIfNot(new Runnable() {

                        @Override
                        public void run() {

                            if (m_newMails != null)
                                m_newMails.setVisibility(newMails ? ImageView.VISIBLE : ImageView.INVISIBLE);
                        };
                    });
                }

                @Override
                public void onContactsChanged() {

                }

            });
        }
    }

    /**
     * True only when all three models and all three panels are ready. Evaluation is left to right,
     * so null panels short-circuit before their isDataReady is called. requestData must have run
     * first, since the union and location models are used without null checks.
     */
    @Override
    public boolean isDataReady() {
        return m_mdlUnion.isDataReady() && m_mdlLocation.isDataReady() && m_mdlPictures.isDataReady()
                && m_slotsPanel != null && m_slotsPanel.isDataReady() && m_resourcePanel != null
                && m_resourcePanel.isDataReady() && m_buttonsPanel != null && m_buttonsPanel.isDataReady();
    }

    @Override
    protected int getLayoutResorce() {
        return R.layout.scr_location;
    }

    /**
     * Binds the layout to the panels and models. It expects createPanels to have run, because the
     * three panels are used without null checks.
     */
    @Override
    public void initializeControls() {

        ((LocationActivity) GameActivity.getInstance()).setLocationScreen(this);

        // The super call supplies the inflated layout that getViewGroup returns below.
        super.initializeControls();

        final ViewGroup layout = getViewGroup();

        // Touches on the map surface go to onTouch in this class.
        this.m_view = (SurfaceView) layout.findViewById(R.id.id_location_view);
        this.m_view.setOnTouchListener(this);
        final SurfaceHolder holder = this.m_view.getHolder();

        // Kill the flashing white between surface
        m_view.setBackgroundResource(android.R.color.transparent);

        // Registering the callback makes surfaceCreated build the painter once the surface exists.
        holder.addCallback(this);

        final ImageView img = (ImageView) layout.findViewById(R.id.id_location_bottomview_background);
        final ViewGroup topView = (ViewGroup) layout.findViewById(R.id.id_location_topview);

        // The buttons panel gets its own container; the resource and slot panels share the top
        // view.
        m_buttonsPanel.setLayout(layout, R.id.id_location_bottomview_buttons);
        m_buttonsPanel.initializeControls();
        m_resourcePanel.setLayout(topView);
        m_resourcePanel.initializeControls();
        m_slotsPanel.setLayout(topView);
        m_slotsPanel.initializeControls();

        m_actionView = (ImageView) layout.findViewById(R.id.id_location_bottomview_touchaction);
        // Pushes the base action, which cycles the location contact action. Because
        // restoreActionState ignores state ids below 1, removeAction never pops this entry.
        setAction(new ActionHandler() {

            // The initial icon reflects the contact action already stored in the location model.
            private int imgResId = setContactAction(m_mdlLocation.getContactAction());

            @Override
            public void onClick(View v) {

                // Each click advances to the next contact action, stores it in the model and swaps
                // the icon to match.
                final LocationModel.ContactAction contactAction = m_mdlLocation.getContactAction().next();
                m_mdlLocation.setContactAction(contactAction);
                imgResId = setContactAction(contactAction);
                m_actionView.setImageResource(imgResId);
            }

            @Override
            public int getImageResId() {

                return imgResId;
            }
        });

        // The menu button hides the chat overlay before opening the options menu.
        m_menuImage = (ImageView) layout.findViewById(R.id.id_location_bottomview_menu);
        registerClickListener(m_menuImage, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setChatVisible(View.INVISIBLE);
                GameActivity.getInstance().openOptionsMenu();
            }
        });

        // The union toggle opens the heroes panel on the first press and closes it on the next.
        this.m_unionButton = (ToggleButton) layout.findViewById(R.id.id_location_topview_unionbutton);
        registerClickListener(this.m_unionButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (m_heroesPanel == null) {
                    m_heroesPanel = new HeroesArea((ViewGroup) layout.findViewById(R.id.id_screen_union_layout));
                    m_heroesPanel.init();
                } else {
                    // A second press is ignored while the heroes panel has not finished
                    // initializing, so the reference is kept and a later press closes it.
                    if (m_heroesPanel.isControlsInitialized()) {
                        m_heroesPanel.close();
                        m_heroesPanel = null;
                    }
                }
            }
        });

        // The new-mail icon opens the mail action (button 12) and clears that button's highlight,
        // but only while the icon is visible.
        m_newMails = (ImageView) layout.findViewById(R.id.id_location_newmails);

        registerClickListener(m_newMails, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (v.getVisibility() == View.VISIBLE) {
                    m_buttonsPanel.selectButton(12, false);
                    getButtonsPanel().showAction(12);
                }
            }
        });

        m_locationNameText = (GBorderedTextView) getViewGroup().findViewById(R.id.id_location_name);

        // Requesting mail now lets the mail listener set the new-mail icon right after the
        // controls appear.
        MailModel.getInstance().update();

        m_newMessages = (ImageView) layout.findViewById(R.id.id_location_newmessages);

        final ChatModel chatModel = ChatModel.getInstance();

        // Incoming chat messages update the overlay text and, when the chat area is not open, mark
        // button 0 and show the new-messages icon.
        registerListener(chatModel, new ChatModel.IChatModelListener() {

            @Override
            public void onUpdateFinish(ChatModel model) {

            }

            @Override
            public void onRemoveMember(ChatModel.ChatMember value, boolean isGuild) {

            }

            @Override
            public void onGettingMessage(ChatModel.ChatType type, final ChatModel.ChatMessage cm) {

                final ChatModel.ChatType finalChatType = type;

                if (isControlsInitialized()) {
                    runOnUiThreadIfNot(new Runnable() {

                        @Override
                        public void run() {

                            // Only COMMON and YELL messages are written to the overlay; every type
                            // still triggers the unread indicator below.
                            if (m_chat != null
                                    && (finalChatType == ChatModel.ChatType.COMMON || finalChatType == ChatModel.ChatType.YELL)) {
                                addChatMessage(cm);
                            }
                            if (!isOpen(ChatArea.class)) {
                                m_buttonsPanel.selectButton(0, true);
                                m_newMessages.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onGettingMemberInformation(ChatModel.ChatMember value, String text) {

            }

            @Override
            public void onGetChatMembers(List<ChatModel.ChatMember> locationMembers, List<ChatModel.ChatMember> guildMembers) {

            }

            @Override
            public void onBeginPrivateConversation(ChatModel.PrivateChatMember m) {

            }

            @Override
            public void onAddMember(ChatModel.ChatMember member, boolean isGuild) {

            }

            @Override
            public void onFail(Throwable th) {

            }
        });

        m_chat = (GTextView) getViewGroup().findViewById(R.id.id_location_chat);
        // Posted so it runs after the bottom background has been measured and its width and height
        // are real.
        img.post(new Runnable() {

            @Override
            public void run() {

                // A battle can close the screen before its first layout.
                if (m_chat == null) {
                    return;
                }
                int imgWidth = img.getWidth();

                // The chat overlay takes the bottom background's width and sits directly above it
                // by using its height as the bottom margin.
                RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams) m_chat.getLayoutParams();
                temp.width = imgWidth;
                temp.bottomMargin = img.getHeight();
                m_chat.requestLayout();

                // The screen width is divided by the density before comparing. When the background
                // is narrower, both left background images are switched to WRAP_CONTENT.
                int w = (int) (ViewHelper.getScreenWidth() / ViewHelper.getDensity());
                if (imgWidth < w) {
                    ImageView img1 = (ImageView) layout.findViewById(R.id.id_location_bottomview_background_left);
                    if (img1 != null) {
                        RelativeLayout.LayoutParams temp1 = (RelativeLayout.LayoutParams) img1.getLayoutParams();
                        temp1.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        img1.requestLayout();
                    }

                    ImageView img2 = (ImageView) layout.findViewById(R.id.id_location_topview_background_left);
                    if (img2 != null) {
                        RelativeLayout.LayoutParams temp2 = (RelativeLayout.LayoutParams) img2.getLayoutParams();
                        temp2.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        img2.requestLayout();
                    }
                }
            }
        });

    }

    /**
     * Appends one message as "name : text" and records how many characters it added, so the tick
     * handler can later cut exactly that many characters from the front.
     */
    @SuppressWarnings("deprecation")
    public void addChatMessage(ChatModel.ChatMessage cm) {

        synchronized (m_chat) {
            // len is the text length before this message. For example, with 8 characters present,
            // the message "\nAnn : yo" adds 9, so 17 - 8 = 9 is queued.
            long len = 0;
            if (m_chat.getEditableText() != null) {
                len = m_chat.getEditableText().length();
            }
            // The newline separates this message from the previous one and is counted as part of
            // it, so deleting from the front removes it with the message.
            if (m_chat.getText().length() > 0) {
                m_chat.append("\n");
            }
            // The display name is used when present, otherwise the author's name; the name is
            // drawn in light grey.
            SpannableString ss = new SpannableString(cm.displayName == null ? cm.author.name : cm.displayName);
            ss.setSpan(new ForegroundColorSpan(0xFFCCCCCC), 0, ss.length(), 0);
            m_chat.append(ss);
            m_chat.append(" : ");
            // Yell text is coloured cyan; other messages keep the default text colour.
            if (cm.chatType == ChatModel.ChatType.YELL) {
                SpannableString ss1 = new SpannableString(cm.message);
                ss1.setSpan(new ForegroundColorSpan(0xFF00FFFF), 0, ss1.length(), 0);
                m_chat.append(ss1);
            } else {
                m_chat.append(cm.message);
            }

            // Entries are queued in append order, which is also deletion order. Trimming from
            // index 0 works only because the oldest text is always at the front.
            m_queuePositions.add(new Long[] {m_chat.getEditableText().length() - len, System.currentTimeMillis()});

            if (m_chatTickHandler == null) {
                // removes chat lines that have been shown longer than the limit
                m_chatTickHandler = new ITickHandler() {

                    // Limit in milliseconds: a message expires 10 seconds after it was appended.
                    private int limit = 10 * 1000;

                    @Override
                    public void tick(long lTime, boolean overtime) {

                        // Removes at most one message per tick, and only the oldest. The tick time
                        // is compared with System.currentTimeMillis stamps, so both must use the
                        // same clock. Once close() sets m_chat to null, trimming stops, also for a deletion
                        // already posted to the UI thread.
                        if (m_chat != null && m_queuePositions.size() > 0
                                && lTime - m_queuePositions.peek()[1] > limit) {
                            // The count is taken from the queue on the ticker thread, but the
                            // deletion runs on the UI thread.
                            final int pos = m_queuePositions.poll()[0].intValue();
                            runOnUiThreadIfNot(new Runnable() {

                                @Override
                                public void run() {

                                    if (m_chat != null) m_chat.getEditableText().delete(0, pos);
                                }
                            });
                        }
                    }

                    @Override
                    public void onUnhandle(ITicker ticker) {

                    }

                    @Override
                    public void onHandle(ITicker ticker) {

                    }

                    @Override
                    public boolean isHandling() {

                        return false;
                    }
                };
                // Created once per screen, on the first message, and registered at the lowest
                // priority.
                Ticker.getDefault().addHandler(m_chatTickHandler, Ticker.PRIORITY_LOWEST.intValue());
            }
        }

    }

    /**
     * Pushes a handler and shows it at once; pair this with saveActionState and restoreActionState
     * to return to an earlier action.
     */
    public void setAction(ActionHandler handler) {

        synchronized (m_stackOfActions) {
            m_stackOfActions.push(handler);
            // The shared runnable takes the new handler before it is posted, so the button shows
            // whichever handler is on top of the stack.
            m_updateActionRunnable.setActionHandler(handler, m_actionView);
            runOnUiThreadIfNot(m_updateActionRunnable);
        }
    }

    /**
     * Passes size - 1 to restoreActionState, which pops only the top entry. With a single entry
     * the state id is 0 and nothing changes.
     */
    public void removeAction() {

        synchronized (m_stackOfActions) {
            restoreActionState(m_stackOfActions.size() - 1);
        }
    }

    /**
     * The returned size is a token for restoreActionState. For example, saving 1, then pushing
     * twice, then restoring 1 pops both and shows the base handler again.
     */
    public int saveActionState() {

        synchronized (m_stackOfActions) {
            return m_stackOfActions.size();
        }
    }

    /**
     * Pops entries down to stateId and shows the new top. It does nothing when stateId is below 1
     * or when no entries were pushed beyond it.
     */
    public void restoreActionState(int stateId) {

        if (stateId < 1) {
            return;
        }

        synchronized (m_stackOfActions) {
            // When the stack is not larger than the saved size, nothing has been pushed since the
            // save, so the current handler stays.
            if (m_stackOfActions.size() <= stateId) {
                return;
            }

            while (m_stackOfActions.size() > stateId) {
                m_stackOfActions.pop();
            }

            ActionHandler handler = m_stackOfActions.peek();
            // After onDestroy has cleared the shared runnable, a new one is made here.
            if (m_updateActionRunnable == null) {
                m_updateActionRunnable = new UpdateActionRunnable();
            }
            m_updateActionRunnable.setActionHandler(handler, m_actionView);
            runOnUiThreadIfNot(m_updateActionRunnable);
        }
    }

    @Override
    public void updateControls() {

        m_locationNameText.setText(getLocationName());
    }

    /**
     * Applies work that arrived while the layout was hidden: a deferred building dialog or the
     * last position info.
     */
    @Override
    public void show() {

        super.show();

        // The slots panel receives drag-and-drop events while the screen is shown.
        DragNDrop.getInstance().addDragNDropListener(m_slotsPanel);
        // A stored building takes precedence; the "showdialog" event is dispatched only when there
        // is no stored building.
        if (buildingInfo != null) {
            new BuildingArea(buildingInfo[0], buildingInfo[1], buildingInfo[2] == 1 ? true : false).init();
            buildingInfo = null;
        } else {
            GlobalModel.getInstance().dispatchEvent("showdialog");
        }
        if (positionInfo != null) {
            m_buttonsPanel.updateButtons(positionInfo);
            positionInfo = null;
        }

    }

    /**
     * Tears down drawing and ticking state. Clearing the default Ticker removes every handler on
     * it, including the painter, sprites, movements and the chat trimmer.
     */
    @Override
    public void close() {

        m_bitmapStorage.clean();
        m_mdlPictures.clean();

        final Ticker ticker = Ticker.getDefault();
        ticker.clear();

        if (m_chatTicker != null) {
            m_chatTicker.clear();
        }

        // An open building area is closed together with the screen.
        onCloseBuilding();

        // The chat tick handler, setChatVisible and the chat's posted layout check for null, so they
        // stop touching the chat after close.
        m_chat = null;

        super.close();
    }

    /**
     * Gives back-press handling in order to the base screen, the buttons panel and an open
     * building area. If none of them handles it and the main union is mining, the mining is
     * cancelled.
     */
    @Override
    public boolean onBackPressed() {

        boolean bPressed = super.onBackPressed();

        if (!bPressed) {
            // The loop stops at the first area that handles the press; null entries, such as an
            // absent building area, are skipped.
            for (final IBackPressed bp : new IBackPressed[] {m_buttonsPanel,
                    findAreaByLayoutId(BuildingArea.class, R.id.id_area_building_layout), }) {

                if (bp != null) {
                    bPressed = bp.onBackPressed();
                    if (bPressed) {
                        break;
                    }
                }
            }
        }

        // The main union is read on every press, even one already handled, so the location model
        // must have a main union.
        final IMining mine = m_mdlLocation.getMainUnion().getBehaviour(IMining.class);

        // Cancelling mining counts as handling the back press, so the screen is not left.
        if (!bPressed && mine != null && mine.isMining()) {
            final MineModel m = new MineModel();
            m.cancel(mine.getMiningHero());
            bPressed = true;
        }

        return bPressed;
    }

    public MobilePicturesModel getPicturesModel() {

        return m_mdlPictures;
    }

    /**
     * Position is requested only after the location model has loaded; before that the call does
     * nothing.
     */
    public void updateCurrentLocation() {

        if (m_mdlLocation != null && m_mdlLocation.isDataReady()) {
            m_mdlLocation.requestCurrentPosition();
        }
    }

    /**
     * Attaches the external listener to this screen's location model, but registers it through the
     * area, not the screen.
     */
    public void registerLocationListener(AndroidArea area, LocationModel.ILocationModelListener external) {

        area.registerListener(m_mdlLocation, external);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * A new painter is created for each surface and driven by the ticker at low priority;
     * restore() re-adds it after the ticker has been cleared.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        m_locationPainter = new LocationPainter(holder, m_mdlLocation, m_mdlPictures);
        m_locationPainter.addLocationPaintgerListener(this);
        final Ticker ticker = Ticker.getDefault();
        ticker.addHandler(m_locationPainter, Ticker.PRIORITY_LOW.intValue());

    }

    /**
     * The painter leaves the ticker while there is no surface to draw on.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        final Ticker ticker = Ticker.getDefault();
        ticker.removeHandler(m_locationPainter);
        // Removing the callback stops this screen getting further surface events from this holder.
        holder.removeCallback(this);
    }

    @Override
    public void onUpdateFinish(final LocationModel model) {

    }

    /**
     * The painter is paused during loading. When controls exist, the screen is locked and rebuilt;
     * onFinishLoading unlocks it.
     */
    @Override
    public void onStartLoading(final Location location, GameObject union) {

        if (m_locationPainter != null) {
            m_locationPainter.pause();
        }
        if (isControlsInitialized()) {
            lock();
            init(true);
        }
    }

    /**
     * After loading, the view is recentred on the main union before the painter resumes, so the
     * first frame shows the union.
     */
    @Override
    public void onFinishLoading(final Location location) {

        GameObject union = location.getMainUnion();
        changeView(union.getGameData().getX(), union.getGameData().getY());

        if (m_locationPainter != null) {
            m_locationPainter.resume();
        }
        unlock();
    }

    @Override
    public void onReleaseLocation(Location location) {

    }

    /**
     * Builds the animated resource-sign sprite from the temporary pictures model, attaches it to
     * the mining behaviour and starts ticking it.
     */
    private void createMiningSprite(final IMining mining) {

        final ModelSprite sprite = new ModelSprite(m_mdlTempPictures, mining.getResourceSignId(), 4, 1, 8,
                mining.getResourceOrder(), false);
        mining.setResourceSprite(sprite);
        final Ticker ticker = Ticker.getDefault();
        ticker.addHandler(sprite, Ticker.PRIORITY_DEFAULT.intValue());
    }

    /**
     * Starts mining visuals. The sign sprite is created now if its picture is cached; otherwise it
     * is created by a one-shot listener after the temporary model loads it.
     */
    @Override
    public void onStartMining(Location location, final GameObject obj) {

        final IMining mining = obj.getBehaviour(IMining.class);
        final MobilePicturesModel pictures = m_mdlPictures;
        // A non-null resource means the sign picture is already loaded, so there is nothing to
        // wait for.
        if (m_mdlTempPictures.getResource(mining.getResourceSignId()) != null) {
            createMiningSprite(mining);
        } else {
            m_mdlTempPictures.request(new int[] {mining.getResourceSignId()});
            // This listener may still be pending when mining stops; onStopMining clears all
            // listeners on the model to prevent a late sprite.
            m_mdlTempPictures.addDataModelListener(new IDataModelListener<MobilePicturesModel>() {

                @Override
                public void onUpdateFinish(MobilePicturesModel model) {

                    // Removing itself first means the listener fires once, even if the model
                    // updates again.
                    m_mdlTempPictures.removeDataModelListener(this);
                    createMiningSprite(mining);
                }

                @Override
                public void onFail(Throwable th) {

                }
            });
            m_mdlTempPictures.update();
        }
        // The object's picture sprite is replaced here, and the earlier one leaves the ticker.
        // onStopMining removes it again with removePictureSprite and puts the earlier one back.
        if (!m_mdlPictures.hasResource(41650)) {
            m_mdlPictures.request(new int[] {41650});
            m_mdlPictures.update();
        }
        // The sprite is built from the main pictures model, which was asked above to load this
        // picture if it was missing.
        ModelSprite sprite = new ModelSprite(pictures, 41650, 5, 1);
        final Ticker ticker = Ticker.getDefault();
        final BaseSprite oldSprite = obj.getPictureSprite();
        if (oldSprite != null) {
            ticker.removeHandler(oldSprite, Ticker.PRIORITY_DEFAULT.intValue());
        }
        obj.setPictureSprite(sprite);
        ticker.addHandler(sprite, Ticker.PRIORITY_DEFAULT.intValue());
    }

    /**
     * Undoes onStartMining: it drops any pending sign listener, stops and detaches the sign
     * sprite, removes the mining picture sprite, and then cleans the temporary pictures model.
     */
    @Override
    public void onStopMining(Location location, GameObject obj) {

        // Clears every listener on the temporary model, which covers a one-shot listener from
        // onStartMining that has not fired yet.
        m_mdlTempPictures.clearDataModelListeners();

        final IMining mining = obj.getBehaviour(IMining.class);
        BaseSprite sprite = mining.getResourceSprite();
        if (sprite != null) {
            final Ticker ticker = Ticker.getDefault();
            ticker.removeHandler(sprite, Ticker.PRIORITY_DEFAULT.intValue());
            mining.setResourceSprite(null);
        }
        // removePictureSprite returns the mining sprite, which leaves the ticker here.
        sprite = obj.removePictureSprite();
        final Ticker ticker = Ticker.getDefault();
        ticker.removeHandler(sprite, Ticker.PRIORITY_DEFAULT.intValue());
        // onStartMining took the earlier sprite off the ticker; it shows again and ticks again.
        sprite = obj.getPictureSprite();
        if (sprite != null && !sprite.isHandling()) {
            ticker.addHandler(sprite, Ticker.PRIORITY_DEFAULT.intValue());
        }

        // The temporary model is emptied, so the next mining start requests its sign picture
        // again.
        m_mdlTempPictures.clean();
    }

    @Override
    public void onAddObjects(Location location, Collection<? extends GameObject> objects) {

        initializeObjects(objects);
    }

    @Override
    public void onRemoveObjects(Location location, Collection<? extends GameObject> objects) {

        destroyObjects(objects);
    }

    /**
     * Only icon and picture changes are handled: the new picture is requested, then the existing
     * sprite is pointed at it, which leaves its frame setup as it was.
     */
    @Override
    public void onChangedProperty(GameObject obj, GameProperty<?> property) {

        // An object without an icon sprite still gets the picture requested, so one created later
        // finds it loaded.
        if (property == GameProperty.ICON_ID) {
            int iconId = obj.getGameData().getProperty(GameProperty.ICON_ID).intValue();
            m_mdlPictures.request(new int[] {iconId});
            m_mdlPictures.update();
            ModelSprite sprite = (ModelSprite) obj.getIconSprite();
            if (sprite != null) {
                sprite.setResourceId(iconId);
            }
        } else if (property == GameProperty.PICTURE_ID) {
            Integer pictureId = obj.getGameData().getProperty(GameProperty.PICTURE_ID);
            m_mdlPictures.request(new int[] {pictureId.intValue()});
            m_mdlPictures.update();
            ModelSprite sprite = (ModelSprite) obj.getPictureSprite();
            if (sprite != null) {
                sprite.setResourceId(pictureId.intValue());
            }
        }
    }

    /**
     * Collects every object in the location while queuing picture requests, then registers their
     * sprites and movements.
     */
    @Override
    public void onInititialized(final Location location) {

        final ArrayList<GameObject> objects = new ArrayList<GameObject>();

        // An empty visible view means it has never been set, so it is centred on the main union
        // before the visit.
        if (m_mdlLocation.getVisibleView().isEmpty()) {
            final GameObject union = location.getMainUnion();
            changeView(union.getGameData().getX(), union.getGameData().getY());
        }

        // The visitor only queues requests; initializeObjects ends with the update that fetches
        // them, but only when at least one object was found.
        m_mdlLocation.visit(new PicturesVisitor(m_mdlPictures, objects));

        initializeObjects(objects);

    }

    @Override
    public void onShowUnionInformation(GameObject o) {

    }

    @Override
    public void onShowObjectInformation(String text) {

        if (text != null && text.length() > 0) {
            showMessage(getViewGroup().getContext(), null, null, text, R.drawable.anf0038);
        }
    }

    /**
     * Opens the building dialog at once when the layout is on screen; otherwise it stores the
     * building for show().
     */
    @Override
    public void onShowBuilding(final int id, final int code, boolean bInside) {

        final ViewGroup layout = getViewGroup();
        if (layout != null && layout.isShown()) {
            new BuildingArea(id, code, bInside).init();
            GlobalModel.getInstance().dispatchEvent("showdialog");
        } else {
            // Storing overwrites an earlier deferred building, so only the latest one opens.
            this.buildingInfo = new int[] {id, code, bInside ? 1 : 0};
        }
    }

    @Override
    public void onCloseBuilding() {

        BuildingArea building = findAreaByLayoutId(BuildingArea.class, R.id.id_area_building_layout);
        if (building != null) {
            building.close();
        }

    }

    /**
     * Recentres on the new union position, updates or defers the button state, then reinitializes
     * the location asynchronously.
     */
    @Override
    public void onChangedUnionPosition(final Location location, final int x, final int y, final LocationModel.PositionInfo info) {

        changeView(x, y);

        // As with buildings, the position info is kept for show() when the layout is hidden; only
        // the latest is kept.
        final ViewGroup layout = getViewGroup();
        if (layout != null && layout.isShown()) {
            m_buttonsPanel.updateButtons(info);
        } else {
            positionInfo = info;
        }

        // Reruns onInititialized on the platform executor, so pictures and sprites for the newly
        // visible area are set up off this callback.
        IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {

            @Override
            public void run() {

                onInititialized(location);
            }
        });
    }

    /**
     * Centres a rectangle of the visible size on (x, y). With width 13, x = 20 gives left 20 - 6 =
     * 14, covering columns 14 to 26 with 20 in the middle.
     */
    private void changeView(int x, int y) {

        m_mdlLocation.changeVisibleView(new Rectangle(x - (m_iLocationWidth >> 1), y - (m_iLocationHeight >> 1),
                m_iLocationWidth, m_iLocationHeight));
    }

    /**
     * Registers ticking for each object: movement at high priority and picture and icon sprites at
     * default priority. Missing sprites are created from frame info. Picture requests are batched
     * into one update.
     */
    private void initializeObjects(Collection<? extends GameObject> objects) {

        // An empty collection skips the update call entirely.
        if (!objects.isEmpty()) {

            for (final GameObject o : objects) {
                // update game properties, start handling
                final GameData data = o.getGameData();

                // Movement is added without an isHandling check, unlike the sprites below.
                final IMovement movement = o.getBehaviour(IMovement.class);
                if (movement != null) {
                    final Ticker ticker = Ticker.getDefault();
                    ticker.addHandler(movement, Ticker.PRIORITY_HIGH.intValue());

                }

                Point frameInfo = data.getProperty(GameProperty.PICTURE_FRAME_INFO);
                if (frameInfo != null) {
                    ModelSprite sprite = (ModelSprite) o.getPictureSprite();
                    if (sprite == null) {
                        // Unions and monsters get the animated constructor with the stay
                        // animation; other kinds use the plain frame-grid sprite.
                        if (data.getKind() == GameObjectKind.UNION || data.getKind() == GameObjectKind.MONSTER) {
                            sprite = new ModelSprite(m_mdlPictures, data.getProperty(GameProperty.PICTURE_ID)
                                    .intValue(), frameInfo.x, frameInfo.y, 8, IDRConst.ANIMATION_STAY_BIG, true);
                        } else {
                            sprite = new ModelSprite(m_mdlPictures, data.getProperty(GameProperty.PICTURE_ID)
                                    .intValue(), frameInfo.x, frameInfo.y);
                        }
                        o.setPictureSprite(sprite);
                    }
                    // Existing sprites are added only when not already handling, so objects
                    // reinitialized after a position change are not registered twice.
                    if (!sprite.isHandling()) {
                        final Ticker ticker = Ticker.getDefault();
                        ticker.addHandler(sprite, Ticker.PRIORITY_DEFAULT.intValue());
                    }
                }
                frameInfo = data.getProperty(GameProperty.ICON_FRAME_INFO);
                if (frameInfo != null) {
                    ModelSprite sprite = (ModelSprite) o.getIconSprite();
                    if (sprite == null) {
                        sprite = new ModelSprite(m_mdlPictures, data.getProperty(GameProperty.ICON_ID).intValue(),
                                frameInfo.x, frameInfo.y);
                        o.setIconSprite(sprite);
                    }
                    if (!sprite.isHandling()) {
                        final Ticker ticker = Ticker.getDefault();
                        ticker.addHandler(sprite, Ticker.PRIORITY_DEFAULT.intValue());
                    }
                }
                // Picture and icon are requested even when an object has no frame info, so the
                // update at the end always covers them.
                m_mdlPictures.request(new int[] {data.getProperty(GameProperty.PICTURE_ID).intValue(),
                        data.getProperty(GameProperty.ICON_ID).intValue()});
            }
            m_mdlPictures.update();
        }
    }

    /**
     * The mirror of initializeObjects: it removes movement and both sprites, using the same
     * priorities they were added with.
     */
    private void destroyObjects(Collection<? extends GameObject> objects) {

        if (!objects.isEmpty()) {
            final Ticker ticker = Ticker.getDefault();
            for (final GameObject o : objects) {
                final IMovement movement = o.getBehaviour(IMovement.class);
                if (movement != null) {

                    ticker.removeHandler(movement, Ticker.PRIORITY_HIGH.intValue());
                }
                ModelSprite sprite = (ModelSprite) o.getPictureSprite();
                if (sprite != null) {
                    ticker.removeHandler(sprite, Ticker.PRIORITY_DEFAULT.intValue());
                }
                sprite = (ModelSprite) o.getIconSprite();
                if (sprite != null) {
                    ticker.removeHandler(sprite, Ticker.PRIORITY_DEFAULT.intValue());
                }
            }
        }
    }

    /**
     * Releases the lock taken in onStartLoading when the location model reports a failure.
     */
    @Override
    public void onFail(Throwable th) {

        unlock();
    }

    public ButtonsArea getButtonsPanel() {

        return m_buttonsPanel;
    }

    /**
     * ATTACK and AUTO_ATTACK contact actions both start an automatic fight; every other contact
     * action asks for a manual one.
     */
    @Override
    public void onNeedAttack(int id) {

        BattleModel.getInstance()
                .checkAndAttack(
                        id,
                        m_mdlLocation.getContactAction() == LocationModel.ContactAction.ATTACK
                                || m_mdlLocation.getContactAction() == LocationModel.ContactAction.AUTO_ATTACK ? BattleType.READY_FIGHT_AUTO
                                .value() : BattleType.READY_FIGHT_MANUAL.value());
    }

    public <T extends IBehaviour> T getMainUnionBehaviour(Class<T> clazz) {

        return m_mdlLocation.getMainUnion().getBehaviour(clazz);
    }

    public String getLocationName() {

        return m_mdlLocation.getLocationName();
    }

    public LocationModel.ContactAction getContactAction() {

        return m_mdlLocation.getContactAction();
    }

    /**
     * Creates each panel only once, then refreshes panel data, the backpack and the button state;
     * it may run again on each union update.
     */
    protected void createPanels() {

        if (m_buttonsPanel == null) {
            m_buttonsPanel = new ButtonsArea();
        }
        if (m_resourcePanel == null) {
            m_resourcePanel = new ResourceArea();
        }
        if (m_slotsPanel == null) {
            m_slotsPanel = new SlotsArea();
        }
        m_buttonsPanel.requestData();
        m_slotsPanel.requestData();
        m_mdlUnion.getMdlBackpack().update();
        // Synchronized on the panel, the same monitor the guild callback uses when it closes the
        // guild action.
        synchronized (m_buttonsPanel) {
            m_buttonsPanel.updateButtons(null);
        }
    }

    /**
     * Maps a contact action to its button drawable. Any action other than INFORMATION, ATTACK or
     * AUTO_ATTACK, null included, gets the last drawable.
     */
    protected int setContactAction(LocationModel.ContactAction contactAction) {

        int imgResId;
        if (contactAction == LocationModel.ContactAction.INFORMATION) {
            imgResId = R.drawable.anf0038;
        } else if (contactAction == LocationModel.ContactAction.ATTACK) {
            imgResId = R.drawable.anf0039;
        } else if (contactAction == LocationModel.ContactAction.AUTO_ATTACK) {
            imgResId = R.drawable.anf0040;
        } else {
            imgResId = R.drawable.anf0184;
        }

        return imgResId;
    }

    /**
     * Only the first failure reopens the location; the flag is never reset on this instance.
     */
    @Override
    public void onFailed() {

        if (!m_isFailed) {
            m_isFailed = true;
            GameActivity.getInstance().openLocation();
        }
    }

    /**
     * Posted to the UI thread and skipped until the controls exist, because the title view is
     * bound in initializeControls.
     */
    @Override
    public void onOnChangeTitle() {

        runOnUiThreadIfNot(new Runnable() {

            @Override
            public void run() {

                if (isControlsInitialized()) {
                    m_locationNameText.setText(getLocationName());
                }
            }
        });
    }

    /**
     * A touch-down on the map, while no building area is open, moves the main union to the touched
     * cell. Every event is still passed to the base class.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.id_location_view) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (findAreaByLayoutId(BuildingArea.class, R.id.id_area_building_layout) == null) {
                    // convertScreenToCell returns null for points that do not map to a cell, and
                    // those touches are ignored.
                    final Point pt = m_locationPainter.convertScreenToCell(new Point((int) event.getX(), (int) event
                            .getY()));
                    if (pt != null) {
                        // The move request runs on the platform executor, not on the UI thread.
                        IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {

                            @Override
                            public void run() {

                                m_mdlLocation.moveMainUnion(pt.x, pt.y);
                            }
                        });
                    }
                }
            }
        }
        return super.onTouch(v, event);
    }

    /**
     * Releases listeners and panels. The action stack is cleared and the shared runnable nulled,
     * so later updates to the action button build a fresh runnable.
     */
    @Override
    public void onDestroy() {

        m_stackOfActions.clear();
        m_view.setOnTouchListener(null);
        m_updateActionRunnable = null;
        m_actionView.setOnClickListener(null);
        if (m_heroesPanel != null) {
            m_heroesPanel.onDestroy();
        }
        m_buttonsPanel.onDestroy();
        m_resourcePanel.onDestroy();
        m_slotsPanel.onDestroy();
        DragNDrop.destroy();
        super.onDestroy();
    }

    /**
     * A new location reopens the location screen through the activity.
     */
    @Override
    public void onNewLocation() {

        GameActivity.getInstance().openLocation();
    }

    /**
     * Reattaches the existing painter as a listener and to the default ticker, which close()
     * clears; with no painter yet, surfaceCreated does this instead.
     */
    public void restore() {

        if (m_locationPainter != null) {
            m_locationPainter.addLocationPaintgerListener(this);
            final Ticker ticker = Ticker.getDefault();
            ticker.addHandler(m_locationPainter, Ticker.PRIORITY_LOW.intValue());
        }
    }

    /**
     * Null-safe because close() clears the chat reference.
     */
    public void setChatVisible(int visible) {

        if (m_chat != null)
            m_chat.setVisibility(visible);
    }

    /**
     * Hides only the unread-messages icon; the highlight on button 0 is left as it is.
     */
    public void readMessages() {

        m_newMessages.setVisibility(View.INVISIBLE);
    }

}
