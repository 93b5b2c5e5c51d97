/*
 * Wraps a SeekBar and an EditText so that each mirrors the other. Moving the bar updates the
 * number and moves the field to sit over the thumb. Typing a number moves the bar, clamped to the
 * range 0 to max. Each progress change is passed to the one registered GSliderListener.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import ru.ralladex.client.android.R;

public class GSlider extends FrameLayout implements SeekBar.OnSeekBarChangeListener, TextWatcher {
	private SeekBar seekBar;
	private EditText valueEdit;
	private GSliderListener sliderListener;
	/**
	 * Re-entry guard for afterTextChanged. Without it, the setText calls made while handling an
	 * edit would trigger another round of handling.
	 */
	private boolean inEditMode = false;
	
	public GSlider(Context context) {
		super(context);
		init(context, null, 0);
	}

	public GSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public GSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root is added by addView below with default
		// FrameLayout parameters.
		View view = inflater.inflate(R.layout.gview_slider, null);
		seekBar = (SeekBar)view.findViewById(R.id.gview_slider_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		valueEdit = (EditText)view.findViewById(R.id.gview_slider_edittext);
		// Shows the bar's starting progress before the text watcher is attached, so this first
		// setText does not trigger afterTextChanged.
		valueEdit.setText(Integer.toString(seekBar.getProgress()));
		valueEdit.addTextChangedListener(this);
		addView(view);
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}
	
	public int getProgress() {
		return seekBar.getProgress();
	}
	
	public void setMax(int max) {
		seekBar.setMax(max);
	}
	
	public int getMax() {
		return seekBar.getMax();
	}
	
	public void setSliderListener(GSliderListener listener) {
		this.sliderListener = listener;
	}
	
	public static interface GSliderListener {
		public void onProgressChanged(int newProgress);
	}

	private void updateEditPosition(SeekBar seekBar) {
		int valueEditWidth = valueEdit.getWidth();
		int seekbarWidth = seekBar.getWidth();
		int position = seekBar.getPaddingLeft();
		// The thumb's x position is the left padding plus the progress fraction times the bar
		// width. For example, padding 10, progress 50, max 100 and width 400 give 210. The float
		// result is narrowed back to int by the compound assignment.
		position += ((float)seekBar.getProgress() / seekBar.getMax()) * seekbarWidth;
		RelativeLayout.LayoutParams neww = new RelativeLayout.LayoutParams(valueEdit.getLayoutParams());
		// Centres the field on the thumb, then keeps it inside the bar. With a field 60 wide, 210
		// gives a margin of 180. At progress 100, 410 - 30 = 380 would overflow 400, so the margin
		// becomes 340.
		neww.leftMargin = position - valueEditWidth / 2;
		if(neww.leftMargin < 0) {
			neww.leftMargin = 0;
		} else if(neww.leftMargin + valueEditWidth > seekBar.getWidth()) {
			neww.leftMargin = seekbarWidth - valueEditWidth;
		}
		valueEdit.setLayoutParams(neww);
		valueEdit.setText(Integer.toString(seekBar.getProgress()));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateEditPosition(seekBar);
		// Only one listener is held, and it gets every progress change, including ones that came
		// from typing.
		if(sliderListener != null) {
			sliderListener.onProgressChanged(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		updateEditPosition(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		updateEditPosition(seekBar);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(!inEditMode) {
			inEditMode = true;
			try {
				// Empty text counts as 0, and unparsable text becomes 0 and is rewritten. Values
				// above max or below 0 are clamped and rewritten. For example, with max 100,
				// typing 250 sets the bar to 100 and the text to "100".
				String strValue = s.toString();
				boolean needUpdateEdit = false;
				int val = 0;
				if(strValue == null || strValue.length() <= 0) {
					val = 0;
				} else {
					try {
						val = Integer.valueOf(strValue);
					} catch (NumberFormatException e) {
						val = 0;
						needUpdateEdit = true;
					}
				}
				if(val > seekBar.getMax()) {
					val = seekBar.getMax();
					needUpdateEdit = true;
				}
				if (val < 0) {
					val = 0;
					needUpdateEdit = true;
				}
				// This can fire onProgressChanged and then updateEditPosition's setText. The
				// inEditMode guard makes that nested text change a no-op.
				seekBar.setProgress(val);
				if(needUpdateEdit && s.length() != 0) {
					valueEdit.setText(Integer.toString(val));
				}
				// Keeps the cursor at the end after the text may have been replaced.
				valueEdit.setSelection(valueEdit.getText().toString().length());
			} finally {
				inEditMode = false;
			}
		}
	}
}
