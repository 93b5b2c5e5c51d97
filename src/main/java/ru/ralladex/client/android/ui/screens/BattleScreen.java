/*
 * Drives the battle screen. The constructor hooks this screen to the combat, battle, picture,
 * union and, later, chat models. requestData asks for strings, combat state and backpack data.
 * onDataUpdated then requests the picture sets that combat data needs. Once controls exist and
 * both picture models report ready, showContent posts updateScreen to the UI thread, which
 * branches on the numeric combat state (0, 2, 4, 5, 6 and the rest) to rebuild the hero lists, the
 * fighters on the net and the button bar. One shared ticker drives the battle view, every fighter
 * and the battle timer. Input is locked around server round trips and released by updateControls
 * or onFail.
 */
package ru.ralladex.client.android.ui.screens;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.FullScreenArea;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.ui.areas.BackpackPanel;
import ru.ralladex.client.android.ui.areas.ChatArea;
import ru.ralladex.client.android.ui.areas.HeroesArea;
import ru.ralladex.client.android.ui.areas.adapters.ObjectsAdapter;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.ui.dragndrop.DragNDrop;
import ru.ralladex.client.android.ui.paint.ModelSprite;
import ru.ralladex.client.android.ui.screens.paint.battle.FightAction;
import ru.ralladex.client.android.utils.GVibrator;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GBattleView;
import ru.ralladex.client.android.view.GCircleProgressView;
import ru.ralladex.client.android.view.GContainerItem;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.ChatModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleType;
import ru.ralladex.client.core.datamodels.impl.battle.CombatModel;
import ru.ralladex.client.core.datamodels.impl.battle.Fighter;
import ru.ralladex.client.core.model.data.BattleData;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.model.data.UnionData;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.motor.tick.ITicker;
import ru.ralladex.client.core.motor.tick.Ticker;
import ru.ralladex.client.core.services.IPlatformService;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.StringUtils;

@FullScreenArea
public class BattleScreen extends Screen implements CombatModel.ICombatModelListener, GBattleView.IBattleViewListener {

	/**
	 * Not final, so any code can change it. It is subtracted from the lowest used square and added
	 * to the field height in setHeroes, so with no negative squares minSquare becomes -2.
	 */
	public static int FIELD_OFFSET = 2; // на сколько приподнимать поле

	private StringsModel m_mdlStrings = new StringsModel();
	private PCStringsModel m_mdlPCStrings = new PCStringsModel();
	private PCPicturesModel m_mdlPCPictures = createModelInstance(PCPicturesModel.class);
	private MobilePicturesModel m_mdlPictures = createModelInstance(MobilePicturesModel.class);
	/**
	 * Created and initialized in the constructor before any other listener is registered; every
	 * state query and step request goes through it.
	 */
	private CombatModel m_mdlCombat = null;

	private ImageView m_menuView;

	/**
	 * Guards the one-time margin shift of the menu icon in state 5, since toggleControls runs many
	 * times in that state.
	 */
	private boolean m_menuShifted = false;

	/** высота одного квадрата - используется при вычиcлении смещения **/
	private int netHeight = 0;

	/** минимальный пользованный квадрат **/
	private int minSquare = 0;
	/** Компонент, рисующий бой **/
	private GBattleView battleView = null;

	/** Панели с героями **/
	private ListView left = null;
	private ListView right = null;

	/** Кнопы с количесвом героев **/
	private ToggleButton leftBtn = null;
	private ToggleButton rightBtn = null;
	private String leftNumber = null;
	private String rightNumber = null;

	/** кнопки управления **/
	private LinearLayout buttons = null;

	/**
	 * Wall-clock start recorded when the timer is first created; createBattleTimer uses it to
	 * switch a countdown to elapsed seconds.
	 */
	private long battleTime = 0;

	/** таймер боя **/
	private BattleTimer battleTimer = null;

	/** поле для вывода времени таймера **/
	private GTextView timeView = null;

	/**
	 * Battle log: onStartStep appends action descriptions, onGetMovie empties it, and the show
	 * button toggles its visibility.
	 */
	private GTextView movie = null;

	/**
	 * Keyed by hero object id; rebuilt on each setHeroes call and handed to every FightAction at
	 * the end of a step.
	 */
	private SparseArray<Fighter> mapFighters = new SparseArray<Fighter>();

	/** анимация перемещения панелей **/
	private ImageView movingItem = null;
	/**
	 * Shared with the battle view, the fighters and the timer; onDestroy clears the default
	 * ticker, which drops all of them at once.
	 */
	private ITicker ticker = Ticker.getDefault();

	/** строка с локацией **/
	private String loc = "";

	/** Панель рюкзака */
	public BackpackPanel backpackPanel;

	/** Индикатор рюкзака < строка 1 > */
	private GCircleProgressView backpackProgress = null;

	/** Количество вещей в рюкзаке < строка 2 > */
	private TextView backpackItemsAmount = null;

	/** Отрисовка Героев */
	private HeroesArea m_heroesPanel = null;

	/**
	 * Indicator made visible when a chat message arrives while no ChatArea is the active menu
	 * area.
	 */
	private ImageView m_newMessages = null;

	/**
	 * While true, onYouStep answers every turn with step code 4 and no user input; the button
	 * built in the final branch of toggleControls clears it.
	 */
	private boolean autoStep = false;

	/** слушатель выбора персонажа **/
	GSelectImage.ISelectImageListener listenerDescription = new GSelectImage.ISelectImageListener() {

		@Override
		public void stopDragNDrop(GContainerItem cell, int x, int y) {
		}

		@Override
		public void onSelect(GSelectImage image) {
		}

		@Override
		public void onClick(GSelectImage image) {
			// The tag holds the hero's ObjectData; clicking a list entry highlights the matching
			// fighter on the net by the same id.
			ObjectData object = (ObjectData)image.getTag();
			if (object != null){
				battleView.selectFighter(object.getId());
			}
		}

		@Override
		public void onLongClick(GSelectImage image) {
			ObjectData object = (ObjectData)image.getTag();
			if (object != null){
				// A long press opens a message with the hero picture, name and description
				// property instead.
				showMessage(getViewGroup().getContext(), m_mdlPictures.getResource(object.getPictureId()), object.getName(), object.getProperty(ObjectProperty.DESCRIPTION), -1);
			}
		}
	};

	/**
	 * Positions 1 and 2 are the captions of the two-button dialogs; the whole array is requested
	 * in requestData.
	 */
	private int[] ids = new int[]{82, 78, 79};

	/**
	 * Position 0 is the end-of-fight message, position 1 the confirmation question for step code
	 * 2.
	 */
	private int[] idsPC = new int[]{42, 43};

	/**
	 * Position 0 is the background tile and position 1 the net image; the whole array goes to the
	 * battle view and is requested with the hero pictures.
	 */
	private int[] mobPicturesIds = new int[]{41470, 41471, 41263, 41472, 41299};

	/**
	 * Snapshot taken in the constructor; initializeControls reads its backpack counts once, and
	 * later changes arrive through onAvailableBackpackChanged.
	 */
	private UnionData unionData;

	/***********************************
	 * 	Конструктор
	 **/
	public BattleScreen(byte battleType, boolean canRunaway, boolean needConfirm, boolean canGuildHelp){

		// registerListener returns the model it registers, so the combat model is created,
		// subscribed and initialized with the constructor arguments in one chain.
		m_mdlCombat = registerListener(new CombatModel(), this);
		m_mdlCombat.initBattle(battleType, canRunaway, needConfirm, canGuildHelp);

		registerListener(BattleModel.getInstance(), new BattleModel.IBattleModelListener(){

			@Override
			public void onUpdateFinish(BattleModel model){
			}

			@Override
			public void onEndFight(String insertScript) {
				// The optional script text comes first on its own line, followed by the
				// end-of-fight string.
				String msg = (insertScript == null ? "" : (insertScript + "\n")) + m_mdlPCStrings.getResource(idsPC[0]);
				showDialog(null, null, null, msg, null, m_mdlStrings.getResource(ids[1]), new IDialogBuilder.OnButtonClickListener(){

                    @Override
                    public void onClick(){
                    	// Locks input, clears the played movie and asks for it again; the replay
                    	// arrives in onGetMovie. The second button and cancelling both leave for
                    	// the location.
                    	lock();
						battleView.resetMovie();
						m_mdlCombat.requestBattleMovie();
                    }
                }, m_mdlStrings.getResource(ids[2]), new IDialogBuilder.OnButtonClickListener(){

                    @Override
                    public void onClick(){
                        toLocation();
                    }
                }, null, null, new IDialogBuilder.OnCancelListener() {
					@Override
					public void onCancel() {
						toLocation();
					}
				}, 0);
			}

			@Override
			public void onFail(Throwable throwable){
			}

			@Override
			public void onAttack(int battleType) {
			}

			@Override
			public void onAssistConfirm(String insertScript, boolean canRunaway) {
			}

			@Override
			public void onUnionHasAttaked(String message, String enemy, int battleType, boolean canRunaway, boolean needConfirm, boolean canGuildHelp) {
			}

			@Override
			public void onHelp(int guildNumber, String guildName) {
			}

			@Override
			public void onBattleRestart() {
			}
		});

		registerListener(m_mdlPCPictures, new IDataModelListener<PCPicturesModel>(){

			@Override
			public void onUpdateFinish(PCPicturesModel model){
				// Either picture model finishing triggers the check. This model counts as ready
				// only after its listeners return, so only the other one is checked.
				showContent(!m_mdlPictures.isDataReady());
			}

			@Override
			public void onFail(Throwable throwable){
			}
		});

		registerListener(m_mdlPictures, new IDataModelListener<MobilePicturesModel>() {

			@Override
			public void onUpdateFinish(MobilePicturesModel model){
				showContent(!m_mdlPCPictures.isDataReady());
			}

			@Override
			public void onFail(Throwable throwable){
			}
		});

		// Read before subscribing, so the backpack display in initializeControls starts from this
		// snapshot.
		unionData = UnionModel.getInstance().getUnionData();
		registerListener(UnionModel.getInstance(), new UnionModel.IUnionModelListener(){

			@Override
			public void onHeroUpdated(HeroData hero){

			}

			@Override
			public void onHeroChanged(HeroData hero, boolean isUpdated){

			}

			@Override
			public void onUnionParameterChanged(){
			}

			@Override
			public void onSuccess(){
			}

			@Override
			public void onSlotsChanged(int access, int number){
			}

			@Override
			public void onResourcesChanged(){
			}

			@Override
			public void onRemoveHero(int battleNumber){
			}

			@Override
			public void onGuildInOut(byte inOut){
			}

			@Override
			public void onGuildDisband(){
			}

			@Override
			public void onFail(Throwable throwable){
			}

			@Override
			public void onAddHero(int battleNumber){
			}

			@Override
			public void onUpdateFinish(UnionModel model){
			}

			@Override
			public void onAvailableBackpackChanged(int num, int size){
				// Forwards to onBackpackChanged, which posts the update to the UI thread.
				BattleScreen.this.onBackpackChanged(num, size);
			}
		});
	}

	/***********************************
	 * 	requestData
	 **/
	@Override
	public void requestData(){
		// Pictures are not requested here; they depend on the heroes and are requested in
		// onDataUpdated once combat data arrives.
		m_mdlStrings.request(ids);
		m_mdlStrings.update();

		m_mdlPCStrings.request(idsPC);
		m_mdlPCStrings.update();

		m_mdlCombat.update();
		UnionModel.getInstance().updateUnion();
		UnionModel.getInstance().getMdlBackpack().update();
	}

	/***********************************
	 * 	isDataReady
	 **/
	@Override
	public boolean isDataReady(){
		// True only when all seven sources are ready: combat, both picture sets, both string sets,
		// the union and its backpack.
		return m_mdlCombat.isDataReady() && m_mdlPCPictures.isDataReady() && m_mdlPictures.isDataReady() && m_mdlStrings.isDataReady() && m_mdlPCStrings.isDataReady() && UnionModel.getInstance().isDataReady() && UnionModel.getInstance().getMdlBackpack().isDataReady();
	}

	/***********************************
	 * 	initializeControls
	 **/
	@SuppressLint("InflateParams")
	@Override
	public void initializeControls(){
		super.initializeControls();

		left = (ListView)getViewGroup().findViewById(R.id.id_area_battle_heroes_left);
		leftBtn = (ToggleButton)getViewGroup().findViewById(R.id.id_area_battle_leftNumber);
		// A ToggleButton replaces its text with its on/off label when toggled before this listener
		// runs, so the live hero count is written back first.
		registerClickListener(leftBtn, new Button.OnClickListener(){

			@Override
			public void onClick(View v){
				leftBtn.setText(leftNumber);
				movePanel(left);
			}
		});

		right = (ListView)getViewGroup().findViewById(R.id.id_area_battle_heroes_right);
		rightBtn = (ToggleButton)getViewGroup().findViewById(R.id.id_area_battle_rightNumber);
		registerClickListener(rightBtn, new Button.OnClickListener(){

			@Override
			public void onClick(View v){
				rightBtn.setText(rightNumber);
				movePanel(right);
			}
		});

		/** кнопки управления **/
		buttons = (LinearLayout)getViewGroup().findViewById(R.id.id_area_battle_buttons);

		timeView = (GTextView)getViewGroup().findViewById(R.id.id_area_battle_timer);

		movie = (GTextView)getViewGroup().findViewById(R.id.id_area_battle_movie);
		// Lets the log scroll inside its own bounds; it starts hidden until the show button is
		// pressed.
		movie.setMovementMethod(new ScrollingMovementMethod());
		movie.setVisibility(View.INVISIBLE);

		/** Рисуем фон **/
		LinearLayout rl = (LinearLayout)getViewGroup().findViewById(R.id.id_area_battle_fone);
		Bitmap bm = m_mdlPictures.getResource(mobPicturesIds[0]);
		// Stacks copies of the tile until the screen height is covered, e.g. a 1280 px screen and
		// a 300 px tile give views at 0, 300, 600, 900 and 1200, five in all.
		for (int i = 0; i < ViewHelper.getScreenHeight(); i += bm.getHeight()){
			ImageView im = (ImageView)LayoutInflater.from(getViewGroup().getContext()).inflate(R.layout.element_battle_field, null, true);
			im.setImageBitmap(bm);
			rl.addView(im);
		}

		/** Кнопка показать/скрыть лог боя **/
		Button showMovie = (Button)getViewGroup().findViewById(R.id.id_area_battle_show);
		registerClickListener(showMovie, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Swaps the log between visible and invisible and switches the button background
				// to match.
				int visability = movie.getVisibility();
				if (visability == View.VISIBLE){
					v.setBackgroundResource(R.drawable.anf0348);
					movie.setVisibility(View.INVISIBLE);
				} else {
					v.setBackgroundResource(R.drawable.anf0349);
					movie.setVisibility(View.VISIBLE);
				}
			}
		});

		/** Рисуем бой **/
		battleView = (GBattleView)getViewGroup().findViewById(R.id.id_area_battle_scroll_net);
		registerRemovable(battleView);
		Bitmap bm1 = m_mdlPictures.getResource(mobPicturesIds[1]);
		// Per-square height used by every scroll offset. The net bitmap is reduced by 2, matching
		// the 2 subtracted from the net width for cell size in setHeroes.
		netHeight = bm1.getHeight()-2;
		battleView.setNetData(bm1, m_mdlPictures, mobPicturesIds);
		battleView.setTicker(ticker);

		// первое значение тактики делится на количество клеток
		minSquare = 0;
		for (ObjectData data: m_mdlCombat.getHeroes()){
			// Example: with a cell count of 5, tactic -12 gives square -2, since Java integer
			// division truncates toward zero. minSquare starts at 0, so it is never positive.
			int square = data.getProperty(ObjectProperty.TACTIC)[0]/BattleData.CELL_COUNT;
			minSquare = Math.min(square, minSquare);
		}
		minSquare = minSquare-FIELD_OFFSET;

		// Disabled until toggleControls reaches state 2, where manual moves are taken from the
		// view.
		battleView.setEnabled(false);
		battleView.addBattleViewListener(this);
		ticker.addHandler(battleView);

		// Pixel offset of square 0 from the top of the net. Example: minSquare -4 and netHeight
		// 100 give 398.
		final int to = -minSquare*netHeight-2;
		final ScrollView scroll = (ScrollView)getViewGroup().findViewById(R.id.id_area_battle_scroll);
		// Posted so the ScrollView has been measured; the target is centered by subtracting half
		// the spare height, e.g. height 800 gives 398 - 350 = 48.
		scroll.post(new Runnable(){
			@Override
			public void run(){
				int h = scroll.getMeasuredHeight();
				scroll.scrollTo(0, to-((h-netHeight)/2));
			}
		});

		setLocName();

		View backpackLayout = getViewGroup().findViewById(R.id.id_area_battle_backpack);
		backpackProgress = (GCircleProgressView)backpackLayout.findViewById(R.id.id_area_battle_backpack_progress);
		backpackItemsAmount = (TextView)backpackLayout.findViewById(R.id.id_area_battle_backpack_amount);

		registerClickListener(backpackLayout, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click creates the panel and locks input. A second click closes it only
				// once its controls are initialized, so clicks during initialization are ignored.
				// onClose resets the field so the next click creates a new panel.
				if (backpackPanel == null){
					lock();
					backpackPanel = new BackpackPanel((ViewGroup)getViewGroup().findViewById(R.id.id_battle_centerview));
					backpackPanel.addAndroidAreaListener(new AndroidArea.IAndroidAreaListener(){

						@Override
						public void onClose(){
							backpackPanel = null;
						}
					});

					backpackPanel.init();
				} else if (backpackPanel.isControlsInitialized()){
					backpackPanel.close();
					backpackPanel = null;
				}
			}
		});

		// Fills the backpack indicator from the constructor snapshot; later counts come from the
		// union listener.
		onBackpackChanged(unionData.getProperty(ObjectProperty.NUMBER_BACKPACK), unionData.getProperty(ObjectProperty.AVAILABLE_BACKPACK));

		m_menuView = (ImageView)getViewGroup().findViewById(R.id.id_area_battle_menu);

		registerClickListener(m_menuView, new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// In state 5 toggleControls replaces this listener with one that leaves for the
				// location.
				GameActivity.getInstance().openOptionsMenu();
			}
		});

		ToggleButton unionButton = (ToggleButton)getViewGroup().findViewById(R.id.id_area_battle_unionbutton);

		registerClickListener(unionButton, new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// Same open/close toggle as the backpack, without locking input.
				if (m_heroesPanel == null){
					m_heroesPanel = new HeroesArea((ViewGroup)getViewGroup().findViewById(R.id.id_area_battle_union_layout));
					m_heroesPanel.init();
				} else if (m_heroesPanel.isControlsInitialized()){
					m_heroesPanel.close();
					m_heroesPanel = null;
				}
			}
		});

		final ImageView imgBG = (ImageView)getViewGroup().findViewById(R.id.id_battle_bottomview_background);
		imgBG.post(new Runnable(){

			@Override
			public void run(){
				// Compares the image width in pixels with the screen width divided by density.
				// Example: 1080 px at density 3 gives 360, so a 300 px image switches both left
				// background images to wrap their content.
				int imgWidth = imgBG.getWidth();
				int w = (int)(ViewHelper.getScreenWidth()/ViewHelper.getDensity());
				if (imgWidth < w){
					ImageView img = (ImageView)getViewGroup().findViewById(R.id.id_battle_bottomview_background_left);
					if (img != null){
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)img.getLayoutParams();
						lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
						img.requestLayout();
					}

					img = (ImageView)getViewGroup().findViewById(R.id.id_battle_topview_background_left);
					if (img != null){
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)img.getLayoutParams();
						lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
						img.requestLayout();
					}
				}
			}
		});

		m_newMessages = (ImageView)getViewGroup().findViewById(R.id.id_battle_newmessages);

		registerListener(ChatModel.getInstance(), new ChatModel.IChatModelListener(){
			@Override
			public void onUpdateFinish(ChatModel model) {
			}

			@Override
			public void onRemoveMember(ChatModel.ChatMember member, boolean bGuild){
			}

			@Override
			public void onGettingMessage(ChatModel.ChatType chatType, ChatModel.ChatMessage message){
				final GameActivity activity = GameActivity.getInstance();
				// Skips the indicator before controls exist and while the chat area is open; the
				// view change is posted to the UI thread.
				if (activity != null && isControlsInitialized()){
					if (activity.getActiveMenuArea() == null || !(activity.getActiveMenuArea() instanceof ChatArea)){
						runOnUiThreadIfNot(new Runnable(){

							@Override
							public void run(){
								m_newMessages.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}

			@Override
			public void onGettingMemberInformation(ChatModel.ChatMember member, String information) {
			}

			@Override
			public void onGetChatMembers(List<ChatModel.ChatMember> locationMembers, List<ChatModel.ChatMember> guildMembers) {
			}

			@Override
			public void onBeginPrivateConversation(ChatModel.PrivateChatMember member) {
			}

			@Override
			public void onAddMember(ChatModel.ChatMember member, boolean bGuild) {
			}

			@Override
			public void onFail(Throwable throwable) {
			}
		});
	}

	/***********************************
	 * 	battle screen controls.
	 **/

	/** установить всех игроков **/
	private void setHeroes(){
		// Fighters already held by the battle view are reused and only get fresh data. Only heroes
		// with a PICTURE_DUMMY value get a fighter. New fighters are added to the ticker so they
		// animate.
		SparseArray<Fighter> figs = this.battleView.getFighters();
		Bitmap bm = m_mdlPictures.getResource(mobPicturesIds[1]);
		int max = 0;
		mapFighters = new SparseArray<Fighter>();
		// Cell width in pixels: net width minus 2, divided by the cell count.
		int cellSize = (bm.getWidth()-2)/BattleData.CELL_COUNT;
		minSquare = 0;
		for (ObjectData data: m_mdlCombat.getHeroes()){
			int square = data.getProperty(ObjectProperty.TACTIC)[0]/BattleData.CELL_COUNT;
			minSquare = Math.min(square, minSquare);
			// max starts at 0, so the lowest and highest squares always include row 0.
			max = Math.max(square, max);
			Integer code = data.getProperty(ObjectProperty.PICTURE_DUMMY);

			if (code != null){
				Fighter fighter = figs!=null ? figs.get(data.getId()) : null;
				if (fighter == null){
					ModelSprite model = new ModelSprite(m_mdlPictures, code, 12, 5, 8, null, false);
					fighter = new Fighter(model, data, cellSize);
					ticker.addHandler(fighter);
				} else {
					fighter.setObject(data);
				}

				mapFighters.put(data.getId(), fighter);
			}
		} // for data

		// Example: squares from -2 to 3 give minSquare -4 and height 3 + 4 + 1 + 2 = 10, with 5
		// passed as the first argument.
		minSquare = minSquare-FIELD_OFFSET;
		final int h = max-minSquare+1+FIELD_OFFSET;
		battleView.setFighters(FIELD_OFFSET+max, h, mapFighters);
	}

	/**
	 * 	Переместиться к нужному квадрату.
	 **/
	public void goTo(int square){

		// Same centering as the initial scroll, measured from minSquare. Example: square -2,
		// minSquare -4 and netHeight 100 give 198 before centering.
		final int to = (square-minSquare)*netHeight-2;
		final ScrollView scroll = (ScrollView)getViewGroup().findViewById(R.id.id_area_battle_scroll);
		scroll.post(new Runnable(){
			@Override
			public void run(){
				int h = scroll.getMeasuredHeight();
				// Smooth scrolling starts only when the view is not already at the target, so
				// repeated calls for the same square do nothing.
				if (scroll.getScrollY() != to-((h-netHeight)/2)){
					scroll.smoothScrollTo(0, to-((h-netHeight)/2));
				}
			}
		});
	}

	/**
	 * 	Обновить панель управления в зависимости от состояния
	 **/
	@Override
	public void updateControls(){
		// Created once, counting up from zero, and added to the ticker; battleTime marks when it
		// started.
		if (battleTimer == null){
			battleTimer = new BattleTimer(0, timeView, false);
			ticker.addHandler(battleTimer);

			battleTime = System.currentTimeMillis();
		}

		List<ObjectData> leftHeroes = m_mdlCombat.getLeftHeroes();
		// The adapter is rebuilt only when the hero count changes, e.g. 3 shown and 4 received.
		// Otherwise updateList appends any missing heroes and redraws.
		if (leftHeroes.size() != (left.getAdapter() != null ? left.getAdapter().getCount() : 0)){
			destroyAdapter(left);
			SquareAdapter adapter = new SquareAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPCPictures, leftHeroes, -1, -1);
			adapter.setSelectImageListener(listenerDescription);
			left.setAdapter(adapter);
		} else {
			updateList(leftHeroes, left);
		}
		// setNumber needs the adapter just set or updated above, so it must run after the list
		// step.
		setNumber(leftBtn, left);

		List<ObjectData> rightHeroes = m_mdlCombat.getRightHeroes();
		if (rightHeroes.size() != (right.getAdapter() != null ? right.getAdapter().getCount() : 0)){
			destroyAdapter(right);
			SquareAdapter adapter = new SquareAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPCPictures, rightHeroes, -1, -1);
			adapter.setSelectImageListener(listenerDescription);
			right.setAdapter(adapter);
		} else {
			updateList(rightHeroes, right);
		}
		setNumber(rightBtn, right);

		// Fighters are rebuilt and the button bar recreated before unlock releases the lock taken
		// by update, replay or the backpack panel.
		setHeroes();

		toggleControls();

		unlock();
	}

	/**
	 * 	Очистить адаптер
	 **/
	private void destroyAdapter(ListView list){
		// Assumes the adapter is a SquareAdapter; destroy runs before it is detached.
		if (list != null && list.getAdapter() != null){
			((SquareAdapter)list.getAdapter()).destroy();
			list.setAdapter(null);
		}
	}

	/**
	 * 	Отрисовка количества непропавших героев
	 **/
	private void setNumber(ToggleButton text, ListView list){
		// Counts only entries whose HEALTH is present and above zero. The text is also kept in
		// leftNumber or rightNumber so the toggle listeners can restore it.
		ObjectsAdapter adapter = (ObjectsAdapter)list.getAdapter();
		int counter = 0;
		for (int i = 0; i < adapter.getCount(); i++){
			ObjectData data = adapter.getItem(i);
			Integer health = data.getProperty(ObjectProperty.HEALTH);
			if (health != null && health > 0){
				counter++;
			}
		}

		if (text == leftBtn){
			leftNumber = Integer.toString(counter);
		} else {
			rightNumber = Integer.toString(counter);
		}

		text.setText(Integer.toString(counter));
	}

	/** 
	 * 	Список для правой или левой сторон частей.
	 **/
	public void updateList(List<ObjectData> heroes, ListView list){
		// Appends heroes the adapter lacks, matched with equals; entries not in the new list stay.
		// Example: adapter [A, B] and heroes [B, C] give [A, B, C]. With null heroes nothing is
		// added and the list only redraws.
		ArrayAdapter<ObjectData> adapter = (ArrayAdapter<ObjectData>)list.getAdapter();

		if (heroes != null){
			List<ObjectData> copy = new ArrayList<ObjectData>(heroes);
			for (int position = 0; position < adapter.getCount(); position++){
				ObjectData data = adapter.getItem(position);
				if (copy.contains(data)){
					copy.remove(data);
				}
			}

			for (ObjectData data: copy){
				adapter.add(data);
			}
		}

		// The redraw is posted to the UI thread, since model callbacks may call this from
		// elsewhere.
		runOnUiThreadIfNot(new Runnable(){

			@SuppressWarnings("unchecked")
			@Override
			public void run(){
				((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Side of the square control buttons in dp, converted with screen density in addButton.
	 */
	private static final float BUTTON_HEIGTH = 32;

	/** 
	 * 	Установить кнопки управления
	 **/
	public void toggleControls(){
		// The bar is rebuilt from scratch on each call, chat button first. State 0 adds auto,
		// manual and optional runaway choices. State 2 adds the three step actions and enables the
		// net. State 5 adds replay controls. Any other state adds only the auto-step cancel button
		// when autoStep is on.
		clearButtons();

		final byte state = m_mdlCombat.getState();
		Button button = null;

		// The timer is adjusted for the new state before any buttons are built.
		createBattleTimer(state);

		button = createButton(R.drawable.button_chat_selector);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				new ChatArea().init();
			}
		});
		addButton(button);

		if (state == 0){

			button = createButton(R.drawable.button_battle_04_selector);
			button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Choosing auto removes the choices, disables the net and blanks the timer
					// before telling the model.
					clearButtons();
					battleView.setEnabled(false);
					timeView.setText("");
					m_mdlCombat.setType(BattleType.READY_FIGHT_AUTO);
				}
			});
			addButton(button);

			button = createButton(R.drawable.button_battle_03_selector);
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					clearButtons();
					m_mdlCombat.setType(BattleType.READY_FIGHT_MANUAL);
				}
			});
			addButton(button);

			if (m_mdlCombat.canRunaway()){
				button = createButton(R.drawable.button_battle_05_selector);
				button.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v){
						clearButtons();
						m_mdlCombat.setType(BattleType.DISCARD_FIGHT);
					}
				});
				addButton(button);
			}
		} else if (state == 2){

			button = createButton(R.drawable.button_battle_00_selector);
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					// Sends step code 4 now and sets autoStep, so onYouStep sends the same code on
					// later turns.
					m_mdlCombat.step(-1, -1, 4, -1, -1);
					autoStep = true;
					toggleControls();
				}
			});
			addButton(button);

			button = createButton(R.drawable.button_battle_01_selector);
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					m_mdlCombat.step(-1, -1, 1, -1, -1);
					toggleControls();
				}
			});
			addButton(button);

			button = createButton(R.drawable.button_battle_02_selector);
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					// спросить, точно ли
					showDialog(null, null, null, m_mdlPCStrings.getResource(idsPC[1]), null, m_mdlStrings.getResource(ids[1]), new IDialogBuilder.OnButtonClickListener(){

                        @Override
                        public void onClick(){
                        	m_mdlCombat.step(-1, -1, 2, -1, -1);
                            toggleControls();
                        }
                    }, m_mdlStrings.getResource(ids[2]), new IDialogBuilder.OnButtonClickListener(){

						@Override
						public void onClick(){
						}

					}, null, null, null, 0);
				}
			});
			addButton(button);

			battleView.setEnabled(true); // для ручного боя
			battleView.setActions(m_mdlCombat.getCurrentActions());
		} else if (state == 5){
			button = createButton(R.drawable.anf0346);
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					battleView.togglePlay();
					// The background follows the play flag after toggling, so the icon always
					// matches the current state.
					v.setBackgroundResource(battleView.isPlay() ? R.drawable.anf0343 : R.drawable.anf0346);
				}
			});
			addButton(button);

			button = createButton(R.drawable.anf0344);
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					int speed = battleView.getSpeed();
					// Speed counts ticks: halved only while above TIME/16 ms and doubled only
					// while below TIME*16 ms. With TIME 1600 and 40 ms ticks, from 40 down to 2 or up to 640.
					if (speed > BattleData.TIME/16/ticker.getTickTime()){
						battleView.setSpeed(speed/2);
					}
				}
			});
			addButton(button);

			button = createButton(R.drawable.anf0345);
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					int speed = battleView.getSpeed();
					if (speed < BattleData.TIME*16/ticker.getTickTime()){
						battleView.setSpeed(speed*2);
					}
				}
			});
			addButton(button);

			// The margins grow by 3 dp only once, thanks to m_menuShifted. The click listener is
			// replaced so the menu icon now leaves for the location.
			m_menuView.setImageResource(R.drawable.anf0347);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_menuView.getLayoutParams();
			if (!m_menuShifted){
				m_menuShifted = true;
				lp.topMargin += ViewHelper.getDensity()*3;
				lp.leftMargin += ViewHelper.getDensity()*3;
				m_menuView.requestLayout();
			}

			m_menuView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					toLocation();
				}
			});
		} else {
			// The cancel button clears autoStep and the bar; the next toggleControls call rebuilds
			// it without this button.
			if (autoStep){
				button = createButton(R.drawable.button_battle_00_selector);
				button.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v){
						autoStep = false;

						clearButtons();
					}
				});

				addButton(button);
			}
			battleView.setEnabled(false);
		}
	}

	/**
	 * At most two tries. Any Throwable while building or skinning the button clears the mobile
	 * picture cache before the retry. The result is null only if the Button constructor failed on
	 * both tries.
	 */
	protected Button createButton(int resId){
		Button button = null;
		for (int i = 0; i < 2; i++) {
			try{
				button = new Button(buttons.getContext());
				button.setBackgroundResource(resId);
			} catch (Throwable t) {
				m_mdlPictures.clean();
				continue; // очистеть кэш и повторить ещё раз
			}
			break;
		}
		return button;
	}

	/**
	 * 	Перейти на локацию.
	 **/
	protected void toLocation(){
		GameActivity.getInstance().openLocation();
	}

	/**
	 * 	Создать таймер.
	 **/
	private void createBattleTimer(byte state){
		// Nothing changes in replay state 5 or before updateControls has created the timer.
		// Example for the last branch: a countdown started 95 s earlier turns into a count-up from
		// 95.
		if (state != 5 && battleTimer != null && m_mdlCombat != null && timeView != null){
			if (state == 2){
				battleTimer.setData(m_mdlCombat.getTimeOnstep(), true);
			} else if (state == 3){
				// Detaches the timer from the ticker. updateControls adds it again only when the
				// field is null.
				ticker.removeHandler(battleTimer);
				timeView.setText("");
			} else if (state == 0){
				battleTimer.setData(300, true); // 5 минут
			} else if (battleTimer != null && battleTimer.isCountdown()){
				battleTimer.setData((int)((System.currentTimeMillis()-battleTime) / 1000), false);
			}
		}
	}

	/**
	 * 	Добавить кнопку и задать ей нужную форму.
	 **/
	private void addButton(Button button){
		// The child count is checked after adding, so only the first button has no gap. At density
		// 2 a button is 64 px square with a 12 px left margin.
		buttons.addView(button);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(BUTTON_HEIGTH*ViewHelper.getDensity()), (int)(BUTTON_HEIGTH*ViewHelper.getDensity()));
		if (buttons.getChildCount() > 1){
			lp.leftMargin = (int)(6*ViewHelper.getDensity());
		}
		button.setLayoutParams(lp);
	}

	/**
	 * 	Очистка кнопок.
	 **/
	protected void clearButtons(){
		// Looks the container up by id each time. Listeners are detached from every child before
		// the views are removed, so the old anonymous listeners are no longer referenced.
		LinearLayout buttons = (LinearLayout)getViewGroup().findViewById(R.id.id_area_battle_buttons);
		if (buttons != null){
			for (int index = 0; index<buttons.getChildCount(); index++){
				Button button = (Button)buttons.getChildAt(index);
				button.setOnClickListener(null);
			}

			buttons.removeAllViewsInLayout();
			buttons.refreshDrawableState();
		}
	}

	/***********************************
	 * 	Battle.
	 **/

	/**
	 * 	Изменилось состояние боя.
	 **/
	@Override
	public void onUpdateFinish(CombatModel model){
	}

	private void showContent(boolean waitingPictures){
		// The state is read on the calling thread, before the UI-thread post.
		final byte state = m_mdlCombat.getState();
		// With waitingPictures false, the redraw only needs initialized controls; with true, both
		// picture models must also be ready.
		if (isControlsInitialized() && (!waitingPictures || (m_mdlPCPictures.isDataReady() && m_mdlPictures.isDataReady()))){
			runOnUiThreadIfNot(new Runnable(){
				@Override
				public void run(){
					updateScreen(state);
				}
			});
		}
	}

	protected void updateScreen(byte state){
		// States 0 and 4 rebuild everything and reset the movie. State 5 rebuilds without a reset.
		// State 2 rebuilds the buttons and redraws the lists. State 6 only writes state 2 back to
		// the model. Any other state, for example 3, refreshes the lists and counts.
		if (state == 0 || state == 4){
			updateControls();
			battleView.resetMovie();
		} else if (state == 5){
			updateControls();
		} else if (state == 2){
			toggleControls();
			updateList(null, right);
			updateList(null, left);
		} else if (state == 6){
			m_mdlCombat.setState((byte)2);
		} else {
			updateLists();
		}
	}

	/**
	 * 	Обработка ошибок.
	 **/
	@Override
	public void onFail(Throwable throwable){
		// Releases the input lock taken before a request so a failed request does not leave the
		// screen blocked.
		unlock();
	}

	/**
	 * 	Пришли данные боя: запросить нужные картинки.
	 **/
	@Override
	public void onDataUpdated(){
		// These locals shadow the string-id fields. The mobile set gets the screen pictures plus
		// each hero picture and dummy, with 0 when no dummy exists; the PC set gets the hero
		// pictures for the side lists.
		List<Integer> idsPC = new ArrayList<Integer>();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < mobPicturesIds.length; i++){
			ids.add(mobPicturesIds[i]);
		}

		for (ObjectData hero: m_mdlCombat.getHeroes()){
			idsPC.add(hero.getPictureId());
			ids.add(hero.getPictureId());
			Integer dummy = hero.getProperty(ObjectProperty.PICTURE_DUMMY);
			ids.add(dummy != null ? dummy : 0);
		}

		m_mdlPCPictures.request(idsPC);
		m_mdlPCPictures.update();

		m_mdlPictures.request(ids);
		m_mdlPictures.update();

		// Waits for both picture sets before drawing.
		showContent(true);
	}

	@Override
	protected int getLayoutResorce(){
		return R.layout.scr_battle;
	}

	@Override
	public void onYouStep(int currentActiveFighterId){
		if (isControlsInitialized()){
			// With autoStep on, the turn is answered at once with code 4. Otherwise the device
			// vibrates, the active fighter is highlighted and the action pictures are requested.
			if (autoStep){
				m_mdlCombat.step(-1, -1, 4, -1, -1);
			} else {
				GVibrator.shortVibrate();

				battleView.selectFighter(currentActiveFighterId);

				List<Integer> ids = new ArrayList<Integer>();

				for (ObjectData action: m_mdlCombat.getCurrentActions().values()){
					ids.add(action.getPictureId());
				}

				m_mdlPictures.update(true);
				m_mdlPictures.request(ids);
				m_mdlPictures.update();

				// Redraws without waiting for the newly requested action pictures.
				showContent(false);
			}
		}
	}

	@Override
	public void onStep(Point pt){
		// Step code 0 carries the chosen net point; the bar is rebuilt and the selection cleared
		// right after.
		m_mdlCombat.step(-1, -1, 0, pt.x, pt.y);

		toggleControls();

		// выбрать новый.
		setActive(null);
	}

	@Override
	public void onResult(List<ObjectData> movie){
		if (isControlsInitialized() && battleView != null){
			List<Integer> ids = new ArrayList<Integer>();
			/** катрики присутствующих **/
			for (ObjectData action: movie){
				// The value -1 marks a missing picture, both for the picture id and the DUMMY
				// property, and is not requested.
				if (action.getPictureId() != -1){
					ids.add(action.getPictureId());
				}
				int pict = action.getProperty(ObjectProperty.DUMMY);
				if (pict != -1){
					ids.add(pict);
				}
			}
			m_mdlPictures.request(ids);
			m_mdlPictures.update();
			// проиграть бой!
			battleView.setMovie(movie);
			// The movie is handed over first; drawing waits until the requested pictures are
			// ready.
			showContent(true);
		}
	}

	@Override
	public void onEnd(){
		// Callbacks may arrive off the UI thread, so the bar rebuild is posted.
		runOnUiThreadIfNot(new Runnable(){

			@Override
			public void run(){
				toggleControls();
			}
		});
	}
	
	@Override
	public void onGetMovie(List<ObjectData> m){
		// Playback is toggled before the new movie is set. The log is emptied so the replay writes
		// a fresh one.
		battleView.togglePlay();
		battleView.setMovie(m);

		runOnUiThreadIfNot(new Runnable(){

			@Override
			public void run(){
				movie.setText(""); // всё скинули
			}
		});
		showContent(true);
	}

	/**
	 * 	По окончании
	 **/
	@Override
	public void onFinishStep(List<FightAction> step){
		// Each finished action applies its result through the id-keyed fighter map and this
		// screen.
		for (FightAction action: step){
			action.handleFinish(mapFighters, this);
		}
	}

	/** 
	 * 	Обновление списков
	 **/
	public void updateLists(){
		// Redraws both lists, then recounts the living heroes on both toggle buttons.
		updateList(null, right);
		updateList(null, left);
		setNumber(leftBtn, left);
		setNumber(rightBtn, right);
	}

	/**
	 * 	Проиграть анимациюю перемещения
	 **/
	private void movePanel(final ListView list){
		// Slides a side list horizontally over 300 ms, using the fixed width from its layout
		// params. Example: a left list of width 200 being shown moves from -200 to 0; hidden, it
		// moves from 0 to -200. A right-aligned list uses +w instead.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)list.getLayoutParams();

		int w = lp.width;

		final boolean isRight = lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE;
		// An invisible list means a show; the list is made visible for the animation, and its
		// final visibility is set when the animation ends.
		final boolean show = list.getVisibility() == View.INVISIBLE;

		int from = 0;
		int to = 0;
		list.setVisibility(View.VISIBLE);

		from = -w;
		to = 0;

		// Margins are reset so the translation is measured from the screen edge.
		lp.leftMargin = 0;

		if (!show){
			from = 0;
			to = -w;
		}

		if (isRight){
			from = w;
			to = 0;
			lp.rightMargin = 0;
			if (!show){
				from = 0;
				to = w;
			}
		}

		list.requestLayout();

		final Animation anim = new TranslateAnimation(from, to, 0, 0);
		anim.setDuration(300);
		anim.setInterpolator(new LinearInterpolator());
		if (movingItem == null){
			list.startAnimation(anim);
		} else {
			list.setVisibility(View.INVISIBLE);
			movingItem.startAnimation(anim);
		}
		anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation){
			}

			@Override
			public void onAnimationRepeat(Animation animation){
			}

			@Override
			public void onAnimationEnd(Animation animation){
				list.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

				if (movingItem != null){ // если в это время списки всё перестроились надо просто всё убрать.
					((ViewGroup)movingItem.getParent()).removeView(movingItem);
					movingItem = null;
				}
			}
		});
	}

	/** Начало хода: вывести описания действий. **/
	@Override
	public void onStartStep(List<FightAction> step){
		if (m_mdlCombat.getState() == 5){
			// During replay the timer field shows the current step number minus one instead of
			// time.
			timeView.setText(Integer.toString(battleView.getCurrentStepNumber()-1));
		}

		for (FightAction action: step){
			// Each description goes on its own line, so the log grows by one line per action.
			movie.append("\n"); //NON-NLS
			movie.append(action.getDescription());
		}

		if (movie.getLayout() != null){
			// Text height (top of the line past the last) minus view height. Example: 30 lines of
			// 20 px in a 400 px view give 200; a non-positive value scrolls back to the top. The
			// scroll is posted so it runs after layout.
			final int scrollAmount = movie.getLayout().getLineTop(movie.getLineCount())-movie.getHeight();
			// if there is no need to scroll, scrollAmount will be <=0
			movie.post(new Runnable(){

				@Override
				public void run(){
					if (scrollAmount > 0){
						movie.scrollTo(0, scrollAmount);
					} else {
						movie.scrollTo(0, 0);
					}
				}
			});
		}
	}

	/** выбрать активным фигуряка **/
	protected void setActive(Integer id){
		// onStep passes null here to clear the selection; the lists are redrawn afterwards.
		battleView.selectFighter(id);

		updateList(null, right);
		updateList(null, left);
	}

	@Override
	public void onEndMovie(){
	}

	/***********************************
	 * 	onLocationName.
	 **/
	@Override
	public void onLocationName(String loc){
		// The name is stored even before the view exists; initializeControls calls setLocName, so
		// an early name is still shown.
		this.loc = loc;
		if (this.getViewGroup() != null){
			runOnUiThreadIfNot(new Runnable(){
				@Override
				public void run(){
					setLocName();
				}
			});
		}
	}

	/**
	 *  Отрисовать название локации.
	 **/
	protected void setLocName(){
		GTextView text = (GTextView)getViewGroup().findViewById(R.id.id_area_battle_location);
		if (text != null){
			text.setText(loc);
		}
	}

	//*****************************
	//		Рюкзак
	//*****************************	
	public void onBackpackChanged(final int number, final int available){
		// The indicator views are null until initializeControls, so earlier calls change nothing.
		// The label joins both numbers with a slash, e.g. 7 of 20 items.
		runOnUiThreadIfNot(new Runnable(){
			@Override
			public void run(){
				if (backpackProgress != null){
					backpackProgress.setMax(available);
					backpackProgress.setValue(number);
				}

				if (backpackItemsAmount != null){
					backpackItemsAmount.setText(StringUtils.number(number)+"/"+StringUtils.number(available));
				}
			}
		});
	}

	/**
	 * 	Освобождение ресурсов.
	 **/
	@Override
	public void onDestroy(){
		// Clears buttons and drops references, destroys both lists, clears the shared ticker and
		// fighter map, and removes model listeners before the base class teardown.
		clearButtons();
		listenerDescription = null;
		battleTimer = null;
		destroyList(left);
		destroyList(right);
		Ticker.getDefault().clear();
		mapFighters.clear();
		removeListeners();
		DragNDrop.destroy();
		super.onDestroy();
	}

	private void destroyList(ListView list){
		// Child views are removed before the adapter is destroyed and detached.
		list.removeAllViewsInLayout();
		destroyAdapter(list);
	}

	/**
	 * 	Таймер боя.
	 **/
	class BattleTimer implements ITickHandler{

		/** время в секундах **/
		private int time = 0;

		/** поле для вывода времени **/
		private GTextView textView = null;
		/**
		 * When true each second subtracts one; setData can flip it together with the time.
		 */
		private boolean countDown = false;

		//ок, раз в секунду.
		private int counter = (int)(1000/ticker.getTickTime());

		/**
		 * Counts up, since countDown stays false.
		 */
		public BattleTimer(int startTime, GTextView textView){
			this.textView = textView;
			this.time = startTime;
		}

		public BattleTimer(int startTime, GTextView textView, boolean countDown){
			this.time = startTime;
			this.textView = textView;
			this.countDown = countDown;
		}

		public void setData(int startTime, boolean countDown){
			// Locked on the timer because tick reads and writes the same fields from the ticker.
			synchronized (this){
				this.time = startTime;
				this.countDown = countDown;
			}
		}

		/**
		 * 	tick.
		 **/
		@Override
		public void onHandle(ITicker timer){
		}

		@Override
		public void tick(long currentTime, boolean update){
			synchronized (this){
				if (counter == 0){
					// When the counter reaches zero, time moves by one and the text update is
					// posted to the UI thread.
					time = time+(countDown ? -1 : 1);

					if (textView != null){
						runOnUiThreadIfNot(new Runnable(){

							@Override
							public void run(){
								textView.setText(getTime());
							}
						});
					}
					// Below zero the time is clamped to 0 and the counter stays at zero, so each
					// later tick repeats the step and the clamp.
					if (time < 0){
						time = 0;
					} else {
						counter = (int)(1000/ticker.getTickTime());
					}
				} else {
					counter--;
				}
			}
		}

		@Override
		public void onUnhandle(ITicker timer){
		}

		@Override
		public boolean isHandling(){
			return false;
		}

		/**
		 * 	Получить строковое время
		 **/
		public String getTime(){
			// Zero or negative time gives an empty string. Hours appear only when non-zero, and
			// seconds only when there are no hours. Examples: 45 gives "45", 75 gives "01:15", 600
			// gives "10:00", 3725 gives "01:02".
			String result = "";
			if (time > 0){
				StringBuffer sb = new StringBuffer();
				String temp = null;
				int hour = time/3600;
				if (hour > 0){
					temp = Integer.toString(hour);
					if (temp.length() == 1){
						sb.append("0");
					}

					sb.append(temp);
					sb.append(":");
				}

				int minute = (time-hour*3600)/60;
				if (minute > 0){
					temp = Integer.toString(minute);
					if (temp.length() == 1){
						sb.append("0");
					}

					sb.append(temp);
				}

				if (hour == 0){
					if (minute > 0){
						sb.append(":");
					}

					int seconds = (time-hour*3600)-minute*60;

					temp = Integer.toString(seconds);
					if (temp.length() == 1){
						sb.append("0");
					}
					sb.append(temp);
				}

				result = sb.toString();
			}
			return result;
		}

		public boolean isCountdown(){
			return countDown;
		}
	}

	public void onFailed(){
		// Locks input, then asynchronously builds a fresh battle screen with the same settings,
		// passing the current state as the battle type, and shows it through a WaitScreen.
		lock();
		IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable(){

			@Override
			public void run(){
				new WaitScreen(new BattleScreen(m_mdlCombat.getState(), m_mdlCombat.canRunaway(), m_mdlCombat.needConfirm(), m_mdlCombat.canGuildHelp())).init();
			}
		});
	}

	@Override
	public boolean isControlsInitialized(){
		// battleView is assigned in initializeControls, so callbacks arriving earlier see false.
		return battleView != null && super.isControlsInitialized();
	}

	public void update(){
		// The lock is released by updateControls once the new state is drawn, or by onFail.
		lock();
		m_mdlCombat.updateState();
	}
}
