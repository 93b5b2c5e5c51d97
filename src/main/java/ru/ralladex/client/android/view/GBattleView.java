/*
 * Replays a recorded battle on a grid: it draws a column of numbered net blocks, fighters with
 * health bars, a selection marker and animated action sprites, and moves through the movie step by
 * step. setNetData must come first, since it sets cellSize and the picture model that touches,
 * setFighters, setActions and drawing all use; setTicker must come before playback. setMovie turns
 * raw step data into lists of FightAction. Each ticker tick posts an invalidate to the UI thread,
 * and onDraw asks getCurrentStep for the active step, which moves on once all its actions are
 * cancelled and notifies the IBattleViewListener set.
 */
package ru.ralladex.client.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.paint.BasicSprite;
import ru.ralladex.client.android.ui.paint.ModelSprite;
import ru.ralladex.client.android.ui.paint.PaintUtils;
import ru.ralladex.client.android.ui.screens.paint.battle.BattleActionData;
import ru.ralladex.client.android.ui.screens.paint.battle.FightAction;
import ru.ralladex.client.android.ui.screens.paint.battle.FightCrossAction;
import ru.ralladex.client.android.ui.screens.paint.battle.FightHealthAction;
import ru.ralladex.client.android.ui.screens.paint.battle.FightSpriteAction;
import ru.ralladex.client.android.ui.screens.paint.battle.FighterMoveAction;
import ru.ralladex.client.core.datamodels.impl.battle.Fighter;
import ru.ralladex.client.core.model.data.BattleData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.motor.tick.ITicker;
import ru.ralladex.client.core.utils.Point;

public class GBattleView extends RelativeLayout implements ITickHandler, AndroidArea.IRemovable {
	/**
	 * Width in pixels of the margin left of the grid that holds the row labels; view x coordinates
	 * add it and touch x coordinates subtract it.
	 */
	private static int LEFT_NET = 50;
	protected Bitmap bmNet = null;
	protected Bitmap bmNetFade = null;
	/**
	 * maxSquare is the number given to the bottom net block; minSquare is recomputed on every draw
	 * as the number of the topmost block and shifts y in transformPoint and touch.
	 */
	protected int maxSquare = 0;
	protected int minSquare = 0;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected SparseArray<Fighter> mapFighters = null;
	protected List<Fighter> listFighters = new ArrayList<Fighter>();
	/**
	 * Sprite per target cell, filled by setActions; the key (-1, -1) holds the fallback sprite for
	 * cells without their own entry. touch reads it without a null check, so setActions must run
	 * before the view takes touches.
	 */
	private Map<Point, ModelSprite> actionsSprites;
	private MobilePicturesModel mdlPictures;
	private int[] mobPicturesIds;

	protected int cellSize = 0;
	protected Point select = null;
	protected Integer selectFighterId = null;
	protected ModelSprite imgAction = null;
	private Rect rectClip = new Rect();
	private Point pt = new Point();
	
	/**
	 * Each inner list is one step whose actions play together; all access is synchronized on this
	 * list.
	 */
	private List<List<FightAction>> fightActions = new ArrayList<List<FightAction>>();
	private int speed = BattleData.TIME;
	private int currentStep = 0;
	/**
	 * play gates advancing in getCurrentStep; start stays true until onStartStep has been fired
	 * for the current step.
	 */
	private boolean play = true;
	private boolean start = true;
	
	private ITicker ticker = null;
	
	/**
	 * Bitmaps for cross actions, cached by picture id so each is decoded once; destroy recycles
	 * them.
	 */
	private SparseArray<Bitmap> forRecycle = new SparseArray<Bitmap>();
	/**
	 * Decoded when the view is created and recycled in destroy.
	 */
	private Bitmap bmTreat = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), R.drawable.anf0359),
			bmPowerup = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), R.drawable.anf0360),
			bmMAttack = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), R.drawable.anf0361);
	
	public GBattleView(Context context) {
		super(context);
		init();
	}
	public GBattleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GBattleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public interface IBattleViewListener {
		void onStep(Point pt);
		
		void onStartStep(List<FightAction> actions);
		
		void onFinishStep(List<FightAction> actions);
		
		void onEndMovie();
	}
	
	/**
	 * Guarded by its own monitor; each fire method skips the lock when the set is empty and
	 * otherwise calls every listener while holding it.
	 */
	protected final Set<IBattleViewListener> m_listeners = new HashSet<IBattleViewListener>();
	
	public void addBattleViewListener(IBattleViewListener listener) {
		synchronized (m_listeners) {
			m_listeners.add(listener);
		}
	}
	
	public void removeBattleViewListener(IBattleViewListener listener) {
		synchronized (m_listeners) {
			m_listeners.remove(listener);
		}
	}
	
	protected void fireOnStep(Point pt) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleViewListener l : m_listeners) {
					l.onStep(pt);
				}
			}
		}
	}
	
	protected void fireOnFinishStep(List<FightAction> step) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleViewListener l : m_listeners) {
					l.onFinishStep(step);
				}
			}
		}
	}
	
	protected void fireOnStartStep(List<FightAction> step) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleViewListener l : m_listeners) {
					l.onStartStep(step);
				}
			}
		}
	}
	
	protected void fireOnEndMovie() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (IBattleViewListener l : m_listeners) {
					l.onEndMovie();
				}
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		paint.setColor(Color.WHITE);
		paint.setTypeface(GameActivity.getInstance().getFontStorage().getTypeface("tahoma.ttf"));
		paint.setTextSize(20);
		
		// Returning false leaves the event to the view's own handling; touch is called for every
		// delivered event, whatever its action.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final GBattleView bv = (GBattleView) v;
				
				bv.touch(event);
			
				return false;
			}
		});
	}
	
	/**
	 * Maps a tap to a grid cell. For example, with cellSize 40 a tap at (170, 95) gives x 120,
	 * column 3 and view row 2. Adding minSquare * CELL_COUNT then makes the row absolute, undoing
	 * transformPoint. Taps in the label margin are ignored, and cellSize must already be set by
	 * setNetData.
	 */
	protected void touch(final MotionEvent event) {
		final int x = ((int) event.getX()) - LEFT_NET;
		
		if (isEnabled() && 0 < x) {
			Point pt = new Point(x / cellSize, (int) (event.getY() / cellSize)); 	// Текущая точка
			
			pt.y += minSquare * BattleData.CELL_COUNT;
			// A second tap on the selected cell reports the step only when that cell has its own
			// sprite, not the fallback one.
			if (pt.equals(select) && null != actionsSprites.get(select)) {
				fireOnStep(pt);
			} else {
				select = pt;
				
				// The old sprite leaves the ticker so only the current selection animates.
				if (null != imgAction) {
					ticker.removeHandler(imgAction);
				}
				
				imgAction = null;
				imgAction = actionsSprites.get(select);
				
				if (null == imgAction) {		// шаг обычным образом
					
					imgAction = actionsSprites.get(new Point(-1, -1));
				}
				
				if (null != imgAction) {
					ticker.addHandler(imgAction);
				}
				
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// The clip bounds drop the label margin; items are drawn only if their rectangle meets
			// this area.
			canvas.getClipBounds(rectClip);
			rectClip.set(rectClip.left + LEFT_NET, rectClip.top, rectClip.right, rectClip.bottom);
	
			Point ptCurrent = null;
			if (null != selectFighterId) {
				Fighter f = mapFighters.get(selectFighterId);
				ptCurrent = getPosition(f);
			}
			
			canvas.save();
			if (null != bmNet) {
				// Neighbouring blocks overlap by 2 pixels, matching the height set in setFighters.
				// Blocks go from the bottom up, numbered down from maxSquare. For example, a view
				// 302 pixels high with 102-pixel blocks gets three blocks at y 302, 202 and 102;
				// the loop stops at 2, and minSquare ends at maxSquare - 2 once the last decrement
				// is undone.
				int step = bmNet.getHeight() - 2;
				final int bmHeight = bmNet.getHeight();
				int offset = (bmNet.getHeight() / 2) - 10;
				minSquare = maxSquare;
	
				for (int y = getHeight(); y - step > 0; y -= step) {
					canvas.drawText(Integer.toString(Math.abs(minSquare)), 10, y - offset, paint);
					
					// The block holding the selected fighter's y plus 5 is drawn at full opacity;
					// all others use the faded copy.
					final int ySelect = null == ptCurrent ? -1 : ptCurrent.y + 5;
					canvas.drawBitmap(null != ptCurrent && ySelect < y && ySelect > y - step ? bmNet : bmNetFade,
							LEFT_NET, y - bmHeight, null);
					minSquare--;
				}
				
				minSquare++;
			}
	
			// Called before any drawing, since it may advance the movie and fire listener
			// callbacks.
			List<FightAction> actions = getCurrentStep();
			if (null != select) {		// рисуем где мы ткнули 
				pt.x = select.x * cellSize;
				pt.y = select.y * cellSize;
				Point ptTransform = transformPoint(pt);
				
				final Bitmap bm = mdlPictures.getResource(mobPicturesIds[3]);
	
				if (rectClip.intersects(ptTransform.x, ptTransform.y, 
						ptTransform.x + bm.getWidth(), ptTransform.y + bm.getHeight())) {
					canvas.drawBitmap(bm, ptTransform.x, ptTransform.y, null);
				}
			}
			
			if (null != ptCurrent) {		// рисуем выбраннного бойца
				final Bitmap bm = mdlPictures.getResource(mobPicturesIds[3]);
				
				if (rectClip.intersects(ptCurrent.x, ptCurrent.y, 
						ptCurrent.x + bm.getWidth(), ptCurrent.y + bm.getHeight())) {
					canvas.drawBitmap(bm, ptCurrent.x, ptCurrent.y, null);
				}
			}
			
			// Fighters are drawn in the row order set by setFighters, so lower ones cover those
			// above.
			synchronized (listFighters) {
				for (int i=0; i<listFighters.size(); i++) {
					objectDraw(listFighters.get(i), canvas, paint, rectClip);
				}
			}
	
			// The tapped cell's action sprite and then the step's actions are drawn after the
			// fighters, so they appear on top.
			if (null != select && null != imgAction) { // Спрайт куда мы тыкнули
				pt.x = select.x * cellSize;
				pt.y = select.y * cellSize;
				
				final Point ptTransform = transformPoint(pt);
				
				if (rectClip.intersects(ptTransform.x, ptTransform.y, 
						ptTransform.x + imgAction.getFrameWidth(), ptTransform.y + imgAction.getFrameHeight())) {
					imgAction.paint(canvas, paint, ptTransform.x, ptTransform.y, 20, 1);
				}
			}
			
			if (null != actions) {
				for (FightAction action : actions) {
					action.paint(this, canvas, paint, rectClip);
				}
			}
			
			canvas.restore();
			super.onDraw(canvas);
		} catch (Throwable th) {
			mdlPictures.clean();
		}
	}
	/**
	 * Returns the active step, or null when paused or past the end. A step counts as finished when
	 * all its actions are cancelled, and an empty step does too. It then advances, fires
	 * onFinishStep, unregisters its actions and recurses, so several finished steps can be skipped
	 * in one frame. onEndMovie is fired on each call made after the last step while playing.
	 */
	private List<FightAction> getCurrentStep() {
		synchronized (fightActions) {
			if (play) {
				if (fightActions.size() > currentStep) {
					List<FightAction> list = fightActions.get(currentStep);
					boolean cancelled = true;
					for (FightAction action : list) {
						if (!action.isCancelled()) {
							cancelled = false;
							break;
						}
					}
					
					if (cancelled) {
						currentStep++;
						fireOnFinishStep(list);
						start = true;
						
						for (FightAction action : list) {
							ticker.removeHandler(action);
						}
						
						return getCurrentStep();
					} else {
						if (start) {
							fireOnStartStep(list);
							start = false;
						}
						
						// The step's actions are added to the ticker on each call while it is
						// active.
						for (FightAction action : list) {
							ticker.addHandler(action);
						}
						
						return list;
					}
				} else {
					fireOnEndMovie();
				}
			}
				
			return null;
		}
	}
	
	/**
	 * Turns grid pixel coordinates into view coordinates in a new Point, leaving the argument
	 * unchanged: x moves right by the margin and y shifts by minSquare blocks of CELL_COUNT rows.
	 */
	public Point transformPoint(Point pos) {
		Point pt = new Point(pos);
		
		pt.x += LEFT_NET;
		pt.y -= minSquare * BattleData.CELL_COUNT * cellSize;
		
		return pt;
	}

	/**
	 * Dead fighters get the still picture at index 4 of mobPicturesIds at their cell corner.
	 * Living ones get their ModelSprite, which each fighter's context must be, with its foot at
	 * the cell's horizontal centre three quarters down the cell; for example, cellSize 48 at (100,
	 * 200) gives (124, 236).
	 */
	private void objectDraw(Fighter data, Canvas canvas, Paint paint, Rect rect) {
		final Point pt = getPosition(data);
		
		if (data.isDead()) {		// погибший боец рисуется статичным изображением
			final Bitmap bm = mdlPictures.getResource(mobPicturesIds[4]);
			
			if (null == rect || rect.intersects(pt.x, pt.y, 
					pt.x + bm.getWidth(), pt.y + bm.getHeight())) {
				canvas.drawBitmap(bm, pt.x, pt.y, paint);
			}
		}
		else {
			final ModelSprite ms = (ModelSprite) data.getContext();
			int w = ms.getFrameWidth();
			int x = pt.x + (cellSize / 2), y = pt.y + (int) (0.75 * cellSize);
	
			
			if (null == rect || rect.intersects(x - w / 2, y - ms.getFrameHeight(), (w / 2) + x, y)) {
				
				ms.paint(canvas, paint, x, y, 33, 1);
	
				ObjectData hero = data.getObject();
				
				// полоска здоровья над бойцом
				double len = cellSize;
				// The bar is cellSize wide and cellSize / 6 high: a black frame, a grey inside 2
				// pixels smaller, and a fill scaled by HEALTH / MAX_HEALTH. For example, cellSize
				// 48 with 50 of 200 health fills 11 of 46 pixels.
				double d = (len - 2.0) / hero.getProperty(ObjectProperty.MAX_HEALTH);
				int health = (int) (hero.getProperty(ObjectProperty.HEALTH) * d);
				
				int left = (x - (int) (len / 2));
				int top = (y - ms.getFrameHeight());
				int h = cellSize / 6;
				
				Paint tmpPaint = new Paint();
				
				tmpPaint.setColor(Color.BLACK);
				canvas.drawRect(left, top, (int) len + left, top + h, tmpPaint);
				
				tmpPaint.setColor(Color.argb(255, 204, 204, 204));
				left++;
				top++;
				h -= 2;
				len -= 2.0;
				canvas.drawRect(left, top, (int) len + left, top + h, tmpPaint);
				
				// STATE_SIGN 2 colours the fill blue; any other value colours it red.
				if (2 == hero.getProperty(ObjectProperty.STATE_SIGN)) {
					tmpPaint.setColor(Color.argb(255, 0, 153, 255));
				} else {
					tmpPaint.setColor(Color.RED);
				}
				canvas.drawRect(left, top, left + health, top + h, tmpPaint);
			}
		}
	}
	public Point getPosition(Fighter fighter) {
		return transformPoint(fighter.getPosition());
	}
	
	/**
	 * The faded copy is the net drawn at alpha 125 of 255. cellSize is the net width divided by
	 * CELL_COUNT, so the net is CELL_COUNT cells wide.
	 */
	public void setNetData(final Bitmap bm, final MobilePicturesModel mdlPictures, final int[] mobPicturesIds) {		// устанавливаем картинку сетки и ее размер
		bmNet = bm;
		bmNetFade = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
						
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAlpha(125);
		
		final Canvas canvas = new Canvas(bmNetFade);
		canvas.drawBitmap(bmNet, 0, 0, paint);
		
		cellSize = bm.getWidth() / BattleData.CELL_COUNT;
		this.mobPicturesIds = mobPicturesIds;
		this.mdlPictures = mdlPictures;
	}
		
	/**
	 * The parent must give FrameLayout.LayoutParams. The height fits squareCount blocks
	 * overlapping by 2 pixels; for example, three 102-pixel blocks need 302. Fighters are copied
	 * from the map and sorted by row; the comparator returns only the sign, and a missing position
	 * compares equal.
	 */
	public void setFighters(final int max, final int squareCount, final SparseArray<Fighter> map) {
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		
		params.height = (bmNet.getHeight() - 2) * squareCount + 2;
		params.width = bmNet.getWidth() + LEFT_NET;
		
		requestLayout();
		
		maxSquare = max;
		synchronized (listFighters) {
			listFighters.clear();
			
			for (int i=0; i<map.size(); i++) {
				listFighters.add(map.valueAt(i));
			}
		}

		Collections.sort(listFighters, new Comparator<Fighter>() {
			@Override
			public int compare(final Fighter f1, final Fighter f2) {
				final Point point1 = f1.getPosition(), point2 = f2.getPosition();
				int i = null != point1 && null != point2 ? point1.y - point2.y : 0;
				
				return 0 != i ? i / Math.abs(i) : i;
			}
		});
		
		mapFighters = map;
	}

	@Override
	public void onHandle(ITicker ticker) {
	}

	@Override
	public void tick(long lTime, boolean clear) {
		// Ticks may come from another thread, so the redraw, which also drives playback, is posted
		// to the UI thread.
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	@Override
	public void onUnhandle(ITicker ticker) {
	}

	@Override
	public boolean isHandling() {
		return true;
	}
	
	/*
	 * Выбор бойца
	 */
	public void selectFighter(final Integer id) {
		// The id is looked up in mapFighters on each draw; null removes the highlight.
		selectFighterId = id;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// Clearing the selection hides the marker and the tapped cell's sprite.
		select = null;
		
		super.setEnabled(enabled);
	}
	
	/*
	 * Действия
	 */
	public void setActions(final Map<Point, ObjectData> actions) {
		actionsSprites = new HashMap<Point, ModelSprite>();
		
		for (final Map.Entry<Point, ObjectData> entry : actions.entrySet()) {
			final ObjectData action = entry.getValue();
			final Point pt = new Point(entry.getKey());
			actionsSprites.put(pt, new ModelSprite(mdlPictures, action.getPictureId(), 7, 1, 8, null, false));
		}
	}
	
	public SparseArray<Fighter> getFighters() {
		return mapFighters;
	}

	/*
	 * Битва
	 */
	public void setMovie(final List<ObjectData> movie) {
		synchronized (fightActions) {
			final List<List<FightAction>> steps = new ArrayList<List<FightAction>>();
			
			for (final ObjectData step : movie) {
				final Byte action = step.getProperty(ObjectProperty.PLAYERS);
				
				if (null != action) {
					final List<FightAction> fa = new ArrayList<>();
					final List<ObjectData> heroes = step.getProperty(ObjectProperty.LIST_OBJECTS);
					ObjectData obj = null;
					Fighter f = null;
					
					// The first hero is the acting fighter; codes 15 and 8 and DUMMY 41333 also
					// expect it to exist.
					if (0 < heroes.size()) {
						 obj = heroes.get(0);
						 f = mapFighters.get(obj.getId());
					}

					if (0 == action) {		// перемещение
						if (null != f) {
							fa.add(new FighterMoveAction(f, obj.getProperty(ObjectProperty.TACTIC), step.getName()));
						}
						else
						{
							continue;		// не выполняем действие
						}
					} else {
						int picture = step.getPictureId();
						final int sprite = step.getProperty(ObjectProperty.DUMMY);
						
						if (-1 == picture || 65535 == picture) {		// или на себя
							picture = step.getProperty(ObjectProperty.DUMMY);
						}
						
						if (-1 != picture && 65535 != picture) {	// не стоим на месте
							BattleActionData data = null;
							
							if (2 == heroes.size() && null != mapFighters.get(heroes.get(1).getId())) {	// одиночное действие цель кросс
								data = BattleActionData.get(picture);
							}
							
							if (null != data) {
								Bitmap bm = forRecycle.get(picture);
								if (null == bm) {
									bm = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), data.resId);
									forRecycle.put(picture, bm);
								}
	
								fa.add(new FightCrossAction(new BasicSprite(bm, data.num, 1), 
										heroes, step.getName()));
							}
	
							if (15 == action) {
								fa.add(new FightSpriteAction(new BasicSprite(bmPowerup, 8, 1), Arrays.asList(new ObjectData[]{heroes.get(0)}),
										33, (double)cellSize / 48.0, step.getName()));
							} else if (8 == action) {		// хилка
								fa.add(new FightSpriteAction(new BasicSprite(bmTreat, 8, 1), Arrays.asList(new ObjectData[]{heroes.get(0)}), 
										33, (double)cellSize / 48.0, step.getName()));
							} else if (41333 == sprite) {		// отдельные спецспособности
								fa.add(new FightSpriteAction(new BasicSprite(bmMAttack, 8, 1), Arrays.asList(new ObjectData[]{heroes.get(0)}),
										3, (double)cellSize / 48.0, step.getName()));
							} 
							else {
								fa.add(new FightSpriteAction(new ModelSprite(mdlPictures, picture, 4, 1), 
										heroes, 3, 1, step.getName()));
							}
						} else {
							fa.add(new FightAction(step.getName()));
						}
					}
					
					// A move joins the previous step when that step began with a move, so runs of
					// moves play together; for example, moves A and B followed by an attack give
					// steps [A, B] and [attack].
					List<FightAction> list = steps.size() == 0 ? null : steps.get(steps.size() - 1);
					
					if (null == list || 0 != action || !(list.get(0) instanceof FighterMoveAction)) {
						list = new ArrayList<>();
						steps.add(list);
					}
					list.addAll(fa);

					// изменение здоровья участников
					if (3 == action || 10 == action || 13 == action || 8 == action) {
						for (final ObjectData hero : heroes) {
							final Fighter fighter = mapFighters.get(hero.getId());
							
							if (null != fighter) {
								final int delta = hero.getProperty(ObjectProperty.HEALTH) - 
										fighter.getObject().getProperty(ObjectProperty.HEALTH);
								
								if (0 != delta) {
									list.add(new FightHealthAction(fighter, delta));
								}
							}
						}
					}
				}
			}
			
			fightActions.addAll(steps);
		}
		
		movie.clear();
	}
	
	/**
	 * Resets and unregisters every action and empties the movie; start is set so the next first
	 * step fires onStartStep again. play is left as it is.
	 */
	public void resetMovie() {
		synchronized (fightActions) {
			for (final List<FightAction> actions : fightActions) {
				for (final FightAction action : actions) {
					action.reset();
					
					ticker.removeHandler(action);
				}
			}
		
			fightActions.clear();
			
			currentStep = 0;
			start = true;
		}
	}

	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public int getCurrentStepNumber() {
		return currentStep;
	}
	
	public void togglePlay() {
		play = !play;
	}
	public boolean isPlay() {
		return play;
	}
	/**
	 * Returns the live list, which this class guards by synchronizing on it.
	 */
	public List<List<FightAction>> getMovie() {
		return fightActions;
	}
	
	/**
	 * speed is ticks per BattleData.TIME; for example, a tick time of a tenth of TIME gives 10.
	 */
	public void setTicker(final ITicker ticker) {
		this.ticker = ticker;
		speed = (int) (BattleData.TIME / ticker.getTickTime());
	}

	/**
	 * TACTIC holds the row at index 0 and the column at index 1. The pixel point is adjusted by
	 * PaintUtils.calculateAnchor with -cellSize for both sizes and then moved to view coordinates.
	 */
	public Point getPosition(final ObjectData object, final int anchor) {
		int[] tactic = object.getProperty(ObjectProperty.TACTIC);
		
		final Point pos = new Point(tactic[1] * cellSize, tactic[0] * cellSize);
		
		PaintUtils.calculateAnchor(pos, -cellSize, -cellSize, anchor);
		
		return transformPoint(pos);
	}
	/**
	 * Recycles the three bitmaps and every cached cross bitmap, drops the fighters, touch listener
	 * and listeners, and detaches from the parent; the view must not be drawn afterwards.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void destroy() {
		setBackgroundResource(0);
		
		bmTreat.recycle();
		bmPowerup.recycle();
		bmMAttack.recycle();
		
		listFighters.clear();
		setOnTouchListener(null);
		m_listeners.clear();
		
		for (int i=0; i<forRecycle.size(); i++) {
			forRecycle.valueAt(i).recycle();
		}
		
		if (null != getParent()) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
