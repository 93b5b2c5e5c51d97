/*
 * Slides a panel in from the left edge of a parent group and back out again. show inserts the
 * area's view at index 0 of the parent given by setParent, so setParent has to be called first. It
 * then animates either the view itself or an image from ViewHelper.createImageView, keeping the
 * real view hidden in the meantime. When the slide-in ends, the view is made visible and a close
 * button is added whose click runs close. close removes that button, slides out over 300 ms and
 * finishes with finalClose, which runs the base class close.
 */
package ru.ralladex.client.android.ui.areas;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GButton;

public class MovingArea extends AndroidArea {

	/**
	 * The image animated in place of the view; it is null when createImageView returned none or
	 * after the image has been removed.
	 */
	private ImageView m_movingItem = null;

	protected ViewGroup m_parent = null;

	protected GButton m_close = null;

	public void setParent(ViewGroup p_pParent) {
		m_parent = p_pParent;
	}

	@Override
	public void requestData() {
	}

	@Override
	public boolean isDataReady() {
		// The panel needs no data, so it reports ready at once.
		return true;
	}

	@Override
	public void updateControls() {
	}

	@Override
	protected int getLayoutResorce() {
		return 0;
	}

	@Override
	public void show() {
		final ViewGroup pParent = getViewGroup();
		m_parent.addView(pParent, 0);
		// Starts one screen width to the left and ends at its own place after 500 ms.
		Animation pAnima = new TranslateAnimation(-ViewHelper.getScreenWidth(), 0, 0, 0);
		pAnima.setDuration(500);

		final Interpolator pInter = new LinearInterpolator();
		pAnima.setInterpolator(pInter);

		m_movingItem = ViewHelper.createImageView(pParent);
		if (m_movingItem == null) {
			pParent.startAnimation(pAnima);
		} else {
			// The view is kept hidden while the image slides, and onAnimationEnd makes it visible
			// again.
			pParent.setVisibility(View.INVISIBLE);
			m_movingItem.startAnimation(pAnima);
		}

		pAnima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation p_pAnimation) {

			}

			@Override
			public void onAnimationRepeat(Animation p_pAnimation) {

			}

			@Override
			public void onAnimationEnd(Animation p_pAnimation) {
				if (getViewGroup().getVisibility() != View.VISIBLE) {
					getViewGroup().setVisibility(View.VISIBLE);
				}

				if (m_movingItem != null) {
					m_parent.removeView(m_movingItem);
					m_movingItem = null;
				}
				// A new button is created each time the slide-in completes; close removes it
				// before sliding out.
				m_close = new GButton(m_parent.getContext());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				m_close.setBackgroundResource(R.drawable.anf0244);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				m_close.setLayoutParams(lp);
				getViewGroup().addView(m_close);

				registerClickListener(m_close, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
					}
				});
			}
		});
	}

	@Override
	public void close() {
		final ViewGroup pParent = getViewGroup();
		pParent.removeView(m_close);

		Animation pAnima = new TranslateAnimation(0, -ViewHelper.getScreenWidth(), 0, 0);
		pAnima.setDuration(300);

		final Interpolator pInter = new LinearInterpolator();
		pAnima.setInterpolator(pInter);

		m_movingItem = ViewHelper.createImageView(pParent);

		final MovingArea area = this;
		if (m_movingItem == null) {
			pParent.startAnimation(pAnima);
		} else {
			// When there is an image to animate, the base close runs straight away and only the
			// image slides out. Otherwise the view itself slides, and finalClose waits for the
			// animation to end.
			finalClose();
			m_movingItem.startAnimation(pAnima);
		}

		pAnima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation p_pAnimation) {

			}

			@Override
			public void onAnimationRepeat(Animation p_pAnimation) {

			}

			@Override
			public void onAnimationEnd(Animation p_pAnimation) {
				// Posted so the view changes happen after the animation callback returns rather
				// than inside it.
				m_parent.post(new Runnable() {
					public void run() {
						if (m_movingItem != null) {
							m_parent.removeView(m_movingItem);
							m_movingItem = null;
						} else {
							area.finalClose();
						}
					}
				});
			}
		});
	}

	public void finalClose() {
		super.close();
	}

}
