/*
 * Shows loading progress as a bitmap that is uncovered clockwise, as a growing sector, on a
 * transparent SurfaceView. Subclasses report progress through setProgress and may change the range
 * with setMax. surfaceCreated starts a ProgressDrawer worker that animates toward the reported
 * value. When the drawn value reaches the maximum without being stopped, the worker calls
 * onProgressComplete. The current progress value is shared between the caller of setProgress and
 * the worker thread.
 */
package ru.ralladex.client.android.ui.screens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.Screen;

public abstract class LoadingScreen extends Screen implements SurfaceHolder.Callback {
	/**
	 * Runs on an AsyncTask worker. The drawn value steps toward m_iProgressCurrent instead of
	 * jumping to it, so a burst of progress plays out over several frames.
	 */
	class ProgressDrawer extends AsyncTask<Void, Void, Void> {
		private SurfaceHolder m_holder;
		/**
		 * volatile because stop() is called from the surface callback while the worker reads the
		 * flag.
		 */
		private volatile boolean m_bRunning;
		public ProgressDrawer(SurfaceHolder holder) {
			m_holder = holder;			
			m_bRunning = true;
		}
		@Override
		protected Void doInBackground(Void... params) {
			int width = m_progressImage.getWidth();
			int height = m_progressImage.getHeight();
			int squareSide = Math.min(width, height);
			
			Display display = GameActivity.getInstance().getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);			
	         
			// Centres the image on the display; for example, a 1080-pixel-wide display and a
			// 400-pixel image give offsetX 340.
			int offsetX = (int)((display.getWidth()  - width)  / 2.0);
			int offsetY = (int)((display.getHeight() - height) / 2.0);

			int centerX = (width >> 1) + offsetX;
			int centerY = (height >> 1) + offsetY;
			
			// Each frame advances by one hundredth of the maximum, rounded up: max 100 gives 1 and
			// max 250 gives 3, so the full range takes at most about 100 steps.
			int iTick = (int)Math.ceil(m_iProgressMax / 100.0);			
			int currentValue = 0;
			int iTickTime = 500;
			while (true) {
				if (m_bRunning) {
					Canvas canvas = null;
					
					try {
						canvas = m_holder.lockCanvas();
						// With no canvas yet, the loop retries at once without sleeping. The
						// finally block still runs but has nothing to unlock.
						if (canvas == null) {
							continue;
						}
						synchronized(m_holder) {
							// Computes an integer percent first, then degrees: with max 250 and
							// currentValue 75 this gives 30 percent and 108 degrees.
							int sweepAngle = (currentValue * 100 / m_iProgressMax) * 360 / 100;						

							RectF ovalRect = new RectF();
							ovalRect.left = centerX - (squareSide >> 1);
							ovalRect.top = centerY - (squareSide >> 1);
							ovalRect.right = ovalRect.left + squareSide;
							ovalRect.bottom = ovalRect.top + squareSide;
							Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
							Path clipPath = new Path();
					        
							clipPath.setLastPoint(centerX, centerY);
							clipPath.lineTo(centerX, 0);
							// The arc starts at 12 o'clock (-90 degrees) and runs clockwise by
							// sweepAngle, so the clip uncovers the image like a clock hand.
							clipPath.addArc(ovalRect, -90, sweepAngle);
							clipPath.lineTo(centerX, centerY);						
							// The surface is transparent and placed above the window, so the
							// previous frame is wiped to transparent before the sector is redrawn.
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);							
							canvas.save();							
							canvas.clipPath(clipPath);							
							canvas.drawBitmap(m_progressImage, offsetX, offsetY, paint);							
							canvas.restore();
						}
					}
					finally {
	            		if (canvas != null) {
	                		m_holder.unlockCanvasAndPost(canvas);
	            		}
					}
					if (currentValue < m_iProgressMax) { 						
						currentValue += iTick;
						// Once the loader has reported the maximum, the remaining frames run at 50
						// ms instead of 500 ms so the animation finishes quickly.
						if (m_iProgressCurrent == m_iProgressMax) {
							iTickTime = 50;
						}						
						try {
							Thread.sleep(iTickTime);
							// Waits while the drawn value has caught up with the reported one and
							// loading is not yet finished.
							while ((m_iProgressCurrent < m_iProgressMax) && (currentValue >= m_iProgressCurrent)) {
								Thread.sleep(iTickTime);
							}
						} catch(InterruptedException ie) {
							// An interrupt ends the loop on the next pass and suppresses
							// onProgressComplete.
							m_bRunning = false;
						}
					} else {
						break;
					}
				} else {
					break;
				}
			}		
			// The loop exits only through a break. onProgressComplete runs on this worker thread,
			// not the UI thread, and only if the flag is still set.
			if (m_bRunning) {
				onProgressComplete();
			}
			return null;
		}
		/**
		 * Only clears the flag; the worker notices it at the top of its next pass.
		 */
		public void stop() {
			this.m_bRunning = false;						
		}		
	};
	
	private SurfaceView m_view;	
	private Bitmap m_progressImage;
	private ProgressDrawer m_drawer;
	private int m_iProgressMax;
	/**
	 * volatile because setProgress writes it while the drawer thread polls it.
	 */
	private volatile int m_iProgressCurrent;
	
	
	/**
	 * Rejects a negative maximum; the no-argument constructor uses 100.
	 */
	protected LoadingScreen(int maxValue) {
		super();		
		if(maxValue < 0) {
			throw new IllegalArgumentException("Max value of the progress cannot be less than 0");
		}
		m_iProgressMax = maxValue;
		m_iProgressCurrent = 0;
	}
	protected LoadingScreen() {
		this(100);
	}
	
	protected void setMax(int maxValue) {
		if(maxValue < 0) {
			throw new IllegalArgumentException("Max value of the progress cannot be less than 0");
		}
		m_iProgressMax = maxValue;
		// Pulls the current value back inside the new range.
		if(m_iProgressCurrent > m_iProgressMax) {
			setProgress(m_iProgressMax);
		}
	}
	@Override
	protected int getLayoutResorce() {
		return R.layout.scr_loading;
	}	
	@Override
	public void initializeControls() {
		super.initializeControls();	
		
		m_view = (SurfaceView)this.getViewGroup().findViewById(R.id.id_loading_circle_progress);
		// Placing the view on top and giving it a TRANSPARENT format lets the cleared pixels show
		// the layout beneath the circle.
		m_view.setZOrderOnTop(true);
		SurfaceHolder holder = m_view.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);	
		m_view.setBackgroundResource(android.R.color.transparent);
		holder.addCallback(this);	
		
		m_progressImage = getBitmap(R.drawable.anf0003);				
		setProgress(0);
	}	
	@Override
	public void updateControls() {
				
	}
	@Override
	public boolean isDataReady() {
		return true;
	}
	protected synchronized void setProgress(int iValue) {
		
		// Negative input always resets the value to 0. Values above the maximum are clamped, so
		// 120 with max 100 stores 100.
		if((iValue != m_iProgressCurrent) || (iValue <= 0)) {
			if(iValue < 0) {
				m_iProgressCurrent = 0;			
			} else if(iValue > m_iProgressMax) {
				m_iProgressCurrent = m_iProgressMax;
			} else {
				m_iProgressCurrent = iValue;
			}				
		}
	}	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Creates a fresh drawer each time the surface is created, because an AsyncTask instance
		// can be executed only once.
		m_drawer = new ProgressDrawer(holder);
		m_drawer.execute();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_drawer.stop();
	}
	protected abstract void onProgressComplete();
}
