/*
 * Shows a building's actions as a list and opens the area for a chosen action as a sliding page.
 * Data flows from requestData through four models; isDataReady waits for all of them.
 * onActionsReceive prepends an info entry and requests each action's picture, and updateControls
 * fills the list with every action that is not hidden. Flipper child 0 is the list and later
 * children are action pages, which next reuses or inflates and previous, home and onBackPressed
 * leave, destroying their areas. The location screen's action stack is shared: the state is saved
 * at init, the exit action is pushed, each page pushes a back action, previous pops it, and
 * onDestroy restores the saved state.
 */
package ru.ralladex.client.android.ui.areas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.IBackPressed;
import ru.ralladex.client.android.ui.areas.adapters.BuildingActionsAdapter;
import ru.ralladex.client.android.ui.areas.building.AssortimentArea;
import ru.ralladex.client.android.ui.areas.building.AuctionLotArea;
import ru.ralladex.client.android.ui.areas.building.BuildArea;
import ru.ralladex.client.android.ui.areas.building.BuildingActionArea;
import ru.ralladex.client.android.ui.areas.building.BuyArea;
import ru.ralladex.client.android.ui.areas.building.BuyByRuansArea;
import ru.ralladex.client.android.ui.areas.building.ChangeHeroAbilitiesArea;
import ru.ralladex.client.android.ui.areas.building.ChangeNationalityArea;
import ru.ralladex.client.android.ui.areas.building.ChangeTaxArea;
import ru.ralladex.client.android.ui.areas.building.CreateGuildArea;
import ru.ralladex.client.android.ui.areas.building.CreateLotArea;
import ru.ralladex.client.android.ui.areas.building.GetArgentsArea;
import ru.ralladex.client.android.ui.areas.building.GetArtefactArea;
import ru.ralladex.client.android.ui.areas.building.GovernGarrisonArea;
import ru.ralladex.client.android.ui.areas.building.GuardOrderArea;
import ru.ralladex.client.android.ui.areas.building.HireGuardArea;
import ru.ralladex.client.android.ui.areas.building.HireHeroArea;
import ru.ralladex.client.android.ui.areas.building.InformationArea;
import ru.ralladex.client.android.ui.areas.building.JoinLeaveLeagueArea;
import ru.ralladex.client.android.ui.areas.building.LeagueRatingArea;
import ru.ralladex.client.android.ui.areas.building.ListArea;
import ru.ralladex.client.android.ui.areas.building.MedicalArea;
import ru.ralladex.client.android.ui.areas.building.NeoplastyArea;
import ru.ralladex.client.android.ui.areas.building.NoticesListArea;
import ru.ralladex.client.android.ui.areas.building.ParticipateInAuctionArea;
import ru.ralladex.client.android.ui.areas.building.PassModeArea;
import ru.ralladex.client.android.ui.areas.building.PutArgentsArea;
import ru.ralladex.client.android.ui.areas.building.PutArtefactArea;
import ru.ralladex.client.android.ui.areas.building.RansomHeroArea;
import ru.ralladex.client.android.ui.areas.building.RemoveNickNameArea;
import ru.ralladex.client.android.ui.areas.building.RenameUnionArea;
import ru.ralladex.client.android.ui.areas.building.RentLotArea;
import ru.ralladex.client.android.ui.areas.building.RepairThingsArea;
import ru.ralladex.client.android.ui.areas.building.SacrificeArea;
import ru.ralladex.client.android.ui.areas.building.SaleArea;
import ru.ralladex.client.android.ui.areas.building.SaleByNominalArea;
import ru.ralladex.client.android.ui.areas.building.SupercraftingBlancsArea;
import ru.ralladex.client.android.ui.areas.building.TakeFromSaleArea;
import ru.ralladex.client.android.ui.areas.building.TakeQuestsListArea;
import ru.ralladex.client.android.ui.areas.building.TeachSkillArea;
import ru.ralladex.client.android.ui.areas.building.TeleportationArea;
import ru.ralladex.client.android.ui.areas.building.TournamentsTableArea;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.GlobalModel;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class BuildingArea extends AndroidArea
		implements BuildingModel.IBuildingListener, ISwitcher<BuildingActionArea>, AdapterView.OnItemClickListener, IBackPressed {

	/**
	 * Maps each action to the area class that onItemClick builds by reflection, so every class
	 * listed here needs a constructor taking (ActionData, BuildingModel, ISwitcher). A clicked
	 * action that is missing from this map, and is not enter or citadel, does nothing.
	 */
	private static final Map<BuildingModel.BuildingAction, Class<? extends BuildingActionArea>> areas =
			new HashMap<>();
	/**
	 * Actions in this set are dropped from the list in updateControls, even when the building
	 * model reports them.
	 */
	private static final Set<BuildingModel.BuildingAction> hiddenActions = new HashSet<>();
	static {
		areas.put(BuildingModel.BuildingAction.ACTION_INFO_BUILDING, InformationArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_HIRE_HERO, HireHeroArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_BUY, BuyArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_SELL, SaleArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_SELL_BY_NOMINAL, SaleByNominalArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_TAKE_FROM_SALE, TakeFromSaleArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_TEACH_SKILL, TeachSkillArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_TAKE_QUEST, TakeQuestsListArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_PUT_ARGENTS, PutArgentsArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_GET_ARGETNS, GetArgentsArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_PUT_ARTEFACT, PutArtefactArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_GET_ARTEFACT, GetArtefactArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_REPAIR_THING, RepairThingsArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_TELEPORTATION, TeleportationArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_CREATE_LOT, CreateLotArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_REMOVE_LOT, RentLotArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_BUY_LOT, AuctionLotArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_BUILD, BuildArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_HIRE_GUARD, HireGuardArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_CHANGE_ASSORTMENT, AssortimentArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_CHANGE_TAX, ChangeTaxArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_MEDICAL, MedicalArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_DONATION, SacrificeArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_BUY_BY_RUANS, BuyByRuansArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_READ_NOTICES, NoticesListArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_NOTICES_CREATE, NoticeCreateArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_RENAME_UNION, RenameUnionArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_REMOVE_NICKNAME, RemoveNickNameArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_CHANGE_NATIONALITY, ChangeNationalityArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_NEOPLASTY, NeoplastyArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_TURNAMENTS_TABLE, TournamentsTableArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_CREATE_GUILD, CreateGuildArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_JOIN_TO_LEAGUE, JoinLeaveLeagueArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_LEAGUE_RATING, LeagueRatingArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_SUPERCRAFTING, SupercraftingBlancsArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_GUARDS_INFO, GuardOrderArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_SET_PASS_MODE, PassModeArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_RANSOM, RansomHeroArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_CHANGE_HERO_CHARACTERISTICS, ChangeHeroAbilitiesArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_GOVERN_GARRISON, GovernGarrisonArea.class);
		areas.put(BuildingModel.BuildingAction.ACTION_AUCTION, ParticipateInAuctionArea.class);

		hiddenActions.add(BuildingModel.BuildingAction.ACTION_GO_IN_LAIR);
		hiddenActions.add(BuildingModel.BuildingAction.ACTION_ATTACK);
		hiddenActions.add(BuildingModel.BuildingAction.ACTION_STORM);
		hiddenActions.add(BuildingModel.BuildingAction.ACTION_READ_NEWS);
		hiddenActions.add(BuildingModel.BuildingAction.ACTION_NOTICES_PROLONG);
		hiddenActions.add(BuildingModel.BuildingAction.ACTION_NOTICES_REMOVE);
		hiddenActions.add(BuildingModel.BuildingAction.ACTION_TACTICS_GUARDS);
		hiddenActions.add(BuildingModel.BuildingAction.ACTION_FORMATION_GUARDS);
		hiddenActions.add(BuildingModel.BuildingAction.ACTION_LEAVE_LEAGUE);
	}
	/**
	 * The first entry is requested in requestData, and its text becomes the label of the info
	 * action that onActionsReceive prepends.
	 */
	private final int[] stringIds = new int[] {11};

	private StringsModel strings = new StringsModel();
	private PCStringsModel stringsPC = new PCStringsModel();
	private MobilePicturesModel pictures =
			createModelInstance(MobilePicturesModel.class);

	private Animation animInFromRight;
	private Animation animOutToRight;
	private Animation animInFromLeft;
	private Animation animOutToLeft;

	private ViewFlipper flipper;
	private TextView viewActionsTitle;
	private ListView listView;

	private BuildingModel building;

	/**
	 * Token from saveActionState in initializeControls; onDestroy restores it only when controls
	 * were initialized, which is the only case where it was set.
	 */
	private int actionStateId;
	private LocationScreen.ActionHandler exitAction;
	private LocationScreen.ActionHandler backAction;

	/**
	 * Creates the building model and subscribes this area to it, so the model's callbacks
	 * (onUpdateFinish, onActionsReceive, onExit, onFail) arrive here.
	 */
	public BuildingArea(int id, int code, boolean bInside) {
		super(true);
		building = new BuildingModel(id, code, bInside);
		registerListener(building, this);
	}

	/**
	 * Same as the three-argument form with bInside set to false.
	 */
	public BuildingArea(int id, int code) {
		this(id, code, false);
	}

	@Override
	public void requestData() {
		// Each strings model is given its ids before update, so that the update fetches those ids.
		strings.request(stringIds);
		strings.update();

		stringsPC.request(new int[] {258});
		stringsPC.update();

		building.update();
		pictures.update();
	}

	@Override
	public boolean isDataReady() {
		// All four models must be ready before the controls are built.
		return building.isDataReady()
				&& strings.isDataReady() && pictures.isDataReady() && stringsPC.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();

		ViewGroup layout = getViewGroup();
		flipper = (ViewFlipper) layout.findViewById(R.id.id_area_building_flipper);
		viewActionsTitle = (TextView) layout.findViewById(R.id.id_area_building_actions_title);
		// The header above the action list shows the building's name from the model.
		viewActionsTitle.setText(building.getName());

		listView = (ListView) layout.findViewById(R.id.id_area_building_actions_list);
		listView.setOnItemClickListener(this);

		Context context = layout.getContext();
		animInFromLeft = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
		animInFromRight = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
		animOutToLeft = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
		animOutToRight = AnimationUtils.loadAnimation(context, R.anim.out_to_right);

		// Bottom-screen action shown while the list is on top; pressing it asks the building model
		// to exit.
		exitAction = new LocationScreen.ActionHandler() {
			@Override
			public void onClick(View v) {
				building.exit();
			}

			@Override
			public int getImageResId() {
				return R.drawable.anf0089;
			}
		};

		// Pushed by next for each opened page; pressing it slides back one page.
		backAction = new LocationScreen.ActionHandler() {
			@Override
			public void onClick(View v) {
				previous();
			}

			@Override
			public int getImageResId() {
				return R.drawable.anf0088;
			}
		};

		LocationScreen locationScreen = getLocationScreen();
		// The screen's current action state is saved before the exit action replaces it, so
		// onDestroy can put it back.
		actionStateId = locationScreen.saveActionState();
		locationScreen.setAction(exitAction);

		// The area takes the same width as ButtonActionArea and the height of its content.
		getViewGroup().setLayoutParams(new RelativeLayout.LayoutParams(
				ButtonActionArea.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void updateControls() {
		// Rebuilds the list from the model's actions, skipping hidden ones; for example [ENTER,
		// ATTACK, BUY] shows as [ENTER, BUY] because ATTACK is in hiddenActions.
		List<BuildingModel.ActionData> actions = building.getActions();
		List<BuildingModel.ActionData> filteredActions = new ArrayList<>(actions.size());
		for (BuildingModel.ActionData ad : actions) {
			if (!hiddenActions.contains(ad.action)) {
				filteredActions.add(ad);
			}
		}
		listView.setAdapter(new BuildingActionsAdapter(getViewGroup().getContext(), filteredActions, pictures));

		LocationScreen loc = getLocationScreen();
		if (loc != null) {
			// The screen's button panel is refreshed from the same building info whenever the list
			// is refreshed.
			loc.getButtonsPanel().updateBuildingButtons(building.getBuildingInfo());
		}

		// A global "showdialog" event is sent once the list is filled.
		GlobalModel.getInstance().dispatchEvent("showdialog");
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building;
	}

	@Override
	public void onUpdateFinish(BuildingModel model) {
		// Releases the lock taken in onEnter or onItemClick once the model finishes updating.
		unlock();
	}

	@Override
	public void onActionsReceive(List<BuildingModel.ActionData> actions, boolean isInternal) {
		// For internal buildings an info entry with picture id -1 is inserted at index 0 of the
		// received list itself, so it shows first.
		if (isInternal) {
			actions.add(0, new BuildingModel.ActionData(
					strings.getResource(stringIds[0]), BuildingModel.BuildingAction.ACTION_INFO_BUILDING, -1));
		}

		for (int i = 0, size = actions.size(); i < size; ++i) {
			BuildingModel.ActionData data = actions.get(i);
			// Each action's picture id is queued in turn, including the info entry's -1, and a
			// single update then fetches them together.
			pictures.request(new int[] {data.pictureId});
		}

		pictures.update();
	}

	@Override
	public void onUpdateDetails(String name, int toneId, String description) {}

	@Override
	public void onEnter() {
		// Ignored until the controls exist; otherwise the area locks and re-initializes, and
		// onUpdateFinish unlocks it.
		if (!isControlsInitialized()) {
			return;
		}

		lock();
		init(true);
	}

	@Override
	public void onExit(int cause, String message) {
		// A null or empty message exits at once; any other message is shown in a dialog, and
		// cancelling the dialog exits.
		if (message == null || message.length() <= 0) {
			exit();
		} else {
			// Only cause 41250 gets a title from PC string 258 and a button drawable; every other
			// cause passes null and -1.
			showDialog(getViewGroup().getContext(), null, cause == 41250
							? stringsPC.getResource(258) : null,
					message, null, null, null, null, null, null, null,
					new IDialogBuilder.OnCancelListener() {
						@Override
						public void onCancel() {
							exit();
						}
					}, cause == 41250 ? R.drawable.button_04_selector : -1);
		}
	}

	/**
	 * Without a location screen the area is only marked canceled. Otherwise it is also marked
	 * canceled if its controls were never built, the top screen action is removed, and panel
	 * action 5 is closed if it is current. The area then closes and the location is refreshed.
	 */
	protected void exit() {
		LocationScreen locationScreen = getLocationScreen();
		if (locationScreen != null) {
			if (!isControlsInitialized()) {
				setCanceled();
			}

			locationScreen.removeAction();

			if (locationScreen.getButtonsPanel().getCurrentAction() == 5) {
				locationScreen.getButtonsPanel().closeCurrentAction();
			}

			close();
			locationScreen.updateCurrentLocation();
		} else {
			setCanceled();
		}
	}

	@Override
	public void onDestroy() {
		// The saved action state is restored only when initializeControls ran, and unlock releases
		// any lock still held when the area is destroyed.
		super.onDestroy();

		LocationScreen locationScreen = getLocationScreen();
		if (locationScreen != null) {
			if (isControlsInitialized()) {
				locationScreen.restoreActionState(actionStateId);
			}

			unlock();
		}
	}

	@Override
	public void previous() {
		// The index is captured before showPrevious, so that the listener cleans the page being
		// left rather than the one now shown.
		final int displayChild = flipper.getDisplayedChild();
		flipper.setInAnimation(animInFromLeft);
		flipper.setOutAnimation(animOutToRight);
		animOutToRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The listener removes itself, so each previous call cleans exactly one page. The
				// guard skips the list at index 0 and an index that is no longer a child. The
				// emptied page stays in the flipper for next to reuse.
				animOutToRight.setAnimationListener(null);
				if (displayChild > 0 && displayChild < flipper.getChildCount()) {
					destroyAreas((ViewGroup) flipper.getChildAt(displayChild).findViewById(R.id.id_area_building_content_action_layout));
					destroyAreas((ViewGroup) flipper.getChildAt(displayChild).findViewById(R.id.id_area_building_content_action_scroll_layout));
				}
			}
		});
		flipper.showPrevious();
		// Pops the back action that next pushed for this page.
		getLocationScreen().removeAction();
	}

	@SuppressLint("InflateParams")
	@Override
	public void next(BuildingActionArea area) {
		// The page after the displayed one is reused if it exists and inflated only when the
		// flipper has no child there. For example, showing 0 with 1 child inflates child 1; after
		// going back, the next call reuses child 1.
		int nextDisplayChild = flipper.getDisplayedChild() + 1;
		if (nextDisplayChild == flipper.getChildCount()) {
			LayoutInflater inflater = (LayoutInflater) getViewGroup().getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = (ViewGroup) inflater.inflate(R.layout.area_building_content, null);
			view.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			flipper.addView(view);
		}

		flipper.setInAnimation(animInFromRight);
		flipper.setOutAnimation(animOutToLeft);

		ViewGroup contentLayout = (ViewGroup) flipper.getChildAt(nextDisplayChild);

		TextView titleView = (TextView) contentLayout.findViewById(R.id.id_area_building_content_title);
		titleView.setText(area.getTitle());

		ViewGroup withScrollLayout =
				(ViewGroup) contentLayout.findViewById(R.id.id_area_building_content_action_scroll_layout);
		ViewGroup actionLayout =
				(ViewGroup) contentLayout.findViewById(R.id.id_area_building_content_action_layout);

		// Both containers are cleared, so a reused page never keeps views from an earlier area.
		withScrollLayout.removeAllViews();
		actionLayout.removeAllViews();

		// These four area types go into the plain action layout; every other area goes into the
		// scrolling layout.
		ViewGroup targetLayout =
				area instanceof ListArea
						|| area instanceof LeagueRatingArea
						|| area instanceof NoticeCreateArea
						|| area instanceof CreateLotArea
				? actionLayout : withScrollLayout;

		targetLayout.addView(area.getViewGroup());
		// Releases the lock taken in onItemClick before area.init.
		unlock();

		flipper.showNext();
		// Pushes the back action, so the screen button now returns to the previous page.
		getLocationScreen().setAction(backAction);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list adapter is the BuildingActionsAdapter set in updateControls and is read here as
		// an ArrayAdapter of ActionData.
		@SuppressWarnings("unchecked")
		ArrayAdapter<BuildingModel.ActionData> adapter = (ArrayAdapter<BuildingModel.ActionData>) parent.getAdapter();
		BuildingModel.ActionData data = adapter.getItem(position);
		if (data == null) {
			return;
		}

		LocationScreen loc = getLocationScreen();
		if (loc != null) {
			// Any open button panel action is closed before the chosen action runs.
			loc.getButtonsPanel().onBackPressed();
		}

		// Enter and citadel go straight to the model and lock until its update finishes; neither
		// opens a page.
		if (data.action == BuildingModel.BuildingAction.ACTION_GO_INTO_CITADEL) {
			lock();
			building.goToCitadel();
		} else if (data.action == BuildingModel.BuildingAction.ACTION_ENTER) {
			lock();
			building.enter();
		} else {
			// The area is built reflectively with the constructor shape described at the map. The
			// lock comes after newInstance, so a failed lookup or construction is logged and
			// leaves the area unlocked.
			Class<? extends BuildingActionArea> clazz = areas.get(data.action);
			if (clazz != null) {
				try {
					Constructor<? extends BuildingActionArea> constructor =
							clazz.getDeclaredConstructor(BuildingModel.ActionData.class, BuildingModel.class, ISwitcher.class);
					BuildingActionArea area = constructor.newInstance(data, building, this);
					lock();
					area.init();
				} catch (Exception e) {
					Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
				}
			}
		}
	}

	@Override
	public void onFail(Throwable th) {
		// A failure is handled as an exit with no message, which exits at once, and then releases
		// the lock.
		onExit(0, null);
		unlock();
	}

	@Override
	public boolean onBackPressed() {
		// The press is consumed only when a page beyond the list is showing; at the list it
		// returns false.
		int displayChild = flipper.getDisplayedChild();
		if (displayChild > 0) {
			previous();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void home() {
		// Runs on the UI thread because it changes the flipper's views.
		runOnUiThreadIfNot(new Runnable() {
			@Override
			public void run() {
				// Trims the flipper to the list plus one page, destroying each extra page's areas
				// and popping its back action if it is still pushed. The previous() call then returns to the list and
				// destroys page 1 once its animation ends. For example, with 4 children, pages 3
				// and 2 are removed here and page 1 is cleaned up by previous().
				while (flipper.getChildCount() > 2) {
					int last = flipper.getChildCount() - 1;
					// A page past the displayed index is a cached page whose back action previous
					// already popped. For example, showing 1 with 3 children removes page 2
					// without popping anything.
					boolean backPushed = last <= flipper.getDisplayedChild();
					destroyAreas((ViewGroup) flipper.getChildAt(last).findViewById(R.id.id_area_building_content_action_layout));
					destroyAreas((ViewGroup) flipper.getChildAt(last).findViewById(R.id.id_area_building_content_action_scroll_layout));
					flipper.removeViewAt(last);
					if (backPushed) {
						getLocationScreen().removeAction();
					}
				}

				previous();
			}
		});
	}

	/**
	 * Always detaches child 0 until the layout is empty, and calls onDestroy on any child whose
	 * tag is an AndroidArea after that child is removed; other children are only removed.
	 */
	public void destroyAreas(ViewGroup layout) {
		while (layout.getChildCount() > 0) {
			Object tag = layout.getChildAt(0).getTag();
			layout.removeViewAt(0);
			if (tag instanceof AndroidArea) {
				((AndroidArea) tag).onDestroy();
			}
		}
	}
}
