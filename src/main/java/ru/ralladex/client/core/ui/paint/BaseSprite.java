package ru.ralladex.client.core.ui.paint;

import java.util.Random;

import ru.ralladex.client.core.motor.tick.DelegateTickHandler;
import ru.ralladex.client.core.motor.tick.ITickHandler;
import ru.ralladex.client.core.motor.tick.ITicker;
import ru.ralladex.client.core.utils.Point;

/**
 * Sprite interface
 */
public abstract class BaseSprite implements ITickHandler
{
	/**
	 * Frame change speed: fast
	 */
	public static final int SPEED_FAST	 = 3;
	
	/**
	 * Frame change speed: normal
	 */
	public static final int SPEED_MEDIUM = 8;
	
	/**
	 * Frame change speed: slow
	 */
	public static final int SPEED_SLOW	= 20;
	
	/**
	 * Sprite array size
	 */
	protected Point m_ptFrameNumbers;
	
	/**
	 * Current frame number by X and Y
	 */
	private Point m_ptCurrentFrame = new Point();
	
	/**
	 * Image transformation
	 */
	protected Transform m_transform = Transform.NONE;
	
	/**
	 * Sprite frame change speed
	 */
	private int m_iSpeed;
	
	/**
	 * Current sprite elapsed ticks
	 */
	private int m_iTicks = 0;
	
	/**
	 * Sprite frame display order: defines the order for frames moving by horizontal
	 */
	private byte m_arFramesOrder[];
	
	/**
	 * Handler implementation
	 */
	private final ITickHandler m_delegate = new DelegateTickHandler();
	
	/**
	 * Initiates sprite object
	 * @param xFrames the number of frames by x
	 * @param yFrames the number of rows by y
	 * @param speed frames per movement
	 * @param framesOrder sprite frames order by horizontal
	 * @param initRandomFrame should initialize sprite with a random frame
	 */
	public BaseSprite(int xFrames, int yFrames, int speed, byte[] framesOrder, boolean initRandomFrame)
	{
		// Frame counts must be positive when a random start frame is requested, otherwise the
		// modulo below throws ArithmeticException.
		this.m_ptFrameNumbers = new Point(xFrames, yFrames);
		m_iSpeed = speed;
		// The order is copied, so later changes to the caller's array do not affect the sprite. A
		// null or empty order means columns run 0 to xFrames-1.
		if(framesOrder != null && framesOrder.length > 0)
		{
			this.m_arFramesOrder = new byte[framesOrder.length];
			System.arraycopy(framesOrder, 0, this.m_arFramesOrder, 0, this.m_arFramesOrder.length);
		}
		if(initRandomFrame)
		{
			final Random random = new Random();
			// Masking with 0xFF gives a non-negative 0..255 before the modulo; with 3 entries the
			// start is 0, 1 or 2.
			this.m_ptCurrentFrame.x = this.m_arFramesOrder != null && this.m_arFramesOrder.length > 0 
					? (random.nextInt() & 0xFF) % this.m_arFramesOrder.length
					: (random.nextInt() & 0xFF) % this.m_ptFrameNumbers.x;
			this.m_ptCurrentFrame.y = (random.nextInt() & 0xFF) % this.m_ptFrameNumbers.y;
		}
	}
	
	/**
	 * Initiates sprite object without predefined frames order and frame change speed
	 * @param xFrames number of frames by X
	 * @param yFrames number of frames by Y
	 */
	public BaseSprite(int xFrames, int yFrames)
	{
		// Defaults: SPEED_FAST, natural column order, starting at frame 0,0.
		this(xFrames, yFrames, SPEED_FAST, null, false);
	}
	
	/**
	 * @return number of frames by X
	 */
	public int getSizeX()
	{
		return this.m_ptFrameNumbers.x;
	}
	
	/**
	 * @return number of frames by Y
	 */
	public int getSizeY()
	{
		return this.m_ptFrameNumbers.y;
	}
	
	@Override
	public void tick(long tick, boolean drop) 
	{
		// The frame advances once every m_iSpeed ticks; with SPEED_MEDIUM (8) every eighth tick. A
		// speed of 1 or less advances on every tick.
		m_iTicks++;
		if(m_iTicks>=this.m_iSpeed)
		{		
			m_iTicks=0;
			// Increment frame counter
			incrementFrame();
		}
	}

	@Override
	public void onHandle(ITicker ticker) 
	{
		// Ticker registration state lives in the delegate.
		m_delegate.onHandle(ticker);
	}

	@Override
	public void onUnhandle(ITicker ticker) 
	{
		m_delegate.onUnhandle(ticker);
	}

	@Override
	public boolean isHandling() 
	{
		return m_delegate.isHandling();
	}
	
	/**
	 * Check the frame order and update frame counter;
	 * if it reaches the end then switch to the first frame
	 */
	private void incrementFrame()
	{
		// With an order, x is a position in the order array; otherwise it is the column itself.
		// Both wrap to 0, for example position 3 of 4 goes to 0.
		if(this.m_arFramesOrder != null && this.m_arFramesOrder.length > 0)
		{
			this.m_ptCurrentFrame.x = m_ptCurrentFrame.x + 1 < this.m_arFramesOrder.length
					? m_ptCurrentFrame.x + 1 : 0;
		}
		else
		{
			this.m_ptCurrentFrame.x = m_ptCurrentFrame.x + 1 < this.m_ptFrameNumbers.x
					? m_ptCurrentFrame.x + 1 : 0;
		}
	}
	
	/**
	 * @return current X frame
	 */
	protected int getFrameX()
	{
		// Maps the position through the order: with {0,1,2,1}, positions 0..3 show columns 0, 1,
		// 2, 1.
		return this.m_arFramesOrder != null && this.m_arFramesOrder.length > 0 
				? this.m_arFramesOrder[this.m_ptCurrentFrame.x] : this.m_ptCurrentFrame.x;
	}
	
	/**
	 * @return current Y frame
	 */
	protected int getFrameY()
	{
		return this.m_ptCurrentFrame.y;
	}
	
	/**
	 * Sets current Y frame number
	 * @param frame frame number
	 */
	public void setFrameY(int frame)
	{
		// Out-of-range rows are ignored and the current row is kept.
		if(frame >= 0 && frame < this.m_ptFrameNumbers.y)
		{
			this.m_ptCurrentFrame.y = frame;
		}
	}
	
	/**
	 * Sets image transformation
	 * @param transform image transformation
	 */
	public void setTransform(Transform transform)
	{
		this.m_transform = transform;
	}
	
	/**
	 * Sets frame order
	 * @param framesOrder frame order
	 */
	public void setFramesOrder(byte[] framesOrder)
	{
		// Unlike the constructor, this keeps the caller's array, so the caller's later changes
		// show through.
		this.m_arFramesOrder = framesOrder;
		// Advancing at once keeps x inside the new order: if x+1 falls outside it, x wraps to 0.
		incrementFrame();
	}
	
	/**
	 * @return current frames order
	 */
	public byte[] getFramesOrder()
	{
		return this.m_arFramesOrder;
	}
	
	/**
	 * Sets sprite speed
	 * @param speed new speed
	 */
	public void setSpeed(int speed)
	{
		// The elapsed tick count is not reset; a speed at or below it triggers on the next tick.
		this.m_iSpeed = speed;
	}
	
	/**
	 * @return sprite speed
	 */
	public int getSpeed()
	{
		return this.m_iSpeed;
	}
}
