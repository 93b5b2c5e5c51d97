/*
 * Base class for a panel that slides up from the bottom of the active screen and is later slid
 * back down and removed. The sequence is: init(prevArea) captures the parent view group,
 * initializeControls builds a shared frame (title plus exit button) and inflates the subclass
 * layout from getLayoutResorce into it, and show inserts and animates the panel in. closeExt
 * animates it out. Panels form a chain through the previous area, and m_prevAreaMode decides
 * whether that previous area is closed when this one shows, refreshed when this one closes, or
 * left alone. m_show records whether the show animation has finished, and closeExt uses it to
 * decide whether to animate out or cancel.
 */
package ru.ralladex.client.android.ui.areas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GTextView;

public abstract class ButtonActionArea extends AndroidArea
{
	/**
	 * The three modes are read only in show (CLOSE) and closeExt (REFRESH); NOTHING matches
	 * neither check, so the previous area is untouched.
	 */
	public static byte MODE_PREV_AREA_NOTHING = 0;
	public static byte MODE_PREV_AREA_CLOSE = 1;
	public static byte MODE_PREV_AREA_REFRESH = 2;
	
	/**
	 * Density-scaled pixel sizes; HEIGHT - BOTTOM is the slide distance in both directions, e.g.
	 * at density 2 that is 816 - 52 = 764 px.
	 */
	private final static int HEIGHT = (int)(408 * ViewHelper.getDensity()); 
	private final static int BOTTOM = (int)(26 * ViewHelper.getDensity()); 
	private final static int TOP = (int)(40 * ViewHelper.getDensity()); 
	
	/**
	 * Shared by every subclass; 0 means not yet measured, and getWidth fills it on first use.
	 */
	protected static int s_width = 0;
	
	protected MobilePicturesModel m_mdlPictures = createModelInstance(MobilePicturesModel.class);
	protected PCPicturesModel m_mdlPCPictures = createModelInstance(PCPicturesModel.class);
	protected ViewGroup m_parent = null;
	
	protected String m_title = null;
	protected int m_selector = 0;
	protected byte m_prevAreaMode = MODE_PREV_AREA_CLOSE;
	
	protected boolean m_show = false;
		
	public ButtonActionArea(String title, int selector) {
		// Areas start locked; the shown code releases the lock only when a cancel is handled, in
		// closeExt before controls exist or at the end of show.
		lock();
		m_title = title;
		m_selector = selector;
	}
		
	@Override
	public void requestData() {

	}
	
	@Override
	public boolean isDataReady() {
		return true;
	}

	@Override
	public void updateControls() 
	{
	}

	protected String getTitle() {
		return m_title;
	}
	
	protected int getSelector() {
		return m_selector;
	}
	
	public void init(ButtonActionArea prevArea) {
		setPrevArea(prevArea);
		
		// m_parent must be set here before initializeControls and show run, since both use it.
		m_parent = GameActivity.getInstance().getActiveScreen().getViewGroup();
		init();
	}
	
	@Override
	@SuppressLint("InflateParams")
	public void initializeControls() {
		
		final LayoutInflater inflater = (LayoutInflater) m_parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout params below are set by hand.
		m_layout = (ViewGroup)inflater.inflate(R.layout.area_buttonactions_content, null);
		
		Button btn = (Button)m_layout.findViewById(R.id.id_area_button_content_exit);
		// Closing goes through the location screen's buttons panel so that its current-action
		// pointer moves back along the chain too.
		registerClickListener(btn, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				LocationScreen loc = getLocationScreen();
				if (loc != null)
					loc.getButtonsPanel().closeCurrentAction();
			}
		});
		
		FrameLayout frame = (FrameLayout)m_layout.findViewById(R.id.id_area_button_content_layout);
		
		GTextView title = (GTextView)m_layout.findViewById(R.id.id_area_button_content_title);
		title.setText(m_title);
		
		inflater.inflate(getLayoutResorce(), frame);	
		
		// Panel width is the cached getWidth value; -1 is RelativeLayout.TRUE, pinning the panel
		// to the bottom and centring it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp.topMargin = TOP; 
		lp.bottomMargin = BOTTOM;
		m_layout.setLayoutParams(lp);		
	}
		
	@Override
	public void show() {
		final ViewGroup layout = getViewGroup();
				
		// The panel goes directly above the previous area's view, or above the top view when there
		// is none; if indexOfChild finds nothing it returns -1 and the panel is added at index 0.
		int pos = 0;
		if (m_prevArea != null)
			pos = m_parent.indexOfChild(m_prevArea.getViewGroup());
		else
			pos = m_parent.indexOfChild(m_parent.findViewById(R.id.id_location_topview));
		m_parent.addView(layout, pos + 1);

		int height = HEIGHT - BOTTOM;
		
		// In CLOSE mode the previous area is closed and skipped in the chain: for A -> B -> C with
		// C in CLOSE mode, B closes and C's previous becomes A.
		if (m_prevArea != null && m_prevAreaMode == MODE_PREV_AREA_CLOSE) {
			m_prevArea.close();
			if (m_prevArea instanceof ButtonActionArea)
				setPrevArea(((ButtonActionArea)m_prevArea).getPrev());
			else
				m_prevArea = null;
		}
		final Animation anim = new TranslateAnimation(0, 0, height, 0);
		anim.setDuration(500);
		anim.setInterpolator(new BounceInterpolator());
		
		// When an image view is returned, the real layout is hidden and the image is animated
		// instead; the image is expected to sit in m_parent, which removes it at the end.
		final ImageView view = ViewHelper.createImageView(layout);
		final ImageView movingItem = view;
		
		if (movingItem == null)
			layout.startAnimation(anim);
		else {
			layout.setVisibility(View.INVISIBLE);
			movingItem.startAnimation(anim);
		}
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (getViewGroup().getVisibility() != View.VISIBLE)
					getViewGroup().setVisibility(View.VISIBLE);
								
				anim.setAnimationListener(null);
				if (movingItem != null) { 
					m_parent.removeView(movingItem);
				}
				m_show = true;
				// A close requested while this animation ran (closeExt returned false and set
				// canceled) is carried out now, once m_show is true.
				if (isCanceled()) {
					unlock();
					LocationScreen loc = getLocationScreen();
					if (loc != null)
						loc.getButtonsPanel().closeCurrentAction();
				}
			}
		});						
	}
	
	/**
	 * Returns false only when called before show has finished; ButtonsArea then keeps this area
	 * current so the retry from show's end handler can close it.
	 */
	public boolean closeExt() 
	{
		boolean ret = true;
		
		// Controls never built: nothing is on screen, so the area is unlocked, canceled and
		// destroyed at once.
		if (!isControlsInitialized()) {
			unlock();
			setCanceled();
			onDestroy();
		}
		else {
			if (!m_show) {
				onDestroy();
				setCanceled();
				ret = false;
			}
			else {
				// REFRESH mode re-creates the previous area's model and re-initialises it before
				// this panel leaves.
				if (m_prevArea != null && m_prevAreaMode == MODE_PREV_AREA_REFRESH) {
					m_prevArea.initModel();
					m_prevArea.init(true);
				}
							
				final ViewGroup layout = getViewGroup();
				
				final Animation anim = new TranslateAnimation(0, 0, 0, HEIGHT - BOTTOM);
				anim.setDuration(500);
				anim.setInterpolator(new LinearInterpolator());
				
				ImageView image = ViewHelper.createImageView(layout);
							
				final ImageView movingItem = image;
				
				if (movingItem == null) {
					layout.startAnimation(anim);
				}
				else {				
					// With an image, the real layout leaves the parent immediately and only the
					// image slides down.
					m_parent.removeView(layout);
					movingItem.startAnimation(anim);
				}
				
								
				anim.setAnimationListener(new Animation.AnimationListener() {
						
					@Override
					public void onAnimationStart(Animation animation) {
					}
			
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
			
					@Override
					public void onAnimationEnd(Animation animation) {
						onDestroy();
										
						// Removal is posted so it happens after this animation callback returns;
						// the parent check makes it a no-op if the layout was already removed.
						new Handler().post(new Runnable() {		
							@Override
							public void run() {		
								ViewGroup parent = (ViewGroup)layout.getParent();
								if (parent != null) {													
									parent.removeView(layout);
									parent.invalidate();
									onDestroy();
								}							
							}
						});
										
						// Null keeps the buttons panel's building info while refreshing button
						// states.
						LocationScreen loc = getLocationScreen();
						if (loc != null)
							loc.getButtonsPanel().updateButtons(null);
						
						if (movingItem != null) {
							
							new Handler().post(new Runnable() {		
								@Override
								public void run() {		
									ViewGroup parent = (ViewGroup)movingItem.getParent();				
									if (parent != null) {						
										parent.removeView(movingItem);
										parent.invalidate();
										onDestroy();
									}							
								}
							});
						}
					}
				});
			}
		}
		
		return ret;
	}
	
	
	public AndroidArea getPrev() {
		return m_prevArea;
	}
	
	@Override
	protected abstract int getLayoutResorce();
	
	public void setPrevAreaMode(byte mode) {
		m_prevAreaMode = mode;
	}
	
	/**
	 * Measured once from the drawable's bitmap width, then cached in s_width; the bitmap is
	 * recycled right after reading.
	 */
	public static int getWidth() {
		if (s_width == 0)
		{
			Bitmap bm = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), R.drawable.anf0324);
			s_width = bm.getWidth();
			bm.recycle();
		}
		return s_width;
	}
}
