/*
 * Draws outlined text. onDraw paints the same text twice through the shared TextPaint: first as a
 * stroke, using the border color and width read from the GBorderedTextView style attributes, then
 * as a normal fill in the view's own text colors. GUtilities applies the font during construction.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.ralladex.client.android.R;

public class GBorderedTextView extends TextView {

    private int borderColor = 0x00000000;
    private float borderWidth = 0;

    public GBorderedTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GBorderedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GBorderedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        GUtilities.setFont(context, attrs, defStyle, this);

        // Styled attributes are read only at run time, so in the layout editor the border stays
        // transparent with zero width.
        if (!this.isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GBorderedTextView, defStyle, defStyle);
            try {
                // Index 0 holds the border color and index 1 the border width in pixels; each
                // keeps its field default when the attribute is absent.
                borderColor = ta.getColor(0, borderColor);
                borderWidth = ta.getDimension(1, borderWidth);
            } finally
            {
                ta.recycle();
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        TextPaint paint = this.getPaint();
        // The original colors are saved here because setTextColor below replaces them for the
        // stroke pass.
        ColorStateList oldTextColor = this.getTextColors();

        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeMiter(10);

        //Draw the Stroke
        paint.setStrokeWidth(borderWidth);
        this.setTextColor(borderColor);
        super.onDraw(canvas);

        //Draw the inside
        paint.setStyle(Paint.Style.FILL);
        // Filling second lays the normal glyphs over the inner half of the stroke, so only the
        // outer part shows as a border.
        this.setTextColor(oldTextColor);
        super.onDraw(canvas);
    }

}
