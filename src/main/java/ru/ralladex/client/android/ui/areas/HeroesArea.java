/*
 * Shows the union's heroes as a horizontal strip of hero views, followed by a union card and, when
 * they are named, guild and league cards. The area listens to UnionModel. onAddHero and
 * onHeroChanged store a one-shot hero id and call init(true), so updateControls can insert or
 * replace just that view; with no id it rebuilds everything after the first child. Touching a hero
 * toggles a HeroPanel in the active screen, or after a hold of over one second offers to dismiss
 * the hero. Dropping a type 1 item on a hero passes it to UnionModel.putOnItem, and show and close
 * slide the area vertically by 150 dp.
 */
package ru.ralladex.client.android.ui.areas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.datamodels.impl.WebPicturesModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.ui.areas.building.BuildingActionArea;
import ru.ralladex.client.android.ui.dragndrop.DragNDrop;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropListener;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.android.view.GContainerItem;
import ru.ralladex.client.android.view.GHeroView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.model.data.UnionData;

public class HeroesArea extends AndroidArea implements UnionModel.IUnionModelListener, IDragNDropListener
{
	/**
	 * The picture and string models are filled by requestData and handleHero and read later when
	 * views and dialogs are built.
	 */
	private PCPicturesModel m_mdlPCPictures=createModelInstance(PCPicturesModel.class);
	private StringsModel m_mdlStrings=new StringsModel();
	private PCStringsModel m_mdlPCStrings=new PCStringsModel();
	private WebPicturesModel m_mdlWebPictures=createModelInstance(WebPicturesModel.class);

	/**
	 * Currently open hero panel, or null; cleared by the panel's onClose listener and when a tap
	 * finds it already closed.
	 */
	protected HeroPanel heroPanel;
	/**
	 * Id of a hero just added, set by onAddHero; a nonzero value makes updateControls insert only
	 * that hero and then reset it to 0. It is checked before m_changedHeroId.
	 */
	private int m_addedHeroId;
	/**
	 * Id of a hero whose view must be rebuilt, set by onHeroChanged and reset to 0 once
	 * updateControls has used it.
	 */
	private int m_changedHeroId;
	/**
	 * Left edge and scroll offset saved by prepare and put back by restore; both stay 0 if restore
	 * runs without a prior prepare.
	 */
	private int m_storeLeft=0;
	private int m_scrollX=0;
	/**
	 * Container that show adds this layout to and from which the temporary moving image is
	 * removed.
	 */
	private ViewGroup m_parent=null;

	public HeroesArea(ViewGroup parent)
	{
		m_parent=parent;
		// Subscribes this area to UnionModel events such as onAddHero, onHeroChanged and
		// onRemoveHero.
		registerListener(UnionModel.getInstance(), this);
	}
	@Override
	public void updateControls()
	{
		final ViewGroup layout=getViewGroup();
		final LinearLayout heroesView=(LinearLayout)layout.findViewById(R.id.id_area_union_scrollview_layout);

		LayoutInflater inflater=getInflater();

		final UnionData unionData=UnionModel.getInstance().getUnionData();
		if(m_addedHeroId!=0)
		{
			List<HeroData> heroes=unionData.getHeroes();
			HeroData hero=unionData.getHero(m_addedHeroId);
			if(hero!=null)
			{
				final GHeroView heroView=createHeroView(hero, heroesView.getContext());
				// The first child of the strip survives rebuilds, so heroes occupy children from
				// 1; with the new hero last among n heroes, index n puts it after the other n-1
				// hero views, e.g. 4 heroes gives index 4, after children 1 to 3.
				heroesView.addView(heroView, heroes.size());
			}
			m_addedHeroId=0;
		}
		else if(m_changedHeroId!=0)
		{
			List<HeroData> heroes=unionData.getHeroes();
			// Starts at 1 to skip the kept first child: the hero at list position p is child p+1,
			// so the third hero is child 3. If the id is not in the list, nothing is replaced.
			int index=1;
			for(HeroData hero:heroes)
			{
				if(hero.getId()==m_changedHeroId)
				{
					GHeroView heroView=createHeroView(hero, heroesView.getContext());

					heroesView.removeViewAt(index);
					heroesView.addView(heroView, index);
					break;
				}
				index++;
			}
			m_changedHeroId=0;
		}
		else
		{
			// Removes all but the first child, which is never built here, before heroes and cards
			// are appended in list order.
			while(heroesView.getChildCount()>1)
				heroesView.removeViewAt(heroesView.getChildCount()-1);

			for(HeroData hero:unionData.getHeroes())
			{
				final GHeroView heroView=createHeroView(hero, heroesView.getContext());
				heroesView.addView(heroView);
			}

			final ImageView unionButton=(ImageView)layout.findViewById(R.id.id_area_union_scrollview_layout_union);
			// Locks the UI and opens UnionOrderArea with an action named by PC string
			// idsPCStrings[1]; its switcher acts only on next, reopening the area passed to it.
			registerClickListener(unionButton, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					lock();
					new UnionOrderArea(new BuildingModel.ActionData(m_mdlPCStrings.getResource(idsPCStrings[1]),
							null,
							0), null, new ISwitcher<BuildingActionArea>()
							{
						@Override
						public void previous()
						{
						}
						@Override
						public void next(BuildingActionArea previousArea)
						{
							previousArea.open();
						}
						@Override
						public void home()
						{
						}
					}).init();
				}
			});
			// Union card is inflated without a parent and appended after the hero views.
			RelativeLayout next=(RelativeLayout)inflater.inflate(R.layout.element_heroes_union, null);
			TextView tv=(TextView)next.findViewById(R.id.id_element_heroes_union_info_name);
			tv=tv;
			tv.setText(unionData.getName());
			// With no nickname, the reputation row is re-anchored directly below the name view.
			if(unionData.getProperty(ObjectProperty.NICK_NAME)!=null&&unionData.getProperty(ObjectProperty.NICK_NAME).length()>0)
			{
				tv=(TextView)next.findViewById(R.id.id_element_heroes_union_info_nickname);
				tv=tv;
				tv.setText(unionData.getProperty(ObjectProperty.NICK_NAME));
			}
			else
			{
				LinearLayout rep=(LinearLayout)next.findViewById(R.id.id_element_heroes_union_info_reputation);
				RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)rep.getLayoutParams();
				lp.addRule(RelativeLayout.BELOW, R.id.id_element_heroes_union_info_name);
				rep.requestLayout();
			}

			tv=(TextView)next.findViewById(R.id.id_element_heroes_union_info_reputation_value);
			tv=tv;
			tv.setText(Integer.toString(unionData.getProperty(ObjectProperty.REPUTATION)));

			// Only the two listed STATE_SIGN values select a drawable; any other value passes 0 to
			// getBitmap.
			int statePicture=0;
			switch(unionData.getProperty(ObjectProperty.STATE_SIGN))
			{
			case 6076:
				statePicture=R.drawable.anf0036;
				break;
			case 6077:
				statePicture=R.drawable.anf0035;
				break;
			}
			ImageView image=(ImageView)next.findViewById(R.id.id_element_heroes_union_statesign);
			image.setImageBitmap(getBitmap(statePicture));

			heroesView.addView(next);

			// Guild card is added only for a non-empty GUILD_NAME; its sign bitmap uses the
			// picture id that requestData asked for.
			if(unionData.getProperty(ObjectProperty.GUILD_NAME)!=null&&unionData.getProperty(ObjectProperty.GUILD_NAME).length()>0)
			{
				LinearLayout next1=(LinearLayout)inflater.inflate(R.layout.element_heroes_guild, null);
				tv=(TextView)next1.findViewById(R.id.id_element_heroes_guild_values_name);
				tv=tv;
				tv.setText(unionData.getProperty(ObjectProperty.GUILD_NAME));

				tv=(TextView)next1.findViewById(R.id.id_element_heroes_guild_values_parameters_castlesnumber);
				tv=tv;
				tv.setText(Integer.toString(unionData.getProperty(ObjectProperty.GUILD_CASTLES_NUMBER)));

				tv=(TextView)next1.findViewById(R.id.id_element_heroes_guild_values_parameters_ratingvalue);
				tv=tv;
				tv.setText(Integer.toString(unionData.getProperty(ObjectProperty.GUILD_RATING)));

				tv=(TextView)next1.findViewById(R.id.id_element_heroes_guild_values_parameters_killvalue);
				tv=tv;
				tv.setText(Integer.toString(unionData.getProperty(ObjectProperty.GUILD_KILL_NUMBER)));

				image=(ImageView)next1.findViewById(R.id.id_element_heroes_guild_sign);
				Bitmap bitmap=m_mdlPCPictures.getResource(unionData.getProperty(ObjectProperty.GUILD_SIGN));
				image.setImageBitmap(bitmap);

				GBorderedTextView lvl=(GBorderedTextView)next1.findViewById(R.id.id_element_heroes_guild_level);
				lvl.setText(Integer.toString(unionData.getProperty(ObjectProperty.GUILD_LEVEL)));
				heroesView.addView(next1);
			}
			// League card is added only for a non-empty LEAGUE_NAME, after the guild card when
			// both exist.
			if(unionData.getProperty(ObjectProperty.LEAGUE_NAME)!=null&&unionData.getProperty(ObjectProperty.LEAGUE_NAME).length()>0)
			{
				LinearLayout next1=(LinearLayout)inflater.inflate(R.layout.element_heroes_league, null);
				tv=(TextView)next1.findViewById(R.id.id_element_heroes_league_values_name);
				tv=tv;
				tv.setText(unionData.getProperty(ObjectProperty.LEAGUE_NAME));

				tv=(TextView)next1.findViewById(R.id.id_element_heroes_league_values_parameters_pointsnumber);
				tv=tv;
				tv.setText(Integer.toString(unionData.getProperty(ObjectProperty.LEAGUE_POINT)));

				image=(ImageView)next1.findViewById(R.id.id_element_heroes_league_sign);
				image.setImageResource(R.drawable.anf0030);

				GBorderedTextView place=(GBorderedTextView)next1.findViewById(R.id.id_element_heroes_league_place);
				place.setText(Integer.toString(unionData.getProperty(ObjectProperty.PLACE)));

				heroesView.addView(next1);
			}
		}
	}
	/**
	 * Wraps the hero in a GHeroView whose touch listener keeps its own press state per view:
	 * result starts false and becomes true after the first DOWN or UP, and time holds the DOWN
	 * timestamp.
	 */
	private GHeroView createHeroView(final HeroData hero, Context context)
	{
		GHeroView heroView=new GHeroView(context, hero, m_mdlPCPictures, m_mdlWebPictures, true);
		final HeroData finalHero=hero;

		heroView.setOnTouchListener(new View.OnTouchListener()
		{
			private boolean result=false;
			private int color=Color.parseColor("#0000FF");
			private long time=0;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// DOWN tints the view blue with MULTIPLY and records the time; MOVE only clears
				// the tint; UP clears it and acts. Returning true from DOWN is what keeps the
				// later MOVE and UP events coming to this listener.
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				{
					ImageView v1=(ImageView)v;
					v1.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
					time=Calendar.getInstance().getTimeInMillis();

					result=true;
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					ImageView v1=(ImageView)v;
					v1.setColorFilter(null);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					// a long press asks whether to dismiss the hero, a short one toggles the hero panel
					if(Calendar.getInstance().getTimeInMillis()-time>1*1000)
					{
						// Held longer than 1000 ms, e.g. 1200 ms since DOWN: the dialog shows the
						// hero's picture, PC string idsPCStrings[0] as title and button, and
						// message idsStrings[0] formatted with the hero's name. Confirming locks
						// the UI and calls UnionModel.fire with the hero id.
						showDialog(m_layout.getContext(), m_mdlPCPictures.getResource(finalHero.getPictureId()), m_mdlPCStrings.getResource(idsPCStrings[0]),
								MessageFormat.format(m_mdlStrings.getResource(idsStrings[0]), finalHero.getName()), null, m_mdlPCStrings.getResource(idsPCStrings[0]),
								new IDialogBuilder.OnButtonClickListener()
						{
							@Override
							public void onClick()
							{
								lock();
								UnionModel.getInstance().fire(finalHero.getId());
							}
						}, null, null, null, null, null, 0);
					}
					else
					{
						// Short press, e.g. 800 ms: any open panel is closed first, and a new one
						// opens only if the closed panel belonged to another hero. Tapping the
						// same hero twice therefore closes its panel, and tapping another hero
						// switches to it; a panel already closed counts as none.
						int heroId;
						if(heroPanel!=null&&heroPanel.isClosed())
							heroPanel=null;
						if(heroPanel!=null)
							heroId=heroPanel.getHeroId();
						else
							heroId=0;

						if(heroPanel!=null)
						{
							heroPanel.close();
							heroPanel=null;
						}
						if(heroId!=finalHero.getId())
						{
							int id;
							// The panel goes into the location center view when a LocationScreen
							// is active and into the battle center view otherwise; if that view is
							// absent, nothing opens and no lock is taken.
							Screen active=GameActivity.getInstance().getActiveScreen();
							if(active instanceof LocationScreen)
								id=R.id.id_location_centerview;
							else
								id=R.id.id_battle_centerview;
							ViewGroup parent=(ViewGroup)active.getViewGroup().findViewById(id);
							if(parent!=null)
							{
								lock();
								heroPanel=new HeroPanel(parent, finalHero.getId());
								// Clears the field when the panel closes itself, so a later tap
								// starts from no panel.
								heroPanel.addAndroidAreaListener(new AndroidArea.IAndroidAreaListener()
								{
									@Override
									public void onClose()
									{
										heroPanel=null;
									}
								});
								heroPanel.init();
							}
						}
					}
					// Tint is cleared after either outcome.
					ImageView v1=(ImageView)v;
					v1.setColorFilter(null);
					result=true;
					break;
				}
				default:
				}
				// Other actions, such as CANCEL, return whatever the last handled action set.
				return result;
			}
		});
		return heroView;
	}
	/**
	 * Records the scroll view's left edge and scroll offset, then lays it out with left at
	 * left*scaleX minus scrollX and scroll reset to 0, e.g. left 100, scale 1.5, scroll 40 gives
	 * left 110. The scroll bar stays hidden until restore.
	 */
	public void prepare()
	{
		HorizontalScrollView sv=(HorizontalScrollView)getViewGroup().findViewById(R.id.id_area_union_scrollview_layout).getParent();
		m_storeLeft=sv.getLeft();
		m_scrollX=sv.getScrollX();
		sv.layout((int)(sv.getLeft()*ViewHelper.getScaleX()-sv.getScrollX()), sv.getTop(), sv.getRight(), sv.getBottom());
		sv.scrollTo(0, 0);
		sv.setHorizontalScrollBarEnabled(false);
	}
	/**
	 * Puts back the scroll offset and left edge saved by prepare and shows the scroll bar again.
	 */
	public void restore()
	{
		HorizontalScrollView sv=(HorizontalScrollView)getViewGroup().findViewById(R.id.id_area_union_scrollview_layout).getParent();
		sv.scrollTo(m_scrollX, 0);
		sv.layout(m_storeLeft, sv.getTop(), sv.getRight(), sv.getBottom());
		sv.setHorizontalScrollBarEnabled(true);
	}
	@Override
	protected int getLayoutResorce()
	{
		return R.layout.area_union;
	}
	/**
	 * Requests both string sets, the guild sign if the union has one, each hero's picture from PC
	 * pictures, and spouse or illness markers from web pictures; isDataReady waits for all four
	 * models.
	 */
	@Override
	public void requestData()
	{
		m_mdlStrings.request(idsStrings);
		m_mdlStrings.update();

		m_mdlPCStrings.request(idsPCStrings);
		m_mdlPCStrings.update();

		UnionData unionData=UnionModel.getInstance().getUnionData();
		List<HeroData> heroes=unionData.getHeroes();
		List<Integer> idsPC=new ArrayList<>();
		List<Integer> ids=new ArrayList<>();

		Integer sign=unionData.getProperty(ObjectProperty.GUILD_SIGN);
		if(sign!=null)
			idsPC.add(sign);
		for(HeroData hero:heroes)
			addRequestedPictures(hero, idsPC, ids);

		m_mdlPCPictures.request(idsPC);
		m_mdlPCPictures.update();
		m_mdlWebPictures.request(ids);
		m_mdlWebPictures.update();
	}
	@Override
	public boolean isDataReady()
	{
		return m_mdlWebPictures.isDataReady()&&m_mdlPCPictures.isDataReady()&&m_mdlStrings.isDataReady()&&m_mdlPCStrings.isDataReady();
	}
	/**
	 * Joins drag-and-drop before the base initialization; onDestroy removes it again.
	 */
	@Override
	public void initializeControls()
	{
		DragNDrop.getInstance().addDragNDropListener(this);
		super.initializeControls();
	}
	@Override
	public void onUpdateFinish(UnionModel model)
	{
	}
	/**
	 * Web picture ids for the spouse and illness markers, in that order.
	 */
	private final int ids[]={76, 75};
	/**
	 * String used for the dismiss message, formatted with the hero's name.
	 */
	private final int idsStrings[]={66};
	/**
	 * PC strings: index 0 is the dismiss dialog title and button, index 1 the union order action
	 * name.
	 */
	private final int idsPCStrings[]={150, 290};

	/**
	 * Adds the hero's picture to idsPC. For any positive SPOUSE or ILLNESS value, it overwrites
	 * that property with the marker picture id and adds that id to ids. Because the ids are
	 * positive, a repeat call sees e.g. 76 and writes 76 again, and the lists may hold duplicates
	 * across heroes.
	 */
	private void addRequestedPictures(HeroData hero, List<Integer> idsPC, List<Integer> ids)
	{
		idsPC.add(hero.getPictureId());
		if(hero.getProperty(ObjectProperty.SPOUSE)>0)
		{
			hero.setProperty(ObjectProperty.SPOUSE, this.ids[0]);
			ids.add(this.ids[0]);
		}
		if(hero.getProperty(ObjectProperty.ILLNESS)>0)
		{
			hero.setProperty(ObjectProperty.ILLNESS, this.ids[1]);
			ids.add(this.ids[1]);
		}
	}
	@Override
	public void onAvailableBackpackChanged(int scrollType, int position)
	{
	}
	/**
	 * Loads pictures for the changed hero before updateControls rebuilds only its view.
	 */
	@Override
	public void onHeroChanged(HeroData hero, boolean withParam)
	{
		handleHero(hero);
		m_changedHeroId=hero.getId();
		init(true);
	}
	@Override
	public void onSlotsChanged(int value, int objectTypeId)
	{
	}
	@Override
	public void onHeroUpdated(HeroData data)
	{
	}
	@Override
	public void onResourcesChanged()
	{
	}
	/**
	 * Unknown ids are ignored, leaving m_addedHeroId at 0.
	 */
	@Override
	public void onAddHero(int id)
	{
		UnionData unionData=UnionModel.getInstance().getUnionData();
		HeroData hero=unionData.getHero(id);
		if(hero!=null)
		{
			handleHero(hero);
			m_addedHeroId=id;
			init(true);
		}
	}
	/**
	 * Makes the same picture requests as requestData, but for a single hero.
	 */
	private void handleHero(HeroData hero)
	{
		List<Integer> idsPC=new ArrayList<>();
		List<Integer> ids=new ArrayList<>();

		addRequestedPictures(hero, idsPC, ids);

		m_mdlPCPictures.request(idsPC);
		m_mdlPCPictures.update();
		m_mdlWebPictures.request(ids);
		m_mdlWebPictures.update();
	}
	/**
	 * Failure and success both release the lock taken before model calls such as fire.
	 */
	@Override
	public void onFail(Throwable error)
	{
		unlock();
	}
	/**
	 * Runs on the UI thread and removes the first GHeroView whose data id matches; other children
	 * are skipped, and an unknown id changes nothing.
	 */
	@Override
	public void onRemoveHero(final int id)
	{
		runOnUiThreadIfNot(new Runnable()
		{
			@Override
			public void run()
			{
				final LinearLayout heroesView=(LinearLayout)getViewGroup().findViewById(R.id.id_area_union_scrollview_layout);
				for(int index=0; index<heroesView.getChildCount(); index++)
				{
					View child=heroesView.getChildAt(index);
					if(child instanceof GHeroView)
					{
						if(((GHeroView)child).getData().getId()==id)
						{
							heroesView.removeViewAt(index);
							break;
						}
					}
				}
			}
		});
	}
	@Override
	public void onGuildInOut(byte btInOut)
	{
	}
	@Override
	public void onGuildDisband()
	{
	}
	/**
	 * Success releases the lock just as failure does.
	 */
	@Override
	public void onSuccess()
	{
		unlock();
	}
	@Override
	public GContainerItem getStartDragNDrop(int x, int y)
	{
		return null;
	}
	@Override
	public void onTouch(MotionEvent event)
	{
	}
	/**
	 * Only items of type 1 are handled. Children are checked from index n down to 1 for n heroes,
	 * e.g. 3, 2, 1, and the first whose on-screen rectangle contains the drop point gets the item
	 * through putOnItem; a drop outside all heroes does nothing.
	 */
	@Override
	public void stopDragNDrop(GContainerItem item, int x, int y)
	{
		ViewGroup layout=getViewGroup();
		int[] location=new int[2];
		layout.getLocationOnScreen(location);

		switch(item.getTypeItem())
		{
		case 1:
		{
			LinearLayout heroesView=(LinearLayout)layout.findViewById(R.id.id_area_union_scrollview_layout);

			UnionData unionData=UnionModel.getInstance().getUnionData();
			for(int counter=unionData.getHeroes().size(); counter>0; counter--)
			{
				View view=heroesView.getChildAt(counter);
				if(view instanceof GHeroView)
				{
					view.getLocationOnScreen(location);
					Rect rect=new Rect(location[0], location[1], location[0]+view.getWidth(), location[1]+view.getHeight());
					if(rect.contains(x, y))
					{
						UnionModel.getInstance().putOnItem((HeroData)((GHeroView)view).getData(), item.getIdItem());
						break;
					}
				}
			}
			break;
		}
		}
	}
	@Override
	public void cancelDragNDrop()
	{
	}
	/**
	 * Only the reputation value is refreshed, on the UI thread; other union fields wait for a
	 * rebuild.
	 */
	@Override
	public void onUnionParameterChanged()
	{
		final ViewGroup finalLayout=getViewGroup();
		runOnUiThreadIfNot(new Runnable()
		{
			@Override
			public void run()
			{
				UnionData unionData=UnionModel.getInstance().getUnionData();
				final TextView tv=(TextView)finalLayout.findViewById(R.id.id_element_heroes_union_info_reputation_value);
				tv.setText(Integer.toString(unionData.getProperty(ObjectProperty.REPUTATION)));
			}
		});
	}
	/**
	 * Adds the layout to m_parent and slides it down from 150 dp above over 500 ms, so density 2
	 * starts at -300 px. If ViewHelper returns a moving image, that image animates while the real
	 * layout stays invisible until the end, and then the image is removed.
	 */
	@Override
	public void show()
	{
		ViewGroup layout=getViewGroup();
		m_parent.addView(layout);
		int from=-(int)(150*ViewHelper.getDensity());
		Animation anim=new TranslateAnimation(0, 0, from, 0);
		anim.setDuration(500);
		anim.setInterpolator(new LinearInterpolator());
		final ImageView movingItem=ViewHelper.createImageView(layout);
		if(movingItem==null)
			layout.startAnimation(anim);
		else
		{
			layout.setVisibility(View.INVISIBLE);
			movingItem.startAnimation(anim);
		}

		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(getViewGroup().getVisibility()!=View.VISIBLE)
					getViewGroup().setVisibility(View.VISIBLE);
				if(movingItem!=null)
					m_parent.removeView(movingItem);
			}
		});
	}
	/**
	 * Slides up by 150 dp over 500 ms; with a moving image, the real layout is removed at once. At
	 * the end onDestroy runs, and removal of the layout and image from any remaining parent is
	 * posted with a Handler so it happens after the animation callback returns.
	 */
	@Override
	public void close()
	{
		final ViewGroup finalLayout=getViewGroup();
		Animation anim=new TranslateAnimation(0, 0, 0, -(int)(150*ViewHelper.getDensity()));
		anim.setDuration(500);
		anim.setInterpolator(new LinearInterpolator());
		final ImageView movingItem=ViewHelper.createImageView(finalLayout);
		if(movingItem==null)
			finalLayout.startAnimation(anim);
		else
		{
			m_parent.removeView(finalLayout);
			movingItem.startAnimation(anim);
		}
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				onDestroy();
				new Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						final ViewGroup parent=(ViewGroup)finalLayout.getParent();
						if(parent!=null)
						{
							parent.removeView(finalLayout);
							parent.invalidate();
						}
					}
				});
				if(movingItem!=null)
				{
					new Handler().post(new Runnable()
					{
						@Override
						public void run()
						{
							final ViewGroup parent=(ViewGroup)movingItem.getParent();
							if(parent!=null)
							{
								parent.removeView(movingItem);
								parent.invalidate();
							}
						}
					});
				}
			}
		});
	}
	/**
	 * Unregisters the drag-and-drop listener added in initializeControls.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		DragNDrop.getInstance().removeDragNDropListener(this);
	}
}
