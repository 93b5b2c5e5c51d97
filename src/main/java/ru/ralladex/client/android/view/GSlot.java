/*
 * Shows a slot as an icon with an amount label drawn over it. The contents can come from XML
 * attributes when the view is inflated, or be set later with setSlot and clearSlot. The amount is
 * only shown when there is an image, so an empty slot never shows a number.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.core.utils.StringUtils;

/**
 * Представление слота.
 *
 */
public class GSlot extends FrameLayout {
	private ImageView imageView;
	private GBorderedTextView amountView;

	public GSlot(Context context) {
		super(context);
		init(context, null, 0);
	}

	public GSlot(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public GSlot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.gview_slot, null);
		imageView = (ImageView) view.findViewById(R.id.id_slot_icon);
		amountView = (GBorderedTextView) view.findViewById(R.id.id_slot_amount);
		
		// Custom attributes are skipped in the layout editor preview and when there are no
		// attributes. Index 0 is the icon drawable and index 1 is the amount, which defaults to 0.
		if (!this.isInEditMode() && (attrs != null)) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GSlotView, defStyle, defStyle);
			 
			try {
				// 0 - фон слота, 1 - количество
				Drawable drawable = ta.getDrawable(0);
				imageView.setImageDrawable(drawable);
				
				int amount = ta.getInt(1, 0);
				// Without a drawable, the amount label keeps whatever text the layout gives it.
				if (drawable != null) {
					amountView.setText(StringUtils.number(amount));
				}
			} finally {
				ta.recycle();
			}
		}
		
		addView(view);
	}
	
	public void clearSlot() {
		imageView.setImageBitmap(null);
		amountView.setText("");
	}
	
	public void setSlot(Bitmap bmp, int amount) {
		imageView.setImageBitmap(bmp);
		// A null bitmap clears the label, so the amount is ignored for empty slots.
		if (bmp != null) {
			amountView.setText(StringUtils.number(amount));
		} else {
			amountView.setText("");
		}
	}
}
