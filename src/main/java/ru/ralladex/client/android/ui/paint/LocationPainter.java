/*
 * Renders the current location of a LocationModel onto a SurfaceHolder once per tick. tick runs on
 * the ticker thread: it records the tick time, resets the view when the location changes and works
 * out a scroll offset from the moving main union. It then posts this object to the UI thread and
 * blocks until run reports the frame done. run locks the canvas, centres the view on its first
 * draw, clears the canvas and lets the model call visitCell, visitPath and visitObject. Drawing
 * failures are reported to the ILocationPainterListener set.
 */
package ru.ralladex.client.android.ui.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.core.datamodels.impl.LocationModel;
import ru.ralladex.client.core.model.location.ILocationVisitor;
import ru.ralladex.client.core.model.location.LocationCell;
import ru.ralladex.client.core.model.objects.GameData;
import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.model.objects.GameObjectKind;
import ru.ralladex.client.core.model.objects.GameProperty;
import ru.ralladex.client.core.model.objects.behaviour.IFighting;
import ru.ralladex.client.core.model.objects.behaviour.IMining;
import ru.ralladex.client.core.model.objects.behaviour.IMovement;
import ru.ralladex.client.core.model.objects.behaviour.IMovement.MoveData;
import ru.ralladex.client.core.motor.Option;
import ru.ralladex.client.core.motor.tick.DelegateTickHandler;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.motor.tick.ITicker;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;

public class LocationPainter implements ITickHandler, ILocationVisitor, Runnable
{
	
	/**
	 * Time of the tick being drawn. The visitors use it to compute movement offsets, so every
	 * object in a frame uses the same instant.
	 */
	private long m_lPaintTime;
	
	/**
	 * Pixel size of one map cell, used for every cell-to-pixel conversion below.
	 */
	private final byte mobileMapSize = Option.MOBILE_MAP_SIZE.getValue();
	
	private final ITickHandler delegate;
	
	private transient boolean paused;
	
	protected final Set<ILocationPainterListener> m_listeners = new HashSet<ILocationPainterListener>();
	
	private final SurfaceHolder m_holder;
	private final LocationModel m_model;
	
	private MobilePicturesModel m_pictures;
	private Paint m_paint;
	
	/**
	 * Visible area of the location in cell coordinates, taken from the model whenever the location
	 * changes.
	 */
	private Rectangle m_locationRect;
	/**
	 * Pixel origin and size of that area on the canvas. An x and y of -1 mean the origin has not
	 * yet been centred on the canvas.
	 */
	private Rectangle m_visibleRect;
	private int m_lastLocationId = -1;
	
	private final ModelSprite m_cursorSignSprite;
	
	private Canvas m_canvas;
	
	/**
	 * Handshake flag between tick and run, guarded by this object's monitor.
	 */
	private boolean m_frameDrawn;
	
	private final Point m_canvasSize = new Point();
	/**
	 * Pixel scroll applied to everything drawn, opposite to the main union's movement, so the map
	 * shifts against the moving union.
	 */
	private int m_globalOffsetX = 0;
	private int m_globalOffsetY = 0;
	
	public LocationPainter(
			SurfaceHolder holder,
			LocationModel model,
			MobilePicturesModel pictures)
	{
		delegate = new DelegateTickHandler();
		
		paused = false;
		
		m_holder = holder;
		m_model = model;
		m_pictures = pictures;
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// The frame count passed to the cursor sprite depends on whether the map cell size exceeds
		// 24 px.
		m_cursorSignSprite = new ModelSprite(null, 41238, Option.MOBILE_MAP_SIZE.getValue() > 24 ? 6 : 8, 1);
	}
	
	/**
	 * Listener changes lock the set, so they do not overlap fireOnFailed's iteration.
	 */
	public void addLocationPaintgerListener(ILocationPainterListener listener)
	{
		synchronized (m_listeners)
		{
			m_listeners.add(listener);
		}
	}
	
	public void removeDataModelListener(ILocationPainterListener listener)
	{
		synchronized (m_listeners)
		{
			m_listeners.remove(listener);
		}
	}

	public void clearDataModelListeners()
	{
		synchronized (m_listeners)
		{
			m_listeners.clear();
		}
	}
	
	public void fireOnFailed()
	{
		if (!m_listeners.isEmpty())
		{
			synchronized (m_listeners)
			{
				Iterator<ILocationPainterListener> iter = m_listeners.iterator();
				
				while (iter.hasNext())
				{
					iter.next().onFailed();
				}
			}
		}
	}
	
	@Override
	public void tick(long lTime, boolean diffRequired)
	{
		// Diff ticks and paused ticks draw nothing, and neither does a model that has no location
		// (id -1).
		if (!diffRequired && !paused)
		{
			int nLocationId = m_model.getLocationId();
			if (nLocationId == -1)
				return;
			
			synchronized (this)
			{
				m_lPaintTime = lTime;
				
				// When the location changes, the rectangles are rebuilt. Centring is left to run
				// because only there is the canvas size known.
				if (m_lastLocationId != nLocationId)
				{
					m_locationRect = m_model.getVisibleView();
					m_visibleRect = new Rectangle(m_locationRect.width * mobileMapSize, m_locationRect.height * mobileMapSize);
					m_visibleRect.y = m_visibleRect.x = -1;
					m_lastLocationId = nLocationId;
					
					m_cursorSignSprite.setModel(m_pictures);
				}
				
				// Reset on every tick so the scroll is zero whenever the union is not moving.
				m_globalOffsetX = m_globalOffsetY = 0;
				
				GameObject objUnion = m_model.getMainUnion();
				if (objUnion != null)
				{
					IMovement movement = objUnion.getBehaviour(IMovement.class);
					if (movement != null && movement.isMoving())
					{
						MoveData moveData = movement.getMoveData();
						if (moveData != null)
						{
							// Scaled by cell size and negated. With 24 px cells, an offset of 0.5
							// gives -12 px.
							m_globalOffsetX = -(int) (mobileMapSize * moveData.getOffsetX(m_lPaintTime));
							m_globalOffsetY = -(int) (mobileMapSize * moveData.getOffsetY(m_lPaintTime));
						}
					}
				}
				
				GameActivity activity = GameActivity.getInstance();
				// run sets m_frameDrawn under this monitor. wait releases the monitor so run can
				// enter, and the loop repeats on wakeups that come before the flag is set.
				m_frameDrawn = false;
				activity.runOnUiThread(this);
				
				boolean interrupted = false;
				while (!m_frameDrawn)
				{
					try
					{
						this.wait();
					}
					catch (InterruptedException e)
					{
						// An interrupt is remembered rather than ending the wait, so run never
						// draws with state that a later tick has changed. The interrupt flag is
						// set again once the frame is done.
						interrupted = true;
					}
				}
				if (interrupted)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Override
	public void run()
	{
		try
		{
			m_canvas = m_holder.lockCanvas();
			// lockCanvas can return null, for example when the surface is not ready. The frame is
			// then skipped, but the finally block below still wakes tick.
			if (m_canvas != null)
			{
				try
				{
					m_canvasSize.x = m_canvas.getWidth();
					m_canvasSize.y = m_canvas.getHeight();
					
					// First draw after a location change: centres the map. A 480 px wide canvas
					// showing 10 cells of 24 px gives x = (480-240)/2 = 120.
					if (m_visibleRect.x == -1)
					{
						m_visibleRect.x = (int) ((m_canvasSize.x - m_locationRect.width * mobileMapSize) * 0.5);
						m_visibleRect.y = (int) ((m_canvasSize.y - m_locationRect.height * mobileMapSize) * 0.5);
					}
					
					// CLEAR mode makes every pixel transparent, whatever the colour.
					m_canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					
					m_model.visit(this);
				} catch (Throwable t)
				{
					fireOnFailed();
				} finally
				{
					m_holder.unlockCanvasAndPost(m_canvas);
				}
			}
		} finally
		{
			// Always reached, even if lockCanvas throws, so tick cannot wait forever.
			synchronized (this)
			{
				m_frameDrawn = true;
				this.notify();
			}
		}
	}

	@Override
	public void onHandle(ITicker ticker)
	{
		// Registers the cursor sprite with the ticker so that it animates, and removes it again in
		// onUnhandle.
		ticker.addHandler(m_cursorSignSprite);
		delegate.onHandle(ticker);
	}
	
	@Override
	public void onUnhandle(ITicker ticker)
	{
		delegate.onUnhandle(ticker);
		ticker.removeHandler(m_cursorSignSprite);
	}

	@Override
	public boolean isHandling()
	{
		return delegate.isHandling();
	}
	
	public void pause()
	{
		synchronized (this)
		{
			paused = true;
		}
	}

	public void resume()
	{
		paused = false;
	}
	
	/**
	 * Changes the passed point in place to offsets relative to the map origin, and returns null
	 * before the first drawn location. Uses the offsets of the last tick.
	 */
	public Point convertScreenToCell(Point ptScreen)
	{
		if (m_visibleRect == null || m_locationRect == null)
		{
			return null;
		}
		ptScreen.x -= (m_visibleRect.x + m_globalOffsetX);
		ptScreen.y -= (m_visibleRect.y + m_globalOffsetY);
		// Floor division per cell; with size 24, an offset of 50 px gives cell +2, one of -10 px cell -1.
		return new Point(m_locationRect.x + Math.floorDiv(ptScreen.x, mobileMapSize), m_locationRect.y + Math.floorDiv(ptScreen.y, mobileMapSize));
	}

	@Override
	public void visitCell(LocationCell locationCell)
	{
		int nScreenX = m_visibleRect.x + m_globalOffsetX + (locationCell.getX() - m_locationRect.x) * mobileMapSize;
		int nScreenY = m_visibleRect.y + m_globalOffsetY + (locationCell.getY() - m_locationRect.y) * mobileMapSize;
		// Cells that lie wholly outside the canvas are skipped. With a 480 px canvas, a cell at x
		// 481 or at x -25 (24 px cells) is not drawn.
		if (nScreenX > m_canvasSize.x || nScreenY > m_canvasSize.y || nScreenX + mobileMapSize < 0 || nScreenY + mobileMapSize < 0)
		{
			return;
		}

		// The three layers are drawn in order ground, landscape, second landscape, so later layers
		// cover earlier ones.
		paintCellLayer(m_canvas, 
				nScreenX, 
				nScreenY, 
				locationCell.getPictureGroundId(), 
				locationCell.getInternalLevel((byte) 0));
		paintCellLayer(m_canvas, 
				nScreenX, 
				nScreenY, 
				locationCell.getPictureLandscapeId(), 
				locationCell.getInternalLevel((byte) 2));
		paintCellLayer(m_canvas, 
				nScreenX, 
				nScreenY, 
				locationCell.getPictureLandscape2Id(), 
				locationCell.getInternalLevel((byte) 4));
	}
	
	private void paintCellLayer(Canvas canvas, int nScreenX, int nScreenY, int pictureId, byte level)
	{
		// Ids of zero or less and 0xffff mean nothing is drawn. Only level 2 (animated shared
		// sprite) and level 0 (plain bitmap) are painted, and any other level is skipped.
		if (pictureId > 0 && pictureId != 0xffff)
		{
			Bitmap bitmap = m_pictures.getResource(pictureId);
			if (bitmap != null)
			{
				switch (level)
				{
				case 2:
					// One sprite per picture id is cached in the pictures model, so all cells that
					// use that picture share it.
					ModelSprite sprite = m_pictures.getSharedSprite(pictureId);
					if (sprite == null)
					{
						sprite = new ModelSprite(m_pictures, pictureId, 6, 1);
						m_pictures.putSharedSprite(pictureId, sprite);
					}
					sprite.paint(canvas, m_paint, nScreenX, nScreenY, 
							20, 1.0);
					break;
					
				case 0:
					PaintUtils.paintBitmap(canvas, m_paint, bitmap, nScreenX, nScreenY, 
							20);
					break;
					
				default:
					break;
				}
			}
		}
	}

	@Override
	public void visitPath(LocationCell[] arPath)
	{
		// Each path step is drawn at its cell centre. The last step gets the cursor sprite and
		// every earlier step gets the arrow bitmap.
		Bitmap arrowBitmap = m_pictures.getResource(41469);
		
		int pathLength = arPath.length;
		for (int i = 0; i < pathLength; i++)
		{
			int nScreenX = m_visibleRect.x + m_globalOffsetX + (arPath[i].getX() - m_locationRect.x) * mobileMapSize + mobileMapSize / 2;
			int nScreenY = m_visibleRect.y + m_globalOffsetY + (arPath[i].getY() - m_locationRect.y) * mobileMapSize + mobileMapSize / 2;
			
			if (i == pathLength - 1)
			{
				m_cursorSignSprite.paint(m_canvas, m_paint, nScreenX, nScreenY, 3, 1.0);
			}
			else
			{
				PaintUtils.paintBitmap(m_canvas, m_paint, arrowBitmap, nScreenX, nScreenY, 
						3);
			}
		}
	}

	@Override
	public void visitObject(GameObject gameObject)
	{
		GameData gameData = gameObject.getGameData();
		
		int nX = gameData.getX();
		int nY = gameData.getY();
		
		int nMoveOffsetX = 0;
		int nMoveOffsetY = 0;
		
		IFighting fighting = gameObject.getBehaviour(IFighting.class);
		// Objects that are fighting are not drawn here at all.
		if (fighting == null || !fighting.isFighting())
		{
			IMovement movement = gameObject.getBehaviour(IMovement.class);
			if (movement != null)
			{
				MoveData moveData = movement.getMoveData();
				// A moving object is placed at its start cell plus the pixel offset reached at
				// m_lPaintTime.
				if (moveData != null)
				{
					nX = moveData.ptStart.x;
					nY = moveData.ptStart.y;
					
					nMoveOffsetX = (int) (mobileMapSize * moveData.getOffsetX(m_lPaintTime));
					nMoveOffsetY = (int) (mobileMapSize * moveData.getOffsetY(m_lPaintTime));
				}
			}
			
			Rectangle rc = new Rectangle();
			rc.x = m_visibleRect.x + m_globalOffsetX + (nX - m_locationRect.x) * mobileMapSize;
			rc.y = m_visibleRect.y + m_globalOffsetY + (nY - m_locationRect.y) * mobileMapSize;
			rc.width = gameData.getWidth() * mobileMapSize;
			rc.height = gameData.getHeight() * mobileMapSize;
			
			ModelSprite sprite = (ModelSprite) gameObject.getPictureSprite();
			Point ptObjectPicSize = null;
			
			// Objects with frame info are drawn as sprites, with unions and monsters anchored at
			// the bottom centre of their box and others at the bottom-right corner. All other
			// objects use a static bitmap at the bottom-right corner.
			if (gameData.getProperty(GameProperty.PICTURE_FRAME_INFO) != null)
			{
				if (sprite != null)
				{
					if (gameData.getKind() == GameObjectKind.UNION || gameData.getKind() == GameObjectKind.MONSTER)
					{
						sprite.paint(m_canvas, m_paint, rc.x + (rc.width >> 1) + nMoveOffsetX, rc.y + rc.height + nMoveOffsetY, 
								33, 1.0);
					}
					else
					{
						sprite.paint(m_canvas, m_paint, rc.getRight() + nMoveOffsetX, rc.getBottom() + nMoveOffsetY, 
								40, 1.0);
					}
					// The drawn picture size places the mining, icon and owner overlays. It stays
					// null when nothing was drawn, and then those overlays are skipped.
					ptObjectPicSize = new Point(sprite.getFrameWidth(), sprite.getFrameHeight());
				}
			}
			else
			{
				Bitmap bitmap = m_pictures.getResource(gameData.getProperty(GameProperty.PICTURE_ID).intValue());
				if (bitmap != null)
				{
					PaintUtils.paintBitmap(m_canvas, m_paint, bitmap, rc.getRight() + nMoveOffsetX, rc.getBottom() + nMoveOffsetY, 
							40);
					ptObjectPicSize = new Point(bitmap.getWidth(), bitmap.getHeight());
				}
			}
			
			IMining mining = gameObject.getBehaviour(IMining.class);
			if (mining != null && ptObjectPicSize != null)
			{
				if (mining.isMining())
				{
					ModelSprite resourceSprite = (ModelSprite) mining.getResourceSprite();
					if (resourceSprite != null)
					{
						// The resource sprite is raised by the picture height, so it sits above
						// the object.
						resourceSprite.paint(m_canvas, m_paint, rc.x + (rc.width >> 1) + nMoveOffsetX, rc.y + rc.height + nMoveOffsetY - ptObjectPicSize.y, 
								33, 1.0);
					}
				}
			}
			
			if (ptObjectPicSize != null && gameData.getProperty(GameProperty.ICON_ID).intValue() > 0)
			{
				// Icon position is half the picture size in from the bottom-right corner of the
				// box that the picture was drawn against.
				Point ptIconPos = new Point(
						rc.getRight() + nMoveOffsetX - (ptObjectPicSize.x >> 1),
						rc.getBottom() + nMoveOffsetY - (ptObjectPicSize.y >> 1)
				);
				
				if (gameData.getProperty(GameProperty.ICON_FRAME_INFO) != null)
				{
					sprite = (ModelSprite) gameObject.getIconSprite();
					if (sprite != null)
					{
						sprite.paint(m_canvas, m_paint, ptIconPos.x, ptIconPos.y, 3, 1.0);
					}
				}
				else
				{
					PaintUtils.paintBitmap(m_canvas, m_paint, m_pictures.getResource(gameData.getProperty(GameProperty.ICON_ID).intValue()), ptIconPos.x, ptIconPos.y, 
							3);
				}
				
			}
			
			if (ptObjectPicSize != null && gameData.getKind() == GameObjectKind.BUILDING)
			{
				// Only buildings get their owner's name, drawn at the same point as the icon.
				String ownerName = gameData.getProperty(GameProperty.OWNER_NAME);
				if (ownerName != null && ownerName.length() > 0)
				{
					PaintUtils.drawBorderedString(m_canvas, ownerName, rc.getRight() + nMoveOffsetX - (ptObjectPicSize.x >> 1), rc.getBottom() + nMoveOffsetY - (ptObjectPicSize.y >> 1), 
							m_paint, GameActivity.getInstance().getFontStorage().getTypeface("tahoma.ttf"), 10.0F, Color.WHITE, Color.BLACK, 3);
				}
			}
		}
	}
	
	/**
	 * Notified from the UI thread when drawing a frame throws.
	 */
	public interface ILocationPainterListener
	{
		
		void onFailed();
		
	}
	
}
